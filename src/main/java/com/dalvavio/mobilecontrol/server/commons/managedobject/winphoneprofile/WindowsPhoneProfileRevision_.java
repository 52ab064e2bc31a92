/*
 * JPA static metamodel for the revision entity. The provider fills mdmFile so that criteria
 * queries can refer to the revision's file association by type instead of by a string; the
 * remaining attributes come from the superclass metamodel.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metadata class mapping {@link WindowsPhoneProfileRevision} entity to the
 * underlying JPA provider.
 *
 */
@StaticMetamodel(WindowsPhoneProfileRevision.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class WindowsPhoneProfileRevision_ extends ManagedObjectRevision_ {

  // Handle for the revision's mdmFile association; it is filled by the JPA provider, never by
  // application code.
  public static volatile SingularAttribute<WindowsPhoneProfileRevision, MdmFile> mdmFile;
}
