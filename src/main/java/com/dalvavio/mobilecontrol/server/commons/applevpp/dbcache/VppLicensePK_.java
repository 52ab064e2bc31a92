/*
 * Static JPA metamodel of the license key, exposing licenseId and sTokenHash so Criteria queries
 * such as executeDeleteVppLicense reach id.sTokenHash with type checking.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppLicensePK.class)
@SuppressFBWarnings({
                            "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                            "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
                    })
public class VppLicensePK_ {

    public static volatile SingularAttribute<VppLicensePK, String> licenseId;
    public static volatile SingularAttribute<VppLicensePK, String> sTokenHash;

}
