package com.dalvavio.mobilecontrol.server.session.service.user.internal;

import com.dalvavio.mobilecontrol.server.commons.exception.NameNotValidException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroupDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * service layer between the domain data access layer ({@link InternalUserGroupDAO}) and the presentation layer (list of user, details, ...)
 *
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class InternalUserGroupService implements Serializable {

	private static final long serialVersionUID = -8409368589467483821L;
	
	@Inject
	private SessionInformation sessionInformation;
	
	@Inject
	private InternalUserGroupDAO sspGroupDAO;

	/**
	 * get all existing SSP user groups
	 */
	public List<InternalUserGroup> list() {
		return sspGroupDAO.list(sessionInformation.getCurrentCustomerId());
	}
	
	/**
	 * get all internal user groups which are not referenced in any ssp group configuration.
	 */
	public List<InternalUserGroup> listWithoutSspGroupConfigReferences() {
		// Only groups of the current customer that are not referenced by any ssp group
		// configuration are returned.
		return sspGroupDAO.listInternalUserGroupsWithoutSspGroupConfigReferences(sessionInformation.getCurrentCustomerId());
	}

	/**
	 * delete ssp group from database
	 */
	public void delete(InternalUserGroup sspGroup) {
		sspGroupDAO.delete(sspGroup, sessionInformation.getLoggedInUserName());
	}
	
	/**
	 * save ssp group into the database
	 * @throws NameNotValidException 
	 */
	public void save(InternalUserGroup sspGroup) throws NameNotValidException {
		// Saving can throw NameNotValidException, which callers must handle.
		sspGroupDAO.save(sspGroup, sessionInformation.getLoggedInUserName());
	}

	/**
	 * create and get a new ssp group
	 * @return the new ssp group
	 */
	public InternalUserGroup create() {
		InternalUserGroup internalUserGroup = new InternalUserGroup();
		// The group is bound to the session's current customer and stays unsaved until save is
		// called.
		internalUserGroup.setCustomer(sessionInformation.getCurrentCustomer());
		return internalUserGroup;
	}	
	
	/**
	 * get an ssp group from database
	 * @param groupId the id of a ssp group which will be retrieved
	 */
	public InternalUserGroup get(Long groupId) {
		// The owner check rejects groups that belong to another customer.
		return sspGroupDAO.getByIdWithOwnerCheck(groupId, sessionInformation.getCurrentCustomerId());
	}

	/**
	 * find a {@link InternalUserGroup} by its name - or create it if it does not exist yet.
	 * @param sspGroup with at least name and customer must be set correctly
	 */
	public InternalUserGroup getOrCreateSSPGroupByName(InternalUserGroup sspGroup) {
		// The passed group must already have its name and customer set, because the lookup or
		// creation relies on them.
		return sspGroupDAO.getOrCreateSSPGroupByName(sspGroup, sessionInformation.getLoggedInUserName());
	}
}
