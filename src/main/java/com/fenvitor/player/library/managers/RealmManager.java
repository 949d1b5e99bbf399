/*
 * Hands out Realm instances from one eagerly built singleton. Realm is configured only when
 * Realm.getDefaultInstance first fails for lack of a default configuration.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmManager {
    private static final String TAG = RealmManager.class.getSimpleName();
    public static final RealmManager instance = new RealmManager();
    private Context context;
    private RealmManager() {
    }

    public static RealmManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads that hit the missing configuration at once don't both run
     * Realm.init. setContext must have been called first, and Initializer does so at the start of
     * its setup thread. Schema version 9 pairs with RealmMigration for stored data.
     */
    public synchronized  Realm getDefaultInstance() {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
        } catch (IllegalStateException e) {
            Log.d(TAG, "realm not initialized");

            //Initialize realm
            Realm.init(context);
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .schemaVersion(9)
                    .migration(new RealmMigration())
                    .build();

            // Use the config
            Realm.setDefaultConfiguration(config);
            realm = Realm.getDefaultInstance();
        }

        // DEBUG
        if (realm == null) {
            Log.d(TAG,"WTF");
        }


        return realm;
    }


}
