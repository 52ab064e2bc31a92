/*
 * Static JPA metamodel for the composite key: the provider fills these static fields at startup
 * for type-safe Criteria queries, and since no code writes them the FindBugs warnings are
 * suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedDocumentDeviceGroupRelPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ManagedDocumentDeviceGroupRelPK_ {

    public static volatile SingularAttribute<ManagedDocumentDeviceGroupRelPK, Long> managedObjectId;
    public static volatile SingularAttribute<ManagedDocumentDeviceGroupRelPK, Long> deviceGroupId;

}
