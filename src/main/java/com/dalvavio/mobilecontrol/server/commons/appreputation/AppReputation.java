/*
 * Persists a named app reputation list for one OS platform, owned by one customer and shared with
 * further customers through the appreputationcustomerrel join table. The app entries are kept as
 * one text column next to a checksum and a size, and the named queries look rows up through that
 * join table by customer, platform, name or checksum. Two queries go the other way and find
 * managed devices whose installed iOS or Android profile has a property equal to a given value.
 * Only the id, owner and the queries carry rules; the rest is plain getters and setters.
 */
package com.dalvavio.mobilecontrol.server.commons.appreputation;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcName;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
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
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "appreputation")
@NamedQueries({
        // param1 is the customer ID and param2 the platform; only rows linked to that customer in
        // AppReputationCustomerRel match, not rows the customer merely owns, and the result is
        // sorted by name ascending.
        @NamedQuery(name = AppReputation.NQ_FIND_ALL_FOR_CUSTOMER_AND_PLATFORM, query = "select this from AppReputation this "
                + "where this.platform=:param2 "
                + "and this.appReputationId in "
                + "(Select rel.id.appReputationId from AppReputationCustomerRel rel where rel.id.customerID=:param1) ORDER BY this.name ASC"),
        @NamedQuery(name = AppReputation.NQ_GET,
                query = "SELECT this From AppReputation this where this.appReputationId=:param1 and this.appReputationId in "
                        + "(Select rel.id.appReputationId from AppReputationCustomerRel rel where rel.id.customerID=:param2)"),
        @NamedQuery(name = AppReputation.NQ_FIND_ALL_BY_NAME_AND_PLATFORM_AND_CUSTOMER,
                query = "SELECT this From AppReputation this where this.name=:param1 and this.platform=:param2 and this.appReputationId in "
                        + "(Select rel.id.appReputationId from AppReputationCustomerRel rel where rel.id.customerID=:param3)"),
        @NamedQuery(name = AppReputation.NQ_LIST_BY_ASSIGNED_CUSTOMER, query = "select this from AppReputation this "
                + "left outer join this.assignedCustomers assignedCustomers where assignedCustomers.customerId=:param1"),
        @NamedQuery(name = AppReputation.NQ_FIND_BY_APPLISTCHECKSUM, query = "SELECT this From AppReputation this "
                + "where this.applistChecksum=:param2 and this.appReputationId in (Select rel.id.appReputationId from AppReputationCustomerRel rel where rel.id.customerID=:param1)"),
        @NamedQuery(name = AppReputation.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM AppReputation this WHERE this.customer.customerId=:customerId"),
        @NamedQuery(name = AppReputation.NQ_SELECT_ID_NAME_CUSTOMERID_BY_ASSIGNED_CUSTOMER_ID_AND_OSPLATFORM,
                query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO(a.appReputationId, a.name, a.customer.customerId) "
                        + "FROM AppReputation a "
                        + "LEFT OUTER JOIN a.assignedCustomers ac "
                        + "WHERE ac.customerId=:param1 AND a.platform=:param2 ORDER BY a.name"),
        @NamedQuery(name = AppReputation.NQ_SELECT_NAME_BY_ASSIGNED_CUSTOMER_ID_AND_OSPLATFORM,
                query = "SELECT a.name "
                        + "FROM AppReputation a "
                        + "LEFT OUTER JOIN a.assignedCustomers ac "
                        + "WHERE ac.customerId=:param1 AND a.platform=:param2"),
        @NamedQuery(name = AppReputation.NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNED_CUSTOMER_AND_OSPLATFORM_AND_NAMES,
                query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO(a.name, a.customer.customerId) "
                        + "FROM AppReputation a "
                        + "LEFT OUTER JOIN a.assignedCustomers ac "
                        + "WHERE ac.customerId=:param1 AND a.platform=:param2 AND a.name IN :param3"),
        @NamedQuery(name = AppReputation.NQ_SELECT_BY_CUSTOMER_ID_AND_NAME_AND_PLATFORM, query = "SELECT a FROM AppReputation a WHERE a.customer.customerId=:param1 AND a.name=:param2 AND a.platform=:param3"),
        @NamedQuery(name = AppReputation.NQ_SELECT_DEVICE_ID_AND_PROFILE_ID_BY_APPREPUTATION_JOIN_IOSPROFILE_JOIN_INSTALLED_PROFILE,
                query = "SELECT DISTINCT d.deviceId, mop.managedObject.managedObjectId "
                        + "FROM Device d LEFT JOIN d.installedProfiles ip, IosProfile p "
                        + "LEFT JOIN p.managedObjectProperties mop "
                        + "LEFT JOIN p.assignedCustomers ac "
                        + "WHERE d.managedState = com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed "
                        + "AND d.deviceGroup.customer.customerId = :param1 "
                        + "AND ac.customerId = :param1 "
                        + "AND p.iosProfileType IN (com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType.configuration, "
                        + "com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType.importedConfiguration) "
                        + "AND ip.identifier = p.iosProfileIdentifier "
                        + "AND mop.id.propertyKey in :param2 "
                        + "AND mop.value = :param3"),
        @NamedQuery(name = AppReputation.NQ_SELECT_DEVICE_ID_AND_PROFILE_ID_BY_APPREPUTATION_JOIN_ANDROIDPROFILE_JOIN_INSTALLED_PROFILE,
                query = "SELECT DISTINCT d.deviceId, mop.managedObject.managedObjectId "
                        + "FROM Device d LEFT JOIN d.installedProfiles ip, AndroidProfile p "
                        + "LEFT JOIN p.managedObjectProperties mop "
                        + "LEFT JOIN p.assignedCustomers ac "
                        + "WHERE d.managedState = com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed "
                        + "AND d.deviceGroup.customer.customerId = :param1 "
                        + "AND ac.customerId = :param1 "
                        + "AND p.androidProfileType IN (com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType.DEVICE_CONFIGURATION, "
                        + "com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType.CONTAINER_CONFIGURATION) "
                        + "AND ip.identifier = p.androidProfileIdentifier "
                        + "AND mop.id.propertyKey in :param2 "
                        + "AND mop.value = :param3"),
        @NamedQuery(name = AppReputation.NQ_SELECT_BY_ASSIGNEDCUSTOMERID_AND_CUSTOMERID_IS_SUPERADMIN,
                query = "SELECT a FROM AppReputation a LEFT JOIN a.assignedCustomers ac WHERE a.customer.customerId=0 AND ac.customerId=:param1")
})
public class AppReputation extends Base implements HasId, HasName, HasOwner {

    private static final long serialVersionUID = 1534241689145554294L;

    public static final String NQ_FIND_ALL_FOR_CUSTOMER_AND_PLATFORM = "AppReputation.find_all_for_customer_and_platform";

    public static final String NQ_GET = "AppReputation.get";

    public static final String NQ_FIND_ALL_BY_NAME_AND_PLATFORM_AND_CUSTOMER = "AppReputation.find_all_for_name_and_platform_and_customer";

    public static final String NQ_LIST_BY_ASSIGNED_CUSTOMER = "AppReputation.listByAssignedCustomer";

    public static final String NQ_FIND_BY_APPLISTCHECKSUM = "AppReputation.find_by_applistchecksum";

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "AppReputation.deleteByCustomerId";

    public static final String NQ_SELECT_ID_NAME_CUSTOMERID_BY_ASSIGNED_CUSTOMER_ID_AND_OSPLATFORM = "AppReputation.select_id_name_customerid_by_customer_id_and_osplatform";

    public static final String NQ_SELECT_NAME_BY_ASSIGNED_CUSTOMER_ID_AND_OSPLATFORM = "AppReputation.selec_name_by_customer_id_and_osplatform";

    public static final String NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNED_CUSTOMER_AND_OSPLATFORM_AND_NAMES = "AppReputation.select_name_customerid_by_assigned_customer_and_osplatform_and_names";

    public static final String NQ_SELECT_BY_CUSTOMER_ID_AND_NAME_AND_PLATFORM = "AppReputation.select_by_customer_id_and_name_and_platform";

    public static final String NQ_SELECT_DEVICE_ID_AND_PROFILE_ID_BY_APPREPUTATION_JOIN_IOSPROFILE_JOIN_INSTALLED_PROFILE = "AppReputation.select_device_id_and_profile_id_by_appreputation_join_iosprofile_join_installed_profile";

    public static final String NQ_SELECT_DEVICE_ID_AND_PROFILE_ID_BY_APPREPUTATION_JOIN_ANDROIDPROFILE_JOIN_INSTALLED_PROFILE = "AppReputation.nq_select_device_id_and_profile_id_by_appreputation_join_androidprofile_join_installed_profile";

    public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERID_AND_CUSTOMERID_IS_SUPERADMIN = "AppReputation.select_by_assignedcustomerid_and_customerid_is_superadmin";

    // Upper bound on app entries per reputation; nothing in this class checks it.
    public final static long MAX_APPS_PER_APP_REPUTATION = 10000;

    // IDENTITY generation means the database assigns the id on insert, so it stays null until the
    // entity is flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "appreputationid")
    protected Long appReputationId;

    @Column(name = "name", nullable = false)
    @SmcName
    @Size(max = 255)
    private String name;

    // Holds the app list as Base64 of the AppReputationListJson document, which
    // AppReputationUtils.loadAppReputationListJson decodes; it may be null, and the lazy fetch
    // keeps this possibly large text out of ordinary loads.
    @Column(name = "applist", nullable = true)
    @Basic(fetch = FetchType.LAZY)
    private String appList;

    @NotNull
    @Column(name = "platform", nullable = false)
    private OsPlatform platform;

    // updatable = false means a new owner set after insert is never written to the database, while
    // the eager fetch loads the owner with every reputation.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false, foreignKey = @ForeignKey(name = "FK_APPREPUTATION_CUSTOMER"))
    protected Customer customer;

    // Maps the same table as the AppReputationCustomerRel entity, so rows added through either one
    // are seen by queries using the other.
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "appreputationcustomerrel", joinColumns = @JoinColumn(name = "appreputationid", referencedColumnName = "appreputationid"), inverseJoinColumns = @JoinColumn(name = "customerid", referencedColumnName = "customerid"))
    protected Set<Customer> assignedCustomers;

    // orphanRemoval deletes a ComplianceCriteria as soon as it is removed from this set; the
    // criteria side owns the foreign key through its appReputation field.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "appReputation", orphanRemoval = true)
    private Set<ComplianceCriteria> complianceCriteria;

    @Column(name = "size", nullable = false)
    private Long size;

    // AppReputationUtils.generateChecksum gives a 64-character SHA-256 hex string, well inside the
    // 255 limit; NQ_FIND_BY_APPLISTCHECKSUM matches on this value.
    @Column(name = "applistchecksum", nullable = false)
    @NotNull
    @Size(max = 255)
    private String applistChecksum;


    public Long getAppReputationId() {
        return appReputationId;
    }

    public void setAppReputationId(Long appReputationId) {
        this.appReputationId = appReputationId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getAppList() {
        return appList;
    }

    public void setAppList(String appList) {
        this.appList = appList;
    }

    public OsPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Set<Customer> getAssignedCustomers() {
        return assignedCustomers;
    }

    public void setAssignedCustomers(Set<Customer> assignedCustomers) {
        this.assignedCustomers = assignedCustomers;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Set<ComplianceCriteria> getComplianceCriteria() {
        return complianceCriteria;
    }

    public void setComplianceCriteria(Set<ComplianceCriteria> complianceCriteria) {
        this.complianceCriteria = complianceCriteria;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AppReputation [");
        if (appReputationId != null) {
            builder.append("appReputationId=");
            builder.append(appReputationId);
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (platform != null) {
            builder.append("platform=");
            builder.append(platform);
            builder.append(", ");
        }
        if (size != null) {
            builder.append("size=");
            builder.append(size);
            builder.append(", ");
        }
        builder.append("tan=");
        builder.append(tan);
        builder.append(", ");
        if (updateDate != null) {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }
        if (insertDate != null) {
            builder.append("insertDate=");
            builder.append(insertDate);
        }

        if (applistChecksum != null) {
            builder.append("applistChecksum=");
            builder.append(applistChecksum);
        }
        builder.append("]");
        return builder.toString();
    }

    public String getApplistChecksum() {
        return applistChecksum;
    }

    public void setApplistChecksum(String applistChecksum) {
        this.applistChecksum = applistChecksum;
    }

    @Override
    public Object getId() {
        return getAppReputationId();
    }

}
