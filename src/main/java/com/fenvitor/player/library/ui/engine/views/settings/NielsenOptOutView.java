package com.fenvitor.player.library.ui.engine.views.settings;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Nielsen measurement opt-out: shows the opt-out page, where the user makes the choice. The page
 * comes from the "url" param, or from the configured opt-out address. The page ends on a link that
 * carries the choice: NielsenManager keeps it and the view closes.
 */
public class NielsenOptOutView extends UIComponent {
    public static final String TYPENAME = "nielsen_optout";

    private WebView webView;

    public NielsenOptOutView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_nielsen_optout, null);
        webView = (WebView) view.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (NielsenManager.getInstance() != null && NielsenManager.getInstance().userOptOut(url)) {
                    goBack();
                    return true;
                }
                // the page's own links stay inside the opt-out screen
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getUIAttributeStringValue("url", getContext().getString(R.string.an_cfg_nielsen_optout_url)));
        return view;
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_nielsen_optout);
    }

    @Override
    public void clean() {
        super.clean();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
