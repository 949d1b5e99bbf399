/*
 * Keeps one shared, replayed comment list per chat topic and caches one topic lookup per station,
 * both fetched through the Retrofit-style ChatService. Subscribers get each topic's comments from
 * a main-thread view of the topic's subject, and a per-topic counter tracks how many are attached.
 * When the first subscriber arrives, the topic is subscribed in TopicsManager and loaded from the
 * server. When the count drops back to zero, that subscription is released. Pushed comments and
 * locally posted ones are appended to the current list under the ChatManager lock, and a scheduled
 * task reloads every known topic every five minutes.
 */
package com.fenvitor.player.library.managers.chat;

import android.app.Application;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.scheduler.ActionScheduler;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * Provides access to a {@link ChatTopic} object and deals with subscribing to
 * a topic's chat comments
 */
public class ChatManager {

    private static final String TAG = ChatManager.class.getSimpleName();

    /**
     * Period, in milliseconds, of the reload action registered with ActionScheduler in the
     * constructor.
     */
    private static final int REFRESH_INTERVAL = 300000; // 5 minutes

    /**
     * Null until initialize runs, so getInstance may return null, and addChatComment checks for
     * that case.
     */
    private static ChatManager instance;

    private ANRetrofit<ChatService> anRetrofit;
    /**
     * One subject per topic that replays only the latest full list. Its keys are also the topics
     * the scheduled reload walks over.
     */
    private HashMap<String, ReplaySubject<List<ChatComment>>> commentsSubjectMap = new HashMap<>();
    /**
     * Main-thread view of the matching subject, wrapped to count unsubscriptions. This is what
     * subscribeForComments hands out.
     */
    private HashMap<String, Observable<List<ChatComment>>> commentsObservableMap = new HashMap<>();
    /**
     * Live subscription count per topic. getCommentsSubject creates each entry at 0 alongside the
     * subject.
     */
    private HashMap<String, Integer> commentsSubscribersMap = new HashMap<>();
    private Map<String, Observable<ChatTopic>> topicObservables = new HashMap<>();

    public interface PostChatCommentListener {
        void onSuccess(ChatComment comment);
    }

    private ChatManager(Application application) {
        anRetrofit = new ANRetrofit.Builder<ChatService>()
                .baseUrl(application.getString(R.string.an_player_api))
                .setService(ChatService.class)
                .build();

        // Runs for every topic that has ever had a subject. loadFromServer skips topics with no
        // observers, so idle topics cost only a log line.
        String actionId = ActionScheduler.getInstance().register(new Action0() {
            @Override
            public void call() {
                for (String topicId : commentsSubjectMap.keySet()) {
                    loadFromServer(topicId);
                }
            }
        }, REFRESH_INTERVAL);
        Log.d(TAG, "actionId=" + actionId);
    }

    public static ChatManager getInstance() {
        return instance;
    }

    public static void initialize(Application application) {
        instance = new ChatManager(application);
    }

    /**
     * The listener receives the comment object the server returns, and failures are only logged
     * here. postComment separately marks the local copy as failed.
     */
    public void postTopicComment(final String topicId, final ChatComment newChatComment, final PostChatCommentListener listener) {
        postComment(topicId, newChatComment, new Action1<ChatComment>() {
            @Override
            public void call(ChatComment comment) {
                if (listener != null) {
                    listener.onSuccess(comment);
                }
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "error post comment for topic-" + topicId, throwable);
            }
        });
    }

    /**
     * The first call per station builds the request and caches it. Later calls reuse the cached
     * observable, so several subscribers share one network request.
     */
    public Observable<ChatTopic> getChatTopicObservable(final String stationId) {
        Observable<ChatTopic> topicObservable = topicObservables.get(stationId);
        if (topicObservable == null) {
            topicObservable = anRetrofit.getService().getChatTopic(stationId)
                    .doOnNext(new Action1<ChatTopic>() {
                        @Override
                        public void call(ChatTopic station) {
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Dropping the failed observable from the cache means the next call
                            // sends a new request instead of replaying the same error.
                            topicObservables.remove(stationId);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .replay(1)
                    .autoConnect();
            topicObservables.put(stationId, topicObservable);
        }

        return topicObservable;
    }

    public Subscription subscribeToChatTopic(String stationId, Action1<ChatTopic> action1) {
        return getChatTopicObservable(stationId)
                .subscribe(action1, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Lazily creates the subject, its counted main-thread observable and a zero subscriber count
     * together. updateCommentSubscribersCount depends on that zero entry existing.
     */
    private ReplaySubject<List<ChatComment>> getCommentsSubject(final String topicId) {
        ReplaySubject<List<ChatComment>> subject = commentsSubjectMap.get(topicId);
        if (subject == null) {
            // Size 1 keeps only the latest emission. Every emission is the whole comment list, not
            // a single new comment.
            subject = ReplaySubject.createWithSize(1);
            commentsSubjectMap.put(topicId, subject);
            commentsSubscribersMap.put(topicId, 0);

            Observable<List<ChatComment>> observable = subject
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            Log.d(TAG, "unsubscribe " + topicId);
                            updateCommentSubscribersCount(topicId, -1);
                            // Example: two subscribers raise the count to 2. The second
                            // unsubscribe brings it to 0, which releases the push subscription.
                            if (commentsSubscribersMap.get(topicId) == 0) {
                                Log.d(TAG, "no more subscribers for " + topicId);
                                TopicsManager.getInstance().unsubscribe(topicId, null);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
            commentsObservableMap.put(topicId, observable);
        }
        return subject;
    }

    /**
     * The topic must already have an entry from getCommentsSubject. Otherwise get returns null and
     * the unboxing throws.
     */
    private synchronized void updateCommentSubscribersCount(String topicId, int count) {
        commentsSubscribersMap.put(topicId, commentsSubscribersMap.get(topicId) + count);
    }

    private void loadFromServer(String topicId) {
        Log.d(TAG, "load comments from the server for " + topicId);
        final ReplaySubject<List<ChatComment>> subject = getCommentsSubject(topicId);
        //we have observers, get from server
        if (subject.hasObservers()) {
            anRetrofit.getService().getComments(topicId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Action1<List<ChatComment>>() {
                        @Override
                        public void call(List<ChatComment> comments) {
                            // Takes the same lock as addComment, so a server list and a locally
                            // appended comment never reach the subject at the same moment.
                            synchronized (ChatManager.this) {
                                subject.onNext(comments);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "error getting comments for topic-" + topicId, throwable);
                        }
                    });
        } else {
            Log.d(TAG, "no observer for " + topicId);
        }
    }

    /**
     * The error action is empty, so failures reach the caller only as silence. Returns the
     * subscription the caller must unsubscribe, which decrements the count.
     */
    public synchronized Subscription subscribeForComments(final String topicId, Action1<List<ChatComment>> action1) {
        final ReplaySubject<List<ChatComment>> subject = getCommentsSubject(topicId);
        // Read before subscribing. It is true only when nobody was listening, so the TopicsManager
        // subscription and initial load happen once per transition from idle to active.
        boolean hasNoObservers = !subject.hasObservers();
        Observable<List<ChatComment>> observable = commentsObservableMap.get(topicId);

        updateCommentSubscribersCount(topicId, 1);
        Subscription subscription = observable.subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        if (hasNoObservers) {
            TopicsManager.getInstance().subscribe(topicId, new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                    Log.d(TAG, "subscribe to " + topicId + " " + success);
                }
            });
            loadFromServer(topicId);
        }
        return subscription;
    }

    /**
     * Entry point for comments arriving from outside. If the manager was never initialized, the
     * topic is unsubscribed so those comments stop arriving.
     */
    public static void addChatComment(String topicId, ChatComment chatComment) {
        if (instance != null) {
            instance.addComment(topicId, chatComment);
        } else {
            TopicsManager.getInstance().unsubscribe(topicId, null);
        }
    }

    /**
     * Appends one comment to a fresh copy of the current list and emits that copy. If nobody is
     * observing, it unsubscribes the topic instead.
     */
    private synchronized void addComment(final String topicId, ChatComment comment) {
        Log.d(TAG, "addChatComment " + topicId + " " + comment.getId());
        final ReplaySubject<List<ChatComment>> subject = getCommentsSubject(topicId);
        if (subject.hasObservers()) {
            List<ChatComment> comments;
            if (subject.hasAnyValue()) {
                // Copied because the current value may be the immutable singleton list and has
                // already been delivered to observers.
                comments = new ArrayList<>(subject.getValue());

                //for posted comments remove the one with id=0
                if (comment.getId() != 0) {
                    // Example: the list holds A with id 5 and a pending P with id 0 from user u
                    // saying "hi". Comment C with id 9 from u saying "hi" removes P, giving [A,
                    // C].
                    Iterator<ChatComment> it = comments.iterator();
                    while (it.hasNext()) {
                        ChatComment existingComment = it.next();
                        if (existingComment.getId() == 0)
                            if (existingComment.getUser().getCode().equals(comment.getUser().getCode()))
                                if (existingComment.getComment().equals(comment.getComment())) {
                                    it.remove();
                                }
                    }
                }

                comments.add(comment); //add it to the end of the list
            } else {
                // First value for this topic. The next addComment copies it before appending.
                comments = Collections.singletonList(comment);
            }
            subject.onNext(comments);

        } else {
            TopicsManager.getInstance().unsubscribe(topicId, null);
        }
    }

    private void postComment(final String topicId,
                             final ChatComment comment,
                             Action1<ChatComment> success,
                             Action1<Throwable> error) {

        // Id 0 marks a local, pending copy. A later addComment carrying the same user code and
        // text with a real id replaces it.
        comment.setId(Long.valueOf(0));
        addComment(topicId, comment);

        Observable<ChatComment> observable = anRetrofit.getService().postComment(topicId, comment);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // -1 marks the comment as failed. The same object sits in the current
                        // list, so emitting that list again lets observers redraw it.
                        comment.setId(Long.valueOf(-1));
                        synchronized (ChatManager.this) {
                            getCommentsSubject(topicId).onNext(getCommentsSubject(topicId).getValue());
                        }
                    }
                })
                .subscribe(success, error);
    }
}
