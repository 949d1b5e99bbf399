/*
 * Sets up the Cast route button in the player view and keeps it in sync with Google Cast
 * availability. The constructor hides the button when Google Play Services is missing or the
 * shared CastContext cannot be obtained. Otherwise it registers a listener that only logs cast
 * state changes, builds a route selector for the configured receiver id, and starts an active
 * MediaRouter scan. clean undoes both registrations, and canUseCast reports whether cast is usable
 * right now.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayerViewCastUtil {
	private static final String TAG = PlayerViewCastUtil.class.getSimpleName();

	private PlayerView playerView;

	private Context context;

	private MediaRouteButton mMediaRouteButton;

	private MediaRouter mMediaRouter;

	private MediaRouteSelector mMediaRouteSelector;

	private MediaRouter.Callback mMediaRouterCallback;

	private int mRouteCount = 0;

	private CastDevice mSelectedDevice;

	/**
	 * Stays null when Play Services is missing or getSharedInstance throws. canUseCast and clean
	 * both depend on that.
	 */
	private CastContext castContext = null;

	private CastStateListener castStateListener;

	public PlayerViewCastUtil(PlayerView playerView) {
		this.playerView = playerView;
		context = playerView.getContext();
		mMediaRouteButton = (MediaRouteButton) playerView.getView().findViewById(R.id.media_route_button);

		// without Google Play Services the cast button is hidden
		GoogleApiAvailability g = GoogleApiAvailability.getInstance();
		// Only SUCCESS counts as available. Any other ConnectionResult code hides the button.
		boolean isAvailable = g.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

		if (!isAvailable) {
			Log.d(TAG, "Google Play Services not available. Cast is not possible");
			mMediaRouteButton.setVisibility(View.GONE);
		} else {

			try {
				// Exceptions from getSharedInstance are printed and swallowed. castContext then
				// stays null and the next branch hides the button.
				castContext = CastContext.getSharedInstance(context);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (castContext == null) {
				mMediaRouteButton.setVisibility(View.GONE);
			} else {

				// Only logs state changes. It does not change the button or the player.
				castStateListener = newState -> {
					Log.i(TAG, "cast state = " + newState);
					if (newState != CastState.NO_DEVICES_AVAILABLE) {
						Log.d(TAG, "found cast devices");
					}
				};
				// log cast state changes
				castContext.addCastStateListener(castStateListener);

				// Configure Cast device discovery
				mMediaRouter = MediaRouter.getInstance(FacebookSdk.getApplicationContext());
				// The selector only matches routes that support the receiver application id read
				// from the google_cast_id string resource. The same selector is given to both the
				// button and the router callback.
				mMediaRouteSelector = new MediaRouteSelector.Builder()
						.addControlCategory(CastMediaControlIntent.categoryForCast(context.getResources().getString(R.string.google_cast_id)))
						.build();

				// Overrides onRouteSelected only to call super, so selecting a route does nothing
				// more here.
				mMediaRouterCallback = new MediaRouter.Callback() {
					@Override
					public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
						super.onRouteSelected(router, route);
					}
				};

				// Attach the MediaRouteSelector to the MediaRouteButton
				mMediaRouteButton.setRouteSelector(mMediaRouteSelector);
				// CALLBACK_FLAG_PERFORM_ACTIVE_SCAN keeps discovery running actively until clean
				// removes this callback.
				mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);


			}
		}
	}

	/**
	 * Ends the scan started in the constructor and removes the cast state listener. It does nothing
	 * when cast was never configured, since mMediaRouter stays null then.
	 */
	public void clean(){
		if(mMediaRouter!=null){
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}
		if(castContext!=null && castStateListener!=null){
			castContext.removeCastStateListener(castStateListener);
		}
	}

	/**
	 * Checks Play Services again on each call, so a later change in availability is seen. A failed
	 * castContext lookup at construction time still always returns false.
	 */
	public boolean canUseCast(){
		return castContext != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

}
