package com.dalvavio.mobilecontrol.server.commons.lazyloading;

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

/**
 * DAO for devices which are loaded lazy.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class LazyDeviceDAO extends AbstractLazyLoadingDAO<Device, DeviceWrapper> {
    /**
     * Adds the customer id criteria to the predicates.
     *
     * @param cb         criteria builder
     * @param root       root element
     * @param predicates list of predicates, to which the new predicate will be added
     * @param params     map of the params
     * @param customerId customer database id
     */
    @Override
    protected void addCustomerIdCriteria(final CriteriaBuilder cb, final Root<Device> root, final List<Predicate> predicates,
                                            final Map<Object, Object> params, final Long customerId) {
        // The id is bound as a parameter rather than a literal; the caller must pass params on to
        // the query, or the parameter stays unbound.
        final ParameterExpression<Long> p = cb.parameter(Long.class);

        // Devices have no direct customer link, so the customer is reached through the device
        // group; a device without a group never matches this join.
        predicates.add(cb.equal(root.get(Device_.deviceGroup).get(DeviceGroup_.customer).get(Customer_.customerId), p));
        params.put(p, customerId);
    }

    // The entity class on which the base class builds its criteria queries.
    @Override
    public Class<Device> getDaoType() {
        return Device.class;
    }

    @Override
    protected SortMetaDTO getDefaultSort() {
        // Rows are ordered by device name ascending when the caller gives no sort.
        return new SortMetaDTO(Device_.name.getName(), SortMetaDTO.SmcSortOrder.ASCENDING);
    }
}
