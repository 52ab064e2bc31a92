/*
 * Connects EventHistory to the lazy-loading base DAO by naming the entity class only, with
 * EventHistory for both type arguments. It overrides neither the customer filter nor the default
 * sort. Its calls run without a transaction and pass through the two listed interceptors in order.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
              DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class
})
public class LazyEventHistoryDAO extends AbstractLazyLoadingDAO<EventHistory, EventHistory> {

  /* (non-Javadoc)
   * @see com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingDAO#getDaoType()
   */
  @Override
  public Class<EventHistory> getDaoType() {
    return EventHistory.class;
  }
}
