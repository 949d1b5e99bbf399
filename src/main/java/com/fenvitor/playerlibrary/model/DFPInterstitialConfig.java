package com.fenvitor.playerlibrary.model;

/**
 * A DFP interstitial.
 */
public class DFPInterstitialConfig extends TriggeredAdConfig {
}
