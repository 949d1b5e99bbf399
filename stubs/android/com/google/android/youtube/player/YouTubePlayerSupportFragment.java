// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (YouTubeAndroidPlayerApi), which
// cannot run here: the API plays through the YouTube app's service, which this device does not have. The
// fragment is a plain view saying so, and initialize() reports, on the main thread, onInitializationFailure with
// SERVICE_MISSING (the caller then reports a play error).
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String TAG = "YouTubePlayerFragment";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText("YouTube player not available");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        Log.d(TAG, "initialize: " + YouTubeInitializationResult.SERVICE_MISSING);
        mainHandler.post(() -> listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING));
    }
}
