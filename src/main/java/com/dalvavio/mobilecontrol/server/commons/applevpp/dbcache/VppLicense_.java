/*
 * Static JPA metamodel of VppLicense with one SingularAttribute per persistent field, extending
 * Base_ for the inherited ones; the JPA provider fills these static fields, and Criteria code uses
 * them in place of string field names.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppLicense.class)
@SuppressFBWarnings({
                            "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                            "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
                    })
public class VppLicense_ extends Base_ {

    // Typed as the embedded key, so a path can continue with VppLicensePK_.sTokenHash, as
    // executeDeleteVppLicense does.
    public static volatile SingularAttribute<VppLicense, VppLicensePK> id;
    public static volatile SingularAttribute<VppLicense, String> userId;
    public static volatile SingularAttribute<VppLicense, String> serialNumber;
    public static volatile SingularAttribute<VppLicense, String> adamId;
    public static volatile SingularAttribute<VppLicense, String> status;
    public static volatile SingularAttribute<VppLicense, String> pricingParam;
    public static volatile SingularAttribute<VppLicense, String> productTypeName;
    public static volatile SingularAttribute<VppLicense, Boolean> irrevocable;
    public static volatile SingularAttribute<VppLicense, String> clientUserIdStr;

}
