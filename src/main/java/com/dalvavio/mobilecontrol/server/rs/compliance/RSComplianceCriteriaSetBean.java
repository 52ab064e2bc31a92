/*
 * Loads the compliance criteria sets of the caller's customer and turns each persistence entity
 * into an RSComplianceCriteriaSetResult for the REST resource. The session token is resolved to
 * LoginData from the login cache first, because the customer id that scopes the query comes from
 * it.
 */
package com.dalvavio.mobilecontrol.server.rs.compliance;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * NOT_SUPPORTED runs this read outside any container transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSComplianceCriteriaSetBean {

    private static final Logger LOGGER = Logger.getLogger(RSComplianceCriteriaSetBean.class);

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetGateway;

    @Inject
    private LoginBean login;


    public List<RSComplianceCriteriaSetResult> getList(String authToken) {

        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " get list of transitions");

        // fetch compliance criteria set list from datastore
        List<com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet> tmpList = null;
        // A persistence failure is logged and yields an empty list, so the caller sees the same
        // result as a customer with no sets.
        try {
            tmpList = complianceCriteriaSetGateway.list(loginData.getCustomerId());
        } catch (PersistenceOperationException e) {
            LOGGER.error("a database error occured while retrieving compliance criteria set list", e);
            return new ArrayList<>();
        }

        // The list is presized to the source list, and entries keep the order the datastore
        // returned.
        List<RSComplianceCriteriaSetResult> result = new ArrayList<RSComplianceCriteriaSetResult>(tmpList.size());
        for (com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet cc : tmpList) {
            result.add(new RSComplianceCriteriaSetResult(cc));
        }

        return result;
    }
}
