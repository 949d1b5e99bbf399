package com.fenvitor.playerlibrary.model;

/**
 * A Prebid interstitial.
 */
public class PrebidInterstitialConfig extends TriggeredAdConfig {
}
