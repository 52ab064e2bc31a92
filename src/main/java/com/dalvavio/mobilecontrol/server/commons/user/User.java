/*
 * Maps a user account to the "users" table as the root of a joined inheritance tree whose subtypes
 * are told apart by an integer discriminator column. It also declares the named queries that DAOs
 * run through the NQ_* constants. Free-form key/value settings live in a map of UserProperty
 * entities keyed by property key. The transient removedUserProperties map holds entries dropped by
 * deleteProperty, so a later setProperty for the same key puts the same instance back. toString
 * prints only non-null fields and passes email and display name through an AdditionalStringUtils
 * helper rather than printing them raw.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.central.SortFieldMapping;
import com.dalvavio.mobilecontrol.server.commons.central.SortFieldMappingType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.PropertyValidator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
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
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;

/**
 * This entity class represent a given user.
 *
 */
@Entity
@Table(name = "users")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "discriminator", discriminatorType = DiscriminatorType.INTEGER)
@NamedQueries({
        // Every query binds its parameters by name, mostly param1 to param4. The duplicated-email
        // query groups a customer's users by email and keeps groups with more than one row, so
        // three users with a@x and one with b@x yield a@x once, because of DISTINCT. The
        // managed-users query returns a user's google_user_id only when that same user also has a
        // non-empty google_user_account_identifier. In the key-and-value query, the WHERE
        // conditions on p leave out users that have no matching property.
        @NamedQuery(name = User.NQ_COUNT, query = "select COUNT(this.userId) from User this where this.customer.customerId=:param1"),
        @NamedQuery(name = User.NQ_GET_BY_USER_AND_CUSTOMER_AND_PROPERTY, query = "SELECT prop.user FROM UserProperty prop WHERE prop.user.customer.customerId=:param1 AND prop.user.userId=:param2 AND prop.id.propertyKey=:param3 AND prop.value=:param4"),
        @NamedQuery(name = User.NQ_GET_BY_USER_AND_CUSTOMER_NAME, query = "SELECT this from User this WHERE this.displayName=:userName AND this.customer.name=:customerName "),
        @NamedQuery(name = User.NQ_COUNT_USER_WITH_SGN_SYNC_FLAG, query = "SELECT COUNT(up) FROM UserProperty up WHERE up.id.propertyKey='sgn_keyring_sync' AND up.value IS NOT NULL AND up.value <> ''"),
        @NamedQuery(name = User.NQ_DELETE_SGN_SYNC_FLAG, query = "DELETE FROM UserProperty up WHERE up.id.propertyKey='sgn_keyring_sync'"),
        @NamedQuery(name = User.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM User this WHERE this.customer.customerId=:customerId"),
        @NamedQuery(name = User.NQ_SELECT_BY_PROPERTY_KEY, query = "Select this.user from UserProperty this where this.user.customer.customerId=:customerId and this.id.propertyKey=:propertyKey"),
        @NamedQuery(name = User.NQ_SELECT_AFW_GOOGLE_ID_BY_CUSTOMER, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.user.AfwGoogleIdContainer(up.value, up.user.email, up.user.displayName)"
                + "FROM UserProperty up" + " WHERE up.user.customer.customerId=:param1 AND up.id.propertyKey='"
                + "google_user_id" + "' AND up.value IS NOT NULL AND up.value <> ''"),
        @NamedQuery(name = User.NQ_SELECT_AFW_GOOGLE_ID_BY_CUSTOMER_FOR_MANAGED_USERS, query = "SELECT userId.value FROM UserProperty userId, UserProperty accountId, User u "
                + "WHERE userId.user.customer.customerId=:param1 "
                + "AND accountId.user.customer.customerId=:param1 "
                + "AND userId.id.propertyKey='" + "google_user_id" + "' "
                + "AND userId.value IS NOT NULL AND userId.value <> '' "
                + "AND userId.user.userId=u.userId "
                + "AND accountId.id.propertyKey='" + "google_user_account_identifier" + "' "
                + "AND accountId.value IS NOT NULL AND accountId.value <> '' "
                + "AND accountId.user.userId=u.userId"),
        @NamedQuery(name = User.NQ_SELECT_BY_CUSTOMERID, query = "select u from User u where u.customer.customerId=:param1"),
        @NamedQuery(name = User.NQ_SELECT_BY_CUSTOMERID_AND_PROPERTY_KEY_AND_VALUE, query = "SELECT u FROM User u "
                + "LEFT JOIN u.userProperties p "
                + "WHERE u.customer.customerId=:param1 "
                + "AND p.id.propertyKey=:param2 "
                + "AND p.value=:param3"),
        @NamedQuery(name = User.NQ_SELECT_DUPLICATED_EMAILS_BY_CUSTOMER_ID, query = "SELECT DISTINCT u.email FROM User u WHERE u.customer.customerId = :param1 " +
                "AND u.email IN (SELECT u2.email FROM User u2 WHERE u2.customer.customerId = :param1 GROUP BY u2.email HAVING COUNT(*) > 1)"),
        @NamedQuery(name = User.NQ_SELECT_EMAIL_BY_CUSTOMER_ID, query = "SELECT DISTINCT u.email FROM User u WHERE u.customer.customerId = :param1")
})
public class User extends Base implements HasOwner, HasId {

    private static final long serialVersionUID = 532340628553794211L;

    // Each constant must equal the name given in the matching @NamedQuery above, because the DAO
    // passes the constant to em.createNamedQuery.
    public static final String NQ_COUNT = "User.count";

    public static final String NQ_GET_BY_USER_AND_CUSTOMER_AND_PROPERTY = "User.getByUserAndCustomerAndProperty";

    public static final String NQ_GET_BY_USER_AND_CUSTOMER_NAME = "User.getByUserAndCustomerName";

    public static final String NQ_SELECT_BY_PROPERTY_KEY = "User.selectByPropertyKey";

    public static final String NQ_SELECT_AFW_GOOGLE_ID_BY_CUSTOMER = "User.selectAfwUserByCustomer";
    public static final String NQ_SELECT_AFW_GOOGLE_ID_BY_CUSTOMER_FOR_MANAGED_USERS = "User.nq_select_afw_google_id_by_customer_for_managed_users";

    public static final String NQ_COUNT_USER_WITH_SGN_SYNC_FLAG = "User.countUserWithSgnSyncFlag";

    public static final String NQ_DELETE_SGN_SYNC_FLAG = "User.deleteSgnSyncFlag";

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "User.deleteByCustomerId";

    public static final String NQ_SELECT_BY_CUSTOMERID = "User.select_by_customerid";

    public static final String NQ_SELECT_BY_CUSTOMERID_AND_PROPERTY_KEY_AND_VALUE = "User.select_by_customerid_and_property_key_and_value";

    public static final String NQ_SELECT_DUPLICATED_EMAILS_BY_CUSTOMER_ID = "User.select_duplicated_emails_by_customer_id";

    public static final String NQ_SELECT_EMAIL_BY_CUSTOMER_ID = "User.select_email_by_customer_id";

    // These are values of the integer discriminator column, written as strings because that is the
    // form @DiscriminatorValue accepts.
    public static final String USER_DISCRIMINATOR_VALUE_EXTERNAL = "0";

    public static final String USER_DISCRIMINATOR_VALUE_INTERNAL = "1";

    public static final String USER_DISCRIMINATOR_VALUE_CLOUD = "2";

    // With IDENTITY generation the database assigns the id on insert, so it stays null until the
    // entity has been persisted and flushed, and getId returns null before then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "userid")
    protected Long userId;

    // The inverse side is owned by Device.user and orphan removal is off, so taking a device out
    // of this list does not delete it.
    @OneToMany(mappedBy = "user", fetch = FetchType.LAZY, orphanRemoval = false)
    private List<Device> devices;

    // The display name is optional, unlike first name, last name and email, which carry @NotNull.
    @SortFieldMapping(SortFieldMappingType.NAME)
    @Column(name = "displayname")
    @Size(max = 255)
    private String displayName;

    // The not-null rule is enforced twice: by bean validation before the write and by the column
    // definition in the database.
    @Column(name = "firstname", nullable = false)
    @Size(max = 255)
    @NotNull
    private String firstName;

    @Column(name = "lastname", nullable = false)
    @Size(max = 255)
    @NotNull
    private String lastName;

    @SortFieldMapping(SortFieldMappingType.EMAIL)
    @Column(name = "email", nullable = false)
    @Size(max = 255)
    @NotNull
    private String email;

    // AppleVppUser owns this link and it is loaded eagerly. With orphan removal, setting the field
    // to null deletes the linked VPP record on flush.
    @OneToOne(fetch = FetchType.EAGER, mappedBy = "user", optional = true, orphanRemoval = true)
    private AppleVppUser appleVppUser;

    // Stays null until a login date is recorded.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "lastlogindate", nullable = true)
    private Date lastLoginDate;

    // Because the join column has updatable=false, a customer set after insert is never written
    // back, so a user cannot be moved to another customer this way.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", updatable = false, nullable = false)
    private Customer customer;

    // With cascade ALL and orphan removal, removing an entry from the map deletes its row on
    // flush. BatchSize loads the property maps of up to 20 users in one query.
    @OneToMany(mappedBy = "user", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    @MapKeyColumn(name = "propertykey")
    @BatchSize(size = 20)
    private Map<String, UserProperty> userProperties;

    // properties removed via deleteProperty, kept so a later setProperty can reuse the entity
    @Transient
    private Map<String, UserProperty> removedUserProperties = new HashMap<>();

    // Returns null in three cases: the map was never set, the key is absent, or the stored value
    // is null. Callers cannot tell these apart.
    @Transient
    public String getPropertyValue(String propertyKey) {
        // the property map is loaded lazily
        if (userProperties == null) {
            // The field has no initializer, so a new User has no map until setProperty creates
            // one.
            return null;
        }
        UserProperty prop = userProperties.get(propertyKey);
        if (prop == null) {
            return null;
        }
        return prop.getValue();
    }

    @Transient
    public void setProperty(String propertyKey, String propertyValue) {
        // The key and value are validated against UserPropertyKeys before any state changes.
        PropertyValidator.validate(UserPropertyKeys.class, propertyKey, propertyValue);
        if (userProperties == null) {
            userProperties = new HashMap<>();
        }
        UserProperty prop = userProperties.get(propertyKey);
        // The key is always taken out of the side map, even when a live entry exists, so a stale
        // removed entry cannot linger.
        UserProperty removedProp = removedUserProperties.remove(propertyKey);

        if (prop != null) {
            prop.setValue(propertyValue);
        } else if (removedProp != null) {
            removedProp.setValue(propertyValue);
            userProperties.put(propertyKey, removedProp);
        } else {
            // The back-reference to this user is required, because the mapping is declared with
            // mappedBy="user".
            prop = new UserProperty();
            prop.setUser(this);
            prop.setValue(propertyValue);
            prop.setPropertyKey(propertyKey);
            userProperties.put(propertyKey, prop);
        }
    }

    @Transient
    public void deleteProperty(String propKey) {
        // Does nothing if the map is null or the key is absent. The entity is remembered under its
        // own property key.
        if (userProperties != null) {
            UserProperty removed = userProperties.remove(propKey);
            if(removed != null) {
                removedUserProperties.put(removed.getPropertyKey(), removed);
            }
        }
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    @Override
    public Customer getCustomer() {
        return this.customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Map<String, UserProperty> getUserProperties() {
        return userProperties;
    }

    // Replaces the whole property map and leaves the side map of removed properties as it is.
    public void setSspUserProperties(Map<String, UserProperty> userProperties) {
        this.userProperties = userProperties;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public AppleVppUser getAppleVppUser() {
        return appleVppUser;
    }

    public void setAppleVppUser(AppleVppUser appleVppUser) {
        this.appleVppUser = appleVppUser;
    }

    // Satisfies HasId by returning the generated userId, which is null before insert.
    @Override
    @Transient
    public Object getId() {
        return this.getUserId();
    }

    @Override
    public String toString() {
        // Each field is appended only when it is non-null. For example, userId 5 with customer id
        // 3 and nothing else gives "User [userId=5, customerId=3, ]".
        StringBuilder builder = new StringBuilder();
        builder.append("User [");
        if (userId != null) {
            builder.append("userId=");
            builder.append(userId);
            builder.append(", ");
        }
        // Only the customer id is printed, not the whole Customer.
        if (customer != null) {
            builder.append("customerId=");
            builder.append(customer.getCustomerId());
            builder.append(", ");
        }
        if (email != null) {
            builder.append("email=");
            builder.append(AdditionalStringUtils.obfuscate(email));
            builder.append(", ");
        }
        if (displayName != null) {
            builder.append("displayName=");
            builder.append(AdditionalStringUtils.obfuscate(displayName));
        }
        builder.append("]");
        return builder.toString();
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }
}
