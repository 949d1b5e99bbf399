package com.fenvitor.playerlibrary.model;

/**
 * A DFP native ad.
 */
public class DFPNativeConfig extends NativeAdConfig {
}
