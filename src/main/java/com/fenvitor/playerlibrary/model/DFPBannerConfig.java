package com.fenvitor.playerlibrary.model;

/**
 * A DFP banner.
 */
public class DFPBannerConfig extends BannerAdConfig {
}
