package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.ui.engine.Util;
import com.github.ybq.android.spinkit.SpinKitView;

public class NewsViewFragment extends Fragment {
    private static final String KEY_ARTICLE = "article";
    private static final String KEY_COLOR = "color";
    private static final String TAG = NewsViewFragment.class.getSimpleName();

    /**
     * Read back from the arguments in onCreateView, and captured by the click handlers and bus
     * events created there.
     */
    private Article article;
    /**
     * Set only on the two paths that build a WebView in code; it stays null on the plain RSS path,
     * which is why onDestroyView checks it.
     */
    private WebView webView;
    /**
     * The WebView inside the RSS layout, assigned only on the plain RSS path.
     */
    private WebView rssWebView;
    private FrameLayout frameLayout;
    private SpinKitView loadingIndicator;
    private View rssLayout;


    /**
     * Packs the article as a Serializable and the optional text color into the arguments bundle,
     * so both survive the fragment being re-created. A null color leaves KEY_COLOR absent, which
     * onCreateView detects with containsKey and then keeps the layout's own colors.
     */
    public static NewsViewFragment newInstance(Article article, Integer color){
        NewsViewFragment fragment = new NewsViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ARTICLE, article);

        if(color != null){
            bundle.putInt(KEY_COLOR, color);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.an_news_view_fragment, container, false);

        // Requires the fragment to have been built through newInstance; otherwise getArguments()
        // returns null and this line throws.
        article = (Article) getArguments().getSerializable(KEY_ARTICLE);

        frameLayout = (FrameLayout) v.findViewById(R.id.news_fragment_content);

        rssLayout = v.findViewById(R.id.rss_layout);

        if(article instanceof RssArticle) {
            RssArticle rssArticle = (RssArticle) article;
            // Non-null HTML content takes precedence, and the title, description and media layout
            // is hidden.
            if (((RssArticle)article).getHtmlContent() != null) {
                rssLayout.setVisibility(View.GONE);
                //web data

                webView = new WebView(getActivity().getApplicationContext());
                // The WebView is built in code with the application context and added to fill the
                // frame, because -1 is MATCH_PARENT for both width and height.
                frameLayout.addView(webView, -1, -1);
                webView.setVisibility(View.VISIBLE);

                webView.setWebChromeClient(new WebChromeClient());

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true for the three custom links stops the WebView from trying
                        // to navigate to them. Every other URL falls back to the default
                        // WebViewClient decision, which lets the WebView load the page itself.
                        boolean override = true;

                        if (url.equals("an://prev_article")) {
                            NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.PREV_ARTICLE));
                        } else if (url.equals("an://next_article")) {
                            NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.NEXT_ARTICLE));
                        } else if (url.equals("an://open_article")) {
                            // The open event carries the article, so the receiver knows which one
                            // to open.
                            NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, article));
                        } else {
                            override = super.shouldOverrideUrlLoading(view, url);
                        }
                        return override;
                    }
                });

                WebSettings webSettings = webView.getSettings();

                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setJavaScriptEnabled(true);

                Log.d(TAG, "loadURL " + article.getWebsite());

                // With a null base URL and a null history URL, the HTML string is rendered
                // directly with no page address behind it.
                webView.loadDataWithBaseURL(null, ((RssArticle)article).getHtmlContent(), "text/html", "utf-8", null);
            } else {

                TextView title = (TextView) rssLayout.findViewById(R.id.title);
                TextView date = (TextView) rssLayout.findViewById(R.id.date);
                TextView description = (TextView) rssLayout.findViewById(R.id.description);

                // Tints only when a color was passed: the title gets the color itself, and the
                // date and description get variants built by Util.getColorWithOpacity.
                if(getArguments().containsKey(KEY_COLOR)) {
                    int color = getArguments().getInt(KEY_COLOR);
                    title.setTextColor(color);
                    date.setTextColor(Util.getColorWithOpacity(color, 60));
                    description.setTextColor(Util.getColorWithOpacity(color, 80));
                }

                ImageView image = (ImageView) rssLayout.findViewById(R.id.image);
                rssWebView = (WebView) rssLayout.findViewById(R.id.webview);

                title.setText(article.getArticleTitle());
                // Tapping the title posts the article itself on NewsViewBus.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewsViewBus.getInstance().post(article);
                    }
                });

                date.setText(Util.formatDatePretty(article.getDate()));

                if (rssArticle.getDescriptionText() != null) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(rssArticle.getDescriptionText());
                } else {
                    description.setVisibility(View.GONE);
                }

                // A YouTube id wins over the image: the image is hidden and the embedded WebView
                // plays the video instead.
                if (rssArticle.getYoutube() != null) {
                    image.setVisibility(View.GONE);

                    DisplayMetrics display = getContext().getResources().getDisplayMetrics();
                    int width = display.widthPixels - getResources().getDimensionPixelSize(R.dimen.an_padding_double);
                    // Keeps a 16:9 frame whose width is the screen width minus the double padding.
                    // For example, a width of 1048 px gives (1048*9)/16 = 589 px after integer
                    // division.
                    int height = (width * 9) / 16;
                    rssWebView.getLayoutParams().height = height;
                    rssWebView.getSettings().setJavaScriptEnabled(true);
                    rssWebView.setWebChromeClient(new WebChromeClient());

                    // The id is HTML-escaped with TextUtils.htmlEncode before it goes into the
                    // iframe src attribute, so quotes or angle brackets in it cannot end the
                    // attribute early.
                    String myVideoUrl =
                            "<html><body><iframe class=\"ayvpp responsive\"  src=\"http://www.youtube.com/embed/" +
                            TextUtils.htmlEncode(rssArticle.getYoutube()) +
                            "\" data-ration=\"16:9\" frameborder=\"0\" allowfullscreen allowTransparency=\"true\"" +
                            " width=\"" + width + "\" height=\"" + height + "\">\n" +
                            "</iframe></body></html>\n";


                    rssWebView.loadData(myVideoUrl, "text/html", "UTF-8");

                } else {
                    // Without a video the WebView stays hidden. The image is shown only when the
                    // article has one, and it is loaded through GlideManager.
                    rssWebView.setVisibility(View.GONE);

                    if (rssArticle.getImage() != null) {
                        image.setVisibility(View.VISIBLE);

                        GlideManager.getGlide(getContext(), rssArticle.getImage()).into(image);

                    } else {
                        image.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            rssLayout.setVisibility(View.GONE);
            //web data

            webView = new WebView(getActivity().getApplicationContext());
            frameLayout.addView(webView, -1, -1);
            webView.setVisibility(View.VISIBLE);

            webView.setWebChromeClient(new WebChromeClient());

            webView.setWebViewClient(new WebViewClient());

            webView.getSettings().setJavaScriptEnabled(true);

            Log.d(TAG, "loadURL " + article.getWebsite());

            webView.loadUrl(article.getWebsite());
        }


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");

        // The WebViews are detached from the frame before they are destroyed.
        frameLayout.removeAllViews();

        // Each WebView is paused, stopped and destroyed, then nulled, so a later pass through here
        // skips it.
        if(webView!=null){
            webView.removeAllViews();
            webView.onPause();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        if(rssWebView!=null){
            rssWebView.removeAllViews();
            rssWebView.onPause();
            rssWebView.stopLoading();
            rssWebView.destroy();
            rssWebView = null;
        }

        frameLayout = null;
        loadingIndicator = null;
    }
}
