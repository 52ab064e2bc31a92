/*
 * Checks that saving an iOS user configuration writes its mobile config as the profile's file, as
 * for a device configuration. Collaborators are replaced by anonymous subclasses: validation
 * always passes, the session gives customer 5, and the service's save records the profile and then
 * throws. The test then reads the file name and size from the captured profile.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.adminui.profiles.ScepRenewalBean;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class IosProfileModelManagerUserConfigurationTest {

    // a user configuration made in the editor is saved as the mobile config of its payloads, like a device configuration
    @Test
    void userConfigurationIsSavedAsItsMobileConfig() throws Exception {
        // A one-element array, because the anonymous service below can only capture effectively
        // final locals yet must hand the saved profile back.
        final IosProfile[] saved = new IosProfile[1];
        final IosProfileModelManager manager = new IosProfileModelManager() {
            @Override
            public boolean checkSave(final boolean methodCallByUi) {
                return true;
            }
        };
        manager.sessionInformation = new SessionInformation() {
            @Override
            public boolean isMtaWorkingInMtaAccount() {
                return false;
            }

            @Override
            public Long getCurrentCustomerId() {
                // Matches the customer id set on the profile below.
                return 5L;
            }

            @Override
            public String getLoggedInUserName() {
                return "admin";
            }
        };
        manager.mdmSystemConfiguration = new MdmSystemConfiguration() {
            @Override
            public byte[] generateCustomerSpecificKey(final Long customerId) {
                return new byte[32];
            }
        };
        manager.scepRenewal = new ScepRenewalBean() {
            @Override
            public void setScepRenewalDuration(final IosProfile profile, final MobileConfig mobileConfig) {
            }
        };
        // the stored profile is taken here; the exception ends onSave before its faces messages
        manager.iosProfileService = new IosProfileService() {
            @Override
            public void save(final IosProfile profile, final String modifier) {
                saved[0] = profile;
                throw new IllegalStateException("saved");
            }
        };
        // systemProperties is set by reflection, since the manager exposes no other way to fill
        // it.
        final Field systemProperties = IosProfileModelManager.class.getDeclaredField("systemProperties");
        systemProperties.setAccessible(true);
        systemProperties.set(manager, new SystemProperties());

        final Customer customer = new Customer();
        customer.setCustomerId(5L);
        final IosProfile profile = new IosProfile();
        profile.setCustomer(customer);
        // The user-configuration type is set on both the profile and the manager's iosProfileType,
        // so both agree.
        profile.setIosProfileType(IosProfileType.userConfiguration);
        profile.setIosProfileIdentifier("com.example.mdm.user");
        profile.setVersion("1");
        final MobileConfig mobileConfig = ManagedObjectUtils.createMobileConfig(profile, "acme");
        // The mobile config gets a password policy filled with the default passcode values, so
        // there is a payload to serialize.
        mobileConfig.setPasswordPolicy(new PasswordPolicy());
        ManagedObjectUtils.initDefaultValuesForPasscode(mobileConfig.getPasswordPolicy());
        manager.setProfile(profile);
        manager.iosProfileType = IosProfileType.userConfiguration;
        manager.setMobileConfig(mobileConfig);
        manager.setTmpProfileName("UserCfg");

        // The exception proves save was reached. The file name is the temporary profile name plus
        // .mobileconfig, and a size above 0 shows the payloads were written.
        assertThrows(IllegalStateException.class, manager::onSave);
        assertEquals("UserCfg.mobileconfig", saved[0].getMdmFile().getFileName());
        assertTrue(saved[0].getMdmFile().getSize() > 0);
    }
}
