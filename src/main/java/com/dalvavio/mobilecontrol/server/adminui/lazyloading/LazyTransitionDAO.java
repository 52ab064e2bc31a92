/*
 * Connects Transition to the lazy-loading base DAO by naming the entity class only, with
 * Transition for both type arguments. It overrides neither the customer filter nor the default
 * sort. Its calls run without a transaction and pass through the two listed interceptors in order.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * LazyTransitionDAO.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
              DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class
})
public class LazyTransitionDAO extends AbstractLazyLoadingDAO<Transition, Transition> {

  /* (non-Javadoc)
   * @see com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingDAO#getDaoType()
   */
  @Override
  public Class<Transition> getDaoType() {
    return Transition.class;
  }
}
