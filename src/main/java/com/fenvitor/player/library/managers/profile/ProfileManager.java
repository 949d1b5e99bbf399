/*
 * Manages one user profile. It holds an id, an advertising id, a SIM carrier, a purchase receipt
 * and an expiry. The constructor loads the saved values and either reuses a stored uid or asks the
 * server for an anonymous one. Every profile is built fresh by createUserProfile, sent to the
 * server through updateOnServer and, in most paths, first published to a replay-one subject for
 * local listeners. initialize must run before getInstance returns anything. clean drops the
 * instance and its references.
 */
package com.fenvitor.player.library.managers.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AuthApi;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.fenvitor.playerlibrary.model.UserProfile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class ProfileManager {
    private static final String TAG = ProfileManager.class.getSimpleName();

    private static final String KEY_UID = "uid";
    private static final String KEY_PURCHASE_ID = "purchase_id";
    private static final String KEY_PURCHASE_EXPIRATION_DATE = "purchase_expiration_date";

    // Singleton
    private static ProfileManager instance;
    private Context context;

    // Profile service
    private ANRetrofit<AuthApi> profileService;

    // Profile subscriptions
    private Observable<UserProfile> profileObservable;
    /**
     * Replays only the latest profile, so a late subscriber still gets the current value. An error
     * pushed into it ends the stream for every later subscriber too.
     */
    private Subject<UserProfile, UserProfile> profileSubject;

    // Shared preferences
    private SharedPreferences sharedPreferences;

    // Data that need to be updated on server
    private String carrier = null;
    /**
     * Written from computation-thread network callbacks and read from caller threads, hence
     * volatile.
     */
    private volatile String uid;
    private String advertiserId = null;
    private String purchaseId = null;
    private Date purchaseExpirationDate = null;

    private TelephonyManager telephonyManager;

    private ProfileManager(Context context) {
        Log.d(TAG, "construct");
        this.context = context;

        // Initialize Profile service
        profileService = new ANRetrofit.Builder<AuthApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(AuthApi.class).build();

        // Initialize profile subscriptions
        profileSubject = ReplaySubject.createWithSize(1);
        // Subscribers' callbacks are delivered on the main thread.
        profileObservable = profileSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // Initialize SharedPreferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Read profile data
        uid = sharedPreferences.getString(KEY_UID, null);

        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        try{
            // If this fails, carrier stays null and profiles are sent without a carrier.
            carrier = telephonyManager.getSimOperator();
        }
        catch(Exception e){
            Log.e(TAG, "error reading sim operator", e);
        }

        try {
            // getAdvertisingIdInfo blocks while it queries Google Play services. Any exception
            // leaves advertiserId null, so the profile goes out without it.
            advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            Log.d(TAG, "gaid=" + advertiserId);
        } catch (Exception e) {
            Log.e(TAG, "error reading gaid", e);
        }

        purchaseId = sharedPreferences.getString(KEY_PURCHASE_ID, null);

        long purchaseExpirationTimestamp = sharedPreferences.getLong(KEY_PURCHASE_EXPIRATION_DATE, 0);

        // A stored 0 means no expiry date. This matches the 0 that updateProfilePayment writes
        // when the date is null.
        if(purchaseExpirationTimestamp != 0){
            purchaseExpirationDate = new Date(purchaseExpirationTimestamp);
        }
        else{
            purchaseExpirationDate = null;
        }

        // With a stored uid the profile is published and sent at once. Otherwise nothing reaches
        // profileSubject until the server issues an anonymous id.
        if(uid != null){
            Log.d(TAG, "existing uid=" + uid);
            updateProfile();
        }
        else {
            Log.d(TAG, "request anonymous uid");

            profileService.getService().registerAnonymous(null)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                    .subscribe(new Action1<UserProfile>() {
                        @Override
                        public void call(UserProfile userProfile) {
                            // Runs on a computation thread. The uid is persisted before
                            // updateProfile so a restart reuses it instead of registering again.
                            uid = userProfile.getId();

                            Log.d(TAG, "new uid=" + uid);

                            // Store uid
                            sharedPreferences.edit().putString(KEY_UID, uid).apply();

                            // Send data to server
                            updateProfile();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Pushing the error into profileSubject terminates it, so
                            // subscribeToProfile callers get onError and no profile is ever
                            // emitted.
                            Log.e(TAG, "uid request failed", throwable);

                            // Propagate error
                            profileSubject.onError(throwable);
                        }
                    });
        }
    }

    /**
     * Takes a snapshot of the current fields. The referrer is added only once ReferrerManager has
     * been initialized, so profiles built earlier carry none.
     */
    private UserProfile createUserProfile() {
        UserProfile userProfile = new UserProfile();
        userProfile.setId(uid);
        userProfile.setAdvertisingIdentifier(advertiserId);
        userProfile.setPurchaseReceiptId(purchaseId);
        userProfile.setPurchaseExpirationDate(purchaseExpirationDate);

        if (ReferrerManager.getInstance() != null) {
            Log.d(TAG, "referrer=" + ReferrerManager.getInstance().getReferrerValue());

            userProfile.setReferrer(ReferrerManager.getInstance().getReferrerValue());
        }

        userProfile.setPhoneCarrier(carrier);

        return userProfile;
    }

    /**
     * Local listeners see the profile before the server call, and they are not told if the server
     * later returns a different id.
     */
    private void updateProfile() {
        UserProfile userProfile = createUserProfile();

        profileSubject.onNext(userProfile);

        updateOnServer(userProfile, null);
    }

    /**
     * The in-memory purchase fields are overwritten on every call, even when nothing is persisted
     * or sent.
     */
    public void updateProfilePayment(String purchaseReceiptId, Date expirationDate) {
        purchaseExpirationDate = expirationDate;
        purchaseId = purchaseReceiptId;

        String storedPurchaseId;

        storedPurchaseId = sharedPreferences.getString(KEY_PURCHASE_ID, null);

        // Compares against the persisted id, so a repeat receipt is ignored even across restarts.
        // For example, stored "A" and a call with "A" only logs, while a call with "B" saves,
        // publishes and sends.
        if(StringUtil.equalsString(storedPurchaseId, purchaseReceiptId)){
            // data on server has already been updated
            Log.i(TAG, "purchase ID has already been sent. Not updating data on server");
        }
        else{
            // Save changes
            sharedPreferences.edit()
                    .putString(KEY_PURCHASE_ID, purchaseId)
                    .putLong(KEY_PURCHASE_EXPIRATION_DATE, purchaseExpirationDate != null ? purchaseExpirationDate.getTime() : 0)
                    .apply();

            // Built after the fields above are set, so the profile carries the new receipt and
            // expiry.
            final UserProfile userProfile = createUserProfile();

            // notify local objects that care about the profile
            profileSubject.onNext(userProfile);

            // update data on server
            updateOnServer(userProfile, new ProfileUpdateListener() {
                @Override
                public void onProfileUpdated(UserProfile userProfile) {
                    Log.d(TAG, "update channels");

                    // Runs on a computation thread, and only after the server accepts the update,
                    // so a failed update never refreshes channels.
                    ChannelsManager.getInstance().updateChannels();
                }
            });
        }
    }

    /**
     * limit(1) makes each subscription get exactly one profile, either the replayed latest or the
     * first emitted, and then complete. To see later changes, subscribe again.
     */
    public Subscription subscribeToProfile(Action1<UserProfile> onNext, Action1<Throwable> onError, Action0 onCompleted) {
        return profileObservable.limit(1).subscribe(onNext, onError, onCompleted);
    }

    public static void initialize(Context context) {
        instance = new ProfileManager(context);
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    public String getUid() {
        // Returns an empty string rather than null while the anonymous id is still pending or
        // after clean.
        return uid == null ? "" : uid;
    }

    /**
     * After this the service, preferences and subject are gone, so the instance cannot be used
     * further. initialize must build a new one.
     */
    public void cleanInternal() {
        context = null;
        sharedPreferences = null;
        uid = null;
        profileService = null;
        profileSubject = null;
        profileObservable = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    public void updateReferrer() {
        // uid is null until anonymous registration succeeds. That path already sends the referrer,
        // because createUserProfile reads it on every call.
        if (uid == null) {
            // Not ready yet!
            return;
        }

        // Unlike updateProfile, this sends to the server without publishing to profileSubject.
        UserProfile userProfile = createUserProfile();

        // Send data to server
        updateOnServer(userProfile, null);
    }

    /**
     * The optional listener is called only on success, on the computation thread, with the
     * server's returned profile.
     */
    private void updateOnServer(UserProfile userProfile, final ProfileUpdateListener listener) {
        profileService.getService().updateProfile(userProfile)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .subscribe(new Action1<UserProfile>() {
                    @Override
                    public void call(UserProfile userProfile) {
                        Log.d(TAG, "user profile updated on server");
                        Log.d(TAG, "update uid=" + userProfile.getId());

                        // A non-empty id in the response replaces the local uid and is persisted.
                        // A null or empty id keeps the current one.
                        if(!StringUtil.isStringEmpty(userProfile.getId())){
                            uid = userProfile.getId();
                            sharedPreferences.edit().putString(KEY_UID, uid).apply();
                        }

                        if(listener != null){
                            listener.onProfileUpdated(userProfile);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged: the listener is not called and nothing is
                        // retried.
                        Log.d(TAG, "could not update profile");
                    }
                });
    }

    public String getCarrier() {
        return carrier;
    }

    public void callPayphoneAuthenticate() {
        Log.d(TAG, "callPayphoneAuthenticate");

        // Fire-and-forget: completion and errors are only logged, and nothing in this class
        // changes.
        profileService.getService().authenticateWithPayfone()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.d(TAG, "payphoneAuthenticate finished");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public Observable<StreamToken> getStreamTokenObservable(String id) {
        // Returns the raw service call with no schedulers applied, so the caller picks threads and
        // subscribes.
        return profileService.getService().getStreamToken(id);
    }

    /**
     * Callback used by updateOnServer after the server confirms an update.
     */
    interface ProfileUpdateListener{
        void onProfileUpdated(UserProfile userProfile);
    }
}
