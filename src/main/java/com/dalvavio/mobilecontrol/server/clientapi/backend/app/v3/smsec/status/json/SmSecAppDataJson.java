/*
 * Extends the common app data sent by a client with SMSEC sections: the quarantine report, the
 * last VDL update time, web filtering and a list of man-in-the-middle detections. The push
 * information type parameter is passed through to AppDataJson, so the Android and iOS requests
 * share this class with their own push format. All four sections are optional, and unknown keys
 * are skipped.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppDataJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.PushInformationJson;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmSecAppDataJson<PUSHINFORMATIONTYPE extends PushInformationJson>
        extends AppDataJson<PUSHINFORMATIONTYPE>
{

    @JsonProperty(value = "quarantine", required = false)
    private QuarantineJson quarantine;

    @JsonProperty(value = "lastVdlUpdate", required = false)
    private Long lastVdlUpdate;

    @JsonProperty(value = "webfiltering", required = false)
    private WebFilteringJson webfiltering;

    /**
     * NON_NULL affects writing only: when serialized, a null list is left out instead of being
     * written as null.
     */
    @JsonProperty(value = "manInTheMiddleDetection", required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<ManInTheMiddleDetectionJson> manInTheMiddleDetection;

    /**
     * Prints only the SMSEC sections; the inherited AppDataJson fields do not appear.
     */
    @Override
    public String toString()
    {
        return "SmSecAppDataJson [quarantine=" + quarantine
               + ", lastVdlUpdate=" + lastVdlUpdate
               + ", webfiltering=" + webfiltering
               + ", manInTheMiddleDetection=" + manInTheMiddleDetection + "]";
    }

    public QuarantineJson getQuarantine()
    {
        return quarantine;
    }

    public void setQuarantine(QuarantineJson quarantine)
    {
        this.quarantine = quarantine;
    }

    public Long getLastVdlUpdate()
    {
        return lastVdlUpdate;
    }

    public void setLastVdlUpdate(Long lastVdlUpdate)
    {
        this.lastVdlUpdate = lastVdlUpdate;
    }

    public WebFilteringJson getWebfiltering()
    {
        return webfiltering;
    }

    public void setWebfiltering(WebFilteringJson webfiltering)
    {
        this.webfiltering = webfiltering;
    }

    public List<ManInTheMiddleDetectionJson> getManInTheMiddleDetection()
    {
        return this.manInTheMiddleDetection;
    }

    public void setManInTheMiddleDetection(List<ManInTheMiddleDetectionJson> manInTheMiddleDetection)
    {
        this.manInTheMiddleDetection = manInTheMiddleDetection;
    }

}
