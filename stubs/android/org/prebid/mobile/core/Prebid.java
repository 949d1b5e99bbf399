// Stand-in for Prebid Mobile's Prebid (org.prebid.mobile.core), which cannot run here: it holds no auction, so
// no bid is ever attached. init() checks and records the ad units; attachBidsWhenReady hands the request back
// unchanged, on the main thread, as a real auction with no bids would once it is done.
package org.prebid.mobile.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Prebid {

    private static final String TAG = "Prebid";

    /** Told when the bids for a request are attached (here: none). */
    public interface OnAttachCompleteListener {
        void onAttachComplete(Object adObj);
    }

    private static final List<AdUnit> adUnits = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Prebid() {
    }

    public static synchronized void init(Context context, ArrayList<AdUnit> units, String accountId) throws PrebidException {
        if (accountId == null || accountId.isEmpty()) {
            throw new PrebidException("Please set an account id");
        }
        if (units == null || units.isEmpty()) {
            throw new PrebidException("Please provide at least one ad unit");
        }
        adUnits.clear();
        adUnits.addAll(units);
        Log.d(TAG, "init " + accountId + " " + adUnits + ": no auction is held here");
    }

    public static void attachBids(Object adObj, String adUnitCode, Context context) {
        Log.d(TAG, "attachBids " + adUnitCode + ": no bids");
    }

    public static void attachBidsWhenReady(final Object adObj, String adUnitCode, final OnAttachCompleteListener listener,
                                           int timeOut, Context context) {
        Log.d(TAG, "attachBidsWhenReady " + adUnitCode + ": no bids");
        mainHandler.post(() -> listener.onAttachComplete(adObj));
    }

    public static void detachUsedBid(Object adObj) {
        Log.d(TAG, "detachUsedBid: no bid attached");
    }
}
