// Stand-in for the Google IMA SDK's AdError (interactivemedia v3), which cannot run here: why the stand-in could
// not show its placeholder ad.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
