package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringAction;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

/**
 * WebFilteringEventHistory represents the model entity that persists the
 * received device event information about web filtering
 *
 */
@Entity
@DiscriminatorValue("WebFilteringEventHistory")
public class WebFilteringEventHistory extends EventHistory {

    private static final long serialVersionUID = 5173621746533133806L;

    /**
     * All columns are declared nullable in the schema, even those the bean validator rejects when
     * null.
     */
    @Column(name = "url", nullable = true)
    private String url;

    @NotNull
    @Column(name = "threattype", nullable = true)
    private WebFilteringType webFilteringType;

    @Column(name = "action", nullable = true)
    private WebFilteringAction action;

    /**
     * The column name says detection time while the field says quarantine. Queries through the
     * metamodel must use the field name addedToQuarantine.
     */
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "threat_detectedat", nullable = true)
    private Date addedToQuarantine;

    /**
     * Instantiates a new WebFilteringEventHistory object
     */
    public WebFilteringEventHistory() {
    }

    /**
     * Instantiates a new WebFilteringEventHistory object
     *
     * @param eventHistory          object containing the information as to who fired the
     *                              event and when it was fired
     * @param url                   information on the url that was blocked
     * @param webFilteringType      information on reason why the url was blocked
     * @param action                information on the action taken
     * @param addedToQuarantineDate information on the date the url was blocked
     */
    public WebFilteringEventHistory(EventHistory eventHistory, String url, WebFilteringType webFilteringType,
            WebFilteringAction action, Date addedToQuarantineDate) {
        // Copies the shared event fields from the given history before setting the web filtering
        // specifics.
        super(eventHistory);
        this.url = url;
        this.webFilteringType = webFilteringType;
        this.action = action;
        this.addedToQuarantine = addedToQuarantineDate;
    }

    /**
     * @return information on which url was blocked
     */
    public String getUrl() {
        return url;
    }

    /**
     * <p>
     * Sets blocked url.
     * </p>
     *
     * @param url blocked url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return information on reason why the url was blocked
     */
    public WebFilteringType getWebFilteringType() {
        return webFilteringType;
    }

    /**
     * <p>
     * Sets the web filtering type.
     * </p>
     *
     * @param webFilteringType type of web filtering
     */
    public void setWebFilteringType(WebFilteringType webFilteringType) {
        this.webFilteringType = webFilteringType;
    }

    /**
     * @return information on the action taken
     */
    public WebFilteringAction getAction() {
        return action;
    }

    /**
     * <p>
     * Sets web filtering action.
     * </p>
     *
     * @param action performed filtering action
     */
    public void setAction(WebFilteringAction action) {
        this.action = action;
    }

    /**
     * @return information on the date the url was blocked
     */
    public Date getAddedToQuarantine() {
        return addedToQuarantine;
    }

    /**
     * <p>
     * Sets date then web filtering occured.
     * </p>
     *
     * @param addedToQuarantine date of web filtering
     */
    public void setAddedToQuarantine(Date addedToQuarantine) {
        this.addedToQuarantine = addedToQuarantine;
    }
}
