/*
 * Serves the transition REST calls. Each public method resolves the session token to cached login
 * data, rejects the MTA customer with 404, then reads or creates transitions and wraps the domain
 * transition in an RSTransitionResult. The creation methods first load the device and managed
 * object scoped to the session's customer id and compare platforms. Only after that do they parse
 * the ISO 8601 scheduled date and hand ids, date, customer id, user name and the admin creator to
 * a wizard. A client error anywhere on that path stops the call before the wizard runs.
 */
package com.dalvavio.mobilecontrol.server.rs.transition;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.InstallProfileWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;
import com.dalvavio.mobilecontrol.server.rs.ExceptionHandlingInterceptor;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;

import org.jboss.logging.Logger;

/**
 * With NOT_SUPPORTED the container suspends any caller transaction and runs these methods outside
 * one; DebugMethodCallInterceptor wraps every method of the bean.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class RSTransitionBean {

	private static final Logger LOGGER = Logger.getLogger(RSTransitionBean.class);
	
	@Inject
	private TransitionDAO transitionDAO;
	@Inject
	private AndroidProfileDAO androidProfileDAO;
	@Inject
	private TaskBundleDAO taskBundleDAO;
	@Inject
	private DeviceDAO deviceDAO;
	@Inject
	private InstallProfileWizard installProfileWizard;
	@Inject
	private TaskBundleWizard taskBundleWizard;
	
	// Turns the auth token into LoginData, whose customer id scopes every query and owner check in
	// this bean.
	@Inject
	private LoginBean login;

	/**
	 * returns a list of all transitions for the customer the session belongs to.<br>
	 * an empty list is returned if a transition database error occurred
	 * @param authToken the session token
	 * @return the list of transitions
	 */
	public List<RSTransitionResult> getList(final String authToken) {
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " get list of transitions");
	
		// Runs before any DAO access, so the MTA customer never reaches the transition data.
		verifyNotMtaCustomer(loginData.getCustomerId());

		List<com.dalvavio.mobilecontrol.server.commons.transition.Transition> tmpList;
		try {
			tmpList = transitionDAO.list(loginData.getCustomerId());
		} catch (PersistenceOperationException e) {
			// A database failure is logged and answered with an empty list, not an error status,
			// so a caller sees the same result as a customer with no transitions.
			LOGGER.error("a database error occured while retrieving transition list", e);
			return new ArrayList<RSTransitionResult>();
		}

		// Sized to the DAO result, since each domain transition yields exactly one result.
		List<RSTransitionResult> result = new ArrayList<RSTransitionResult>(tmpList.size());
		for (com.dalvavio.mobilecontrol.server.commons.transition.Transition transition : tmpList) {
			result.add(new RSTransitionResult(transition));
		}

		return result;
	}

	/**
	 * throws a {@link WebApplicationException} with status code 404 if the customer id is the MTA customer
	 *
	 * @param customerId the customer id to check
	 */
	private void verifyNotMtaCustomer(Long customerId) {
		// The constant is the receiver of equals, so a null customer id simply passes this check
		// instead of throwing.
		if (Customer.MTA_CUSTOMER_ID.equals(customerId)) {
			LOGGER.error("device operations are not accessible through MTA customer (customer id: " + customerId + ")");
			// Answers 404, the same status get uses for a transition owned by another customer.
			throw new WebApplicationException(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * get a transition by id.
	 */
	@Interceptors(ExceptionHandlingInterceptor.class)
	public RSTransitionResult get(final String authToken, final Long id) {
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " get list of transitions");

		verifyNotMtaCustomer(loginData.getCustomerId());

		final com.dalvavio.mobilecontrol.server.commons.transition.Transition transition = transitionDAO.getById(id);
		// Rejects a transition that has no customer or another customer's id; for example, a
		// session for customer 7 asking for a transition of customer 9 gets 404.
		if (transition != null && (transition.getCustomer() == null
				|| !loginData.getCustomerId().equals(transition.getCustomer().getCustomerId()))) {
			LOGGER.error(loginData + " transition " + id + " does not belong to customer " + loginData.getCustomerId());
			throw new WebApplicationException(HttpServletResponse.SC_NOT_FOUND);
		}
		
		// Exceptions from here and from the checks above pass through the
		// ExceptionHandlingInterceptor declared on this method.
		return new RSTransitionResult(transition);
	}

	@Interceptors(ExceptionHandlingInterceptor.class)
	public RSTransitionResult createInstallAndroidDeviceProfileTransition(String authToken, RSTransition rsTransition) {
		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " createInstallAndroidDeviceProfileTransition");
		verifyNotMtaCustomer(loginData.getCustomerId());

		// Loads the device by id together with the session's customer id; only an Android platform
		// OS continues, anything else is answered 400.
		final Device device = deviceDAO.getByIdWithOwnerCheck(rsTransition.getDeviceId(), loginData.getCustomerId());
		if (!device.getOs().isAndroidPlatform()) {
			throw new WebApplicationException("Device has wrong platform.", HttpServletResponse.SC_BAD_REQUEST);
		}

		// in this method we just check that the profile is valid for the user, without dealing
		// further with the entity
		androidProfileDAO.getByIdWithOwnerCheck(rsTransition.getManagedObjectId(), loginData.getCustomerId());

		// The date is parsed only after the device and profile checks, so a request with both a
		// foreign device and a bad date fails on the device first.
		final Date scheduledDate = parseIso8601Date(rsTransition);
		// The wizard gets ids rather than the loaded entities, plus the customer id, the session's
		// user name and TransitionCreator.admin as creator.
		final com.dalvavio.mobilecontrol.server.commons.transition.Transition transition = installProfileWizard.installProfileForDeviceAndGetTransition(
				rsTransition.getDeviceId(), rsTransition.getManagedObjectId(), scheduledDate, loginData.getCustomerId(),
				loginData.getUserName(), TransitionCreator.admin);

		return new RSTransitionResult(transition);
	}

	@Interceptors(ExceptionHandlingInterceptor.class)
	public RSTransitionResult createTransferTaskBundleTransition(String authToken, RSTransition rsTransition) {
		final LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " createTransferTaskBundleTransition");
		verifyNotMtaCustomer(loginData.getCustomerId());

		final Device device = deviceDAO.getByIdWithOwnerCheck(rsTransition.getDeviceId(), loginData.getCustomerId());
		// The task bundle is looked up with the same customer id as the device.
		final TaskBundle taskBundle = taskBundleDAO.getByIdWithOwnerCheck(rsTransition.getManagedObjectId(), loginData.getCustomerId());

		// The OS platform of the device must match the bundle's platform; a mismatch is answered
		// 400 before the date is parsed.
		if (device.getOs().getPlatform() != taskBundle.getPlatform()) {
			throw new WebApplicationException("Device and task bundle do not have the same platform.", HttpServletResponse.SC_BAD_REQUEST);
		}

		final Date scheduledDate = parseIso8601Date(rsTransition);
		try {
			final com.dalvavio.mobilecontrol.server.commons.transition.Transition transition = taskBundleWizard.createTaskBundleTransitionForDevice(
					rsTransition.getDeviceId(), rsTransition.getManagedObjectId(), scheduledDate, loginData.getCustomerId(),
					loginData.getUserName(), TransitionCreator.admin);
			return new RSTransitionResult(transition);
		} catch (UnknownException e) {
			throw new WebApplicationException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * parse ISO 8601 datetime strings (like "2016-12-02T17:58:59+01:00") into java.util.Date objects.
	 *
	 * @param rsTransition The transition that holds ISO 8601 datetime string (like "2016-12-02T17:58:59+01:00")
	 * @return the corresponding date object
	 * @throws WebApplicationException with status code 400 if the date cannot be parsed
	 */
	Date parseIso8601Date(RSTransition rsTransition) {
		// ZonedDateTime.parse requires an offset or zone: "2016-12-02T17:58:59+01:00" gives the
		// instant 16:58:59 UTC, while "2016-12-02T17:58:59" fails and is answered 400.
		try {
			// parse as ISO 8601
			return Date.from(ZonedDateTime.parse(rsTransition.getScheduledDate()).toInstant());
		} catch (DateTimeParseException e) {
			throw new WebApplicationException("Scheduled date could not be parsed.", 400);
		}
	}
}
