package com.fenvitor.player.library.managers.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Collections;
import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Facebook login of the chat: the chat user is the Facebook user. Keeps the login state, which
 * the chat views observe, runs the login flow and posts the user's comments under that identity.
 */
public class FacebookManagerChat {
    private static final String TAG = FacebookManagerChat.class.getSimpleName();

    private static final int AVATAR_SIZE = 100;

    private static FacebookManagerChat instance;

    private final CallbackManager callbackManager;

    // Current login state, replayed to every new observer
    private final BehaviorSubject<Boolean> loginStateSubject;

    // Waiting for the login flow that runs now
    private ChatLoginListener pendingLoginListener;

    /**
     * Told when the user is logged in to the chat
     */
    public interface ChatLoginListener {
        /**
         * The user was already logged in
         */
        void onSuccess();

        /**
         * The user has just logged in through the login flow
         */
        void onSuccessFirst();
    }

    /**
     * Starts the Facebook SDK with the application id of the app. getInstance returns null until
     * this runs.
     */
    public static void initialize(Context context) {
        instance = new FacebookManagerChat(context);
    }

    public static FacebookManagerChat getInstance() {
        return instance;
    }

    private FacebookManagerChat(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(context.getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        loginStateSubject = BehaviorSubject.create(isLoggedIn());

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "login success " + loginResult.getAccessToken().getUserId());
                // The name and picture of the user follow the token
                Profile.fetchProfileForCurrentAccessToken();
                loginStateSubject.onNext(true);
                ChatLoginListener listener = takePendingLoginListener();
                if (listener != null) {
                    listener.onSuccessFirst();
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login cancelled");
                takePendingLoginListener();
                loginStateSubject.onNext(isLoggedIn());
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "login failed", error);
                takePendingLoginListener();
                loginStateSubject.onNext(isLoggedIn());
            }
        });
    }

    private synchronized ChatLoginListener takePendingLoginListener() {
        ChatLoginListener listener = pendingLoginListener;
        pendingLoginListener = null;
        return listener;
    }

    /**
     * Receives the login and share results, which the activities forward
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True while a valid Facebook token is held
     */
    public boolean isLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    /**
     * Facebook id of the logged in user, which is the user code of their chat comments; null
     * while logged out
     */
    public String getCurrentChatProfileId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired() ? token.getUserId() : null;
    }

    /**
     * The login state now and after each change, on the main thread
     */
    public Observable<Boolean> getLoginStateObservable() {
        return loginStateSubject.onBackpressureLatest().observeOn(AndroidSchedulers.mainThread());
    }

    public void logout() {
        LoginManager.getInstance().logOut();
        loginStateSubject.onNext(false);
    }

    /**
     * Makes sure the user is logged in: answers at once when they are, else starts the login
     * flow from the activity given as context and answers when it succeeds.
     */
    public void chatLogin(Context context, FragmentManager fragmentManager, ChatLoginListener listener) {
        if (isLoggedIn()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        if (!(context instanceof Activity)) {
            Log.e(TAG, "chat login needs an activity");
            return;
        }
        synchronized (this) {
            pendingLoginListener = listener;
        }
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Collections.singletonList("public_profile"));
    }

    /**
     * Posts a comment of the logged in user to the chat topic, logging them in first when needed.
     * Blank comments are not sent.
     */
    public void postTopicComment(Context context, FragmentManager fragmentManager, final Station station,
                                 final String topicId, final String comment, final Event.ScreenEnum screen) {
        if (TextUtils.isEmpty(comment) || comment.trim().isEmpty()) {
            return;
        }
        chatLogin(context, fragmentManager, new ChatLoginListener() {
            @Override
            public void onSuccess() {
                sendComment(station, topicId, comment, screen);
            }

            @Override
            public void onSuccessFirst() {
                trackChatEvent(station, topicId, Event.NameEnum.CHAT_LOGIN, screen);
                if (Profile.getCurrentProfile() != null) {
                    sendComment(station, topicId, comment, screen);
                    return;
                }
                // The name and picture load after the login; the comment waits for them
                new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        stopTracking();
                        sendComment(station, topicId, comment, screen);
                    }
                };
            }
        });
    }

    private void sendComment(Station station, String topicId, String text, Event.ScreenEnum screen) {
        ChatComment.User user = new ChatComment.User();
        user.setCode(getCurrentChatProfileId());
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            user.setName(profile.getName());
            Uri avatar = profile.getProfilePictureUri(AVATAR_SIZE, AVATAR_SIZE);
            if (avatar != null) {
                user.setAvatar(avatar.toString());
            }
        }

        ChatComment chatComment = new ChatComment();
        chatComment.setUser(user);
        chatComment.setComment(text);
        chatComment.setDate(new Date());

        ChatManager.getInstance().postTopicComment(topicId, chatComment, null);
        trackChatEvent(station, topicId, Event.NameEnum.CHAT_COMMENT, screen);
    }

    /**
     * Reports that the chat of the topic is shown
     */
    public void sendViewEvent(final String topicId, final Station station, final Event.NameEnum name) {
        if (station == null || AnalyticsManager.getInstance() == null) {
            return;
        }
        withTopicName(station, new Action1<String>() {
            @Override
            public void call(String topicName) {
                if (name == Event.NameEnum.CHAT_LIST) {
                    AnalyticsManager.getInstance().trackChaView(station, topicName, topicId);
                } else {
                    AnalyticsManager.getInstance().trackChatEvent(station, topicName, topicId, name, null);
                }
            }
        });
    }

    private void trackChatEvent(final Station station, final String topicId, final Event.NameEnum name, final Event.ScreenEnum screen) {
        if (station == null || AnalyticsManager.getInstance() == null) {
            return;
        }
        withTopicName(station, new Action1<String>() {
            @Override
            public void call(String topicName) {
                AnalyticsManager.getInstance().trackChatEvent(station, topicName, topicId, name, screen);
            }
        });
    }

    // The name of the station's chat topic, or null when it cannot be loaded
    private void withTopicName(Station station, final Action1<String> action) {
        ChatManager.getInstance().getChatTopicObservable(station.getId())
                .first()
                .subscribe(new Action1<ChatTopic>() {
                    @Override
                    public void call(ChatTopic chatTopic) {
                        action.call(chatTopic != null ? chatTopic.getName() : null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "chat topic not loaded", throwable);
                        action.call(null);
                    }
                });
    }
}
