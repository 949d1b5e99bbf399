package com.fenvitor.playerlibrary.model;

/**
 * A Facebook Audience Network interstitial.
 */
public class FacebookInterstitialConfig extends TriggeredAdConfig {
}
