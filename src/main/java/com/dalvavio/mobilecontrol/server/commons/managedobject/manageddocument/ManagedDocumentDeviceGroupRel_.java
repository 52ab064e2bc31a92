/*
 * Static JPA metamodel for the link entity, exposing its embedded id attribute to Criteria
 * queries; the provider fills the field, so no code assigns it.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedDocumentDeviceGroupRel.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ManagedDocumentDeviceGroupRel_ {

    public static volatile SingularAttribute<ManagedDocumentDeviceGroupRel, ManagedDocumentDeviceGroupRelPK> id;

}
