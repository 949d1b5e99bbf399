package com.fenvitor.playerlibrary.model;

/**
 * A Prebid banner (accountId and configId name the Prebid setup).
 */
public class PrebidBannerConfig extends BannerAdConfig {
}
