/*
 * Builds a chat_list component for station s1 through UIComponentFactory against a MockWebServer
 * that serves two comments for topic t1. It checks that the list shows them in order with their
 * authors once the request has finished. setUp links the pieces: the station, read with chatTopic
 * t1, is registered in StationManager. ChatManager receives an application whose base context
 * carries the test server's address, so the comments request reaches the dispatcher.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.scheduler.ActionScheduler;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat list of a station, built by the factory, shows the comments of the station's chat
 * topic as the backend serves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatListViewTest {

    private MockWebServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // the app's backend address (an_player_api)
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only a GET to the t1 comments path gets the two comments. Any other request,
                // including other methods on the same path, gets 404.
                if (request.getPath().equals("/chat/topics/t1/comments") && "GET".equals(request.getMethod())) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody("["
                            + "{\"id\":11,\"comment\":\"Great show tonight\",\"date\":1500000000000,"
                            + "\"user\":{\"code\":\"u1\",\"name\":\"Ann\",\"avatar\":\"http://127.0.0.1:8080/ann.png\"}},"
                            + "{\"id\":12,\"comment\":\"Play it again\",\"date\":1500000060000,"
                            + "\"user\":{\"code\":\"u2\",\"name\":\"Bob\",\"avatar\":\"http://127.0.0.1:8080/bob.png\"}}]");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();

        // The activity is built first because the managers below are given its application.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Application app = activity.getApplication();
        // This context carries the test server's base URL. TopicsManager, StationManager and,
        // through ApiApplication, ChatManager get it; the rest get the plain application.
        ApiContext api = new ApiContext(app, server.url("/").toString());
        ApiContext.initNetwork(app);
        ANRetrofit.initObjectMapper();
        Util.setContext(app);
        StringsManager.initialize(app);
        AppStateManager.init(app);
        GlideManager.initialize(app);
        PlayerManager.initialize(app);
        RecordingsManager.initialize(app);
        LocalizationManager.initialize(app);
        AnalyticsManager.initialize(app);
        ActionScheduler.initialize();
        TopicsManager.initialize(api);
        FacebookManagerChat.initialize(app);
        ChatManager.initialize(new ApiApplication(api));
        CTLManager.initialize(app);
        StationManager.initialize(api);
        // Read with Jackson from JSON so the station carries chatTopic t1, which ties the chat
        // list's request to the path the dispatcher answers.
        Station station = new ObjectMapper().readValue(
                "{\"id\":\"s1\",\"name\":\"Radio One\",\"chatTopic\":\"t1\"}", Station.class);
        // Registers s1 with StationManager so that the station_id param given to the chat list
        // matches a known station.
        StationManager.getInstance().setApplicationStations(Collections.singletonList(station));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void commentsOfTheStationTopicAreListed() throws Exception {
        // Only station_id is given; the topic is expected to come from the registered station, not
        // from the params.
        UIObject params = new UIObject(new UIAttribute("station_id", "s1"));
        UIComponent chatList = UIComponentFactory.getUIComponent("chat_list", params, new UIObject(),
                activity, null, activity.getSupportFragmentManager());
        assertTrue(chatList instanceof ChatListView);
        View view = chatList.getView();
        activity.setContentView(view);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.chat_list_content);
        // Waits at most 100 rounds of 50 ms, about 5 s, for both comments to reach the adapter.
        // Each round idles the main looper so the response callback can run.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The RecyclerView creates its rows only after a measure and layout pass. The check for 2
        // children expects both rows to fit in 480 by 800 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // the spinner gives way to the list
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.spin_kit).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount());

        // oldest first, each with its author
        assertEquals("Great show tonight", text(list.getChildAt(0), R.id.comment));
        assertEquals("Ann", text(list.getChildAt(0), R.id.username));
        assertEquals("Play it again", text(list.getChildAt(1), R.id.comment));
        assertEquals("Bob", text(list.getChildAt(1), R.id.username));
        chatList.clean();
    }

    /**
     * The application as the chat manager reads it, with the backend address of the test server
     */
    static class ApiApplication extends Application {
        /**
         * attachBaseContext makes the given context the base of this Application, so lookups made
         * through it reach the ApiContext.
         */
        ApiApplication(Context api) {
            attachBaseContext(api);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
