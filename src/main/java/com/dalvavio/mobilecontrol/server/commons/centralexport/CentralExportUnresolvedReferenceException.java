/*
 * Unchecked exception for a failed lookup of an object by key during the central export. Its
 * annotation makes the EJB container roll back the current transaction when it is thrown. Its
 * message names the customer, the object and, optionally, a lookup ID.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;

import javax.ejb.ApplicationException;

/**
 * Thrown when lookup of an object by a lookup key fails.
 */
@ApplicationException(rollback = true)
public class CentralExportUnresolvedReferenceException extends RuntimeException {

    private static final long serialVersionUID = 1975551718540592440L;

    /**
     * Creates a new instance of <code>CentralExportUnresolvedReferenceException</code> without detail message.
     */
    public CentralExportUnresolvedReferenceException() {
    }

    /**
     * Constructs a new instance with a message built from the given customer, object and message.
     */
    public CentralExportUnresolvedReferenceException(Customer customer, HasId object, String message) {
       super(buildMessage(customer, object, message));
    }

    public CentralExportUnresolvedReferenceException(Customer customer, HasId object, String message, String lookupID) {
        // The lookup ID is appended after " / ", so message "not found" with ID abc-1 ends in "not
        // found / abc-1".
        super(buildMessage(customer, object, message) + " / " + lookupID);
    }

    /**
     * Builds segments that each end in "/ ": the customer ID, then the object's class name with
     * its name if it has one and ";" plus its id if set, then the message. A null customer or
     * object just drops its segment. Example: customer 42, a Device named Pixel with id 7 and
     * message x give "Customer: 42/ Device: Pixel;7/ x".
     */
    private static String buildMessage(Customer customer, HasId object, String message) {
        StringBuilder sb = new StringBuilder();
        if(customer != null) {
            sb.append("Customer: ");
            sb.append(customer.getCustomerId());
            sb.append("/ ");
        }
        if(object != null) {
            sb.append(object.getClass().getSimpleName());
            sb.append(": ");
            if(object instanceof HasName) {
                sb.append(((HasName) object).getName());
            }
            if(object.getId() != null) {
                sb.append(";");
                sb.append(object.getId());
            }
            sb.append("/ ");
        }
        sb.append(message);
        return sb.toString();
    }
}
