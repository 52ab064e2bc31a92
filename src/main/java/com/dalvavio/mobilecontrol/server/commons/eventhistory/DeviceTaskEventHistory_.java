/*
 * JPA static metamodel for the device task subtype. The attribute keeps the lower-case name
 * taskaction because, with field access, metamodel names match the entity field rather than its
 * getter.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel class.
 */
@StaticMetamodel(DeviceTaskEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DeviceTaskEventHistory_
    extends EventHistory_ {
  public static volatile SingularAttribute<DeviceTaskEventHistory, String> taskaction;
}
