/*
 * JPA static metamodel for Os: the persistence provider fills these static attributes at startup
 * so criteria queries can refer to Os fields with their types checked; the inherited attributes
 * come from Base_.
 */
package com.dalvavio.mobilecontrol.server.commons.os;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static Metamodel class for instances of type {@link Os}
 * 
 */
@StaticMetamodel(Os.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class Os_ extends Base_ {
    // Each attribute name must match a field name in Os, otherwise the provider leaves it null.
    public static volatile SingularAttribute<Os, Long> osId;
    public static volatile SingularAttribute<Os, String> version;
    public static volatile SingularAttribute<Os, String> name;
    public static volatile SingularAttribute<Os, OsPlatform> platform;
}
