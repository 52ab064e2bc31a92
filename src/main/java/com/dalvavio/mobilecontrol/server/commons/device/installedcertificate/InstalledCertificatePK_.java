/*
 * Holds the static JPA metamodel for InstalledCertificatePK, with its fingerprint and deviceId key
 * attributes. The persistence provider assigns these fields at startup for type-safe Criteria
 * queries. Because only the provider writes them, the FindBugs unused and unwritten warnings are
 * suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedcertificate;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InstalledCertificatePK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class InstalledCertificatePK_ {
	public static volatile SingularAttribute<InstalledCertificatePK, String> fingerprint;
	public static volatile SingularAttribute<InstalledCertificatePK, Long> deviceId;
}
