/*
 * Follows an install referrer from the store's broadcast through ReferrerManager into the profile
 * that ProfileManager sends to the server. The receiver gets a referrer intent before anything
 * starts. Network, ReferrerManager and ProfileManager are then set up in the Initializer's order.
 * The mock server answers the two requests the test expects: anonymous registration first, then
 * the profile update, whose JSON body must carry the short form share-stream.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fenvitor.player.library.managers.profile.ProfileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ReferrerManagerTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // ProfileManager.clean() runs before the server it was pointed at is shut down, so the
        // manager's state does not carry into another test.
        ProfileManager.clean();
        server.shutdown();
    }

    @Test
    public void installReferrerReachesTheProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the store's broadcast comes before the first start of the app
        Intent install = new Intent(ReferrerManager.InstallReferrerReceiver.ACTION_INSTALL_REFERRER)
                .putExtra("referrer", "utm_source=share&utm_medium=stream&utm_term=s1&utm_content=st1");
        new ReferrerManager.InstallReferrerReceiver().onReceive(app, install);

        // then the start, in the order of the Initializer
        ApiContext.initNetwork(app);
        // The station id s1 is expected to come back here from what the earlier broadcast stored,
        // so this call has to follow onReceive.
        ReferrerManager.initialize(app);
        assertEquals("s1", ReferrerManager.getInstance().getReferrer().getStationId());
        // Two queued bodies answer the register call and the profile call, each returning the user
        // id u1.
        server.enqueue(new MockResponse().setBody("{\"id\":\"u1\"}"));
        server.enqueue(new MockResponse().setBody("{\"id\":\"u1\"}"));
        ProfileManager.initialize(new ApiContext(app, server.url("/").toString()));

        // takeRequest waits up to 10 s for each request and returns null on timeout, which
        // assertNotNull turns into a failure.
        RecordedRequest register = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(register);
        assertEquals("/auth/register/anonymous", register.getPath());
        RecordedRequest profile = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(profile);
        assertEquals("/auth/profile", profile.getPath());
        String body = profile.getBody().readUtf8();
        // The raw utm query is sent as share-stream: utm_source and utm_medium joined with a dash,
        // the same value ReferrerTest expects from getValue.
        assertTrue(body, body.contains("\"referrer\":\"share-stream\""));
    }
}
