/*
 * Holds the static JPA metamodel for InstalledProfile, which the persistence provider fills in at
 * startup. Criteria queries use it to refer to every mapped field by type, including payload,
 * which the named DTO queries leave out. An attribute's generic type must match the entity field
 * it mirrors, so renaming or retyping a field in InstalledProfile requires the same change here.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedprofile;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InstalledProfile.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class InstalledProfile_ extends Base_ {
	public static volatile SingularAttribute<InstalledProfile, Long> installedProfileId;
	public static volatile SingularAttribute<InstalledProfile, String> uuid;
	public static volatile SingularAttribute<InstalledProfile, String> identifier;
	public static volatile SingularAttribute<InstalledProfile, String> name;
	public static volatile SingularAttribute<InstalledProfile, String> version;
	public static volatile SingularAttribute<InstalledProfile, String> description;
	// The ManyToOne association to the owning Device. Criteria joins through it reach the device
	// group and customer, as the named queries do in JPQL.
	public static volatile SingularAttribute<InstalledProfile, Device> device;
	public static volatile SingularAttribute<InstalledProfile, Boolean> provisioningProfile;
	public static volatile SingularAttribute<InstalledProfile, Boolean> isManaged;
	public static volatile SingularAttribute<InstalledProfile, Date> expiryDate;
	public static volatile SingularAttribute<InstalledProfile, Boolean> encrypted;
	public static volatile SingularAttribute<InstalledProfile, Boolean> hasRemovalPasscode;
	public static volatile SingularAttribute<InstalledProfile, Boolean> containerProfile;
	// Lets Criteria queries select or skip the large payload column explicitly.
	public static volatile SingularAttribute<InstalledProfile, String> payload;
}
