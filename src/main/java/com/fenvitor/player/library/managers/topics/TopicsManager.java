/*
 * Tracks which topics the user follows on the player API and publishes that state reactively.
 * initialize must run before getInstance, which otherwise returns null. subscribe and unsubscribe
 * send their request on an IO thread. On success they update, on the main thread, both the
 * per-topic subject from getTopicSubject and the shared subscribedTopics list, which is pushed
 * through listSubject. getSubscribedTopics reloads the whole list from the server and returns the
 * observable that reports every list update.
 */
package com.fenvitor.player.library.managers.topics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * Keeps track of the topics the user is subscribed to
 */
public class TopicsManager {
    private static final String TAG = TopicsManager.class.getSimpleName();

    private static TopicsManager instance;
    private ANRetrofit<TopicsService> anRetrofit;

    /**
     * Local copy of the followed topic ids. Entries are added or removed only after the server
     * confirms, and each getSubscribedTopics response replaces the whole list.
     */
    private List<String> subscribedTopics = new ArrayList<>();

    /**
     * One subject per topic id, created lazily by getTopicSubject and kept for the manager's
     * lifetime, so every caller asking for the same id shares it.
     */
    private Map<String, ReplaySubject<Boolean>> topicsMap = new HashMap<>();

    /**
     * Unbounded replay: a late subscriber first receives every list emitted so far, then live
     * updates.
     */
    private ReplaySubject<List<String>> listSubject;
    private Observable<List<String>> listObservable;

    public static TopicsManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new TopicsManager(context);
    }

    private TopicsManager(Context context) {
        anRetrofit = new ANRetrofit.Builder()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(TopicsService.class)
                .build();

        listSubject = ReplaySubject.create();
        listObservable = listSubject.asObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * On success this marks the topic true and adds it to the list only if absent, so a repeated
     * subscribe neither duplicates it nor re-emits the list; then it calls listener with true. On
     * failure only listener gets false and no state changes. listener may be null.
     */
    public void subscribe(final String topic, final Action1<Boolean> listener) {
        anRetrofit.getService().subscribe(topic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "subscribed " + topic);
                        getTopicSubject(topic).onNext(true);

                        if (subscribedTopics != null && !subscribedTopics.contains(topic)) {
                            subscribedTopics.add(topic);
                            listSubject.onNext(subscribedTopics);
                        }

                        if (listener != null) {
                            listener.call(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.call(false);
                        }
                    }
                });
    }

    /**
     * Mirror of subscribe: on success it marks the topic false, removes it and emits the list only
     * if it was present, and reports true. On failure it reports false and leaves state untouched.
     */
    public void unsubscribe(final String topic, final Action1<Boolean> listener) {
        anRetrofit.getService().unsubscribe(topic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "unsubscribed " + topic);

                        getTopicSubject(topic).onNext(false);

                        if (subscribedTopics != null && subscribedTopics.contains(topic)) {
                            subscribedTopics.remove(topic);
                            listSubject.onNext(subscribedTopics);
                        }
                        if (listener != null) {
                            listener.call(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.call(false);
                        }
                    }
                });
    }

    /**
     * Each call starts a fresh fetch and immediately returns the shared list observable. The
     * fetched list replaces subscribedTopics, each returned id is marked true, and the new list is
     * emitted. Fetch errors are only printed, so subscribers keep the last list they got.
     */
    public Observable<List<String>> getSubscribedTopics() {
        if (subscribedTopics != null) {
            anRetrofit.getService().getSubscribedTopics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> strings) {
                            subscribedTopics = strings;

                            for (String id : TopicsManager.this.subscribedTopics) {
                                getTopicSubject(id).onNext(true);
                            }

                            listSubject.onNext(subscribedTopics);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ThrowableExtension.printStackTrace(throwable);
                        }
                    });
        }

        return listObservable;
    }

    /**
     * Returns the topic's subject, creating it seeded with false. Because it replays only one
     * value, a new subscriber gets the current state at once: false for a topic never confirmed,
     * true right after a successful subscribe.
     */
    public ReplaySubject<Boolean> getTopicSubject(String id) {
        ReplaySubject<Boolean> subject = topicsMap.get(id);
        if (subject == null) {
            subject = ReplaySubject.createWithSize(1);
            subject.onNext(Boolean.FALSE);
            topicsMap.put(id, subject);
        }

        return subject;
    }
}
