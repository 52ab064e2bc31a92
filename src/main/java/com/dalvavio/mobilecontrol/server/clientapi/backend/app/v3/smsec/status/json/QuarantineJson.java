/*
 * Holds the quarantine report of an SMSEC client: the last scan time, optional counts per
 * detection category, the quarantined items and two detection switches. Jackson binds it from the
 * client's JSON and skips unknown keys. Fields the client omits keep their defaults, which are an
 * empty item list and both switches on. toString prints only the fields that are set, for log
 * output.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON data class for smsec quarantine data
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuarantineJson
{
    /**
     * Boxed, so an absent value is null rather than 0; required is not enforced because Jackson
     * binds through the default constructor.
     */
    @JsonProperty(value = "lastScanDate", required = true)
    private Long lastScanDate;

    /**
     * All counts are boxed and optional: null means the client sent no count, which differs from a
     * count of 0.
     */
    @JsonProperty(value = "suspiciousCount")
    private Integer suspiciousCount;

    @JsonProperty(value = "maliciousCount")
    private Integer maliciousCount;

    @JsonProperty(value = "puaCount")
    private Integer puaCount;

    @JsonProperty(value = "lowReputationCount")
    private Integer lowReputationCount;

    /**
     * Starts as an empty list, so a payload without items yields an empty list; an explicit JSON
     * null replaces it with null.
     */
    @JsonProperty(value = "items", required = true)
    private List<QuarantineItemJson> items = new ArrayList<>();

    /**
     * Defaults to TRUE, so a payload without this key reads as detection enabled; the next switch
     * works the same way.
     */
    @JsonProperty(value = "puaDetectionEnabled")
    private Boolean puaDetectionEnabled = Boolean.TRUE;

    @JsonProperty(value = "lowRepAppDetectionEnabled")
    private Boolean lowRepAppDetectionEnabled = Boolean.TRUE;

    /**
     * Example: with lastScanDate 5 and every other field at its default, the result is
     * "QuarantineJson [lastScanDate=5, items=[], puaDetectionEnabled=true,
     * lowRepAppDetectionEnabled=true]".
     */
    @Override
    public String toString()
    {
        final StringBuilder retval = new StringBuilder();
        retval.append("QuarantineJson [");
        if (lastScanDate != null)
        {
            retval.append("lastScanDate=");
            retval.append(lastScanDate);
            retval.append(", ");
        }
        if (suspiciousCount != null)
        {
            retval.append("suspiciousCount=");
            retval.append(suspiciousCount);
            retval.append(", ");
        }
        if (maliciousCount != null)
        {
            retval.append("maliciousCount=");
            retval.append(maliciousCount);
            retval.append(", ");
        }
        if (puaCount != null)
        {
            retval.append("puaCount=");
            retval.append(puaCount);
            retval.append(", ");
        }
        if (lowReputationCount != null)
        {
            retval.append("lowReputationCount=");
            retval.append(lowReputationCount);
            retval.append(", ");

        }
        // items can be null only after setItems(null) or an explicit null in the JSON, since it
        // starts as an empty list.
        if (items != null)
        {
            retval.append("items=");
            retval.append(items);
            retval.append(", ");
        }
        if (puaDetectionEnabled != null)
        {
            retval.append("puaDetectionEnabled=");
            retval.append(puaDetectionEnabled);
            retval.append(", ");
        }
        if (lowRepAppDetectionEnabled != null)
        {
            retval.append("lowRepAppDetectionEnabled=");
            retval.append(lowRepAppDetectionEnabled);
        }
        retval.append("]");
        return retval.toString();
    }

    public Long getLastScanDate()
    {
        return lastScanDate;
    }

    public void setLastScanDate(Long lastScanDate)
    {
        this.lastScanDate = lastScanDate;
    }

    public Integer getSuspiciousCount()
    {
        return suspiciousCount;
    }

    public void setSuspiciousCount(Integer suspiciousCount)
    {
        this.suspiciousCount = suspiciousCount;
    }

    public Integer getMaliciousCount()
    {
        return maliciousCount;
    }

    public void setMaliciousCount(Integer maliciousCount)
    {
        this.maliciousCount = maliciousCount;
    }

    public Integer getPuaCount()
    {
        return puaCount;
    }

    public void setPuaCount(Integer puaCount)
    {
        this.puaCount = puaCount;
    }

    public Integer getLowReputationCount()
    {
        return lowReputationCount;
    }

    public void setLowReputationCount(Integer lowReputationCount)
    {
        this.lowReputationCount = lowReputationCount;
    }

    public List<QuarantineItemJson> getItems()
    {
        return items;
    }

    public void setItems(List<QuarantineItemJson> items)
    {
        // The reference is stored as given, so null is accepted and later changes to the caller's
        // list show through.
        this.items = items;
    }

    /**
     * @return true if pua detection is enabled, false otherwise
     */
    public Boolean getPuaDetectionEnabled()
    {
        // Returns the boxed value, which is null after setPuaDetectionEnabled(null); unboxing it
        // in a boolean test would then throw a NullPointerException.
        return puaDetectionEnabled;
    }

    /**
     * enables or disables pua detection for this device
     *
     * @param puaDetectionEnabled true to enable pua detection, false to disable it
     */
    public void setPuaDetectionEnabled(Boolean puaDetectionEnabled)
    {
        this.puaDetectionEnabled = puaDetectionEnabled;
    }

    /**
     * @return true if app reputation detection is enabled, false otherwise
     */
    public Boolean getLowRepAppDetectionEnabled()
    {
        return this.lowRepAppDetectionEnabled;
    }

    /**
     * enables or disables app reputation detection for this device
     *
     * @param lowRepAppDetectionEnabled true to enable app reputation detection, false to disable it
     */
    public void setLowRepAppDetectionEnabled(Boolean lowRepAppDetectionEnabled)
    {
        this.lowRepAppDetectionEnabled = lowRepAppDetectionEnabled;
    }
}
