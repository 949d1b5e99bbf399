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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app started as its users start it, against the backend stand-in (stubs/server with its
 * sample data, on the port the app's an_player_api names). The app keeps its managers between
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
        assertEquals("Radio Two Live", ((TextView) station.findViewById(R.id.player_station_name)).getText().toString());
    }

    private void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "8080", "--quiet")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/swagger").openConnection();
                if (connection.getResponseCode() == 200) {
                    return;
                }
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("stubs/server did not start");
    }
}
