package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * MdmUserProperty_ jpa static model.
 */
@StaticMetamodel(MdmUserProperty.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class MdmUserProperty_ extends Base_ {

    /**
     * Field property for id.
     */
    public static volatile SingularAttribute<MdmUserProperty, MdmUserPropertyPK> id;
    /**
     * Field property for value.
     */
    public static volatile SingularAttribute<MdmUserProperty, String> value;
    /**
     * Field property for mdm user.
     */
    public static volatile SingularAttribute<MdmUserProperty, MdmUser> mdmUser;

}
