/*
 * JPA static metamodel for the client connection error event subtype. It gives Criteria queries
 * typed references to its three attributes, on top of those inherited from EventHistory_.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel class.
 */
@StaticMetamodel(AfwClientConnectionErrorEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AfwClientConnectionErrorEventHistory_
    extends EventHistory_ {
  // The provider assigns these static fields when the persistence unit starts, and they stay null
  // until then.
  public static volatile SingularAttribute<AfwClientConnectionErrorEventHistory, Integer> httpStatusCode;
  public static volatile SingularAttribute<AfwClientConnectionErrorEventHistory, String> error;
  public static volatile SingularAttribute<AfwClientConnectionErrorEventHistory, String> errorDescription;
}
