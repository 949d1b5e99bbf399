/*
 * Holds the fields that every kind of ad setup shares: an id, the network's ad unit, Prebid config
 * and account ids, targeting keywords and the disable flag. Subclasses add only what their kind
 * needs, such as the size that layout ads carry, and Jackson picks the concrete subclass while it
 * reads the JSON. Each getter carries @JsonProperty, so the JSON keys match the field names both
 * when reading and when writing.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad setup of a station. The JSON "type" property names the kind and Jackson reads it into
 * that subclass; a config without a type, or with a type this version does not know, stays a plain
 * AdvertisingConfig, which only matters through disableAds (both triggered and layout ads off).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type",
    defaultImpl = AdvertisingConfig.class)
@JsonSubTypes({
    // The name advertising maps to this base class, so an explicit advertising type reads the same
    // as a missing one. The abstract BannerAdConfig, NativeAdConfig and EmbeddedAdConfig have no
    // name here, so JSON can only select their concrete subclasses.
    @JsonSubTypes.Type(value = AdvertisingConfig.class, name = "advertising"),
    @JsonSubTypes.Type(value = LayoutAdConfig.class, name = "layout"),
    @JsonSubTypes.Type(value = TriggeredAdConfig.class, name = "triggered"),
    @JsonSubTypes.Type(value = AdmobBannerConfig.class, name = "admob_banner"),
    @JsonSubTypes.Type(value = AdmobInterstitialConfig.class, name = "admob_interstitial"),
    @JsonSubTypes.Type(value = AdmobNativeConfig.class, name = "admob_native"),
    @JsonSubTypes.Type(value = AdmobRewardedConfig.class, name = "admob_rewarded"),
    @JsonSubTypes.Type(value = DFPBannerConfig.class, name = "dfp_banner"),
    @JsonSubTypes.Type(value = DFPInterstitialConfig.class, name = "dfp_interstitial"),
    @JsonSubTypes.Type(value = DFPNativeConfig.class, name = "dfp_native"),
    @JsonSubTypes.Type(value = DFPVastConfig.class, name = "dfp_vast"),
    @JsonSubTypes.Type(value = FacebookBannerConfig.class, name = "facebook_banner"),
    @JsonSubTypes.Type(value = FacebookInterstitialConfig.class, name = "facebook_interstitial"),
    @JsonSubTypes.Type(value = FacebookNativeConfig.class, name = "facebook_native"),
    @JsonSubTypes.Type(value = MopubBannerConfig.class, name = "mopub_banner"),
    @JsonSubTypes.Type(value = MopubInterstitialConfig.class, name = "mopub_interstitial"),
    @JsonSubTypes.Type(value = MopubNativeConfig.class, name = "mopub_native"),
    @JsonSubTypes.Type(value = PrebidBannerConfig.class, name = "prebid_banner"),
    @JsonSubTypes.Type(value = PrebidInterstitialConfig.class, name = "prebid_interstitial"),
    @JsonSubTypes.Type(value = AdsWizzAdConfig.class, name = "adswizz")
})
public class AdvertisingConfig implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  // The unit the ad network loads; a DFPVastConfig puts its ad tag URL here instead of a unit id.
  @ApiModelProperty(value = "")
  private String adUnit = null;

  @ApiModelProperty(value = "Prebid config id")
  private String configId = null;

  @ApiModelProperty(value = "Prebid account id")
  private String accountId = null;

  // Starts as an empty list, so a JSON object without keywords still gives an empty list; an
  // explicit JSON null or setKeywords(null) leaves null instead.
  @ApiModelProperty(value = "")
  private List<String> keywords = new ArrayList<String>();

  // Null when the JSON has no disableAds, so callers test with Boolean.TRUE.equals or check for
  // null first, because unboxing null throws NullPointerException.
  @ApiModelProperty(value = "Turns the ads of this kind off for the channel or stream")
  private Boolean disableAds = null;

  /**
   * Set by Jackson to the StationAdConfig whose stationAds list holds this config; never written out.
   */
  @JsonBackReference("advertisingConfigStationAdConfig")
  private StationAdConfig stationAdConfig = null;


  @JsonProperty("id")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("adUnit")
  public String getAdUnit() {
    return adUnit;
  }
  public void setAdUnit(String adUnit) {
    this.adUnit = adUnit;
  }

  @JsonProperty("configId")
  public String getConfigId() {
    return configId;
  }
  public void setConfigId(String configId) {
    this.configId = configId;
  }

  @JsonProperty("accountId")
  public String getAccountId() {
    return accountId;
  }
  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  // Returns the stored list itself, so adding to or removing from the result changes this config.
  @JsonProperty("keywords")
  public List<String> getKeywords() {
    return keywords;
  }
  public void setKeywords(List<String> keywords) {
    this.keywords = keywords;
  }

  @JsonProperty("disableAds")
  public Boolean getDisableAds() {
    return disableAds;
  }
  public void setDisableAds(Boolean disableAds) {
    this.disableAds = disableAds;
  }
}
