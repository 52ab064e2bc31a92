/*
 * Checks that navigating to an iOS app protection policy returns the iOS policy page with a
 * redirect and leaves the policy's id in the session. The session bean is injected into the
 * manager's private field by reflection, so the test reads the same instance that the manager
 * writes.
 */
package com.dalvavio.mobilecontrol.server.adminui.azure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.azure.entities.ManagedAppPolicy;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class MicrosoftAzureMamPolicyListManagerTest {

    @Test
    void navigationToAPolicyKeepsItsIdForThePolicyPage() throws Exception {
        MicrosoftAzureMamPolicyListManager manager = new MicrosoftAzureMamPolicyListManager();
        SessionInformation sessionInformation = new SessionInformation();
        Field field = MicrosoftAzureMamPolicyListManager.class.getDeclaredField("sessionInformation");
        field.setAccessible(true);
        field.set(manager, sessionInformation);

        ManagedAppPolicy policy = new ManagedAppPolicy();
        policy.setId("T_1");
        policy.setOdataType(ManagedAppPolicy.DATA_TYPE_IOS_APP_PROTECTION);

        // the policy page reads the id from the session (SessionInformation.getPolicyId)
        assertEquals("/content/azure/mam/ios/showPolicy.xhtml?faces-redirect=true",
                manager.generateNavigationString(policy));
        // The id is only in the session, not in the returned outcome, so the policy page must read
        // it from there.
        assertEquals("T_1", sessionInformation.getPolicyId());
    }
}
