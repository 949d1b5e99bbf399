/*
 * Turns a Facebook page feed, fetched through an ANRetrofit service, into Article lists that
 * refresh on each NewsManager timer tick. initialize must run with a Context first, or getInstance
 * returns null. Each page gets one cached pipeline: take a tick, download on the io scheduler, map
 * each post to a FacebookArticle, share the last result, then deliver on the main thread.
 * subscribe is a thin helper over getObservable that adds an error handler which prints the stack
 * trace.
 */
package com.fenvitor.player.library.managers.news.facebook;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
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

public class FacebookManager {
    private static final String TAG = FacebookManager.class.getSimpleName();

    private ANRetrofit<FacebookService> anRetrofit;

    /**
     * Holds one observable per page id, created on the first request and reused by later calls for
     * the same page.
     */
    private HashMap<String,Observable<List<Article>>> observableMap = new HashMap<>();

    private static FacebookManager instance;

    /**
     * Each call replaces the instance, which also discards the per-page cache.
     */
    public static void initialize(final Context context) {
        instance = new FacebookManager(context);
    }

    public static final FacebookManager getInstance() {
        // initialized at app start, here we don't know the context
        return instance;
    }

    private FacebookManager(final Context context) {
        anRetrofit = new ANRetrofit.Builder<FacebookService>()
                .setService(FacebookService.class)
                .baseUrl(context.getString(R.string.an_player_api)).build();
    }

    public Observable<List<Article>> getObservable(final String page) {
        Observable<List<Article>> observable = observableMap.get(page);
        if(observable == null) {
            // Every timer tick starts a fresh download. The inner onErrorReturn turns a failed
            // download into an empty list, so the outer stream keeps running for later ticks.
            observable = NewsManager.getInstance().getNewsTimerObservable()
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<SocialPost>>>() {
                    @Override
                    public Observable<List<SocialPost>> call(Long pulse) {
                        Log.d(TAG, "downloading new posts for " + page + " tick:" + pulse);
                        return anRetrofit.getService().getPageFeed(page)
                                .onErrorReturn(new Func1<Throwable, List<SocialPost>>() {
                                    @Override
                                    public List<SocialPost> call(Throwable throwable) {
                                        Log.e(TAG, "Could not download posts for " + page, throwable);
                                        return new LinkedList<>();
                                    }
                                });
                    }
                })
                .flatMap(new Func1<List<SocialPost>, Observable<List<Article>>>() {
                    @Override
                    public Observable<List<Article>> call(List<SocialPost> facebookResponse) {
                        final List<Article> articles = new ArrayList<>();
                        // One Source object is shared by all articles from this download.
                        final Source source = new Source();
                        source.setType(Source.SourceType.FACEBOOK);
                        source.setId(page);
                        for (SocialPost post : facebookResponse) {
                            try {
                                FacebookArticle article = new FacebookArticle();
                                article.setId(post.getId());
                                article.setTitle(post.getName());
                                article.setMessage(post.getMessage());
                                article.setDescription(post.getDescription());
                                article.setImage(post.getImageURL());
                                article.setDate(post.getCreatedTime());

                                article.setLink(post.getLink());
                                article.setSource(source);
                                // The second underscore-separated part of the post id forms the
                                // permalink, so 123_456 gives /posts/456. An id without an
                                // underscore throws, as does an unknown type in valueOf below, and
                                // the catch skips only that post.
                                article.setWebsite("https://www.facebook.com/" + page + "/posts/" + post.getId().split("_")[1]);
                                article.setType(FacebookArticle.ArticleType.valueOf(post.getType().toUpperCase()));

                                article.setLikes(post.getLikeCount());
                                article.setShares(post.getShareCount());
                                article.setComments(post.getCommentCount());
                                article.setAlbumPhotos(post.getAlbumPhotos());

                                article.setStartDate(post.getStartTime());
                                article.setLocation(post.getLocation());
                                article.setEndDate(post.getEndTime());
                                article.setInterested(post.getInterestedEvent());
                                article.setAttending(post.getAttendingEvent());

                                articles.add(article);
                            } catch (Exception e) {
                                Log.e(TAG, "Could not process received post" + post, e);
                            }
                        }
                        Log.i(TAG, "Articles returned " + articles.size());
                        return Observable.just(articles);
                    }
                }).onErrorReturn(new Func1<Throwable, List<Article>>() {
                    @Override
                    public List<Article> call(Throwable throwable) {
                        Log.e(TAG, "onErrorReturn", throwable);
                        return new LinkedList<>();
                    }
                }).replay(1).refCount().onBackpressureLatest().observeOn(AndroidSchedulers.mainThread());
            // replay(1).refCount() shares one upstream among all subscribers of this page and
            // hands the newest list to late subscribers. The upstream is dropped when the last
            // subscriber leaves and rebuilt on the next subscribe, which starts a new download
            // from NewsManager's replayed tick. The outer onErrorReturn turns any remaining error
            // into one empty list, after which the stream completes.
            observableMap.put(page, observable);
        }
        return observable;
    }

    /**
     * Returns the Subscription so the caller can unsubscribe; the error action only prints the
     * stack trace.
     */
    public Subscription subscribe(final String page, Action1<List<Article>> action) {
        return getObservable(page).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }


}
