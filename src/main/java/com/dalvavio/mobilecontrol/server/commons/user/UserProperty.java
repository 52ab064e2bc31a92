/*
 * JPA entity that stores one string value per user and property key, with a composite key of user
 * id and key and an eager link to the owning user. Named queries read values by user or by
 * customer and bulk-delete the properties of a customer's users, optionally limited to a list of
 * keys and to one user. Lifecycle callbacks stamp the inherited audit fields with "system".
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * The delete queries select the customer's user ids in a subquery. As JPQL bulk deletes, they skip
 * entity callbacks such as preUpdateUserProperty and leave already-loaded entities unchanged.
 */
@NamedQueries({
        // The user-and-key query also requires the user's customer to match, so a user id that
        // belongs to another customer yields no value.
        @NamedQuery(name = UserProperty.NQ_SELECT_VALUE_BY_USER_AND_KEY,
                query = "select this.value from UserProperty this "
                        + "where this.id.userId=:userId "
                        + "and this.id.propertyKey=:propertyKey "
                        + "and this.user.customer.customerId=:customerId"),
        @NamedQuery(name = UserProperty.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM UserProperty this WHERE this.id.userId in ("
                        + "SELECT usersel.userId FROM User usersel "
                        + "WHERE usersel.customer.customerId=:customerId)"),
        @NamedQuery(name = UserProperty.NQ_SELECT_VALUE_BY_KEY_AND_CUSTOMER,
                query = "select this.value from UserProperty this "
                        + "where this.id.propertyKey=:propertyKey "
                        + "and this.user.customer.customerId=:customerId"),
        @NamedQuery(name = UserProperty.NQ_DELETE_BY_CUSTOMER_ID_AND_PROPERTY_KEY,
        query = "DELETE FROM UserProperty this WHERE this.id.userId in ("
                + "SELECT usersel.userId FROM User usersel "
                + "WHERE usersel.customer.customerId=:customerId) "
                + "AND this.id.propertyKey IN :propertyKeys"
            ),
        @NamedQuery(name = UserProperty.NQ_DELETE_BY_CUSTOMER_ID_USER_ID_AND_PROPERTY_KEY,
        query = "DELETE FROM UserProperty this WHERE this.id.userId in ("
                + "SELECT usersel.userId FROM User usersel "
                + "WHERE usersel.customer.customerId=:customerId AND usersel.userId=:userId) "
                + "AND this.id.propertyKey IN :propertyKeys"
            ),

})
@Table(name = "userproperty")
@Entity
public class UserProperty extends Base {

    private static final long serialVersionUID = -8752903530605692530L;
    // The annotations above refer to these constants, so a query is looked up under exactly the
    // string defined here.
    public static final String NQ_SELECT_VALUE_BY_USER_AND_KEY = "UserProperty.selectValueByUserAndKey";
    public static final String NQ_SELECT_VALUE_BY_KEY_AND_CUSTOMER = "UserProperty.selectValueByKeyAndCustomer";
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "UserProperty.deleteByCustomerId";
    public static final String NQ_DELETE_BY_CUSTOMER_ID_AND_PROPERTY_KEY = "UserProperty.deleteByCustomerIdAndPropertyKey";
    public static final String NQ_DELETE_BY_CUSTOMERID_AND_PROPERTYKEY = "UserProperty.delete_by_customerid_and_propertykey";
    public static final String NQ_DELETE_BY_CUSTOMER_ID_USER_ID_AND_PROPERTY_KEY = "UserProperty.delete_by_customerid_userid_and_propertykey";


    public UserProperty() {
        // required by JPA
        super();
    }

    // Composite key of user id and property key, so there is at most one row per user and key.
    @EmbeddedId
    private UserPropertyPK id;

    // Holds up to 4000 characters; null is allowed.
    @Column(name = "value", nullable = true, length = 4000)
    private String value;

    // Returns null until a key or an id has been set.
    public String getPropertyKey() {
        if(id == null) {
            return null;
        } else {
            return this.id.getPropertyKey();
        }
    }

    // Creates the embedded key on first use, so a key can be set on a new entity; @MapsId fills
    // the user id part from user.
    public void setPropertyKey(String key) {
        if(this.id == null) {
            this.id = new UserPropertyPK();
        }
        this.id.setPropertyKey(key);
    }

    // Loaded eagerly, so every loaded property also loads its user; updatable=false stops an
    // update from moving a property to another user.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "userid", insertable = true, updatable = false)
    @MapsId("userId")
    private User user;

    public UserPropertyPK getId() {
        return id;
    }

    public void setId(UserPropertyPK id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    // Both update and removal record "system" as the updater.
    @PreRemove
    @PreUpdate
    public void preUpdateUserProperty() {
        this.updatedBy = "system";
    }

    @PrePersist
    public void prePersistUserProperty() {
        this.insertedBy = "system";
    }

    // Leaves out user and prints each part only when it is set: with an id and no value, the
    // result is "SSPUserProperty [id=..., ]".
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SSPUserProperty [");
        if (id != null) {
            builder.append("id=");
            builder.append(id);
            builder.append(", ");
        }
        if (value != null) {
            builder.append("value=");
            builder.append(value);
        }
        builder.append("]");
        return builder.toString();
    }
}
