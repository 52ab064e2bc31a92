/*
 * Authorizes the session token, then builds an MDM info reply from the configured query size and
 * API path, the customer's redirect URL property and the server version. The reply is serialized
 * as UTF-8 XML into the body of a 200 response. A rejected token yields 401 and a serialization
 * failure yields 500, both without a body.
 */
package com.dalvavio.mobilecontrol.server.ciscoise;

import com.dalvavio.mobilecontrol.server.ciscoise.mdm.MDMInfoResponse;
import com.dalvavio.mobilecontrol.server.ciscoise.tools.Authorization;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.serverinformation.ServerInformation;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Returns an {@link MDMInfoResponse}
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class,
        DebugRequestAndResponseInterceptor.class})
public class CiscoISEMdmInfoBean {

    /**
     * get the logger for this class
     */
    private static final Logger LOGGER = Logger.getLogger(CiscoISEMdmInfoBean.class);

    private static final String API_VERSION_1 = "1";
    private static final String API_VERSION_2 = "2";

    @Inject
    ServerInformation serverInformation;

    /**
     * Bean to authorize the User
     */
    @Inject
    private Authorization authorization;

    @Inject
    private MdmSystemConfiguration config;


    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getMdmInfo(final String auth, final String apiVersion) {

        // A null customer means the token was rejected; no configuration or server data is read
        // before this check.
        final Customer customer = this.authorization.authorizeSession(auth);

        if (customer == null) {
            CiscoISEMdmInfoBean.LOGGER.info("could not authorize session");
            final Response response = Response.status(Response.Status.UNAUTHORIZED).build();
            return response;
        }

        // set tiles for every bulk
        final int maxQuerySize = this.config.getCoreCiscoISEQuerySize();
        final String apiPath = this.config.getCoreCiscoISEApiPath();
        // This is read per customer, so customers on one server can get different redirect URLs.
        final String redirectUrl = customer.getPropertyValue("nac.ciscoise.redirectUrl");

        final String productVersion = this.serverInformation.getServerVersion();

        // Example: apiVersion null, "" or "1" gives "1"; "2" or any other value such as "3" gives
        // "2".
        String supportedApiVersion = API_VERSION_2;
        if (StringUtils.isEmpty(apiVersion) || API_VERSION_1.equals(apiVersion)) {
            supportedApiVersion = API_VERSION_1;
        }

        // get general MDM Info
        final MDMInfoResponse mdmInfoResponse = new MDMInfoResponse(redirectUrl, apiPath, maxQuerySize,
            productVersion, supportedApiVersion);

        // map mdmInfoResponse to a response Object
        Response response = null;
        try {
            final Serializer serializer = new SafePersister();
            final ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
            final Writer writer = new OutputStreamWriter(plainOut, StandardCharsets.UTF_8);
            serializer.write(mdmInfoResponse, writer);
            // The writer is closed before toByteArray so that its buffered characters are flushed
            // into plainOut; reading the bytes earlier could yield a truncated body.
            writer.close();
            final byte[] content = plainOut.toByteArray();
            response = Response.ok(content).build();
        } catch (final Exception e) {
            // Any exception from serializing or writing is logged with its cause and turned into
            // an empty 500 response.
            CiscoISEMdmInfoBean.LOGGER.error("could not create cisco ise mdm info response message", e);
            return Response.serverError().build();
        }

        return response;
    }
}
