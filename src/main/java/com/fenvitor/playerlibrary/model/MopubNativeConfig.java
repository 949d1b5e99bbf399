package com.fenvitor.playerlibrary.model;

/**
 * A MoPub native ad.
 */
public class MopubNativeConfig extends NativeAdConfig {
}
