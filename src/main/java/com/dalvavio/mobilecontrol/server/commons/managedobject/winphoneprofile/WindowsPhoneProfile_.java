/*
 * JPA static metamodel for the profile entity. The provider fills the mdmFile attribute so that
 * criteria queries can join or filter on the profile's file by type instead of by a string name;
 * inherited managed-object attributes come from ManagedObject_.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metadata class mapping {@link WindowsPhoneProfile} entity to the
 * underlying JPA provider.
 * 
 */
@StaticMetamodel(WindowsPhoneProfile.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class WindowsPhoneProfile_ extends ManagedObject_ {

  // Handle for the mdmFile association, declared with ManagedObject as its owning type and filled
  // by the JPA provider at startup.
  public static volatile SingularAttribute<ManagedObject, MdmFile> mdmFile;
}
