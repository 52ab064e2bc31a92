/*
 * Serves a plain-text list of MAC addresses that network access control clients should allow or
 * deny. handleRequest requires the mdm-signature header, reads the whole body as the command, and
 * finds customer ids from the signer's fingerprint. It tries a SHA-256 lookup first, then a SHA-1
 * lookup that also migrates the matched customers to the newer fingerprint. For the list command
 * it queries device MAC properties by NAC state, limited to those customers unless the MTA
 * customer id is among them, and writeResponse builds the config, allowed and denied sections.
 * Every handled failure is raised as a ClientApiOperationException that carries the HTTP status to
 * send.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.nac;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * NOT_SUPPORTED suspends any caller transaction, so the lookups, the migration and the queries in
 * this bean run outside one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class NacInterfaceBean {

    private static final Logger LOGGER = Logger.getLogger(NacInterfaceBean.class);

    /**
     * The body uses the host's line separator, so clients see "\r\n" or "\n" depending on the
     * server platform.
     */
    public static final String NEW_LINE = System.lineSeparator();

    /**
     * The body holds three sections in a fixed order: config, then compliant, then non-compliant.
     */
    private static final String HEADER_ALLOW = "---compliant---";
    private static final String HEADER_DENY = "---non-compliant---";
    private static final String HEADER_CONFIG = "---config---";
    private static final String CONFIG_KEY_REFRESH_LIST_INTERVAL = "refreshListInterval=";
    private static final String HEADER_CACHE_CONTROL = "Cache-Control";
    private static final String VALUE_CACHE_CONTROL_PRIVATE = "private";
    private static final String HEADER_MDM_SIGNATURE = "mdm-signature";
    private static final String CMD_LIST = "list";
    /**
     * Sent on every list response under the mdm-protocol-version header.
     */
    private static final String PROTO_VERSION = "1";
    private static final String HEADER_PROTO_VERSION = "mdm-protocol-version";
    /**
     * Devices in these states go into the compliant section. A device whose state is in neither
     * list appears in no section.
     */
    private static final List<NACState> ALLOWED_NAC_STATES = Collections.unmodifiableList(Arrays.asList(
            NACState.ALLOWED_BY_ADMIN, NACState.ALLOWED_BY_COMPLIANCE, NACState.GREEN_BY_ADMIN, NACState.GREEN_BY_COMPLIANCE
    ));
    /**
     * Yellow states count as denied, the same as red and denied states.
     */
    private static final List<NACState> DENIED_NAC_STATES = Collections.unmodifiableList(Arrays.asList(
            NACState.DENIED_BY_ADMIN, NACState.DENIED_BY_COMPLIANCE,
            NACState.RED_BY_ADMIN, NACState.RED_BY_COMPLIANCE,
            NACState.YELLOW_BY_ADMIN, NACState.YELLOW_BY_COMPLIANCE
    ));

    @PersistenceContext
    private EntityManager em;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private MdmSystemConfiguration config;

    public Response handleRequest(HttpServletRequest request)
    throws ClientApiOperationException {

        // An absent or empty header gives 403 before the body is read.
        String mdmSignature = request.getHeader(HEADER_MDM_SIGNATURE);

        if (StringUtils.isEmpty(mdmSignature)) {
            LOGGER.warn("could not find http header \"" + HEADER_MDM_SIGNATURE + "\" in request");

            Response response = Response.status(Response.Status.FORBIDDEN).build();

            throw new ClientApiOperationException(
                    "could not find http header \"" + HEADER_MDM_SIGNATURE + "\" in request",
                    response);
        }

        // read bytes from InputStream
        InputStream in = null;
        byte[] data = null;
        String command = null;

        // The entire body is the command and is compared literally with "list", so a body of
        // "list\n" is unknown and gets 400.
        try {
            in = request.getInputStream();
            data = readData(in);
            command = new String(data, StandardCharsets.UTF_8);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("received command is : " + command);
            }
        } catch (Exception e) {
            LOGGER.error("could not read request data", e);

            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();

            throw new ClientApiOperationException(
                    "could not read request data",
                    response);
        } finally {
            // The stream is closed whether or not reading succeeded.
            IOUtils.closeQuietly(in);
            in = null;
        }

        // accept V2 key primarily, fall back to V1 key
        List<Long> customerIds;

        // The raw body bytes are what the signature is checked against. An empty V2 result falls
        // through to V1, which throws 403 if it also finds nothing, so customerIds is never empty
        // after this block.
        customerIds = getCustomerIdsByFingerprintV2(mdmSignature, data);

        if(customerIds.isEmpty()) {
            customerIds = getCustomerIdsByFingerprintV1(mdmSignature, data);
        }

        // decide by received command
        if (CMD_LIST.equals(command)) {
            LOGGER.info("handling update list command");
            try {
                boolean queryAll = false;

                // The MTA customer is allowed to query all devices,
                // otherwise we must filter by customer id
                if(customerIds.contains(Customer.MTA_CUSTOMER_ID)) {
                    queryAll = true;
                }

                // These are two separate queries, one per section, and the same MAC can appear in
                // both if the stored properties allow it.
                List<String> allowed = getAllowedMACs(customerIds, queryAll);
                List<String> denied = getDeniedMACs(customerIds, queryAll);

                // write response
                return writeResponse(allowed, denied);
            } catch (Exception e) {
                // Any JPA or formatting failure in either query or in the response building gives
                // 500.
                LOGGER.error("cannot handle list command", e);

                Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();

                throw new ClientApiOperationException("cannot handle list command", response);
            }
        } else {
            // Signature and customer checks run before this branch, so an unknown command from an
            // unrecognised signer gets 403, not 400.
            LOGGER.warn("received command \"" + command + "\" is unknown");

            Response response = Response.status(Response.Status.BAD_REQUEST).build();

            throw new ClientApiOperationException("received command \"" + command + "\" is unknown", response);
        }
    }

    /**
     * Asks SignatureTools for the signer's fingerprint, passing the named digest algorithm and the
     * fixed "SMCNAC" argument. A null or empty result counts as a bad signature and gives 403, so
     * both lookups can stop the request before any fallback.
     */
    String extractFingerprint(String mdmSignature, byte[] data, String digestAlgorithm)
            throws ClientApiOperationException {
        String fingerprint = SignatureTools.retrieveSignersFingerprint(mdmSignature, data, "SMCNAC", digestAlgorithm);

        if (StringUtils.isEmpty(fingerprint)) {
            LOGGER.error("could not retrieve fingerprint or request signature is wrong");

            Response response = Response.status(Response.Status.FORBIDDEN).build();

            throw new ClientApiOperationException(
                    "could not retrieve fingerprint or request signature is wrong",
                    response);
        }
        return fingerprint;
    }

    /**
     * Looks customers up by the SHA-256 fingerprint. An empty list is returned without error so
     * the caller can fall back to V1, and only a DAO failure gives 500.
     */
    List<Long> getCustomerIdsByFingerprintV2(String mdmSignature, byte[] data)
    throws ClientApiOperationException {

        String fingerprint = extractFingerprint(mdmSignature, data, "SHA-256");

        List<Long> customerIds = null;

        try {
            customerIds = customerDAO.listCustomerIdsByNACFingerprintV2(fingerprint);

            LOGGER.info("found " + customerIds.size() + " customers with fingerprint \"" + fingerprint + "\"");

            return customerIds;
        } catch (Exception e) {
            LOGGER.error("failed to find customers with fingerprint \"" + fingerprint + "\"", e);

            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();

            throw new ClientApiOperationException(
                    "failed to find customers with fingerprint \"" + fingerprint + "\"",
                    response);
        }
    }

    /**
     * Looks customers up by the SHA-1 fingerprint. An empty result gives 403, and a match is
     * migrated before the ids are returned.
     */
    List<Long> getCustomerIdsByFingerprintV1(String mdmSignature, byte[] data)
    throws ClientApiOperationException {

        String fingerprint = extractFingerprint(mdmSignature, data, "SHA-1");

        List<Long> customerIds = null;

        try {
            customerIds = customerDAO.listCustomerIdsByLegacyNACFingerprintV1(fingerprint);

            LOGGER.info("found " + customerIds.size() + " customers with fingerprint \"" + fingerprint + "\"");
        } catch (Exception e) {
            LOGGER.error("failed to find customers with fingerprint \"" + fingerprint + "\"", e);

            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();

            throw new ClientApiOperationException(
                    "failed to find customers with fingerprint \"" + fingerprint + "\"",
                    response);
        }

        if (customerIds.isEmpty()) {
            LOGGER.info("could not find customer with fingerprint \"" + fingerprint + "\"");

            Response response = Response.status(Response.Status.FORBIDDEN).build();

            throw new ClientApiOperationException(
                    "could not find customer with fingerprint \"" + fingerprint + "\"",
                    response);
        }

        // migrate to V2 fingerprints
        try {
            // Migrating means the same signer should be found by the V2 lookup on later requests.
            // If migration fails, the whole request fails with 500 even though customers were
            // found.
            customerDAO.migrateNACFingerprintToV2(customerIds);
        }
        catch(Exception e) {
            LOGGER.error("Failed migrating to NAC fingerprint V2", e);

            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();

            throw new ClientApiOperationException("Failed migrating to NAC fingerprint V2", response);
        }

        return customerIds;
    }

    /**
     * For allowed ["AA-BB-CC-DD-EE-FF", "00-00-00-00-00-00"] and denied [] the body is
     * "---config---", "refreshListInterval=" followed by the configured value, "---compliant---",
     * "AA-BB-CC-DD-EE-FF" and "---non-compliant---", each ending with NEW_LINE, plus one closing
     * empty line.
     */
    private Response writeResponse(List<String> allowed, List<String> denied) {
        StringBuilder sb = new StringBuilder();

        // refresh list interval
        sb.append(HEADER_CONFIG).append(NEW_LINE);
        sb.append(CONFIG_KEY_REFRESH_LIST_INTERVAL);
        sb.append(config.getNacRefreshListInterval()).append(NEW_LINE);

        // list of allowed MAC addresses
        sb.append(HEADER_ALLOW).append(NEW_LINE);

        int allowCounter = 0;

        for (String allow : allowed) {
            // Blank entries and the all-zero MAC are skipped. The counters only feed the debug log
            // and do not change the body.
            if (StringUtils.isBlank(allow) || "00-00-00-00-00-00".equals(allow)) {
                continue;
            }

            allowCounter++;
            sb.append(allow).append(NEW_LINE);
        }

        LOGGER.debug(allowCounter + " MAC addresses are allowed");

        // list of denied MAC addresses
        sb.append(HEADER_DENY).append(NEW_LINE);

        int denyCounter = 0;

        for (String deny : denied) {
            if (StringUtils.isBlank(deny) || "00-00-00-00-00-00".equals(deny)) {
                continue;
            }

            denyCounter++;
            sb.append(deny).append(NEW_LINE);
        }

        LOGGER.debug(denyCounter + " MAC addresses are denied");

        // The extra separator leaves an empty line at the end of the body.
        sb.append(NEW_LINE);

        // The text is encoded as UTF-8 and the charset is named in the content type. Cache-Control
        // is set to private.
        return Response.ok(sb.toString().getBytes(StandardCharsets.UTF_8), "text/plain; charset=" + StandardCharsets.UTF_8.name())
                .header(HEADER_CACHE_CONTROL, VALUE_CACHE_CONTROL_PRIVATE)
                .header(HEADER_PROTO_VERSION, PROTO_VERSION)
                .build();
    }

    /**
     * Each property value is passed through DeviceUtils.denormalizeMacAdress and then split, so
     * one row can add several addresses. The result is not de-duplicated.
     */
    private List<String> getDeniedMACs(List<Long> customerIds, boolean queryAll) {

        TypedQuery<String> tq;

        if(queryAll) {
            // query all devices, this query is allowed for the MTA customer
            tq = em.createNamedQuery("DeviceProperty.selectAllMacByNacState", String.class);

            // The whole state list is bound as one parameter.
            tq.setParameter("param1", DENIED_NAC_STATES);
        }
        else {
            // filter by customer id
            tq = em.createNamedQuery("DeviceProperty.selectMacByNacStateAndCustomer", String.class);

            tq.setParameter("param1", DENIED_NAC_STATES);
            // param2 restricts rows to the given customers, so a non-MTA caller only sees its own
            // devices.
            tq.setParameter("param2", customerIds);
        }

        List<String> result = new ArrayList<>();

        for (String propValue : tq.getResultList()) {
            result.addAll(DeviceUtils.splitMacPropertyValue(DeviceUtils.denormalizeMacAdress(propValue)));
        }

        return result;
    }

    /**
     * Mirrors getDeniedMACs and differs only in the state list bound to param1.
     */
    private List<String> getAllowedMACs(List<Long> customerIds, boolean queryAll) {

        TypedQuery<String> tq;

        if(queryAll) {
            // The MTA customer is allowed to query all devices
            tq = em.createNamedQuery("DeviceProperty.selectAllMacByNacState", String.class);
            tq.setParameter("param1", ALLOWED_NAC_STATES);
        }
        else {
            // filter by customer id
            tq = em.createNamedQuery("DeviceProperty.selectMacByNacStateAndCustomer",
                    String.class);
            tq.setParameter("param1", ALLOWED_NAC_STATES);
            tq.setParameter("param2", customerIds);
        }

        List<String> result = new ArrayList<>();

        for (String propValue : tq.getResultList()) {
            result.addAll(DeviceUtils.splitMacPropertyValue(DeviceUtils.denormalizeMacAdress(propValue)));
        }

        return result;
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1. An empty body gives an empty
     * array, which decodes to "" and is then rejected as an unknown command once the signature
     * checks pass.
     */
    private byte[] readData(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        int read;
        byte[] buf = new byte[2048];

        while ((read = in.read(buf)) >= 0) {
            bout.write(buf, 0, read);
        }

        return bout.toByteArray();
    }
}
