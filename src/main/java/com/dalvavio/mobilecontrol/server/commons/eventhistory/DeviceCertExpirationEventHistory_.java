package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel class.
 */
@StaticMetamodel(ProfileCertExpirationEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DeviceCertExpirationEventHistory_
    extends ExpirationEventHistory_ {
  // This attribute is typed on ProfileCertExpirationEventHistory, as is the metamodel annotation,
  // not on this class's own entity.
  public static volatile SingularAttribute<ProfileCertExpirationEventHistory, String> certificateName;
}
