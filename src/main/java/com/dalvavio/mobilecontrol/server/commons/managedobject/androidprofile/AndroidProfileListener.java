package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import javax.persistence.PreUpdate;
import javax.persistence.PrePersist;

import org.jboss.logging.Logger;

/**
 * <h1>AndroidProfileListener Class</h1>
 * This class is an implementation of {@link AbstractManagedObjectListener} in case that exist any update/insert from
 * the class {@link AndroidProfile}.
 */
public class AndroidProfileListener extends AbstractManagedObjectListener<AndroidProfile, AndroidProfileRevision> implements
		Serializable {

	/**
	 * Serial
	 */
	private static final long serialVersionUID = 6047301681853774816L;

	/**
	 * Each instance sets the logger inherited from the superclass.
	 */
	public AndroidProfileListener() {
		this.LOGGER = Logger.getLogger(getClass());
	}

	/**
	 * Runs before the update; a profile with no MdmFile throws a
	 * NullPointerException here.
	 */
	@PreUpdate
	public void preUpdateEntity(AndroidProfile profile) {
		profile.getMdmFile().setUpdatedBy(profile.getUpdatedBy());
	}

	@PrePersist
	public void prePersitEntity(AndroidProfile profile) {
		// Copies the creator onto the file before insert; a profile with no MdmFile throws a
		// NullPointerException here.
		profile.getMdmFile().setInsertedBy(profile.getInsertedBy());
	}
}
