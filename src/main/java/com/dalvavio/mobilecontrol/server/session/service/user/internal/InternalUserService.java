package com.dalvavio.mobilecontrol.server.session.service.user.internal;

import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.mail.MessagingException;

/**
 * service layer between the domain data access layer ({@link InternalUserDAO}) and the presentation layer (list of user, details, ...)
 *
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class InternalUserService implements Serializable {
	
	// This value equals the serialVersionUID of ExternalUserService; it only has to stay stable
	// for this class.
	private static final long serialVersionUID = -4023769089097054889L;
	
	@Inject
	private SessionInformation sessionInformation;
	
	@Inject
	private InternalUserDAO sspUserDAO;

	
	/**
	 * get list of internal users
	 * @return list of internal users
	 */
	public List<InternalUser> list() {
		return sspUserDAO.list(sessionInformation.getCurrentCustomerId());
	}
	
	/**
	 * get all users with a login name included in names
	 * @param names the login names of the required users
	 */
	public List<InternalUser> listByNamesInLoginNames(Collection<String> names) {
		return sspUserDAO.listByNamesInLoginNames(sessionInformation.getCurrentCustomerId(), names);
	}

	
	/**
	 * list all {@link InternalUser}s matching the passed filters.
	 * @param loginNameFilter login name filter
	 * @param firstNameFilter first name filter
	 * @param lastNameFilter  last name filter
	 * @param emailFilter     email filter
	 */
    public List<InternalUser> list(String loginNameFilter, String firstNameFilter, String lastNameFilter, String emailFilter) {
      return sspUserDAO.list(sessionInformation.getCurrentCustomerId(), loginNameFilter, firstNameFilter, lastNameFilter, emailFilter);
    }
	
	/**
	 * delete internalUser from the database
	 */
	public void delete(InternalUser internalUser) {
		sspUserDAO.delete(internalUser, sessionInformation.getLoggedInUserName());
	}
	
	/**
	 * save internalUser in the database
	 */
	public void save(InternalUser internalUser) {
			sspUserDAO.save(internalUser, sessionInformation.getLoggedInUserName());
	}	
	
	/**
	 * Save all users passed in.
	 */
	public void saveUsers(List<InternalUser> sspUsersToImport, boolean sendWelcomeMail) throws MailerException, IOException, MessagingException {
		// Users are saved before any welcome mail is sent, so a mail failure is thrown after the
		// save call has already completed.
		sspUserDAO.saveUsers(sspUsersToImport, sessionInformation.getLoggedInUserName(), sendWelcomeMail);
		if (sendWelcomeMail) {
			// Mails go only when sendWelcomeMail is true; the same flag is also passed to
			// saveUsers.
			sspUserDAO.sendWelcomeMailForUsers(sspUsersToImport);
		}
	}
	
	/**
	 * create an internal user for the current customer
	 * @return the new internal user object
	 */
	public InternalUser create() {
		InternalUser internalUser = new InternalUser();
		// The new user gets the session's current customer but is not persisted until save is
		// called.
		internalUser.setCustomer(sessionInformation.getCurrentCustomer());
		return internalUser;
	}
	
	/**
	 * get a user object from the database
	 * @param userId the id of an internal user which will be retrieved
	 * @param collectionsToFetch leave it empty if you don't want to fetch any lobs or other huge data volumes. If you need this data, tell hibernate to fetch it!
	 */
	public InternalUser get(Long userId, Object... collectionsToFetch) {
		// The owner check restricts the result to the current customer; pass collections only when
		// large data is needed.
		return sspUserDAO.getByIdWithOwnerCheck(userId, sessionInformation.getCurrentCustomerId(), collectionsToFetch);
	}

	/**
	 * get an {@link InternalUser} by his unique loginname
	 */
    public InternalUser getByLoginname(String loginname) {
      return sspUserDAO.getInternalUserByLoginname(sessionInformation.getCurrentCustomerId(), loginname);
    }

    /**
     * delegate method for function of same name in {@link InternalUserDAO}
     */
    public boolean sendResetPasswordMailForUserAndCustomerName(String customerName, String user ) {
        // This lookup takes a customer name from the caller instead of using the session's
        // customer.
        return sspUserDAO.sendResetPasswordMailForUserAndCustomerName(customerName, user);
    }
    
    /**
     * gets all login names of internal users
     */
    public List<String> getAllLoginNames() {
        // Only login names of the current customer are returned.
        return sspUserDAO.listAllLoginNames(sessionInformation.getCurrentCustomerId());
    }
}
