/*
 * Implements ScheduledCustomerDeletionService as a stateless EJB whose three operations each take
 * a list of customer ids and return without acting on it.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.customer;

import com.dalvavio.mobilecontrol.server.commons.customer.ScheduledCustomerDeletionService;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ScheduledCustomerDeletionServiceImpl 
    implements ScheduledCustomerDeletionService {

    public void deleteNextCustomers(List<Long> customerIds) {
        
    }

    public void softDeleteNextCustomers(List<Long> customerIds) {
        
    }

    public void cleanUpMassDataForObsoleteCustomers(List<Long> customerIds) {
        
    }
    
}
