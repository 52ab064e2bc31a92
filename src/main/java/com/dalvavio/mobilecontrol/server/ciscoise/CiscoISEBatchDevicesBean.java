/*
 * Answers batch device queries for a customer found from the session token, either by a list of
 * Wi-Fi MAC addresses or by NAC compliance, and returns one page of devices as XML. The page size
 * comes from the Core configuration, where a value of 0 or less turns paging off. Both paths check
 * the paging index and slice the request or the query to one page. The device response they build
 * carries the next page index, or 0 when the current page is the last one. An attribute filter of
 * "all" passes no filter on, and any other value is split on '+' into attribute names.
 */
package com.dalvavio.mobilecontrol.server.ciscoise;

import com.dalvavio.mobilecontrol.server.ciscoise.devices.BatchDevicesRequest;
import com.dalvavio.mobilecontrol.server.ciscoise.devices.DeviceResponse;
import com.dalvavio.mobilecontrol.server.ciscoise.tools.Authorization;
import com.dalvavio.mobilecontrol.server.ciscoise.tools.CiscoISEUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
import javax.ws.rs.core.Response.Status;

import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
        DebugMethodCallInterceptor.class,
        DebugRequestAndResponseInterceptor.class
})
public class CiscoISEBatchDevicesBean {

    private static final Logger LOGGER = Logger.getLogger(CiscoISEBatchDevicesBean.class);

    // A regular expression for String.split, with the plus escaped because it is a metacharacter:
    // "model+os" splits into ["model", "os"].
    private static final String ATTRIBUTE_SEPARATOR = "\\+";

    // This filter value means no restriction, and null is then passed as the filter array.
    private static final String ATTRIBUTE_FILTER_ALL = "all";

    @Inject
    private Authorization authorization;

    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private DeviceDAO deviceDAO;

    // Runs in a fresh transaction. Answers 401 on a failed session and 400 on an unreadable body;
    // after that, the compliance flag is read from the first element of the value list.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getDevicesByCompliance(final String auth, final int paging, final String attributeFilter, final byte[] data) {
        final Customer customer = this.authorization.authorizeSession(auth);
        if (customer == null) {
            LOGGER.info("could not authorize session");
            final Response response = Response.status(Status.UNAUTHORIZED).build();
            return response;
        }

        Serializer serializer = new SafePersister();
        BatchDevicesRequest batchDevicesRequest = null;
        try {
            batchDevicesRequest = serializer.read(BatchDevicesRequest.class, new ByteArrayInputStream(data));
        } catch (Exception e1) {
            LOGGER.info("could not read content", e1);
            return Response.status(Status.BAD_REQUEST).build();
        }

        // Read again on every call; a value of 0 or less disables paging.
        int maxQuerySize = config.getCoreCiscoISEQuerySize();

        LOGGER.info("get batchdevices for query=\"compliance\", paging=\"" + paging + "\" and attributefilter=\""
                + attributeFilter + "\"");

        Response response = createResponseForCompliance(customer, paging, maxQuerySize, attributeFilter,
                batchDevicesRequest.getValueList());
        return response;
    }

    // Runs in a fresh transaction. Answers 401 on a failed session and 400 on an unreadable body;
    // the value list holds the requested MAC addresses.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getDevicesByMacaddresses(final String auth, final int paging, final String attributeFilter,
                                             final byte[] data) {
        final Customer customer = this.authorization.authorizeSession(auth);
        if (customer == null) {
            LOGGER.info("could not authorize session");
            final Response response = Response.status(Status.UNAUTHORIZED).build();
            return response;
        }

        Serializer serializer = new SafePersister();
        BatchDevicesRequest batchDevicesRequest = null;

        try {
            batchDevicesRequest = serializer.read(BatchDevicesRequest.class, new ByteArrayInputStream(data));
        } catch (Exception e1) {
            LOGGER.info("could not read content", e1);
            return Response.status(Status.BAD_REQUEST).build();
        }

        int maxQuerySize = config.getCoreCiscoISEQuerySize();

        LOGGER.info("get batchdevices for query=\"macadress\", paging=\"" + paging + "\" and attributefilter=\""
                + attributeFilter + "\"");

        Response response = createResponseForMacadress(customer, paging, maxQuerySize, attributeFilter,
                batchDevicesRequest.getValueList());
        return response;
    }

    // Pages over the request's own MAC list, not over the database: each call looks up at most
    // maxQuerySize MACs.
    private Response createResponseForMacadress(final Customer customer, final int pagingParam, final int maxQuerySize,
                                                final String attributeFilter, final List<String> valueList) {
        int paging = pagingParam;

        String[] attributeFilters = null;
        if (!attributeFilter.equals(ATTRIBUTE_FILTER_ALL)) {
            attributeFilters = attributeFilter.split(ATTRIBUTE_SEPARATOR);
        }

        List<String> values = null;

        // Example with 25 MACs and a size of 10: maxPaging is 24/10 = 2. Page 0 takes indexes 0 to
        // 9 and answers paging 1; page 2 takes 20 to 24 and answers 0, and page 3 is rejected.
        if (maxQuerySize > 0 && maxQuerySize < valueList.size()) {
            // index of the last page, including a partially filled one
            int maxPaging = (valueList.size() - 1) / maxQuerySize;
            if (paging > maxPaging) {
                LOGGER.error("could not handle request, invalid paging given");

                return Response.status(Status.BAD_REQUEST).build();
            }

            String[] queryValues = valueList.toArray(new String[valueList.size()]);
            int startIndex = paging * maxQuerySize;
            int arrayLength = maxQuerySize;
            // When the slice reaches the end of the list, the length is cut to what is left and
            // paging 0 marks the last page. With exactly 20 MACs, page 1 covers indexes 10 to 19
            // and answers 0.
            if ((startIndex + maxQuerySize) >= queryValues.length) {
                arrayLength = queryValues.length - startIndex;
                paging = 0;
            } else {
                paging++;
            }
            String[] valuesArray = new String[arrayLength];
            System.arraycopy(queryValues, startIndex, valuesArray, 0, arrayLength);
            values = new ArrayList<String>();
            for (String mac : valuesArray) {
                values.add(mac);
            }
        } else {
            // When the whole list fits on one page, or paging is off, only page 0 is valid.
            if (paging != 0) {
                LOGGER.error("could not handle request, invalid paging given");
                return Response.status(Status.BAD_REQUEST).build();
            }
            values = valueList;
        }

        // Only the customer's devices that match this page's MACs are returned.
        List<Device> selectedDevices = this.deviceDAO.listDevicesByCustomerAndWifiMacAddresses(customer, values);

        // This page's requested MACs are handed to createDeviceResponse as a separate list, next
        // to the matched devices.
        ArrayList<String> macAddressList = new ArrayList<>();
        for (String macAddress : values) {
            macAddressList.add(macAddress);
        }

        DeviceResponse deviceResponse = CiscoISEUtils.createDeviceResponse(paging, selectedDevices, attributeFilters,
                macAddressList, null);

        Response response = null;
        try {
            Serializer serializer = new SafePersister();

            ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
            Writer writer = new OutputStreamWriter(plainOut, StandardCharsets.UTF_8);
            serializer.write(deviceResponse, writer);
            writer.close();
            byte[] content = plainOut.toByteArray();

            response = Response.ok(content).build();
        } catch (Exception e) {
            LOGGER.error("could not create cisco ise batchdevices response message", e);
            return Response.serverError().build();
        }
        return response;
    }

    // Pages over the database instead: it counts the matching devices first, then loads one window
    // of them at offset paging * maxQuerySize.
    private Response createResponseForCompliance(final Customer customer, final int pagingParam,
                                                 final int maxQuerySize, final String attributeFilter, final List<String> valueList) {
        int paging = pagingParam;

        String[] attributeFilters = null;
        if (!attributeFilter.equals(ATTRIBUTE_FILTER_ALL)) {
            attributeFilters = attributeFilter.split(ATTRIBUTE_SEPARATOR);
        }

        // Boolean.parseBoolean gives true only for "true", in any case; any other value selects
        // the not compliant states.
        boolean compliance = Boolean.parseBoolean(valueList.get(0));

        // Both the admin state and the compliance state count on each side: ALLOWED_* for
        // compliant, DENIED_* for not compliant.
        List<NACState> nacCompliant = Arrays.asList(new NACState[]{NACState.ALLOWED_BY_ADMIN,
                NACState.ALLOWED_BY_COMPLIANCE});
        List<NACState> nacNotCompliant = Arrays.asList(new NACState[]{NACState.DENIED_BY_ADMIN,
                NACState.DENIED_BY_COMPLIANCE});

        TypedQuery<Number> tq;

        // For an MTA customer, the "All" queries are given no customer parameter; other customers
        // are limited to their own customer id.
        if (customer.isMtaCustomer()) {
            tq = em.createNamedQuery("Device.countAllByNacStateAndPropertyKey", Number.class);
            tq.setParameter("param1", Arrays.asList(new String[]{"Wi-Fi MAC address"}));
            tq.setParameter("param2", (compliance ? nacCompliant : nacNotCompliant));
        } else {
            tq = em.createNamedQuery("Device.countByNacStateAndPropertyKey", Number.class);
            tq.setParameter("param1", Arrays.asList(new String[]{"Wi-Fi MAC address"}));
            tq.setParameter("param2", customer.getCustomerId());
            tq.setParameter("param3", (compliance ? nacCompliant : nacNotCompliant));
        }

        // The total is used only to decide whether another page follows.
        int countDevices = tq.getSingleResult().intValue();

        int from = paging * maxQuerySize;

        TypedQuery<Device> tqDevices;
        if (customer.isMtaCustomer()) {
            tqDevices = em.createNamedQuery("Device.selectAllByNacStateAndPropertyKey", Device.class);
            tqDevices.setParameter("param1", Arrays.asList(new String[]{"Wi-Fi MAC address"}));
            tqDevices.setParameter("param2", (compliance ? nacCompliant : nacNotCompliant));
        } else {
            tqDevices = em.createNamedQuery("Device.selectByNacStateAndPropertyKey", Device.class);
            tqDevices.setParameter("param1", Arrays.asList(new String[]{"Wi-Fi MAC address"}));
            tqDevices.setParameter("param2", customer.getCustomerId());
            tqDevices.setParameter("param3", (compliance ? nacCompliant : nacNotCompliant));
        }

        // With paging off, no maximum is set, and the whole result is returned from the offset.
        tqDevices.setFirstResult(from);
        if (maxQuerySize > 0) {
            tqDevices.setMaxResults(maxQuerySize);
        }

        List<Device> selectedDevices = tqDevices.getResultList();

        // Example: 25 devices, a size of 10. Page 1 checks 20 < 25 and answers 2; page 2 checks 30
        // < 25, which fails, and answers 0. With paging off, the answer is always 0.
        if (maxQuerySize > 0 && ((paging + 1) * maxQuerySize) < countDevices) {
            paging++;
        } else {
            paging = 0;
        }

        // No MAC list is passed here, since the devices come from the query and not from requested
        // MACs.
        DeviceResponse deviceResponse = CiscoISEUtils.createDeviceResponse(paging, selectedDevices, attributeFilters,
                null, null);

        Response response = null;
        try {

            Serializer serializer = new SafePersister();

            ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
            Writer writer = new OutputStreamWriter(plainOut, StandardCharsets.UTF_8);
            serializer.write(deviceResponse, writer);
            // Closing flushes the writer into plainOut before the bytes are read.
            writer.close();
            byte[] content = plainOut.toByteArray();

            response = Response.ok(content).build();
        } catch (Exception e) {
            LOGGER.error("could not create cisco ise batchdevices response message", e);
            return Response.serverError().build();
        }

        return response;
    }
}
