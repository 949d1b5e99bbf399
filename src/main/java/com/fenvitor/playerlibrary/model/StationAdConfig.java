/*
 * Groups advertising settings for a station as a serializable bean read and written by Jackson
 * through the annotated getters. It holds a list of station-level entries plus four string-keyed
 * maps: three hold ad configs and one holds lists of strings. equals, hashCode and toString cover
 * all five fields in the same order, so a new field must be added to each of them.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationAdConfig implements Serializable {

  /**
   * A named managed reference: Jackson writes the list as nested content and links it to any
   * matching back reference when reading.
   */
  @JsonManagedReference("advertisingConfigStationAdConfig")
  @ApiModelProperty(value = "")
  private List<AdvertisingConfig> stationAds = new ArrayList<AdvertisingConfig>();
    
    /**
     * Each key maps to a whole list of configs. Map equality ignores key order, but each list
     * inside compares in order.
     */
    @ApiModelProperty(value = "")
    private Map<String, List<AdvertisingConfig>> channelAds = new HashMap<String, List<AdvertisingConfig>>();
    
    @ApiModelProperty(value = "")
    private Map<String, List<AdvertisingConfig>> streamAds = new HashMap<String, List<AdvertisingConfig>>();
    
    /**
     * Unlike the two maps above, each key here holds a single config rather than a list.
     */
    @ApiModelProperty(value = "")
    private Map<String, AdvertisingConfig> viewAds = new HashMap<String, AdvertisingConfig>();
    
    @ApiModelProperty(value = "")
    private Map<String, List<String>> dfpKeyTags = new HashMap<String, List<String>>();


    /**
     * The no-argument constructor leaves every collection empty rather than null, so a payload
     * that omits a key still yields an empty collection.
     */
    public StationAdConfig () {
    }

  @JsonProperty("stationAds")
  public List<AdvertisingConfig> getStationAds() {
    return stationAds;
  }
  public void setStationAds(List<AdvertisingConfig> stationAds) {
    this.stationAds = stationAds;
  }

  @JsonProperty("channelAds")
  public Map<String, List<AdvertisingConfig>> getChannelAds() {
    return channelAds;
  }
  public void setChannelAds(Map<String, List<AdvertisingConfig>> channelAds) {
    this.channelAds = channelAds;
  }

  @JsonProperty("streamAds")
  public Map<String, List<AdvertisingConfig>> getStreamAds() {
    return streamAds;
  }
  public void setStreamAds(Map<String, List<AdvertisingConfig>> streamAds) {
    this.streamAds = streamAds;
  }

  @JsonProperty("viewAds")
  public Map<String, AdvertisingConfig> getViewAds() {
    return viewAds;
  }
  public void setViewAds(Map<String, AdvertisingConfig> viewAds) {
    this.viewAds = viewAds;
  }

  @JsonProperty("dfpKeyTags")
  public Map<String, List<String>> getDfpKeyTags() {
    return dfpKeyTags;
  }
  public void setDfpKeyTags(Map<String, List<String>> dfpKeyTags) {
    this.dfpKeyTags = dfpKeyTags;
  }



  /**
   * Needs the exact same class and all five fields equal through the null-safe helper below.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StationAdConfig stationAdConfig = (StationAdConfig) o;
    return equals(stationAds, stationAdConfig.stationAds)&&
        equals(channelAds, stationAdConfig.channelAds)&&
        equals(streamAds, stationAdConfig.streamAds)&&
        equals(viewAds, stationAdConfig.viewAds)&&
        equals(dfpKeyTags, stationAdConfig.dfpKeyTags);
  }

  /**
   * Uses the same 31-based fold as the other models, starting from 1 because the array is never
   * null; empty collections and null fields hash differently (an empty list or map hashes to 1,
   * null to 0).
   */
  @Override
  public int hashCode() {
    int result = 0;
        Object[] fields = { stationAds, channelAds, streamAds, viewAds, dfpKeyTags };
        if (fields != null) {
            result = 1;
            for (Object element : fields)
            result = result * 31 + (element == null ? 0 : element.hashCode());
        }
        return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class StationAdConfig {\n");
    
    sb.append("    stationAds: ").append(toIndentedString(stationAds)).append("\n");
    sb.append("    channelAds: ").append(toIndentedString(channelAds)).append("\n");
    sb.append("    streamAds: ").append(toIndentedString(streamAds)).append("\n");
    sb.append("    viewAds: ").append(toIndentedString(viewAds)).append("\n");
    sb.append("    dfpKeyTags: ").append(toIndentedString(dfpKeyTags)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
  /**
   * Two nulls count as equal here, so an instance whose collections were set to null equals
   * another with the same nulls.
   */
  public static boolean equals(Object a, Object b) {
      return a == b || (a != null && a.equals(b));
  }
}
