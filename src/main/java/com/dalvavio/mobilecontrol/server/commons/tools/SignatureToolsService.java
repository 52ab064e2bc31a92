/*
 * Application-scoped CDI bean that signs data with a customer's CA. It asks the injected system
 * configuration for the customer-specific key, passes that key to
 * SignatureTools.signDataWithCustomerCa, and wipes it afterwards.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;
import java.security.SignatureException;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Simple service variant to access signature methods and respond by simple SignatureException
 */
@ApplicationScoped
public class SignatureToolsService implements Serializable {

    private static final long serialVersionUID = -863199747731786046L;
    private static final Logger LOGGER = Logger.getLogger(SignatureToolsService.class);

    @Inject
    private MdmSystemConfiguration config;

    /**
     * Method to sign given data with customer specific key
     */
    public byte[] signDataWithCustomerCa(byte[] content, Customer customer) throws SignatureException {
        LOGGER.debug("signDataWithCustomerCa()");
        // The key is derived from the customer ID and, Base64-encoded, becomes the PKCS#12
        // password inside SignatureTools.
        byte[] customerKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            return SignatureTools.signDataWithCustomerCa(content, customer, customerKey);
        } finally {
            // Clears the key bytes whether signing returns or throws.
            CommonUtilities.clearByteArrays(customerKey);
        }
    }
}
