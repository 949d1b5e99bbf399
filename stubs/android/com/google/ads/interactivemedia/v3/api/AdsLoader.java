// Stand-in for the Google IMA SDK's AdsLoader (interactivemedia v3), which cannot run here: a request fetches
// nothing; on the main thread its loaded listeners get a stand-in AdsManager for a placeholder ad, or, when the
// request has no tag URL or no container to show it in, its error listeners get the reason.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
        Log.d(TAG, "requestAds " + request.getAdTagUrl() + ": placeholder, nothing fetched");
        mainHandler.post(() -> {
            if (request.getAdTagUrl() == null || request.getAdTagUrl().isEmpty()) {
                reportError("no ad tag URL");
            } else if (request.getAdDisplayContainer() == null || request.getAdDisplayContainer().getAdContainer() == null) {
                reportError("no ad container");
            } else {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request.getAdDisplayContainer()));
                for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    private void reportError(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(message));
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.onAdError(event);
        }
    }
}
