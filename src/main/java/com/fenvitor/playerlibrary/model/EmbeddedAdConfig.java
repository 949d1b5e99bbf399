package com.fenvitor.playerlibrary.model;

/**
 * A triggered ad played inside the player (audio or video).
 */
public abstract class EmbeddedAdConfig extends TriggeredAdConfig {
}
