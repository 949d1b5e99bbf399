// Stand-in for the Google IMA SDK's AdsManager (interactivemedia v3), which cannot run here: it plays a
// placeholder instead of a VAST ad. init() reports LOADED; start() puts a plain placeholder labelled "Ad" in the
// ad container, fills the companion slots with placeholders, and reports STARTED and CONTENT_PAUSE_REQUESTED;
// after PLACEHOLDER_DURATION_MS of being shown (pause() holds the time, resume() goes on) it takes them away and
// reports CONTENT_RESUME_REQUESTED and then COMPLETED. The placeholder stands for an audio ad when companion
// slots were given (content type "audio/placeholder"), otherwise for a video ad ("video/placeholder").
package com.google.ads.interactivemedia.v3.api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    static final long PLACEHOLDER_DURATION_MS = 5000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdDisplayContainer container;
    private final Ad ad;
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final Runnable endRunnable = this::end;
    private TextView placeholder;
    private long remainingMs = PLACEHOLDER_DURATION_MS;
    private long shownSince;
    private boolean destroyed;

    AdsManager(AdDisplayContainer container) {
        this.container = container;
        ad = new Ad(container.getCompanionSlots().isEmpty() ? "video/placeholder" : "audio/placeholder");
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void init() {
        mainHandler.post(() -> fire(AdEvent.AdEventType.LOADED));
    }

    public void start() {
        if (destroyed || placeholder != null) {
            return;
        }
        ViewGroup adContainer = container.getAdContainer();
        placeholder = new TextView(adContainer.getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        adContainer.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (CompanionAdSlot slot : container.getCompanionSlots()) {
            slot.fill();
        }
        fire(AdEvent.AdEventType.STARTED);
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        shownSince = SystemClock.uptimeMillis();
        mainHandler.postDelayed(endRunnable, remainingMs);
    }

    public void pause() {
        if (placeholder != null && shownSince > 0) {
            mainHandler.removeCallbacks(endRunnable);
            remainingMs = Math.max(0L, remainingMs - (SystemClock.uptimeMillis() - shownSince));
            shownSince = 0;
        }
    }

    public void resume() {
        if (placeholder != null && shownSince == 0 && !destroyed) {
            shownSince = SystemClock.uptimeMillis();
            mainHandler.postDelayed(endRunnable, remainingMs);
        }
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        removePlaceholders();
        eventListeners.clear();
        errorListeners.clear();
    }

    private void end() {
        removePlaceholders();
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.COMPLETED);
    }

    private void removePlaceholders() {
        if (placeholder != null) {
            if (placeholder.getParent() != null) {
                ((ViewGroup) placeholder.getParent()).removeView(placeholder);
            }
            placeholder = null;
        }
        for (CompanionAdSlot slot : container.getCompanionSlots()) {
            slot.clear();
        }
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
