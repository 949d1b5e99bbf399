/*
 * Drives app startup for one shared instance, built by the static initialize. The constructor
 * creates a three-thread pool and a result stream, then starts setupManagers. Setup runs on a new
 * background thread. On a run where the core managers are not yet ready, it first initializes them
 * in three batches, each waiting for the one before. It then loads the user profile; from that
 * callback it sets up the profile-dependent managers, then loads the application, then the strings
 * for the current language. Each outcome closes the setupmanager profile and pushes true or false
 * into initializeSubject, and subscribers receive it on the main thread.
 */
package com.fenvitor.player.library.managers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.ads.AppShareManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.DownloadManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.ExoPlayerService;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.scheduler.ActionScheduler;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.managers.twitter.TwitterManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.UserProfile;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;
import io.presage.Presage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class Initializer {
    private static final String TAG = Initializer.class.getSimpleName();
    /**
     * Set to true only by the strings success callback, and set back to false by every failure
     * handler and by clean, so isInitialized reflects the most recent finished run.
     */
    private boolean initialized = false;
    /**
     * Cleared only after all three startup batches succeed. A retry after a batch failure
     * therefore reruns every batch, while a retry after a later failure goes straight to the
     * profile step. clean does not reset it.
     */
    private boolean first = true;
    /**
     * Replaced by each call to initialize; getInstance returns null until the first call.
     */
    private static Initializer instance = null;
    private Subject<Boolean, Boolean> initializeSubject;
    private Observable<Boolean> initializeObservable;
    private Application context;
    /**
     * Shared by all batches and by retries for the life of the instance; at most three tasks of a
     * batch run at once, and the rest wait for a free thread.
     */
    ExecutorService executor;

    public static void initialize(Application context) {
        // Setup starts inside the constructor, so this call alone begins initialization. Calling
        // it again builds a fresh instance whose first flag is true again, so every batch runs
        // again.
        instance = new Initializer(context);
    }

    public static Initializer getInstance() {
        return instance;
    }

    private Initializer(Application context) {
        Log.d(TAG,"construct");
        this.context = context;

        // Runs on the caller's thread, before any background work starts.
        PlayerApplication.init(context);

        // A PublishSubject keeps no value, so a subscriber only hears results emitted after it
        // subscribed; a late subscriber should read isInitialized first.
        initializeSubject = PublishSubject.create();
        // Emissions come from the setup thread, pool threads or API callbacks; observeOn moves
        // every delivery to the main thread.
        initializeObservable = initializeSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        executor = Executors.newFixedThreadPool(3);
        setupManagers();
    }

    /**
     * Runs one batch and waits until all its tasks have finished. A task that throws reports a
     * failed initialization, and false tells the caller to stop the setup.
     */
    private boolean runBatch(List<Callable<Void>> taskList) {
        try {
            // invokeAll returns only after every task has ended, successfully or not. get then
            // rethrows the first failure in list order as ExecutionException, so later failures in
            // the same batch are not logged.
            for (Future<Void> future : executor.invokeAll(taskList)) {
                future.get();
            }
        } catch (InterruptedException ie){
            ie.printStackTrace();
        } catch (ExecutionException ee) {
            Log.d(TAG, "initialization failed on setting up managers");
            ee.printStackTrace();
            initialized = false;
            // Closes the overall timer started at the top of setupManagers, as every failure path
            // does, so that profile entry ends whichever step fails.
            Profiler.getInstance().end("initializer:setupmanager");
            initializeSubject.onNext(initialized);
            return false;
        }
        return true;
    }

    private void setupManagers() {
        // Started here and ended by whichever outcome comes first: strings loaded, or a failure in
        // a batch, the profile, the application or the strings. AppStateManager is initialized on
        // the caller's thread before the setup thread starts, so PressManager's constructor, run
        // later from the profile callback, can use it.
        Profiler.getInstance().start("initializer:setupmanager");

        //initialize the app state
        AppStateManager.init(context);

        //Managers that need internet or we init with stale data( first time )
        new Thread(){
            @Override
            public void run() {
                super.run();

                Profiler.getInstance().start("initializer:offline");

                // A new thread is created on every setupManagers call, which matters because
                // Looper.prepare throws if the same thread prepares twice. RealmManager then gets
                // its context, which it uses to set Realm up lazily, before any batch runs.
                Looper.prepare();

                // Set android context to our realm instance
                RealmManager.getInstance().setContext(context);

                //Initialize the core managers only on the first run, in parallel batches
                if (first) {
                    // Batches run in order 0, 1, 2, and tasks inside one batch may run in any
                    // order on the pool. A task can therefore depend only on earlier batches,
                    // never on its siblings.
                    Profiler.getInstance().start("initializer:first");
                    Profiler.getInstance().start("initializer:first:batch0");

                    // Reused for every batch and cleared after each one has finished.
                    List<Callable<Void>> taskList = new ArrayList<>();
                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            ANRetrofit.init(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize objectmapper");
                            ANRetrofit.initObjectMapper();
                            return null;
                        }
                    });

                    // invokeAll blocks until every task in the batch has finished, so batch0 (the
                    // ANRetrofit setup) is complete before any batch1 task calls
                    // ANRetrofit.headInit. A task that throws reports a failed initialization
                    // and stops the setup.
                    if (!runBatch(taskList)) {
                        return;
                    }

                    Profiler.getInstance().end("initializer:first:batch0");
                    Profiler.getInstance().start("initializer:first:batch1");
                    taskList.clear();

                    // Queues two identical headInit tasks; the loop index only names their
                    // profiler keys, anretrofit:head0 and anretrofit:head1.
                    for(int i=0;i<2;i++) {
                        final int finalI = i;
                        taskList.add(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                Log.d(TAG, "initialize head");
                                Profiler.getInstance().start("anretrofit:head"+finalI);
                                ANRetrofit.headInit(context);
                                Profiler.getInstance().end("anretrofit:head"+finalI);
                                return null;
                            }
                        });
                    }

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize fabric");
                            // Set up Crashlytics and Answers
                            Fabric fabric = new Fabric.Builder(context)
                                    .debuggable(true)
                                    .kits(new Crashlytics(), new Answers())
                                    .build();
                            Fabric.with(fabric);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize glide");
                            GlideManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Initialize Playback service
                            Log.d(TAG, "initialize player manager");
                            // Runs before the profile callback starts ExoPlayerService. On a retry
                            // after the batches have succeeded, this step is skipped and the
                            // earlier setup is reused.
                            PlayerManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Initialize Action Scheduler
                            Log.d(TAG, "initialize action scheduler");
                            ActionScheduler.initialize();
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Sharing
                            Log.d(TAG, "initialize share");
                            ShareManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Facebook chat and app events
                            Log.d(TAG, "initialize facebook chat");
                            FacebookManagerChat.initialize(context);
                            AppEventsLogger.activateApp(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize app share");
                            AppShareManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            //initialize the referrer
                            Log.d(TAG, "initialize referrer");
                            ReferrerManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            //get the correct language so it's used for any further strings
                            Log.d(TAG, "initialize localization");
                            // Sets up the language that the final StringsManager.getStrings call
                            // passes in.
                            LocalizationManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize news");
                            NewsManager.getInstance();
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            //initialize the topics manager
                            Log.d(TAG, "initialize topics");
                            TopicsManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            //fetch the artwork info for later usage
                            Log.d(TAG, "initialize artworkinfo");
                            ArtWorkManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize twitter");
                            TwitterManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize facebook");
                            FacebookManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize strings");
                            StringsManager.initialize(context);
                            return null;
                        }
                    });

                    // Batch1 holds seventeen tasks, so with three pool threads no more than three
                    // of them run at once.
                    if (!runBatch(taskList)) {
                        return;
                    }

                    Profiler.getInstance().end("initializer:first:batch1");
                    Profiler.getInstance().start("initializer:first:batch2");
                    taskList.clear();

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            //initialize the analytics manager
                            Log.d(TAG, "initialize analytics");
                            // Set up here, before the profile is requested, because the profile
                            // callback calls AnalyticsManager.getInstance().setupProfile() first.
                            AnalyticsManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            //initialize the nielsen manager
                            Log.d(TAG, "initialize nielsen");
                            NielsenManager.initialize(context);
                            return null;
                        }
                    });

                    taskList.add(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Log.d(TAG, "initialize chat");
                            ChatManager.initialize(context);
                            return null;
                        }
                    });

                    if (!runBatch(taskList)) {
                        return;
                    }

                    Profiler.getInstance().end("initializer:first:batch2");

                    // Submitted without waiting. Its result and any exception stay in the
                    // discarded Future, so it never affects initialized or the batches, and it may
                    // still be running when the profile is requested.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "initialize Ogury");
                            Presage.getInstance().setContext(context);
                            Presage.getInstance().start(context.getResources().getString(R.string.cfg_oguri_app_id));
                            Log.d(TAG, "initialize Ogury done");
                        }
                    });

                    // Reached only when all three batches succeeded; any batch failure has already
                    // returned with first still true.
                    first = false;
                    Profiler.getInstance().end("initializer:first");
                }

                // Runs on every setup, first or retry, once the batches are done or skipped.
                ProfileManager.initialize(context);

                //not an offline part anymore! we need a profile/station for init
                //so we put it here
                Profiler.getInstance().end("initializer:offline");

                // subscribeToProfile takes three handlers: the profile result, which continues
                // setup; a failure, which ends setup with false; and completion, which only logs.
                Profiler.getInstance().start("initializer:getProfile");
                //get the profile from the api
                ProfileManager.getInstance()
                        .subscribeToProfile(new Action1<UserProfile>() {
                            @Override
                            public void call(UserProfile user) {
                                Profiler.getInstance().end("initializer:getProfile");

                                // The managers below are initialized one after another inside this
                                // callback, not on the pool, and only once a profile has arrived.
                                Profiler.getInstance().start("initializer:profileManagers");

                                //send the setup data to analytics
                                AnalyticsManager.getInstance().setupProfile();

                                //initialize the app manager, needs profile
                                ApplicationManager.initialize(context);

                                //init CTL, needs profile
                                CTLManager.initialize(context);

                                //initialize the station manager
                                StationManager.initialize(context);

                                //instantiate ads manager
                                AdsManager.initialize(context);

                                //initialize the notification manager
                                NotificationManager.initialize(context);

                                // Initialize DownloadManager after we have the ProfileManager
                                DownloadManager.initialize(context);

                                // Its constructor subscribes to AppStateManager, which was
                                // initialized before the setup thread started.
                                PressManager.initialize(context);

                                // The playback service is started right after this. PlayerManager
                                // was set up in batch1 of the first successful run.
                                RecordingsManager.initialize(context);

                                // Playback service is initialized, now start it
                                context.startService(new Intent(context, ExoPlayerService.class));

                                Profiler.getInstance().end("initializer:profileManagers");

                                Profiler.getInstance().start("initializer:getApplication");

                                //get the app
                                ApplicationManager.getInstance()
                                        .subscribeToApplication(new Action1<com.fenvitor.playerlibrary.model.Application>() {
                                            @Override
                                            public void call(com.fenvitor.playerlibrary.model.Application application) {

                                                Profiler.getInstance().end("initializer:getApplication");
                                                // The app name comes from resources and the language
                                                // from LocalizationManager, set up in batch1. This
                                                // strings load is the last step before success.
                                                Profiler.getInstance().start("initializer:getLanguage");

                                                //After retrieving app info, prepare translations for that language
                                                //so any further strings can be from the right lang
                                                StringsManager.getInstance()
                                                        .getStrings(context.getString(R.string.cfg_application_name), LocalizationManager.getInstance().getLanguage(),
                                                                new Action0() {
                                                                    @Override
                                                                    public void call() {
                                                                        Profiler.getInstance().end("initializer:getLanguage");
                                                                        Log.d(TAG, "got strings");
                                                                        Log.d(TAG, "finish initialization");
                                                                        // The only place initialized becomes true. It is set
                                                                        // before the emission, so a subscriber that calls
                                                                        // isInitialized from its action sees true.
                                                                        initialized = true;
                                                                        Profiler.getInstance().end("initializer:setupmanager");
                                                                        initializeSubject.onNext(initialized);
                                                                    }
                                                                }, new Action1<Throwable>() {
                                                                    @Override
                                                                    public void call(Throwable throwable) {
                                                                        Log.d(TAG, "initialization failed on loading strings");
                                                                        // Each failure handler repeats the same three steps:
                                                                        // clear initialized, close the overall timer and
                                                                        // emit false, so subscribers can offer
                                                                        // retryInitialization.
                                                                        initialized = false;
                                                                        Profiler.getInstance().end("initializer:setupmanager");
                                                                        initializeSubject.onNext(initialized);
                                                                    }
                                                                });
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Log.d(TAG, "initialization failed on loading application");
                                                initialized = false;
                                                Profiler.getInstance().end("initializer:setupmanager");
                                                initializeSubject.onNext(initialized);
                                            }
                                        });
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.d(TAG, "initialization failed on loading profile");
                                initialized = false;
                                Profiler.getInstance().end("initializer:setupmanager");
                                initializeSubject.onNext(initialized);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                // Completion neither sets initialized nor emits, so success can
                                // only come through the onNext path.
                                Log.d(TAG, "initialization complete");
                            }
                        });


            }
        }.start();
    }

    /**
     * Reuses the same instance, pool and subject. The batches are skipped if an earlier run got
     * past them, and initialized keeps its old value until this run emits.
     */
    public void retryInitialization() {
        Log.d(TAG, "retryInitialization");
        setupManagers();
    }

    /**
     * Delivers each later result on the main thread. The error handler turns a stream error into
     * false, though this class only feeds the subject through onNext. Unsubscribe the returned
     * Subscription to stop the callbacks.
     */
    public Subscription subscribe(final Action1<Boolean> action) {
        return initializeObservable.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d(TAG, "failed to init");
                throwable.printStackTrace();
                action.call(false);
            }
        });
    }

    public Observable<Boolean> getInitializeObservable() {
        return initializeObservable;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Cleans the managers set up in the profile callback, plus ChannelsManager. The core managers
     * from the batches are left as they are, which matches a retry that skips the batches.
     */
    public void cleanInternal() {
        ProfileManager.clean();
        ApplicationManager.clean();
        StationManager.clean();
        AdsManager.clean();
        NotificationManager.clean();
        DownloadManager.clean();
        RecordingsManager.clean();
        ChannelsManager.clean();
        PressManager.clean();
    }

    /**
     * Keeps the instance and its first flag, so a following retryInitialization rebuilds only the
     * profile-dependent managers. Does nothing before initialize.
     */
    public static void clean() {
        if(instance!=null) {
            instance.cleanInternal();
            instance.initialized = false;
        }
    }
}
