/*
 * Maps a customer's device group to a row in the devicegroup table. Its relations are its devices,
 * recommended apps, managed documents, two compliance criteria sets, and self-service and
 * third-party enrollment configurations. The named queries declared on the class are filtered by
 * customer id, except the multi-customer id list and the bulk device update. Callers run them
 * through the NQ_ constants. The accessors pass the relation sets through as stored, so the lazy
 * ones load only while a persistence context is open. toString builds a log line from the non-null
 * scalar fields and the ids of the eager relations, and getId exposes the generated key through
 * HasId.
 */
package com.dalvavio.mobilecontrol.server.commons.devicegroup;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.Size;

/**
 * The unique constraint on customerid and name lets different customers reuse a group name. A
 * second group with an existing name under the same customer is rejected by the database on insert
 * or update.
 */
@Entity
@Table(name = "devicegroup", uniqueConstraints = {@UniqueConstraint(columnNames = {"customerid", "name"})})
@NamedQueries({
        // Parameters are bound by name as param1, param2 and so on. The count query yields a
        // single Long. Queries with IN take a collection for their param.
        @NamedQuery(name = DeviceGroup.NQ_SELECT_ALL, query = "select this from DeviceGroup this "
                + "where this.customer.customerId=:param1 order by this.name asc"),
        @NamedQuery(name = DeviceGroup.NQ_SELECT_BY_NAME, query = "select this from DeviceGroup this where this.name=:param1 "
                + "and this.customer.customerId=:param2"),
        @NamedQuery(name = DeviceGroup.NQ_COUNT, query = "select COUNT(this.deviceGroupId) from DeviceGroup this "
                + "where this.customer.customerId=:param1"),
        @NamedQuery(name = DeviceGroup.NQ_SELECT_BY_ENROLLMENT_UUID, query = "select this from DeviceGroup this "
                + "where this.customer.customerId=:param1 and this.autoEnrollmentUrl like :param2"),
        @NamedQuery(name = DeviceGroup.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM DeviceGroup dg WHERE dg"
                + ".customer.customerId=:customerId"),
        @NamedQuery(name = DeviceGroup.NQ_SELECT_BY_INSTALLED_PROFILE_IDENTIFIER, query = "SELECT DISTINCT dg "
                + "FROM DeviceGroup dg LEFT JOIN dg.devices d LEFT JOIN d.installedProfiles ip "
                + "WHERE dg.customer.customerId=:param1 AND ip.identifier=:param2"),
        @NamedQuery(name = DeviceGroup.NQ_SELECT_ALL_IDS_BY_MULTI_CUSTOMERS,
                query = "select this.deviceGroupId from DeviceGroup this where this.customer.customerId IN :param1 order by this.name asc"
        ),
        @NamedQuery(name = DeviceGroup.NQ_SELECT_NAME_BY_CUSTOMER_ID_AND_IN_DEVICE_GROUP_NAMES,
                query = "SELECT dg.name FROM DeviceGroup dg WHERE dg.customer.customerId=:param1 AND " +
                        "dg.name IN :param2"),

        @NamedQuery(name = DeviceGroup.NQ_SELECT_ID_NAME_BY_CUSTOMER_ID,
                query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(" +
                        "dg.deviceGroupId, dg.name) " +
                        "FROM DeviceGroup dg WHERE dg.customer.customerId=:param1 ORDER BY dg.name"),
        @NamedQuery(name = DeviceGroup.NQ_SELECT_NAME_BY_CUSTOMERID_AND_UPDATEDATE_NOT_NULL,
                query = "SELECT dg.name FROM DeviceGroup dg WHERE dg.customer.customerId=:param1 " +
                        "AND dg.updateDate IS NOT NULL"),
        @NamedQuery(name = DeviceGroup.NQ_SELECT_ID_NAME_BY_CUSTOMER_ID_AND_AUTOENROLLMENTENABLED,
                query = "SELECT dg.deviceGroupId FROM DeviceGroup dg WHERE dg.customer.customerId=:param1 and " +
                        "dg.autoEnrollmentEnabled=:param2"),
        @NamedQuery(name = DeviceGroup.NQ_UPDATE_DEVICES_DEVICEGROUP,
                query = "UPDATE Device d SET d.deviceGroup = :param1 WHERE d.deviceGroup = :param2"
        )
})
public class DeviceGroup extends Base implements HasId, HasOwner, HasName {

    // Fixed so that serialized instances stay readable as long as the field layout is compatible.
    // Changing it makes earlier serialized forms fail to deserialize.
    private static final long serialVersionUID = -8313115382797429076L;

    // The annotations above refer to these constants, so the name a caller passes to the entity
    // manager always matches the declared query.
    public static final String NQ_SELECT_ALL = "DeviceGroup.selectAll";
    public static final String NQ_SELECT_BY_NAME = "DeviceGroup.selectByName";
    // The query uses like, so any wildcard must be inside param2. Without one, like matches only
    // an autoEnrollmentUrl equal to the value. With % on both sides, it matches the value anywhere
    // in the URL.
    public static final String NQ_SELECT_BY_ENROLLMENT_UUID = "DeviceGroup.selectByEnrollmentUUID";
    // DISTINCT is needed because the joins yield one row per matching installed profile of each
    // device. A group with three matching devices would otherwise come back three times. The
    // identifier test in WHERE means groups without devices never match despite the left joins.
    public static final String NQ_SELECT_BY_INSTALLED_PROFILE_IDENTIFIER = "DeviceGroup" +
            ".select_by_installed_profile_identifier";
    public static final String NQ_COUNT = "DeviceGroup.count";
    // A bulk JPQL delete runs directly against the table. It skips entity-level cascades and
    // orphanRemoval, and leaves already loaded DeviceGroup instances in memory unchanged.
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "DeviceGroup.deleteByCustomerId";
    // Returns only ids, across every customer in the param1 collection, sorted by group name
    // rather than by customer.
    public static final String NQ_SELECT_ALL_IDS_BY_MULTI_CUSTOMERS = "DeviceGroup.selectAllIdsByCustomerList";
    // The constructor expression builds one ObjectIdNameDTO per row from id and name. That class
    // needs a public constructor accepting these two values in this order.
    public static final String NQ_SELECT_ID_NAME_BY_CUSTOMER_ID = "DeviceGroup.select_id_name_by_customer_id";


    // updateDate is not declared in this class, so the query relies on an inherited mapped
    // attribute. Groups whose updateDate is null are left out.
    public static final String NQ_SELECT_NAME_BY_CUSTOMERID_AND_UPDATEDATE_NOT_NULL = "DeviceGroup" +
            ".select_name_by_customer_id";
    // Returns the subset of the given names that already exist for the customer. For names A, B
    // and C where only A and C exist, it yields A and C, which shows which inserts would hit the
    // unique constraint.
    public static final String NQ_SELECT_NAME_BY_CUSTOMER_ID_AND_IN_DEVICE_GROUP_NAMES = "DeviceGroup" +
            ".select_name_by_customer_id_and_in_device_group_names";
    // Selects only ids. param2 is compared by equality, so a group whose autoEnrollmentEnabled is
    // null matches neither true nor false.
    public static final String NQ_SELECT_ID_NAME_BY_CUSTOMER_ID_AND_AUTOENROLLMENTENABLED = "DeviceGroup" +
            ".select_id_name_by_customer_id_and_autoenrollmentenabled";
    // Moves every device from the group bound as param2 to the group bound as param1 in one
    // statement. Loaded Device objects and the devices sets of both groups keep their old state
    // until reloaded.
    public static final String NQ_UPDATE_DEVICES_DEVICEGROUP = "DeviceGroup.update_devices_device_group";

    // The database assigns the key on insert. Until the entity is persisted and flushed, this
    // stays null, as do getId and the id in toString.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "devicegroupid")
    private Long deviceGroupId;

    // Loaded together with the group. Because the column is not updatable, calling setCustomer on
    // a stored group changes only the object; the owner row written at insert stays.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
    private Customer customer;

    // The 100-character limit is enforced twice: by bean validation before the write and by the
    // column length in the database. SmcName adds its own constraint.
    @Column(name = "name", nullable = false, length = 100)
    @SmcName
    @Size(max = 100)
    private String name;

    @Column(name = "description", nullable = true)
    @Size(max = 500)
    private String description;

    // A Boolean wrapper, so null is a third state distinct from false. The auto-enrollment id
    // query treats null as matching neither value.
    @Column(name = "autoenrollmentenabled")
    private Boolean autoEnrollmentEnabled;

    // Matched with like by NQ_SELECT_BY_ENROLLMENT_UUID. Any value longer than 255 characters
    // fails validation.
    @Column(name = "autoenrollmenturl", nullable = true)
    @Size(max = 255)
    private String autoEnrollmentUrl;

    // Null is possible here as well, and toString omits the field in that case.
    @Column(name = "installclientafterautoenrollment")
    private Boolean installClientAfterAutoEnrollment;

    // Device.deviceGroup owns the foreign key, so adding a device here alone does not link it.
    // With orphanRemoval, removing a device from this set deletes that Device row on flush instead
    // of only unlinking it.
    @OneToMany(mappedBy = "deviceGroup", fetch = FetchType.LAZY, orphanRemoval = true)
    private Set<Device> devices;

    // This side owns the appdevicegrouprel join table, so changes to this set are what get
    // written. Loaded apps are ordered by their name.
    @ManyToMany(fetch = FetchType.LAZY, targetEntity = App.class)
    @OrderBy("name ASC")
    @JoinTable(name = "appdevicegrouprel", joinColumns = {
            @JoinColumn(name = "devicegroupid", referencedColumnName = "devicegroupid")}, inverseJoinColumns = {
            @JoinColumn(name = "managedobjectid", referencedColumnName = "managedobjectid")})
    protected Set<App> recommendedApps;

    // Owns the manageddocdevicegrouprel join table. It has no ordering clause, so the load order
    // of documents is not fixed.
    @ManyToMany(fetch = FetchType.LAZY, targetEntity = ManagedDocument.class)
    @JoinTable(name = "manageddocdevicegrouprel", joinColumns = {
            @JoinColumn(name = "devicegroupid", referencedColumnName = "devicegroupid")}, inverseJoinColumns = {
            @JoinColumn(name = "managedobjectid", referencedColumnName = "managedobjectid")})
    protected Set<ManagedDocument> managedDocuments;

    // Both compliance sets are required before the first insert because the columns are not
    // nullable. Unlike the customer, they can be replaced later since they are updatable.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "compliancecriteriasetcorporateid", nullable = false, insertable = true,
            updatable = true)
    private ComplianceCriteriaSet corporateComplianceCriteriaSet;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "compliancecriteriasetemployeeid", nullable = false, insertable = true,
            updatable = true)
    private ComplianceCriteriaSet employeeComplianceCriteriaSet;

    // The configuration side owns the link here. Without orphanRemoval, removing an entry from
    // this set neither unlinks nor deletes it.
    @OneToMany(mappedBy = "deviceGroup", fetch = FetchType.LAZY)
    protected Set<SspEnrollmentConfiguration> sspEnrollmentConfigurations;

    // Like the self-service configurations, this collection is read-only from this side and loads
    // on first access.
    @OneToMany(mappedBy = "deviceGroup", fetch = FetchType.LAZY)
    protected Set<ThirdPartyEnrollmentConfiguration> thirdPartyEnrollmentConfigurations;

    /**
     * @return the deviceGroupId
     */
    public Long getDeviceGroupId() {
        return deviceGroupId;
    }

    /**
     * @param deviceGroupId the deviceGroupId to set
     */
    public void setDeviceGroupId(Long deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    /**
     * @return the customer
     */
    @Override
    public Customer getCustomer() {
        return customer;
    }

    /**
     * @param customer the customer to set
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the devices
     */
    public Set<Device> getDevices() {
        return devices;
    }

    /**
     * @param devices the devices to set
     */
    public void setDevices(Set<Device> devices) {
        this.devices = devices;
    }

    public ComplianceCriteriaSet getCorporateComplianceCriteriaSet() {
        return corporateComplianceCriteriaSet;
    }

    public void setCorporateComplianceCriteriaSet(ComplianceCriteriaSet corporateComplianceCriteriaSet) {
        this.corporateComplianceCriteriaSet = corporateComplianceCriteriaSet;
    }

    public ComplianceCriteriaSet getEmployeeComplianceCriteriaSet() {
        return employeeComplianceCriteriaSet;
    }

    public void setEmployeeComplianceCriteriaSet(ComplianceCriteriaSet employeeComplianceCriteriaSet) {
        this.employeeComplianceCriteriaSet = employeeComplianceCriteriaSet;
    }

    /**
     * @return the autoEnrollmentEnabled
     */
    public Boolean getAutoEnrollmentEnabled() {
        return autoEnrollmentEnabled;
    }

    /**
     * @param autoEnrollmentEnabled the autoEnrollmentEnabled to set
     */
    public void setAutoEnrollmentEnabled(Boolean autoEnrollmentEnabled) {
        this.autoEnrollmentEnabled = autoEnrollmentEnabled;
    }

    /**
     * @return the autoEnrollmentUrl
     */
    public String getAutoEnrollmentUrl() {
        return autoEnrollmentUrl;
    }

    /**
     * @param autoEnrollmentUrl the autoEnrollmentUrl to set
     */
    public void setAutoEnrollmentUrl(String autoEnrollmentUrl) {
        this.autoEnrollmentUrl = autoEnrollmentUrl;
    }

    /**
     * @return the installClientAfterAutoEnrollment
     */
    public Boolean getInstallClientAfterAutoEnrollment() {
        return installClientAfterAutoEnrollment;
    }

    /**
     * @param installClientAfterAutoEnrollment the installClientAfterAutoEnrollment to set
     */
    public void setInstallClientAfterAutoEnrollment(Boolean installClientAfterAutoEnrollment) {
        this.installClientAfterAutoEnrollment = installClientAfterAutoEnrollment;
    }

    public Set<App> getRecommendedApps() {
        return recommendedApps;
    }

    public void setRecommendedApps(Set<App> recommendedApps) {
        this.recommendedApps = recommendedApps;
    }

    public Set<ManagedDocument> getManagedDocuments() {
        return managedDocuments;
    }

    public void setManagedDocuments(Set<ManagedDocument> managedDocuments) {
        this.managedDocuments = managedDocuments;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only eager or scalar fields are read, so building the string does not trigger loading of
        // the lazy collections. Each present field appends its value plus ", ".
        StringBuilder builder = new StringBuilder();
        builder.append("DeviceGroup [");
        if (deviceGroupId != null) {
            builder.append("deviceGroupId=");
            builder.append(deviceGroupId);
            builder.append(", ");
        }
        if (customer != null) {
            builder.append("customerid=");
            builder.append(customer.getCustomerId());
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            // The name is passed through the AdditionalStringUtils helper rather than appended as
            // is. The enrollment URL below is appended unchanged.
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (autoEnrollmentEnabled != null) {
            builder.append("autoenrollmentenabled=");
            builder.append(autoEnrollmentEnabled);
            builder.append(", ");
        }
        if (installClientAfterAutoEnrollment != null) {
            builder.append("installClientAfterAutoEnrollment=");
            builder.append(installClientAfterAutoEnrollment);
            builder.append(", ");
        }
        if (autoEnrollmentUrl != null) {
            builder.append("autoEnrollmentUrl=");
            builder.append(autoEnrollmentUrl);
            builder.append(", ");
        }
        if (employeeComplianceCriteriaSet != null) {
            builder.append("employeeComplianceCriteriaSetId=");
            builder.append(employeeComplianceCriteriaSet.getComplianceCriteriaSetId());
            builder.append(", ");
        }
        if (corporateComplianceCriteriaSet != null) {
            builder.append("corporateComplianceCriteriaSetId=");
            builder.append(corporateComplianceCriteriaSet.getComplianceCriteriaSetId());
            builder.append(", ");
        }
        // The separator after the last present field stays in place. A group with id 7 and
        // customer 3 and nothing else set gives "DeviceGroup [deviceGroupId=7, customerid=3, ]",
        // and a new empty group gives "DeviceGroup []".
        builder.append("]");
        return builder.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dalvavio.mobilecontrol.server.commons.jpa.HasId#getId()
     */
    @Override
    @Transient
    public Object getId() {
        // Returns the boxed Long key as an Object. It is null until the database has assigned the
        // id.
        return getDeviceGroupId();
    }

    public Set<SspEnrollmentConfiguration> getSspEnrollmentConfigurations() {
        return sspEnrollmentConfigurations;
    }

    public void setSspEnrollmentConfigurations(Set<SspEnrollmentConfiguration> sspEnrollmentConfigurations) {
        this.sspEnrollmentConfigurations = sspEnrollmentConfigurations;
    }

    public Set<ThirdPartyEnrollmentConfiguration> getThirdPartyEnrollmentConfigurations() {
        return thirdPartyEnrollmentConfigurations;
    }

    public void setThirdPartyEnrollmentConfigurations(Set<ThirdPartyEnrollmentConfiguration> thirdPartyEnrollmentConfigurations) {
        this.thirdPartyEnrollmentConfigurations = thirdPartyEnrollmentConfigurations;
    }
}
