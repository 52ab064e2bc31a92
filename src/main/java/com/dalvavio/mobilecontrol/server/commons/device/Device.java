/*
 * Maps a device to the device table as a JPA entity and declares the named JPQL queries that other
 * code runs against devices, mostly counting or selecting them per customer. A device points
 * eagerly to its group, owning user and OS, and owns lazily loaded child collections and a
 * key-value property map that are saved and deleted along with it. setProperty, removeProperty and
 * getPropertyValue share the live property map and a transient map of removed entries, so calling
 * removeProperty and then setProperty for the same key brings back the same DeviceProperty
 * instance. toString builds a log line from the non-null scalar fields only.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.commons.tools.PropertyValidator;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;

/**
 * Entity representing a device.
 * <p>
 * Device maps to table device
 */
@SuppressWarnings("javadoc")
@Entity
@Table(name = "device",
        indexes = {@Index(name = "idx_devicegroupid_managed_osid", columnList = "devicegroupid,managed,osid"),
                @Index(name = "idx_devicegroupid_compliant_osid", columnList = "devicegroupid,compliant,osid"),
                @Index(name = "idx_devicegroupid_userid_name", columnList = "devicegroupid,userid,name"),
                @Index(name = "idx_devicegroupid_complianceviolationseverity", columnList = "devicegroupid,complianceviolationseverity"),
                @Index(name = "idx_sspstate", columnList = "sspstate"),
                @Index(name = "idx_nacstate", columnList = "nacstate")
        })
@NamedQueries({
        // Most queries limit results to one customer through deviceGroup.customer.customerId and
        // use parameters named param1, param2 and so on, bound by name, so the number tells which
        // slot a value fills, not the order in the text. ManagedState.managed,
        // TransitionType.install_profile and the DevicePropertyAndDurationDto constructor are
        // written out in full inside the strings, so renaming or moving any of them breaks these
        // queries. Queries that start from DeviceProperty and select prop.device return one row
        // for each matching property row, not one row for each device.
        @NamedQuery(name = Device.NQ_SELECT_ALL, query = "select this from Device this where this.deviceGroup.customer.customerId=:param1 order by this.name asc"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PROPERTY, query = "select prop.device from DeviceProperty prop where prop.id.propertyKey=:param1 and prop.value=:param2"),
        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PROPERTY_LIST, query =
                "select prop.device from DeviceProperty prop " + "where prop.id.propertyKey=:param1 and prop.value in :param2"),
        @NamedQuery(name = Device.NQ_SELECT_BY_PROPERTY_LIST, query =
                "select prop.device from DeviceProperty prop " + "where prop.id.propertyKey=:param1 and prop.value in :param2 and prop.device.deviceGroup.customer.customerId=:param3"),

        @NamedQuery(name = Device.NQ_GET, query = "select this from Device this where this.deviceId=:param1 and this.deviceGroup.customer.customerId=:param2"),
        @NamedQuery(name = Device.NQ_COUNT, query = "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:param1"),
        @NamedQuery(name = Device.NQ_COUNT_ALL, query = "select COUNT(this.deviceId) from Device this"),
        @NamedQuery(name = Device.NQ_COUNT_OF_MANAGED, query =
                "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:param1 and this.managedState=" +
                        "com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed"),
        @NamedQuery(name = Device.NQ_COUNT_OF_NOT_MANAGED, query =
                "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:param1 and this.managedState<>" +
                        "com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed"),
        @NamedQuery(name = Device.NQ_COUNT_BY_COMPLIANT_STATE, query =
                "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:param1 and this.compliant=:param2"),
        @NamedQuery(name = Device.NQ_COUNT_BY_MANAGEMENT_TYPE, query =
                "select COUNT(this.deviceId) from Device this where this.managementType=:managementType"),
        @NamedQuery(name = Device.NQ_COUNT_BY_MANAGEMENT_TYPES_AND_MANAGED_AND_CUSTOMER_ID, query =
                "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:customerId and this.managementType " +
                        "in :managementTypes and this.managedState=" +
                        "com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_BY_PLATFORM, query = "select COUNT(this.deviceId) from Device this where this.os.platform=:param1"),
        @NamedQuery(name = Device.NQ_COUNT_BY_PLATFORM, query = "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:param1 and this.os" +
                ".platform=:param2"),
        @NamedQuery(name = Device.NQ_COUNT_BY_PLATFORM_AND_MANAGED, query =
                "select COUNT(this.deviceId) from Device this " +
                        "where this.deviceGroup.customer.customerId=:param1 and this.os.platform=:param2 and this" +
                        ".managedState=com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed"),
        @NamedQuery(name = Device.NQ_COUNT_BY_PLATFORM_AND_NOT_MANAGED, query =
                "select COUNT(this.deviceId) from Device this " +
                        "where this.deviceGroup.customer.customerId=:param1 and this.os.platform=:param2 and this" +
                        ".managedState<>com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed"),
        @NamedQuery(name = Device.NQ_COUNT_BY_PLATFORM_AND_COMPLIANT_STATE, query =
                "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:param1 and this.os.platform" +
                        "=:param2 and this.compliant=:param3"),

        @NamedQuery(name = Device.NQ_COUNT_BY_PROPERTY_AND_CUSTOMER_ID, query =
                "select COUNT(prop.device) from DeviceProperty prop where prop.id" +
                        ".propertyKey=:param1 and prop.value=:param2 and prop.device.deviceGroup.customer.customerId=:param3"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_BY_OS, query = "select COUNT(this.deviceId) from Device this where this.os.osId=:param1"),
        @NamedQuery(name = Device.NQ_COUNT_BY_OS, query = "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:param1 and " +
                "this.os.osId=:param2"),
        @NamedQuery(name = Device.NQ_COUNT_BY_GROUP, query = "select COUNT(this.deviceId) from Device this where this.deviceGroup.deviceGroupId=:param1"),

        @NamedQuery(name = Device.NQ_SELECT_BY_DEVICE_IDS_AND_CUSTOMER_ID, query =
                "select this from Device this where this.deviceId in :param1 and this.deviceGroup.customer.customerId=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_BY_USER_AND_CUSTOMER_ID, query =
                "select this from Device this where this.user.userId=:userId and this" +
                        ".deviceGroup.customer.customerId=:customerId order by this.insertDate desc"),

        @NamedQuery(name = Device.NQ_SELECT_BY_USER_AND_CUSTOMER_ID_WITH_PLATFORM, query =
                "select this from Device this where this.user.userId=:userId and this.deviceGroup" +
                        ".customer.customerId=:customerId " +
                        "and this.os.platform in :platforms order by this.insertDate desc"),

        @NamedQuery(name = Device.NQ_SELECT_DISTINCT_BY_USER_AND_CUSTOMER_ID_WITH_PLATFORM, query =
                "select distinct this from Device this where this.user.userId=:userId and this.deviceGroup" +
                        ".customer.customerId=:customerId "
                        +
                        "and this.os.platform in :platforms order by this.insertDate desc"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PROPERTY_AND_CUSTOMER_ID, query =
                "select prop.device from DeviceProperty prop where prop.id.propertyKey=:param1 and prop.value=:param2 " +
                        "and prop.device.deviceGroup.customer.customerId=:param3"),

        @NamedQuery(name = Device.NQ_COUNT_ASSIGNED_TO_USER, query =
                "select COUNT(this.deviceId) from Device this where this.deviceGroup" +
                        ".customer.customerId=:customerId and this.user IS NOT NULL"),

        @NamedQuery(name = Device.NQ_COUNT_ASSIGNED_TO_USER_ALL, query = "select COUNT(this.deviceId) from Device this where this.user IS NOT NULL"),

        @NamedQuery(name = Device.NQ_COUNT_DISTINCT_USERS, query =
                "select COUNT(DISTINCT this.user) from Device this where this" +
                        ".deviceGroup.customer.customerId=:customerId and this.user IS NOT NULL"),

        @NamedQuery(name = Device.NQ_COUNT_DISTINCT_USERS_ALL, query =
                "select COUNT(DISTINCT this.user) from Device this where this" +
                        ".user IS NOT NULL"),

        @NamedQuery(name = Device.NQ_COUNT_BY_USER, query =
                "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:customerId and " +
                        "this.user.userId=:userId"),

        @NamedQuery(name = Device.NQ_COUNT_BY_USER_IN_MANAGEMENT_TYPES, query =
                "select COUNT(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:customerId and " +
                        "this.user.userId=:userId and this.managementType in :managementTypes"),

        @NamedQuery(name = Device.NQ_COUNT_MANAGED_BY_CUSTOMER_ID_AND_PLATFORM_AND_NOT_PROPERTYKEY_EXISTS, query =
                "select COUNT(d.deviceId) from Device d " + "LEFT JOIN d.os oss " +
                        "WHERE d.managedState=com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed " + "AND d" +
                        ".deviceGroup.customer.customerId=:param1 AND oss.platform=:param2 AND NOT EXISTS (SELECT 1 FROM DeviceProperty dp WHERE dp.id" +
                        ".propertyKey=:param3 AND " +
                        "dp.device = d" + ")"),

        @NamedQuery(name = Device.NQ_COUNT_DEVICES_NOT_READY_FOR_MIGRATION, query =
                "select COUNT(d.deviceId) from Device d " + "LEFT JOIN d.os oss " +
                        "WHERE d.managedState=com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed " + "AND d" +
                        ".deviceGroup.customer.customerId=:param1 AND oss.platform=:param2 AND NOT EXISTS (SELECT 1 FROM DeviceProperty dp WHERE dp.id" +
                        ".propertyKey=:param3 AND " +
                        "dp.device = d) AND EXISTS (SELECT 1 FROM InstalledApp ia WHERE ia.identifier = :param4 AND " +
                        "ia.device = d)"),

        @NamedQuery(name = Device.NQ_COUNT_CONTAINER_ENROLLED_DEVICES_NOT_READY_FOR_MIGRATION, query =
                "SELECT COUNT(d.deviceId) FROM Device d " + "LEFT JOIN d.os oss " +
                        "WHERE d.managedState=com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed " + "AND d" +
                        ".deviceGroup.customer.customerId=:param1 AND oss.platform=:param2 AND d.managementType = com.dalvavio" +
                        ".mobilecontrol.server.commons.device" +
                        ".ManagementType.DALVAVIO_CONTAINER_ONLY " +
                        "AND NOT EXISTS (SELECT 1 FROM DeviceProperty dp WHERE dp.id.propertyKey=:param3 AND dp.device = d)"),

        @NamedQuery(name = Device.NQ_COUNT_DEVICES_NOT_READY_FOR_MIGRATION_WITHOUT_APP, query =
                "select COUNT(d.deviceId) from Device d " + "LEFT JOIN d.os oss " +
                        "WHERE d.managedState=com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed " + "AND d" +
                        ".deviceGroup.customer.customerId=:param1 AND oss.platform=:param2 AND NOT EXISTS (SELECT 1 FROM DeviceProperty dp WHERE dp.id" +
                        ".propertyKey=:param3 AND " +
                        "dp.device = d)"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PROPERTYKEY, query =
                "select prop.device from DeviceProperty prop where prop.id" +
                        ".propertyKey=:param1"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PROPERTYKEY_AND_CUSTOMER_ID, query =
                "select prop.device from DeviceProperty prop "
                        + "where prop.id.propertyKey=:param1 " + "and prop.device.deviceGroup.customer.customerId=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PROPERTYKEY_VALUE_AND_CUSTOMER_ID, query =
                "select prop.device from DeviceProperty prop "
                        + "where prop.id.propertyKey=:param1 " + "and prop.value=:param2 " +
                        "and prop.device.deviceGroup.customer.customerId=:param3"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_BY_NAC_STATE_AND_PROPERTYKEY, query =
                "select COUNT(prop.device) from DeviceProperty prop where prop.id" +
                        ".propertyKey IN :param1 and prop.device.nacState in :param2"),


        @NamedQuery(name = Device.NQ_COUNT_BY_NAC_STATE_AND_PROPERTY_KEY, query =
                "select COUNT(prop.device) from DeviceProperty prop where prop.id" +
                        ".propertyKey IN :param1 and prop.device.deviceGroup.customer.customerId=:param2 "
                        + "and prop.device.nacState in :param3"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_NAC_STATE_AND_PROPERTYKEY, query =
                "select prop.device from DeviceProperty prop where prop.id.propertyKey IN " +
                        ":param1 and prop.device.nacState in :param2"),

        @NamedQuery(name = Device.NQ_SELECT_BY_NAC_STATE_AND_PROPERTYKEY, query =
                "select prop.device from DeviceProperty prop where prop.id.propertyKey IN "
                        +
                        ":param1 and prop.device.deviceGroup.customer.customerId=:param2 "
                        + "and prop.device.nacState in :param3"),

        @NamedQuery(name = Device.NQ_COUNT_BY_SSP_STATE, query =
                "select COUNT(this.deviceId) from Device this where this.sspState in :param1 and this" +
                        ".deviceGroup.customer.customerId=:param2"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_SSP_DEVICES, query = "select COUNT(this.deviceId) from Device this where this" +
                ".sspState IS NOT NULL"),

        @NamedQuery(name = Device.NQ_SELECT_BY_USER_AND_CUSTOMER_ID_AND_DEVICE_NAME, query =
                "select this from Device this "
                        + "where this.name=:deviceName and "
                        + "this.deviceGroup.customer.customerId=:customerId and "
                        + "this.user.userId=:userId"),

        @NamedQuery(name = Device.NQ_COUNT_BY_COMPLIANCE_VIOLATION_SEVERITY, query =
                "select COUNT(this.deviceId) from Device this where this" +
                        ".complianceViolationSeverity in :param1 and this.deviceGroup.customer.customerId" +
                        "=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_DEVICES_FOR_VPP_DEVICEASSIGNMENT, query =
                "select prop.device from DeviceProperty prop where prop.id" +
                        ".propertyKey='SerialNumber' and (prop.value IS NOT NULL or prop.value <> '') and prop.device" +
                        ".deviceGroup.customer.customerId=:customerId and prop.device" +
                        ".managedState=com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed and prop.device" +
                        ".os IN (:osList)"),

        @NamedQuery(name = Device.NQ_SELECT_DEVICE_WITH_COMPLIANCE_VIOLATION_SEND_ADMIN_EMAIL, query =
                "Select distinct cv.device from ComplianceViolation cv where cv.actionEmailAdmin=true and " +
                        "cv.device.deviceGroup.customer.customerId=:param1"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_IDS_BY_CUSTOMER_ID, query =
                "select this.deviceId from Device this where this" +
                        ".deviceGroup.customer.customerId=:param1"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_EMEID_MEID_PROPERTYKEY_IN_AND_PROPVALUE, query =
                "select this.device from DeviceProperty this where this.id" +
                        ".propertyKey IN :param1 and this.value=upper(:param2)"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_EMEID_MEID_PROPERTYKEY_IN_AND_PROPVALUE_AND_CUSTOMERID, query =
                "select this.device from DeviceProperty this where " +
                        "this.id.propertyKey IN :param1 and this.value=upper(:param2) and this.device" +
                        ".deviceGroup.customer.customerId=:param3"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_MAC_ADDRESS_PROPERTYVALUE_AND_KEY_IN, query =
                "select this.device from DeviceProperty this where this.id" +
                        ".propertyKey IN :param1 and this.value like :param2"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_MAC_ADDRESS_PROPERTYVALUE_AND_KEY_IN_AND_CUSTOMERID, query =
                "select this.device from DeviceProperty this where " +
                        "this.id.propertyKey IN :param1 and this.value like :param2 and this.device.deviceGroup" +
                        ".customer.customerId=:param3"),

        @NamedQuery(name = Device.NQ_COUNT_BY_PROPERTYKEY_IN, query =
                "select COUNT(DISTINCT this.device.deviceId) from DeviceProperty this where " +
                        "this.id.propertyKey IN :param1"),

        @NamedQuery(name = Device.NQ_COUNT_BY_PROPERTYKEY_IN_AND_CUSTOMERID, query =
                "select COUNT(DISTINCT this.device.deviceId) from DeviceProperty this where " +
                        "this.id.propertyKey IN :param1  and this.device.deviceGroup.customer.customerId=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PROPERTYKEY_IN, query =
                "select this.device from DeviceProperty this where " +
                        "this.id.propertyKey IN :param1"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PROPERTYKEY_IN_AND_CUSTOMERID, query =
                "select this.device from DeviceProperty this where " +
                        "this.id.propertyKey IN :param1 and " +
                        "this.device.deviceGroup.customer.customerId=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_BY_CUSTOMERID_AND_CLOUDENDPOINTID, query =
                "select this from Device this LEFT OUTER JOIN this.deviceProperties prop ON prop.id.propertyKey = 'cloud" +
                        ".endpoint.id' WHERE this.deviceGroup.customer.customerId=:param1 and prop.value=:param2"),

        @NamedQuery(name = Device.NQ_LIST_CENTRAL_INTEGRITY_BY_CUSTOMER_ID, query = "SELECT this.deviceId, this.updateDate, prop.value FROM Device this " +
                "LEFT OUTER JOIN this.deviceProperties prop ON prop.id.propertyKey = 'cloud.endpoint.id' WHERE this.deviceGroup" +
                ".customer.customerId=:customerId"),

        @NamedQuery(name = Device.NQ_SELECT_BY_CUSTOMERID_AND_MANAGED_STATES, query =
                "select this from Device this where this" +
                        ".deviceGroup.customer.customerId=:customerId and managedState IN (:managedStateList)" +
                        " ORDER BY this.deviceId"),

        @NamedQuery(name = Device.NQ_COUNT_BY_OWNERSHIP, query =
                "select COUNT(this.deviceId) from Device this where this" +
                        ".deviceOwner in :param1 and this.deviceGroup.customer.customerId=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_DEVICES_HAVING_CERT_NOT_EXPIRED, query =
                "SELECT DISTINCT d FROM Device d LEFT JOIN d" +
                        ".installedCertificates cert WHERE " +
                        "cert.validTo > :param1 " +
                        "AND d.deviceGroup.customer.customerId=:param2"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_INSTALLEDPROFILES_BY_CUSTOMER_ID, query =
                "SELECT COUNT(ip) FROM Device d LEFT JOIN " +
                        "d" +
                        ".installedProfiles ip " +
                        "WHERE d.os.platform=:param1 " +
                        "AND d.deviceGroup.customer.customerId = :param2"),

        @NamedQuery(name = Device.NQ_COUNT_DEVICES_OF_SPECIFIC_MANAGEMENTTYPE_BY_CUSTOMER, query =
                "SELECT COUNT(d.deviceId) FROM Device d WHERE d.managementType=:param1 and d.deviceGroup"
                        + ".customer.customerId=:param2"),

        @NamedQuery(name = Device.NQ_COUNT_FULLY_MANAGED_DEVICES_BY_CUSTOMER, query =
                "SELECT COUNT(d.deviceId) FROM Device d WHERE d.managementType <> " +
                        "com.dalvavio.mobilecontrol.server.commons.device" +
                        ".ManagementType.DALVAVIO_CONTAINER_ONLY " +
                        "and d.managementType <> com.dalvavio.mobilecontrol.server.commons.device.ManagementType.NOT_MANAGED " +
                        "and d.deviceGroup.customer.customerId=:param1 "),

        @NamedQuery(name = Device.NQ_COUNT_COM_DEVICES_BY_CUSTOMER, query =
                "SELECT COUNT(d.deviceId) FROM Device d WHERE d.managementType=com.dalvavio" +
                        ".mobilecontrol.server.commons.device.ManagementType.DALVAVIO_CONTAINER_ONLY "
                        + "and d.deviceGroup.customer.customerId=:param1"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PLATFORM_AND_CUSTOMER, query =
                "select this from Device this where this" +
                        ".deviceGroup.customer.customerId=:param1 and this.os.platform=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PLATFORM_AND_CUSTOMER_AND_MANAGED_STATE, query =
                "select this from Device this where this.deviceGroup.customer.customerId=:param1 " +
                        "and this.os.platform=:param2 " +
                        "and this.managedState=:param3"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PLATFORM_BY_SERIAL_AND_CUSTOMER, query =
                "select prop.device from DeviceProperty prop where prop.id.propertyKey IN :param1 " +
                        "and prop.value=upper(:param2) and prop.device.deviceGroup.customer.customerId=:param3 and prop" +
                        ".device.os.platform=:param4"),

        @NamedQuery(name = Device.NQ_SELECT_NOT_NULL_SCAN_RESULT_IDS_FROM_ALL_DEVICES, query =
                "SELECT d.scanResult.scanResultId FROM Device d WHERE d.scanResult IS NOT NULL"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_DEVICEGROUP_IDS_AND_CUSTOMER_ID_AND_OSPLATFORM, query =
                "SELECT d FROM Device d LEFT JOIN d.deviceGroup dg LEFT JOIN d.os o "
                        +
                        "WHERE dg.deviceGroupId IN :param1 AND dg.customer.customerId = :param2 AND o.platform = :param3"),


        @NamedQuery(name = Device.NQ_SELECT_DEVICEPROPERTY_FOR_SCEP_RENEWAL_PROFILE, query =
                "SELECT DISTINCT " + "new com.dalvavio.mobilecontrol.server.commons.device" +
                        ".DevicePropertyAndDurationDto(dp, mop.value) " +
                        "FROM DeviceProperty dp, ManagedObjectProperty mop " +
                        "LEFT JOIN mop.managedObject mo LEFT JOIN mo.assignedCustomers ac " +
                        "WHERE dp.device.deviceGroup.customer.customerId = :param1 " +
                        "AND ac.customerId = :param1 " +
                        "AND mop.id.propertyKey = :param2 " +
                        "AND dp.id.propertyKey LIKE CONCAT(:param3, '%') " +
                        "AND CAST(mop.value AS long) > 0 " +
                        "AND (EXISTS (SELECT ap FROM AndroidProfile ap WHERE SUBSTRING(dp.id.propertyKey, LOCATE" +
                        "(';', dp.id.propertyKey)+1, LENGTH(dp.id.propertyKey)) = ap.androidProfileIdentifier " +
                        "AND " +
                        "mo=ap) " +
                        "OR EXISTS (SELECT ip FROM IosProfile ip WHERE SUBSTRING(dp.id.propertyKey, LOCATE(';', dp" +
                        ".id.propertyKey)+1, LENGTH(dp.id.propertyKey)) = ip.iosProfileIdentifier " +
                        "AND mo=ip) ) " +
                        "AND CAST(dp.value AS long) + CAST(mop.value AS long) BETWEEN :param4 AND :param5 " +
                        "AND NOT EXISTS (SELECT t FROM Transition t WHERE t.device = dp.device " +
                        "AND t.managedObjectRevision.managedObjectId = mop.managedObject.managedObjectId " +
                        "AND t.transitionType = com.dalvavio.mobilecontrol.server.commons.transition.TransitionType" +
                        ".install_profile " +
                        "AND t.status NOT IN :param6)"),

        @NamedQuery(name = Device.NQ_SELECT_DEVICEPROPERTY_FOR_SCEP_RENEWAL_POLICY, query =
                "SELECT DISTINCT " +
                        "new com.dalvavio.mobilecontrol.server.commons.device" +
                        ".DevicePropertyAndDurationDto(dp, mop.value)  " +
                        "FROM DeviceProperty dp, ManagedObjectProperty mop " +
                        "LEFT JOIN mop.managedObject mo LEFT JOIN mo.assignedCustomers ac " +
                        "WHERE dp.device.deviceGroup.customer.customerId = :param1 " +
                        "AND ac.customerId = :param1 " +
                        "AND mop.id.propertyKey = :param2 " +
                        "AND dp.id.propertyKey LIKE CONCAT(:param3, '%') " +
                        "AND CAST(mop.value AS long) > 0 " +
                        "AND CAST(SUBSTRING(dp.id.propertyKey, LOCATE(';', dp.id.propertyKey)+1, LENGTH(dp.id" +
                        ".propertyKey)) AS long) = mop.managedObject.managedObjectId " +
                        "AND CAST(dp.value AS long) + CAST(mop.value AS long) BETWEEN :param4 AND :param5"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PLATFORM_AND_DEVICE_GROUP, query =
                "select this from Device this where this.deviceGroup.deviceGroupId=:param1 and this.os.platform=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_BY_PLATFORM_AND_IN_DEVICE_GROUPS, query =
                "select this from Device this where this.deviceGroup.deviceGroupId IN :param1 and this.os.platform" +
                        "=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_ALL_IDS_BY_PLATFORM_AND_IN_DEVICE_GROUPS_WITHOUT_ASSIGNED_OBJECT, query = "select this.deviceId " +
                "from Device this " +
                "where this.deviceGroup.deviceGroupId IN :param1 and this.os.platform=:param2 and not exists (select o" +
                ".assignedObjectId from " +
                "AssignedObject o where o.assigned.managedObjectId=:param3 and o.device.deviceId=this.deviceId)"),

        @NamedQuery(name = Device.NQ_DELETE_DEVICEPROP_BY_CUSTOMERID_AND_PROPERTYKEY, query = "DELETE FROM DeviceProperty dp " +
                "WHERE dp.id.propertyKey=:param2 " +
                "AND dp.device IN " +
                "(SELECT d FROM Device d WHERE d.deviceGroup.customer.customerId = :param1)"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_GROUP_BY_NAC_STATE, query = "select COUNT(this.deviceId), this.nacState from " +
                "Device this where this.deviceGroup" +
                ".customer.customerId=:param1 GROUP BY this.nacState"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_GROUP_BY_PLATFORM, query = "select COUNT(this.deviceId), this.os.platform from " +
                "Device this " +
                "where this.deviceGroup.customer.customerId=:param1 GROUP BY this.os.platform"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_MANAGED_GROUP_BY_PLATFORM, query =
                "select COUNT(this.deviceId), this.os" +
                        ".platform from Device this where this.deviceGroup" +
                        ".customer.customerId=:param1 AND this.managedState=com" +
                        ".dalvavio.mobilecontrol.server.commons.device.ManagedState.managed " +
                        "GROUP BY this.os.platform"),

        @NamedQuery(name = Device.NQ_SELECT_DEVICEID_BY_CUSTOMERID_AND_DEVICEGROUPID, query =
                "SELECT d.deviceId FROM Device d WHERE d.deviceGroup.customer.customerId" +
                        "=:param1 " +
                        "AND d.deviceGroup.deviceGroupId=:param2"),

        @NamedQuery(name = Device.NQ_COUNT_BY_CUSTOMERID_AND_MANAGEDSTATE, query =
                "SELECT COUNT(d) FROM Device d " +
                        "WHERE d.deviceGroup.customer.customerId=:param1 " +
                        "AND d.managedState=:param2"),

        @NamedQuery(name = Device.NQ_SELECT_BY_TWO_PROPERTIES, query =
                "select this from Device this "
                        + "inner join this.deviceProperties dp1 "
                        + "left outer join this.deviceProperties dp2 "
                        + "where dp1.id.propertyKey=:propKey1 and dp1.value=:propValue1 "
                        + "and dp2.id.propertyKey=:propKey2 and dp2.value=:propValue2"),

        @NamedQuery(name = Device.NQ_SELECT_DISTINCT_LIST_OF_MANAGEMENT_TYPES_BY_CUSTOMERID, query =
                "SELECT DISTINCT d.managementType FROM Device d where d.deviceGroup.customer" +
                        ".customerId=:param1"),

        @NamedQuery(name = Device.NQ_SELECT_BY_CUSTOMER_ID_AND_EXTERNAL_DEVICE_ID, query =
                "SELECT this " +
                        "FROM Device this LEFT " +
                        "OUTER JOIN this.deviceProperties prop " +
                        "ON prop.id.propertyKey = 'autoConfiguredEnrollment.externalDeviceId' " +
                        "WHERE this.deviceGroup.customer.customerId=:param1 AND prop.value=:param2"),

        @NamedQuery(name = Device.NQ_COUNT_ALL_ASSIGNEDOBJECTS_BY_CUSTOMER_ID, query =
                "SELECT COUNT(ao) " +
                        "FROM Device d LEFT JOIN d.assignedObjects ao WHERE d.os.platform=:param1 AND d.deviceGroup" +
                        ".customer.customerId = :param2"),
})
@EntityListeners(DeviceListener.class)
public class Device extends Base implements HasId, HasOwner {

    private static final long serialVersionUID = 8706274461815143302L;

    // Devices of customer param1, sorted by name in ascending order.
    public final static String NQ_SELECT_ALL = "Device.selectAll";
    // Devices that have a property with key param1 and a value exactly equal to param2, across all
    // customers.
    public final static String NQ_SELECT_ALL_BY_PROPERTY = "Device.selectAllByProperty";
    // Like the single-value lookup, but param2 is a collection of accepted values; there is no
    // customer filter.
    public final static String NQ_SELECT_ALL_BY_PROPERTY_LIST = "Device.selectAllByPropertyList";
    // Value in collection param2 for key param1, limited to customer param3.
    public static final String NQ_SELECT_BY_PROPERTY_LIST = "Device.selectByPropertyList";
    // Key param1, value param2 and customer param3; this uses the same filter as
    // NQ_SELECT_ALL_BY_PROPERTYKEY_VALUE_AND_CUSTOMER_ID.
    public final static String NQ_SELECT_ALL_BY_PROPERTY_AND_CUSTOMER_ID = "Device.selectAllByPropertyAndCustomerId";
    // Count of the rows that the key/value/customer lookup would return, with key param1, value
    // param2 and customer param3.
    public static final String NQ_COUNT_BY_PROPERTY_AND_CUSTOMER_ID = "Device.countByPropertyAndCustomerId";
    // Devices whose id is in collection param1 and that belong to customer param2; an id owned by
    // another customer is dropped without error, so ids {1, 2}, with 2 owned elsewhere, return
    // only device 1.
    public final static String NQ_SELECT_BY_DEVICE_IDS_AND_CUSTOMER_ID = "Device.selectByDeviceIdsAndCustomerId";
    // One device by id param1, found only if it belongs to customer param2; otherwise the query
    // returns no result.
    public final static String NQ_GET = "Device.get";
    // Number of devices of customer param1.
    public final static String NQ_COUNT = "Device.count";
    // Number of devices across all customers.
    public final static String NQ_COUNT_ALL = "Device.countAll";
    // Devices of customer param1 whose managedState is ManagedState.managed; because the managed
    // column is not nullable, this count plus the not-managed count equals NQ_COUNT for the same
    // customer.
    public final static String NQ_COUNT_OF_MANAGED = "Device.countOfManaged";
    // Devices of customer param1 in any managedState other than managed.
    public final static String NQ_COUNT_OF_NOT_MANAGED = "Device.countOfNotManaged";
    // Devices of customer param1 whose compliant flag equals the Boolean param2.
    public final static String NQ_COUNT_BY_COMPLIANT_STATE = "Device.countByCompliantState";
    // Devices on OS platform param1 across all customers.
    public final static String NQ_COUNT_ALL_BY_PLATFORM = "Device.countAllByPlatform";
    // Devices of customer param1 on platform param2.
    public final static String NQ_COUNT_BY_PLATFORM = "Device.countByPlatform";
    // Managed devices of customer param1 on platform param2.
    public final static String NQ_COUNT_BY_PLATFORM_AND_MANAGED = "Device.countByPlatformAndManaged";
    // Devices of customer param1 on platform param2 that are not in the managed state.
    public final static String NQ_COUNT_BY_PLATFORM_AND_NOT_MANAGED = "Device.countByPlatformAndNotManaged";
    // Devices of customer param1 on platform param2 whose compliant flag equals param3.
    public final static String NQ_COUNT_BY_PLATFORM_AND_COMPLIANT_STATE = "Device.countByPlatformAndCompliantState";
    // Devices whose OS has id param1, across all customers.
    public final static String NQ_COUNT_ALL_BY_OS = "Device.countAllByOs";
    // Devices of customer param1 whose OS has id param2.
    public final static String NQ_COUNT_BY_OS = "Device.countByOs";
    // Devices in group param1; there is no customer check, since the group itself points to one
    // customer.
    public final static String NQ_COUNT_BY_GROUP = "Device.countByGroup";
    // Devices of the customer bound to the named parameter customerId that have a user assigned.
    public static final String NQ_COUNT_ASSIGNED_TO_USER = "Device.countAssignedToUser";
    // Devices with a user assigned, across all customers.
    public static final String NQ_COUNT_ASSIGNED_TO_USER_ALL = "Device.countAssignedToUserAll";
    // Distinct users who own at least one device of customerId; if u1 owns devices A and B and u2
    // owns C, this gives 2, while NQ_COUNT_ASSIGNED_TO_USER gives 3.
    public static final String NQ_COUNT_DISTINCT_USERS = "Device.countDistinctUsers";
    // Distinct device-owning users across all customers.
    public static final String NQ_COUNT_DISTINCT_USERS_ALL = "Device.countDistinctUsersAll";
    // Devices of one user within one customer, with the named parameters userId and customerId.
    public static final String NQ_COUNT_BY_USER = "Device.countOfSpecifiedUser";
    // Managed devices of customer param1 on platform param2 that have no property with key param3
    // at all; the value of such a property plays no part.
    public static final String NQ_COUNT_MANAGED_BY_CUSTOMER_ID_AND_PLATFORM_AND_NOT_PROPERTYKEY_EXISTS =
            "Device.count_managed_by_customer_id_and_platform_and_not_propertykey_exists";
    // Same conditions as the missing-property count, and in addition the device must have an
    // InstalledApp whose identifier equals param4.
    public static final String NQ_COUNT_DEVICES_NOT_READY_FOR_MIGRATION = "Device.nq_count_devices_not_ready_for_migration";
    // Same as the not-ready count, but restricted to devices whose managementType is
    // DALVAVIO_CONTAINER_ONLY, and without the app condition.
    public static final String NQ_COUNT_CONTAINER_ENROLLED_DEVICES_NOT_READY_FOR_MIGRATION = "Device.nq_count_container_enrolled_devices_not_ready_for_migration";
    // The filter is word for word the same as
    // NQ_COUNT_MANAGED_BY_CUSTOMER_ID_AND_PLATFORM_AND_NOT_PROPERTYKEY_EXISTS.
    public static final String NQ_COUNT_DEVICES_NOT_READY_FOR_MIGRATION_WITHOUT_APP = "Device.nq_count_devices_not_ready_for_migration_without_app";
    // Devices that have any value for property key param1, across all customers.
    public final static String NQ_SELECT_ALL_BY_PROPERTYKEY = "Device.selectAllByPropertyKey";
    // Devices of customer param2 that have any value for property key param1.
    public final static String NQ_SELECT_ALL_BY_PROPERTYKEY_AND_CUSTOMER_ID = "Device.selectAllByPropertyKeyAndCustomerId";
    // Counts property rows, not distinct devices: keys come from collection param1 and NAC states
    // from param2, so a device holding two of the listed keys adds 2 to the total.
    public final static String NQ_COUNT_ALL_BY_NAC_STATE_AND_PROPERTYKEY =
            "Device.countAllByNacStateAndPropertyKey";

    // Same row-based count, limited to customer param2, with the NAC states in param3.
    public final static String NQ_COUNT_BY_NAC_STATE_AND_PROPERTY_KEY = "Device.countByNacStateAndPropertyKey";

    // Devices with a key in param1 and a NAC state in param2; a device appears once for each
    // matching key.
    public final static String NQ_SELECT_ALL_BY_NAC_STATE_AND_PROPERTYKEY =
            "Device.selectAllByNacStateAndPropertyKey";

    // Like the NAC-state selection, but limited to customer param2, with the NAC states in param3.
    public final static String NQ_SELECT_BY_NAC_STATE_AND_PROPERTYKEY = "Device.selectByNacStateAndPropertyKey";
    // Devices of user userId within customer customerId, newest insertDate first.
    public static final String NQ_SELECT_BY_USER_AND_CUSTOMER_ID = "device.selectByUserAndCustomerId";

    // Same as the per-user selection, but the platform must be in the collection platforms.
    public static final String NQ_SELECT_BY_USER_AND_CUSTOMER_ID_WITH_PLATFORM =
            "device.selectByUserAndCustomerIdWithPlatform";

    // Same filter and order as the per-user platform query, with DISTINCT added to the select.
    public static final String NQ_SELECT_DISTINCT_BY_USER_AND_CUSTOMER_ID_WITH_PLATFORM =
            "device.selectDistinctByUserAndCustomerIdWithPlatform";

    // Devices of customer param2 whose sspState is in collection param1; devices whose sspState is
    // null never match the IN.
    public final static String NQ_COUNT_BY_SSP_STATE = "device.selectBySspStateAndCustomerId";
    // Devices with any non-null sspState, across all customers.
    public final static String NQ_COUNT_ALL_SSP_DEVICES = "device.countAllSspDevices";

    // Devices with exactly the name deviceName that belong to both customerId and userId.
    public static final String NQ_SELECT_BY_USER_AND_CUSTOMER_ID_AND_DEVICE_NAME = "device.selectByUserAndCustomerIdAndDeviceName";

    // Devices of customer param2 whose complianceViolationSeverity is in collection param1.
    public final static String NQ_COUNT_BY_COMPLIANCE_VIOLATION_SEVERITY = "Device.countByComplianceViolationSeverity";
    // Managed devices of customerId whose OS is in osList and that have a SerialNumber property
    // row.
    public final static String NQ_SELECT_DEVICES_FOR_VPP_DEVICEASSIGNMENT = "Device.selectDevicesForVppDeviceassignment";
    // Each device of customer param1 that has at least one ComplianceViolation with
    // actionEmailAdmin set, listed once thanks to DISTINCT.
    public final static String NQ_SELECT_DEVICE_WITH_COMPLIANCE_VIOLATION_SEND_ADMIN_EMAIL =
            "Device.selectWithComplianceViolationSendAdminEmail";
    // Only the ids of all devices of customer param1, without loading the entities.
    public static final String NQ_SELECT_ALL_IDS_BY_CUSTOMER_ID = "Device.selectAllIdsByCustomerId";
    // Key in collection param1, and the stored value must equal upper(param2); param2 "a1b2"
    // matches a stored "A1B2" but not a stored "a1b2".
    public static final String NQ_SELECT_ALL_EMEID_MEID_PROPERTYKEY_IN_AND_PROPVALUE =
            "Device.selectAllByPropertyKeyLikeAndPropValue";

    // Upper-case value lookup, limited to customer param3.
    public final static String NQ_SELECT_ALL_EMEID_MEID_PROPERTYKEY_IN_AND_PROPVALUE_AND_CUSTOMERID =
            "Device.selectAllByPropertyKeyLikeAndPropValueAndCustomerId";

    // param2 is a LIKE pattern, so the caller supplies any % or _ wildcards; matching runs on the
    // stored value, not on the form getPropertyValue returns.
    public final static String NQ_SELECT_ALL_MAC_ADDRESS_PROPERTYVALUE_AND_KEY_IN =
            "Device.selectAllByPropertyValueAndKeyLike";
    // LIKE lookup limited to customer param3.
    public final static String NQ_SELECT_ALL_MAC_ADDRESS_PROPERTYVALUE_AND_KEY_IN_AND_CUSTOMERID =
            "Device.selectAllByPropertyValueAndKeyLikeAndCustomerId";

    // COUNT(DISTINCT deviceId), so a device holding two keys from param1 counts once, unlike the
    // NAC-state counts.
    public final static String NQ_COUNT_BY_PROPERTYKEY_IN = "Device.countByPropertyKeyLike";
    // Distinct device count for keys in param1, limited to customer param2.
    public final static String NQ_COUNT_BY_PROPERTYKEY_IN_AND_CUSTOMERID = "Device.countByPropertyKeyLikeAndCustomerId";
    // Devices holding any key in param1; without DISTINCT, a device appears once for each matching
    // key.
    public final static String NQ_SELECT_ALL_BY_PROPERTYKEY_IN = "Device.selectAllByPropertyKeyLike";
    // Key-list selection limited to customer param2.
    public final static String NQ_SELECT_ALL_BY_PROPERTYKEY_IN_AND_CUSTOMERID = "Device.selectAllByPropertyKeyLikeAndCustomerId";

    // The outer join only picks up the 'cloud.endpoint.id' property; the device must belong to
    // customer param1 and that property's value must equal param2.
    public final static String NQ_SELECT_BY_CUSTOMERID_AND_CLOUDENDPOINTID = "Device.selectByCustomerIsAndCloudEndpointId";
    public final static String NQ_COUNT_BY_OWNERSHIP = "Device.countByOwnership";
    // Returns Object[] rows of {deviceId, updateDate, cloud.endpoint.id value} for customerId;
    // because of the left join, a device without that property still appears, with null in the
    // third column.
    public final static String NQ_LIST_CENTRAL_INTEGRITY_BY_CUSTOMER_ID = "Device.listIntegrityByCustomerId";
    // Devices of customerId whose managedState is in managedStateList, sorted by deviceId, so
    // repeated runs give the same order.
    public final static String NQ_SELECT_BY_CUSTOMERID_AND_MANAGED_STATES = "Device.selectByCustomerAndManagedStates";
    // Each device of customer param2 with at least one installed certificate whose validTo is
    // later than param1; a device without certificates has a null validTo and drops out.
    public final static String NQ_SELECT_DEVICES_HAVING_CERT_NOT_EXPIRED = "Device.select_devices_having_cert_not_expired";

    // Counts InstalledProfile rows across devices of platform param1 and customer param2; COUNT
    // ignores the null rows the left join makes, so devices without profiles add nothing.
    public final static String NQ_COUNT_ALL_INSTALLEDPROFILES_BY_CUSTOMER_ID =
            "AndroidProfile.count_all_installedprofiles_by_customer_id";

    // Devices with managementType equal to the named parameter managementType, across all
    // customers.
    public static final String NQ_COUNT_BY_MANAGEMENT_TYPE = "Device.countByManagementType";
    // Managed devices of customerId whose managementType is in the collection managementTypes.
    public static final String NQ_COUNT_BY_MANAGEMENT_TYPES_AND_MANAGED_AND_CUSTOMER_ID = "Device" +
            ".countByManagementTypesAndManaged";
    // Devices of customer param2 with managementType param1.
    public static final String NQ_COUNT_DEVICES_OF_SPECIFIC_MANAGEMENTTYPE_BY_CUSTOMER =
            "Device.count_devices_of_specific_managementtype_by_customer";
    // A device counts here when its management type is neither DALVAVIO_CONTAINER_ONLY nor
    // NOT_MANAGED.
    public static final String NQ_COUNT_FULLY_MANAGED_DEVICES_BY_CUSTOMER =
            "Device.count_fully_managed_devices_by_customer";
    // Devices of customer param1 that use DALVAVIO_CONTAINER_ONLY; together with the fully-managed
    // count and the NOT_MANAGED count, this adds up to the customer's total.
    public static final String NQ_COUNT_COM_DEVICES_BY_CUSTOMER = "Device.count_com_devices_by_customer";
    // Devices of customer param1 on platform param2.
    public static final String NQ_SELECT_ALL_BY_PLATFORM_AND_CUSTOMER =
            "Device.select_all_by_platform_and_customer";
    // Devices of customer param1 on platform param2 whose managedState equals param3.
    public static final String NQ_SELECT_ALL_BY_PLATFORM_AND_CUSTOMER_AND_MANAGED_STATE =
            "Device.select_all_by_platform_and_customer_and_managed_state";
    // Key in param1, value equal to upper(param2), customer param3 and platform param4, all of
    // which must hold.
    public static final String NQ_SELECT_ALL_BY_PLATFORM_BY_SERIAL_AND_CUSTOMER =
            "Device.select_all_by_platform_by_serial_and_customer";
    // Same filter as NQ_SELECT_ALL_BY_PROPERTY_AND_CUSTOMER_ID: key param1, value param2, customer
    // param3.
    public static final String NQ_SELECT_ALL_BY_PROPERTYKEY_VALUE_AND_CUSTOMER_ID =
            "Device.select_all_by_propertykey_value_and_customer";
    // Devices in any group from collection param1, with the group's customer param2 and platform
    // param3; the WHERE conditions on the joined group and OS drop every unmatched row.
    public static final String NQ_SELECT_ALL_BY_DEVICEGROUP_IDS_AND_CUSTOMER_ID_AND_OSPLATFORM =
            "Device.select_all_by_devicegroup_ids_and_customer_id_and_osplatform";

    // Returns DTOs pairing each device property with a duration value. Customer param1 must own
    // the device and be assigned the managed object; the object property key is param2 and the
    // device key starts with param3. The text after the first ';' must equal the identifier of an
    // Android or iOS profile that is that object: for "p;ABC" that is "ABC", and a key without ';'
    // is compared whole. The two values, cast to long, must be positive and sum into [param4,
    // param5]; a stored 1000 and a duration of 200 give 1200. No install_profile transition may
    // exist for that device and object with a status outside param6.
    public static final String NQ_SELECT_DEVICEPROPERTY_FOR_SCEP_RENEWAL_PROFILE =
            "Device.select_deviceproperty_for_scep_renewal_profile";

    // Like the profile renewal query, but the text after ';' is cast to long and must equal the
    // managed object id, so "p;42" pairs with object 42. There is no profile lookup and no
    // transition check, and both values must be numeric strings for the casts.
    public static final String NQ_SELECT_DEVICEPROPERTY_FOR_SCEP_RENEWAL_POLICY =
            "Device.select_deviceproperty_for_scep_renewal_policy";

    // Devices in group param1 on platform param2.
    public static final String NQ_SELECT_ALL_BY_PLATFORM_AND_DEVICE_GROUP =
            "Device.select_all_by_platform_and_device_group";
    // Devices in any group from param1 on platform param2.
    public static final String NQ_SELECT_ALL_BY_PLATFORM_AND_IN_DEVICE_GROUPS =
            "Device.select_all_by_platform_and_in_device_groups";

    // Bulk delete of every property with key param2 on devices of customer param1; note that the
    // key is param2. As a JPQL bulk delete, it skips the persistence context and cascades, so
    // Device maps already loaded still hold the deleted entries.
    public static final String NQ_DELETE_DEVICEPROP_BY_CUSTOMERID_AND_PROPERTYKEY =
            "Device.delete_deviceprop_by_customerid_and_propertykey";

    // Ids of devices in groups param1 on platform param2 that have no AssignedObject pointing at
    // managed object param3.
    public static final String NQ_SELECT_ALL_IDS_BY_PLATFORM_AND_IN_DEVICE_GROUPS_WITHOUT_ASSIGNED_OBJECT =
            "Device.select_all_ids_by_platform_and_in_device_groups_without_assigned_object";

    // Scan result ids of every device that has one, across all customers.
    public static final String NQ_SELECT_NOT_NULL_SCAN_RESULT_IDS_FROM_ALL_DEVICES =
            "Device.select_not_null_scan_result_ids_from_all_devices";

    // Object[] rows of {count, nacState} for customer param1, one row for each state in use;
    // states that no device has produce no row rather than a zero.
    public static final String NQ_COUNT_ALL_GROUP_BY_NAC_STATE =
            "Device.countAllGroupByNacState";
    // Object[] rows of {count, platform} for customer param1, one row for each platform in use.
    public static final String NQ_COUNT_ALL_GROUP_BY_PLATFORM =
            "Device.countAllGroupByPlatform";

    // Per-platform counts for customer param1, limited to managed devices.
    public static final String NQ_COUNT_ALL_MANAGED_GROUP_BY_PLATFORM =
            "Device.countAllGroupManagedByPlatform";

    // Ids of devices in group param2 whose group belongs to customer param1.
    public static final String NQ_SELECT_DEVICEID_BY_CUSTOMERID_AND_DEVICEGROUPID =
            "Device.select_deviceid_by_customerid_and_devicegroupi";
    // Devices of customer param1 whose managedState equals param2.
    public static final String NQ_COUNT_BY_CUSTOMERID_AND_MANAGEDSTATE =
            "Device.count_by_customerid_and_managedstate";

    // Each managementType that at least one device of customer param1 uses, listed once.
    public static final String NQ_SELECT_DISTINCT_LIST_OF_MANAGEMENT_TYPES_BY_CUSTOMERID =
            "Device.select_distinct_list_of_management_types_by_customerid";

    // Counts AssignedObject rows for devices of platform param1 and customer param2; devices
    // without any add nothing.
    public final static String NQ_COUNT_ALL_ASSIGNEDOBJECTS_BY_CUSTOMER_ID =
            "Device.select_all_assignedobjects_by_customer_id";

    // Devices holding both propKey1 = propValue1 and propKey2 = propValue2, since the WHERE tests
    // columns of both joins; there is no customer filter.
    public final static String NQ_SELECT_BY_TWO_PROPERTIES = "Device.select_by_two_properties";
    // Devices of one user within customerId whose managementType is in the collection
    // managementTypes.
    public final static String NQ_COUNT_BY_USER_IN_MANAGEMENT_TYPES = "Device.countOfSpecifiedUserAndInManagementTypes";
    // Devices of customer param1 whose 'autoConfiguredEnrollment.externalDeviceId' property equals
    // param2.
    public final static String NQ_SELECT_BY_CUSTOMER_ID_AND_EXTERNAL_DEVICE_ID =
            "Device.selectByCustomerIdAndExternalDeviceId";

    // Either an optional '+' followed by one or more digits, or the empty string: "+4912345" and
    // "" pass, while "0049-123" fails; @Pattern treats a null value as valid.
    public static final String PHONE_NUMBER_REGEX_PATTERN_STRING = "\\+?\\d{1,}|.{0}";

    // Batch size for loading the collections of several devices at once, used by @BatchSize on
    // deviceProperties.
    public static final int DEVICE_COLLECTION_BATCH_SIZE = 50;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "deviceid")
    private Long deviceId;

    // Required and loaded eagerly; every customer-scoped query and getCustomer reach the customer
    // through this group.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "devicegroupid", nullable = false)
    private DeviceGroup deviceGroup;

    // Null means no user is assigned; the assigned-user counts test exactly this null, and
    // getEffectiveEmail switches on it.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "userid", nullable = true)
    private User user;

    // Required; the platform and OS-id queries filter on it.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "osid", nullable = false)
    private Os os;

    // Checked by bean validation as non-null and at most 255 characters.
    @Column(name = "name", nullable = false)
    @Size(max = 255)
    @NotNull
    @DeviceSortFieldMapping(DeviceSortFieldMappingType.NAME)
    private String name;

    // Optional, up to 500 characters.
    @Column(name = "description")
    @Size(max = 500)
    private String description;

    // Checked against PHONE_NUMBER_REGEX_PATTERN_STRING and limited to 255 characters.
    @Column(name = "phonenumber")
    @Pattern(regexp = PHONE_NUMBER_REGEX_PATTERN_STRING)
    @Size(max = 255)
    private String phonenumber;


    // The device's own address; getEffectiveEmail uses it only when no user is assigned.
    @Column(name = "email")
    @Size(max = 255)
    private String email;

    // Optional timestamp of the last contact, usable as a sort field.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "lastseendate", nullable = true)
    @DeviceSortFieldMapping(DeviceSortFieldMappingType.LAST_SEEN)
    private Date lastSeenDate;

    // Optional timestamp.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "lastnativesyncdate", nullable = true)
    private Date lastNativeSyncDate;

    // Optional timestamp.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "lastappsyncdate", nullable = true)
    private Date lastAppSyncDate;

    // Keyed by the propertykey column. It stays null on a new instance until setProperty or
    // setDeviceProperties fills it. With cascade ALL, entries put in are saved with the device,
    // and with orphanRemoval, entries taken out are deleted at flush.
    @OneToMany(mappedBy = "device", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    @MapKeyColumn(name = "propertykey")
    @BatchSize(size = DEVICE_COLLECTION_BATCH_SIZE)
    private Map<String, DeviceProperty> deviceProperties;

    // Not persisted. It keeps each DeviceProperty taken out by removeProperty, so that a later
    // setProperty for that key puts the same instance back instead of adding a second object with
    // the same key.
    @Transient
    private Map<String, DeviceProperty> removedDeviceProperties = new HashMap<String, DeviceProperty>();

    // Stored in the column named managed; the managed and not-managed counts compare it with
    // ManagedState.managed.
    @Column(name = "managed", nullable = false)
    private ManagedState managedState;

    // Boolean compliance flag that the compliant-state counts filter on and that can serve as a
    // sort field.
    @Column(name = "compliant", nullable = false)
    @DeviceSortFieldMapping(DeviceSortFieldMappingType.COMPLIANT)
    private Boolean compliant;

    @Column(name = "easstate", nullable = false)
    private EASState easState;

    @Column(name = "containerstate", nullable = false)
    private ContainerState containerState;

    @Column(name = "containeractive", nullable = false)
    private Boolean containerActive;

    @Column(name = "deviceowner", nullable = false)
    private DeviceOwner deviceOwner;

    // Required; the NAC-state counts and selections match it with IN.
    @Column(name = "nacstate", nullable = false)
    private NACState nacState;

    // The only nullable state column; null marks a device outside SSP, and
    // NQ_COUNT_ALL_SSP_DEVICES counts the non-null values.
    @Column(name = "sspstate", nullable = true)
    private SSPState sspState;

    // Required; NQ_COUNT_BY_COMPLIANCE_VIOLATION_SEVERITY filters on it.
    @Column(name = "complianceviolationseverity", nullable = false)
    private ComplianceViolationSeverity complianceViolationSeverity;

    @Column(name = "modelname", nullable = true)
    @Size(max = 255)
    private String modelName;

    @OneToMany(mappedBy = "device", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    private Set<InstalledApp> installedApps;

    @OneToMany(mappedBy = "device", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    private Set<InstalledCertificate> installedCertificates;

    @OneToMany(mappedBy = "device", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    private Set<ComplianceViolation> complianceViolations;

    // Cascades only REMOVE, so a new Transition added to this set is not saved by saving the
    // device, while deleting the device deletes its transitions; orphanRemoval still deletes
    // elements taken out of the set.
    @OneToMany(mappedBy = "device", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.REMOVE)
    private Set<Transition> transitions;

    @OneToMany(mappedBy = "device", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    private Set<InstalledProfile> installedProfiles;

    @OneToMany(mappedBy = "device", fetch = FetchType.LAZY, orphanRemoval = true, cascade =
            CascadeType.ALL)
    private Set<AssignedObject> assignedObjects;

    // Optional and lazy; with orphanRemoval, replacing it or setting it to null deletes the old
    // ScanResult at flush.
    @OneToOne(fetch = FetchType.LAZY, optional = true,
            targetEntity = ScanResult.class,
            orphanRemoval = true,
            cascade = CascadeType.ALL
    )
    @JoinColumn(name = "scanresultid")
    private ScanResult scanResult;

    // Several queries name ManagementType.DALVAVIO_CONTAINER_ONLY and NOT_MANAGED as literals, so
    // renaming those constants breaks the query strings.
    @Column(name = "managementtype", nullable = false)
    private ManagementType managementType;

    // Returns null when the map does not exist yet or has no entry for the key. Otherwise the
    // stored value goes, with its key, through DeviceUtils.denormalizeMacAdress, so the result may
    // differ from the stored string that queries compare against.
    @Transient
    public String getPropertyValue(final String propKey) {
        if (deviceProperties == null) {
            return null;
        }
        DeviceProperty prop = deviceProperties.get(propKey);
        if (prop == null) {
            return null;
        }
        return DeviceUtils.denormalizeMacAdress(propKey, prop.getValue());
    }

    // Falls back to defaultValue whenever getPropertyValue yields null, including a missing map or
    // a missing key.
    @Transient
    public String getPropertyValueOrDefault(final String propKey, final String defaultValue) {
        String value = getPropertyValue(propKey);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    // String.valueOf turns 5 into "5" and 2.5 into "2.5", and a null Number into the four-letter
    // string "null", which is then stored as the value.
    @Transient
    @SuppressWarnings("SameParameterValue")
    public void setPropertyNumber(final String propKey, final Number propValue,
                                  final DevicePropertyType type) {
        setProperty(propKey, String.valueOf(propValue), type);
    }

    // The key and value go through PropertyValidator before the map is created or changed. An
    // existing live entry, or one taken out earlier, gets the new value and keeps its type; the
    // type argument is used only when a new DeviceProperty is built.
    @Transient
    public void setProperty(final String propKey, final String propValue, final DevicePropertyType type) {

        /*
         * validate key and value length before storing the property
         */
        PropertyValidator.validate(DevicePropertyKeys.class, propKey, propValue, LengthValidationConstants.MAX_DEFAULT_CLOB_LARGE);

        // Creates the map on first use, so a new device can take properties before anything is
        // loaded.
        if (deviceProperties == null) {
            deviceProperties = new HashMap<String, DeviceProperty>();
        }

        DeviceProperty prop = deviceProperties.get(propKey);
        // Always takes the key out of the removed map, so once a key is set again it can no longer
        // be brought back from there.
        DeviceProperty removedProp = removedDeviceProperties.remove(propKey);
        // The live entry wins: its value changes in place, and any instance taken out earlier for
        // the key is dropped.
        if (prop != null) {
            prop.setValue(propValue);
        } else if (removedProp != null) {
            removedProp.setValue(propValue);
            deviceProperties.put(propKey, removedProp);
        } else {
            prop = new DeviceProperty();
            prop.setDevice(this);
            prop.setValue(propValue);
            prop.setPropertyKey(propKey);
            prop.setType(type);
            deviceProperties.put(propKey, prop);
        }

    }

    // Does nothing when the map does not exist or lacks the key. A removed entry is filed under
    // its own property key, so setProperty can bring it back, while orphanRemoval deletes it at
    // flush unless it is put back first.
    @Transient
    public void removeProperty(final String propKey) {
        if (deviceProperties != null) {
            DeviceProperty removed = deviceProperties.remove(propKey);
            if (removed != null) {
                removedDeviceProperties.put(removed.getPropertyKey(), removed);
            }
        }
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final Long deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceGroup getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(final DeviceGroup deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public Os getOs() {
        return os;
    }

    public void setOs(final Os os) {
        this.os = os;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    // Returns the live map, or null if there is none yet; puts and removes made through it skip
    // the removed-entry bookkeeping of setProperty and removeProperty.
    public Map<String, DeviceProperty> getDeviceProperties() {
        return deviceProperties;
    }

    public void setDeviceProperties(final Map<String, DeviceProperty> deviceProperties) {
        this.deviceProperties = deviceProperties;
    }

    // Decides which of the managed and not-managed counts include this device.
    public ManagedState getManagedState() {
        return managedState;
    }

    public void setManagedState(final ManagedState managedState) {
        this.managedState = managedState;
    }

    // Can return null on an instance that has not been filled yet, even though the column is not
    // nullable.
    public Boolean getCompliant() {
        return compliant;
    }

    /**
     * sets compliance state
     *
     * @param compliant  compliance state
     */
    public void setCompliant(Boolean compliant) {
        this.compliant = compliant;
    }

    public EASState getEasState() {
        return easState;
    }

    public void setEasState(final EASState easState) {
        this.easState = easState;
    }

    public NACState getNacState() {
        return nacState;
    }

    public void setNacState(final NACState nacState) {
        this.nacState = nacState;
    }

    public Set<InstalledApp> getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(final Set<InstalledApp> installedApps) {
        this.installedApps = installedApps;
    }

    public Set<InstalledCertificate> getInstalledCertificates() {
        return installedCertificates;
    }

    public void setInstalledCertificates(final Set<InstalledCertificate> installedCertificates) {
        this.installedCertificates = installedCertificates;
    }

    public Set<ComplianceViolation> getComplianceViolations() {
        return complianceViolations;
    }

    public void setComplianceViolations(final Set<ComplianceViolation> complianceViolations) {
        this.complianceViolations = complianceViolations;
    }

    public DeviceOwner getDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(final DeviceOwner deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(final String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getEmail() {
        return email;
    }

    // An assigned user's address always wins, even when it is null; the device's own email is used
    // only when there is no user.
    @Transient
    public String getEffectiveEmail() {
        return getUser() != null ? getUser().getEmail() : getEmail();
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(final String modelName) {
        this.modelName = modelName;
    }

    public Date getLastSeenDate() {
        return lastSeenDate;
    }

    public void setLastSeenDate(final Date lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    public Set<Transition> getTransitions() {
        return transitions;
    }

    public void setTransitions(final Set<Transition> transitions) {
        this.transitions = transitions;
    }

    public ContainerState getContainerState() {
        return containerState;
    }

    public void setContainerState(final ContainerState containerState) {
        this.containerState = containerState;
    }

    public Set<InstalledProfile> getInstalledProfiles() {
        return installedProfiles;
    }

    public void setInstalledProfiles(Set<InstalledProfile> installedProfiles) {
        this.installedProfiles = installedProfiles;
    }

    // Returns null when the device has no user.
    public User getUser() {
        return user;
    }

    // Passing null unassigns the device, which changes getEffectiveEmail and drops it from the
    // assigned-user counts.
    public void setUser(User user) {
        this.user = user;
    }

    public Set<AssignedObject> getAssignedObjects() {
        return assignedObjects;
    }

    public void setAssignedObjects(Set<AssignedObject> assignedObjects) {
        this.assignedObjects = assignedObjects;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public Date getLastNativeSyncDate() {
        return lastNativeSyncDate;
    }

    public void setLastNativeSyncDate(Date lastNativeSyncDate) {
        this.lastNativeSyncDate = lastNativeSyncDate;
    }

    public Date getLastAppSyncDate() {
        return lastAppSyncDate;
    }

    public void setLastAppSyncDate(Date lastAppSyncDate) {
        this.lastAppSyncDate = lastAppSyncDate;
    }

    public ManagementType getManagementType() {
        return managementType;
    }

    public void setManagementType(final ManagementType managementType) {
        this.managementType = managementType;
    }

    // Only the scalar fields and the ids of related entities are read, so no lazy collection is
    // touched. A device with id 7 and OS 3 and nothing else set gives "Device [deviceId=7, osId=3,
    // " followed by the base class text and "]".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Device [");
        if (deviceId != null) {
            builder.append("deviceId=");
            builder.append(deviceId);
            builder.append(", ");
        }
        // Both the group id and the customer id are appended only when the group and its customer
        // both exist; a group without a customer prints neither.
        if (deviceGroup != null && deviceGroup.getCustomer() != null) {
            builder.append("deviceGroupId=");
            builder.append(deviceGroup.getDeviceGroupId());
            builder.append(", ");
            builder.append("customerId=");
            builder.append(deviceGroup.getCustomer().getCustomerId());
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            // The name and email go through an AdditionalStringUtils helper rather than being
            // appended as stored, while the model name and other fields are printed as they are.
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (email != null) {
            builder.append("email=");
            builder.append(AdditionalStringUtils.obfuscate(email));
            builder.append(", ");
        }
        if (os != null) {
            builder.append("osId=");
            builder.append(os.getOsId());
            builder.append(", ");
        }
        if (user != null) {
            builder.append("userId=");
            builder.append(user.getUserId());
            builder.append(", ");
        }
        if (lastSeenDate != null) {
            builder.append("lastSeenDate=");
            builder.append(lastSeenDate);
            builder.append(",");
        }
        if (lastNativeSyncDate != null) {
            builder.append("lastNativeSyncDate=");
            builder.append(lastNativeSyncDate);
            builder.append(",");
        }
        if (lastAppSyncDate != null) {
            builder.append("lastAppSyncDate=");
            builder.append(lastAppSyncDate);
            builder.append(",");
        }
        if (deviceOwner != null) {
            builder.append("deviceOwner=");
            builder.append(deviceOwner);
            builder.append(", ");
        }
        if (modelName != null) {
            builder.append("modelName=");
            builder.append(modelName);
            builder.append(", ");
        }
        if (managedState != null) {
            builder.append("managedState=");
            builder.append(managedState);
            builder.append(", ");
        }
        if (managementType != null) {
            builder.append("managementType=");
            builder.append(managementType);
            builder.append(", ");
        }
        if (compliant != null) {
            builder.append("compliant=");
            builder.append(compliant);
            builder.append(", ");
        }
        if (easState != null) {
            builder.append("easState=");
            builder.append(easState);
            builder.append(", ");
        }
        if (nacState != null) {
            builder.append("nacState=");
            builder.append(nacState);
            builder.append(", ");
        }
        if (containerState != null) {
            builder.append("containerState=");
            builder.append(containerState);
            builder.append(", ");
        }
        if (sspState != null) {
            builder.append("sspState=");
            builder.append(sspState);
            builder.append(", ");
        }
        if (complianceViolationSeverity != null) {
            builder.append("complianceViolationSeverity=");
            builder.append(complianceViolationSeverity);
            builder.append(", ");
        }

        // The Base part comes last, inside the closing bracket.
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }

    public SSPState getSspState() {
        return sspState;
    }

    public void setSspState(final SSPState sspState) {
        this.sspState = sspState;
    }

    public ComplianceViolationSeverity getComplianceViolationSeverity() {
        return complianceViolationSeverity;
    }

    public void setComplianceViolationSeverity(final ComplianceViolationSeverity complianceViolationSeverity) {
        this.complianceViolationSeverity = complianceViolationSeverity;
    }

    // Exposes deviceId for HasId. Because the id is generated by an IDENTITY column, it stays null
    // until the row is inserted.
    @Override
    @Transient
    public Object getId() {
        return getDeviceId();
    }

    // Reaches the customer through the required group; a device without a group throws
    // NullPointerException here.
    @Override
    public Customer getCustomer() {
        return deviceGroup.getCustomer();
    }

    // Stored as a required Boolean column, separate from containerState; it can be null on an
    // instance that has not been filled yet.
    public Boolean getContainerActive() {
        return containerActive;
    }

    public void setContainerActive(final Boolean containerActive) {
        this.containerActive = containerActive;
    }
}
