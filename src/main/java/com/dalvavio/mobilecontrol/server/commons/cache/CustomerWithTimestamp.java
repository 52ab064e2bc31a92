package com.dalvavio.mobilecontrol.server.commons.cache;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import java.io.Serializable;

/**
 * A customer together with the time (epoch millis) it was put into a cache, so that readers can
 * drop entries that are too old.
 */
public class CustomerWithTimestamp implements Serializable {

  private static final long serialVersionUID = -3712649055231878804L;

  /**
   * Serializing this object also needs Customer to be serializable, or it fails with
   * NotSerializableException.
   */
  private final Customer customer;

  private final long timestamp;

  /**
   * Neither value is checked; the caller supplies the timestamp, normally the current epoch
   * millis.
   */
  public CustomerWithTimestamp(Customer customer, long timestamp) {
    this.customer = customer;
    this.timestamp = timestamp;
  }

  public Customer getCustomer() {
    return customer;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    return "CustomerWithTimestamp [customer=" + customer + ", timestamp=" + timestamp + "]";
  }
}
