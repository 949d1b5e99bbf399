/*
 * Holds an application's configuration as a serializable bean that Jackson fills from JSON through
 * the annotated getters and the plain setters. It holds ad identifiers, store links, flags, a
 * station-selector choice, and nested images, localizations and stations. The fields feed equals,
 * hashCode and toString, which all walk the same sixteen fields in the same order. So a field
 * added here must also be added to all three to keep equal objects hashing alike. Each list starts
 * empty rather than null, but setters accept null and every method below tolerates it.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Application implements Serializable  {
  
  
  @ApiModelProperty(value = "The display name of the application")
  private String name = null;
  
  
  @ApiModelProperty(value = "")
  private String defaultStationId = null;
  
  
  @ApiModelProperty(value = "")
  private String analytics = null;
  
  
  @ApiModelProperty(value = "")
  private String admob = null;
  
  
  @ApiModelProperty(value = "")
  private String interstitalAdmob = null;
  
  
  /**
   * A boxed Long, so the null default stays distinct from an explicit zero; the model itself does
   * no range check or unit conversion.
   */
  @ApiModelProperty(value = "The interstitial ad should not appear in this time interval")
  private Long interstitalFreeSeconds = null;
  
  
  @ApiModelProperty(value = "")
  private String latestVersion = null;
  
  
  @ApiModelProperty(value = "")
  private String appStoreUrl = null;
  
  
  @ApiModelProperty(value = "")
  private String playStoreUrl = null;
  
  @ApiModelProperty(value = "")
  private String premiumPackageId = null;
  /**
   * Jackson writes a managed reference as normal nested content and, when reading, links it to any
   * back reference declared under the same name on the other side.
   */
  @JsonManagedReference("imagesApplication")
  @ApiModelProperty(value = "")
  private Images images = null;
  
  
  /**
   * Starts as false rather than null, so a payload that omits the key leaves false in place.
   */
  @ApiModelProperty(value = "")
  private Boolean autoplay = false;
  
  
  @ApiModelProperty(value = "")
  private Boolean payfoneAuthRequired = false;
  
  
  /**
   * Remains null until set; an unrecognised JSON string also becomes null through
   * StationSelectorEnum.fromValue.
   */
  @ApiModelProperty(value = "")
  private StationSelectorEnum stationSelector = null;


  @JsonManagedReference("localizationApplication")
  @ApiModelProperty(value = "")
  private List<Localization> localizations = new ArrayList<Localization>();


  @JsonManagedReference("stationApplication")
  @ApiModelProperty(value = "")
  private List<Station> stations = new ArrayList<Station>();


  /**
   * The display name of the application
   **/
  @JsonProperty("name")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty("defaultStationId")
  public String getDefaultStationId() {
    return defaultStationId;
  }
  public void setDefaultStationId(String defaultStationId) {
    this.defaultStationId = defaultStationId;
  }

  @JsonProperty("analytics")
  public String getAnalytics() {
    return analytics;
  }
  public void setAnalytics(String analytics) {
    this.analytics = analytics;
  }

  @JsonProperty("admob")
  public String getAdmob() {
    return admob;
  }
  public void setAdmob(String admob) {
    this.admob = admob;
  }

  @JsonProperty("interstitalAdmob")
  public String getInterstitalAdmob() {
    return interstitalAdmob;
  }
  public void setInterstitalAdmob(String interstitalAdmob) {
    this.interstitalAdmob = interstitalAdmob;
  }

  /**
   * The interstitial ad should not appear in this time interval
   **/
  @JsonProperty("interstitalFreeSeconds")
  public Long getInterstitalFreeSeconds() {
    return interstitalFreeSeconds;
  }
  public void setInterstitalFreeSeconds(Long interstitalFreeSeconds) {
    this.interstitalFreeSeconds = interstitalFreeSeconds;
  }

  @JsonProperty("latestVersion")
  public String getLatestVersion() {
    return latestVersion;
  }
  public void setLatestVersion(String latestVersion) {
    this.latestVersion = latestVersion;
  }

  @JsonProperty("appStoreUrl")
  public String getAppStoreUrl() {
    return appStoreUrl;
  }
  public void setAppStoreUrl(String appStoreUrl) {
    this.appStoreUrl = appStoreUrl;
  }

  @JsonProperty("playStoreUrl")
  public String getPlayStoreUrl() {
    return playStoreUrl;
  }
  public void setPlayStoreUrl(String playStoreUrl) {
    this.playStoreUrl = playStoreUrl;
  }

  @JsonProperty("premiumPackageId")
  public String getPremiumPackageId() {
    return premiumPackageId;
  }
  public void setPremiumPackageId(String premiumPackageId) {
    this.premiumPackageId = premiumPackageId;
  }

  @JsonProperty("images")
  public Images getImages() {
    return images;
  }
  public void setImages(Images images) {
    this.images = images;
  }

  @JsonProperty("autoplay")
  public Boolean getAutoplay() {
    return autoplay;
  }
  public void setAutoplay(Boolean autoplay) {
    this.autoplay = autoplay;
  }

  @JsonProperty("payfoneAuthRequired")
  public Boolean getPayfoneAuthRequired() {
    return payfoneAuthRequired;
  }
  public void setPayfoneAuthRequired(Boolean payfoneAuthRequired) {
    this.payfoneAuthRequired = payfoneAuthRequired;
  }

  @JsonProperty("stationSelector")
  public StationSelectorEnum getStationSelector() {
    return stationSelector;
  }
  public void setStationSelector(StationSelectorEnum stationSelector) {
    this.stationSelector = stationSelector;
  }

  @JsonProperty("localizations")
  public List<Localization> getLocalizations() {
    // Returns the stored list itself, not a copy, so a caller's changes show up in this object's
    // equals, hashCode and toString.
    return localizations;
  }
  /**
   * Accepts null as well as a list; the null-safe helpers below treat two null lists as equal and
   * hash null as zero.
   */
  public void setLocalizations(List<Localization> localizations) {
    this.localizations = localizations;
  }

  @JsonProperty("stations")
  public List<Station> getStations() {
    return stations;
  }
  public void setStations(List<Station> stations) {
    this.stations = stations;
  }



    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals an
     * Application even with identical fields.
     */
    @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Application application = (Application) o;
    // The two-argument calls resolve to the static null-safe helper, not Object.equals. List
    // fields compare element by element in order, so the same stations in a different order make
    // the objects unequal.
    return equals(name, application.name)&&
        equals(defaultStationId, application.defaultStationId)&&
        equals(analytics, application.analytics)&&
        equals(admob, application.admob)&&
        equals(interstitalAdmob, application.interstitalAdmob)&&
        equals(interstitalFreeSeconds, application.interstitalFreeSeconds)&&
        equals(latestVersion, application.latestVersion)&&
        equals(appStoreUrl, application.appStoreUrl)&&
        equals(playStoreUrl, application.playStoreUrl)&&
        equals(premiumPackageId, application.premiumPackageId)&&
        equals(images, application.images)&&
        equals(autoplay, application.autoplay)&&
        equals(payfoneAuthRequired, application.payfoneAuthRequired)&&
        equals(stationSelector, application.stationSelector)&&
        equals(localizations, application.localizations)&&
        equals(stations, application.stations);
  }

  /**
   * Combines the fields with the usual multiply-by-31 fold, letting int overflow wrap silently.
   * For two fields holding hashes 5 and 7 the result would be (1*31+5)*31+7 = 1123.
   */
  @Override
  public int hashCode() {
    int result = 0;
        Object[] fields = { name, defaultStationId, analytics, admob, interstitalAdmob, interstitalFreeSeconds, latestVersion, appStoreUrl, playStoreUrl, premiumPackageId, images, autoplay, payfoneAuthRequired, stationSelector, localizations, stations };
        // The array literal is never null, so this branch always runs and the fold always starts
        // from 1.
        if (fields != null) {
            result = 1;
            for (Object element : fields)
            result = result * 31 + (element == null ? 0 : element.hashCode());
        }
        return result;
  }

  /**
   * Builds a multi-line dump with one indented "field: value" line per field; nested objects are
   * re-indented so their lines nest under this one.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Application {\n");
    
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    defaultStationId: ").append(toIndentedString(defaultStationId)).append("\n");
    sb.append("    analytics: ").append(toIndentedString(analytics)).append("\n");
    sb.append("    admob: ").append(toIndentedString(admob)).append("\n");
    sb.append("    interstitalAdmob: ").append(toIndentedString(interstitalAdmob)).append("\n");
    sb.append("    interstitalFreeSeconds: ").append(toIndentedString(interstitalFreeSeconds)).append("\n");
    sb.append("    latestVersion: ").append(toIndentedString(latestVersion)).append("\n");
    sb.append("    appStoreUrl: ").append(toIndentedString(appStoreUrl)).append("\n");
    sb.append("    playStoreUrl: ").append(toIndentedString(playStoreUrl)).append("\n");
    sb.append("    premiumPackageId: ").append(toIndentedString(premiumPackageId)).append("\n");
    sb.append("    images: ").append(toIndentedString(images)).append("\n");
    sb.append("    autoplay: ").append(toIndentedString(autoplay)).append("\n");
    sb.append("    payfoneAuthRequired: ").append(toIndentedString(payfoneAuthRequired)).append("\n");
    sb.append("    stationSelector: ").append(toIndentedString(stationSelector)).append("\n");
    sb.append("    localizations: ").append(toIndentedString(localizations)).append("\n");
    sb.append("    stations: ").append(toIndentedString(stations)).append("\n");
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
    // Pads every line after the first with four extra spaces, so "a\nb" becomes "a\n    b"; a null
    // value prints as the text "null".
    return o.toString().replace("\n", "\n    ");
  }

  
  /**
   * Allowed values of stationSelector
   */
  public enum StationSelectorEnum {
    
    LEFTMENU ("LeftMenu"),
    
    TOPMENU ("TopMenu");

    
    private String value;

    StationSelectorEnum (String v) {
        value = v;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static StationSelectorEnum fromValue(String v) {
        for (StationSelectorEnum b : StationSelectorEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }
    /**
     * Null-safe equality: two nulls are equal through the identity check, and a null on the left
     * never calls a method.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

}
