/*
 * JPA static metamodel for the transition property entity, adding typed attributes to the base
 * metamodel for Criteria queries; the persistence provider fills these static fields when it
 * starts.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TransitionProperty.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TransitionProperty_ extends Base_ {

    // Embedded key made of property key and transition id; paths into its parts go through
    // TransitionPropertyPK_.
    public static volatile SingularAttribute<TransitionProperty, TransitionPropertyPK> id;
    public static volatile SingularAttribute<TransitionProperty, String> value;
    public static volatile SingularAttribute<TransitionProperty, Transition> transition;

}
