// Stand-in for Google Cloud Messaging's GcmListenerService (play-services-gcm), which cannot run here: no push
// service delivers messages, but a message can be handed to the service by starting it with an intent whose
// extras are the message: the extra "from" is the sender, the other extras are the data. Each message reaches
// onMessageReceived(from, data) on a worker thread, in the order they came; the service then stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    private static final String TAG = "GcmListenerService";
    private static final String EXTRA_FROM = "from";

    private ExecutorService executor;

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            Log.w(TAG, "started without a message");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Bundle data = new Bundle(extras);
        final String from = data.getString(EXTRA_FROM);
        data.remove(EXTRA_FROM);
        executor.execute(() -> {
            try {
                onMessageReceived(from, data);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
