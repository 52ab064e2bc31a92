package com.dalvavio.mobilecontrol.server.commons.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CustomerUtilsTest {

    @Test
    void licenceFeatures() {
        Customer customer = new Customer();
        CustomerUtils.addSMSecFeature(customer);
        assertTrue(CustomerUtils.isSmSecOnly(customer));
        assertFalse(CustomerUtils.isSmcAvailable(customer));

        CustomerUtils.addSmcFeature(customer);
        assertFalse(CustomerUtils.isSmSecOnly(customer));
        assertFalse(CustomerUtils.hasAdvancedFeatures(customer));

        CustomerUtils.addAdvancedFeatures(customer);
        assertTrue(CustomerUtils.hasAdvancedFeatures(customer));
        assertTrue(CustomerUtils.isDalvavioContainerAvailable(customer));
        CustomerUtils.removeAdvancedFeatures(customer);
        assertFalse(CustomerUtils.hasAdvancedFeatures(customer));
        assertTrue(CustomerUtils.isSmcAvailable(customer));
    }

}
