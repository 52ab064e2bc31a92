/*
 * Composite JPA key embedded in the relation rows that link one app reputation to one customer.
 * The pair of ids, both not null, identifies the row, so a given pair can exist only once. equals
 * and hashCode use both ids, which JPA relies on when it compares keys.
 */
package com.dalvavio.mobilecontrol.server.commons.appreputation;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of the relation between an app reputation and a customer.
 */
@Embeddable
public class AppReputationCustomerRelPK implements Serializable {

    private static final long serialVersionUID = 2358728696626565719L;

    @Column(name = "appreputationid", nullable = false)
    private Long appReputationId;

    @Column(name = "customerid", nullable = false)
    private Long customerID;

    public Long getAppReputationId() {
        return appReputationId;
    }

    public void setAppReputationId(Long appReputationId) {
        this.appReputationId = appReputationId;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(appReputationId, customerID);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps equals symmetric: a subclass
        // instance is never equal to this key.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppReputationCustomerRelPK other = (AppReputationCustomerRelPK) obj;
        return Objects.equals(appReputationId, other.appReputationId)
                && Objects.equals(customerID, other.customerID);
    }

    @Override
    public String toString() {
        return "AppReputationCustomerRelPK [appReputationId=" + appReputationId + ", customerID=" + customerID + "]";
    }
}
