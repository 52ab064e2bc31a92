/*
 * Stateless EJB that lazily loads EventHistory entities by giving AbstractLazyLoadingDAO the
 * entity class to query. Results are not wrapped, since both type parameters are EventHistory. Its
 * methods run outside any transaction and pass through the debug and exception interceptors.
 */
package com.dalvavio.mobilecontrol.server.commons.lazyloading;

import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Lazy DAO for events.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class LazyEventHistoryDAO extends AbstractLazyLoadingDAO<EventHistory, EventHistory> {

    @Override
    public Class<EventHistory> getDaoType() {
        return EventHistory.class;
    }
}
