// Stand-in for MoPub's MoPubErrorCode (com.mopub.mobileads), which cannot run here: why a stand-in ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID("No ad unit id was given.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
