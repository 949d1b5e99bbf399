package com.fenvitor.player.library;

import android.app.Activity;
import android.net.Uri;
import android.widget.TextView;

import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    private Process server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void a_offlineScreenRetriesOnceServerIsUp() throws Exception {
        assertFalse("the backend port is in use", answers());
        Activity splash = AppLauncher.start(null);
        assertTrue(AppLauncher.texts(splash.getWindow().getDecorView()).contains("You seem to be offline"));
        assertNotNull(splash.findViewById(R.id.ctl_button));
        assertEquals(null, AppLauncher.next(splash));

        startServer();
        splash.findViewById(R.id.refresh_btn).performClick();
        AppLauncher.settle(splash);

        assertTrue(AppLauncher.next(splash) instanceof SingleScreenActivity);
    }

    @Test
    public void b_startShowsDefaultStationAndItsFirstChannel() throws Exception {
        startServer();
        Activity splash = AppLauncher.start(null);
        Activity station = AppLauncher.next(splash);

        assertTrue(station instanceof SingleScreenActivity);
        assertTrue(AppLauncher.texts(station.getWindow().getDecorView()).contains("\"Radio One\""));
        assertEquals("Radio One Live", ((TextView) station.findViewById(R.id.player_station_name)).getText().toString());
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

    private void startServer() throws Exception {
        assertFalse("the backend port is in use", answers());
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port()), "--quiet")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        assertTrue("stubs/server did not start", answers());
    }

    /** The port of the backend address the app names (an_player_api). */
    private static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.an_player_api)).getPort();
    }

    private static boolean answers() {
        try {
            return ((HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/swagger").openConnection()).getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
