/*
 * Adds to AdvertisingConfig the rules for when a triggered ad plays: the events that trigger it,
 * the spacing rate, the freeTime after install, and a companion image. Trigger names convert
 * through TriggersEnum, whose values equal the constant names, so PLAY reads from and writes to
 * the JSON string "PLAY".
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad played on player or station events (interstitial, rewarded or embedded audio/video).
 */
public class TriggeredAdConfig extends AdvertisingConfig {

  /**
   * Starts empty, so a config whose JSON has no triggers lists no events; setTriggers stores the
   * caller's list itself.
   */
  @ApiModelProperty(value = "")
  private List<TriggersEnum> triggers = new ArrayList<TriggersEnum>();

  @ApiModelProperty(value = "Seconds between two triggered ads")
  private Long rate = null;

  @ApiModelProperty(value = "Seconds after install without triggered ads")
  private Long freeTime = null;

  @ApiModelProperty(value = "Image shown for this ad in a layout slot")
  private String companionAd = null;


  @JsonProperty("triggers")
  public List<TriggersEnum> getTriggers() {
    return triggers;
  }
  public void setTriggers(List<TriggersEnum> triggers) {
    this.triggers = triggers;
  }

  @JsonProperty("rate")
  public Long getRate() {
    return rate;
  }
  public void setRate(Long rate) {
    this.rate = rate;
  }

  @JsonProperty("freeTime")
  public Long getFreeTime() {
    return freeTime;
  }
  public void setFreeTime(Long freeTime) {
    this.freeTime = freeTime;
  }

  @JsonProperty("companionAd")
  public String getCompanionAd() {
    return companionAd;
  }
  public void setCompanionAd(String companionAd) {
    this.companionAd = companionAd;
  }

  /**
   * Allowed values of triggers
   */
  public enum TriggersEnum {
    
    PLAY ("PLAY"),
    
    PAUSE ("PAUSE"),
    
    STREAM_END ("STREAM_END"),
    
    SELECT_STATION ("SELECT_STATION");

    
    private String value;

    TriggersEnum (String v) {
        value = v;
    }

    @Override
    @JsonValue
    public String toString() {
        // As @JsonValue, this string is what Jackson writes for each trigger.
        return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match; null for null or an unknown string.
     */
    @JsonCreator
    public static TriggersEnum fromValue(String v) {
        // Checks the constants in declaration order: fromValue("STREAM_END") fails on PLAY and
        // PAUSE, then matches the third constant and returns STREAM_END.
        for (TriggersEnum b : TriggersEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }
}
