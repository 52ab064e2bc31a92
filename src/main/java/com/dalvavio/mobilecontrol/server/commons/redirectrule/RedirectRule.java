/*
 * JPA entity for table redirectrule that maps one serial number to one target string, with a named
 * query that loads all rows.
 */
package com.dalvavio.mobilecontrol.server.commons.redirectrule;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Redirect of a legacy migrated iOS device: requests of the device with this serial number (udid)
 * go to the target URL.
 */
@Entity
@Table(name = "redirectrule")
@NamedQueries({
        // Loads every rule with no filter or ordering. No constant is declared for the name, so
        // callers must use this exact literal.
        @NamedQuery(name = "redirectrule.selectAll", query = "SELECT this FROM RedirectRule this")})
public class RedirectRule extends Base {

    private static final long serialVersionUID = 8109265532476187013L;

    // The serial number is the primary key and has no generated value, so the caller sets it, and
    // each serial number has at most one target.
    @Id
    @Column(name = "serialnumber", nullable = false)
    private String serialNumber;

    @Column(name = "target", nullable = false)
    private String target;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        // Both fields are printed as they are, so a null shows as "null".
        return "RedirectRule [serialNumber=" + serialNumber + ", target=" + target + "]";
    }
}
