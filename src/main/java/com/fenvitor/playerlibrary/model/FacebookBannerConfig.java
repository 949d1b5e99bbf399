package com.fenvitor.playerlibrary.model;

/**
 * A Facebook Audience Network banner.
 */
public class FacebookBannerConfig extends BannerAdConfig {
}
