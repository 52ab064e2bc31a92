package com.dalvavio.mobilecontrol.server.commons.messaging;

/**
 * Starts the import of the central import data stored for a customer; the data itself is read
 * from the CentralImport entity, the message only names the customer and the importing admin.
 */
public class ImportMessage {

    /**
     * Neither field is checked here, so a message may carry null for either.
     */
    private Long customerId;

    private String loggedInUserName;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getLoggedInUserName() {
        return loggedInUserName;
    }

    public void setLoggedInUserName(String loggedInUserName) {
        this.loggedInUserName = loggedInUserName;
    }

    @Override
    public String toString() {
        return "ImportMessage [customerId=" + customerId + ", loggedInUserName=" + loggedInUserName + "]";
    }
}
