package com.dalvavio.mobilecontrol.server.commons.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.customer.sspconfig.SSPProvisioningConfig;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerAccessTokenResponse;

import java.util.Arrays;
import java.util.List;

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

    @Test
    void allFeaturesAndTheirExpiryDates() {
        Customer customer = new Customer();
        CustomerUtils.addSmcFeature(customer);
        customer.setProperty("cloud.feature.f_mob.expiryDate", "2030-01-31");
        customer.setProperty("cloud.feature.f_smsec", "0");

        assertEquals(Arrays.asList("cloud.feature.f_mob"), CustomerUtils.getAllFeatures(customer));
        assertEquals("2030-01-31", CustomerUtils.getExpiryDateForFeatureCode(customer, "cloud.feature.f_mob"));

        CustomerUtils.removeAllFeatures(customer);
        assertTrue(CustomerUtils.getAllFeatures(customer).isEmpty());
        assertNull(CustomerUtils.getExpiryDateForFeatureCode(customer, "cloud.feature.f_mob"));
    }

    @Test
    void sspProvisioningConfigRoundTripOrderedByPriority() {
        SSPProvisioningConfig low = new SSPProvisioningConfig();
        low.setGroupName("low");
        low.setPriority(1);
        low.setAndroidEnabled(true);
        low.setAndroidDeviceGroupId(17L);
        SSPProvisioningConfig high = new SSPProvisioningConfig();
        high.setGroupName("high");
        high.setPriority(5);

        Customer customer = new Customer();
        CustomerUtils.setSSPProvisioningConfig(customer, Arrays.asList(low, high));
        assertEquals("true", customer.getPropertyValue("ssp.00.android.enabled"));

        List<SSPProvisioningConfig> read = CustomerUtils.getSSPProvisioningConfig(customer);
        assertEquals(2, read.size());
        assertEquals("high", read.get(0).getGroupName());
        assertEquals("low", read.get(1).getGroupName());
        assertTrue(read.get(1).isAndroidEnabled());
        assertEquals(Long.valueOf(17L), read.get(1).getAndroidDeviceGroupId());

        CustomerUtils.setSSPProvisioningConfig(customer, Arrays.asList(high));
        assertEquals(1, CustomerUtils.getSSPProvisioningConfig(customer).size());
    }

    @Test
    void lockedEventsAreNotRelevant() {
        Customer customer = new Customer();
        assertTrue(CustomerUtils.isEventRelevant(customer, EventType.CUSTOMER_APNS_EXPIRED));
        customer.setProperty("event.lock.customerApnsExpired", "1");
        assertFalse(CustomerUtils.isEventRelevant(customer, EventType.CUSTOMER_APNS_EXPIRED));
        assertTrue(CustomerUtils.isEventRelevant(customer, EventType.DEVICE_ADDED));
    }

    @Test
    void teamViewerAccessTokenIsStoredEncryptedAndReadBack() throws Exception {
        final byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        final MdmSystemConfiguration config = new MdmSystemConfiguration() {
            @Override
            public byte[] generateCustomerSpecificKey(final Long customerId) {
                return key.clone();
            }
        };
        final Customer customer = new Customer();
        assertNull(CustomerUtils.getTeamViewerAccessTokenResponse(customer, config));

        final TeamViewerAccessTokenResponse token = new TeamViewerAccessTokenResponse();
        token.setAccessToken("1234-access");
        token.setRefreshToken("5678-refresh");
        CustomerUtils.setTeamViewerAccessTokenJson(customer, config, token);

        assertFalse(customer.getPropertyValue("teamViewer.accessTokenJson").contains("1234-access"));
        final TeamViewerAccessTokenResponse read = CustomerUtils.getTeamViewerAccessTokenResponse(customer, config);
        assertEquals("1234-access", read.getAccessToken());
        assertEquals("5678-refresh", read.getRefreshToken());
    }
}
