/*
 * Holds the device's anonymous user record as the server keeps it: an id, an advertising
 * identifier, a purchase receipt id with its expiry date, a referrer and the phone carrier. Each
 * field is mapped by Jackson through its getter and stays null until it is set or read.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * The anonymous user of this device as the server keeps it.
 */
public class UserProfile implements Serializable {

  /**
   * Null on a locally built profile until setId is called; only the JSON or a setter fills it.
   */
  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "")
  private String advertisingIdentifier = null;

  /**
   * purchaseReceiptId and purchaseExpirationDate are set independently; nothing in this class
   * stops one being null while the other is set.
   */
  @ApiModelProperty(value = "")
  private String purchaseReceiptId = null;

  /**
   * The getter returns this same Date instance, so changing it changes the profile.
   */
  @ApiModelProperty(value = "")
  private Date purchaseExpirationDate = null;

  @ApiModelProperty(value = "")
  private String referrer = null;

  @ApiModelProperty(value = "")
  private String phoneCarrier = null;


  @JsonProperty("id")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("advertisingIdentifier")
  public String getAdvertisingIdentifier() {
    return advertisingIdentifier;
  }
  public void setAdvertisingIdentifier(String advertisingIdentifier) {
    this.advertisingIdentifier = advertisingIdentifier;
  }

  @JsonProperty("purchaseReceiptId")
  public String getPurchaseReceiptId() {
    return purchaseReceiptId;
  }
  public void setPurchaseReceiptId(String purchaseReceiptId) {
    this.purchaseReceiptId = purchaseReceiptId;
  }

  @JsonProperty("purchaseExpirationDate")
  public Date getPurchaseExpirationDate() {
    return purchaseExpirationDate;
  }
  public void setPurchaseExpirationDate(Date purchaseExpirationDate) {
    this.purchaseExpirationDate = purchaseExpirationDate;
  }

  @JsonProperty("referrer")
  public String getReferrer() {
    return referrer;
  }
  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  @JsonProperty("phoneCarrier")
  public String getPhoneCarrier() {
    return phoneCarrier;
  }
  public void setPhoneCarrier(String phoneCarrier) {
    this.phoneCarrier = phoneCarrier;
  }
}
