package com.fenvitor.player.library.ui.engine.views.web;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

/**
 * A web app of the station ("url", or "content" HTML): the web view with its JavaScript bridge
 * ("MobileApp": action items, events, exit), app and user parameters added to the url, and back
 * presses handed to the page.
 */
public class WebAppView extends WebView {
    public static final String TYPENAME = "webapp";

    public WebAppView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
