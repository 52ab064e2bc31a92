/*
 * JPA static metamodel for VppUser that gives criteria queries typed handles to its attributes;
 * through Base_ it also reaches the inherited ones. The provider assigns the fields at startup,
 * which is why nothing here writes them and the FindBugs warnings are suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppUser.class)
@SuppressFBWarnings(value = { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class VppUser_ extends Base_ {
    public static volatile SingularAttribute<VppUser, VppUserPK> id;
    public static volatile SingularAttribute<VppUser, String> clientUserIdStr;
    public static volatile SingularAttribute<VppUser, String> email;
    public static volatile SingularAttribute<VppUser, String> userId;
    public static volatile SingularAttribute<VppUser, String> status;
    public static volatile SingularAttribute<VppUser, String> inviteUrl;

    // List-valued association to VppLicense, so criteria queries join on it rather than compare
    // it.
    public static volatile ListAttribute<VppUser, VppLicense> licenses;
}
