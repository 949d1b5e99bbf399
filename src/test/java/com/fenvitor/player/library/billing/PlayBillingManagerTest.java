/*
 * Checks PlayBillingManager's premium rules with a MockWebServer as the backend. Its dispatcher
 * registers an anonymous user, echoes profile updates, and serves an application whose
 * premiumPackageId comes from a field of the test. startBilling points the managers at that
 * server, runs the main looper until the application has loaded, then initializes billing on a
 * set-up activity. Each test sets premiumPackageId before startBilling, because the dispatcher
 * reads the field when the request arrives.
 */
package com.fenvitor.player.library.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The premium rule against the billing stand-in, which answers as a store where nothing was bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBillingManagerTest {
    private MockWebServer server;
    /**
     * Read by the dispatcher on each applications request; null is written as JSON null and
     * otherwise as a quoted string.
     */
    private String premiumPackageId;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/auth/register/anonymous")) {
                    return new MockResponse().setBody("{\"id\":\"u1\"}");
                } else if (path.startsWith("/auth/profile")) {
                    // The profile request's body is sent back as the answer.
                    return new MockResponse().setBody(request.getBody().readUtf8());
                } else if (path.startsWith("/applications/")) {
                    return new MockResponse().setBody("{\"name\":\"Demo\",\"payfoneAuthRequired\":false,"
                            + "\"premiumPackageId\":" + (premiumPackageId == null ? "null" : "\"" + premiumPackageId + "\"")
                            + ",\"localizations\":[{\"id\":\"en\",\"name\":\"English\"}],\"stations\":[]}");
                }
                // Every other path gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private PlayBillingManager startBilling() {
        // One context with the mock server's base URL, shared by all managers, so all their
        // requests reach the dispatcher.
        ApiContext context = new ApiContext(RuntimeEnvironment.getApplication(), server.url("/").toString());
        ANRetrofit.init(context);
        ProfileManager.initialize(context);
        PlayerManager.initialize(context);
        AnalyticsManager.initialize(context);
        LocalizationManager.initialize(context);
        StationManager.initialize(context);
        ApplicationManager.initialize(context);
        final Application[] loaded = new Application[1];
        // A one-element array lets the lambda store the loaded application for the loop below to
        // check.
        ApplicationManager.getInstance().subscribeToApplication(a -> loaded[0] = a, Throwable::printStackTrace);
        long end = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks for up to 10 s until the application has arrived.
        while (loaded[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded[0]);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Billing starts only after the application has loaded; the looper is idled so its setup
        // tasks run before the checks.
        PlayBillingManager.initialize(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return PlayBillingManager.getInstance();
    }

    @Test
    public void withAPremiumPackageNothingBoughtMeansNoPremiumEvenAfterThePurchaseFlow() {
        // Must be set before startBilling, which loads the application.
        premiumPackageId = "premium_monthly";
        PlayBillingManager billing = startBilling();
        assertFalse(billing.isPremiumUser());
        assertFalse(billing.isAdsFree());

        // Even after the purchase flow runs, nothing has been bought, so neither flag becomes
        // true.
        billing.initSubscriptionFlow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isPremiumUser());
        assertFalse(billing.isAdsFree());
    }

    @Test
    public void withoutAPremiumPackageEveryoneIsPremiumButNotAdsFree() {
        // With no premium package, every user counts as premium but still sees ads.
        premiumPackageId = null;
        PlayBillingManager billing = startBilling();
        assertTrue(billing.isPremiumUser());
        assertFalse(billing.isAdsFree());
    }
}
