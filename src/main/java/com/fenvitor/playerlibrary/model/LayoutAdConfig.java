package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

/**
 * An ad shown inside the layout (banner or native).
 */
public class LayoutAdConfig extends AdvertisingConfig {

  @ApiModelProperty(value = "")
  private SizeEnum size = null;


  @JsonProperty("size")
  public SizeEnum getSize() {
    return size;
  }
  public void setSize(SizeEnum size) {
    this.size = size;
  }

  /**
   * Allowed values of size
   */
  public enum SizeEnum {
    
    SMALL ("SMALL"),
    
    MEDIUM ("MEDIUM"),
    
    LARGE ("LARGE");

    
    private String value;

    SizeEnum (String v) {
        value = v;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match; null for null or an unknown string.
     */
    @JsonCreator
    public static SizeEnum fromValue(String v) {
        for (SizeEnum b : SizeEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }
}
