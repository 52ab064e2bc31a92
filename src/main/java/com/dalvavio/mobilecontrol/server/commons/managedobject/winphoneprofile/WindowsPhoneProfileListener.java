/*
 * Entity lifecycle listener for Windows Phone profiles, built on the generic managed-object
 * listener typed with the revision entity. Before an update it copies the profile's updatedBy onto
 * its mdm file; before a persist it handles insertedBy.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.jboss.logging.Logger;

public class WindowsPhoneProfileListener
        extends AbstractManagedObjectListener<WindowsPhoneProfile, WindowsPhoneProfileRevision> 
         implements Serializable {
  private static final long serialVersionUID = 615727360087353608L;

  public WindowsPhoneProfileListener() {
    super();
    // The logger is named after the runtime listener class.
    LOGGER = Logger.getLogger(getClass());
  }

  @PreUpdate
  public void preUpdateEntity(WindowsPhoneProfile wpProfile) {
    // Throws a NullPointerException if the profile has no mdm file.
    wpProfile.getMdmFile().setUpdatedBy(wpProfile.getUpdatedBy());
  }

  @PrePersist
  public void prePersitEntity(WindowsPhoneProfile wpProfile) {
    wpProfile.setInsertedBy(wpProfile.getInsertedBy());
  }
}
