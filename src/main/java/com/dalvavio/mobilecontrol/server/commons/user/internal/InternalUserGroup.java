/*
 * JPA entity for a named group of internal users that belongs to one customer, stored in table
 * internalusergroup where each customer can use a name only once. InternalUserGroupDAO runs the
 * named queries declared here to list a customer's groups, find one by name for its duplicate
 * checks, bulk-delete a customer's groups and find groups no SspGroup points to. Membership goes
 * through the join table internaluser_grouprel, which this side maps. The SspGroup link is owned
 * by SspGroup.internalUserGroup.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcName;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;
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
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.Size;

@Entity
@Table(name = "internalusergroup", uniqueConstraints = @UniqueConstraint(columnNames = {"customerid", "name"}))
@NamedQueries({
        // Callers must bind values under the exact names used in each query: param1 and param2, or
        // customerId for the bulk delete; NQ_SELECT_ALL returns the customer's groups sorted by
        // name ascending.
        @NamedQuery(name = InternalUserGroup.NQ_SELECT_ALL,
                query = "SELECT this FROM InternalUserGroup this WHERE this.customer.customerId=:param1 order by this.name asc"),
        @NamedQuery(name = InternalUserGroup.NQ_SELECT_BY_NAME,
                query = "SELECT this FROM InternalUserGroup this WHERE this.name=:param1 AND this.customer.customerId=:param2"),
        @NamedQuery(name = InternalUserGroup.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM InternalUserGroup this WHERE this.customer.customerId=:customerId"),
        @NamedQuery(name = InternalUserGroup.NQ_LIST_ALL_BY_CUSTOMER_NOT_REFERENCED_IN_CONFIGS,
                query = "SELECT iug FROM InternalUserGroup iug " +
                        "LEFT JOIN SspGroup ssp ON iug.internalUserGroupId=ssp.internalUserGroup.internalUserGroupId " +
                        "WHERE iug.customer.customerId=:param1 " +
                        "AND iug.internalUserGroupId NOT IN(" +
                        "SELECT ssp.internalUserGroup.internalUserGroupId FROM SspGroup ssp " +
                        "WHERE ssp.internalUserGroup.internalUserGroupId IS NOT NULL" +
                        ")")
})
public class InternalUserGroup extends Base implements HasOwner, HasId {

    private static final long serialVersionUID = -182898945767239429L;

    public static final String NQ_SELECT_ALL = "InternalUserGroup.selectAll";

    public static final String NQ_SELECT_BY_NAME = "InternalUserGroup.selectByName";

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "InternalUserGroup.deleteByCustomerId";

    // Selects the customer's groups whose id is the internalUserGroup of no SspGroup; the NOT IN
    // subquery drops every group that any SspGroup references, so only unreferenced groups come
    // back.
    public static final String NQ_LIST_ALL_BY_CUSTOMER_NOT_REFERENCED_IN_CONFIGS = "InternalUserGroup.selectAllByCustomerNotReferencedInSspConfigs";

    /**
     * The ID.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "internalusergroupid")
    private Long internalUserGroupId;

    /**
     * The name.
     */
    @Column(name = "name")
    @SmcName
    @Size(max = 255)
    private String name;

    /**
     * The customer.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", updatable = false)
    private Customer customer;

    // This side owns the link: each internaluser_grouprel row pairs internalusergroupid with
    // userid, and the set is loaded on first access rather than with the group.
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "internaluser_grouprel",
            joinColumns = {
                    @JoinColumn(name = "internalusergroupid",
                            referencedColumnName = "internalusergroupid")},
            inverseJoinColumns = {
                    @JoinColumn(name = "userid",
                            referencedColumnName = "userid")})
    private Set<InternalUser> internalUsers;

    // Inverse side of SspGroup.internalUserGroup, so the foreign key is written from SspGroup;
    // setting only this field neither links nor unlinks the rows, and InternalUserGroupDAO.delete
    // clears the link on the SspGroup itself.
    @OneToOne(mappedBy = "internalUserGroup", fetch = FetchType.EAGER, optional = true)
    private SspGroup sspGroup;

    public Long getInternalUserGroupId() {
        return internalUserGroupId;
    }

    public void setInternalUserGroupId(Long internalUserGroupId) {
        this.internalUserGroupId = internalUserGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    // The customerid column is not updatable, so a customer changed after insert is not written by
    // a later merge.
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Set<InternalUser> getInternalUsers() {
        return internalUsers;
    }

    public void setInternalUsers(Set<InternalUser> internalUsers) {
        this.internalUsers = internalUsers;
    }

    public SspGroup getSspGroup() {
        return sspGroup;
    }

    public void setSspGroup(SspGroup sspGroup) {
        this.sspGroup = sspGroup;
    }

    // Appends only non-null fields, each followed by ", ", so a group with id 7 and nothing else
    // prints "SSPGroup [internalUserGroupId=7, ]"; the name goes through AdditionalStringUtils,
    // and customer and SSP group appear by id only.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SSPGroup [");
        if (internalUserGroupId != null) {
            builder.append("internalUserGroupId=");
            builder.append(internalUserGroupId);
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (customer != null) {
            builder.append("customerId=");
            builder.append(customer.getCustomerId());
            builder.append(", ");
        }
        if (sspGroup != null) {
            builder.append("sspGroupId=");
            builder.append(sspGroup.getSspGroupId());
            builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    // Returns the generated key for HasId callers such as InternalUserGroupDAO.delete; @Transient
    // keeps it from being mapped as a property.
    @Override
    @Transient
    public Object getId() {
        return getInternalUserGroupId();
    }
}
