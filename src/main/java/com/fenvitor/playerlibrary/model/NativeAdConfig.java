package com.fenvitor.playerlibrary.model;

/**
 * A native ad.
 */
public abstract class NativeAdConfig extends LayoutAdConfig {
}
