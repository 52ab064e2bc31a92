/*
 * Describes one detected threat as it appears in the threats list of a request: name, link,
 * optional path, last update time and four Azure enum attributes. Jackson creates it with the
 * no-argument constructor and writes only non-null annotated fields, formatting the timestamp as
 * an ISO-8601 string with milliseconds in UTC. equals compares the enums by reference and the
 * other fields by value, and hashCode folds the same eight fields. Two threats therefore match
 * only when every attribute agrees, including the timestamp down to the millisecond.
 */
package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureThreatClassification;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureThreatSeverity;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureThreatStatus;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums.AzureThreatType;

import java.util.Date;

/**
 * Getter auto-detection is off, so JSON keys come from the annotated fields. Nulls are omitted on
 * write, and unrecognized keys are ignored on read.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MTDThreat {

  /**
   * This is the only property not marked required; when it is null it is left out of the output.
   */
  @JsonProperty(value = "threatPath")
  private String threatPath;

  /**
   * The required flags sit on plain fields rather than creator parameters, so Jackson does not
   * reject input that lacks these keys. Any missing key leaves its field null.
   */
  @JsonProperty(value = "threatLink", required = true)
  private String threatLink;

  @JsonProperty(value = "threatName", required = true)
  private String threatName;

  /**
   * The value is written as year-month-day, a literal T, the time with milliseconds, and a zone
   * offset. Because the zone is UTC, the offset prints as Z. The field is protected rather than
   * private, so subclasses and same-package classes can read it directly.
   */
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
      timezone = "UTC")
  @JsonProperty(value = "lastUpdateTime", required = true)
  protected Date lastUpdateTime;

  @JsonProperty(value = "azureThreatType", required = true)
  private AzureThreatType azureThreatType;

  @JsonProperty(value = "azureThreatStatus", required = true)
  private AzureThreatStatus azureThreatStatus;

  @JsonProperty(value = "azureThreatSeverity", required = true)
  private AzureThreatSeverity azureThreatSeverity;

  @JsonProperty(value = "azureThreatClassification", required = true)
  private AzureThreatClassification azureThreatClassification;

  /**
   * Constructor MTDThreat.
   *
   * @param threatPath                The path of threat
   * @param threatLink                The Link of threat
   * @param threatName                The name of threat
   * @param lastUpdateTime            last update date of threat
   * @param azureThreatType           {@link AzureThreatType}
   * @param azureThreatStatus         {@link AzureThreatStatus}
   * @param azureThreatSeverity       {@link AzureThreatSeverity}
   * @param azureThreatClassification {@link AzureThreatClassification}
   */
  public MTDThreat(String threatPath, String threatLink, String threatName, Date lastUpdateTime,
      AzureThreatType azureThreatType, AzureThreatStatus azureThreatStatus,
      AzureThreatSeverity azureThreatSeverity, AzureThreatClassification azureThreatClassification) {
    // Every value is assigned as given. The Date is kept by reference, so mutating it afterwards
    // also changes this threat's equality and hash code.
    this.threatPath = threatPath;
    this.threatLink = threatLink;
    this.threatName = threatName;
    this.lastUpdateTime = lastUpdateTime;
    this.azureThreatType = azureThreatType;
    this.azureThreatStatus = azureThreatStatus;
    this.azureThreatSeverity = azureThreatSeverity;
    this.azureThreatClassification = azureThreatClassification;
  }

  public MTDThreat() {
    // BLANK as this is for JACKSON
  }

  public String getThreatPath() {
    return threatPath;
  }

  public void setThreatPath(String threatPath) {
    this.threatPath = threatPath;
  }

  public String getThreatLink() {
    return threatLink;
  }

  public void setThreatLink(String threatLink) {
    this.threatLink = threatLink;
  }

  public String getThreatName() {
    return threatName;
  }

  public void setThreatName(String threatName) {
    this.threatName = threatName;
  }

  /**
   * Returns the stored Date object itself, so a caller that mutates it alters this threat.
   */
  public Date getLastUpdateTime() {
    return lastUpdateTime;
  }

  public void setLastUpdateTime(Date lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public AzureThreatType getAzureThreatType() {
    return azureThreatType;
  }

  public void setAzureThreatType(AzureThreatType azureThreatType) {
    this.azureThreatType = azureThreatType;
  }

  public AzureThreatStatus getAzureThreatStatus() {
    return azureThreatStatus;
  }

  public void setAzureThreatStatus(AzureThreatStatus azureThreatStatus) {
    this.azureThreatStatus = azureThreatStatus;
  }

  public AzureThreatSeverity getAzureThreatSeverity() {
    return azureThreatSeverity;
  }

  public void setAzureThreatSeverity(AzureThreatSeverity azureThreatSeverity) {
    this.azureThreatSeverity = azureThreatSeverity;
  }

  public AzureThreatClassification getAzureThreatClassification() {
    return azureThreatClassification;
  }

  public void setAzureThreatClassification(AzureThreatClassification azureThreatClassification) {
    this.azureThreatClassification = azureThreatClassification;
  }

  @Override
  public int hashCode() {
    // Fields are folded in alphabetical order, not declaration order, and a null contributes 0.
    // With every field null the result is 31 to the eighth power, 852891037441, which wraps in int
    // arithmetic to -1807454463.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((azureThreatClassification == null) ? 0 :
        azureThreatClassification.hashCode());
    result = prime * result + ((azureThreatSeverity == null) ? 0 :
        azureThreatSeverity.hashCode());
    result = prime * result + ((azureThreatStatus == null) ? 0 : azureThreatStatus.hashCode());
    result = prime * result + ((azureThreatType == null) ? 0 : azureThreatType.hashCode());
    result = prime * result + ((lastUpdateTime == null) ? 0 : lastUpdateTime.hashCode());
    result = prime * result + ((threatLink == null) ? 0 : threatLink.hashCode());
    result = prime * result + ((threatName == null) ? 0 : threatName.hashCode());
    result = prime * result + ((threatPath == null) ? 0 : threatPath.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    MTDThreat other = (MTDThreat) obj;
    // Each enum constant is a single instance, so comparing by reference is exact and also covers
    // either side being null.
    if (azureThreatClassification != other.azureThreatClassification) {
      return false;
    }
    if (azureThreatSeverity != other.azureThreatSeverity) {
      return false;
    }
    if (azureThreatStatus != other.azureThreatStatus) {
      return false;
    }
    if (azureThreatType != other.azureThreatType) {
      return false;
    }
    // Date.equals compares milliseconds since the epoch, so the same instant matches even when it
    // was parsed from strings with different offsets.
    if (lastUpdateTime == null) {
      if (other.lastUpdateTime != null) {
        return false;
      }
    } else if (!lastUpdateTime.equals(other.lastUpdateTime)) {
      return false;
    }
    if (threatLink == null) {
      if (other.threatLink != null) {
        return false;
      }
    } else if (!threatLink.equals(other.threatLink)) {
      return false;
    }
    if (threatName == null) {
      if (other.threatName != null) {
        return false;
      }
    } else if (!threatName.equals(other.threatName)) {
      return false;
    }
    if (threatPath == null) {
      if (other.threatPath != null) {
        return false;
      }
    } else if (!threatPath.equals(other.threatPath)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Here lastUpdateTime is rendered through Date.toString in the JVM default zone, not in the
    // JSON pattern, so log text and JSON can show different clock times for the same instant.
    return "MTDThreat [threatPath=" + threatPath + ", threatLink=" + threatLink + ", threatName="
        + threatName + ", lastUpdateTime=" + lastUpdateTime + ", azureThreatType="
        + azureThreatType + ", azureThreatStatus=" + azureThreatStatus + ", azureThreatSeverity="
        + azureThreatSeverity + ", azureThreatClassification=" + azureThreatClassification + "]";
  }

}
