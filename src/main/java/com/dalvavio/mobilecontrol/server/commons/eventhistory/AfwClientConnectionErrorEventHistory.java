/*
 * Event history subtype for a failed connection, holding an HTTP status code, an error code and a
 * description. Its rows share the EventHistory table and are told apart by the discriminator
 * value. The copy constructor takes the common fields from an existing EventHistory and adds the
 * three connection details through the setters.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Event history entry for a failed connection to the Android for Work (Google Play EMM) API.
 */
@Entity
@DiscriminatorValue("AfwClientConnectionErrorEventHistory")
public class AfwClientConnectionErrorEventHistory extends EventHistory {

    private static final long serialVersionUID = -1867323560478921358L;

    /**
     * An Integer rather than an int, so an entry with no status code can be stored as null.
     */
    @Column(name = "httpstatuscode", nullable = true)
    private Integer httpStatusCode;

    @Column(name = "error", nullable = true)
    private String error;

    @Column(name = "errordescription", nullable = true)
    private String errorDescription;

    /**
     * No-argument constructor that JPA needs to load the entity.
     */
    public AfwClientConnectionErrorEventHistory() {
    }

    public AfwClientConnectionErrorEventHistory(EventHistory eventHistory, Integer httpStatusCode, String error,
            String errorDescription) {
        super(eventHistory);
        setHttpStatusCode(httpStatusCode);
        setError(error);
        setErrorDescription(errorDescription);
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(Integer httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
