// Stand-in for the Google IMA SDK's Ad (interactivemedia v3), which cannot run here: the placeholder ad; its
// content type says whether it stands for an audio ad (with companions) or a video ad.
package com.google.ads.interactivemedia.v3.api;

public class Ad {

    private final String contentType;

    Ad(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
