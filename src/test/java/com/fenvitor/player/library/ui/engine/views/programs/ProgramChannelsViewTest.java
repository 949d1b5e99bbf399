/*
 * Runs program components against a local StationBackend that serves two channels. One is a
 * premium channel with two recorded streams; the other is a free channel with one live stream. The
 * first test lists program_channels for a non-premium user, checks which row carries the premium
 * lock, then posts a purchase event and waits for the lock to go. The second writes a file for one
 * stream where RecordingsManager expects a download. It then opens programs_list with channels as
 * tabs and checks that the downloads tab lists that file. Loading is asynchronous, so each step
 * waits on a condition with StationBackend.waitFor.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.StationBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import rx.Subscription;

import static com.fenvitor.player.library.AppLauncher.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The channels of a station as the program_channels component lists them, for a user without
 * the premium subscription of an application that sells one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgramChannelsViewTest {

    /**
     * c1 is premium with two streams and priority 1; c2 is free with one live stream and priority
     * 2.
     */
    private static final String CHANNELS = "["
            + "{\"id\":\"c1\",\"name\":\"Morning Show\",\"description\":\"Weekday mornings\",\"priority\":1,"
            + "\"premiumContent\":true,\"autoPlayNext\":false,\"streams\":["
            + stream("st1", "Monday", false) + "," + stream("st2", "Tuesday", false) + "]},"
            + "{\"id\":\"c2\",\"name\":\"On air\",\"priority\":2,\"premiumContent\":false,\"autoPlayNext\":false,\"streams\":["
            + stream("st3", "Radio One 24/7", true) + "]}]";

    private StationBackend backend = new StationBackend(CHANNELS);
    private AppCompatActivity activity;

    /**
     * Builds one stream's JSON. Its url is a loopback path named after the id, its duration is
     * 1800, and its creation time is fixed.
     */
    private static String stream(String id, String name, boolean live) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"url\":\"http://127.0.0.1/" + id + ".mp3\",\"type\":\"MP3\","
                + "\"live\":" + live + ",\"duration\":1800,\"needsAuth\":false,\"showArtWork\":false,"
                + "\"creationTime\":\"2026-12-01T10:00:00.000Z\"}";
    }

    @Before
    public void setUp() throws Exception {
        backend.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Billing is set up on the activity; the first test asserts the user is not premium.
        PlayBillingManager.initialize(activity);
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void premiumChannelIsLockedAndFreeStreamIsNot() throws Exception {
        UIObject params = new UIObject();
        params.addAttribute(new UIAttribute("station_id", StationBackend.STATION_ID));
        // With sort false, the rows are expected in payload order: c1 first, then c2.
        params.addAttribute(new UIAttribute("sort", false));
        UIComponent component = UIComponentFactory.getUIComponent("program_channels", params, new UIObject(),
                activity, null, activity.getSupportFragmentManager());
        activity.setContentView(component.getView(), new ViewGroup.LayoutParams(720, 1280));
        final RecyclerView list = (RecyclerView) component.getView().findViewById(R.id.list);

        // The adapter may be attached and filled only after the backend answers, so both
        // conditions are checked.
        StationBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
        // Rows exist as children only after measure and layout over the full 720 by 1280 area.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        // the channel of two streams is a channel row, the channel of one stream a stream row
        View premiumChannel = list.getChildAt(0);
        View freeStream = list.getChildAt(1);
        assertEquals("Morning Show", ((TextView) premiumChannel.findViewById(R.id.stream_title)).getText().toString());
        assertEquals("Radio One 24/7", ((TextView) freeStream.findViewById(R.id.stream_title)).getText().toString());
        // The free channel's single stream is shown as a playable stream row.
        assertEquals(View.VISIBLE, freeStream.findViewById(R.id.play_icon).getVisibility());

        assertFalse(PlayBillingManager.getInstance().isPremiumUser());
        // Only the premium channel shows the lock while the user has not bought premium.
        assertEquals(View.VISIBLE, premiumChannel.findViewById(R.id.premium_view).getVisibility());
        assertEquals(View.GONE, freeStream.findViewById(R.id.premium_view).getVisibility());

        // a purchase lifts the lock
        GeneralActionBus.getInstance().post(GeneralActionBus.PURCHASE_PREMIUM);
        // The purchase is handled asynchronously; the test passes once the first row's lock view
        // is GONE.
        StationBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildAt(0).findViewById(R.id.premium_view).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void downloadsTabBesideChannelTabsListsTheDownloads() throws Exception {
        // Monday's show is downloaded
        final Subscription channels = ChannelsManager.getInstance().subscribeToChannels(StationBackend.STATION_ID, list -> { });
        StationBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChannelsManager.getInstance().getStream("st1") != null;
            }
        });
        // The path comes from RecordingsManager for st1. Creating its directories and writing one
        // byte makes a file exist there.
        File file = RecordingsManager.getInstance().getStreamFile(ChannelsManager.getInstance().getStream("st1"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        // The subscription is only needed to load st1, so it is dropped before the component is
        // built.
        channels.unsubscribe();

        // a tab of downloads follows the overview and the tabs of the two channels
        UIObject params = new UIObject();
        params.addAttribute(new UIAttribute("station_id", StationBackend.STATION_ID));
        params.addAttribute(new UIAttribute("show_channel_as_tab", true));
        UIComponent component = UIComponentFactory.getUIComponent("programs_list", params, new UIObject(),
                activity, null, activity.getSupportFragmentManager());
        activity.setContentView(component.getView(), new ViewGroup.LayoutParams(720, 1280));
        final ViewPager pager = find(component.getView(), ViewPager.class);
        // Four pages: the overview, one per channel (two), and the downloads tab.
        StationBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 4;
            }
        });
        // Page 3 is the downloads tab. Its fragment is created after the page is selected, so the
        // test waits until downloads() finds its view.
        pager.setCurrentItem(3);
        StationBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloads() != null;
            }
        });

        RecyclerView list = (RecyclerView) downloads().findViewById(R.id.channel_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // One item, the Monday file written above.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The view of the downloads tab, once it is there. */
    private View downloads() {
        // Finds the ProgramsListFragment whose key_type argument is "downloaded". It returns null
        // while that fragment is not yet added, which keeps the wait above polling.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProgramsListFragment && "downloaded".equals(fragment.getArguments().getString("key_type"))) {
                return fragment.getView();
            }
        }
        return null;
    }
}
