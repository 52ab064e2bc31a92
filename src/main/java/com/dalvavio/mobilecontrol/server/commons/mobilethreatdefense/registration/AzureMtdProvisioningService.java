package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration;

/**
 * Service to register a customer on the Dalvavio Intercept X Mobile - Microsoft Azure Gateway.
 *
 */
public interface AzureMtdProvisioningService {

    /**
     * Implementations signal any registration failure only through AzureMtdProvisioningException.
     */
    public void registerCustomer(final Long customerId, final String displayName, final String domain) throws AzureMtdProvisioningException;

    /**
     * Takes only the customer id; display name and domain are needed only for registration.
     */
    public void deregisterCustomer(final Long customerId) throws AzureMtdProvisioningException;

}
