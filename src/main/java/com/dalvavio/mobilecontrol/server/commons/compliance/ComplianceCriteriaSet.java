/*
 * Maps one customer-owned set of compliance criteria to the compliancecriteriaset table through
 * JPA. It holds a name, a description, one enable flag per OS platform, the criteria it owns, and
 * the device groups that refer to it. Named queries declared on the class find sets by customer,
 * id or name, through matching violation actions or app reputation references, and delete all of a
 * customer's sets. Criteria are attached with addComplianceCritieria, which also sets the link
 * back to this set, and are read back by type and platform with getComplianceCriteria. Lifecycle
 * callbacks go to ComplianceCriteriaSetListener.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcName;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * This class represents a single ComplianceCriteria set Entity with all its
 * attributes.
 *
 */
@Entity
@Table(name = "compliancecriteriaset")
@NamedQueries({
        // Positional names are fixed: param1 is the customer id in the customer-scoped queries,
        // and param2 is the second key (customer id for get and getByName, value for the action
        // queries, a name collection for the IN query). The action queries start from
        // ComplianceViolationAction and walk up to its criteria's set. Only the select uses
        // distinct, so the count query counts matching actions: a set with two matching actions
        // adds 2 to the count.
        @NamedQuery(name = ComplianceCriteriaSet.NQ_SELECT_ALL, query = "select this from ComplianceCriteriaSet this where this.customer.customerId=:param1 " +
                "order by this.name asc"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_GET, query = "select this from ComplianceCriteriaSet this where this.complianceCriteriaSetId=:param1 " +
                "and this.customer.customerId=:param2"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_GET_BY_NAME, query = "select this from ComplianceCriteriaSet this where this.name=:param1 " +
                "and this.customer.customerId=:param2"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_GET_ENTITY_VERSION, query = "select this.tan from ComplianceCriteriaSet this where this.complianceCriteriaSetId=:param1"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_SELECT_ALL_BY_ACTION_AND_VALUE, query = "select distinct this.complianceCriteria.complianceCriteriaSet from " +
                "ComplianceViolationAction this where this.complianceViolationActionPK.actionKey=:param1 and this.value=:param2"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_COUNT_ALL_BY_ACTION_AND_VALUE, query = "select count(this.complianceCriteria.complianceCriteriaSet.complianceCriteriaSetId) from " +
                "ComplianceViolationAction this where this.complianceViolationActionPK.actionKey=:param1 and this.value=:param2"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_SELECT_REFERENCES_APPREPUTATION, query = "SELECT criteriaSet FROM ComplianceCriteriaSet criteriaSet LEFT JOIN criteriaSet.complianceCriterias criteria " +
                "WHERE criteria.appReputation.appReputationId = :param1"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_SELECT_ID_NAME_BY_CUSTOMER_ID, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(ccs.complianceCriteriaSetId, ccs.name) " +
                "FROM ComplianceCriteriaSet ccs WHERE ccs.customer.customerId=:param1 " +
                "ORDER BY ccs.name"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_SELECT_NAME_BY_CUSTOMERID_AND_UPDATEDATE_NOT_NULL, query = "SELECT ccs.name FROM ComplianceCriteriaSet ccs WHERE ccs.customer.customerId=:param1" +
                " AND ccs.updateDate IS NOT NULL"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_SELECT_NAME_BY_CUSTOMER_AND_COMPLIANCECRITERIA_NAMES, query = "SELECT ccs.name FROM ComplianceCriteriaSet ccs WHERE ccs.customer.customerId=:param1" +
                " AND ccs.name IN :param2"),
        @NamedQuery(name = ComplianceCriteriaSet.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM ComplianceCriteriaSet ccs WHERE ccs.customer.customerId=:param1")
})
@EntityListeners(ComplianceCriteriaSetListener.class)
public class ComplianceCriteriaSet extends Base implements HasOwner, HasId, HasName {

    private static final long serialVersionUID = 7123447126228818264L;

    // Fixed name and description strings; each HIPAA and PCI name constant has a matching _DESC
    // description text.
    public static final String VALUE_DEFAULT = "Default";
    public static final String VALUE_HIPAA = "HIPAA compliance";
    public static final String VALUE_HIPAA_DESC = "This compliance rule is a template for your company’s compliance rules to enforce HIPAA compliance on mobile devices";
    public static final String VALUE_PCI = "PCI compliance";
    public static final String VALUE_PCI_DESC = "This compliance rule is a template for your company’s compliance rules to enforce PCI compliance on mobile devices";

    /*
     * SQL Queries
     */
    public static final String NQ_SELECT_ALL = "ComplianceCriteriaSet.selectAll";
    // Keys that callers pass to the persistence layer; each must equal the name attribute of one
    // @NamedQuery above, or the lookup fails at runtime.
    public static final String NQ_GET = "ComplianceCriteriaSet.get";
    public static final String NQ_GET_ENTITY_VERSION = "ComplianceCriteriaSet.getEntityVersion";
    public static final String NQ_GET_BY_NAME = "ComplianceCriteriaSet.getByName";
    public static final String NQ_SELECT_ALL_BY_ACTION_AND_VALUE = "ComplianceCriteriaSet.selectAllUsingByActionAndValue";
    public static final String NQ_COUNT_ALL_BY_ACTION_AND_VALUE = "ComplianceCriteriaSet.countAllUsingByActionAndValue";
    public static final String NQ_SELECT_REFERENCES_APPREPUTATION = "ComplianceCriteriaSet.select_references_appreputation";
    public static final String NQ_SELECT_ID_NAME_BY_CUSTOMER_ID = "ComplianceCriteriaSet.select_id_name_by_customer_id";
    public static final String NQ_SELECT_NAME_BY_CUSTOMERID_AND_UPDATEDATE_NOT_NULL = "ComplianceCriteriaSet.select_name_by_customerid_and_updatedate_not_null";
    public static final String NQ_SELECT_NAME_BY_CUSTOMER_AND_COMPLIANCECRITERIA_NAMES = "ComplianceCriteriaSet.select_name_by_customer_and_compliancecriteria_names";
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "ComplianceCriteriaSet.delete_by_customer_id";

    /*
     * Other Constants
     */
    public static final String COMPLIANCE_CRITERIAS = "complianceCriterias";
    // These strings equal the field names of the three associations, so they can be used wherever
    // a property path is built from a string.
    public static final String CORPORATE_DEVICE_GROUPS = "corporateDeviceGroups";
    public static final String EMPLOYEE_DEVICE_GROUPS = "employeeDeviceGroups";

    /*
     * Table columns
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "compliancecriteriasetid")
    private Long complianceCriteriaSetId;

    // Eager fetch loads the owner with every set. Because the column is updatable=false, the
    // customer is written only on insert, and a later setCustomer is not stored.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
    private Customer customer;

    // Limited to 255 characters both by the column and by bean validation, with @SmcName adding
    // its own check.
    @Column(name = "name", nullable = false, length = 255)
    @SmcName
    @Size(max = 255)
    private String name;

    // Required and at most 500 characters; a null description fails validation before insert.
    @Column(name = "description", nullable = false, length = 500)
    @NotNull
    @Size(max = 500)
    private String description;

    // The platform flags are nullable Booleans, so each can be true, false or unset (null), and
    // callers must handle null.
    @Column(name = "androidenabled")
    private Boolean androidEnabled;

    @Column(name = "chromeenabled")
    private Boolean chromeEnabled;

    @Column(name = "iosenabled")
    private Boolean iosEnabled;

    @Column(name = "macosenabled")
    private Boolean macOsEnabled;

    @Column(name = "winphoneenabled")
    private Boolean winphoneEnabled;

    @Column(name = "androidiotenabled")
    private Boolean androidIotEnabled;

    @Column(name = "windowsiotenabled")
    private Boolean windowsIotEnabled;

    // This is the only flag with an initial value, so a newly created set starts with false here
    // and null for the other platforms.
    @Column(name = "windesktopenabled")
    private Boolean windesktopEnabled = false;

    /*
     * Associated entities
     */
    @OneToMany(mappedBy = "complianceCriteriaSet", fetch = FetchType.LAZY, orphanRemoval = true, cascade = {CascadeType.ALL})
    private Set<ComplianceCriteria> complianceCriterias;

    // Both device group associations are mapped by fields on DeviceGroup, so that side owns the
    // foreign keys; changing these sets here writes nothing. Orphan removal is off, so a group
    // dropped from a set stays in the database.
    @OneToMany(mappedBy = "corporateComplianceCriteriaSet", fetch = FetchType.LAZY, orphanRemoval = false)
    private Set<DeviceGroup> corporateDeviceGroups;

    @OneToMany(mappedBy = "employeeComplianceCriteriaSet", fetch = FetchType.LAZY, orphanRemoval = false)
    private Set<DeviceGroup> employeeDeviceGroups;

    @Transient
    public void addComplianceCritieria(ComplianceCriteria complianceCriteria) {
        // The criteria set may still be null on a new entity, so it is created on first add.
        if (complianceCriterias == null) {
            complianceCriterias = new HashSet<>();
        }
        // The criteria side owns the foreign key (mappedBy), so without this back-reference the
        // criteria would be saved with no link to this set. A null argument throws
        // NullPointerException here.
        complianceCriteria.setComplianceCriteriaSet(this);
        complianceCriterias.add(complianceCriteria);
    }

    @Transient
    public ComplianceCriteria getComplianceCriteria(ComplianceCriteriaType criteriaType, OsPlatform platform) {
        // Returns null when no criteria were ever attached, and also when none match.
        if (complianceCriterias != null) {
            for (ComplianceCriteria criteria : complianceCriterias) {
                // Linear scan that returns the first match; with a HashSet, which match comes
                // first is unspecified if two criteria share type and platform. A null
                // criteriaType or platform throws NullPointerException, while criteria whose own
                // key or platform is null are simply skipped.
                if (criteriaType.equals(criteria.getCriteriaKey()) && platform.equals(criteria.getPlatform())) {
                    return criteria;
                }
            }
        }

        return null;
    }

    public Long getComplianceCriteriaSetId() {
        return complianceCriteriaSetId;
    }

    public void setComplianceCriteriaSetId(Long complianceCriteriaSetId) {
        this.complianceCriteriaSetId = complianceCriteriaSetId;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    // Only takes effect for a set not yet inserted, since the join column is not updatable.
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getAndroidEnabled() {
        return androidEnabled;
    }

    public void setAndroidEnabled(Boolean androidEnabled) {
        this.androidEnabled = androidEnabled;
    }

    public Boolean getChromeEnabled() {
        return chromeEnabled;
    }

    public void setChromeEnabled(Boolean chromeEnabled) {
        this.chromeEnabled = chromeEnabled;
    }

    public Boolean getIosEnabled() {
        return iosEnabled;
    }

    public void setIosEnabled(Boolean iosEnabled) {
        this.iosEnabled = iosEnabled;
    }

    public Boolean getMacOsEnabled() {
        return macOsEnabled;
    }

    public void setMacOsEnabled(Boolean macOsEnabled) {
        this.macOsEnabled = macOsEnabled;
    }

    public Boolean getWinphoneEnabled() {
        return winphoneEnabled;
    }

    public void setWinphoneEnabled(Boolean winphoneEnabled) {
        this.winphoneEnabled = winphoneEnabled;
    }

    // Unlike the other flag getters this returns false rather than null for a new set, unless it
    // was set to null explicitly.
    public Boolean getWindesktopEnabled() {
        return windesktopEnabled;
    }

    public void setWindesktopEnabled(Boolean windesktopEnabled) {
        this.windesktopEnabled = windesktopEnabled;
    }

    public Boolean getAndroidIotEnabled() {
        return androidIotEnabled;
    }

    public void setAndroidIotEnabled(Boolean androidIotEnabled) {
        this.androidIotEnabled = androidIotEnabled;
    }

    public Boolean getWindowsIotEnabled() {
        return windowsIotEnabled;
    }

    public void setWindowsIotEnabled(Boolean windowsIotEnabled) {
        this.windowsIotEnabled = windowsIotEnabled;
    }

    // This is the live mapped collection. Removing an element deletes that criteria row on flush
    // through orphan removal, and added elements are persisted through the cascade. Elements added
    // here directly still need their back-reference set as addComplianceCritieria does.
    public Set<ComplianceCriteria> getComplianceCriterias() {
        return complianceCriterias;
    }

    public void setComplianceCriterias(Set<ComplianceCriteria> complianceCriterias) {
        this.complianceCriterias = complianceCriterias;
    }

    public Set<DeviceGroup> getCorporateDeviceGroups() {
        return corporateDeviceGroups;
    }

    public void setCorporateDeviceGroups(Set<DeviceGroup> corporateDeviceGroups) {
        this.corporateDeviceGroups = corporateDeviceGroups;
    }

    public Set<DeviceGroup> getEmployeeDeviceGroups() {
        return employeeDeviceGroups;
    }

    public void setEmployeeDeviceGroups(Set<DeviceGroup> employeeDeviceGroups) {
        this.employeeDeviceGroups = employeeDeviceGroups;
    }

    // Prints only the id, customer id, name and the Android, iOS, Windows Phone and Windows
    // desktop flags, and skips any that are null. The customer is shown by id only, so its lazy
    // state is not touched beyond getCustomerId.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ComplianceCriteriaSet [");
        if (complianceCriteriaSetId != null) {
            builder.append("complianceCriteriaSetID=");
            builder.append(complianceCriteriaSetId);
            builder.append(", ");
        }
        if (customer != null) {
            builder.append("customerId=");
            builder.append(customer.getCustomerId());
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            // The name is passed through AdditionalStringUtils rather than appended as stored.
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (androidEnabled != null) {
            builder.append("androidEnabled=");
            builder.append(androidEnabled);
            builder.append(", ");
        }
        if (iosEnabled != null) {
            builder.append("iosEnabled=");
            builder.append(iosEnabled);
            builder.append(", ");
        }
        if (winphoneEnabled != null) {
            builder.append("winphoneEnabled=");
            builder.append(winphoneEnabled);
            builder.append(", ");
        }
        if (windesktopEnabled != null) {
            builder.append("windesktopEnabled=");
            builder.append(windesktopEnabled);
            builder.append(", ");
        }
        // Each field appends its own trailing ", ", so a set with only an id prints as
        // "ComplianceCriteriaSet [complianceCriteriaSetID=5, ]", and one with no fields prints
        // "ComplianceCriteriaSet []".
        builder.append("]");
        return builder.toString();
    }

    /*
     * HasId interface
     * @see com.dalvavio.mobilecontrol.server.commons.jpa.HasId#getId()
     */
    @Override
    @Transient
    public Object getId() {
        // Exposes the generated key as Object for HasId, so generic code can read any entity's id;
        // it is null until the entity is persisted.
        return getComplianceCriteriaSetId();
    }

}
