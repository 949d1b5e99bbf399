/*
 * Adds the call-to-listen button and its help dialog to a player view. The constructor finds the
 * button, shows it only when CTLManager has a phone number for the player's station, and
 * subscribes to PlayerManager entry events. When an error event arrives and the help has not been
 * shown yet, the dialog opens at once if the player is opened; otherwise a static flag is set and
 * a "show_player" action is posted, and onOpened shows the dialog later. clean must be called to
 * unsubscribe and release the view.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;

import rx.Subscription;
import rx.functions.Action1;

public class PlayerViewCTLUtil {
	private static final String TAG = PlayerViewCTLUtil.class.getSimpleName();
	private PlayerView playerView;
	/**
	 * Per-instance guard. It is set when the dialog is shown, so later error events on this
	 * instance do not open it again.
	 */
	private boolean ctlHelpShowed = false;
	/**
	 * Static, so it is shared by every instance. It is raised when an error arrives while the
	 * player is closed, and lowered whenever the dialog is shown.
	 */
	private static boolean showCTLHelpOnOpen=false;
	private ImageView callToListenBtn;
	private Subscription subscription;//player manager events subscription

	public PlayerViewCTLUtil(PlayerView playerView){
		this.playerView = playerView;

		callToListenBtn = (ImageView) playerView.getView().findViewById(R.id.call_to_listen_button);

		// The subscription is kept so that clean can unsubscribe. The callback refers to
		// playerView through the outer instance, so it must not fire after clean has nulled it.
		this.subscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
			@Override
			public void call(EntryEvent entryEvent) {
				// Only ERROR events whose entry has a non-null id count. Events of any other state
				// are ignored.
				if(entryEvent.getState()!=null && entryEvent.getState() == EntryEvent.State.ERROR && entryEvent.getEntry()!=null && entryEvent.getEntry().getId()!=null) {
					if (!PlayerViewCTLUtil.this.ctlHelpShowed) {
						if (PlayerViewCTLUtil.this.playerView.isOpened()) {
							//player is visible
							showCTLHelpDialog();
						} else {
							//call to listen dialog will be shown when player is visible
							showCTLHelpOnOpen = true;
							// Asks the rest of the UI to open the player. When that happens
							// onOpened sees the raised flag and shows the dialog.
							GeneralActionBus.getInstance().post("show_player");
						}
					}
				}
			}
		});

		final Station station = playerView.getStation();

		// The button's visibility is decided once, here. If the phone is empty the button stays
		// INVISIBLE but still takes up its space in the layout.
		final String phone = CTLManager.getInstance().getPhone(station.getId());
		if(!StringUtil.isStringEmpty(phone)) {
			callToListenBtn.setVisibility(View.VISIBLE);
			callToListenBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CTLManager.getInstance().call(PlayerViewCTLUtil.this.playerView.getContext(),PlayerViewCTLUtil.this.playerView.getFragmentManager(),station);
				}
			});
		}else {
			// call to listen not possible
			callToListenBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Synchronized together with onOpened. Both flags are updated before the phone lookup, so an
	 * empty phone only logs and is not retried.
	 */
	private synchronized void showCTLHelpDialog() {
		this.ctlHelpShowed=true;
		showCTLHelpOnOpen = false;

		final int[] pos = new int[2];

		//determine button position on screen
		callToListenBtn.getLocationOnScreen(pos);

		String phone;
		phone = CTLManager.getInstance().getPhone(playerView.getStationId());
		if(StringUtil.isStringEmpty(phone)){
			Log.d(TAG,"showCTLHelpDialog: No phone available for station: "+playerView.getStationId());
		}else {
			// The dialog is anchored to the button's on-screen x. Its y is moved up by the
			// an_player_ctl_help_offset dimension, because screen y grows downward.
			CTLHelpDialog dialog = CTLHelpDialog.newInstance( pos[0],pos[1]-playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_ctl_help_offset), playerView.getStationId(),phone);
			Util.showDialog(playerView.getFragmentManager(), dialog, "dialog");
		}
	}

	/**
	 * Called when the player becomes visible. It shows a dialog that was deferred by an error that
	 * arrived while the player was closed.
	 */
	public synchronized void onOpened(){
		if(showCTLHelpOnOpen){
			showCTLHelpDialog();
		}
	}

	/**
	 * Clears the click listener, ends the entry-event subscription and drops the view reference.
	 * The null checks let it run more than once.
	 */
	public void clean(){
		if(callToListenBtn!=null) callToListenBtn.setOnClickListener(null);

		if(this.subscription!=null){
			this.subscription.unsubscribe();
			this.subscription = null;
		}

		this.playerView = null;
	}
}
