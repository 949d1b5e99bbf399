/*
 * Turns an account's Twitter timeline, fetched through the player API, into Article lists that
 * refresh on each tick of NewsManager's news timer. getObservable builds one shared pipeline per
 * page and caches it, and subscribe attaches a listener to it. On each tick the pipeline downloads
 * the timeline and maps every SocialPost into a TwitterArticle tagged with a TWITTER Source. It
 * then delivers the list on the main thread. initialize must be called before getInstance returns
 * a manager.
 */
package com.fenvitor.player.library.managers.twitter;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.playerlibrary.model.SocialPost;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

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

/**
 * Twitter manager, fetching timelines through the player API
 */
public class TwitterManager {
    private static final String TAG = TwitterManager.class.getSimpleName();

    private static TwitterManager instance;

    private ANRetrofit<TwitterService> retrofit;
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();

    private TwitterManager(Context context) {
        this.retrofit = new ANRetrofit.Builder()
                .baseUrl(context.getString(com.fenvitor.player.library.R.string.an_player_api))
                .setService(TwitterService.class)
                .build();
    }

    public static void initialize(Context context) {
        instance = new TwitterManager(context);
    }

    public static final TwitterManager getInstance() {
        return instance;
    }

    public Observable<List<Article>> getObservable(String page) {
        // The request and the article links use the name without any '@', so "@nasa" becomes
        // "nasa". The cache below is still keyed by the page string exactly as passed.
        final String formatedPage = page.replaceAll("@", "");
        Observable<List<Article>> observable = observableMap.get(page);
        if (observable == null) {
            observable = NewsManager.getInstance().getNewsTimerObservable()
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Long, Observable<List<SocialPost>>>() {
                        @Override
                        public Observable<List<SocialPost>> call(Long pulse) {
                            Log.d(TAG, "downloading new posts for " + formatedPage + " tick:" + pulse);
                            // A failed download becomes an empty list, so one bad tick emits no
                            // articles but the timer keeps running.
                            return retrofit.getService().getUserTimeline(formatedPage)
                                    .onErrorReturn(new Func1<Throwable, List<SocialPost>>() {
                                        @Override
                                        public List<SocialPost> call(Throwable throwable) {
                                            Log.e(TAG, "getUserTimeline", throwable);
                                            return new LinkedList<>();
                                        }
                                    });
                        }
                    }).flatMap(new Func1<List<SocialPost>, Observable<List<Article>>>() {
                        @Override
                        public Observable<List<Article>> call(List<SocialPost> twitterResponse) {
                            List<Article> articles = new ArrayList<>();
                            Source source = new Source();
                            source.setType(Source.SourceType.TWITTER);
                            // All articles from one download share this single Source, whose id is
                            // the stripped account name.
                            source.setId(formatedPage);

                            for (SocialPost tweet : twitterResponse) {
                                TwitterArticle article = new TwitterArticle();
                                article.setId(tweet.getId());
                                article.setDate(tweet.getCreatedTime());
                                article.setText(tweet.getMessage());
                                article.setImage(tweet.getImageURL());
                                article.setSource(source);
                                article.setWebsite("https://twitter.com/" + formatedPage + "/status/" + article.getId());
                                articles.add(article);
                            }

                            return Observable.just(articles);
                        }
                    }).onErrorReturn(new Func1<Throwable, List<Article>>() {
                        @Override
                        public List<Article> call(Throwable throwable) {
                            Log.e(TAG, "onErrorReturn", throwable);
                            return new LinkedList<>();
                        }
                    }).replay(1).refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());

            observableMap.put(page, observable);
        }

        return observable;
    }

    /**
     * Errors reaching this point are only printed. The returned Subscription must be unsubscribed
     * so refCount can release the shared pipeline.
     */
    public Subscription subscribe(String page, Action1<List<Article>> action) {
        return getObservable(page).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
            }
        });
    }
}
