/*
 * User sort fields, each mapped to a transfer name: DISPLAYNAME to "name", EMAIL to "email".
 */
package com.dalvavio.mobilecontrol.server.commons.user;

public enum UserSortfield {
	DISPLAYNAME("name"), EMAIL("email");
	
	
	String centralTransferName;
	
	private UserSortfield(String centralTransferName) {
		this.centralTransferName = centralTransferName;
	}
	
	public String getCentralTransferName() {
		return centralTransferName;
	}
}
