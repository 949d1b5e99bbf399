/*
 * Polls news feeds per rss url on a shared five-minute timer and caches the latest article list
 * and its categories for each url. One timer starts when the class loads; it ticks at once and
 * then every five minutes while the app is visible. getObservable builds one stream per url that
 * turns each tick into a download through the API service. That stream is shared with
 * replay(1).refCount() and fills the article and category caches that getCategoryNews reads.
 * getCategories derives its list from each polled result, and polled results reach subscribers on
 * the main thread.
 */
package com.fenvitor.player.library.managers.smartnews;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

public class SmartNewsManager {

    private static final String TAG = SmartNewsManager.class.getSimpleName();
    /**
     * Built eagerly when the class loads, so the constructor below starts the timer before any
     * caller asks for news.
     */
    private static SmartNewsManager instance = new SmartNewsManager();

    /**
     * One shared stream per rss url, created lazily by getObservable and never removed, so every
     * caller for the same url string shares one poll.
     */
    private HashMap<String, Observable<List<NewsArticle>>> observableMap = new HashMap<>();
    /**
     * Written on each successful download; each set is the union of the articles' categories, with
     * no marker for articles that have none.
     */
    private Map<String, Set<NewsCategory>> stationCategoryMap = Collections.synchronizedMap(new HashMap<String, Set<NewsCategory>>());
    /**
     * Holds the list exactly as the latest successful download delivered it; read by
     * getCategoryNews.
     */
    private Map<String, List<NewsArticle>> stationArticleMap = Collections.synchronizedMap(new HashMap<String, List<NewsArticle>>());

    private ANRetrofit<SmartNewsService> anRetrofit = new ANRetrofit.Builder<SmartNewsService>()
            .baseUrl(StringsManager.getInstance().getString(R.string.an_player_api))
            .setService(SmartNewsService.class).build();

    /**
     * 300 seconds, used as both the interval's initial delay and its period, so the first periodic
     * tick comes five minutes after the immediate one.
     */
    public static final int REFRESH_INTERVAL_SECONDS = 5 * 60; // 5 mins

    /**
     * just(0) gives one tick at once; later interval ticks are dropped while the app is hidden,
     * and none is made up when it becomes visible again. replay(1) keeps the last tick, so a
     * stream that subscribes later receives it at once and downloads without waiting a full
     * period.
     */
    private ConnectableObservable<Long> newsTimerObservable = Observable.just(0l).mergeWith(Observable.
            interval(REFRESH_INTERVAL_SECONDS, REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS)
            .filter(new Func1<Long, Boolean>() {
                @Override
                public Boolean call(Long aLong) {
                    Log.d(TAG, "appVisible=" + AppStateManager.getInstance().isAppVisibile());
                    return AppStateManager.getInstance().isAppVisibile();
                }
            }))
            .replay(1);

    private SmartNewsManager() {
        // The logging subscriber only watches ticks; connect() below is what starts the timer, and
        // its connection is never unsubscribed, so the timer runs for the life of the process.
        newsTimerObservable.subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Log.d(TAG, "update news tick:" + aLong);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        newsTimerObservable.connect();

         AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
             @Override
             public void call(Boolean appVisible) {}
         }, new Action1<Throwable>() {
             @Override
             public void call(Throwable throwable) {
                 throwable.printStackTrace();
             }
         });

        Log.d(TAG, "connected");


    }

    public static final SmartNewsManager getInstance() {
        return instance;
    }


    /**
     * My Plus Observable, refreshes every X minutes (REFRESH_INTERVAL_SECONDS)
     * hot observable with refreshes every X (REFRESH_INTERVAL_SECONDS) minutes
     * @param rssUrl to get News
     */
    public Observable<List<NewsArticle>> getObservable(final String rssUrl) {
        Observable<List<NewsArticle>> rssObservable = observableMap.get(rssUrl);
        if(rssObservable == null) {


                // Each tick becomes one request. The inner onErrorResumeNext turns a failed
                // request into an empty stream, so that tick emits nothing, the caches keep their
                // previous values and polling goes on.
                rssObservable = newsTimerObservable.subscribeOn(Schedulers.io())
                      .flatMap(new Func1<Long, Observable<List<NewsArticle>>>() {
                     @Override
                     public Observable<List<NewsArticle>> call(Long pulse) {
                         Log.d(TAG, "downloading posts for rssUrl: " + rssUrl + " tick:" + pulse);
                         return anRetrofit.getService().getNews(rssUrl)
                                 .onErrorResumeNext(new Func1<Throwable, Observable<List<NewsArticle>>>() {
                                     @Override
                                     public Observable<List<NewsArticle>> call(Throwable throwable) {
                                         Log.e(TAG, "getNews failed for rssUrl: " + rssUrl, throwable);
                                         return Observable.empty();
                                     }
                                 });
                     }
                 })
                      //also map (put) the categories
                      .doOnNext(new Action1<List<NewsArticle>>() {
                          @Override
                          public void call(List<NewsArticle> newsArticles) {
                              //update the list of categories
                              Set<NewsCategory> categories = new HashSet<NewsCategory>();
                              // Articles with a null category list add nothing, and duplicates
                              // collapse in the set. Example: articles with categories {1,2} and
                              // {2} store {1,2}.
                              for(NewsArticle article : newsArticles) {
                                  if(article.getCategories() != null) {
                                      for(NewsCategory cat : article.getCategories()) {
                                          categories.add(cat);
                                      }
                                  }
                              }
                              stationCategoryMap.put(rssUrl, categories);
                              stationArticleMap.put(rssUrl, newsArticles);
                          }
                      })
                      .onErrorReturn(new Func1<Throwable, List<NewsArticle>>() {
                          @Override
                          public List<NewsArticle> call(Throwable throwable) {
                              // This runs downstream of doOnNext, so a failure leaves the cached
                              // maps as they were. A failed request is skipped above; only another
                              // error ends here, giving one empty list and completing the stream.
                              Log.e(TAG, "onErrorReturn", throwable);
                              return new LinkedList<>();
                          }
                      })
                      // use replay to have subsequent calls emit the last
                      // value instead of clients request (subscription)
                      // triggering the request
                      .replay(1)
                      .refCount()
                    .onBackpressureLatest()
                      .observeOn(AndroidSchedulers.mainThread());
            // The first subscriber connects the chain, and downloads repeat on every visible tick
            // while any subscriber remains. When the last one unsubscribes, refCount disconnects;
            // a later subscriber reconnects, gets the timer's replayed tick and so downloads
            // again.
            observableMap.put(rssUrl, rssObservable);
        }
        return rssObservable;
    }

    /**
     * @return articles from the specified category, or all, if category is null
     */
    public Observable<List<NewsArticle>> getCategoryNews(String rssUrl, NewsCategory category) {
        // Reads only the cache filled by getObservable, so that stream must already have emitted
        // for rssUrl; if it has not, the result is an error. The result is a single list,
        // filtered synchronously.
        List<NewsArticle> articles = stationArticleMap.get(rssUrl);
        // Example: a call before the first download, or for a url whose downloads have all failed,
        // gets this error rather than an empty list.
        if (articles == null) {
            return Observable.error(new IllegalStateException("no news loaded for " + rssUrl));
        }
        // Filters the cached list as it is now; the result emits one ArrayList and completes, and
        // does not follow later downloads. Example: article A in categories 1 and 2 and article B
        // with none give [A] for category 2 and [A, B] for a null category.
        return Observable.from(articles)
                .filter(newsArticle -> filterArticle(category, newsArticle))
            .collect(() -> new ArrayList<NewsArticle>(), (newsArticles, newsArticle) -> newsArticles.add(newsArticle));
    }

    /**
     * @return categories - sets null at position 0 if there are news too with no category
     */
    public Observable<List<NewsCategory>> getCategories(String rssUrl) {
        // Falls back to getObservable, so the result shares the same polled stream and emits a new
        // category list after every download.
        Observable<List<NewsArticle>> observable = observableMap.get(rssUrl);
        if(observable == null) {
            observable = getObservable(rssUrl);
        }
        return observable.map(new Func1<List<NewsArticle>, List<NewsCategory>>() {
              @Override
              public List<NewsCategory> call(List<NewsArticle> newsArticles) {
                  boolean hasArticleWithoutCategory = false;
                  Set<NewsCategory> categories = new HashSet<NewsCategory>();
                  for(NewsArticle article : newsArticles) {
                      // A null or empty category list counts as uncategorized here, unlike in the
                      // cache filled by getObservable.
                      if(article.getCategories() != null && article.getCategories().size() > 0) {
                          for(NewsCategory cat : article.getCategories()) {
                              categories.add(cat);
                          }
                      } else {
                          hasArticleWithoutCategory = true;
                      }
                  }
                  List<NewsCategory> categoriesFound = new ArrayList<>(categories);
                  if(hasArticleWithoutCategory) {
                      // The null marker goes first and the rest follow in HashSet order, which is
                      // unsorted. Example: articles with {1,2} and {} give [null, 1, 2] or [null,
                      // 2, 1].
                      categoriesFound.add(0, null);
                  }
                  return categoriesFound;
              }
          })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * While the returned Subscription is live it counts toward the shared stream's refCount and
     * keeps the feed polling, so the caller must unsubscribe it.
     */
    public Subscription subscribe(String rssUrl, Action1<List<NewsArticle>> action1) {
        return getObservable(rssUrl).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public Subscription subscribeToNews(String stationUid, Action1<List<NewsArticle>> action1) {
        // The station uid is used directly as the rss url key, so this is the same stream as
        // subscribe with that string.
        return getInstance().getObservable(stationUid).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @NonNull
    private Boolean filterArticle(NewsCategory category, NewsArticle newsArticle) {
        // A null category accepts every article.
        if(category == null) {
            return true;
        } else {
            if(newsArticle.getCategories() != null) {
                for(NewsCategory cat : newsArticle.getCategories()) {
                    // Ids are compared with ==; an article with a null category list never matches
                    // a non-null category.
                    if(cat.getId() == category.getId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
