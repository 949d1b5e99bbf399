/*
 * Runs subclass setup once the shared library Initializer reports success, and switches between
 * portrait and an immersive landscape full-screen mode. onCreate is final. It calls the
 * no-argument onCreate hook, then either calls initialize at once when the Initializer and
 * application data are ready, or subscribes to the Initializer and calls initialize or
 * initializationFailed with its result. While resumed, it listens on FullScreenRequestBus, changes
 * the system UI flags and orientation, and reports the new state on FullScreenStatusBus and
 * LeanBackStatusBus. A handler re-enters full screen after the navigation bar is shown, and crash
 * reporting and update checks are registered according to resource flags.
 */
package com.fenvitor.player.library.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Stream;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.objects.CrashDetails;

import rx.Subscription;
import rx.functions.Action1;

/**
 * this activity has the following role:
 * - wait for the library from {@link Initializer} to be initialised then call initialize
 * - check for crashes from {@link net.hockeyapp.android.CrashManager} and update from {@link net.hockeyapp.android.UpdateManager}
 * <p/>
 */
public class BaseActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Log tag taken from the runtime class, so subclasses log under their own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Holds the last full-screen state actually applied; onSystemUiVisibilityChange only restarts
     * the lean-back timer while it is true.
     */
    private boolean fullScreen = false;

    /**
     * initSubscription lives from onCreate until initialize or onDestroy; fullScreenSubscription
     * lives between onResume and onPause.
     */
    private Subscription initSubscription, fullScreenSubscription, leanBackSubscription;



    /**
     * Final, so subclasses hook in through onCreate() instead. The saved state is passed to the
     * superclass as null, so the framework restores nothing from it.
     */
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
        Log.d(TAG, "onCreate");
        onCreate();
        // Routes later system UI visibility changes, including those caused by enableFullScreen,
        // to onSystemUiVisibilityChange.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        // Fast path: both singletons exist and the Initializer reports done, so initialize runs
        // synchronously with no subscription; otherwise the result arrives through the
        // subscription below.
        if ((Initializer.getInstance() != null && Initializer.getInstance().isInitialized()) && (ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication() != null)) {
            initialize();
        } else {
            // When no Initializer exists yet, it is initialized with the application before
            // subscribing.
            if (Initializer.getInstance() == null)
                Initializer.initialize(getApplication());
            initSubscription = Initializer.getInstance().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    Log.d(TAG, "got initialization " + aBoolean);
                    // true means the library is ready. false closes the application:load Profiler
                    // measurement and hands over to initializationFailed.
                    if (aBoolean) {
                        Log.d(TAG, "initialize");
                        initialize();
                    } else {
                        Log.d(TAG, "initialize failed");
                        Profiler.getInstance().end("application:load");
                        initializationFailed();
                    }

                }
            });
        }

        // Runs on every creation, whatever the initialization outcome.
        checkForUpdates();
    }

    /**
     * Hook for subclasses, called from the final onCreate before the Initializer state is checked.
     */
    protected void onCreate() {

    }

    /**
     * Called once the library is ready, either directly from onCreate or from the Initializer
     * callback. Overrides must call super so the init subscription is released and no further
     * results are delivered.
     */
    protected void initialize() {
        if (initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }
    }

    /**
     * Called from the Initializer callback when the result is false; empty by default.
     */
    protected void initializationFailed() {

    }

    @Override
    protected void onDestroy() {
        // Drops the init subscription if initialization never finished, so the callback cannot
        // reach a destroyed activity.
        if (initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }
        // Cancels a pending lean-back run so enableFullScreen is not called after destruction.
        mLeanBackHandler.removeCallbacks(mEnterLeanback);
        mLeanBackHandler = null;
        mEnterLeanback = null;
        // Exceptions from the superclass teardown are printed rather than rethrown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.checkForCrashes();
        // Subscribed here and released in onPause, so full-screen requests are handled only while
        // this activity is in the foreground.
        fullScreenSubscription = FullScreenRequestBus.getInstance().observe().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean fullScreen) {
                Log.d(TAG, "onFullScreenRequest " + fullScreen + " " + getRequestedOrientation());
                // A request is ignored when the requested orientation already matches it: sensor
                // landscape for true, portrait for false. For example, a true request while in
                // portrait enters full screen, and a second true request is then skipped.
                if (fullScreen && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    Log.d(TAG, "ignore already landscape");
                else if (!fullScreen && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    Log.d(TAG, "ignore already portrait");
                } else {
                    if (fullScreen) {
                        BaseActivity.this.fullScreen = true;
                        enableFullScreen();
                    } else {
                        Log.d(TAG, "exit full screen");
                        BaseActivity.this.fullScreen = false;
                        // Leaving full screen restores the visible system bars, locks portrait and
                        // cancels any pending lean-back re-entry.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mLeanBackHandler.removeCallbacks(mEnterLeanback);
                    }
                    // Posted only when the state actually changed, carrying the requested value.
                    FullScreenStatusBus.getInstance().post(fullScreen);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Stream errors are printed; after onError the subscription delivers no further
                // requests until the next onResume.
                throwable.printStackTrace();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fullScreenSubscription != null) {
            fullScreenSubscription.unsubscribe();
            fullScreenSubscription = null;
        }
    }

    /// HockeyApp Crash Manager

    private void checkForCrashes() {
        // The app id and the send flag both come from resources, and registration happens only
        // when the flag is true.
        String id = getString(R.string.cfg_hockeyapp_id);
        Log.d(TAG, "hockeyID=" + id);
        boolean send = getResources().getBoolean(R.bool.cfg_hockey_send_bug_report);
        Log.d(TAG, "sendBugReport=" + send);
        if (send) {

            // Registered on every resume. Found crashes are uploaded without asking the user
            // because shouldAutoUploadCrashes returns true.
            CrashManager.register(this, getString(R.string.cfg_hockeyapp_id), new CrashManagerListener() {

                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }

                @Override
                public String getUserID() {
                    // Reports the profile uid when ProfileManager exists, otherwise the listener's
                    // default user id.
                    String uid;
                    Log.d(TAG, "getUserID");
                    if (ProfileManager.getInstance() != null) {
                        uid = ProfileManager.getInstance().getUid();
                        Log.d(TAG, "getUserID " + uid);
                    } else {
                        uid = super.getUserID();
                    }
                    return uid;
                }

                @Override
                public void onNewCrashesFound() {
                    super.onNewCrashesFound();
                    Log.d(TAG, "onNewCrashesFound");
                    // If AnalyticsManager is not created yet, the details are kept in a static
                    // field of the library's own CrashManager; otherwise they are tracked right
                    // away.
                    CrashDetails crashDetails = CrashManager.getLastCrashDetails();
                    if (crashDetails != null) {
                        if (AnalyticsManager.getInstance() == null) {
                            com.fenvitor.player.library.managers.CrashManager.crashDetails = crashDetails;
                        } else {
                            AnalyticsManager.getInstance().trackCrash(crashDetails);
                        }
                        String threadName = crashDetails.getThreadName();
                        String strackTrace = crashDetails.getThrowableStackTrace();
                        String format = crashDetails.getFormat();
                        Log.d(TAG, "threadName=" + threadName + " strackTrace=" + strackTrace + " format=" + format);
                    }
                }


            });

        }
    }

    /**
     * Update registration is switched by a resource flag and uses the same app id as crash
     * reporting.
     */
    private void checkForUpdates() {
        if (getResources().getBoolean(R.bool.cfg_hockeyapp_check_updates))
            UpdateManager.register(this, getString(R.string.cfg_hockeyapp_id));
    }


    /**
     * Flags from the previous visibility callback, compared with the new value to detect the
     * navigation bar reappearing.
     */
    int mLastSystemUIVisibility;

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Log.d(TAG, "onSystemUiVisibilityChange " + visibility);
        // Only the change from hidden to shown navigation counts, and only in full screen. For
        // example, previous flags with HIDE_NAVIGATION set and new flags without it restart the
        // timer and post false. A second callback without the flag does nothing.
        if (fullScreen && ((mLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) &&
                ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)) {
            resetHideTimer();
            LeanBackStatusBus.getInstance().post(false);
        }
        mLastSystemUIVisibility = visibility;
    }


    /**
     * Bound to the looper of the thread constructing the activity; it runs mEnterLeanback after
     * the delay.
     */
    private Handler mLeanBackHandler = new Handler();
    /**
     * Re-applies full screen when the delay started by resetHideTimer expires.
     */
    private Runnable mEnterLeanback = new Runnable() {
        @Override
        public void run() {
            enableFullScreen();
        }
    };

    /**
     * Used both for a full-screen request and for re-entry after the lean-back delay. It locks
     * sensor landscape and posts true to LeanBackStatusBus.
     */
    private void enableFullScreen() {
        Log.d(TAG, "enableFullScreen");
        // YouTube entries keep the default system UI
        int visibility = 0;
        // A missing last event or entry counts as non-YouTube, so the immersive flags are applied
        // in that case too.
        if(PlayerManager.getInstance().getLastEvent()==null || PlayerManager.getInstance().getLastEvent().getEntry()==null || PlayerManager.getInstance().getLastEvent().getEntry().getType() != Stream.TypeEnum.YOUTUBE)
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(visibility);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        LeanBackStatusBus.getInstance().post(true);
    }

    /**
     * Restarts the 3000 ms countdown. The pending run is removed first, so at most one is queued.
     */
    public void resetHideTimer() {
        Log.d(TAG, "reset timer");
        mLeanBackHandler.removeCallbacks(mEnterLeanback);
        mLeanBackHandler.postDelayed(mEnterLeanback, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to FacebookManagerChat after the superclass has handled
        // it.
        FacebookManagerChat.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
