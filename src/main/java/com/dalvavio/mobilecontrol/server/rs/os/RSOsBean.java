/*
 * Resolves the caller's login data from the auth token, logs the request, reads every OS record
 * through the DAO and turns each one into an RSOsResult. The bean runs without a transaction. If
 * the read fails, the error is logged and an empty list is returned, the same answer as when no OS
 * exists.
 */
package com.dalvavio.mobilecontrol.server.rs.os;

import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsDAO;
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
public class RSOsBean {

	private static final Logger LOGGER = Logger.getLogger(RSOsBean.class);

	@Inject
	private OsDAO osDao;

	@Inject
	private LoginBean login;

	/**
	 * liefert eine Liste mit allen Betriebssystemen
	 * 
	 * @return Liste der BS
	 */
	public List<RSOsResult> getList(String authToken) {
		// The login data is used only for the log line. The OS list is read for everyone, not
		// filtered by customer.
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);

		LOGGER.info(loginData + " get list of os");
		List<Os> tmpList;
		try {
			tmpList = osDao.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("a database error occured while retrieving os list",
					e);
			return new ArrayList<>();
		}

		// Sized to the entity list because each OS yields exactly one result.
		List<RSOsResult> result = new ArrayList<>(tmpList.size());

		for (Os os : tmpList) {
			result.add(new RSOsResult(os));
		}

		return result;
	}

}
