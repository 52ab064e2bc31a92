/*
 * JPA static metamodel for the Device entity. The persistence provider fills each public static
 * volatile attribute when it starts up. Criteria API queries then use these attributes as
 * type-checked paths, such as root.get(Device_.lastSeenDate). Singular attributes cover single
 * values, the map attribute covers device properties keyed by String, and set attributes cover
 * collections, which must be joined before their elements can be filtered. Attributes declared on
 * the Base entity come in through Base_.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The provider matches this class to Device and fills a field only when its name and type
 * arguments match a persistent attribute of Device. No code here writes the fields, so FindBugs'
 * unwritten and unused field warnings are suppressed.
 */
@StaticMetamodel(Device.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
// set applicable warnings
public class Device_ extends Base_ {

    // Single Attributes
    public static volatile SingularAttribute<Device, Long> deviceId;
    public static volatile SingularAttribute<Device, DeviceGroup> deviceGroup;
    public static volatile SingularAttribute<Device, Os> os;
    public static volatile SingularAttribute<Device, String> name;
    public static volatile SingularAttribute<Device, User> user;
    public static volatile SingularAttribute<Device, String> description;
    public static volatile SingularAttribute<Device, String> phonenumber;
    public static volatile SingularAttribute<Device, String> email;
    public static volatile SingularAttribute<Device, Date> lastSeenDate;
    public static volatile SingularAttribute<Device, Date> lastAppSyncDate;
    public static volatile SingularAttribute<Device, Date> lastNativeSyncDate;
    // As a MapAttribute, this needs a map join in criteria queries; the join's key() and value()
    // paths then allow filtering on the String key or on the DeviceProperty.
    public static volatile MapAttribute<Device, String, DeviceProperty> deviceProperties;
    // managedState, easState, nacState and sspState have autoApply converters in this package that
    // map them to String columns. Comparisons with enum constants in criteria queries therefore
    // pass through those converters.
    public static volatile SingularAttribute<Device, ManagedState> managedState;
    // Boolean wrapper type, so criteria filters may need to handle a null value as well as true
    // and false.
    public static volatile SingularAttribute<Device, Boolean> compliant;
    public static volatile SingularAttribute<Device, EASState> easState;
    public static volatile SingularAttribute<Device, ContainerState> containerState;
    public static volatile SingularAttribute<Device, DeviceOwner> deviceOwner;
    public static volatile SingularAttribute<Device, NACState> nacState;
    public static volatile SingularAttribute<Device, SSPState> sspState;
    public static volatile SingularAttribute<Device, ComplianceViolationSeverity> complianceViolationSeverity;
    public static volatile SingularAttribute<Device, String> modelName;

    // Set Attributes
    public static volatile SetAttribute<Device, InstalledApp> installedApps;
    // Set attributes such as this one describe collections; filtering on an element's fields needs
    // root.join(Device_.installedProfiles), not root.get.
    public static volatile SetAttribute<Device, InstalledProfile> installedProfiles;
    public static volatile SetAttribute<Device, InstalledCertificate> installedCertificates;
    public static volatile SetAttribute<Device, ComplianceViolation> complianceViolations;
    public static volatile SetAttribute<Device, Transition> transitions;
    public static volatile SetAttribute<Device, AssignedObject> assignedObjects;

    // Further Single Attributes
    public static volatile SingularAttribute<Device, ScanResult> scanResult;
    public static volatile SingularAttribute<Device, AppleDepDevice> appleDepDevice;
    public static volatile SingularAttribute<Device, Boolean> containerActive;
    // managementType is also mapped to a String column by the autoApply ManagementTypeConverter.
    public static volatile SingularAttribute<Device, ManagementType> managementType;
}
