/*
 * Fills the expiration check queue. Only on the cluster master node, it reads every customer id
 * with a named query and hands one CustomerExpiryCheckMessage per id to Messaging in a single
 * batch call. The bean runs without a container transaction, so the query and the send are not
 * bound together by one.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.expiryhandling;

import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.CustomerExpiryCheckMessage;
import com.dalvavio.mobilecontrol.server.commons.messaging.Messaging;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * This controller is responsible to retrieve all customer ids from the database and send a
 * CustomerExpiryCheckMessage for each customer id.
 */
@Singleton
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ExpiryWorkerController implements Serializable {

	private static final long serialVersionUID = -1723455138815436816L;

	private static final Logger LOGGER = Logger.getLogger(ExpiryWorkerController.class);

	@PersistenceContext
	private EntityManager em;

	@Inject
	private ClusterNodeController cnc;

	@Inject
	private Messaging messaging;

	public void doWork() throws MessagingException {

		// Other nodes return at once, so a scheduled call that reaches every node still queues
		// each customer only from the master.
		if (!cnc.isMasterNode()) {
			return;
		}

		LOGGER.info("Starting maintenance process to fill expiration check queue");

		// The query yields ids as Number, so each is narrowed with longValue(). An empty customer
		// table still leads to a send call with an empty list.
		TypedQuery<Number> tq = em.createNamedQuery("Customer.selectAllCustomerIdsNoNameSort", Number.class);
		List<Number> resultList = tq.getResultList();
		List<CustomerExpiryCheckMessage> msgList = new ArrayList<>(resultList.size());
		for (Number n : resultList) {
			msgList.add(CustomerExpiryCheckMessage.buildExpiryCheckMessage(n.longValue()));
		}
		// A MessagingException from the batch send propagates out of doWork, and the closing log
		// line is then skipped.
		messaging.sendCustomerExpiryCheckMessages(msgList);
		LOGGER.info("Maintenance process to fill expiration check queue finished");
	}
}
