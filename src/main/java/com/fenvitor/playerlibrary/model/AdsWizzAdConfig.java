package com.fenvitor.playerlibrary.model;

/**
 * An AdsWizz audio ad.
 */
public class AdsWizzAdConfig extends EmbeddedAdConfig {
}
