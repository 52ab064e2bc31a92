package com.dalvavio.mobilecontrol.server.adminui.template;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;

/**
 * Holds one policy row: an id, a name and a version, plus an installed profile and an assigned
 * object. Nothing here checks the typeIsInstalledProfile flag against which of the two references
 * is set.
 */
public class AssignedPolicyContainer {

	private Long id;
	private String name;
	private String version;
	private boolean typeIsInstalledProfile;
	private InstalledProfile installedProfile;
	private AssignedObject assignedObject;

	
	/**
	 * Leaves every reference null and the flag false until the setters are called.
	 */
	public AssignedPolicyContainer () {}

	
	/**
	 * @param id
	 * @param name
	 * @param version
	 * @param typeIsInstalledProfile
	 * @param installedProfile
	 * @param assignedObject
	 */
	public AssignedPolicyContainer(Long id, String name, String version,
			boolean typeIsInstalledProfile,
			InstalledProfile installedProfile, AssignedObject assignedObject) {
		// Stores the references as passed, with no null checks and no copies.
		this.id = id;
		this.name = name;
		this.version = version;
		this.typeIsInstalledProfile = typeIsInstalledProfile;
		this.installedProfile = installedProfile;
		this.assignedObject = assignedObject;
	}
	
	
	public String getName() {
		return name;
	}
	
	/** @return Returns the version. */
	public String getVersion() {
		return version;
	}

	/** @param version The version to set. */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/** @return Returns the typeIsInstalledProfile. */
	public boolean isTypeIsInstalledProfile() {
		return typeIsInstalledProfile;
	}

	/** @param typeIsInstalledProfile The typeIsInstalledProfile to set. */
	public void setTypeIsInstalledProfile(boolean typeIsInstalledProfile) {
		this.typeIsInstalledProfile = typeIsInstalledProfile;
	}

	/** @return Returns the installedProfile. */
	public InstalledProfile getInstalledProfile() {
		return installedProfile;
	}

	/** @param installedProfile The installedProfile to set. */
	public void setInstalledProfile(InstalledProfile installedProfile) {
		this.installedProfile = installedProfile;
	}

	/** @return Returns the id. */
	public Long getId() {
		return id;
	}

	/** @param id The id to set. */
	public void setId(Long id) {
		this.id = id;
	}


	/** @param name The name to set. */
	public void setName(String name) {
		this.name = name;
	}


	/** @return Returns the assignedObject. */
	public AssignedObject getAssignedObject() {
		return assignedObject;
	}


	/** @param assignedObject The assignedObject to set. */
	public void setAssignedObject(AssignedObject assignedObject) {
		this.assignedObject = assignedObject;
	}
	
	
}
