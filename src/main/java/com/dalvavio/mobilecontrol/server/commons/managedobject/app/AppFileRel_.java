/*
 * Static metamodel for the AppFileRel entity. It inherits the attributes declared in Base_ and
 * adds the embedded id, which the JPA provider fills when the metamodel is initialised.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel( AppFileRel.class )
@SuppressFBWarnings( { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class AppFileRel_ extends Base_
{
    public static volatile SingularAttribute<AppFileRel, AppFileRelPK> id;
}
