package com.dalvavio.mobilecontrol.server.session.service.user.external;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUserDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * service layer between the domain data access layer ({@link ExternalUserDAO}) and the presentation layer (list of user, details, ...) for {@link ExternalUser}s
 *
 */

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class ExternalUserService implements Serializable {
	
	private static final long serialVersionUID = -4023769089097054889L;
	
	@Inject
	private SessionInformation sessionInformation;
	
	@Inject
	private ExternalUserDAO externalUserDAO;

	
	/**
	 * get list of external users
	 * @return list of external users
	 */
	public List<ExternalUser> list() {
		// Results are always limited to the session's current customer.
		return externalUserDAO.list(sessionInformation.getCurrentCustomerId());
	}
	
	/**
	 * get list of external users matching one of the given distinguished names
	 * @param names : list of distinguished names of groups or users
	 * @return list of external users
	 */
	public List<ExternalUser> listByNamesInDistinguishedNames(Collection<String> names) {
		return externalUserDAO.listByNamesInDistinguishedNames(sessionInformation.getCurrentCustomerId(), names);
	}
	
	/**
	 * get a user object from the database
	 * @param userId the id of an external user which will be retrieved
	 * @param collectionsToFetch leave it empty if you don't want to fetch any lobs or other huge data volumes. If you need this data, tell hibernate to fetch it!
	 */
	public ExternalUser find(Long userId, Object... collectionsToFetch) {
		// The owner check ties the fetched user to the session's customer; extra collections are
		// fetched only when named in collectionsToFetch.
		return externalUserDAO.getByIdWithOwnerCheck(userId, sessionInformation.getCurrentCustomerId(), collectionsToFetch);
	}

	// Lookup by guid is scoped to the current customer, so a guid belonging to another customer is
	// not matched here.
	public ExternalUser find(String guid) {
		return externalUserDAO.findByGuid(guid, sessionInformation.getCurrentCustomerId());
	}
	
	// Unlike the other methods, the customer id comes from the caller rather than the session, so
	// this can run without a current customer in the session.
	public void updateExternalUserFromLdap(ExternalUser externalUser, LdapLookupResult result, long customerId) {
		long id = externalUser.getUserId();
		
		// The stored user is reloaded by id with an owner check against the passed customer, and
		// the DAO updates that copy, not the passed instance.
		ExternalUser currentUser = externalUserDAO.getByIdWithOwnerCheck(id, customerId);
		externalUserDAO.updateExternalUserFromLdap(currentUser, result);
	}
	
	/**
	 * save own objects in the database, only
	 */
	public void save(ExternalUser externalUser) {
		externalUserDAO.persistOrMerge(externalUser, sessionInformation.getLoggedInUserName());
	}

	/**
	 * save own objects in the database and update/delete associations to external data sources in the database
	 * @param toBeSaved the user that will be stored in the database
	 * @param toBeDeleted the user that will be deleted in the database
	 */
	public void saveAndDeleteOld(ExternalUser toBeSaved, ExternalUser toBeDeleted) {
			// The DAO takes the user to delete first and the user to save second, the reverse of
			// this method's parameters; keep the order when editing either side.
			externalUserDAO.saveAndDeleteOld(toBeDeleted, toBeSaved, sessionInformation.getLoggedInUserName());
	}
}
