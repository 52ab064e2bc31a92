package com.dalvavio.mobilecontrol.server.commons.mdmuser.role;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * MdmRole_ jpa static model.
 */
@StaticMetamodel(MdmRole.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class MdmRole_ extends Base_ {

    /**
     * Id of the mdm role.
     */
    public static volatile SingularAttribute<MdmRole, Long> roleId;

    /**
     * Id of the customer.
     */
    public static volatile SingularAttribute<MdmRole, Long> customerId;

    /**
     * Description of the mdm role.
     */
    public static volatile SingularAttribute<MdmRole, String> description;

    /**
     * Name of the mdm role.
     */
    public static volatile SingularAttribute<MdmRole, String> name;

    /**
     * Mdm rights.
     */
    public static volatile SetAttribute<MdmRole, MdmRight> mdmRights;

}
