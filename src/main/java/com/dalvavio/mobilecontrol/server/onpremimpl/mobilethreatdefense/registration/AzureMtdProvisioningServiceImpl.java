/*
 * Fills the AzureMtdProvisioningService contract, under the @BasicAzureMtdProvisioningService
 * qualifier, with a stateless bean whose register and deregister calls take their arguments and
 * return without effect. It runs with TransactionAttributeType.NOT_SUPPORTED, so a caller's
 * transaction is suspended around these calls. Nothing is stored or checked, and null ids or names
 * pass through silently.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.mobilethreatdefense.registration;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.AzureMtdProvisioningService;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.registration.BasicAzureMtdProvisioningService;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@BasicAzureMtdProvisioningService
public class AzureMtdProvisioningServiceImpl implements AzureMtdProvisioningService {

    @Override
    public void registerCustomer(final Long customerId, final String tenantId, final String userName) {
        // Not implemented for on-prem
    }

    @Override
    public void deregisterCustomer(final Long customerId) {
        // Not implemented for on-prem
    }
}
