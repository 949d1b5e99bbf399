package com.fenvitor.playerlibrary.model;

/**
 * A DFP VAST ad played in the player; adUnit is the ad tag URL.
 */
public class DFPVastConfig extends EmbeddedAdConfig {
}
