/*
 * Runs a MockWebServer that answers as the backend of station s1, starts the app's managers
 * against it, and blocks until the application document has been loaded. The dispatcher serves a
 * fixed application document, an empty strings document, the channels JSON given to the
 * constructor and a registration reply, and 404 for any other path. waitFor is static and shared:
 * it pumps the main looper so callbacks from background requests are delivered while the test
 * thread waits.
 */
package com.fenvitor.player.library.ui.engine.views;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.functions.Action1;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend of one station (s1) on a loopback test server, and the managers of the app started
 * against it as the Initializer starts them, up to the application being loaded.
 */
public class StationBackend {

    public static final String STATION_ID = "s1";

    /**
     * The application document the backend serves. Station s1 is both its only station and its
     * default one, with autoplay off.
     */
    private static final String APPLICATION = "{\"name\":\"Demo\",\"defaultStationId\":\"s1\",\"autoplay\":false,"
            + "\"payfoneAuthRequired\":false,\"premiumPackageId\":\"premium_monthly\",\"stationSelector\":\"LeftMenu\","
            + "\"localizations\":[{\"id\":\"en\",\"name\":\"English\"}],"
            + "\"stations\":[{\"id\":\"s1\",\"name\":\"Radio One\",\"downloadsDisabled\":false,\"notificationTopics\":[]}]}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Served unchanged for any request under the s1 channels path.
     */
    private final String channels;

    /**
     * @param channels the channels of station s1, as JSON
     */
    public StationBackend(String channels) {
        this.channels = channels;
    }

    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The strings path is tested before the application path because
                // "/applications/demo" is a prefix of it. In the other order, the strings request
                // would get the application document.
                if (path.startsWith("/applications/demo/strings")) {
                    return json("{}");
                } else if (path.startsWith("/applications/demo")) {
                    return json(APPLICATION);
                } else if (path.startsWith("/stations/s1/channels")) {
                    return json(channels);
                } else if (path.startsWith("/auth/register")) {
                    return json("{\"id\":\"u1\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        // The managers given this context are constructed with the test server's base URL; the
        // others get the plain application.
        Context api = new ApiContext(app, server.url("/").toString());
        RetrofitUtils.initialize(app);
        AppStateManager.init(app);
        ANRetrofit.init(app);
        Util.setContext(app);
        StringsManager.initialize(app);
        GlideManager.initialize(app);
        PlayerManager.initialize(app);
        RecordingsManager.initialize(app);
        LocalizationManager.initialize(app);
        AnalyticsManager.initialize(app);
        NielsenManager.initialize(app);
        ProfileManager.initialize(api);
        ApplicationManager.initialize(api);
        StationManager.initialize(api);
        TopicsManager.initialize(api);
        NotificationManager.initialize(api);
        PressManager.initialize(api);

        // A one-element array lets the callback, which can only capture effectively final locals,
        // hand the loaded application back.
        final com.fenvitor.playerlibrary.model.Application[] loaded = new com.fenvitor.playerlibrary.model.Application[1];
        ApplicationManager.getInstance().subscribeToApplication(new Action1<com.fenvitor.playerlibrary.model.Application>() {
            @Override
            public void call(com.fenvitor.playerlibrary.model.Application application) {
                loaded[0] = application;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        // Set only after loading has finished, so s1 is recorded as the last station.
        ApplicationManager.getInstance().setLastStationId(STATION_ID);
    }

    public void shutdown() throws Exception {
        server.shutdown();
    }

    /**
     * Runs the main thread until the condition holds (at most 10 s)
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms from now. The condition is tested before the deadline on each
        // round, so a condition that already holds returns without waiting.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs whatever background work has posted to the main thread, and the 10 ms
            // sleep gives that work time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so callbacks queued along with it also run
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
