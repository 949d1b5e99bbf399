/*
 * Drives the app end to end under Robolectric. Each test starts a local Python backend from
 * stubs/server on the port parsed from the an_player_api string, launches the app through
 * AppLauncher, then checks what the user sees and what the backend received. The a_ to j_ prefixes
 * fix the run order through NAME_ASCENDING. The server process and its request log are shared
 * fields: startServer sets them, requested and awaitRequest read the log, and stopServer runs
 * after each test to close the app and end the process. The helpers find shown text or switches in
 * a view tree and tap the nearest ancestor with a click listener, as a user would.
 */
package com.fenvitor.player.library;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.fenvitor.player.library.managers.ads.AdsEvent;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.ads.AppShareManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.ExoPlayerService;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.EntryPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;

import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.layouts.StationLoadErrorView;
import com.fenvitor.playerlibrary.model.Application;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;
import rx.functions.Action1;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvitor.player.library.AppLauncher.find;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as its users start it, against the backend stand-in (stubs/server with its
 * sample data, on the port the app's an_player_api names, which must be free). The app keeps its managers between
 * starts, as a running process does, so the order is: offline cold start and retry, start, deep link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /**
     * The running backend process, set by startServer; it stays null in a test that never starts
     * one, which stopServer checks before destroying it.
     */
    private Process server;

    @After
    public void stopServer() throws Exception {
        // Closes everything AppLauncher opened, before the backend process is ended.
        AppLauncher.closeAll();
        if (server != null) {
            // waitFor blocks until the process has exited, so the next test's startServer can find
            // the port free.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void a_offlineSplashAndStationRetryOnceServerIsUp() throws Exception {
        // The port must be free here, because the splash is expected to show its offline state,
        // and that needs no backend to answer.
        assertFalse("the backend port is in use", answers());
        Activity splash = AppLauncher.start(null);
        assertTrue(AppLauncher.texts(splash.getWindow().getDecorView()).contains("You seem to be offline"));
        assertNotNull(splash.findViewById(R.id.ctl_button));
        // While offline, the splash opens no next screen, so next gives null.
        assertEquals(null, AppLauncher.next(splash));

        startServer();
        // The refresh button retries the start now that the backend answers; settle lets the
        // result arrive before next is read.
        splash.findViewById(R.id.refresh_btn).performClick();
        AppLauncher.settle(splash);

        SingleScreenActivity station = (SingleScreenActivity) AppLauncher.next(splash);

        // the backend goes down while the user switches to the other station; its retries fail until it is back
        server.destroy();
        // Waiting for the exit makes sure the station switch that follows meets a dead port.
        server.waitFor();
        station.showStationSelector();
        AppLauncher.settle(station);
        click(station.getWindow().getDecorView(), "Radio Two");
        Activity other = AppLauncher.next(station);
        View decor = other.getWindow().getDecorView();
        // With no server, one retry must leave the error view in place.
        find(decor, StationLoadErrorView.class).findViewById(R.id.refresh_btn).performClick();
        AppLauncher.settle(other);
        assertNotNull(find(decor, StationLoadErrorView.class));

        startServer();
        find(decor, StationLoadErrorView.class).findViewById(R.id.refresh_btn).performClick();
        AppLauncher.settle(other);
        // Once the server is back, one retry removes the error view and the station content shows,
        // with the same "Smart news" text that the s2 deep link shows in c_.
        assertNull(find(decor, StationLoadErrorView.class));
        assertTrue(AppLauncher.texts(decor).contains("\"Smart news\""));
        assertNotNull(other.findViewById(R.id.mini_button_play));
    }

    @Test
    public void b_startShowsDefaultStationAndItsFirstChannel() throws Exception {
        startServer();
        Activity splash = AppLauncher.start(null);
        Activity station = AppLauncher.next(splash);

        assertTrue(station instanceof SingleScreenActivity);
        assertTrue(AppLauncher.texts(station.getWindow().getDecorView()).contains("\"Radio One\""));
        // The player bar names the station's live channel.
        assertEquals("Radio One Live", ((TextView) station.findViewById(R.id.player_station_name)).getText().toString());
        // the top station list waits above the content (the drawer is the selector here)
        View list = station.findViewById(R.id.top_list_holder);
        // The list's bottom edge is at or above the content's top edge, so the list takes no space
        // inside the content.
        assertTrue(top(list) + list.getHeight() <= top(station.findViewById(R.id.activity_content)));
    }

    @Test
    public void c_deepLinkOpensAnotherStation() throws Exception {
        startServer();
        Activity splash = AppLauncher.start(Uri.parse("http://app.player.example/demo?stationId=s2"));
        Activity station = AppLauncher.next(splash);

        assertTrue(splash instanceof SplashActivity);
        assertEquals("s2", station.getIntent().getStringExtra(SingleScreenActivity.KEY_STATION_ID));
        assertTrue(AppLauncher.texts(station.getWindow().getDecorView()).contains("\"Smart news\""));
    }

    @Test
    public void d_topMenuSlidesTheStationListInAndOut() throws Exception {
        startServer();
        Activity splash = AppLauncher.start(null);
        // The selector type is set on the shared Application after the splash starts but before
        // next opens the station screen; finally restores LEFTMENU so that later tests find the
        // drawer selector again.
        Application application = ApplicationManager.getInstance().getApplication();
        application.setStationSelector(Application.StationSelectorEnum.TOPMENU);
        try {
            SingleScreenActivity station = (SingleScreenActivity) AppLauncher.next(splash);
            View list = station.findViewById(R.id.top_list_holder);
            // a first run opens the selector
            assertEquals(0, top(list));
            station.closeStationSelector();
            AppLauncher.settle(station);
            // Closed means slid fully out above the window: the list's top plus its height is at
            // or below 0.
            assertTrue(top(list) + list.getHeight() <= 0);
            station.showStationSelector();
            AppLauncher.settle(station);
            assertEquals(0, top(list));
        } finally {
            application.setStationSelector(Application.StationSelectorEnum.LEFTMENU);
        }
    }

    @Test
    public void e_contactItemsAndWebLinksOpenTheirNumberAddressOrPage() throws Exception {
        startServer();
        Activity station = AppLauncher.next(AppLauncher.start(null));
        // The shadow package manager reports telephony and a dialer activity for exactly this dial
        // intent, so the app finds a handler for the phone item.
        ShadowPackageManager packages = shadowOf(station.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100")), dialer);
        View contacts = station.findViewById(R.id.social_preview_content);

        click(contacts, "Studio line");
        // nextStarted takes the started intents in order, so each assertion uses up one launch.
        assertEquals("tel:+15550100", nextStarted().getDataString());
        click(contacts, "Email");
        // The email item starts an intent that carries the mail intent in EXTRA_INTENT; the
        // address is read from the inner intent.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"studio@radio-one.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click(contacts, "Donate");
        // The donate page is served by the local backend, so the expected URL is built from the
        // same port.
        String base = "http://127.0.0.1:" + port();
        assertEquals(base + "/pages/donate/", nextStarted().getDataString());

        // a web page's links to mail and SMS open them with the link's address
        click(contacts, "Website");
        AppLauncher.settle(station);
        android.webkit.WebView page = find(station.findViewById(R.id.detailContent), android.webkit.WebView.class);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The slashed and unslashed mailto forms must both give the same single address.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto://desk@radio-one.example"));
        mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"desk@radio-one.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:desk@radio-one.example"));
        mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"desk@radio-one.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(client.shouldOverrideUrlLoading(page, "sms://+15550101"));
        assertEquals("sms:+15550101", nextStarted().getDataString());
    }

    @Test
    public void f_sharePromptAndChatLoginStartFacebook() throws Exception {
        startServer();
        Activity splash = AppLauncher.start(null);
        // a day since the install
        RuntimeEnvironment.getApplication().getSharedPreferences("AppShareManager", 0).edit()
                .putLong("last", System.currentTimeMillis() - 86400001L).commit();
        // Initialized after the write, so it reads a stored time 86400001 ms back, which is 1 ms
        // over 24 hours.
        AppShareManager.initialize(RuntimeEnvironment.getApplication());
        AppCompatActivity station = (AppCompatActivity) AppLauncher.next(splash);

        // The share prompt is found by its fragment tag; pressing its positive button, then idling
        // 200 ms, must start FacebookActivity.
        DialogFragment prompt = (DialogFragment) station.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(200);
        assertEquals(FacebookActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The chat's login button is the second path to the same activity.
        click(station.findViewById(R.id.main), "Listeners' chat");
        AppLauncher.settle(station);
        click(station.findViewById(R.id.detailContent), "Log in");
        assertEquals(FacebookActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the prompt does not come back at once
        AppCompatActivity again = (AppCompatActivity) AppLauncher.next(AppLauncher.start(null));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void g_seeAllShowsWhatThePreviewShows() throws Exception {
        startServer();
        Activity station = AppLauncher.next(AppLauncher.start(null));
        View detail = station.findViewById(R.id.detailContent);

        // the news list keeps the preview's title and its three sources
        click(station.findViewById(R.id.main), "Latest news");
        AppLauncher.settle(station);
        String texts = AppLauncher.texts(detail);
        // The whole text is passed as the message, so a failure shows what the list held.
        assertTrue(texts, texts.contains("#title \"Latest news\"") && texts.contains("\"Twitter\""));
        // Back returns to the home screen before the next preview is opened.
        station.onBackPressed();
        AppLauncher.settle(station);

        click(station.findViewById(R.id.main), "Contact the station");
        AppLauncher.settle(station);
        assertTrue(AppLauncher.texts(detail).contains("#title \"Contact the station\""));
        station.onBackPressed();
        AppLauncher.settle(station);

        // the posts that the home already holds fill the opened list too
        click(station.findViewById(R.id.main), "Press");
        AppLauncher.settle(station);
        assertTrue(AppLauncher.texts(detail).contains("\"Winter market starts Friday\""));
        station.onBackPressed();
        AppLauncher.settle(station);

        // a category that a page links to keeps its name when it is opened again
        click(station.findViewById(R.id.social_preview_content), "Website");
        AppLauncher.settle(station);
        android.webkit.WebView page = find(detail, android.webkit.WebView.class);
        for (int i = 0; i < 2; i++) {
            // The category link is given straight to the page's WebViewClient, as a tap in the
            // page would give it.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "an://category/nc-culture");
            AppLauncher.settle(station);
            // The newest child of detailContent is the category list that the link just opened.
            View opened = ((ViewGroup) detail).getChildAt(((ViewGroup) detail).getChildCount() - 1);
            assertEquals("Culture", ((TextView) opened.findViewById(R.id.title)).getText().toString());
            station.onBackPressed();
            AppLauncher.settle(station);
        }
    }

    @Test
    public void h_notificationSwitchesShowWhatTheServerHolds() throws Exception {
        startServer();
        Activity splash = AppLauncher.start(null);
        // as in a new process, the stations' switches are read from this server 10 s after the start
        NotificationManager.initialize(RuntimeEnvironment.getApplication());
        // Up to 30 idles of 500 ms each, 15 s in all, which covers the 10 s delay before the
        // switches' states are read.
        for (int i = 0; i < 30 && NotificationManager.getInstance().getNotificationStatus("s1") == null; i++) {
            AppLauncher.idle(500);
        }
        Activity station = AppLauncher.next(splash);
        // station, station topic, press category
        for (String row : new String[]{"Radio One", "Breaking news", "Local"}) {
            // Each row's switch is tapped once and must flip from its state before the tap.
            CompoundButton toggle = switches(station).get(row);
            boolean before = toggle.isChecked();
            tap(toggle);
            AppLauncher.settle(station);
            // The switches are collected again after the settle, so the check reads the views
            // shown now and not the tapped one.
            assertEquals(row, !before, switches(station).get(row).isChecked());
        }
        // The backend lists the topics of the user named by the Accept-User header that get sends.
        String subscribed = get("/topics");
        assertTrue(subscribed, subscribed.contains("nt-s1-news") && subscribed.contains("ns1-local"));
    }

    @Test
    public void i_playShowsTheStationsVastAdThenTheStream() throws Exception {
        startServer();
        Activity station = AppLauncher.next(AppLauncher.start(null));
        // The player service is created by hand before play is pressed.
        Robolectric.buildService(ExoPlayerService.class).create();
        final List<AdsEvent.Type> events = new CopyOnWriteArrayList<>();
        // Ad event types are gathered in a copy-on-write list, which tolerates adds while the test
        // reads it.
        Subscription subscription = AdsManager.getInstance().subscribeToEntryEvents(new Action1<AdsEvent>() {
            @Override
            public void call(AdsEvent event) {
                events.add(event.getType());
            }
        });
        station.findViewById(R.id.mini_button_play).performClick();
        // Waits up to 20 s for the first request of the live stream.
        awaitRequest("GET /audio/live/s1-live-hi", 20000);
        // the ad tag fetched, the ad loaded as an audio ad and started with its companion, then the stream
        assertTrue(requested().split("GET /audio/live/s1-live-hi")[0].contains("GET /pages/vast/ HTTP/1.1\" 200"));
        assertTrue(events.toString(), events.contains(AdsEvent.Type.SHOW_INLINE_AUDIO) && events.contains(AdsEvent.Type.SHOW_COMPANION_AD));

        // an ad tag that the backend does not hold gives no ad: the stream plays at once
        events.clear();
        // stopServer also closes the app, so the next start reads the changed data.
        stopServer();
        Path data = sampleData();
        Path ads = data.resolve("stations/s1/ads.json");
        // Only the ad tag path in station s1's ads.json changes, to a path the backend has no page
        // for.
        Files.write(ads, new String(Files.readAllBytes(ads), UTF_8).replace("/pages/vast/", "/pages/none/").getBytes(UTF_8));
        // The --data option points the new server at the changed copy.
        startServer("--data", data.toString());
        AppLauncher.next(AppLauncher.start(null));
        // An episode is played straight through PlayerManager; its file request must come within 3
        // s.
        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("st-s1-ep1"));
        awaitRequest("GET /audio/files/s1-ep1.mp3", 3000);
        subscription.unsubscribe();
        // The missing ad tag is answered with 404, and no inline audio ad follows.
        assertTrue(requested().contains("GET /pages/none/ HTTP/1.1\" 404"));
        assertFalse(events.toString(), events.contains(AdsEvent.Type.SHOW_INLINE_AUDIO));

        // the sample's live stream ends at once, which the player takes as an error; the user
        // pauses while it waits to retry, and it stays paused
        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream("st-s1-live-hi"));
        awaitRequest("GET /audio/live/s1-live-hi", 3000);
        // The player's private retries counter is read through reflection to tell when a retry is
        // pending.
        Field retries = EntryPlayer.class.getDeclaredField("retries");
        retries.setAccessible(true);
        // Polls every 100 ms, for up to 10 s, until the counter leaves 0.
        for (long end = System.currentTimeMillis() + 10000; (int) retries.get(PlayerManager.getInstance().getEntryPlayer()) == 0; ) {
            assertTrue("no retry after the stream ended", System.currentTimeMillis() < end);
            AppLauncher.idle(100);
        }
        PlayerManager.getInstance().pause();
        // Marks the log's length, so only requests made after the pause are checked.
        int before = requested().length();
        // 5 s with the app running: no further audio request may appear, and the last event must
        // be PAUSED.
        AppLauncher.idle(5000);
        assertFalse(requested().substring(before).contains("GET /audio/"));
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());
    }

    @Test
    public void j_reportWithACameraPhotoReachesTheStation() throws Exception {
        startServer();
        Activity station = AppLauncher.next(AppLauncher.start(null));
        // the user allows the camera, the microphone and the storage when asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View reporter = station.findViewById(R.id.main);
        // The video, camera and capture buttons are pressed in the order a user follows, with
        // settles where the screen changes.
        reporter.findViewById(R.id.video_btn).performClick();
        reporter.findViewById(R.id.camera_btn).performClick();
        AppLauncher.settle(station);
        reporter.findViewById(R.id.camera_capture_btn).performClick();
        AppLauncher.settle(station);
        ((TextView) reporter.findViewById(R.id.user_message)).setText("The bridge is open");
        reporter.findViewById(R.id.send_btn).performClick();
        // Both send buttons are pressed before the report is read back from the backend.
        reporter.findViewById(R.id.send_report_btn).performClick();
        AppLauncher.settle(station);

        // The station's stored reports must hold the typed message and a JPEG attachment.
        String reports = get("/stations/s1/reports");
        assertTrue(reports, reports.contains("\"The bridge is open\"") && reports.contains("\"image/jpeg\""));
    }

    /** A copy of the backend's sample data, to be changed for one test. */
    private static Path sampleData() throws IOException {
        // A new temporary folder, so each call starts from an unchanged sample.
        Path data = Files.createTempDirectory("data");
        Path sample = Paths.get("stubs/server/data");
        // Files.walk gives each folder before its contents, so every folder exists before its
        // files are copied into it. The sample root maps to the temporary folder itself, which
        // REPLACE_EXISTING lets the copy overwrite while it is still empty.
        try (java.util.stream.Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return data;
    }

    /**
     * The log of the most recent startServer; each start makes a new file.
     */
    private File requests;

    /** Starts the backend stand-in, with its options beside the port; it logs each request to {@link #requested()}. */
    private void startServer(String... options) throws Exception {
        assertFalse("the backend port is in use", answers());
        // The port is the one the app names, so the app reaches this server with no change.
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/server/server.py", "--port", String.valueOf(port())));
        command.addAll(Arrays.asList(options));
        // A fresh log per start, so requested only sees the requests of the current server.
        requests = File.createTempFile("requests", ".log");
        // Runs from user.dir so the relative stubs/server paths resolve; stderr and stdout both go
        // to the log.
        server = new ProcessBuilder(command).directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(requests).start();
        // Polls up to 100 times, 100 ms apart, so about 10 s, before failing.
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        assertTrue("stubs/server did not start", answers());
    }

    /** The requests the backend has answered since it started, one "METHOD path HTTP/1.1" code" line each. */
    private String requested() throws IOException {
        // Reads the whole log on every call, so the text grows as the server answers more
        // requests.
        return new String(Files.readAllBytes(requests.toPath()), UTF_8);
    }

    /** Runs the app until the backend gets a request that starts so, or fails after that many milliseconds. */
    private void awaitRequest(String request, long millis) throws IOException {
        long end = System.currentTimeMillis() + millis;
        // The quote before and the space after pin the match to a whole path: "GET
        // /audio/live/s1-live-hi" matches that path but not a longer one that starts the same way.
        while (!requested().contains("\"" + request + " ")) {
            assertTrue("no " + request + " in " + millis + " ms", System.currentTimeMillis() < end);
            AppLauncher.idle(200);
        }
    }

    /**
     * The vertical position of the view's top edge within its window, in pixels.
     */
    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    /** Taps the shown text of that tree, as the user does: the first view holding it that takes taps. */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText also matches text that only contains the wanted text, so the loop
        // keeps just the first shown view whose whole text is equal to it.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // Each match is cast to TextView to compare its full text.
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
                tap(view);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" shown");
    }

    /** Taps the view, or the first of its parents that takes taps. */
    private static void tap(View view) {
        // Climbs parent by parent until it reaches a view that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles 200 ms so the click's work runs before the caller goes on.
        AppLauncher.idle(200);
    }

    /** What the backend answers to a GET of that path for this app's user. */
    private static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
        // The app's uid in Accept-User makes the backend answer for the same user the app
        // registered.
        connection.setRequestProperty("Accept-User", ProfileManager.getInstance().getUid());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body a single token.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The settings switches (those of the left menu), by their row's text. */
    private static Map<String, CompoundButton> switches(Activity activity) {
        Map<String, CompoundButton> switches = new HashMap<>();
        collect(activity.getWindow().getDecorView(), switches);
        return switches;
    }

    private static void collect(View view, Map<String, CompoundButton> switches) {
        // Only visible switches with the settings id count; the row's label is the primary_text
        // under the switch's parent, and a later row with the same label replaces an earlier one.
        if (view.getId() == R.id.settings_switch && view.getVisibility() == View.VISIBLE) {
            TextView row = ((View) view.getParent()).findViewById(R.id.primary_text);
            switches.put(row.getText().toString(), (CompoundButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), switches);
            }
        }
    }

    private static Intent nextStarted() {
        // Takes the oldest started intent not yet taken, and fails if none is left.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** The port of the backend address the app names (an_player_api). */
    private static int port() {
        // The port comes from the an_player_api URL string.
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.an_player_api)).getPort();
    }

    private static boolean answers() {
        try {
            // The backend counts as up when /swagger answers 200; a refused connection or any
            // other IOException counts as down.
            return ((HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/swagger").openConnection()).getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
