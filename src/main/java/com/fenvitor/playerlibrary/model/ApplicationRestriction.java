package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

/**
 * A restriction of an application (applications/{name}/restrictions).
 */
public class ApplicationRestriction implements Serializable {
}
