package com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Handles expiration of dates that belong to objects of a customer (devices, profiles, ...).
 *
 * @param <E> type of the objects whose dates expire
 */
public interface CustomerDependentObjectExpiryHandler<E> extends ExpiryHandler {

    /**
     * Get the objects of the given customer that have dates to check.
     *
     * @param customer customer to get the objects for
     * @return the objects; null or empty when there is nothing to check
     */
    List<E> getSignificantObjects(Customer customer);

    /**
     * Get the expiration infos of one object.
     *
     * @param object   object to get the dates for
     * @param customer customer of the object
     * @return the expiration infos of the object
     */
    Set<ExpirationInfo> getExpirationInfos(E object, Customer customer);

    /**
     * Handle expiration warning for the given object.
     *
     * @param object         object the expiration info belongs to
     * @param expirationInfo the expiring date and what expires
     * @param daysLeft       days left until expiration
     */
    void handleExpiration(E object, ExpirationInfo expirationInfo, long daysLeft);

    /**
     * An expiration date with the name of what expires (e.g. a certificate's common name) and,
     * optionally, handler specific additional information. Stored as JSON (date and name) in
     * managed object properties.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ExpirationInfo implements Serializable {

        private static final long serialVersionUID = -1266400743913418035L;

        private final Date date;

        private final String name;

        // only kept in memory, e.g. the id of the profile to reinstall
        private final Object additionalInfo;

        /**
         * Only date and name are read from JSON, so an ExpirationInfo read back from stored
         * properties always has a null additionalInfo.
         */
        @JsonCreator
        public ExpirationInfo(@JsonProperty("date") Date date, @JsonProperty("name") String name) {
            this(date, name, null);
        }

        /**
         * additionalInfo must itself be Serializable, or Java serialization of this object fails
         * at runtime with NotSerializableException.
         */
        public ExpirationInfo(Date date, String name, Object additionalInfo) {
            this.date = date;
            this.name = name;
            this.additionalInfo = additionalInfo;
        }

        public Date getDate() {
            return date;
        }

        public String getName() {
            return name;
        }

        /**
         * Ignored for JSON so the stored form stays date and name only, matching what the
         * JsonCreator constructor reads.
         */
        @JsonIgnore
        public Object getAdditionalInfo() {
            return additionalInfo;
        }

        @Override
        public int hashCode() {
            // additionalInfo takes part in equality. Entries with equal date and name stay apart
            // in the Set from getExpirationInfos when their additional infos differ, and an entry
            // read from JSON equals a fresh one only when the fresh one has none.
            return Objects.hash(date, name, additionalInfo);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The exact class match keeps equals symmetric; a subclass instance never equals an
            // ExpirationInfo.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ExpirationInfo other = (ExpirationInfo) obj;
            return Objects.equals(date, other.date) && Objects.equals(name, other.name)
                    && Objects.equals(additionalInfo, other.additionalInfo);
        }

        @Override
        public String toString() {
            return "ExpirationInfo [date=" + date + ", name=" + name + ", additionalInfo=" + additionalInfo + "]";
        }
    }
}
