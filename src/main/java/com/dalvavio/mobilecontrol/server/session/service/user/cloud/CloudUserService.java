package com.dalvavio.mobilecontrol.server.session.service.user.cloud;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUserDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Service layer between {@link CloudUserDAO} and the presentation layer (views, ...).
 *
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class CloudUserService implements Serializable {

	private static final long serialVersionUID = -4149662037667951702L;
	
	@Inject
	private SessionInformation sessionInformation;
	@Inject
	private CloudUserDAO cloudUserDAO;
	
	/**
	 * get all cloud users of a customer
	 */
	public List<CloudUser> list() {
		// The customer comes from the session, so callers never choose which customer's users are
		// listed.
		return cloudUserDAO.list(sessionInformation.getCurrentCustomerId()); 
	}

	/**
	 * get cloud user by id
	 */
	public CloudUser get(Long id, Object... collectionsToFetch) {
		// The owner check keeps users of other customers out of reach, even for a known id.
		return cloudUserDAO.getByIdWithOwnerCheck(id, sessionInformation.getCurrentCustomerId(), collectionsToFetch);
	}

    /**
     * get cloud users with given filters
     */
	public List<CloudUser> list(String displayName, String email) {
		return cloudUserDAO.list(sessionInformation.getCurrentCustomerId(), displayName, email);
	}

    /**
     * get cloud users whose display name matches one of the given names
     */
    public List<CloudUser> listByNamesInDisplayNames(Collection<String> names) {
        return cloudUserDAO.listByNamesInDisplayNames(sessionInformation.getCurrentCustomerId(), names);
    }
	/**
	 * get cloud user by their given display name.
	 */
	public CloudUser getByDisplayName(String displayName) {
		return cloudUserDAO.getByDisplayName(sessionInformation.getCurrentCustomerId(), displayName);
	}
	
	/**
	 * save a cloud user
	 */
	public void save(CloudUser user) {
		// The logged-in user name goes to the DAO along with the user being saved.
		cloudUserDAO.persistOrMerge(user, sessionInformation.getLoggedInUserName());
	}

	/**
	 * delete a cloud user
	 */
	public void delete(CloudUser user) {
		// Deletion also passes the logged-in user name to the DAO.
		cloudUserDAO.delete(user, sessionInformation.getLoggedInUserName());
	}
		
}
