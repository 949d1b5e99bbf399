/*
 * Builds news components from station layouts against a MockWebServer that relays two posts of one
 * Facebook page, and checks what the user sees. One test builds a news_list with a single FACEBOOK
 * source inside a Host and waits for the posts to be listed. It then taps the first post and
 * expects the Host to be asked to open a web_view on that post's page. The other test parses an
 * expandable_list whose closed section holds a news_preview, lets the posts arrive, then opens the
 * section and expects the preview card to show with a height. setUp creates the ApiContext with
 * the server URL and gives it to StationManager and FacebookManager.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A news list built by the factory from a station layout shows the posts of its Facebook page,
 * which the backend relays, and an article tap opens the post's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsListTest {

    /**
     * The page id used both in the source entries and in the relayed posts path.
     */
    private static final String PAGE = "radioone";

    private MockWebServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // the app's backend address (an_player_api)
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The posts are expected under /social/facebook/ on the app's own backend; every
                // other path gets 404.
                if (request.getPath().equals("/social/facebook/" + PAGE + "/posts")) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody("["
                            + "{\"id\":\"100_1\",\"type\":\"status\",\"name\":\"Storm reaches the coast\","
                            + "\"message\":\"Roads closed\",\"createdTime\":1500000000000},"
                            + "{\"id\":\"100_2\",\"type\":\"status\",\"name\":\"Harbour reopens\","
                            + "\"message\":\"Ferries run again\",\"createdTime\":1500003600000}]");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();

        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Application app = activity.getApplication();
        Context api = new ApiContext(app, server.url("/").toString());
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
        StationManager.initialize(api);
        FacebookManager.initialize(api);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void articlesOfTheSourceAreListedAndOpenTheirWebsite() throws Exception {
        UIObject source = new UIObject(new UIAttribute("type", "FACEBOOK"), new UIAttribute("id", PAGE));
        UIObject params = new UIObject();
        // The sources attribute holds a list of UIObjects, one per source, in the same shape as a
        // parsed layout's sources list.
        params.addAttribute(new UIAttribute("sources", Collections.singletonList(source)));

        // Passed as the parent component, which is where the list's openView call is expected to
        // land.
        Host host = new Host(activity);
        UIComponent newsList = UIComponentFactory.getUIComponent("news_list", params, new UIObject(),
                activity, host, activity.getSupportFragmentManager());
        assertTrue(newsList instanceof NewsList);
        activity.setContentView(newsList.getView());

        RecyclerView list = null;
        // Up to 100 rounds of 50 ms. Each round idles the main looper and looks the list up again
        // rather than once. It then measures and lays the list out at 480 by 800 so rows are
        // created, and the loop stops once two rows are attached.
        for (int i = 0; i < 100 && (list == null || list.getChildCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(activity.getWindow().getDecorView());
            if (list != null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
            }
            Thread.sleep(50);
        }
        assertNotNull(list);
        // Both posts reach the adapter, and the first row shows the first post's name and message.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Storm reaches the coast", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Roads closed", ((TextView) first.findViewById(R.id.description)).getText().toString());
        assertEquals("Harbour reopens", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // a single source needs no tabs
        assertEquals(View.GONE, activity.findViewById(R.id.indicator).getVisibility());

        // The click's effect is checked only after the main looper has been idled.
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(host.opened);
        assertEquals("web_view", host.opened.getAttributeStringValue("typename", null));
        // Only the prefix of the URL is checked: the page's posts address followed by a post id
        // that starts with 1.
        assertTrue(host.opened.getPrivateParams().getAttributeStringValue("url", "")
                .startsWith("https://www.facebook.com/" + PAGE + "/posts/1"));
        newsList.clean();
    }

    @Test
    public void previewCardsOfAClosedSectionShowWhenItOpens() throws Exception {
        // The layout has one section titled News whose content is a news_preview of one card from
        // the same Facebook source.
        UIObject root = JSONParser.parseJSON(new ObjectMapper().readValue("{\"typename\": \"expandable_list\","
                + "\"params\": {}, \"private_params\": {\"sections\": [{\"title\": \"News\", \"content\":"
                + "  {\"typename\": \"news_preview\", \"params\": {\"count\": 1, \"sources\": [{\"type\": \"FACEBOOK\", \"id\": \"" + PAGE + "\"}]}}}]}}",
                Map.class));
        UIComponent sections = UIComponentFactory.getUIComponent("expandable_list", root.getParams(),
                root.getPrivateParams(), activity, new Host(activity), activity.getSupportFragmentManager());
        activity.setContentView(sections.getView());

        // the posts arrive while the section is closed
        for (int i = 0; i < 100 && server.getRequestCount() == 0; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the user opens it by its title
        ((ViewGroup) sections.getContentView()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View card = ((ViewGroup) activity.findViewById(R.id.an_news_preview_content)).getChildAt(0);
        // With count 1 a single card is shown. The expected post is the one with the later
        // createdTime, not the first one served.
        assertEquals("Harbour reopens", ((TextView) card.findViewById(R.id.title)).getText().toString());
        // A positive height shows the card was laid out once the section opened, not only filled
        // while it was closed.
        assertTrue(card.getHeight() > 0);
        sections.clean();
    }

    /**
     * Searches the view tree depth-first for the first RecyclerView with id R.id.list, returning
     * null if there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.list) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The station screen the list sits in: it holds the station id and records what the list
     * opens.
     */
    public static class Host extends UIComponent {
        /**
         * The last UIObject passed to openView; it stays null until the list opens something.
         */
        public UIObject opened;

        public Host(AppCompatActivity activity) {
            // Passes station_id s1 as params; the other constructor arguments are null.
            super(activity, null, activity.getSupportFragmentManager(),
                    new UIObject(new UIAttribute("station_id", "s1")), null);
        }

        @Override
        public void openView(UIComponent component, UIObject uiObject) {
            opened = uiObject;
        }

        @Override
        public String getTYPENAME() {
            return "host";
        }

        @Override
        protected View generateView() {
            // Returns no view, since the tests only use the Host as a parent and never display it.
            return null;
        }
    }
}
