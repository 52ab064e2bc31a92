package com.dalvavio.mobilecontrol.server.commons.mdmuser.failedlogin;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * FailedLogin_ jpa static model.
 */
@StaticMetamodel(FailedLogin.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class FailedLogin_ {

    /**
     * Field property for jsec user.
     */
    public static volatile SingularAttribute<FailedLogin, String> jsecUser;
    /**
     * Field property for resource.
     */
    public static volatile SingularAttribute<FailedLogin, String> resource;
    /**
     * Field property for reason code.
     */
    public static volatile SingularAttribute<FailedLogin, Integer> reasonCode;
    /**
     * Field property for info.
     */
    public static volatile SingularAttribute<FailedLogin, String> info;
    /**
     * Field property for insert date.
     */
    public static volatile SingularAttribute<FailedLogin, Date> insertDate;

}
