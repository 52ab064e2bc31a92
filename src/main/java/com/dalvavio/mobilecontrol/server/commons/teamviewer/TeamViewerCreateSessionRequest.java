/*
 * Request body for creating a session, written to JSON by Jackson from its fields only, because
 * getter detection is switched off; null fields are left out and unknown properties are ignored
 * when reading. The waiting message and end customer live in the parent class.
 */
package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamViewerCreateSessionRequest extends TeamViewerSessionAbstractDto {

    @JsonProperty(value = "groupname", required = true)
    private String groupName;

    public TeamViewerCreateSessionRequest() {
    }

    public TeamViewerCreateSessionRequest(final String groupName, final String waitingMessage, final String name, final String email) {
        this.groupName = groupName;
        this.setWaitingMessage(waitingMessage);
        // An end customer is attached when either value has non-whitespace text, and both are
        // passed as given: name "Ann" with email "  " still sets one.
        if (StringUtils.isNotBlank(name) || StringUtils.isNotBlank(email)) {
            this.setEndCustomer(new TeamViewerEndCustomer(name, email));
        }
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }
}
