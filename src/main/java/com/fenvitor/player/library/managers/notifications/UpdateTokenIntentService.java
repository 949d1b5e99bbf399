/*
 * Background service that gets a messaging token from the Google Play services InstanceID API,
 * using a sender id cut from the google_app_id resource, and passes it to
 * NotificationManager.setToken.
 */
package com.fenvitor.player.library.managers.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.google.android.gms.iid.InstanceID;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UpdateTokenIntentService extends IntentService {

    private static final String TAG = UpdateTokenIntentService.class.getSimpleName();

    public UpdateTokenIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        String token = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderId = getString(R.string.google_app_id);
            if (senderId.contains(":")) {
                // Keeps the text between the first colon and the next colon found from index 2.
                // For example, "1:234:x" has its first colon at 1 and the next at 5, giving "234".
                senderId = senderId.substring(senderId.indexOf(':') + 1, senderId.indexOf(':', 2));
            }
            Log.d(TAG, "sender=" + senderId);

            token = instanceID.getToken(senderId, "GCM");
            Log.d(TAG, "token obtained");
        } catch (Exception e) {
            Log.e(TAG, "getToken", e);
        }

        // A failed lookup leaves token null, so nothing is sent.
        if (token != null && NotificationManager.getInstance() != null) {
            NotificationManager.getInstance().setToken(token);
        }
    }
}
