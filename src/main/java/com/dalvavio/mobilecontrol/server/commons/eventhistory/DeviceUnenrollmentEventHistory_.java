/*
 * JPA static metamodel for the unenrollment subtype. It exposes appIdentifier as a String
 * attribute for Criteria queries, next to the attributes inherited from EventHistory_.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel class.
 */
@StaticMetamodel(DeviceUnenrollmentEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DeviceUnenrollmentEventHistory_
    extends EventHistory_ {
  public static volatile SingularAttribute<DeviceTaskEventHistory, String> appIdentifier;
}
