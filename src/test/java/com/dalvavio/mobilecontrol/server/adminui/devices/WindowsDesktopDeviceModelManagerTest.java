/*
 * Checks that a failed Windows desktop policy assignment closes the policy selection dialog. The
 * anonymous subclasses grant the assign right, so the check is passed, and silence the error
 * message, so no faces context is needed. An empty device with no selected policy makes the
 * confirmation fail and return an empty outcome.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.commons.device.Device;

import org.junit.jupiter.api.Test;

class WindowsDesktopDeviceModelManagerTest {

    @Test
    void failedAssignmentClosesThePolicySelectDialog() {
        WindowsDesktopDeviceModelManager mgr = new WindowsDesktopDeviceModelManager();
        mgr.deviceSecurityContext = new DeviceSecurityContext() {
            @Override
            public boolean hasAssignWindowsDesktopPolicyRight() {
                return true;
            }
        };
        mgr.facesContextService = new FacesContextService() {
            @Override
            public void displayErrorOccuredMessage() {
            }
        };
        mgr.device = new Device();
        mgr.setShowSelectPolicyDialog(true);

        // no policy selected: the assignment fails, and the dialog must not stay open with an empty list
        assertEquals("", mgr.onAssignWindowsDesktopPolicyConfirmed());
        assertFalse(mgr.isShowSelectPolicyDialog());
    }
}
