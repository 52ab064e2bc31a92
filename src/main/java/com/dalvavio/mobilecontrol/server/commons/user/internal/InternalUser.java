/*
 * JPA entity for user accounts kept by the application itself, stored in table internaluser as the
 * User subtype with discriminator "1". It adds a login name, a password, lazily loaded group
 * membership and a failed-login counter to the fields it inherits from User. The named queries
 * below are all filtered by customer, either by customer id or by customer name, and
 * InternalUserDAO runs them by the constant names declared in the class body.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;

/**
 * An user created in the Mobile Control UMC. It is independent from the customers
 * user server.
 */
@Entity
@Table(name = "internaluser")
@DiscriminatorValue("1")
@NamedQueries(
    {
        // Parameter roles differ between queries: NQ_GET_BY_LOGIN_AND_CUSTOMER takes the login
        // name as param1 and the customer name as param2, while the others take the customer as
        // param1. NQ_GET_BY_USER_AND_CUSTOMER_NAME matches on displayName, not loginName.
        // NQ_SELECT_ALL fetch-joins appleVppUser and sorts by displayName.
        @NamedQuery(name = InternalUser.NQ_SELECT_BY_LOGINNAME, query = "SELECT this FROM InternalUser this WHERE this.loginName=:param1 and this.customer.customerId=:param2"),
        @NamedQuery(name = InternalUser.NQ_SELECT_ALL, query = "SELECT this FROM InternalUser this LEFT JOIN FETCH this.appleVppUser WHERE this.customer.customerId=:param1 ORDER BY this.displayName ASC"),
        @NamedQuery(name = InternalUser.NQ_SELECT_BY_NAME_IN_LOGINNAMES, query = "SELECT i FROM InternalUser i WHERE i.customer.customerId=:param1 AND i.loginName IN :param2"),
        @NamedQuery(name = InternalUser.NQ_GET_BY_LOGIN_AND_CUSTOMER, query = "SELECT this FROM InternalUser this WHERE this.customer.name=:param2 AND this.loginName=:param1"),
        @NamedQuery(name = InternalUser.NQ_GET_BY_USER_AND_CUSTOMER_NAME, query = "SELECT this FROM InternalUser this WHERE this.customer.name=:param1 AND this.displayName=:param2"),
        @NamedQuery(name = InternalUser.NQ_SELECT_ALL_LOGINNAMES, query = "SELECT this.loginName FROM InternalUser this WHERE this.customer.customerId=:param1"),
    }
)
public class InternalUser extends User implements HasOwner {
    private static final long serialVersionUID = -7811086057201876528L;

    // These names must equal the name attributes in @NamedQueries above, because InternalUserDAO
    // passes them to em.createNamedQuery.
    public static final String NQ_GET_BY_USER_AND_CUSTOMER_NAME = "InternalUser.getByUserAndCustomerName";
    public static final String NQ_GET_BY_LOGIN_AND_CUSTOMER = "InternalUser.getByLoginAndCustomer";
    public static final String NQ_SELECT_ALL = "InternalUser.selectAll";
    public static final String NQ_SELECT_BY_LOGINNAME = "InternalUser.selectByLoginname";
    public static final String NQ_SELECT_BY_NAME_IN_LOGINNAMES = "InternalUser.selectByNamesInLoginNames";
    public static final String NQ_SELECT_ALL_LOGINNAMES = "InternalUser.selectAllLoginNames";

    // Required and limited to 255 characters, both by the column definition and by bean
    // validation. No unique constraint is declared here, so InternalUserDAO.save checks uniqueness
    // per customer.
    @Column(name = "loginname", nullable = false, length = 255)
    @Size(max = 255)
    @NotNull
    private String loginName;

    // Same limits as loginName; the setter stores whatever value it is given.
    @Column(name = "password", nullable = false, length = 255)
    @NotNull
    @Size(max = 255)
    private String password;

    // Loaded only when first accessed, through join table internaluser_grouprel. @BatchSize lets
    // Hibernate initialize the groups of up to 25 users in one select, which
    // InternalUserDAO.listWithGroups relies on when it touches every user's groups.
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "internaluser_grouprel",
            joinColumns = @JoinColumn(name = "userid", referencedColumnName = "userid"),
            inverseJoinColumns = @JoinColumn(name = "internalusergroupid", referencedColumnName = "internalusergroupid"))
    @BatchSize(size = 25)
    private Set<InternalUserGroup> groups;

    // Column is not nullable; InternalUserDAO.save sets null to 0 before persisting or merging.
    @Column(name = "failedloginattempts", nullable = false)
    private Integer failedLoginAttempts;

    /**
     * @return the loginName
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * @param loginName the loginName to set
     */
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Set<InternalUserGroup> getGroups() {
        return groups;
    }

    public void setGroups(Set<InternalUserGroup> groups) {
        this.groups = groups;
    }

    public Integer getFailedLoginAttempts() {
        return failedLoginAttempts;
    }

    public void setFailedLoginAttempts(Integer failedLoginAttempts) {
        this.failedLoginAttempts = failedLoginAttempts;
    }

    @Override
    public String toString() {
        // This method appends the login name only when it is non-null, and then only as returned
        // by AdditionalStringUtils. It appends neither the password nor the groups, so the result
        // can go into log messages such as the one in the password reset path.
        StringBuilder builder = new StringBuilder();
        builder.append("SSPUser [");
        builder.append(super.toString());
        if (loginName != null) {
            builder.append("loginName=");
            builder.append(AdditionalStringUtils.obfuscate(loginName));
            builder.append(", ");
        }
        builder.append("failedLoginAttempts=");
        builder.append(failedLoginAttempts);
        builder.append(", ");
        builder.append("]");
        return builder.toString();
    }

}
