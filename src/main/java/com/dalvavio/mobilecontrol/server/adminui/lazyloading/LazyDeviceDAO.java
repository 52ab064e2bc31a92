/*
 * Gives the lazy-loading base DAO what it needs for Device entities: the entity class, a default
 * sort by name ascending, and a customer filter that reaches the customer through the device's
 * group. The class is a stateless EJB whose methods run with transactions NOT_SUPPORTED, so any
 * caller transaction is suspended for the call. Each call passes through the two listed
 * interceptors in the order given.
 */
package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
              DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class
})
public class LazyDeviceDAO extends AbstractLazyLoadingDAO<Device, DeviceWrapper> {

  /* (non-Javadoc)
   * @see com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingDAO#addCustomerIdCriteria(javax.persistence.criteria.CriteriaBuilder, javax.persistence.criteria.Root, java.util.List, java.util.Map, java.lang.Long)
   */
  @Override
  protected void addCustomerIdCriteria(CriteriaBuilder cb,
                                       Root<Device> root,
                                       List<Predicate> predicates,
                                       Map<Object, Object> params,
                                       Long customerId) {
    // The customer id is bound through a parameter rather than a literal. The parameter-to-value
    // pair goes into params so the caller can set it on the query it builds from predicates.
    ParameterExpression<Long> p = cb.parameter(Long.class);
    // The path runs from device to deviceGroup to customer to customerId. A device whose group, or
    // whose group's customer, is null can never satisfy the equality.
    predicates.add(cb.equal(root.get(Device_.deviceGroup).get(DeviceGroup_.customer).get(Customer_.customerId), p));
    params.put(p, customerId);
  }

  /* (non-Javadoc)
   * @see com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingDAO#getDaoType()
   */
  @Override
  public Class<Device> getDaoType() {
    return Device.class;
  }

  /* (non-Javadoc)
   * @see com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingDAO#getDefaultSort()
   */
  @Override
  protected SortMetaDTO getDefaultSort() {
    // The field name comes from the metamodel, so the sort key follows the entity attribute.
    return new SortMetaDTO(Device_.name.getName(), SortMetaDTO.SmcSortOrder.ASCENDING);
  }
}
