package com.fenvitor.player.library.ui.engine.views.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

/**
 * Fired by the alarm PlayerManager.handleAlarm sets: starts the alarm's stream. When the alarm
 * state no longer knows its stream (the app was restarted in between), the stream is looked up
 * by the address the alarm carries among the last station's channels.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    // extra put by PlayerManager.handleAlarm
    static final String EXTRA_STREAM_TO_PLAY = "StreamToPlay";

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmState alarmState = PlayerManager.getInstance().getAlarmState();
        if (alarmState.getStreamToPlay() == null) {
            Stream stream = findStream(intent.getStringExtra(EXTRA_STREAM_TO_PLAY));
            if (stream == null) {
                Log.w(TAG, "alarm without a stream to play");
                return;
            }
            alarmState.setStreamToPlay(stream);
        }
        Log.d(TAG, "alarm: playing " + alarmState.getStreamToPlayUrl());
        PlayerManager.getInstance().playAlarmStream();
    }

    private Stream findStream(String url) {
        if (url == null || ChannelsManager.getInstance() == null) {
            return null;
        }
        List<Channel> channels = ChannelsManager.getInstance().getChannels(ApplicationManager.getLastStationId());
        if (channels != null) {
            for (Channel channel : channels) {
                for (Stream stream : channel.getStreams()) {
                    if (url.equals(stream.getUrl())) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }
}
