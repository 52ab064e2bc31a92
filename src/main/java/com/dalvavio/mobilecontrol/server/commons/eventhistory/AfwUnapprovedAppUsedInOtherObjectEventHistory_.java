/*
 * JPA static metamodel for the subtype that records an unapproved app identifier. It exposes
 * appIdentifier as a typed String attribute for Criteria queries, alongside the attributes
 * inherited from EventHistory_.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AfwUnapprovedAppUsedInOtherObjectEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AfwUnapprovedAppUsedInOtherObjectEventHistory_
    extends EventHistory_ {
  public static volatile SingularAttribute<AfwUnapprovedAppUsedInOtherObjectEventHistory, String> appIdentifier;
}
