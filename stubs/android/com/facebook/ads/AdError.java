// Stand-in for Facebook Audience Network's AdError (com.facebook.ads), which cannot run here: why a stand-in ad
// could not load.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
