package com.dalvavio.mobilecontrol.server.commons.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CustomerUtilsSgnTest {

    // SswBean offers and serves the SGN key ring only when this is not null
    @Test
    void sgnServerConfigurationOnlyForACustomerWithAnSgnServer() {
        Customer customer = new Customer();
        assertNull(CustomerUtils.readSgnServerConfiguration(customer));

        customer.setProperty(CustomerPropertyKeys.SGN_SERVER_URL, "https://sgn.example.test/SGNSrv/Service.asmx");
        assertEquals("https://sgn.example.test/SGNSrv/Service.asmx",
                CustomerUtils.readSgnServerConfiguration(customer).getSgnServerUrl());
    }
}
