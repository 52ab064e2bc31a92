package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * MdmUserPropertyPK_ jpa static meta model.
 */
@StaticMetamodel(MdmUserPropertyPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class MdmUserPropertyPK_ {

    /**
     * Field property for property key.
     */
    public static volatile SingularAttribute<MdmUserPropertyPK, String> propertyKey;

    /**
     * Field property for user id.
     */
    public static volatile SingularAttribute<MdmUserPropertyPK, Long> userId;

}
