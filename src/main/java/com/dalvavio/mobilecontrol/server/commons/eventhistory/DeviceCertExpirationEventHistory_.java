/*
 * JPA static metamodel for the device certificate expiration subtype. It extends
 * ExpirationEventHistory_, so Criteria queries reach the expiration and base attributes as well as
 * certificateName.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel class.
 */
@StaticMetamodel(DeviceCertExpirationEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DeviceCertExpirationEventHistory_
    extends ExpirationEventHistory_ {
  public static volatile SingularAttribute<DeviceCertExpirationEventHistory, String> certificateName;
}
