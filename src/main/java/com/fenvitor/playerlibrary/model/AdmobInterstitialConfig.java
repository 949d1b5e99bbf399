package com.fenvitor.playerlibrary.model;

/**
 * An AdMob interstitial.
 */
public class AdmobInterstitialConfig extends TriggeredAdConfig {
}
