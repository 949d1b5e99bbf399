package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

/**
 * The program schedule of a station (stations/{id}/schedule).
 */
public class Schedule implements Serializable {
}
