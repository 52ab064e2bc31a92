/*
 * JPA static metamodel for the composite key of a transition property, giving Criteria queries
 * typed references to its two parts: the property key string and the owning transition's id.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TransitionPropertyPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TransitionPropertyPK_ {

    public static volatile SingularAttribute<TransitionPropertyPK, String> propertyKey;
    public static volatile SingularAttribute<TransitionPropertyPK, Long> transitionId;

}
