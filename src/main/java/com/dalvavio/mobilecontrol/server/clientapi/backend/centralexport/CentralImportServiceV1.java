/*
 * Runs the shared import inherited from AbstractCentralImportService in a new transaction with a
 * one-hour timeout and returns its result unchanged. The caller must supply the key, the resolved
 * users and the user group name-to-id map.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.ejb3.annotation.TransactionTimeout;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class CentralImportServiceV1 extends AbstractCentralImportService {
    // REQUIRES_NEW detaches this import from any caller transaction, and the bean's NOT_SUPPORTED
    // default does not apply to this method.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @TransactionTimeout(value = 1, unit = TimeUnit.HOURS)
    public CentralExportResultJSON doDataImportV1(
            CentralExportJSON export,
            Customer customer,
            byte[] key,
            Map<String, User> resolvedUsers,
            Map<String, String> userGroupsNameToId) throws Exception {
        return super.doDataImport(export, customer, key, resolvedUsers, userGroupsNameToId);
    }
}
