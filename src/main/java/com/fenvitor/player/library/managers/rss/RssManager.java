/*
 * Turns remote RSS feeds into lists of articles that refresh on the news timer. For each URL,
 * getObservable builds one stream and caches it. On every timer tick it downloads the posts, maps
 * each into an RssArticle tagged with an RSS Source whose id is the URL, and shares the result
 * among all subscribers. subscribe is a shortcut that attaches a callback and prints errors.
 */
package com.fenvitor.player.library.managers.rss;

import android.util.Log;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RssManager {
    private static final String TAG = RssManager.class.getSimpleName();
    /**
     * Maps a feed URL to its one shared stream. Entries are never removed, so repeated calls with
     * the same URL reuse the same stream.
     */
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();
    private ANRetrofit<RssService> anRetrofit;

    /**
     * Created when the class loads. StringsManager must therefore be ready before RssManager is
     * first touched, because the constructor reads the API base URL from it.
     */
    static private RssManager instance = new RssManager();

    private RssManager() {
        anRetrofit = new ANRetrofit.Builder<RssService>()
                .baseUrl(StringsManager.getInstance().getString(com.fenvitor.player.library.R.string.an_player_api))
                .setService(RssService.class).build();
    }

    final static public RssManager getInstance() {
        return instance;
    }

    public Observable<List<Article>> getObservable(final String url) {
        // A cache hit returns the existing shared stream, including its last replayed list.
        Observable<List<Article>> observable = observableMap.get(url);

        if (observable == null) {
            // If there is no observable for this url yet, then build one on the news timer
            observable = NewsManager.getInstance().getNewsTimerObservable()
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Long, Observable<List<SocialPost>>>() {
                        @Override
                        public Observable<List<SocialPost>> call(Long time) {
                            Log.d(TAG, "downloading posts for rssUrl: " + url + " tick:" + time);
                            // Catching here, inside flatMap, turns a failed download into an empty
                            // list for that tick only. The timer stream keeps running and the next
                            // tick tries again.
                            return anRetrofit.getService().listPosts(url)
                                    .onErrorReturn(new Func1<Throwable, List<SocialPost>>() {
                                        @Override
                                        public List<SocialPost> call(Throwable throwable) {
                                            Log.e(TAG, "Could not download posts for " + url, throwable);
                                            return new LinkedList<>();
                                        }
                                    });
                        }
                    }).flatMap(new Func1<List<SocialPost>, Observable<List<Article>>>() {
                        @Override
                        public Observable<List<Article>> call(List<SocialPost> rssResponse) {
                            List<Article> list = new ArrayList<>();
                            // generate RSS source
                            Source source = new Source();
                            source.setType(Source.SourceType.RSS);
                            // One Source instance is shared by every article from this URL, with
                            // the URL as its id.
                            source.setId(url);

                            for (SocialPost post : rssResponse) {
                                RssArticle article = new RssArticle();

                                article.setSource(source);
                                article.setTitle(post.getName());
                                article.setId(post.getId());
                                article.setDescription(post.getDescription());
                                article.setImage(post.getImageURL());
                                article.setDate(post.getCreatedTime());
                                article.setSource(source);
                                article.setWebsite(post.getLink());
                                // Each post becomes one article, kept in response order. An empty
                                // response yields an empty list, which is still emitted.
                                article.setYoutube(post.getYouTubeId());

                                list.add(article);
                            }

                            return Observable.just(list);
                        }
                    }).onErrorReturn(new Func1<Throwable, List<Article>>() {
                        @Override
                        public List<Article> call(Throwable throwable) {
                            // Reached only for errors outside the per-tick download, such as from
                            // the timer or the mapping. It emits an empty list and then completes,
                            // so later ticks are no longer delivered.
                            Log.e(TAG, "onErrorReturn", throwable);
                            return new LinkedList<Article>();
                        }
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());
            // replay(1).refCount() lets all subscribers share one timer subscription, and a
            // newcomer gets the last list immediately. When the last subscriber leaves, the
            // upstream stops and restarts on the next subscribe. onBackpressureLatest keeps only
            // the newest list if the main thread falls behind.
            observableMap.put(url, observable);
        }

        return observable;
    }

    public Subscription subscribe(String url, Action1<List<Article>> action1) {
        // Errors are printed only. The returned Subscription must be unsubscribed to release this
        // subscriber's share of the stream.
        return getObservable(url).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
