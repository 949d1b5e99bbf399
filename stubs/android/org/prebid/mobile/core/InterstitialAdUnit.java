// Stand-in for Prebid Mobile's InterstitialAdUnit (org.prebid.mobile.core), which cannot run here.
package org.prebid.mobile.core;

public class InterstitialAdUnit extends AdUnit {

    public InterstitialAdUnit(String code, String configId) {
        super(code, configId);
    }

    @Override
    public String toString() {
        return "InterstitialAdUnit{" + getCode() + "}";
    }
}
