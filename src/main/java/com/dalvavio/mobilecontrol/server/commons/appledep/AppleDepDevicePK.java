/*
 * Embeddable composite key pairing a device serial number with its owning customer, mapped to the
 * serialnumber and customerid columns. equals, hashCode and toString all use the customer's id
 * instead of the Customer object, so two keys compare by serial number and customer id alone.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Key of an Apple DEP device: its serial number per customer.
 */
@Embeddable
public class AppleDepDevicePK implements Serializable {

    private static final long serialVersionUID = -4930357385716437094L;

    @Column(name = "serialnumber", nullable = false)
    private String serialNumber;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "customerid", nullable = false)
    private Customer customer;

    public AppleDepDevicePK() {
        // required by JPA
    }

    public AppleDepDevicePK(String serialNumber, Customer customer) {
        this.serialNumber = serialNumber;
        this.customer = customer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    // The customer takes part by its id only, so a detached and a managed copy of it give equal keys.
    private Long customerId() {
        // A key without a customer yields a null id, so two keys with equal serial numbers and no
        // customer are equal and hash alike.
        return customer != null ? customer.getCustomerId() : null;
    }

    @Override
    public int hashCode() {
        // Built from the same two values equals compares, so keys that are equal always land in
        // the same hash bucket.
        return Objects.hash(serialNumber, customerId());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so an object of a subclass never equals a plain key,
        // which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppleDepDevicePK other = (AppleDepDevicePK) obj;
        return Objects.equals(serialNumber, other.serialNumber) && Objects.equals(customerId(), other.customerId());
    }

    @Override
    public String toString() {
        return "AppleDepDevicePK [serialNumber=" + serialNumber + ", customerId=" + customerId() + "]";
    }
}
