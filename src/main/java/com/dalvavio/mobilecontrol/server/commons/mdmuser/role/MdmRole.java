/*
 * JPA entity for a customer-scoped role with a name, an optional description and a set of MdmRight
 * rows linked through the mdm_role_right join table. The database generates roleId, the linked
 * rights load together with the role, and the named query selectRoles lists the roles of one
 * customer. Rights are kept in a HashSet, so their name-based equality decides which ones the role
 * can hold at once.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser.role;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.io.Serializable;
import java.util.HashSet;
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Role of an admin user: a named set of rights, defined per customer.
 */
@Entity
@Table(name = "mdm_role")
@NamedQueries({
        // Bind the customer id as param1; roles whose customerId is null never match, because the
        // query compares by equality.
        @NamedQuery(name = MdmRole.NQ_SELECT_ROLES, query = "Select this from MdmRole this where this.customerId=:param1")
})
public class MdmRole extends Base implements Serializable, HasId {

    private static final long serialVersionUID = 1L;

    public static final String NQ_SELECT_ROLES = "selectRoles";

    // IDENTITY lets the database assign roleId on insert, so roleId, and with it getId, stays null
    // until the role has been persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "roleid")
    private Long roleId;

    @Column(name = "customerid")
    private Long customerId;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "description")
    private String description;

    // EAGER fetching loads every linked right whenever the role is loaded, so the set is filled
    // without a separate query.
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "mdm_role_right",
            joinColumns = {@JoinColumn(name = "roleid", referencedColumnName = "roleid")},
            inverseJoinColumns = {@JoinColumn(name = "rightid", referencedColumnName = "rightid")})
    private Set<MdmRight> mdmRights = new HashSet<>();

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<MdmRight> getMdmRights() {
        return mdmRights;
    }

    // Replaces the collection reference itself; passing null leaves mdmRights null, and
    // getMdmRights then returns null.
    public void setMdmRights(Set<MdmRight> mdmRights) {
        this.mdmRights = mdmRights;
    }

    @Override
    public Object getId() {
        return roleId;
    }

    @Override
    public String toString() {
        // Leaves out the description and the rights.
        return "MdmRole [roleId=" + roleId + ", customerId=" + customerId + ", name=" + name + "]";
    }
}
