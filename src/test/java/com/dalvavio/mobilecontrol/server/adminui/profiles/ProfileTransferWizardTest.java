package com.dalvavio.mobilecontrol.server.adminui.profiles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import org.junit.jupiter.api.Test;

class ProfileTransferWizardTest {

    // the assign wizards of the Android IoT and Windows IoT policy lists lead back to those lists
    @Test
    void iotAssignWizardsGoBackToTheirPolicyLists() {
        // without a context class loader the message lookups of the wizard's fields find no faces
        // context and fall back to the bare keys
        final Thread thread = Thread.currentThread();
        final ClassLoader loader = thread.getContextClassLoader();
        final ProfileTransferWizard wizard;
        thread.setContextClassLoader(null);
        try {
            wizard = new ProfileTransferWizard();
        } finally {
            thread.setContextClassLoader(loader);
        }

        wizard.setPlatform(OsPlatform.androidiot);
        assertEquals("/content/profiles/android_iot/listPolicies.xhtml?faces-redirect=true", wizard.onCancelWizard());

        wizard.setPlatform(OsPlatform.windowsiot);
        assertEquals("/content/profiles/windows_iot/listProfiles.xhtml?faces-redirect=true", wizard.onCancelWizard());
    }
}
