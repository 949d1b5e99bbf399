/*
 * Embeds an Android WebView in the UI engine, configured from UI attributes: a url or inline HTML
 * content, plus height, title, block_navigation and other_domain. generateView inflates the page
 * layout, sets up the WebView and its clients, registers the JavaScript bridge under the name
 * MobileApp, and appends an_ identifying query parameters to the url. The first load waits for the
 * first layout pass. Links the page opens are routed by prefix to the phone dialer, email, SMS, a
 * press category view, an in-place load for the same host, or a new WebView component for other
 * hosts. The error and isRefreshing flags are shared by the page clients, the retry button and
 * back handling, and clean() tears everything down.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryView;
import com.fenvitor.player.library.ui.engine.views.station.DetailView;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.ybq.android.spinkit.SpinKitView;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebView extends UIComponent {

    public static final String TYPENAME = "web_view";

    /**
     * Link prefixes checked in shouldOverrideUrlLoading. Only tel: and the category prefix include
     * their separator; the mailto and sms prefixes leave the colon and optional slashes to be
     * stripped later.
     */
    private static final String mailPrefixUrl = "mailto";
    private static final String phonePrefixUrl = "tel:";
    private static final String smsPrefixUrl = "sms";
    private static final String categoryPrefixUrl = "an://category/";

    /**
     * Global name under which the page's JavaScript sees WebAppInterface, for example
     * MobileApp.exit().
     */
    private static final String WebInterfaceName = "MobileApp";

    private static final String pdfExtension = ".pdf";
    /**
     * Prepended to any url ending in .pdf, so the document is shown through this viewer page
     * rather than loaded directly.
     */
    private static final String driveUrl = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

    private android.webkit.WebView webView;

    private String url, htmlContent, title;

    private FABProgressCircle fabProgressCircle;
    private FloatingActionButton retryBtn;
    private SpinKitView loadingIndicator;
    private View errorView;

    public static class WebAppInterface {
        private static final String TAG = "WebAppInterface";
        private WeakReference<WebView> webViewRef;

        public WebAppInterface(WebView webView) {
            this.webViewRef = new WeakReference<>(webView);
        }

        private WebView getWebView() {
            WebView webView = null;
            if (webViewRef != null) {
                webView = webViewRef.get();
            }
            return webView;
        }

        @JavascriptInterface
        public void setActionItems(String items) throws Exception {
            final WebView webView = getWebView();
            if (webView != null) {
                Log.d(TAG, "items=" + items);
                JSONArray array = new JSONArray(items);
                Log.d(TAG, "array=" + array);
                if (webView.getDetailView() != null) {
                    final List<DetailView.ActionItem> actionItems = new LinkedList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject actionItem = array.getJSONObject(i);
                        final String action = actionItem.getString("action");
                        String image = actionItem.getString("image");
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.executeJavaScript(action);
                            }
                        };
                        DetailView.ActionItem item
                                = new DetailView.ActionItem(image, clickListener);
                        actionItems.add(item);
                    }
                    webView.getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.getDetailView().setActionItems(actionItems);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void trackEvent(String event) throws Exception {
            WebView webView = getWebView();
            if (webView != null) {
                Log.d(TAG, "event=" + event);
                JSONObject object = new JSONObject(event);
                AnalyticsManager.getInstance().trackWebAppAction(webView.getStation(),
                        object.getString("app"),
                        object.optString("item", null),
                        object.optString("value", null),
                        object.optString("message", null));
            }
        }

        @JavascriptInterface
        public void exit() {
            final WebView webView = getWebView();
            if (webView != null) {
                webView.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.goBack();
                    }
                });
            }
        }

        public void clean() {
            webViewRef.clear();
        }
    }

    private WebAppInterface webAppInterface;
    private FrameLayout content;
    /**
     * Layout height in pixels after the constructor runs. The value -1 means fill the container,
     * WRAP_CONTENT means size to the page, and a positive value is converted from dp.
     */
    private int height = -1;

    /**
     * Set when the retry button starts a load, and used to keep repeated taps from starting
     * parallel reloads. onReceivedError clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Set only by a main-page load error and cleared at the start of every loadUrl. It decides
     * whether errorView is hidden when a page finishes and whether back presses go to the page.
     */
    private boolean error = false;

    private boolean blockNavigation = false;

    public WebView(AppCompatActivity context, UIComponent parent,
                   FragmentManager fragmentManager, UIObject uiObject, UIObject privateParams) {

        super(context, parent, fragmentManager, uiObject, privateParams);

        url = getUIAttributeStringValue("url");
        htmlContent = getUIAttributeStringValue("content", null);
        height = getUIAttributeIntValue("height", -1);
        title = getUIAttributeStringValue("title", null);
        android.util.Log.d(TAG, "title=" + title);
        // WRAP_CONTENT is -2, so it stays unchanged by the dp conversion below, which only touches
        // positive values.
        if (height == -1 && parent instanceof ListView) {
            // we mimic the WRAP_CONTENT
            height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // we have the height, but only in DP, let's convert it to device pixels
        if (height > 0) {
            // The compound assignment casts the float product back to int. For example, 150 dp at
            // density 1.5 becomes 225 px. A value of 0 passes through unchanged.
            height *= context.getResources().getDisplayMetrics().density;
        }

        // Eventually block navigation in other url
        blockNavigation = getUIAttributeBooleanValue("block_navigation", false);
        android.util.Log.d(TAG, "height=" + height);
    }

    @Override
    protected android.view.View generateView() {
        // With neither a url nor inline content there is nothing to show, so no view is produced.
        if (StringUtil.isStringEmpty(url) && StringUtil.isStringEmpty(htmlContent)) {
            return null;
        }

        // Analytics - track screen view
        if (!StringUtil.isStringEmpty(url)) {
            AnalyticsManager.getInstance().trackWebAppView(getStation(), url);
        }
        View view = getLayoutInflater().inflate(R.layout.an_webpage_view, null);
        errorView = view.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        retryBtn = (FloatingActionButton) view.findViewById(R.id.refresh_btn);
        fabProgressCircle = (FABProgressCircle) view.findViewById(R.id.fab_circle);

        retryBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Ignores taps while a retry is already in flight. The progress circle's final
                // animation runs only when an error arrives during that retry.
                if (!isRefreshing) {
                    isRefreshing = true;
                    fabProgressCircle.show();
                    loadUrl();
                }
            }
        });

        // get the content view
        content = (FrameLayout) view.findViewById(R.id.webpage_content);
        // The content container fills its parent only in the -1 case. The WebView itself is added
        // below with the raw height value, where -1 also equals MATCH_PARENT.
        if (height == -1) {
            content.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        webView = new android.webkit.WebView(getContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        // Mark the requests as coming from the Android web view
        userAgent += " web_view_android";
        android.util.Log.d(TAG, "userAgent=" + userAgent);
        webSettings.setUserAgentString(userAgent);
        content.addView(webView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);

        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public synchronized void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                android.util.Log.d(TAG, "onPageFinished");

                // A wrap-content WebView may measure before the page has its full size, so layout
                // is requested again once loading ends.
                if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    webView.requestLayout();
                }

                // Hides errorView only if this load raised no main-page error. A failed page keeps
                // the error view shown even though onPageFinished still fires.
                if (!error) {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public synchronized void onReceivedError(android.webkit.WebView view,
                                                     WebResourceRequest request,
                                                     WebResourceError error) {
                super.onReceivedError(view, request, error);
                android.util.Log.d(TAG, "onReceivedError");
                // Failures of images, scripts and other subresources are ignored. Only a failure
                // of the main document shows the error view.
                if (!request.isForMainFrame()) {
                    return;
                }
                WebView.this.error = true;
                errorView.setVisibility(View.VISIBLE);
                if (isRefreshing) {
                    fabProgressCircle.beginFinalAnimation();
                }
                isRefreshing = false;
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                android.util.Log.d(TAG, "onReceivedError");
                WebView.this.error = true;
                errorView.setVisibility(View.VISIBLE);
                if (isRefreshing) {
                    fabProgressCircle.beginFinalAnimation();
                }
                isRefreshing = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String response) {
                boolean overrideUrl = true;
                // handle situation when there is another navigation but configured
                // to stay in the context of this web view
                if (!blockNavigation || url.equals(response)) {
                    if (response.startsWith(phonePrefixUrl)) {
                        // Takes the text after the prefix, for example "tel:555123" splits into ""
                        // and "555123".
                        String phoneNumber = response.split(phonePrefixUrl)[1];
                        Actions.openPhoneDialer(getContext(), phoneNumber);
                    } else if (response.startsWith(mailPrefixUrl)) {
                        // Both the standard "mailto:x" and the app's "mailto://x" links
                        String email = response.substring(mailPrefixUrl.length()).replaceFirst("^:(//)?", "");
                        Actions.sendEmail(getContext(), email);
                    } else if (response.startsWith(smsPrefixUrl)) {
                        String phoneNumber = response.substring(smsPrefixUrl.length()).replaceFirst("^:(//)?", "");
                        Actions.sendSms(getContext(), phoneNumber);
                    } else if (response.startsWith(categoryPrefixUrl)) {
                        String category = response.substring(categoryPrefixUrl.length());
                        openView(PressCategoryView.createUIObject(WebView.this,
                                getStation().getNewsSource(), category));
                    } else {
                        // if the domain is the same in the response and original webappUrl we do
                        // default behavior
                        if (sameDomain(url, response)) {
                            overrideUrl = super.shouldOverrideUrlLoading(view, response);
                        } else {
                            overrideUrl = openNewWebView(response);
                        }
                    }
                }
                return overrideUrl;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                android.util.Log.d(TAG, "onReceivedTitle " + title);
                // A title from the UI attribute takes priority. The page's own title is used only
                // when none was configured.
                if (WebView.this.title == null) {
                    android.util.Log.d(TAG, "setTitle=" + title);
                    setTitle(title);
                }
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                                     JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // nothing
                            }
                        })
                        .create()
                        .show();
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                android.util.Log.d(
                    TAG, "console message: " + cm.message() + " -- From line "
                        + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }

        });
        // Registered before any load, so the bridge object is present when the page's scripts
        // first run.
        webAppInterface = new WebAppInterface(this);
        webView.addJavascriptInterface(webAppInterface, WebInterfaceName);

        if (!StringUtil.isStringEmpty(url)) {
            // Only a url that itself ends in .pdf is wrapped. The identifying parameters below are
            // then appended to the combined viewer url.
            if (url.endsWith(pdfExtension)) {
                url = driveUrl + url;
            }
        }
        // A page of another domain, opened from a link, gets no user or app identifiers
        if (!StringUtil.isStringEmpty(url) && !getUIAttributeBooleanValue("other_domain", false)) {
            url = addParameter(url, "an_app_id",
                getContext().getString(R.string.cfg_application_name));
            url = addParameter(url, "an_app_name", getContext().getString(R.string.app_name));
            url = addParameter(url, "an_language", LocalizationManager.getInstance().getLanguage());
            url = addParameter(url, "an_user_id", ProfileManager.getInstance().getUid());
            url = addParameter(url, "an_station_id", getStationId());
            // The station name is only added when a station is set. The station id is always
            // passed to addParameter.
            if (getStation() != null) {
                url = addParameter(url, "an_station_name", getStation().getName());
            }
        }

        // load the URL only when the view has layout
        webView.addOnLayoutChangeListener(new android.view.View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(android.view.View v, int left, int top, int right, int
                bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes the initial load happen exactly once, on the
                // first layout change, even though layout changes can repeat.
                webView.removeOnLayoutChangeListener(this);
                loadUrl();
            }
        });
        return view;
    }

    private String addParameter(String url, String paramName, String paramValue) {
        if (!url.contains(paramName)) {
            if (!url.contains("?")) {
                url += "?";
            } else {
                url += "&";
            }
            url += paramName + "=" + paramValue;
        }
        return url;
    }

    @Override
    public void clean() {
        super.clean();

        // The WebView is detached from its container before it is stopped and destroyed below.
        if (content != null) {
            content.removeAllViews();
            content = null;
        }
        if (webView != null) {
            // The bridge name and both clients are dropped before the WebView is destroyed, so no
            // later callback reaches this component. The bridge's weak reference is also cleared
            // below.
            webView.removeJavascriptInterface(WebInterfaceName);
            webView.clearView();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (retryBtn != null) {
            retryBtn.setOnClickListener(null);
            retryBtn = null;
        }
        if (webAppInterface != null) {
            webAppInterface.clean();
            webAppInterface = null;
        }
        loadingIndicator = null;
    }

    public static UIObject createUIObject(UIComponent parent, String url) {
        UIObject uiObject = null;
        if (url != null) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            uiObject = new UIObject(TYPENAME, parent);
            UIObject privateParams = uiObject.getPrivateParams();
            privateParams.addAttribute(new UIAttribute("url", url));
        }
        return uiObject;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean onBackPressed() {
        // When the page is working, the back press is handed to the page's script and reported as
        // consumed. After a load error it returns false, so back handling falls through to the
        // caller.
        if (!error) {
            // Call onBackPressed custom implementation in web app, or exit when there is none
            String script = "if (typeof onBackPressed === 'function') { onBackPressed(); } else { "
                    + WebInterfaceName + ".exit(); }";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                webView.loadUrl("javascript:" + script);
            }
            return true;
        }
        return false;
    }

    /**
     * Used for the first load after layout and again for each retry. It resets the error flag
     * before loading so a new failure can set it again.
     */
    private void loadUrl() {
        error = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents follows the app's debuggable flag, so it is on only
            // in debuggable builds.
            boolean debuggable = (getContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            android.webkit.WebView.setWebContentsDebuggingEnabled(debuggable);
        }
        android.util.Log.d(TAG, "loadUrl " + url);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        // Without a url, the inline HTML content is loaded with no base URL.
        if (StringUtil.isStringEmpty(url)) {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(Util.getEncodedUrl(url));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
    }

    public boolean isBlockNavigation() {
        return blockNavigation;
    }

    /**
     * evaluateJavascript is available from KitKat. Older versions fall back to loading a
     * javascript: URL, which also runs the script in the current page.
     */
    public void executeJavaScript(String action) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(action, null);
        } else {
            webView.loadUrl("javascript:" + action);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The new component is marked other_domain so it gets no an_ parameters. Returning true always
     * stops the current WebView from loading the link itself.
     */
    private boolean openNewWebView(String url) {
        if (url != null) {
            UIObject uiObject = WebView.createUIObject(this, url);
            uiObject.getPrivateParams().addAttribute(new UIAttribute("other_domain", true));
            openView(uiObject);
        }

        // we always return true, 'outer' urls are opened in a new WebView.
        return true;
    }

    private boolean sameDomain(String url1, String url2) {
        try {
            String host1 = new URL(url1).getHost();
            String host2 = new URL(url2).getHost();
            boolean domainIsTheSame = host1.equalsIgnoreCase(host2);
            return domainIsTheSame;
        } catch (MalformedURLException e) {
            android.util.Log.e(TAG,
                "Exception occurred when trying to getHost for webAppUrl:"
                    + url1 + " and responseUrl:"
                    + url2, e);
            return true;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
