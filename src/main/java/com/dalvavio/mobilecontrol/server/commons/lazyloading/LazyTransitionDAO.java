/*
 * Stateless EJB that lazily loads Transition entities by giving AbstractLazyLoadingDAO the entity
 * class to query. Results are not wrapped, since both type parameters are Transition. Its methods
 * run outside any transaction and pass through the debug and exception interceptors.
 */
package com.dalvavio.mobilecontrol.server.commons.lazyloading;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Lazy DAO for transitions.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class LazyTransitionDAO extends AbstractLazyLoadingDAO<Transition, Transition> {

    @Override
    public Class<Transition> getDaoType() {
        return Transition.class;
    }
}
