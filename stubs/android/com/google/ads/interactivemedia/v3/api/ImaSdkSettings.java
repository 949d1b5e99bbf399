// Stand-in for the Google IMA SDK's ImaSdkSettings (interactivemedia v3), which cannot run here: the settings
// handed to the stand-in AdsLoader; the app sets none.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    public ImaSdkSettings() {
    }
}
