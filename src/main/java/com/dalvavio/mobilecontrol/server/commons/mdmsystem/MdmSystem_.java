/*
 * JPA static metamodel for MdmSystem: the persistence provider fills these static attributes so
 * criteria queries can refer to paramId, paramKey and value in a type-safe way, while inherited
 * attributes come from Base_.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmsystem;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MdmSystem.class)
@SuppressFBWarnings(value = { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class MdmSystem_ extends Base_ {

    public static volatile SingularAttribute<MdmSystem, Long> paramId;
    public static volatile SingularAttribute<MdmSystem, String> paramKey;
    public static volatile SingularAttribute<MdmSystem, String> value;

}
