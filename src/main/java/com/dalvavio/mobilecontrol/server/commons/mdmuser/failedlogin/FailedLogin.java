/*
 * Maps one row of the failedlogin table to a JPA entity keyed by the login name, holding the
 * resource, a numeric reason code, free-text info and the time the row was written. Callers fill
 * and read it only through the plain getters and setters, and no method checks or derives a value.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser.failedlogin;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Last login attempt of a login name ("user[@]customer") with the reason code of its failure.
 */
@Entity
@Table(name = "failedlogin")
public class FailedLogin implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * As the primary key, the login name allows at most one row per name, so a later failed
     * attempt for the same name has to overwrite that row rather than add another.
     */
    @Id
    @Column(name = "jsecuser", nullable = false)
    private String jsecUser;

    @Column(name = "resource")
    private String resource;

    /**
     * An Integer rather than an int, so a row can exist with no reason code at all.
     */
    @Column(name = "reasoncode")
    private Integer reasonCode;

    @Column(name = "info")
    private String info;

    /**
     * Stored with both date and time of day, not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "insertdate")
    private Date insertDate;

    public String getJsecUser() {
        return jsecUser;
    }

    public void setJsecUser(String jsecUser) {
        this.jsecUser = jsecUser;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public Integer getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(Integer reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    @Override
    public String toString() {
        // Leaves out info and insertDate.
        return "FailedLogin [jsecUser=" + jsecUser + ", resource=" + resource + ", reasonCode=" + reasonCode + "]";
    }
}
