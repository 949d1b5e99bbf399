package com.fenvitor.playerlibrary.model;

/**
 * An AdMob native ad.
 */
public class AdmobNativeConfig extends NativeAdConfig {
}
