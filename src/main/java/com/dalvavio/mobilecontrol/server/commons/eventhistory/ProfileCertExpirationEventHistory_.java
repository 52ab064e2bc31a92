/*
 * Static metamodel for ProfileCertExpirationEventHistory; extending ExpirationEventHistory_ gives
 * Criteria queries expirationDate and the EventHistory_ attributes alongside certificateName and
 * profile, all filled by the provider at startup.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = ProfileCertExpirationEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ProfileCertExpirationEventHistory_ extends ExpirationEventHistory_ {
    public static volatile SingularAttribute<ProfileCertExpirationEventHistory, String> certificateName;
    public static volatile SingularAttribute<ProfileCertExpirationEventHistory, ManagedObject> profile;
}
