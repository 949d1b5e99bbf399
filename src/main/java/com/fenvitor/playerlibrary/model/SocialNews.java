package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

/**
 * Social news of a station (stations/{id}/news).
 */
public class SocialNews implements Serializable {
}
