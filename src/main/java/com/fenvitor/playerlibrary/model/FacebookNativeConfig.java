package com.fenvitor.playerlibrary.model;

/**
 * A Facebook Audience Network native ad.
 */
public class FacebookNativeConfig extends NativeAdConfig {
}
