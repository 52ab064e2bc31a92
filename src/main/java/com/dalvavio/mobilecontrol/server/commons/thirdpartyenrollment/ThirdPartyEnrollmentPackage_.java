/*
 * Holds the JPA static metamodel of the enrollment package entity for typed Criteria queries; the
 * provider fills the static attributes at startup, so they are null before that and never written
 * here.
 */
package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ThirdPartyEnrollmentPackage.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ThirdPartyEnrollmentPackage_ extends Base_
{

    public static volatile SingularAttribute<ThirdPartyEnrollmentPackage, Long> thirdPartyEnrollmentPackageId;

    public static volatile SingularAttribute<ThirdPartyEnrollmentPackage, ThirdPartyEnrollmentConfiguration> thirdPartyEnrollmentConfiguration;

    public static volatile SingularAttribute<ThirdPartyEnrollmentPackage, OsPlatform> platform;

    // Typed as ManagedObject, matching the entity field rather than its managedobjectid column.
    public static volatile SingularAttribute<ThirdPartyEnrollmentPackage, ManagedObject> enrollmentPackage;

}
