/*
 * Service behind the per-platform task bundle resources. Each method resolves the login data from
 * the auth token and queries the DAO for the caller's customer and the given platform. It then
 * wraps each entity in an RSTaskBundleResult that also records whether that customer owns the
 * bundle. The bean runs without a transaction, and a database error is logged and answered with an
 * empty list.
 */
package com.dalvavio.mobilecontrol.server.rs.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
public class RSTaskBundleBean {

	private static final Logger LOGGER = Logger
			.getLogger(RSTaskBundleBean.class);

	@Inject
	private TaskBundleDAO taskBundleDAO;

	@Inject
	private LoginBean login;

	/**
	 * liefert eine Liste aller Taskbundles die als compliance Aktion verwendet
	 * werden koennen
	 * 
	 * @param authToken
	 * @param platform
	 * @return Liste der TaskBundles
	 */
	public List<RSTaskBundleResult> getListOfUseableAsComplianceAction(
			String authToken, OsPlatform platform) {

		// The cached login data supplies the customer id, which serves both as the query filter
		// and as the owner check for the editable flag.
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData
				+ " get list of taskBundles for specific platform and complianceAction flag");

		List<TaskBundle> tmpList;

		try {
			tmpList = taskBundleDAO.listForCompliance(
					loginData.getCustomerId(), platform, true);
		} catch (PersistenceOperationException e) {
			LOGGER.error(
					"a database error occured while retrieving taskBundleList for specific platform and complianceAction flag",
					e);
			return new ArrayList<>();
		}

		// Sized to the entity list because each bundle yields exactly one result.
		List<RSTaskBundleResult> result = new ArrayList<>(tmpList.size());

		for (TaskBundle rcsMoTaskBundle : tmpList) {
			// Passing the customer id lets the result set editable only for the customer's own
			// bundles. For example, caller customer 7 and a bundle owned by 7 give true, while a
			// bundle owned by 3 gives false.
			result.add(new RSTaskBundleResult(rcsMoTaskBundle, loginData
					.getCustomerId()));
		}

		return result;
	}

	/**
	 * liefert eine Liste der TaskBundles des derzeit angemeldeten Customers zu
	 * einer Plattform
	 * 
	 * @param authToken
	 * @param platform
	 * @return Liste der TaskBundles
	 */
	public List<RSTaskBundleResult> getList(String authToken,
			OsPlatform platform) {

		LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " get list of taskBundles for specific platform");

		List<TaskBundle> tmpList;

		try {
			// Same as the compliance listing, but with no compliance filter.
			tmpList = taskBundleDAO.list(loginData.getCustomerId(), platform);
		} catch (PersistenceOperationException e) {
			LOGGER.trace(e);
			LOGGER.error(
					"a database error occured while retrieving taskBundleList for specific platform",
					e);
			// An empty list on failure, so the caller gets no bundles instead of an error.
			return new ArrayList<>();
		}

		List<RSTaskBundleResult> result = new ArrayList<>(tmpList.size());

		for (TaskBundle rcsMoTaskBundle : tmpList) {
			result.add(new RSTaskBundleResult(rcsMoTaskBundle, loginData
					.getCustomerId()));
		}

		return result;
	}

}
