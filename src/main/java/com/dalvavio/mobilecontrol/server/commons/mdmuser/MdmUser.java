/*
 * Maps an MDM user row of the mdm_user table, bound to one customer, with login data, role,
 * directory identifiers and a key/value property map. It also declares the named queries that
 * callers run by the NQ_ constant names. Properties live in mdmUserProperties, keyed by property
 * key. deleteProperty moves an entry into the transient removedMdmUserProperties map, and a later
 * setProperty for the same key brings back that same object instead of creating a new one.
 * toString prints identifiers but leaves out the password and the personal names.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import com.dalvavio.mobilecontrol.server.commons.central.SortFieldMapping;
import com.dalvavio.mobilecontrol.server.commons.central.SortFieldMappingType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRole;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.PropertyValidator;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * The unique constraint allows each login name only once per customer. The name lookups below
 * compare both login name and customer name through lower(), so "Admin" and "admin" select the
 * same row.
 */
@Entity
@Table(name = "mdm_user", uniqueConstraints = @UniqueConstraint(columnNames = { "loginname", "customerid" }))
@NamedQueries({
        // Queries take positional-style named parameters param1 to param4, except the guid,
        // cloud-id count, delete and integrity queries, which use descriptive names. Callers must
        // bind exactly the names written in each query string.
        @NamedQuery(
                name = MdmUser.NQ_FIND_BY_NAME_AND_CUSTOMER,
                query = "select this from MdmUser this where lower(this.loginName)=lower(:param1) "
                        + "and lower(this.customer.name)=lower(:param2)"),
        @NamedQuery(
                name = MdmUser.NQ_COUNT_BY_NAME_AND_CUSTOMER,
                query = "select count(this.userId) from MdmUser this where lower(this.loginName)=lower(:param1) "
                        + "and lower(this.customer.name)=lower(:param2)"),
        @NamedQuery(name = MdmUser.NQ_FIND_ALL_FOR_CUSTOMER,
                query = "select this from MdmUser this where this.customer.customerId=:param1 ORDER BY this.loginName ASC"),
        @NamedQuery(name = MdmUser.NQ_COUNT_BY_DISTINGUISHEDNAME_IS_NOT_NULL_AND_NOT_EMPTY,
                query = "SELECT COUNT(m) FROM MdmUser m WHERE m.customer.customerId=:param1 AND m.distinguishedName IS NOT NULL AND m.distinguishedName <> ''"),
        @NamedQuery(name = MdmUser.NQ_LIST_DISTINCT_EMAIL_SUGGESTIONS,
                query = "SELECT DISTINCT m.email FROM MdmUser m WHERE m.customer.customerId=:param1"),
        @NamedQuery(name = MdmUser.NQ_GET_BY_USER_AND_CUSTOMER_AND_PROPERTY,
                query = "SELECT prop.mdmUser FROM MdmUserProperty prop "
                        + "WHERE prop.mdmUser.customer.customerId=:param1 AND prop.mdmUser.userId=:param2 "
                        + "AND prop.id.propertyKey=:param3 AND prop.value=:param4"),
        @NamedQuery(
                name = MdmUser.NQ_FIND_BY_GUID_AND_CUSTOMER,
                query = "select this from MdmUser this "
                        + "where lower(this.guid)=lower(:guid) and this.customer.customerId=:customerId"),
        @NamedQuery(name = MdmUser.NQ_FIND_BY_CUSTOMER_AND_CLOUDID,
                query = "select this from MdmUser this "
                        + "where this.userId in (select prop.id.userId from MdmUserProperty "
                        + "prop where prop.mdmUser.customer.customerId=:param1 "
                        + "and prop.id.propertyKey='cloud_id' AND prop.value=:param2 AND prop.id.userId=mdmUser.userId)"),
        @NamedQuery(name = MdmUser.NQ_COUNT_BY_CUSTOMER_AND_CLOUDID,
                query = "select count(this.userId) from MdmUser this "
                        + "where this.userId in (select prop.id.userId from MdmUserProperty "
                        + "prop where prop.mdmUser.customer.customerId=:customerId "
                        + "and prop.id.propertyKey='cloud_id' AND prop.value=:cloudId AND prop.id.userId=mdmUser.userId)"),
        @NamedQuery(
                name = MdmUser.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM MdmUser this WHERE this.customer.customerId=:customerId"),
        @NamedQuery(
                name = MdmUser.NQ_LIST_CENTRAL_INTEGRITY_BY_CUSTOMER_ID,
                query = "SELECT us.userId, prop1.value, prop2.value FROM MdmUser us "
                        + "LEFT OUTER JOIN us.mdmUserProperties prop1 "
                        + "ON prop1.id.propertyKey = 'cloud_id' LEFT OUTER JOIN us.mdmUserProperties prop2 "
                        + "ON prop2.id.propertyKey = 'central_update_date'"
                        + "WHERE us.customer.customerId=:customerId "
                        + "and not exists ("
                        + "select prop.id.userId from MdmUserProperty prop "
                        + "where prop.id.userId=us.userId and prop.id.propertyKey= 'cloud_partner' and prop.value='1')"),
        @NamedQuery(name = MdmUser.NQ_COUNT_BY_CUSTOMER_ID,
                query = "select count(this.userId) from MdmUser this where this.customer.customerId=:param1")
})
public class MdmUser extends Base implements Serializable, HasOwner, HasId {
    // Each constant must equal the name attribute of its NamedQuery above, because callers look
    // the queries up by these strings.
    public static final String NQ_FIND_BY_NAME_AND_CUSTOMER = "MdmUser.find_user_by_name_and_customer";
    public static final String NQ_COUNT_BY_NAME_AND_CUSTOMER = "MdmUser.count_user_by_name_and_customer";
    public static final String NQ_FIND_ALL_FOR_CUSTOMER = "MdmUser.find_all_for_customer";
    public static final String NQ_COUNT_BY_DISTINGUISHEDNAME_IS_NOT_NULL_AND_NOT_EMPTY = "MdmUser.count_by_distinguishedname_is_not_null_and_not_empty";
    public static final String NQ_LIST_DISTINCT_EMAIL_SUGGESTIONS = "MdmUser.list_distinct_email_suggestions";
    public static final String NQ_GET_BY_USER_AND_CUSTOMER_AND_PROPERTY = "MdmUser.GetByUserAndCustomerAndProperty";
    public static final String NQ_FIND_BY_GUID_AND_CUSTOMER = "MdmUser.find_by_guid_and_customer";
    public static final String NQ_FIND_BY_CUSTOMER_AND_CLOUDID = "MdmUser.find_by_customer_and_cloudid";
    public static final String NQ_COUNT_BY_CUSTOMER_AND_CLOUDID = "MdmUser.count_by_customer_and_cloudid";
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "MdmUser.deleteByCustomerId";
    public static final String NQ_LIST_CENTRAL_INTEGRITY_BY_CUSTOMER_ID = "MdmUser.listIntegrityByCustomerId";
    public static final String NQ_COUNT_BY_CUSTOMER_ID = "MdmUser.countByCustomerId";

    private static final long serialVersionUID = 5743830603396781504L;

    // With IDENTITY generation the database assigns the key on insert, so userId stays null for a
    // user that has not been persisted yet.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "userid")
    private Long userId;

    @SortFieldMapping(SortFieldMappingType.EMAIL)
    @Column(name = "email", nullable = false, length = 100)
    @Size(max = 100)
    private String email;

    // Primitive int, so a new user starts at 0 and this field can never write null to the
    // non-nullable column.
    @Column(name = "failedloginattempts", nullable = false)
    private int failedLoginAttempts;

    @SortFieldMapping(SortFieldMappingType.FIRST_NAME)
    @Column(name = "firstname", nullable = false, length = 100)
    @Size(max = 100)
    @NotNull
    private String firstName;

    @SortFieldMapping(SortFieldMappingType.LAST_NAME)
    @Column(name = "lastname", nullable = false, length = 100)
    @Size(max = 100)
    @NotNull
    private String lastName;

    @SortFieldMapping(SortFieldMappingType.LOGIN_NAME)
    @Column(name = "loginname", nullable = false, length = 100)
    @Size(max = 100)
    @NotNull
    private String loginName;

    @Column(name = "password", nullable = false, length = 255)
    @NotNull
    @Size(max = 255)
    private String password;

    // Loaded eagerly together with the user, as is customer, so role and customer are already
    // populated on any loaded MdmUser.
    @SortFieldMapping(SortFieldMappingType.PERMISSION)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "roleid")
    @NotNull
    private MdmRole mdmRole;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "lastlogindate", nullable = true)
    private Date lastLoginDate;

    // updatable = false keeps this column out of UPDATE statements, so calling setCustomer on a
    // stored user does not move the row to another customer.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", updatable = false)
    @NotNull
    private Customer customer;

    // Keys come from the propertykey column. CascadeType.ALL persists entries added here along
    // with the user, and orphanRemoval deletes an entry taken out of the map when changes are
    // flushed. The map may be null until addProperty or setProperty creates it.
    @OneToMany(mappedBy = "mdmUser", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    @MapKeyColumn(name = "propertykey")
    private Map<String, MdmUserProperty> mdmUserProperties;

    // Not persisted. It holds properties taken out by deleteProperty so that setProperty can
    // reinsert the same object for that key. It starts empty on every new instance.
    @Transient
    private Map<String, MdmUserProperty> removedMdmUserProperties = new HashMap<>();

    @Column(name = "guid")
    @Size(max = 255)
    private String guid;

    @Column(name = "distinguishedname")
    @Size(max = 500)
    private String distinguishedName;

    // Sets the back-reference and, when missing, the insert date, then stores the property under
    // its own key. An existing entry with that key is replaced, and the removed-properties map is
    // neither read nor cleared.
    public void addProperty(MdmUserProperty property) {
        if (mdmUserProperties == null) {
            // Creating the map lazily lets a freshly constructed user accept properties before any
            // map was assigned.
            mdmUserProperties = new HashMap<>();
        }

        property.setMdmUser(this);

        if (property.getInsertDate() == null) {
            property.setInsertDate(new Date());
        }

        mdmUserProperties.put(property.getPropertyKey(), property);
    }

    // Returns null in three cases: there is no map yet, there is no entry for the key, or the
    // entry's value is null.
    @Transient
    public String getPropertyValue(String propKey) {

        if (mdmUserProperties == null) {
            return null;
        }

        MdmUserProperty prop = mdmUserProperties.get(propKey);
        if (prop == null) {
            return null;
        } else {
            return prop.getValue();
        }

    }

    /**
     * This is a helper method that sets a property value. If the property already exists, it is just changed, if it does
     * not exist, it created and added to the set of properties.
     *
     * @param propKey   The key of the property.
     * @param propValue The value of the property.
     */
    @Transient
    public void setProperty(String propKey, String propValue) {

        // Validation against MdmUserPropertyKeys runs first, before either map is touched.
        PropertyValidator.validate(MdmUserPropertyKeys.class, propKey, propValue);

        if (mdmUserProperties == null) {
            mdmUserProperties = new HashMap<>();
        }

        MdmUserProperty prop = mdmUserProperties.get(propKey);
        // The key is always dropped from the removed map here, even when a live entry exists, so
        // after this call it is no longer parked there.
        MdmUserProperty removedProp = removedMdmUserProperties.remove(propKey);

        if (prop != null) {
            prop.setValue(propValue);
        } else if (removedProp != null) {
            removedProp.setValue(propValue);
            mdmUserProperties.put(propKey, removedProp);
        } else {
            // A new property built here gets no insert date, unlike one passed through
            // addProperty.
            prop = new MdmUserProperty();
            prop.setMdmUser(this);
            prop.setValue(propValue);
            prop.setPropertyKey(propKey);

            this.mdmUserProperties.put(propKey, prop);
        }
    }

    /**
     * Helper method that removes a property from the user.
     *
     * @param propKey The key of the property.
     */
    @Transient
    public void deleteProperty(String propKey) {
        // Does nothing when no map exists or the key is absent. A removed entry is parked under
        // its own property key for reuse by setProperty; orphanRemoval deletes it on flush unless
        // it is put back first.
        if (mdmUserProperties != null) {
            MdmUserProperty removed = mdmUserProperties.remove(propKey);
            if (removed != null) {
                removedMdmUserProperties.put(removed.getPropertyKey(), removed);
            }
        }
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getFailedLoginAttempts() {
        return this.failedLoginAttempts;
    }

    public void setFailedLoginAttempts(int failedLoginAttempts) {
        this.failedLoginAttempts = failedLoginAttempts;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public MdmRole getMdmRole() {
        return this.mdmRole;
    }

    public void setMdmRole(MdmRole mdmRole) {
        this.mdmRole = mdmRole;
    }

    // Satisfies HasOwner by returning the owning customer.
    @Override
    public Customer getCustomer() {
        return this.customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    // Returns the live map, not a copy, so changes made through it bypass the bookkeeping done by
    // setProperty and deleteProperty.
    public Map<String, MdmUserProperty> getMdmUserProperties() {
        return mdmUserProperties;
    }

    // Replaces the map outright and leaves removedMdmUserProperties as it was.
    public void setMdmUserProperties(Map<String, MdmUserProperty> mdmUserProperties) {
        this.mdmUserProperties = mdmUserProperties;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return the distinguishedName
     */
    public String getDistinguishedName() {
        return distinguishedName;
    }

    /**
     * @param distinguishedName the distinguishedName to set
     */
    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    // Null fields are skipped. Email and login name pass through AdditionalStringUtils before
    // printing, and role and customer appear by ID only. Password, first name, last name and
    // distinguished name are never printed.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MdmUser [");
        if (userId != null) {
            builder.append("userId=").append(userId).append(", ");
        }
        if (email != null) {
            builder.append("email=").append(AdditionalStringUtils.obfuscate(email)).append(", ");
        }
        builder.append("failedLoginAttempts=").append(failedLoginAttempts).append(", ");
        if (loginName != null) {
            builder.append("loginName=").append(AdditionalStringUtils.obfuscate(loginName)).append(", ");
        }
        if (mdmRole != null) {
            builder.append("mdmRoleId=").append(mdmRole.getRoleId()).append(", ");
        }
        if (customer != null) {
            builder.append("customerId=").append(customer.getCustomerId()).append(", ");
        }

        if (guid != null) {
            builder.append("guid=").append(guid).append(", ");
        }

        if (lastLoginDate != null) {
            builder.append("lastLoginDate=").append(lastLoginDate);
        }
        // tan, updateDate and insertDate are inherited from Base; tan is printed even when null.
        builder.append("tan=").append(tan).append(", ");
        if (updateDate != null) {
            builder.append("updateDate=").append(updateDate).append(", ");
        }
        if (insertDate != null) {
            builder.append("insertDate=").append(insertDate);
        }
        builder.append("]");
        return builder.toString();
    }

    // The HasId identity is the userId, so it is null for a user not yet inserted.
    @Override
    @Transient
    public Object getId() {
        return getUserId();
    }
}
