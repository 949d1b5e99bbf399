/*
 * Shows a web_view component for the station's own address and checks that the loaded URL carries
 * an an_user_id parameter. It then asks that page's WebViewClient about a link to another site.
 * Because the client claims the link, the host screen records what is opened in screen.opened, and
 * the test builds a second web_view from that record. The second page must load the link exactly
 * as given, with no user parameter added.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.StationBackend;
import com.fenvitor.player.library.ui.engine.views.news.NewsListTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page of a station layout and the page of another site that one of its links opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewTest {

    private StationBackend backend = new StationBackend("[]");
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        backend.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void theStationsPageGetsTheUserButAnotherSiteDoesNot() throws Exception {
        // Public params: the station id and the page address the component loads.
        UIObject params = new UIObject();
        params.addAttribute(new UIAttribute("station_id", StationBackend.STATION_ID));
        params.addAttribute(new UIAttribute("url", "http://radio-one.example/app/"));
        // the station screen, which records what the page opens
        NewsListTest.Host screen = new NewsListTest.Host(activity);
        android.webkit.WebView page = show(UIComponentFactory.getUIComponent("web_view", params, new UIObject(),
                activity, screen, activity.getSupportFragmentManager()));
        // Only the presence of the parameter is checked, not its value or its position in the URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("an_user_id="));

        // A true result means the WebView does not load the link itself, so the component hands it
        // to the host screen instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/story"));
        // Built from the params the screen recorded, so this page loads whatever the first page
        // passed on.
        android.webkit.WebView other = show(UIComponentFactory.getUIComponent("web_view", screen.opened.getParams(),
                screen.opened.getPrivateParams(), activity, screen, activity.getSupportFragmentManager()));
        // Exact equality, so any parameter added to this address would fail the test.
        assertEquals("http://news.example/story", shadowOf(other).getLastLoadedUrl());
    }

    /** Shows the component's page and waits until it loads its address. */
    private android.webkit.WebView show(UIComponent component) throws Exception {
        // The component's view must be attached before its inner WebView is looked up and loads.
        activity.setContentView(component.getView());
        // The WebView is the first child of the webpage_content container.
        final android.webkit.WebView page = (android.webkit.WebView)
                ((ViewGroup) component.getView().findViewById(R.id.webpage_content)).getChildAt(0);
        // The address may be loaded after the view is shown, so the test waits until the shadow
        // records a load.
        StationBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl() != null;
            }
        });
        return page;
    }
}
