/*
 * Response body for one certificate: the fields of RSUserCertificateResult plus insert and update
 * timestamps and the names recorded with them, copied from the entity and serialised as XML or
 * JSON, with unknown JSON properties ignored on reading.
 */
package com.dalvavio.mobilecontrol.server.rs.usercertificate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.usercertificate.UserCertificate;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSUserCertificateDetailedResult extends RSUserCertificateResult {

    @XmlElement(required = false, nillable = true)
    protected Date updateDate;

    /**
     * Marked required and not nillable, unlike the update fields, which may be absent.
     */
    @XmlElement(required = true, nillable = false)
    protected Date insertDate;

    @XmlElement(required = false, nillable = true)
    protected String updatedby;

    @XmlElement(required = false, nillable = true)
    protected String insertedby;

    /**
     * The base constructor copies the shared fields; this one then copies the four audit values
     * straight from the entity.
     */
    public RSUserCertificateDetailedResult( UserCertificate cert ) {
        super( cert );
        insertDate = cert.getInsertDate();
        updateDate = cert.getUpdateDate();
        insertedby = cert.getInsertedBy();
        updatedby = cert.getUpdatedBy();
    }

    /**
     * No-argument constructor for binding frameworks that create the object and then fill it
     * through the setters.
     */
    public RSUserCertificateDetailedResult() {
        super();
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    public String getUpdatedby() {
        return updatedby;
    }

    public void setUpdatedby(String updatedby) {
        this.updatedby = updatedby;
    }

    public String getInsertedby() {
        return insertedby;
    }

    public void setInsertedby(String insertedby) {
        this.insertedby = insertedby;
    }
}
