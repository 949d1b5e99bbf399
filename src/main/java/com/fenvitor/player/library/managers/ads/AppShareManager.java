/*
 * Decides when to offer the share dialog and runs the Facebook share it leads to. Three saved
 * values in a private SharedPreferences file drive the decision: do_not_share, set from the dialog
 * checkbox; shared, set after a successful Facebook post; and last, the time of the last offer.
 * shareApp checks them and shows AppShareDialog, which then calls back into setDoNotShare and
 * executeShareAction. initialize must run before getInstance is used.
 */
package com.fenvitor.player.library.managers.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

public class AppShareManager {
    private static final String TAG = AppShareManager.class.getSimpleName();

    private static AppShareManager instance;
    private static final String KEY_DO_NOT_SHARE = "do_not_share";
    private static final String KEY_SHARED = "shared";
    private static final String KEY_LAST = "last";

    private SharedPreferences preferences;
    private boolean useAppInvite = false;
    /**
     * Time of the last offer in milliseconds since the epoch, mirrored to KEY_LAST.
     */
    private long lastShow = 0;
    /**
     * Minimum gap in milliseconds between offers.
     */
    private long showLimit = 0;

    public static AppShareManager getInstance() {
        return instance;
    }
    public static void initialize(Context context) {
        instance = new AppShareManager(context);
    }
    private AppShareManager(Context context) {
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // On first launch no time is stored, so now is saved; this delays the first offer by a
        // full showLimit instead of showing it at once.
        lastShow = preferences.getLong(KEY_LAST, -1);
        if (lastShow == -1) {
            lastShow = System.currentTimeMillis();
            preferences.edit().putLong(KEY_LAST, lastShow).apply();
        }
        preferences.edit().putLong(KEY_LAST, lastShow).apply();
        // The resource is in seconds; for example, 86400 gives 86,400,000 ms. The product is
        // computed as long, so large values do not overflow.
        showLimit = context.getResources().getInteger(R.integer.an_share_dialog_limit) * 1000L;
    }

    /**
     * Returns true only when the dialog was shown. Example with a limit of 86,400,000 ms: 9 hours
     * after the last offer, now - lastShow is 32,400,000, which is not greater than the limit, so
     * nothing happens. After 25 hours the dialog shows and lastShow is reset, whatever the user
     * then answers.
     */
    public boolean shareApp(FragmentManager fragmentManager) {
        Log.d(TAG,"shareApp");
        boolean ret = false;
        if (!preferences.getBoolean(KEY_DO_NOT_SHARE, false)) {
            if (!preferences.getBoolean(KEY_SHARED, false)) {
                long now = System.currentTimeMillis();
                if ((now - lastShow) > showLimit) {
                    AppShareDialog appShareDialog = new AppShareDialog();
                    appShareDialog.show(fragmentManager, "dialog");
                    ret = true;
                    lastShow = System.currentTimeMillis();
                    preferences.edit().putLong(KEY_LAST, lastShow).apply();
                } else {
                    // ignore, too soon
                }
            } else {
                // ignore, previously shared
            }
        } else {
            // ignore, do not share
        }
        return ret;
    }

    public void executeShareAction(Activity activity) {
        // Uses the same last station id as the dialog's analytics; the share paths below read from
        // this station, so it is expected to resolve to a Station.
        final Station station = StationManager.getInstance().getStation(ApplicationManager.getLastStationId());
        if (useAppInvite) {
            AppInviteContent.Builder contentBuilder = new AppInviteContent.Builder();
            contentBuilder.setApplinkUrl(ShareManager.getInstance().getShareURL(station));
            contentBuilder.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID");
            if (station.getImages() != null && !StringUtil.isStringEmpty(station.getImages().getPoster())) {
                contentBuilder.setPreviewImageUrl(station.getImages().getPoster());
            }
            AppInviteDialog.show(activity, contentBuilder.build());
        } else {
            // Link share: the content URL and the quote both come from ShareManager for the
            // current station.
            ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
            contentBuilder.setContentUrl(Uri.parse(ShareManager.getInstance().getShareURL(station)));
            contentBuilder.setQuote(ShareManager.getInstance().getShareMessage(station));
            ShareDialog shareDialog = new ShareDialog(activity);
            // Results arrive through the CallbackManager from FacebookManagerChat, so that manager
            // must receive the activity's results for onSuccess to fire.
            shareDialog.registerCallback(
                    FacebookManagerChat.getInstance().getCallbackManager(),
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.d(TAG, "onSuccess");
                            AnalyticsManager.getInstance().trackShareAction(station, null, "facebookPost");
                            // Only a confirmed post sets shared, which stops all further offers;
                            // cancel or error leaves it unset, so the dialog can be offered again
                            // after the limit.
                            preferences.edit().putBoolean(KEY_SHARED, true).apply();
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "onCancel");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e(TAG, "error while sharing", error);
                        }
                    });
            shareDialog.show(contentBuilder.build());
        }
    }

    /**
     * This class never clears the flag, so once set, shareApp stops offering for as long as these
     * preferences are kept.
     */
    public void setDoNotShare() {
        preferences.edit().putBoolean(KEY_DO_NOT_SHARE, true).apply();
    }
}
