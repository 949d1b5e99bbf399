// Stand-in for the Google IMA SDK's AdDisplayContainer (interactivemedia v3), which cannot run here: where the
// stand-in ad shows its placeholder, and the companion slots it fills.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdDisplayContainer {

    private ViewGroup adContainer;
    private final List<CompanionAdSlot> companionSlots = new ArrayList<>();

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> slots) {
        companionSlots.clear();
        companionSlots.addAll(slots);
    }

    public Collection<CompanionAdSlot> getCompanionSlots() {
        return companionSlots;
    }
}
