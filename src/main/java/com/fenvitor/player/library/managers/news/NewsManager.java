/*
 * Provides one shared refresh clock for news feeds and merges per-source article streams into a
 * single list. The constructor builds a replaying timer that ticks once right away and then on
 * each interval while the app is visible. Source managers such as FacebookManager get this timer
 * through getNewsTimerObservable and run their downloads from it. subscribe maps each Source to
 * its manager's stream by type and zips the streams into one list.
 */
package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.rss.RssManager;
import com.fenvitor.player.library.managers.twitter.TwitterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.observables.ConnectableObservable;

public class NewsManager {
    private static final String TAG = NewsManager.class.getSimpleName();

    /**
     * 5*60 = 300 seconds between periodic ticks, also used as the delay before the first interval
     * tick.
     */
    public static final int REFRESH_INTERVAL_SECONDS = 5*60;

    private static NewsManager instance;
    private ConnectableObservable<Long> newsTimerObservable;
    private boolean appIsVisible = true;
    private boolean first = true;

    public static NewsManager getInstance() {
        if (NewsManager.instance == null) {
            NewsManager.instance = new NewsManager();
        }
        return NewsManager.instance;
    }

    private NewsManager() {
        // just(0L) gives an immediate tick on connect. Interval ticks that arrive while
        // AppStateManager reports the app invisible are dropped, not queued. replay(1) keeps the
        // latest tick so late subscribers still start a download at once. Interval also counts
        // from 0, so the first periodic tick carries 0 as well.
        newsTimerObservable = Observable.just(0L).mergeWith(Observable.interval(REFRESH_INTERVAL_SECONDS, REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS).filter(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long aLong) {
                Log.d(TAG,"appVisible="+AppStateManager.getInstance().isAppVisibile());
                return AppStateManager.getInstance().isAppVisibile();
            }
        })).replay(1);

        // Registered before connect so the synchronous tick 0 is logged too.
        newsTimerObservable.subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Log.d(TAG,"update news tick:"+aLong);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // No tick is produced until connect; nothing here ever disconnects the timer.
        newsTimerObservable.connect();
        AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean appVisible) {
            }
        }, throwable -> throwable.printStackTrace());

        Log.d(TAG,"connected");

    }

    /**
     * zip emits only once every source observable has emitted, and each later emission needs a new
     * list from every one of them. A source type matched by no case adds no stream.
     */
    public Subscription subscribe(final List<Source> sources, Action1<List<Article>> action) {
        List<Observable<List<Article>>> list = new LinkedList<>();
        for(Source source: sources) {
            switch(source.getType()) {
                case FACEBOOK:
                    list.add(FacebookManager.getInstance().getObservable(source.getId()));
                    break;
                case TWITTER:
                    list.add(TwitterManager.getInstance().getObservable(source.getId()));
                    break;
                case RSS:
                    list.add(RssManager.getInstance().getObservable(source.getId()));
                    break;
            }
        }
        return Observable.zip(list, new FuncN<List<Article>>() {
            @Override
            public List<Article> call(Object... args) {
                List<Article> articles = new ArrayList<>();
                for(Object o: args) {
                    List<Article> l = (List<Article>) o;
                    articles.addAll(l);
                }

                // Collections.sort uses Article's natural ordering; with a single source the list
                // keeps the order that source produced.
                if(sources != null && sources.size()>1) {
                    Collections.sort(articles);
                }

                return articles;
            }
        }).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public ConnectableObservable<Long> getNewsTimerObservable() {
        return newsTimerObservable;
    }
}
