/*
 * Declares the JPA static metamodel for the AppleDepDevice entity, so type-safe Criteria queries
 * can name its attributes without strings. The persistence provider fills these static fields when
 * the persistence unit starts. Until then they are null, and volatile makes the filled values
 * visible to every thread. Inherited attributes come from Base_.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel class for {@link AppleDepDevice}
 */
@StaticMetamodel(AppleDepDevice.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AppleDepDevice_ extends Base_ {
	// The identifier is typed with AppleDepDevicePK, so a criteria path on id leads to that key
	// class rather than to one column.
	public static volatile SingularAttribute<AppleDepDevice, AppleDepDevicePK> id;
	public static volatile SingularAttribute<AppleDepDevice, String> serialNumber;
	public static volatile SingularAttribute<AppleDepDevice, String> model;
	public static volatile SingularAttribute<AppleDepDevice, String> description;
	public static volatile SingularAttribute<AppleDepDevice, String> color;
	public static volatile SingularAttribute<AppleDepDevice, String> assetTag;
	public static volatile SingularAttribute<AppleDepDevice, String> profileStatus;
	// depProfile and device refer to other entities and can be used as join targets.
	public static volatile SingularAttribute<AppleDepDevice, AppleDepProfile> depProfile;
	public static volatile SingularAttribute<AppleDepDevice, Date> profileAssignTime;
	public static volatile SingularAttribute<AppleDepDevice, Date> profilePushTime;
	public static volatile SingularAttribute<AppleDepDevice, Date> deviceAssignedDate;
	public static volatile SingularAttribute<AppleDepDevice, String> deviceAssignedBy;
	public static volatile SingularAttribute<AppleDepDevice, String> deviceFamily;
	public static volatile SingularAttribute<AppleDepDevice, String> os;
	public static volatile SingularAttribute<AppleDepDevice, Device> device;
}
