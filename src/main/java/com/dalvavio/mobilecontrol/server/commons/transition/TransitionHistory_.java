/*
 * Static JPA metamodel for TransitionHistory. The persistence provider fills these static
 * attributes at startup, so criteria queries can name the entity's fields with their types
 * checked. The attributes of Base_ are inherited.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The fields are written only by the provider, never in code, which is why these two warnings are
 * suppressed.
 */
@StaticMetamodel(TransitionHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class TransitionHistory_ extends Base_ {

    public static volatile SingularAttribute<TransitionHistory, Long> transitionHistoryId;
    public static volatile SingularAttribute<TransitionHistory, Integer> status;
    public static volatile SingularAttribute<TransitionHistory, Integer> errorCode;
    public static volatile SingularAttribute<TransitionHistory, Transition> transition;

}
