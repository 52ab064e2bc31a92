package com.dalvavio.mobilecontrol.server.commons.mdmuser.role;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * MdmRight_ jpa static model.
 */
@StaticMetamodel(MdmRight.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class MdmRight_ extends Base_ {

    /**
     * Id of the right.
     */
    public static volatile SingularAttribute<MdmRight, Long> rightId;

    /**
     * Name of the right.
     */
    public static volatile SingularAttribute<MdmRight, String> name;

}
