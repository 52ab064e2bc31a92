package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRole;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * MdmUser_ jpa static model.
 */
@StaticMetamodel(MdmUser.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class MdmUser_ extends Base_ {

    /**
     * MDM user id.
     */
    public static volatile SingularAttribute<MdmUser, Long> userId;

    /**
     * Number of failed login attempts.
     */
    public static volatile SingularAttribute<MdmUser, Integer> failedLoginAttempts;

    /**
     * Email of the user.
     */
    public static volatile SingularAttribute<MdmUser, String> email;

    /**
     * GUID of the user.
     */
    public static volatile SingularAttribute<MdmUser, String> guid;

    /**
     * First name of the user.
     */
    public static volatile SingularAttribute<MdmUser, String> firstName;

    /**
     * Last name of the user.
     */
    public static volatile SingularAttribute<MdmUser, String> lastName;

    /**
     * Login name of the user.
     */
    public static volatile SingularAttribute<MdmUser, String> loginName;

    /**
     * Distinguished name of the user.
     */
    public static volatile SingularAttribute<MdmUser, String> distinguishedName;

    /**
     * Password of the user.
     */
    public static volatile SingularAttribute<MdmUser, String> password;

    /**
     * MDM role assigned to the user.
     */
    public static volatile SingularAttribute<MdmUser, MdmRole> mdmRole;

    /**
     * Date of the last login of the user.
     */
    public static volatile SingularAttribute<MdmUser, Date> lastLoginDate;

    /**
     * Customer assigned to the user.
     */
    public static volatile SingularAttribute<MdmUser, Customer> customer;

    /**
     * Mapping between MDM user properties and their names.
     */
    public static volatile MapAttribute<MdmUser, String, MdmUserProperty> mdmUserProperties;

}
