/*
 * Exports a task bundle and its ordered tasks as central-export JSON. fromEntity first fills the
 * common managed-object fields, then copies each task with its properties. Each task's referenced
 * app or policy is resolved to the uuid that object received earlier in the same export. The
 * CentralExportJSON must therefore already hold those profiles, policies and apps, or the lookup
 * throws CentralExportUnresolvedReferenceException.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasNameAndOs;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTaskProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * Unknown JSON properties are ignored when this class is read back, instead of making
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportTaskbundleJSON extends CentralExportManagedObjectJSON implements
        HasNameAndOs {

    private boolean usableAsComplianceAction;
    private OsPlatform osPlatform;
    private List<CentralExportTaskbundleTaskJSON> taskBundleTasks;

    /**
     * Accepts any ManagedObject in its signature but converts only TaskBundle instances; anything
     * else throws ClassCastException before any field is filled.
     */
    public static CentralExportTaskbundleJSON fromEntity(final ManagedObject managedObject, CentralExportJSON export) {
        if (managedObject instanceof TaskBundle) {
            CentralExportTaskbundleJSON taskBundleJson = new CentralExportTaskbundleJSON();
            TaskBundle taskBundle = (TaskBundle) managedObject;
            CentralExportManagedObjectJSON.fromEntity(taskBundle, taskBundleJson, export);

            // A null flag on the entity is exported as false, so the JSON always holds a plain
            // boolean.
            boolean usableAsComplianceAction = taskBundle.getUsableAsComplianceAction() == null ? false
                    : taskBundle.getUsableAsComplianceAction().booleanValue();
            taskBundleJson.setUsableAsComplianceAction(usableAsComplianceAction);
            taskBundleJson.setOsPlatform(taskBundle.getOsPlatform());

            // tasks
            List<CentralExportTaskbundleTaskJSON> taskJsons = new LinkedList<>();
            for (TaskBundleTask taskBundleTask : taskBundle.getTaskBundleTasks()) {
                CentralExportTaskbundleTaskJSON taskJson = new CentralExportTaskbundleTaskJSON();
                taskJson.setName(taskBundleTask.getName());
                taskJson.setPosition(taskBundleTask.getPosition());
                taskJson.setTransitionType(taskBundleTask.getTransitionType());
                // The reference is resolved before the task is added to the list, so one
                // unresolved reference aborts the whole bundle.
                resolveReferencedObjectUuid(export, taskBundleTask, taskJson);

                taskJsons.add(taskJson);

                // Task properties are copied from the values of the task's property map in that
                // map's iteration order, with key and value only.
                List<CentralExportPropertyJSON> taskProperties = new LinkedList<>();
                for (TaskBundleTaskProperty taskProperty : taskBundleTask.getTaskBundleTaskProperties().values()) {
                    // task properties
                    CentralExportPropertyJSON propertyJSON = new CentralExportPropertyJSON();
                    propertyJSON.setKey(taskProperty.getPropertyKey());
                    propertyJSON.setValue(taskProperty.getValue());
                    taskProperties.add(propertyJSON);
                }
                taskJson.setProperties(taskProperties);
            }
            taskBundleJson.setTaskBundleTasks(taskJsons);
            return taskBundleJson;
        } else {
            throw new ClassCastException("Only TaskBundle is allowed here");
        }
    }

    /**
     * Sets the task's managedObjectUuid from the exported object whose sourceId equals the
     * referenced object's id. A task with no referenced object keeps no uuid. Seven entity types
     * are supported, and each maps to its own list in the export; any other type throws.
     */
    private static void resolveReferencedObjectUuid(CentralExportJSON export, TaskBundleTask taskBundleTask,
            CentralExportTaskbundleTaskJSON taskJson) {
        // resolve uuid from sourceId
        ManagedObject referencedManagedObject = taskBundleTask.getManagedObject();
        if (referencedManagedObject != null) {
            // The typed export lists are copied into a fresh list of the common base type. This
            // lets the single stream search below work on every branch, since a list of a subtype
            // is not a list of the base type in Java.
            List<CentralExportManagedObjectJSON> objectMightBeReferenced = null;
            if (referencedManagedObject instanceof AndroidProfile) {
                objectMightBeReferenced = new ArrayList<>(export.getAndroidProfiles());
            } else if (referencedManagedObject instanceof IosProfile) {
                objectMightBeReferenced = new ArrayList<>(export.getIosProfiles());
            } else if (referencedManagedObject instanceof MacOsPolicy) {
                objectMightBeReferenced = new ArrayList<>(export.getMacOsPolicies());
            } else if (referencedManagedObject instanceof WindowsDesktopProfile) {
                objectMightBeReferenced = new ArrayList<>(export.getWindesktopProfiles());
            } else if (referencedManagedObject instanceof ChromePolicy) {
                objectMightBeReferenced = new ArrayList<>(export.getChromePolicies());
            } else if (referencedManagedObject instanceof App) {
                objectMightBeReferenced = new ArrayList<>(export.getApps());
            } else if (referencedManagedObject instanceof ApprovedAfwApp) {
                objectMightBeReferenced = new ArrayList<>(export.getAfwApps());
            }

            // Null here means the referenced object is of a type not covered above, so the
            // exception reports its simple class name.
            if (objectMightBeReferenced == null) {
                TaskBundle taskBundle = taskBundleTask.getTaskBundle();
                Customer customer = taskBundle.getCustomer();
                throw new CentralExportUnresolvedReferenceException(customer,
                        taskBundle, "Missing managedObject type. Unable to get reference for taskbundletask",
                        referencedManagedObject.getClass().getSimpleName());
            }

            // Only the list for the referenced object's own type is searched, so ids shared
            // between types cannot match by mistake.
            Optional<String> referencedObjectUuid = objectMightBeReferenced.stream()
                    .filter(p -> p.getSourceId().equals(referencedManagedObject.getId()))
                    .map(CentralExportManagedObjectJSON::getUuid).findFirst();

            if (referencedObjectUuid.isPresent()) {
                taskJson.setManagedObjectUuid(referencedObjectUuid.get());
            } else {
                TaskBundle taskBundle = taskBundleTask.getTaskBundle();
                Customer customer = taskBundle.getCustomer();
                // The exception carries the bundle's customer and the unresolved id, naming the
                // bundle that holds the dangling reference.
                throw new CentralExportUnresolvedReferenceException(customer,
                        taskBundle, "Can't resolve app or policy referenced by taskbundletask",
                        String.valueOf(referencedManagedObject.getId()));
            }
        }
    }

    public boolean isUsableAsComplianceAction() {
        return usableAsComplianceAction;
    }

    public void setUsableAsComplianceAction(boolean usableAsComplianceAction) {
        this.usableAsComplianceAction = usableAsComplianceAction;
    }

    @Override
    public OsPlatform getOsPlatform() {
        return osPlatform;
    }

    public void setOsPlatform(OsPlatform osPlatform) {
        this.osPlatform = osPlatform;
    }

    public List<CentralExportTaskbundleTaskJSON> getTaskBundleTasks() {
        return taskBundleTasks;
    }

    public void setTaskBundleTasks(List<CentralExportTaskbundleTaskJSON> taskBundleTasks) {
        this.taskBundleTasks = taskBundleTasks;
    }

    @Override
    public String toString() {
        return "CentralExportTaskbundleJSON [osPlatform=" + osPlatform
                + ", taskBundleTasks=" + taskBundleTasks + " " + super.toString() + "]";
    }
}
