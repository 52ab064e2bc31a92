/*
 * Static JPA metamodel for SspEnrollmentConfiguration. The persistence provider assigns each
 * static field at startup, and criteria queries use these fields to name entity attributes with
 * checked types instead of strings. Each field must match a persistent field of the entity in both
 * name and type. Nothing here assigns them, which is why the FindBugs warnings about unwritten and
 * unused fields are suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static Metamodel for JPA criteria queries.
 */
@StaticMetamodel( SspEnrollmentConfiguration.class )
@SuppressFBWarnings( value={ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class SspEnrollmentConfiguration_ {

	// Stays null until the provider has initialized the metamodel, so criteria code that uses
	// these fields must run after the persistence unit has started.
	public static volatile SingularAttribute< SspEnrollmentConfiguration, Long > sspEnrollmentConfigurationId;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, SspGroupConfiguration > sspGroupConfiguration;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, String > name;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, String > description;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, DeviceOwner > ownership;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, OsPlatform > platform;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, DeviceGroup > deviceGroup;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, ManagedObject > enrollmentPackage;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, SspTextTemplate > termsOfUse;
	public static volatile SingularAttribute< SspEnrollmentConfiguration, SspTextTemplate > postInstallText;

}
