/*
 * Maps the central-export migration API onto two beans: paths under the version-1 prefix call
 * CentralExportInterfaceBeanV1, and two paths under the version-2 prefix call
 * CentralExportInterfaceBeanV2. Every handler routes through withSession, which builds a
 * CentralExportSession from the Authorization and unique-flag headers and checks that the customer
 * UUID in the path matches it before any bean runs. The bean's Response is returned unchanged,
 * with no retry handler in between. All paths are assembled from shared CentralExportConstants, so
 * changing a constant changes the URL the endpoint listens on.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.centralexport;

import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_CONFIRM_FAILED_BINARY_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_CUSTOMER_UNLOCK_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_CUSTOMER_UUID;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_CUSTOMER_UUID_PATH_PART;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_IMPORT_PREVIEW_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_INDEX;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_INDEX_PATH_PART;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_LAST_SEGMENT;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_LAST_SEGMENT_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_MANAGEDOBJECT_UUID;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_MANAGEDOBJECT_UUID_PATH_PART;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_MIGRATE_BINARY_DATA_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_MIGRATE_BUSINESS_DATA_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_MIGRATE_DEVICE_DATA_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_MIGRATE_TOKEN_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_MIGRATION_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_POLL_BUSINESS_DATA_RESULT_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_POLL_DEP_SYNCH_STATE_PATH;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_VERSION_1;
import static com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportConstants.CLIENT_API_VERSION_2;

import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportInterfaceBeanV1;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportInterfaceBeanV2;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportSession;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.util.function.Function;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Migration endpoints of the central backend, called by CentralExportHttpClient of the exporting
 * server under "/client-api/centralexport/{version}/...". Every request carries the migration JWT
 * that this server issued in its exchange file (CentralExportManagerService.createTargetExchangeFile)
 * as bearer token and the unique flag of the exporting server; from both the session is built that
 * the beans check against the customer.
 */
@RequestScoped
@Path("/")
@Named("CentralExportInterface")
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class CentralExportInterface {

    private static final Logger LOGGER = Logger.getLogger(CentralExportInterface.class);
    // Package-private so other classes in this package can read the same header name.
    static final String UNIQUE_FLAG_HEADER = "x-smc-unique-flag";
    private static final String MEDIA_TYPE_V3 = "application/vnd.dalvavio-v3+json";
    // Each @Path below concatenates one of these prefixes with an operation path and
    // path-parameter parts.
    private static final String V1 = CLIENT_API_MIGRATION_PATH + CLIENT_API_VERSION_1;
    private static final String V2 = CLIENT_API_MIGRATION_PATH + CLIENT_API_VERSION_2;

    @Inject
    private CentralExportInterfaceBeanV1 beanV1;
    @Inject
    private CentralExportInterfaceBeanV2 beanV2;
    @Inject
    private MdmSystemConfiguration config;

    @POST
    @Path(V1 + CLIENT_API_IMPORT_PREVIEW_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response postImportPreview(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                      @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                      @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag,
                                      final byte[] data) {
        // The raw body goes to the bean unread; the bean returns the import preview answer.
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.getImportPreview(session, data));
    }

    @POST
    @Path(V1 + CLIENT_API_MIGRATE_BUSINESS_DATA_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response postBusinessDataV1(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                       @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                       @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag,
                                       final byte[] data) {
        // Version-1 business data upload; the version-2 variant further down goes to beanV2.
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.migrateBusinessData(session, data));
    }

    @POST
    @Path(V1 + CLIENT_API_MIGRATE_TOKEN_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response postThirdPartyToken(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                        @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                        @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag,
                                        @ObscureToLog final byte[] data) {
        // Unlike the other bodies, this one is also marked ObscureToLog, like the Authorization
        // header.
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.migrateThirdPartyToken(session, data));
    }

    // Binary data arrives in segments, each addressed by managed object UUID, index and a
    // last-segment flag.
    @POST
    @Path(V1 + CLIENT_API_MIGRATE_BINARY_DATA_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART + CLIENT_API_MANAGEDOBJECT_UUID_PATH_PART
            + CLIENT_API_INDEX_PATH_PART + CLIENT_API_LAST_SEGMENT_PATH)
    @Produces(MEDIA_TYPE_V3)
    public Response postBinarySegment(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                      @PathParam(CLIENT_API_MANAGEDOBJECT_UUID) final String managedObjectUUID,
                                      @PathParam(CLIENT_API_INDEX) final int index,
                                      @PathParam(CLIENT_API_LAST_SEGMENT) final boolean last,
                                      @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                      @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag,
                                      final byte[] data) {
        // All four path values and the segment bytes are handed to the bean unchanged.
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.migrateBinary(session, managedObjectUUID, index, last, data));
    }

    // Same path as the upload minus index and flag, answered by the bean's next segment index for
    // that managed object.
    @GET
    @Path(V1 + CLIENT_API_MIGRATE_BINARY_DATA_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART + CLIENT_API_MANAGEDOBJECT_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response getNextSegmentIndex(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                        @PathParam(CLIENT_API_MANAGEDOBJECT_UUID) final String managedObjectUUID,
                                        @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                        @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag) {
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.getNextSegmentIndex(session, managedObjectUUID));
    }

    // The only PUT; device data is sent whole in the body.
    @PUT
    @Path(V1 + CLIENT_API_MIGRATE_DEVICE_DATA_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response putDevice(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                              @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                              @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag,
                              final byte[] data) {
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.migrateDevice(session, data));
    }

    @POST
    @Path(V1 + CLIENT_API_CUSTOMER_UNLOCK_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response postCustomerUnlock(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                       @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                       @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag,
                                       final byte[] data) {
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.unlockCustomer(session, data));
    }

    // A polling GET with no body; the session alone identifies what is asked for.
    @GET
    @Path(V1 + CLIENT_API_POLL_DEP_SYNCH_STATE_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response getDepSynchState(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                     @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                     @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag) {
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.pollDepSynchState(session));
    }

    // The body is passed as is to the bean that confirms binaries reported as failed.
    @POST
    @Path(V1 + CLIENT_API_CONFIRM_FAILED_BINARY_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response postConfirmFailedBinaries(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                              @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                              @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag,
                                              final byte[] data) {
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV1.confirmFailedBinaries(session, data));
    }

    // Same operation path as postBusinessDataV1, told apart only by the version prefix.
    @POST
    @Path(V2 + CLIENT_API_MIGRATE_BUSINESS_DATA_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response postBusinessDataV2(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                       @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                       @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag,
                                       final byte[] data) {
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV2.migrateBusinessData(session, data));
    }

    // The path names the business data result, while the bean method called is pollDeviceGroupIds.
    @GET
    @Path(V2 + CLIENT_API_POLL_BUSINESS_DATA_RESULT_PATH + CLIENT_API_CUSTOMER_UUID_PATH_PART)
    @Produces(MEDIA_TYPE_V3)
    public Response getBusinessDataResult(@PathParam(CLIENT_API_CUSTOMER_UUID) final String customerUUID,
                                          @ObscureToLog @HeaderParam(HttpHeaders.AUTHORIZATION) final String authorization,
                                          @HeaderParam(UNIQUE_FLAG_HEADER) final String uniqueFlag) {
        // Like the other GETs, only the session is passed to the bean.
        return withSession(customerUUID, authorization, uniqueFlag, session -> beanV2.pollDeviceGroupIds(session));
    }

    // A request without a valid migration JWT for the customer of the path gets 401 and never
    // reaches a bean.
    private Response withSession(String customerUUID, String authorization, String uniqueFlag, Function<CentralExportSession, Response> call) {
        // The factory may return null, for example for a header it cannot turn into a session;
        // that case is handled below.
        CentralExportSession session = CentralExportSessionFactory.createSession(config, authorization, uniqueFlag);
        // The path UUID is always set by route matching; a token issued for customer X used on the
        // path of customer Y gets 401 even though the token itself is valid.
        if (session == null || !customerUUID.equals(session.getCustomerUuid())) {
            // Only the path UUID is logged, no header value.
            LOGGER.info("rejecting central export request for customer " + customerUUID + ", no valid migration token for this customer");
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // The bean runs only after the check passes, and its Response is returned unchanged.
        return call.apply(session);
    }
}
