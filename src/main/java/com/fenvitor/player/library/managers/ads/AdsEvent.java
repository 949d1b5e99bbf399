package com.fenvitor.player.library.managers.ads;

/**
 * What the AdsManager tells the player and the screens about ads.
 */
public class AdsEvent {

    public enum Type {
        // the stream changed, so the ads shown for the previous one go away
        CHANGE_STREAM,
        // an audio ad plays inside the player
        SHOW_INLINE_AUDIO,
        // a video ad plays inside the player
        SHOW_INLINE_VIDEO,
        // the inline video ad ended
        HIDE_INLINE_VIDEO,
        // a companion banner of the playing ad can be shown
        SHOW_COMPANION_AD,
        // every ad of the player is removed
        HIDE_PLAYER_ADS
    }

    private final Type type;

    public AdsEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
