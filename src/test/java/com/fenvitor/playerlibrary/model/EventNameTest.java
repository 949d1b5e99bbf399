package com.fenvitor.playerlibrary.model;

import static org.junit.Assert.assertNotNull;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;

import org.junit.Test;

/**
 * AudioNowAnalytics turns each stored event name back into Event.NameEnum with valueOf of the name
 * upper-cased, and one unknown name ends the whole upload. Every name AnalyticsManager sends must
 * therefore be a NameEnum constant (and every screen a ScreenEnum constant).
 */
public class EventNameTest {

    @Test
    public void everyNameTheAppSendsIsKnown() {
        for (Enum<?>[] names : new Enum<?>[][] {AnalyticsManager.ScreenName.values(), AnalyticsManager.PlayerEvent.values(),
                AnalyticsManager.PlayerAction.values(), AnalyticsManager.StreamAction.values(), AnalyticsManager.Action.values()}) {
            for (Enum<?> name : names) {
                assertNotNull(Event.NameEnum.valueOf(name.name().toUpperCase()));
            }
        }
        assertNotNull(Event.NameEnum.valueOf("TAB"));
        for (Enum<?>[] screens : new Enum<?>[][] {AnalyticsManager.PlayerScreen.values(), AnalyticsManager.StreamActionScreen.values()}) {
            for (Enum<?> screen : screens) {
                assertNotNull(Event.ScreenEnum.valueOf(screen.name().toUpperCase()));
            }
        }
    }
}
