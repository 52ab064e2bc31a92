/*
 * Builds the SMSEC app section of the server's status response. It adds compliance violations and
 * support details to the inherited commands, features and server device information. The nested
 * violation and support types of SmcAppResponseJson are reused, so these parts have the same JSON
 * shape as those types. toString lists only the non-null fields, for logging.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.status.json.SmcAppResponseJson;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.status.json.AppResponseJson;

import java.util.List;

public class SmSecAppResponseJson
        extends AppResponseJson
{
    /**
     * When the list is null, NON_NULL drops the key from the written JSON, while an empty list is
     * still written as [].
     */
    @JsonProperty(value = "compliance_violations", required = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<SmcAppResponseJson.ComplianceViolationJson> complianceViolations;

    @JsonProperty(value = "support", required = false)
    private SmcAppResponseJson.SupportJson support;

    /**
     * Unlike SmSecAppDataJson, this output also includes the inherited fields, each printed only
     * when non-null.
     */
    @Override
    public String toString()
    {
        final StringBuilder retval = new StringBuilder();
        retval.append("SmSecAppResponseJson [");
        if (complianceViolations != null)
        {
            retval.append("complianceViolations=");
            retval.append(complianceViolations);
            retval.append(", ");
        }
        if (support != null)
        {
            retval.append("support=");
            retval.append(support);
            retval.append(", ");
        }
        if (commands != null)
        {
            retval.append("commands=");
            retval.append(commands);
            retval.append(", ");
        }
        if (features != null)
        {
            retval.append("features=");
            retval.append(features);
            retval.append(", ");
        }
        if (serverDeviceInformation != null)
        {
            retval.append("serverDeviceInformation=");
            retval.append(serverDeviceInformation);
        }
        retval.append("]");
        return retval.toString();
    }

    public List<SmcAppResponseJson.ComplianceViolationJson> getComplianceViolations()
    {
        return complianceViolations;
    }

    public void setComplianceViolations(List<SmcAppResponseJson.ComplianceViolationJson> complianceViolations)
    {
        this.complianceViolations = complianceViolations;
    }

    public SmcAppResponseJson.SupportJson getSupport()
    {
        return support;
    }

    public void setSupport(SmcAppResponseJson.SupportJson support)
    {
        this.support = support;
    }
}
