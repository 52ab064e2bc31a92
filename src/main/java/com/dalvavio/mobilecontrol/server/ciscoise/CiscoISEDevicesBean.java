package com.dalvavio.mobilecontrol.server.ciscoise;

import com.dalvavio.mobilecontrol.server.ciscoise.devices.DeviceResponse;
import com.dalvavio.mobilecontrol.server.ciscoise.tools.Authorization;
import com.dalvavio.mobilecontrol.server.ciscoise.tools.CiscoISEUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Returns an {@link DeviceResponse} for a certain {@link Device}
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class,
        DebugRequestAndResponseInterceptor.class})
public class CiscoISEDevicesBean {

    /**
     * get the logger for this class
     */
    private static final Logger LOGGER = Logger.getLogger(CiscoISEDevicesBean.class);

    /**
     * Regex pattern for String.split()
     */
    private static final String ATTRIBUTE_SEPARATOR = "\\+";

    /**
     * When the attributeFilter is all, then all available attributes will be returned
     */
    private static final String ATTRIBUTE_FILTER_ALL = "all";

    /**
     * Query criteria mac address
     */
    public static final String QUERY_CRITERIA_MAC = "macaddress";

    /**
     * Query criteria compliance
     */
    public static final String QUERY_CRITERIA_COMPLIANCE = "compliance";

    /**
     * Query criteria MEID
     */
    public static final String QUERY_CRITERIA_MEID = "meid";

    /**
     * Query criteria IMEI
     */
    public static final String QUERY_CRITERIA_IMEI = "imei";

    /**
     * Query criteria UDID
     */
    public static final String QUERY_CRITERIA_UDID = "udid";

    /**
     * Bean to authorize the User
     */
    @Inject
    private Authorization authorization;

    /**
     * use to manage database access and get specific entitiy, list of entities, create, store and delete entity
     */
    @PersistenceContext
    private EntityManager em;

    // Supplies the page size used by the paged queries; the same value is reported to clients as
    // the query size in the MDM info response.
    @Inject
    private MdmSystemConfiguration config;


    // Entry point that selects the lookup from queryCriteria. Every branch passes api version "2",
    // while the other public methods pass null. An unknown or null criterion falls through to the
    // paged list of all devices.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getDevices(final String auth, final String pagingParam, final String attributeFilter,
                               final String queryCriteria, final String critieriaValue) {

        // Authorization comes first, so an unauthorized caller gets 401 before the paging
        // parameter is parsed and before any query runs.
        final Customer customer = this.authorization.authorizeSession(auth);

        if (customer == null) {
            CiscoISEDevicesBean.LOGGER.info("could not authorize session");
            final Response response = Response.status(Response.Status.UNAUTHORIZED).build();
            return response;
        }

        // set paging
        int paging = NumberUtils.toInt(pagingParam);
        // set tiles for every bulk
        final int maxQuerySize = this.config.getCoreCiscoISEQuerySize();

        final Response response;
        // Constant-first equals keeps a null queryCriteria from throwing; null reaches the final
        // else branch.
        if (QUERY_CRITERIA_MAC.equals(queryCriteria)) {
            // A mac address lookup ignores the page size and always answers with paging 0.
            response = this.createResponseForMacaddress(customer, paging, critieriaValue,
                attributeFilter, "2");

        } else if (QUERY_CRITERIA_COMPLIANCE.equals(queryCriteria)) {
            // A criteria value that BooleanParser does not read as true selects the denied states
            // rather than failing.
            response = this.createResponseForCompliance(customer, paging, maxQuerySize,
                BooleanParser.isValueTrue(critieriaValue), attributeFilter, "2");

        } else if (QUERY_CRITERIA_UDID.equals(queryCriteria)) {
            response = this.createResponseForUdid(customer, critieriaValue, attributeFilter, "2");

        } else if (QUERY_CRITERIA_IMEI.equals(queryCriteria) || QUERY_CRITERIA_MEID.equals(queryCriteria)) {
            // The empty list is only a default for the compiler; the enclosing condition
            // guarantees that one of the two assignments below replaces it.
            List<String> criterias = Collections.emptyList();
            if (QUERY_CRITERIA_IMEI.equals(queryCriteria)) {
                // Both key lists include the combined "IMEI/MEID" key, so a value stored under the
                // shared key is found by either criterion.
                criterias = Arrays.asList("IMEI", "IMEI/MEID");
            } else if (QUERY_CRITERIA_MEID.equals(queryCriteria)) {
                criterias = Arrays.asList("MEID", "IMEI/MEID");
            }
            // The IMEI, MEID and UDID lookups are unpaged and return every match with paging 0.
            response = this.createResponseForImeiOrMeid(customer, criterias, critieriaValue,
                attributeFilter, "2");

        } else {
            response = this.createResponseForAllDevices(customer, paging, maxQuerySize,
                attributeFilter, "2");

        }
        return response;
    }


    // Paged list of all devices for this customer. Paging is already an int here, unlike
    // getDevices, which parses a string.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getDevicesByAttributeFilter(final String auth, final int paging, final String attributeFilter) {

        final Customer customer = this.authorization.authorizeSession(auth);

        if (customer == null) {
            CiscoISEDevicesBean.LOGGER.info("could not authorize session");
            final Response response = Response.status(Response.Status.UNAUTHORIZED).build();
            return response;
        }

        // set tiles for every bulk
        final int maxQuerySize = this.config.getCoreCiscoISEQuerySize();

        final Response response = this.createResponseForAllDevices(customer, paging, maxQuerySize,
            attributeFilter, null);

        return response;
    }


    // Looks up devices by mac address. The paging argument is passed on, but the result always
    // reports page 0.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getDeviceByMacaddress(final String auth, final int paging, final String macaddress,
                                          final String attributeFilter) {

        final Customer customer = this.authorization.authorizeSession(auth);

        if (customer == null) {
            CiscoISEDevicesBean.LOGGER.info("could not authorize session");
            final Response response = Response.status(Response.Status.UNAUTHORIZED).build();
            return response;
        }

        final Response response = this.createResponseForMacaddress(customer, paging, macaddress,
            attributeFilter, null);

        return response;
    }


    // Paged list of devices filtered by NAC compliance, where compliant means allowed by an admin
    // or by compliance.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getDevicesByCompliance(final String auth, final int paging, final boolean compliance,
                                           final String attributeFilter) {

        final Customer customer = this.authorization.authorizeSession(auth);

        if (customer == null) {
            CiscoISEDevicesBean.LOGGER.info("could not authorize session");
            final Response response = Response.status(Response.Status.UNAUTHORIZED).build();
            return response;
        }

        // set tiles for every bulk
        final int maxQuerySize = this.config.getCoreCiscoISEQuerySize();

        final Response response = this.createResponseForCompliance(customer, paging, maxQuerySize, compliance,
            attributeFilter, null);

        return response;
    }


    /**
     * @param customer        the {@link Customer} for selecting only users of this {@link Customer}
     * @param pagingParam     the requested page
     * @param maxQuerySize    the page size
     * @param compliance      whether compliant or non-compliant devices are selected
     * @param attributeFilter the requested attributes, separated by '+', or "all"
     * @param apiVersion      the api version of the response
     *
     * @return the {@link Response} with the generated {@link DeviceResponse}
     */
    protected Response createResponseForCompliance(final Customer customer, final int pagingParam,
                                                   final int maxQuerySize, final boolean compliance,
                                                   final String attributeFilter, final String apiVersion) {
        // initialize the paging
        int paging = pagingParam;

        // initialize the attribute filter; if attributeFilters stays null, then all available attributes will be returned
        String[] attributeFilters = null;

        // split the filter unless all attributes are requested
        if (!attributeFilter.equals(CiscoISEDevicesBean.ATTRIBUTE_FILTER_ALL)) {
            // The separator is a regex, so a literal '+' must be escaped. With "a+b+c" the result
            // is ["a","b","c"]. A null attributeFilter throws at the equals call above, before
            // this split.
            attributeFilters = attributeFilter.split(CiscoISEDevicesBean.ATTRIBUTE_SEPARATOR);
        }

        // Compliance is mapped to two NAC states per side; any NACState outside these four lists
        // is never returned by this method.
        final List<NACState> nacCompliant = Arrays.asList(NACState.ALLOWED_BY_ADMIN, NACState.ALLOWED_BY_COMPLIANCE);
        final List<NACState> nacNotCompliant = Arrays.asList(NACState.DENIED_BY_ADMIN, NACState.DENIED_BY_COMPLIANCE);

        // count all devices by nac state
        TypedQuery<Number> tq;
        // MTA customers query across all customers, so the count and select queries drop the
        // customer id parameter. The parameter numbering shifts accordingly.
        if (customer.isMtaCustomer()) {
            tq = this.em.createNamedQuery("Device.countAllByNacStateAndPropertyKey", Number.class);
            tq.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tq.setParameter("param2", compliance ? nacCompliant : nacNotCompliant);
        } else {
            tq = this.em.createNamedQuery("Device.countByNacStateAndPropertyKey", Number.class);
            tq.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tq.setParameter("param2", customer.getCustomerId());
            tq.setParameter("param3", compliance ? nacCompliant : nacNotCompliant);
        }
        // The count must use the same filters as the select below, or the next page index computed
        // from it will be wrong.
        final int countDevices = tq.getSingleResult().intValue();

        // calculate the position, where we start
        final int from = paging * maxQuerySize;

        // load devices
        TypedQuery<Device> tqDevices;
        if (customer.isMtaCustomer()) {
            tqDevices = this.em.createNamedQuery("Device.selectAllByNacStateAndPropertyKey", Device.class);
            tqDevices.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tqDevices.setParameter("param2", compliance ? nacCompliant : nacNotCompliant);
        } else {
            tqDevices = this.em.createNamedQuery("Device.selectByNacStateAndPropertyKey", Device.class);
            tqDevices.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tqDevices.setParameter("param2", customer.getCustomerId());
            tqDevices.setParameter("param3", compliance ? nacCompliant : nacNotCompliant);
        }
        // With page 2 and size 50, from is 100 and rows 100 to 149 are returned. A size of 0 or
        // less leaves the result unlimited, while from stays 0 for any page.
        tqDevices.setFirstResult(from);
        if (maxQuerySize > 0) {
            tqDevices.setMaxResults(maxQuerySize);
        }
        final List<Device> selectedDevices = tqDevices.getResultList();

        // if (paging + 1) * maxQuerySize is smaller than countDevices, then execute the paging algorithm
        if (maxQuerySize > 0 && (paging + 1) * maxQuerySize < countDevices) {
            // increase paging by 1
            paging++;
        } else {
            // set paging to 0
            paging = 0;
        }

        // create the devices response with paging and selected devices
        final DeviceResponse deviceResponse = CiscoISEUtils.createDeviceResponse(paging,
            selectedDevices, attributeFilters, null, apiVersion);

        // The paging value sent back is the next page to request, or 0 when this was the last
        // page. With 120 devices and size 50, page 0 returns 1, page 1 returns 2, and page 2
        // returns 0.
        return this.createResponseFromDeviceResponse(deviceResponse);
    }


    /**
     * @param customer        the {@link Customer} for selecting only users of this {@link Customer}
     * @param critierias      the property keys to match
     * @param value           the property value to match
     * @param attributeFilter the requested attributes, separated by '+', or "all"
     * @param apiVersion      the api version of the response
     *
     * @return the {@link Response} with the generated {@link DeviceResponse}
     */
    protected Response createResponseForImeiOrMeid(final Customer customer,
                                                   final List<String> critierias,
                                                   final String value, final String attributeFilter,
                                                   final String apiVersion) {

        // initialize the attribute filter; if attributeFilters stays null, then all available attributes will be returned
        String[] attributeFilters = null;

        // split the filter unless all attributes are requested
        if (!attributeFilter.equals(CiscoISEDevicesBean.ATTRIBUTE_FILTER_ALL)) {
            // This uses the same filter rule as the other builders: "all" gives null, which means
            // every attribute.
            attributeFilters = attributeFilter.split(CiscoISEDevicesBean.ATTRIBUTE_SEPARATOR);
        }

        TypedQuery<Device> tqDevices;
        if (customer.isMtaCustomer()) {
            // The IMEI and MEID property keys are matched against the list of keys given in
            // critierias, and the value is matched against the given value.
            tqDevices = this.em.createNamedQuery("Device.selectAllByPropertyKeyLikeAndPropValue", Device.class);
            tqDevices.setParameter("param1", critierias);
            tqDevices.setParameter("param2", value);
        } else {
            // For non-MTA customers, the customer id restricts the results to this customer's
            // devices.
            tqDevices = this.em.createNamedQuery("Device.selectAllByPropertyKeyLikeAndPropValueAndCustomerId",
                Device.class);
            tqDevices.setParameter("param1", critierias);
            tqDevices.setParameter("param2", value);
            tqDevices.setParameter("param3", customer.getCustomerId());
        }


        // No limit is set on this query, so every matching device is returned in one response.
        final List<Device> selectedDevices = tqDevices.getResultList();

        // create the devices response with paging and selected devices
        final DeviceResponse deviceResponse = CiscoISEUtils.createDeviceResponse(0, selectedDevices,
            attributeFilters, null, apiVersion);

        return this.createResponseFromDeviceResponse(deviceResponse);
    }


    /**
     * @param customer        the {@link Customer} for selecting only users of this {@link Customer}
     * @param udid            the UDID to match
     * @param attributeFilter the requested attributes, separated by '+', or "all"
     * @param apiVersion      the api version of the response
     *
     * @return the {@link Response} with the generated {@link DeviceResponse}
     */
    protected Response createResponseForUdid(final Customer customer, final String udid,
                                             final String attributeFilter, final String apiVersion) {

        // initialize the attribute filter; if attributeFilters stays null, then all available attributes will be returned
        String[] attributeFilters = null;

        // split the filter unless all attributes are requested
        if (!attributeFilter.equals(CiscoISEDevicesBean.ATTRIBUTE_FILTER_ALL)) {
            // The filter is split the same way as in the other builders.
            attributeFilters = attributeFilter.split(CiscoISEDevicesBean.ATTRIBUTE_SEPARATOR);
        }

        TypedQuery<Device> tqDevices;
        if (customer.isMtaCustomer()) {
            // UDID is a fixed property key here, not something the caller supplies.
            tqDevices = this.em.createNamedQuery("Device.selectAllByProperty", Device.class);
            tqDevices.setParameter("param1", "UDID");
            tqDevices.setParameter("param2", udid);
        } else {
            tqDevices = this.em.createNamedQuery("Device.selectAllByPropertyAndCustomerId", Device.class);
            tqDevices.setParameter("param1", "UDID");
            tqDevices.setParameter("param2", udid);
            tqDevices.setParameter("param3", customer.getCustomerId());
        }

        // The UDID lookup is unpaged, so page 0 is always reported.
        final List<Device> selectedDevices = tqDevices.getResultList();

        // create the devices response with paging and selected devices
        final DeviceResponse deviceResponse = CiscoISEUtils.createDeviceResponse(0, selectedDevices,
            attributeFilters, null, apiVersion);

        return this.createResponseFromDeviceResponse(deviceResponse);
    }


    /**
     * @param customer        the {@link Customer} for selecting only users of this {@link Customer}
     * @param pagingParam     the requested page
     * @param macaddress      the mac address to match
     * @param attributeFilter the requested attributes, separated by '+', or "all"
     * @param apiVersion      the api version of the response
     *
     * @return the {@link Response} with the generated {@link DeviceResponse}
     */
    protected Response createResponseForMacaddress(final Customer customer, final int pagingParam,
                                                   final String macaddress, final String attributeFilter,
                                                   final String apiVersion) {
        // initialize the paging
        int paging = pagingParam;

        // initialize the attribute filter; if attributeFilters stays null, then all available attributes will be returned
        String[] attributeFilters = null;

        // split the filter unless all attributes are requested
        if (!attributeFilter.equals(CiscoISEDevicesBean.ATTRIBUTE_FILTER_ALL)) {
            // The filter is split the same way as in the other builders.
            attributeFilters = attributeFilter.split(CiscoISEDevicesBean.ATTRIBUTE_SEPARATOR);
        }

        TypedQuery<Device> tqDevices;
        if (customer.isMtaCustomer()) {
            // The given address is normalized by DeviceUtils before the IN match, so input
            // formatting does not have to match the stored format.
            tqDevices = this.em.createNamedQuery("Device.selectAllByPropertyValueAndKeyLike", Device.class);
            tqDevices.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tqDevices.setParameter("param2", DeviceUtils.prepareMacAdressForInStatement(macaddress));
        } else {
            tqDevices = this.em.createNamedQuery("Device.selectAllByPropertyValueAndKeyLikeAndCustomerId", Device.class);
            tqDevices.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tqDevices.setParameter("param2", DeviceUtils.prepareMacAdressForInStatement(macaddress));
            tqDevices.setParameter("param3", customer.getCustomerId());
        }

        // This query has no first-result or max-results setting, so all matches are returned
        // regardless of paging.
        final List<Device> selectedDevices = tqDevices.getResultList();

        // a lookup by mac address always returns a single page
        paging = 0;

        // create the devices response with paging and selected devices
        final DeviceResponse deviceResponse = CiscoISEUtils.createDeviceResponse(paging, selectedDevices,
            attributeFilters, null, apiVersion);

        return this.createResponseFromDeviceResponse(deviceResponse);
    }


    /**
     * @param customer        the {@link Customer} for selecting only users of this {@link Customer}
     * @param pagingParam     the requested page
     * @param maxQuerySize    the page size
     * @param attributeFilter the requested attributes, separated by '+', or "all"
     * @param apiVersion      the api version of the response
     *
     * @return the {@link Response} with the generated {@link DeviceResponse}
     */
    protected Response createResponseForAllDevices(final Customer customer, final int pagingParam,
                                                   final int maxQuerySize, final String attributeFilter,
                                                   final String apiVersion) {

        // initialize the paging
        int paging = pagingParam;

        // initialize the attribute filter; if attributeFilters stays null, then all available attributes will be returned
        String[] attributeFilters = null;

        // split the filter unless all attributes are requested
        if (!attributeFilter.equals(CiscoISEDevicesBean.ATTRIBUTE_FILTER_ALL)) {
            attributeFilters = attributeFilter.split(CiscoISEDevicesBean.ATTRIBUTE_SEPARATOR);
        }

        // count all devices which have a macaddress as identifier
        TypedQuery<Number> tq;
        // Only devices with one of the mac address keys are counted and listed, so devices without
        // a mac address are never returned.
        if (customer.isMtaCustomer()) {
            tq = this.em.createNamedQuery("Device.countByPropertyKeyLike", Number.class);
            tq.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
        } else {
            tq = this.em.createNamedQuery("Device.countByPropertyKeyLikeAndCustomerId", Number.class);
            tq.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tq.setParameter("param2", customer.getCustomerId());
        }
        // The count is used only to decide whether another page follows. It must use the same
        // filter as the select below.
        final int countDevices = tq.getSingleResult().intValue();

        // calculate the position, where we start
        final int from = paging * maxQuerySize;

        // load devices
        TypedQuery<Device> tqDevices;
        if (customer.isMtaCustomer()) {
            tqDevices = this.em.createNamedQuery("Device.selectAllByPropertyKeyLike", Device.class);
            tqDevices.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
        } else {
            tqDevices = this.em.createNamedQuery("Device.selectAllByPropertyKeyLikeAndCustomerId", Device.class);
            tqDevices.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tqDevices.setParameter("param2", customer.getCustomerId());
        }
        // from is paging times size; for example, page 3 with size 25 starts at row 75.
        tqDevices.setFirstResult(from);
        if (maxQuerySize > 0) {
            tqDevices.setMaxResults(maxQuerySize);
        }
        final List<Device> selectedDevices = tqDevices.getResultList();

        // if (paging + 1) * maxQuerySize is smaller than countDevices, then execute the paging algorithm
        if (maxQuerySize > 0 && (paging + 1) * maxQuerySize < countDevices) {
            // increase paging by 1
            paging++;
        } else {
            // set paging to 0
            paging = 0;
        }

        // create the devices response with paging and selected devices
        final DeviceResponse deviceResponse = CiscoISEUtils.createDeviceResponse(paging,
            selectedDevices, attributeFilters, null, apiVersion);

        // Same next-page rule as the compliance variant: the next index is returned while rows
        // remain after this page, otherwise 0.
        return this.createResponseFromDeviceResponse(deviceResponse);
    }


    /**
     * creates a {@link Response} from a {@link DeviceResponse}
     *
     * @param deviceResponse the {@link DeviceResponse}
     *
     * @return the {@link Response}
     */
    protected Response createResponseFromDeviceResponse(final DeviceResponse deviceResponse) {
        // The response is serialized to XML in UTF-8 and sent as raw bytes.
        CiscoISEDevicesBean.LOGGER.debug("createResponseFromDeviceResponse()");
        Response response = null;

        try {
            final Serializer serializer = new SafePersister();
            final ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
            final Writer writer = new OutputStreamWriter(plainOut, StandardCharsets.UTF_8);
            serializer.write(deviceResponse, writer);
            // The writer must be closed before toByteArray, so its buffered characters are flushed
            // into the stream; otherwise the output could be truncated.
            writer.close();
            final byte[] content = plainOut.toByteArray();
            response = Response.ok(content).build();
        } catch (final Exception e) {
            // Any serialization failure becomes a 500 with no body, while the cause goes only to
            // the log.
            CiscoISEDevicesBean.LOGGER.error("could not create cisco ise devices response message", e);
            return Response.serverError().build();
        }

        return response;
    }
}
