package com.fenvitor.playerlibrary.model;

/**
 * A MoPub interstitial.
 */
public class MopubInterstitialConfig extends TriggeredAdConfig {
}
