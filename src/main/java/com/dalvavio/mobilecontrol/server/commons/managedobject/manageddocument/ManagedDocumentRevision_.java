/*
 * JPA static metamodel for ManagedDocumentRevision. The provider fills these attributes at
 * startup, so Criteria queries can refer to category and mdmFile by type rather than by string.
 * The base attributes are inherited from ManagedObjectRevision_.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedDocumentRevision.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ManagedDocumentRevision_ extends ManagedObjectRevision_
{
	public static volatile SingularAttribute<ManagedDocumentRevision, String> category;

	public static volatile SingularAttribute<ManagedDocumentRevision, MdmFile> mdmFile;
}
