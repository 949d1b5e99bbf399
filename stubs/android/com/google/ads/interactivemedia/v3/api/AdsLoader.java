// Stand-in for the Google IMA SDK's AdsLoader (interactivemedia v3), which cannot run here: a request fetches its
// ad tag URL off the main thread, as the SDK does first; when that answers, its loaded listeners get, on the main
// thread, a stand-in AdsManager for a placeholder ad. When the fetch fails, or the request has no tag URL or no
// container to show it in, its error listeners get the reason.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    private static final String TAG = "AdsLoader";

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void requestAds(final AdsRequest request) {
        Log.d(TAG, "requestAds " + request.getAdTagUrl());
        new Thread(() -> {
            String adTagUrl = request.getAdTagUrl();
            final String failure = adTagUrl == null || adTagUrl.isEmpty() ? "no ad tag URL" : fetch(adTagUrl);
            mainHandler.post(() -> {
                if (failure != null) {
                    reportError(failure);
                } else if (request.getAdDisplayContainer() == null || request.getAdDisplayContainer().getAdContainer() == null) {
                    reportError("no ad container");
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request.getAdDisplayContainer()));
                    for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            });
        }, TAG).start();
    }

    // Requests the ad tag URL; gives why it failed, or null when it answered.
    private static String fetch(String adTagUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
            int code = connection.getResponseCode();
            // the placeholder is shown whatever the ad tag holds
            return code / 100 == 2 ? null : "ad tag answered " + code;
        } catch (IOException e) {
            return "ad tag failed: " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportError(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(message));
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.onAdError(event);
        }
    }
}
