package com.fenvitor.player.library.ui.engine.views.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.fenvitor.player.library.managers.media.PlayerManager;

/**
 * PRIVATE Helper class for PlayerView that handles the audio output: while the player is shown,
 * playback pauses when the sound would suddenly move to the speaker (headphones unplugged,
 * Bluetooth output lost).
 */
public class PlayerViewAudioUtil {
    private final static String TAG = PlayerViewAudioUtil.class.getSimpleName();

    private final Context context;
    private BroadcastReceiver becomingNoisyReceiver;

    public PlayerViewAudioUtil(PlayerView pv) {
        context = pv.getContext();
        becomingNoisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && PlayerManager.getInstance().isPlaying()) {
                    Log.d(TAG, "audio output lost, pausing");
                    PlayerManager.getInstance().pause();
                }
            }
        };
        context.registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public void clean() {
        if (becomingNoisyReceiver != null) {
            context.unregisterReceiver(becomingNoisyReceiver);
            becomingNoisyReceiver = null;
        }
    }
}
