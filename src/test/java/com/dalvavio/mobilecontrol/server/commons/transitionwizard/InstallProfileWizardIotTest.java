/*
 * Runs InstallProfileWizard's IoT policy assignment against entities built in memory, with no
 * database. Helpers build a device owned by customer 7 with an empty assignment set, attach
 * earlier assignments to it, and give the wizard a proxy EntityManager injected by reflection into
 * its private em field. Each test then inspects the device's assignment set, which the wizard
 * edits in place. The Android test checks that a new policy replaces earlier ones while the active
 * one stays with its link cleared. The Windows test checks the key under which the new
 * assignment's active revision is stored.
 */
package com.dalvavio.mobilecontrol.server.commons.transitionwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

class InstallProfileWizardIotTest {

    private static final Long CUSTOMER_ID = 7L;

    /**
     * The customer is reached through the device group and carries the same id that the tests pass
     * to the wizard. The assignment set is a mutable HashSet because assignment() and the wizard
     * both add to it.
     */
    private static Device device(OsPlatform platform) {
        Customer customer = new Customer();
        customer.setCustomerId(CUSTOMER_ID);
        DeviceGroup group = new DeviceGroup();
        group.setCustomer(customer);
        Os os = new Os();
        os.setPlatform(platform);
        Device device = new Device();
        device.setDeviceGroup(group);
        device.setOs(os);
        device.setManagementType(ManagementType.FULL_MDM);
        device.setAssignedObjects(new HashSet<>());
        return device;
    }

    private static AssignedObject assignment(Device device, ManagedObject policy, boolean active) {
        AssignedObject assignedObject = new AssignedObject();
        assignedObject.setDevice(device);
        assignedObject.setAssigned(policy);
        assignedObject.setManagedObjectType(policy.getManagedObjectType());
        // An assignment counts as active only when a revision is stored under the "android iot
        // policy" key. Passing false stores null, which leaves the assignment pending.
        assignedObject.setActiveRevision("android iot policy", active ? new AndroidIotPolicyRevision() : null);
        // The assignment is added to the device's own set so that the wizard sees it there, and
        // the assertions read that same set afterwards.
        device.getAssignedObjects().add(assignedObject);
        return assignedObject;
    }

    /**
     * The generic return type lets callers keep the concrete policy type, for example
     * AndroidIotPolicy, for identity checks later on.
     */
    private static <T extends ManagedObject> T withId(T policy, long id) {
        policy.setManagedObjectId(id);
        return policy;
    }

    // The wizard only uses em.find here; the proxy answers it from the given device and policy.
    private static InstallProfileWizard wizard(Device device, ManagedObject policy) throws ReflectiveOperationException {
        // find(Device.class, …) returns the device and any other find returns the policy, whatever
        // id is asked for. Every other method returns null. That is fine for void methods, but a
        // method with a primitive return type would throw NullPointerException.
        EntityManager em = (EntityManager) Proxy.newProxyInstance(EntityManager.class.getClassLoader(),
                new Class<?>[] {EntityManager.class},
                (proxy, method, args) -> "find".equals(method.getName())
                        ? (Device.class.equals(args[0]) ? device : policy) : null);
        InstallProfileWizard wizard = new InstallProfileWizard();
        // getDeclaredField looks only at InstallProfileWizard itself. If em were declared in a
        // superclass, this lookup would throw NoSuchFieldException.
        Field field = InstallProfileWizard.class.getDeclaredField("em");
        field.setAccessible(true);
        field.set(wizard, em);
        return wizard;
    }

    @Test
    void androidIotPolicyReplacesPreviousOnesAndKeepsTheActiveOneForRemoval() throws Exception {
        Device device = device(OsPlatform.androidiot);
        AssignedObject activeOld = assignment(device, withId(new AndroidIotPolicy(), 1L), true);
        AssignedObject pendingOld = assignment(device, withId(new AndroidIotPolicy(), 2L), false);
        AndroidIotPolicy policy = withId(new AndroidIotPolicy(), 3L);

        // The device id list and the policy id only need to be non-empty and consistent, because
        // the proxy ignores the ids it is asked for.
        wizard(device, policy).assignAndroidIotPolicyForDevices(Arrays.asList(1L), 3L, CUSTOMER_ID, "admin", false);

        // Before the call the set holds 2 entries (policy 1 active, policy 2 pending). Afterwards
        // the pending one is gone, the active one stays, and the new one is added, which gives 2
        // again.
        assertEquals(2, device.getAssignedObjects().size());
        assertTrue(device.getAssignedObjects().contains(activeOld));
        assertNull(activeOld.getAssigned());
        assertFalse(device.getAssignedObjects().contains(pendingOld));
        // An identity comparison on the policy picks out the newly added assignment among the two
        // that remain.
        AssignedObject added = device.getAssignedObjects().stream().filter(a -> a.getAssigned() == policy).findFirst().get();
        assertEquals(ManagedObjectType.androidIotPolicy, added.getManagedObjectType());
        assertTrue(added.getActiveAssignedObjects().containsKey("android iot policy"));
    }

    @Test
    void windowsIotPolicyIsAssignedUnderItsNativeClientKey() throws Exception {
        Device device = device(OsPlatform.windowsiot);
        WindowsIotPolicy policy = withId(new WindowsIotPolicy(), 4L);

        wizard(device, policy).assignWinProfileForDevices(Arrays.asList(1L), 4L, CUSTOMER_ID, "admin", false,
                ManagedObjectType.windowsIotPolicy);

        // The device started with no assignments, so the single element after the call must be the
        // one the wizard added.
        AssignedObject added = device.getAssignedObjects().iterator().next();
        assertEquals(policy, added.getAssigned());
        Map<String, ?> active = added.getActiveAssignedObjects();
        assertTrue(active.containsKey("native windows iot client"));
    }
}
