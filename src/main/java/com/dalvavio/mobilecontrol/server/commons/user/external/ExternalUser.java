/*
 * JPA entity for a user record kept in the externaluser table, a subtype of User that adds a guid,
 * a distinguished name and a login user name. The named queries on the class are looked up through
 * the NQ_ constants, whose values must match the query names. All but the two NAC-state queries
 * are scoped to one customer, and callers bind them by the parameter names param1 and param2.
 * toString appends the inherited description, then whichever of the three own fields are set.
 */
package com.dalvavio.mobilecontrol.server.commons.user.external;

import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Within the User hierarchy, rows of this subtype are told apart by discriminator value 0, so no
 * other User subtype may use that value.
 */
@DiscriminatorValue("0")
@Entity
@Table(name = "externaluser")
@NamedQueries(value = {
        @NamedQuery(name = ExternalUser.NQ_GET_BY_GUID, query = "SELECT this FROM ExternalUser this WHERE this.guid=:param1 AND this.customer.customerId=:param2"),
        @NamedQuery(name = ExternalUser.NQ_GET_BY_LOGIN_AND_CUSTOMER, query = "SELECT this FROM ExternalUser this WHERE this.customer.name=:param2 AND this.userName=:param1"),
        @NamedQuery(name = ExternalUser.NQ_SELECT_ALL, query = "SELECT this FROM ExternalUser this WHERE this.customer.customerId=:param1 ORDER BY this.displayName ASC"),
        @NamedQuery(name = ExternalUser.NQ_SELECT_BY_NAME_IN_DISTINGUISHEDNAMES, query = "SELECT e FROM ExternalUser e WHERE e.customer.customerId=:param1 AND e.distinguishedName IN :param2"),
        @NamedQuery(name = ExternalUser.NQ_SELECT_ALL_WITHOUT_DEVICES, query = "SELECT this FROM ExternalUser this WHERE this.customer.customerId=:param1 and this.devices IS EMPTY"),
        @NamedQuery(name = ExternalUser.NQ_SELECT_ALL_BY_NACSTATE_AND_CUSTOMER, query = "SELECT distinct this FROM ExternalUser this inner join this.devices d WHERE d.nacState in :param1 AND this.customer.customerId=:param2"),
        @NamedQuery(name = ExternalUser.NQ_SELECT_ALL_BY_NACSTATE, query = "SELECT distinct this FROM ExternalUser this inner join this.devices d WHERE d.nacState in :param1 "),
        @NamedQuery(name = ExternalUser.NQ_GET_BY_EMAIL_AND_CUSTOMER, query = "SELECT this FROM ExternalUser this WHERE this.email=:param1 AND this.customer.customerId=:param2"),
        @NamedQuery(name = ExternalUser.NQ_SELECT_GUID_BY_CUSTOMER, query = "SELECT eu.guid FROM ExternalUser eu WHERE eu.customer.customerId=:param1"),
        @NamedQuery(name = ExternalUser.NQ_SELECT_NAMES_FOR_DUPLICATED_GUIDS_BY_CUSTOMER_ID, query = "SELECT DISTINCT u.userName FROM ExternalUser u WHERE u.customer.customerId = :param1 AND u.guid IN (SELECT u2.guid FROM ExternalUser u2 WHERE u2.customer.customerId = :param1 GROUP BY u2.guid HAVING COUNT(*) > 1)") })
public class ExternalUser extends User implements HasOwner {

    private static final long serialVersionUID = -3269252123629368709L;
    public static final String NQ_GET_BY_GUID = "ExternalUser.getByGuid";
    public static final String NQ_SELECT_ALL = "ExternalUser.selectAll";
    public static final String NQ_SELECT_BY_NAME_IN_DISTINGUISHEDNAMES = "ExternalUser.selectByNamesInDistinguishedNames";
    // Matches only users whose devices collection is empty, that is, users with no device assigned
    // at all.
    public static final String NQ_SELECT_ALL_WITHOUT_DEVICES = "ExternalUser.selectAllWithOutDevices";
    // Unlike the other lookups, this query matches the customer by name rather than by id. It
    // binds the login to param1 and the customer name to param2.
    public static final String NQ_GET_BY_LOGIN_AND_CUSTOMER = "ExternalUser.getByLoginAndCustomer";
    public static final String NQ_SELECT_ALL_BY_NACSTATE_AND_CUSTOMER = "ExternalUser.selectAllByNacstateAndCustomer";
    // Both NAC-state queries inner join the devices, so users without any device never match.
    // DISTINCT returns a user with several matching devices only once.
    public static final String NQ_SELECT_ALL_BY_NACSTATE = "ExternalUser.selectAllByNacstate";
    public static final String NQ_GET_BY_EMAIL_AND_CUSTOMER = "ExternalUser.getByEmailAndCustomer";
    public static final String NQ_SELECT_GUID_BY_CUSTOMER = "ExternalUser.select_guid_by_customer";
    // The subquery groups the customer's users by guid and keeps the guids seen more than once.
    // The outer query then returns the distinct user names that carry such a guid, reusing param1
    // at both levels.
    public static final String NQ_SELECT_NAMES_FOR_DUPLICATED_GUIDS_BY_CUSTOMER_ID = "ExternalUser.select_names_for_duplicated_guids_by_customer_id";

    // Bean Validation makes this required and caps it at 255 characters. Nothing here makes it
    // unique per customer, which is why a query for duplicated guids exists.
    @Column(name = "guid")
    @Size(max = 255)
    @NotNull
    private String guid;

    @Column(name = "distinguishedname")
    @Size(max = 500)
    private String distinguishedName;

    @Column(name = "username")
    @Size(max = 255)
    private String userName;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ExternalUser [");
        builder.append(super.toString());

        // Null fields are left out entirely. guid and distinguishedName each end with a separator,
        // while userName comes last without one, so with only guid g1 set the result is
        // ExternalUser [<super>guid=g1, ].
        if (this.guid != null) {
            builder.append("guid=");
            builder.append(guid);
            builder.append(", ");
        }
        if (this.distinguishedName != null) {
            builder.append("distinguishedName=");
            // The distinguished name and the user name are passed through AdditionalStringUtils
            // before being appended, while the guid is written as is.
            builder.append(AdditionalStringUtils.obfuscate(distinguishedName));
            builder.append(", ");
        }
        if (this.userName != null) {
            builder.append("userName=");
            builder.append(AdditionalStringUtils.obfuscate(userName));
        }

        builder.append("]");
        return builder.toString();
    }

}
