package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;

public class SmartNewsViewFragment extends Fragment {
    private static final String KEY_ARTICLE = "article";
    private static final String KEY_COLOR = "color";
    private static final String TAG = SmartNewsViewFragment.class.getSimpleName();

    private WebView webView;
    private NewsArticle article;

    private FrameLayout frameLayout;
    private SpinKitView loadingIndicator;
    private WebView rssWebView;

    /**
     * The article travels as a Serializable in the bundle, and the color key is written only when
     * a color is given, so a null color leaves it absent.
     */
    public static SmartNewsViewFragment newInstance(NewsArticle article, Integer color) {
        SmartNewsViewFragment f = new SmartNewsViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARTICLE, article);
        if (color != null) args.putInt(KEY_COLOR, color);
        f.setArguments(args);
        return f;
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.an_news_view_fragment, container, false);

        // Reads the article stored by newInstance; the link handlers below capture it for open and
        // analytics events.
        article = (NewsArticle) getArguments().getSerializable(KEY_ARTICLE);
        frameLayout = (FrameLayout) v.findViewById(R.id.news_fragment_content);

        // The WebView is created in code with the application context and added to fill the
        // content frame of the inflated layout.
        webView = new WebView(getActivity().getApplicationContext());
        frameLayout.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        webView.setMinimumHeight(100);
        webView.setMinimumWidth(100);
        webView.setVisibility(View.VISIBLE);

        // debug messages
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // show javascript console message
                Log.d(TAG, cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                // Returning true marks the console message as handled once it has been logged.
                return true;
            }
        });

        // Each URL the page tries to load is routed here and matched against these branches in
        // order; the method always returns true, so the WebView itself never navigates.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "ovverideUrl " + url);

                if (url.equals("an://prev_article")) {
                    SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.PREV_ARTICLE));
                } else if (url.equals("an://next_article")) {
                    SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.NEXT_ARTICLE));
                } else if (url.equals("an://open_article")) {
                    // Open posts this fragment's own article, whose link SmartNewsView then opens.
                    SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, article));
                } else if (url.startsWith("an://stream/")) {
                    // toggle playback of the stream named after the prefix
                    String streamId = url.substring(12);
                    Stream stream = ChannelsManager.getInstance().getStream(streamId);
                    if (stream != null) {
                        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
                        // Pauses only when the player's last event is STARTED for this same
                        // stream; any other state, another entry or no event at all starts
                        // playback instead.
                        if (lastEvent != null && lastEvent.getEntry() != null &&
                                lastEvent.getEntry().getId() == stream.getId()
                                && lastEvent.getState() == EntryEvent.State.STARTED) {
                            PlayerManager.getInstance().pause(stream);
                        } else {
                            PlayerManager.getInstance().play(stream);
                        }
                    } else {
                        Log.d(TAG, "could not find stream " + streamId);
                    }
                } else if (url.startsWith("audionow://onPlay")) {
                    Uri uri = Uri.parse(url);
                    AnalyticsManager.PlayerEvent playerEvent = AnalyticsManager.PlayerEvent.PLAY;
                    String host = uri.getHost();
                    if (host.startsWith("onPlayStop")) {
                        playerEvent = AnalyticsManager.PlayerEvent.PAUSE;
                    } else if (host.startsWith("onPlayComplete")) {
                        playerEvent = AnalyticsManager.PlayerEvent.END;
                    }

                    String streamTitle = uri.getQueryParameter("an_stream_title");
                    AnalyticsManager.getInstance().trackArticleAudioAction(article, streamTitle, playerEvent);
                } else {
                    // Any other link is wrapped in an article holding only that link and posted as
                    // an open event, so SmartNewsView opens it in its own web view.
                    NewsArticle linkArticle = new NewsArticle();
                    linkArticle.setLink(url);
                    SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, linkArticle));
                }
                return true;
            }
        });


        // Access settings object and change some of the settings you need
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // JavaScript and DOM storage are enabled so scripts in the article HTML can run and
        // trigger the links handled above.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        Log.d(TAG, "loadArticle " + article.getLink());
        // The article's stored HTML is loaded directly as data with no base URL; its link is only
        // logged, not fetched.
        webView.loadDataWithBaseURL(null, article.getHtmlContent(), "text/html", "utf-8", null);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // The WebView is removed from the frame, stopped and destroyed, and the references are
        // then cleared so the fragment holds no views once its view is gone; rssWebView is torn
        // down only when it has been set.
        frameLayout.removeAllViews();
        if (webView != null) {
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (rssWebView != null) {
            rssWebView.removeAllViews();
            rssWebView.pauseTimers();
            rssWebView.stopLoading();
            rssWebView.destroy();
            rssWebView = null;
        }

        frameLayout = null;
        loadingIndicator = null;
    }
}
