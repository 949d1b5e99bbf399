/*
 * Application subclass that sets up app-wide services once per process, before any other component
 * runs. attachBaseContext installs MultiDex first. onCreate then calls initialize, which sets up
 * app state, Joda time, the Realm manager's context, Retrofit and a utility context, in that
 * order, inside a named Profiler section. On Android O and later it also registers two
 * notification channels.
 */
package com.fenvitor.player.library;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.Profiler;

import net.danlew.android.joda.JodaTimeAndroid;

public class PlayerApplication extends Application {

    private static final String TAG = PlayerApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Runs before onCreate. MultiDex has to be installed here so that classes in secondary dex
     * files can load during initialize.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Protected so that a subclass can override the startup sequence. The Profiler start and end
     * calls use the same key, "application:initialize", which pairs them into one measurement.
     */
    protected void initialize() {
        Profiler.getInstance().start("application:initialize");

        AppStateManager.init(this);

        // initialize Joda time library
        JodaTimeAndroid.init(this);
        // The Realm manager keeps this Application as its context, which outlives any activity.
        RealmManager.getInstance().setContext(this);
        //initialize retrofit and other stuff
        init(this);

        // NotificationChannel exists only from API 26, which matches the @RequiresApi on the
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationsChannel();
        }

        Profiler.getInstance().end("application:initialize");
    }

    /**
     * Static, so it needs only an Application to set up the network layer and the utility context.
     * Any exception from either call is caught and its stack trace printed, so startup continues
     * even if one of the calls fails.
     */
    public static void init(Application context){
        try {

            // initialize retrofit for network call
            RetrofitUtils.initialize(context);
            Util.setContext(context);

        } catch (Exception exception) {
            Exception e = exception;
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationsChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String id = getString(R.string.cfg_push_channel_media);
        CharSequence name = getString(R.string.app_name);
        String description = getString(R.string.an_push_channel_media_description);
        // Media channel: low importance and lights turned off.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.enableLights(false);
        // Register the channel with the system
        notificationManager.createNotificationChannel(channel);


        id = getString(R.string.cfg_push_channel_info);
        name = getString(R.string.app_name);
        description = getString(R.string.an_push_channel_media_description);
        // Info channel: default importance, blue lights, and a vibration pattern whose values
        // alternate off and on durations in milliseconds.
        importance = NotificationManager.IMPORTANCE_DEFAULT;
        channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // Register the channel with the system
        notificationManager.createNotificationChannel(channel);
    }



}
