/*
 * Composite key of a customer property, made of the customer id and the property key, and embedded
 * into the property entity as its identifier. equals and hashCode both use exactly these two
 * fields, so keys that compare equal also hash equally in hash-based collections and persistence
 * lookups.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

// Key of a customer property: customer and property key.
@Embeddable
public class CustomerPropertyPK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "customerid", nullable = false)
    private Long customerId;

    @Column(name = "propertykey", nullable = false)
    private String propertyKey;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }

    @Override
    public int hashCode() {
        return Objects.hash(customerId, propertyKey);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain key. Both parts are compared null-safely, which matches Objects.hash over
        // the same two fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CustomerPropertyPK other = (CustomerPropertyPK) obj;
        return Objects.equals(customerId, other.customerId)
                && Objects.equals(propertyKey, other.propertyKey);
    }

    @Override
    public String toString() {
        return "CustomerPropertyPK [customerId=" + customerId + ", propertyKey=" + propertyKey + "]";
    }
}

