/*
 * Drives AudioNowAnalytics end to end against a mock server. Tracked events are expected to be
 * found in Realm, uploaded in one request to /statistics, and then removed from Realm. The
 * analytics object works on its own background thread, so the test polls a private handler field
 * before tracking. It then polls Realm results for the expected counts and advances Robolectric's
 * clock past the first send delay to trigger the upload.
 */
package com.fenvitor.player.library.managers.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.playerlibrary.model.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.realm.RealmResults;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AudioNowAnalyticsTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Tracked events are stored in Realm on the analytics thread, uploaded by the first send and
     * then deleted from Realm.
     */
    @Test
    public void trackedEventsAreStoredThenUploadedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Network and the Realm context are set up before the analytics object is created with an
        // ApiContext that points its API address at the mock server.
        ApiContext.initNetwork(app);
        RealmManager.getInstance().setContext(app);
        // A single 200 response answers the upload.
        server.enqueue(new MockResponse().setResponseCode(200));

        AudioNowAnalytics analytics = new AudioNowAnalytics(new ApiContext(app, server.url("/").toString()));
        // Waits until the analytics object has set its background handler, before any event is
        // tracked.
        waitForBackgroundThread(analytics);
        analytics.trackCallAction(null, "+15550100");
        analytics.trackValueAction(Event.NameEnum.SHARE.name(), "twice");

        RealmResults<StatisticEvent> call = RealmManager.getInstance().getDefaultInstance()
                .where(StatisticEvent.class).equalTo("phoneNumber", "+15550100").findAll();
        RealmResults<StatisticEvent> share = RealmManager.getInstance().getDefaultInstance()
                .where(StatisticEvent.class).equalTo("value", "twice").findAll();
        // The same result objects are polled again and again, so they are expected to update as
        // the analytics thread writes, and later deletes, rows.
        waitFor(call, 1);
        waitFor(share, 1);
        assertEquals("CALL", call.first().getName());
        assertEquals("ACTION", call.first().getType());
        assertEquals("SHARE", share.first().getName());

        // the first send goes out 10 s after start-up
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // takeRequest blocks for up to 10 s while the upload triggered by the clock jump goes out.
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(upload);
        assertEquals("/statistics", upload.getPath());
        String body = upload.getBody().readUtf8();
        assertTrue(body, body.contains("+15550100") && body.contains("twice"));
        // A count of zero for both queries shows the uploaded events were deleted after the 200
        // response.
        waitFor(call, 0);
        waitFor(share, 0);
    }

    private static void waitForBackgroundThread(AudioNowAnalytics analytics) throws Exception {
        Field handler = AudioNowAnalytics.class.getDeclaredField("backgroundHandler");
        handler.setAccessible(true);
        // Polls at most 250 times with a 20 ms sleep, about 5 s in total. On timeout it returns
        // without failing, and the later assertions fail instead.
        for (int i = 0; i < 250 && handler.get(analytics) == null; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Uses the same 5 s polling, but ends with an assertion, so a timeout reports the actual
     * count.
     */
    private static void waitFor(RealmResults<StatisticEvent> results, int size) throws InterruptedException {
        for (int i = 0; i < 250 && results.size() != size; i++) {
            Thread.sleep(20);
        }
        assertEquals(size, results.size());
    }
}
