/*
 * Wraps the Play Billing client as a singleton that initialize(Activity) creates and getInstance()
 * returns. Once the service connects, it queries the premium SKU's details and the user's existing
 * purchases. Query results and live purchase updates both go through onPurchasesUpdated, which
 * records purchases by SKU; premium status is whether the configured premium package id is
 * recorded. SKU details go into a replay subject for late subscribers. A premium purchase is
 * announced on GeneralActionBus and written to the profile with a renewal date. Requests made
 * while disconnected trigger a reconnect that runs them only if setup succeeds.
 */
package com.fenvitor.player.library.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Event;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Utility class for managing subscriptions.
 */
public class PlayBillingManager implements PurchasesUpdatedListener {

    private final static String TAG = PlayBillingManager.class.getSimpleName();

    /**
     * Sentinel held in mBillingClientResponseCode until the first setup callback replaces it.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private static final String KEY_LAST_STATE = "key_last_state";

    private BillingClient billingClient = null;
    private SharedPreferences preferences;
    /**
     * Used as the host when launching the billing flow, and cleared by clean().
     */
    private Activity activity = null;
    /**
     * A ReplaySubject keeps every SkuDetails it ever emitted. Each new subscriber first receives
     * all earlier results, including repeats from every getSubscriptionDetails() call.
     */
    private Subject<SkuDetails, SkuDetails> skuDetailsSubject;
    /**
     * Written after each setup callback, after executeOnSuccess has already run.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Set only by a successful setup and cleared on disconnect. executeServiceRequest uses it to
     * decide whether to reconnect.
     */
    private boolean mIsServiceConnected;
    /**
     * Keyed by SKU, so a later purchase of the same SKU replaces the earlier one. No code here
     * removes entries.
     */
    private Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * Null until initialize() runs. Calling initialize() again replaces it with a manager that has
     * a new client and an empty purchase map.
     */
    private static PlayBillingManager instance;

    private PlayBillingManager(Activity activity) {
        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;

        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        preferences = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        skuDetailsSubject = ReplaySubject.create();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(() -> {
            Log.d(TAG, "Setup successful. Querying inventory.");
            // The returned observable is ignored here; the call only starts the query that pushes
            // details into the replay subject.
            getSubscriptionDetails();
            queryPurchases();
        });
    }

    public static void initialize(Activity activity) {
        instance = new PlayBillingManager(activity);
    }

    public static PlayBillingManager getInstance() {
        return instance;
    }
    /**
     * Start a connection to the play billing service
     * @param executeOnSuccess will be run when the connection is set up (optional)
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {

        // The runnable runs only on an OK setup. On any other code it is dropped and the
        // connection flag keeps its previous value.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResponseCode;
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only clears the flag. The next executeServiceRequest starts a new
                // connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Return the purchase SKU details to the caller.
     */
    public Observable<SkuDetails> getSubscriptionDetails() {

        // prepare the list of skus to query, in this case a single sku: the premium package
        final List<String> skuList = new ArrayList<>();
        // Only the premium package id is queried, as a subscription SKU.
        skuList.add(ApplicationManager.getInstance().getApplication().getPremiumPackageId());

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(skuList).build();

        // Each call starts a new asynchronous query whose results go into the shared subject, so
        // every existing subscriber sees them too. A failed query emits nothing, and subscribers
        // keep waiting.
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                Log.d(TAG, "sku details queried responseCode="+responseCode );
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for(SkuDetails skuDetails : skuDetailsList) {
                        skuDetailsSubject.onNext(skuDetails);
                    }
                } else {
                    Log.e(TAG, "failed to get SKU list." );
                }
            }
        });

        // Subscribers receive items on the main thread whichever thread the billing callback used.
        return skuDetailsSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Return the purchase of the premium package, if any.
     */
    public Purchase getPurchaseDetails() {

        // Returns null when no purchase for the premium package has been recorded.
        Purchase purchase = this.purchaseMap.get(ApplicationManager.getInstance().getApplication().getPremiumPackageId());

        return purchase;
    }


    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated" );

        // An OK result with a null or empty list clears the profile payment. Because
        // queryPurchases routes through here, a purchase query that finds nothing also clears it.
        if (responseCode == BillingClient.BillingResponse.OK) {
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }

            } else {
                // No purchases were made
                ProfileManager.getInstance().updateProfilePayment(null, null);
            }

        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Only cancel and error codes are tracked in analytics; other codes are just logged.
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_CANCELED);
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (responseCode == BillingClient.BillingResponse.ERROR) {
            Log.w(TAG, "onPurchasesUpdated() got error processing request");
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_FAILED);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Stores the purchase, then acts only if the premium SKU is now recorded. Any later purchase
     * also re-triggers this once premium is stored. The details subscription is never released,
     * and the replay subject feeds it every earlier SkuDetails, so the profile can be updated
     * several times per purchase.
     */
    private void handlePurchase(Purchase purchase) {
        this.purchaseMap.put(purchase.getSku(), purchase);
        if (isPremiumUser()) {
            GeneralActionBus.getInstance().post("purchase_premium");

            getSubscriptionDetails().subscribe(skuDetails -> {
                try {
                    PeriodFormatter format = ISOPeriodFormat.standard();
                    Period d = format.parsePeriod(skuDetails.getSubscriptionPeriod());
                    Date renewalDate = new Date(purchase.getPurchaseTime() + d.getMillis());
                    ProfileManager.getInstance().updateProfilePayment(purchase.getOrderId(), renewalDate);
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                    // Fallback renewal of 30 days: 1000L × 60 × 60 × 24 × 30 = 2,592,000,000 ms.
                    // The L suffix keeps the product in long, since it exceeds the int maximum of
                    // about 2.147 billion.
                    ProfileManager.getInstance().updateProfilePayment(purchase.getOrderId(), new Date(purchase.getPurchaseTime() + (1000L * 60 * 60 * 24 * 30))); // add a month
                }
            }, throwable -> {
                ThrowableExtension.printStackTrace(throwable);
            });
        }
    }


    // Get all of the purchase details from the store and record them.
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases");
        Runnable queryToExecute = () -> {
            long time = System.currentTimeMillis();
            // The query is synchronous and runs on whichever thread runs this runnable: the
            // caller's thread when already connected, or the setup callback otherwise.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
            // If there are subscriptions supported, we add subscription rows as well
            if (areSubscriptionsSupported()) {
                Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                Log.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                Log.i(TAG, "Querying subscriptions result code: " + subscriptionResult.getResponseCode()
                        + " res: " + subscriptionResult.getPurchasesList().size() );

                if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    // Subscription purchases are appended to the in-app list, but the merged
                    // result keeps the in-app response code. If the in-app query failed, these
                    // purchases are discarded in onQueryPurchasesFinished.
                    purchasesResult.getPurchasesList().addAll(
                            subscriptionResult.getPurchasesList());
                }
                else {
                    Log.e(TAG, "Got an error response trying to query subscription purchases");
                }
            }
            else if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported");
            }
            else {
                Log.w(TAG, "queryPurchases() got an error response code: "
                        + purchasesResult.getResponseCode());
            }
            // Every branch ends here; the in-app response code alone decides whether the purchases
            // are applied.
            onQueryPurchasesFinished(purchasesResult);
        };

        executeServiceRequest(queryToExecute);
    }

    public boolean areSubscriptionsSupported() {
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        // Any code other than OK counts as unsupported, including a disconnected service.
        return responseCode == BillingClient.BillingResponse.OK;
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        Log.d(TAG, "onQueryPurchasesFinished");

        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        // Sends the queried purchases through the same path as live updates, so restored and new
        // purchases are stored and announced the same way.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());

    }



    public void initSubscriptionFlow(){
        // Always buys the configured premium package as a subscription.
        initiatePurchaseFlow(ApplicationManager.getInstance().getApplication().getPremiumPackageId(), BillingClient.SkuType.SUBS);
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        // A null oldSkus means a plain purchase rather than a replacement.
        initiatePurchaseFlow(skuId, null, billingType);
    }


    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
                                     final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).setOldSkus(oldSkus).build();

                // The result of the launch is not checked. The outcome arrives later through
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    private void executeServiceRequest(Runnable runnable) {
        // When connected, the request runs at once on the caller's thread. Otherwise one reconnect
        // is attempted, and the request runs only if that setup returns OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Premium means the configured package id has a recorded purchase. When ApplicationManager,
     * its application or the package id is null, the user counts as premium; for example, an app
     * with no premium package returns true here.
     */
    public boolean isPremiumUser(){
        if (ApplicationManager.getInstance() != null
                && ApplicationManager.getInstance().getApplication() != null
                && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null) {
            return this.purchaseMap.get(ApplicationManager.getInstance().getApplication().getPremiumPackageId()) != null;
        }
        // No premium package configured: treated as premium
        return true;
    }

    public boolean isAdsFree(){
        // Unlike isPremiumUser, this also requires a configured package id. An app with no premium
        // package is premium by isPremiumUser but not ads-free.
        return isPremiumUser() && ApplicationManager.getInstance() != null
                && ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null;

    }


    public void clean(){
        // Only drops the activity reference; the billing client, purchase map and subject are left
        // as they are.
        activity = null;
    }
}
