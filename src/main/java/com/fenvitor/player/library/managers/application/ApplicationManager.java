/*
 * Holds the app-wide Application configuration, fetched from the player API, and hands it on to
 * the other managers. initialize must run before getInstance returns anything, and clean tears the
 * instance down. The constructor builds a lazily started, shared request. On the first
 * subscription it loads the Application for the configured name and carrier, pushes localizations,
 * stations and analytics id into their managers, and may start carrier authentication; later
 * subscribers get the cached result. The last chosen station id is kept both in default shared
 * preferences and in a static field, and choosing a station also sets up its notifications.
 */
package com.fenvitor.player.library.managers.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.api.ApplicationsApi;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Station;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * GLOBAL APPLICATION ACCESS
 * contains utility methods and initialization
 */
public class ApplicationManager {

    private static final String TAG = ApplicationManager.class.getSimpleName();

    private static ApplicationManager instance;

    private SharedPreferences sharedPreferences;
    private static final String KEY_LAST_STATION = "last_station_id";
    public static final String KEY_AUTOPLAY = "key_autoplay";

    /**
     * Static, so it survives clean() and can be read without an instance. It is loaded from
     * preferences in the constructor and updated by setLastStationId.
     */
    private static String lastStationId;

    private String applicationName;

    private Observable<Application> observable;
    /**
     * Null until the request's first result arrives on the main thread, and null again after
     * cleanInternal.
     */
    private Application application;
    private ANRetrofit<ApplicationsApi> anRetrofit;
    private Context context;

    @SuppressWarnings("unchecked")
    private ApplicationManager(final Context context) {
        this.context = context;

        anRetrofit = new ANRetrofit.Builder()
            .baseUrl(context.getString(R.string.an_player_api))
            .setService(ApplicationsApi.class).build();

        applicationName = context
            .getString(R.string.cfg_application_name);

        // last station
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no station has been saved yet.
        lastStationId = sharedPreferences.getString(KEY_LAST_STATION, null);

        // subscriber
        observable = anRetrofit.getService().getApplication(applicationName, ProfileManager.getInstance().getCarrier())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Action1<Application>() {
              @Override
              public void call(Application application) {
                // Because this sits ahead of replay, it runs once per result rather than once per
                // subscriber. The result is stored first, then localizations, stations and the
                // analytics id are pushed to their managers.
                Profiler.getInstance().start("application:onnext");
                ApplicationManager.this.application = application;
                LocalizationManager.getInstance().setLocalizations(application.getLocalizations());
                StationManager.getInstance().setApplicationStations(application.getStations());
                AnalyticsManager.getInstance().setGoogleAnalyticsId(application.getAnalytics());
                // check if auth is required...

                if (application.getPayfoneAuthRequired()) {

                  // auth can only be done if connectivity is available (on mobile data).
                  AppStateManager.getInstance().getConnectivityObservable().filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                      // Only mobile-network connectivity passes. take(1) then runs authentication
                      // once, on the first such event, and ends the subscription.
                      return integer == AppStateManager.NETWORK_MOBILE;
                    }

                  }).take(1).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                      // Skips authentication if the profile manager no longer exists when the
                      // connectivity event arrives.
                      if (ProfileManager.getInstance() != null) {
                        ProfileManager.getInstance().callPayphoneAuthenticate();
                      }
                    }
                  },
                          new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                              ThrowableExtension.printStackTrace(throwable);
                            }
                          });

                }
                Profiler.getInstance().end("application:onnext");
              }
            })
            // share a single request and replay the last application to later subscribers
            .replay(1)
            .autoConnect();

    }

    public static void initialize(final Context context) {
        // Replaces any existing instance without cleaning it. No request is sent until something
        // subscribes.
        instance = new ApplicationManager(context);
    }

    public static ApplicationManager getInstance() {
        // Null before initialize and after clean.
        return instance;
    }

    public Subscription subscribeToApplication(
        Action1<Application> action, final Action1<Throwable> errorAction) {
        // The first subscription triggers the network request, and later ones get the last
        // Application replayed without a new request. This cannot be used after cleanInternal,
        // which nulls the observable.
        return observable.subscribe(action, errorAction);
    }

    public Observable<Application> getApplicationObservable() {
        return observable;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return applicationName;
    }

    public void cleanInternal() {
        // Leaves sharedPreferences, context and the static lastStationId in place.
        anRetrofit = null;
        observable = null;
        application = null;
        applicationName = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }

        instance = null;
    }

    public Station getStation(String id) {
        if (application != null) {
            // Linear search by id. Returns null when the application has not loaded yet or no
            // station matches.
            for (Station station : application.getStations()) {
                if (station.getId().equals(id)) {
                    return station;
                }
            }
        }
        return null;
    }

    public void setLastStationId(String id) {
        lastStationId = id;
        // apply writes the preference asynchronously, while the static field changes at once.
        sharedPreferences.edit().putString(KEY_LAST_STATION, lastStationId).apply();

         // Turns notifications on for a station the first time it is chosen, that is when no
         // status is recorded yet. An existing on or off choice is kept.
         if(NotificationManager.getInstance()!= null && NotificationManager.getInstance().getNotificationStatus(lastStationId) == null) {
             NotificationManager.getInstance().setNotificationStatus(lastStationId, true);
         }

        // News registration happens only if the station is in the loaded application and has a
        // news source, so choosing a station before the application loads skips it.
        if (getStation(lastStationId) != null) {
            if (getStation(lastStationId).getNewsSource() != null && NotificationManager.getInstance() != null) {
                NotificationManager.getInstance()
                    .registerForNewsNotifications(getStation(lastStationId).getNewsSource());
            }
        }
    }

    public static String getLastStationId() {
        return lastStationId;
    }

    public boolean getAutoPlay() {
        // A stored user preference wins. Otherwise the application's own autoplay default is used,
        // which requires the application to have loaded.
        return sharedPreferences.contains(KEY_AUTOPLAY) ? sharedPreferences.getBoolean(KEY_AUTOPLAY, false) : getApplication().getAutoplay();
    }

    public String getMediaChannelId() {
        return context.getString(R.string.cfg_push_channel_media);
    }

    public String getInfoChannelId() {
        return context.getString(R.string.cfg_push_channel_info);
    }

}
