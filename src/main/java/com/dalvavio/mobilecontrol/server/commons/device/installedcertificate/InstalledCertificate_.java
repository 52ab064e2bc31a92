/*
 * Holds the static JPA metamodel for InstalledCertificate, which the provider fills in at startup.
 * Criteria queries use these attributes to refer to the certificate's key, names, validity dates,
 * raw data, type and device by type rather than by string. Each field's generic types must match
 * the entity's mapped types, or the provider cannot bind it.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedcertificate;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InstalledCertificate.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class InstalledCertificate_ extends Base_ {
	// The key is the InstalledCertificatePK embeddable, so Criteria paths reach fingerprint and
	// deviceId through this attribute and InstalledCertificatePK_.
	public static volatile SingularAttribute<InstalledCertificate, InstalledCertificatePK> id;
	public static volatile SingularAttribute<InstalledCertificate, String> commonName;
	public static volatile SingularAttribute<InstalledCertificate, String> issuerDN;
	public static volatile SingularAttribute<InstalledCertificate, String> subjectDN;
	public static volatile SingularAttribute<InstalledCertificate, Date> validFrom;
	public static volatile SingularAttribute<InstalledCertificate, Date> validTo;
	public static volatile SingularAttribute<InstalledCertificate, String> x509Data;
	public static volatile SingularAttribute<InstalledCertificate, CertificateType> certificateType;
	// A separate association attribute next to the key's deviceId. Joins through it yield the
	// whole Device rather than only its id.
	public static volatile SingularAttribute<InstalledCertificate, Device> device;
}
