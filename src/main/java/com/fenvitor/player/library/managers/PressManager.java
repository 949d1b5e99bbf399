/*
 * Serves news categories, posts, sources and article layouts from the news API as RxJava streams,
 * through one process-wide instance created by initialize. A one-item ReplaySubject acts as a
 * refresh trigger, and each post stream turns every trigger into a new request. updateBySource
 * pushes a trigger at once on the first call or while the app is visible. Otherwise it records a
 * pending update, which the app-visibility subscription pushes when the app is shown again. Post
 * and category streams are cached in maps, so repeat callers share one stream, and clean drops the
 * visibility subscription and the instance.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.api.NewsApi;
import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NewsSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class PressManager {
    private static final String TAG = PressManager.class.getSimpleName();

    private static PressManager instance = null;

    private ANRetrofit<NewsApi> anRetrofit;

    /**
     * Keyed by category id for the category and category-post maps, and by source for all posts.
     * Entries last until the manager is cleaned, except failed category requests, which remove
     * themselves.
     */
    private Map<String, Observable<NewsPostCategory>> categoryObservables = new HashMap<>();
    private Map<String, Observable<List<NewsPost>>> postByCategoryObservables = new HashMap<>();
    private Map<String, Observable<List<NewsPost>>> allPostsObservable = new HashMap<>();

    /**
     * Filled only as getNewsCategories results pass through a subscriber.
     */
    private Map<String, NewsPostCategory> categoryMap = new HashMap<>();

    /**
     * Holds only the latest trigger, so a new subscriber to a post stream gets one replayed
     * trigger and fetches immediately.
     */
    private ReplaySubject<String> updateSourceSubject;

    /**
     * firstRequest lets the first updateBySource through even while the app is hidden, and the
     * first all-posts result also clears it; updateRequested and sourceId hold a deferred update.
     */
    private boolean firstRequest = true;
    private boolean updateRequested = false;
    private String sourceId;

    private Subscription subscription;

    private PressManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<NewsApi>()
                .baseUrl(context.getString(com.fenvitor.player.library.R.string.an_player_api))
                .setService(NewsApi.class)
                .build();

        updateSourceSubject = ReplaySubject.createWithSize(1);

        subscription = AppStateManager.getInstance().getAppVisibleObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean appVisible) {
                        // Pushes a deferred update once and clears the flag. Example: calls with a
                        // then b while hidden leave sourceId b, and one refresh fires when the app
                        // becomes visible.
                        if (appVisible && updateRequested) {
                            updateRequested = false;
                            Log.d(TAG, "do update on app visible");
                            updateSourceSubject.onNext(sourceId);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Seeds the subject with sourceId, still null here, so post streams fetch as soon as they
        // are first subscribed. The post requests ignore the emitted value and use the ids given
        // to their getters.
        updateSourceSubject.onNext(sourceId);
    }

    public static PressManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new PressManager(context);
    }

    public void updateBySource(String sourceId) {
        // Deferral applies only after the first request; while the app is visible, every call
        // refreshes every subscribed post stream.
        if (!AppStateManager.getInstance().isAppVisibile() && !firstRequest) {
            updateRequested = true;
            this.sourceId = sourceId;
        } else {
            // force pushing the first update to get data as fast as possible
            firstRequest = false;
            updateSourceSubject.onNext(sourceId);
        }
    }

    /**
     * Cached per category with replay(1).autoConnect. The request runs on the first subscribe
     * only, and its result is replayed to every later subscriber for the life of this manager. A
     * failed request is removed, so the next call requests again.
     */
    public Observable<NewsPostCategory> getNewsCategoryObservable(final String categoryId) {
        Observable<NewsPostCategory> observable = categoryObservables.get(categoryId);
        if (observable == null) {
            // Results are delivered on a computation thread.
            observable = anRetrofit.getService().getCategory(categoryId)
                    .doOnNext(new Action1<NewsPostCategory>() {
                        @Override
                        public void call(NewsPostCategory category) {
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            categoryObservables.remove(categoryId);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .replay(1)
                    .autoConnect();
            categoryObservables.put(categoryId, observable);
        }

        return observable;
    }

    public NewsPostCategory getNewsCategory(String categoryId) {
        // Returns null until a getNewsCategories result containing this id has passed through.
        return categoryMap.get(categoryId);
    }

    public Observable<List<NewsPost>> getPostsByCategory(final String categoryId) {
        Observable<List<NewsPost>> observable = postByCategoryObservables.get(categoryId);
        if (observable == null) {
            // Each trigger becomes one request for this category. A failed request emits null
            // instead of an error, so the stream stays open and subscribers must handle a null
            // list. replay(1).refCount shares a request among current subscribers. After the last
            // one leaves, the next subscriber reconnects, receives the replayed trigger and
            // requests again.
            observable = updateSourceSubject
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<List<NewsPost>>>() {
                        @Override
                        public Observable<List<NewsPost>> call(String source) {
                            Log.d(TAG, "retrieve posts for category: " + categoryId);
                            return anRetrofit.getService().getCategoryPosts(categoryId, null, null)
                                    .onErrorReturn(new Func1<Throwable, List<NewsPost>>() {
                                        @Override
                                        public List<NewsPost> call(Throwable throwable) {
                                            return null;
                                        }
                                    });
                        }
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(Schedulers.computation());

            postByCategoryObservables.put(categoryId, observable);
        }

        return observable;
    }

    public Observable<List<NewsPostCategory>> getNewsCategories(final String source) {
        // No schedulers are applied here, so the caller's subscription decides the threads.
        return anRetrofit.getService().getCategories(source, null)
                .doOnNext(new Action1<List<NewsPostCategory>>() {
                    @Override
                    public void call(List<NewsPostCategory> categories) {
                        if (categories != null) {
                            for (NewsPostCategory cat : categories) {
                                categoryMap.put(cat.getId(), cat);
                            }
                        }
                    }
                });
    }

    public Observable<List<NewsPost>> getNewsPosts(final String source) {
        Observable<List<NewsPost>> observable = allPostsObservable.get(source);
        if (observable == null ) {
            // Works like getPostsByCategory, but lists are delivered on the main thread, and the
            // first result, even a null one from a failed request, clears firstRequest.
            observable = updateSourceSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<List<NewsPost>>>() {
                        @Override
                        public Observable<List<NewsPost>> call(String updatedSource) {
                            return anRetrofit.getService().getPosts(source, null, null)
                                    .onErrorReturn(new Func1<Throwable, List<NewsPost>>() {
                                        @Override
                                        public List<NewsPost> call(Throwable throwable) {
                                            return null;
                                        }
                                    });
                        }
                    })
                    .doOnNext(new Action1<List<NewsPost>>() {
                        @Override
                        public void call(List<NewsPost> posts) {
                            firstRequest = false;
                        }
                    })
                    .replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            allPostsObservable.put(source, observable);
        }

        return observable;
    }

    public Observable<List<NewsPost>> getNewsPosts(String source, String category) {
        // With a category, the source argument is ignored and the cached category stream is
        // returned.
        if (category == null) {
            return getNewsPosts(source);
        } else {
            return getPostsByCategory(category);
        }
    }

    public Observable<NewsPost> getNewsPostById(final String articleId) {
        return anRetrofit.getService().getPost(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NewsSource> getNewsSource(String id) {
        return anRetrofit.getService().getSource(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UIObject> getNewsPostUI(String id, NewsArticleAdsPlacement adsPlacement) {
        return anRetrofit.getService().getPostSplitContent(id, adsPlacement)
                .map(new Func1<Map<String, Object>, UIObject>() {
                    @Override
                    public UIObject call(Map<String, Object> json) {
                        try {
                            // A parse failure is wrapped in RuntimeException so map passes it to
                            // the subscriber's onError.
                            return JSONParser.parseJSON(json);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation());
    }

    public static void clean() {
        // Afterwards getInstance returns null until initialize runs again.
        if (instance != null) {
            instance.cleanInternal();
        }

        instance = null;
    }

    public void cleanInternal() {
        // Stops deferred updates from being pushed; the cached streams in the maps are not cleared
        // here.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;
        instance = null;
    }
}
