/*
 * Sends migration data from this server to a central service over HTTPS and reads its replies, one
 * request per public method. Each method first decrypts and validates the customer's migration
 * JWT. It builds the URL from the host derived from that token and its centralCustomerId claim,
 * then opens the connection through openHttpConnection, which sets the timeouts, a POST default,
 * the bearer token and the unique-flag header. Methods then write a JSON or binary body or switch
 * to GET, turn 401 and other non-200 statuses into CentralConnectionException, parse the reply
 * where one is expected, and disconnect in a finally block. Only sendBusinessDataToCentral raises
 * the rollback subclass.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import static com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectReader;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportCustomerUnlockJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportImportPreviewJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportImportPreviewResultJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultV2JSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportDeviceJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.MigrationJwtProcessingException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jwk.CentralMigrationJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.jwt.JwtUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.ejb.ApplicationException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Central export functionality, all methods that interact via https with central
 * for export.
 */
@Stateless
@Interceptors({
    DebugMethodCallInterceptor.class
})
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class CentralExportHttpClient {

    // First path element after the host; buildBasicPath appends it and then /centralexport to
    // every URL built here.
    private static final String CLIENT_API_PATH = "/client-api";
    private static final String HTTPS = "https://";
    private static final Logger LOGGER = Logger.getLogger(CentralExportHttpClient.class);
    // Log texts shared by the catch blocks; each handler logs one of them at debug level and the
    // exception itself at error level before wrapping it.
    private static final String LOG_IO_ERROR = "Error while reading data from central";
    private static final String LOG_CENTRAL_CONNECTION_ERROR = "Error while connecting to central";
    private static final String LOG_JWT_ERROR = "Failed to process JWT";
    // Connect timeout in milliseconds (one second). openHttpConnection also derives the default
    // read timeout from it: 1000 * 300 = 300000 ms, i.e. five minutes.
    final static int TIMEOUT_MS = 1000;
    // Prefix for the Authorization header with its trailing space included, so the serialized JWT
    // is appended directly to give Bearer followed by the token.
    final static String AUTHORIZATION_HEADER_VALUE = "Bearer ";

    // Supplies the raw connections that openHttpConnection then configures.
    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    // config and publicKeyProvider are only handed on to
    // CustomerUtils.decryptValidatedMigrationJwt, which yields the token every request depends on.
    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private CentralMigrationJsonWebKeyProvider publicKeyProvider;

    // Used only by confirmBinariesUploadedInCentral, the one method that receives a customer id
    // instead of a Customer.
    @Inject
    private CustomerDAO customerDAO;

    /**
     * @param customer
     * @param importPreviewJSON
     * @return data from central to use in preview
     * @throws CentralConnectionException
     */
    public CentralExportImportPreviewResultJSON getCentralPreviewData(Customer customer,
            CentralExportImportPreviewJSON importPreviewJSON) throws CentralConnectionException {
        // Stays null until the 200 body is parsed; every failure path throws, so null is returned
        // only if Jackson maps the body itself to null, as it does for a JSON null literal.
        CentralExportImportPreviewResultJSON result = null;
        HttpURLConnection connection = null;

        try {
            // The decoded token drives the whole request: it yields the host and the central
            // customer id, and the same token is re-serialized into the Authorization header.
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v1"); //version
            url.append("/import-previews");
            url.append("/");
            // The centralCustomerId claim is the last path segment, giving
            // .../centralexport/v1/import-previews/<centralCustomerId>.
            url.append(trustedJwt.getClaim("centralCustomerId").asString());

            // Opens a POST connection; the customer's centralexport.uniqueflag property is sent as
            // the x-smc-unique-flag header.
            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));

            byte[] previewData = OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(importPreviewJSON);

            // The body must be written before the status is read; getResponseCode then completes
            // the request and waits for central's reply.
            connection.getOutputStream().write(previewData);

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {

                // A 401 becomes an UnautorizedException cause so callers can tell rejected
                // credentials apart from other statuses; its response code stays 0.
                if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                    throw new CentralConnectionException(new UnautorizedException());
                }

                // Any other non-200 status, e.g. 500, is kept and returned by getResponseCode().
                throw new CentralConnectionException(connection.getResponseCode());
            }

            result = OBJECT_MAPPER_UNCONFIGURED.readValue(connection.getInputStream(), CentralExportImportPreviewResultJSON.class);
        } catch (HttpConnectionException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (JsonProcessingException e) {
            // JsonProcessingException extends IOException, so this handler must precede the
            // IOException one; it covers serializing the preview request and parsing the reply.
            LOGGER.error("Error while parsing CentralExportImportPreviewResultJSON", e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (MigrationJwtProcessingException e) {
            LOGGER.error(LOG_JWT_ERROR, e);
            throw new CentralConnectionException(e);
        } catch (CentralConnectionException e) {
            // Status exceptions thrown inside the try land here and are rethrown unchanged;
            // without this handler the Exception catch below would wrap them again and hide the
            // response code in a cause.
            LOGGER.error(e);
            throw e;
        } catch (Exception e) {
            // Any remaining failure, runtime exceptions included, is wrapped so this method only
            // ever throws CentralConnectionException.
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                // Releases the connection whether the request succeeded or threw.
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * @param customer
     * @param centralExportJSON
     * @throws CentralConnectionException
     */
    public void sendBusinessDataToCentral(
            Customer customer,
            CentralExportJSON centralExportJSON) throws CentralConnectionException {
        HttpURLConnection connection = null;

        // Unlike the other methods, every failure here is raised as
        // CentralConnectionExceptionRollback, the subclass annotated for rollback.
        try {
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            // Posts to v2 of the data-migrations resource; pollForMigrationState reads the
            // matching v2 data-migration-results resource.
            url.append("/v2"); //version
            url.append("/data-migrations");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());

            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));

            // timout after 1 hour
            connection.setReadTimeout(3600000);

            // Logs the whole export object at info level through its toString before it is
            // serialized.
            LOGGER.info(centralExportJSON);

            byte[] data = OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(centralExportJSON);
            connection.getOutputStream().write(data);

            // Statuses are checked in order 401, then 413, then any other non-200. A 413 without
            // an error stream skips the second check and is reported by the last one with code
            // 413.
            if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                throw new CentralConnectionExceptionRollback(new UnautorizedException());
            }

            // request entity too large
            if (HttpURLConnection.HTTP_ENTITY_TOO_LARGE == connection.getResponseCode()
                    && connection.getErrorStream() != null) {

                // Central's error body is read as UTF-8. A non-blank body becomes a
                // CentralExportValidationException carrying that text; a blank one yields an
                // exception holding only the code 413.
                String errorResponseJson
                        = IOUtils.toString(connection.getErrorStream(), StandardCharsets.UTF_8);
                if (StringUtils.isNotBlank(errorResponseJson)) {
                    throw new CentralConnectionExceptionRollback(new CentralExportValidationException(errorResponseJson));
                } else {
                    throw new CentralConnectionExceptionRollback(connection.getResponseCode());
                }
            }

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new CentralConnectionExceptionRollback(connection.getResponseCode());
            }

        } catch (HttpConnectionException e) {
            // The status exceptions thrown in the try are not instances of these three types, so
            // they pass these handlers untouched and keep their rollback subclass.
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionExceptionRollback(e);
        } catch (IOException e) {
            // Serialization errors from writeValueAsBytes are IOExceptions and are wrapped here as
            // well.
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionExceptionRollback(e);
        } catch (MigrationJwtProcessingException e) {
            LOGGER.error(LOG_JWT_ERROR, e);
            throw new CentralConnectionExceptionRollback(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Reads the current migration result with a GET to
    // v2/data-migration-results/<centralCustomerId> and parses the 200 body into
    // CentralExportResultV2JSON; parse errors are IOExceptions and are wrapped like read failures.
    public CentralExportResultV2JSON pollForMigrationState(Customer customer) throws CentralConnectionException {
        CentralExportResultV2JSON result = null;
        HttpURLConnection connection = null;

        try {
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v2"); //version
            url.append("/data-migration-results");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());

            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));
            // Replaces the POST default from openHttpConnection. It must come before
            // getResponseCode connects, because the method cannot be changed afterwards; no body
            // is written.
            connection.setRequestMethod("GET");

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                    throw new CentralConnectionException(new UnautorizedException());
                }

                throw new CentralConnectionException(connection.getResponseCode());
            }

            result = OBJECT_MAPPER_UNCONFIGURED.readValue(connection.getInputStream(), CentralExportResultV2JSON.class);
        } catch (HttpConnectionException | MigrationJwtProcessingException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    // Posts the third-party token payload to v1/migrate-token/<centralCustomerId>; any 200 counts
    // as success and no reply body is read.
    public void sendTokensToCentral(Customer customer, CentralExport3rdPartyTokenJson tokenJson) throws CentralConnectionException {
        HttpURLConnection connection = null;

        try {
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v1"); //version
            url.append("/migrate-token");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());

            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));

            byte[] data = OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(tokenJson);
            connection.getOutputStream().write(data);

            if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                throw new CentralConnectionException(new UnautorizedException());
            }

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new CentralConnectionException(connection.getResponseCode());
            }

        } catch (HttpConnectionException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (JsonProcessingException e) {
            // This handler precedes the IOException one because JsonProcessingException extends
            // it; here it can only come from serializing tokenJson.
            LOGGER.debug("Error while parsing CentralExport3rdPartyTokenJson");
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (MigrationJwtProcessingException e) {
            LOGGER.error(LOG_JWT_ERROR, e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Common method to initialize the HttpConnection for 'our' central web service
     *
     * @param url of the IP and method we are trying to access
     * @param trustedJwt
     * @return initialized http connection
     * @throws HttpConnectionException in case some initialization could not be done (e.g. JWT encryption)
     */
    protected HttpURLConnection openHttpConnection(String url,
            DecodedJWT trustedJwt,
            String uniqueFlag) throws HttpConnectionException {
        try {
            // Every failure while opening or configuring, including a ProtocolException from
            // setRequestMethod, is turned into HttpConnectionException by the catch below.
            HttpURLConnection connection = httpConnectionFactory.openHttpConnection(url, false);

            connection.setConnectTimeout(TIMEOUT_MS);
            // 300 * TIMEOUT_MS = 300000 ms (five minutes) per read; sendBusinessDataToCentral
            // raises this to one hour on its own connection.
            connection.setReadTimeout(TIMEOUT_MS * 300);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            // Enables a request body. POST is only a default; GET and PUT callers replace it
            // before the connection is made.
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "application/vnd.dalvavio-v3+json");
            connection.setRequestMethod("POST");
            // The decoded token is turned back into its compact string form and sent after the
            // Bearer prefix.
            connection.setRequestProperty("Authorization", AUTHORIZATION_HEADER_VALUE + JwtUtils.jwtToString(trustedJwt));
            connection.setRequestProperty("x-smc-unique-flag", uniqueFlag);

            return connection;
        } catch (Exception e) {
            // wrap all exception into our http connection exception
            throw new HttpConnectionException("could not open http connection", e);
        }
    }

    // Uploads one binary segment of a managed object. index and isLastSegment become path
    // segments, so the final segment at index 3 ends the URL with
    // .../managedobjects/<managedObjectUUID>/indices/3/true.
    public void sendAppBinaryToCentral(Customer customer, byte[] segment,
            int index, boolean isLastSegment, String managedObjectUUID) throws CentralConnectionException {
        HttpURLConnection connection = null;

        try {
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v1"); //version
            url.append("/binary-migrations");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());
            url.append("/managedobjects");
            url.append("/");
            url.append(managedObjectUUID);
            url.append("/indices");
            url.append("/");
            url.append(index);
            url.append("/");
            url.append(String.valueOf(isLastSegment));

            LOGGER.debug("Open connection to: " + url.toString());

            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Content-Length is the segment size in bytes, e.g. 2048 for a 2048-byte segment.
            connection.setRequestProperty("Content-Length", String.valueOf(segment.length));

            //write binary segment to central
            IOUtils.write(segment, connection.getOutputStream());

            if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                throw new CentralConnectionException(new UnautorizedException());
            }

            // A 204 reply is reported as an ObjectNotFoundException cause rather than as a status
            // code.
            if (HttpURLConnection.HTTP_NO_CONTENT == connection.getResponseCode()) {
                throw new CentralConnectionException(new ObjectNotFoundException());
            }

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new CentralConnectionException(connection.getResponseCode());
            }

        } catch (HttpConnectionException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (MigrationJwtProcessingException e) {
            LOGGER.error(LOG_JWT_ERROR, e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @param customer
     * @param managedObjectUUID
     * @return index to be used for next segment upload
     * @throws CentralConnectionException
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int requestSegmentIndex(Customer customer, String managedObjectUUID) throws CentralConnectionException {
        // Runs under TransactionAttributeType.REQUIRED instead of the class default NOT_SUPPORTED,
        // so the container joins the caller's transaction or starts one around this call.
        HttpURLConnection connection = null;

        try {
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v1"); //version
            url.append("/binary-migrations");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());
            url.append("/managedobjects");
            url.append("/");
            url.append(managedObjectUUID);

            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));
            // GET replaces the POST default before connecting; nothing is written to the request.
            connection.setRequestMethod("GET");

            // Non-200 replies are mapped in this order: 204 to an ObjectNotFoundException cause,
            // 401 to an UnautorizedException cause, anything else to a code-only exception.
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                if (HttpURLConnection.HTTP_NO_CONTENT == connection.getResponseCode()) {
                    throw new CentralConnectionException(new ObjectNotFoundException());
                }

                if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                    throw new CentralConnectionException(new UnautorizedException());
                }

                throw new CentralConnectionException(connection.getResponseCode());
            }

            // The body is read as UTF-8 text and parsed as a plain integer, e.g. a body of 5 gives
            // index 5 for the next upload. Whitespace or non-numeric text makes Integer.valueOf
            // throw NumberFormatException, which none of the handlers below catch.
            StringWriter writer = new StringWriter();
            IOUtils.copy(connection.getInputStream(), writer, StandardCharsets.UTF_8);
            return Integer.valueOf(writer.toString());
        } catch (HttpConnectionException | MigrationJwtProcessingException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * @param customer
     * @param deviceJSON
     * @return id of central device
     * @throws CentralConnectionException
     */
    public Long sendDeviceToCentral(Customer customer, CentralExportDeviceJSON deviceJSON) throws CentralConnectionException {
        HttpURLConnection connection = null;

        try {
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v1"); //version
            url.append("/device-migrations");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());

            // The POST default set here is replaced by PUT below, after chunked mode is set and
            // before the output stream is opened.
            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));

            // send content in 2048 byte chunks, this removes need to buffering rest-call content
            // and minimizes memory consumption
            connection.setChunkedStreamingMode(2048);

            connection.setRequestMethod("PUT");

            byte[] deviceData = OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(deviceJSON);

            IOUtils.write(deviceData, connection.getOutputStream());

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                    throw new CentralConnectionException(new UnautorizedException());
                }

                throw new CentralConnectionException(connection.getResponseCode());
            }

            StringWriter writer = new StringWriter();
            IOUtils.copy(connection.getInputStream(), writer, StandardCharsets.UTF_8);
            // The reply body is the central device id as decimal text, e.g. 12345 becomes 12345L.
            // A non-numeric body throws NumberFormatException, which passes the handlers below.
            return Long.valueOf(writer.toString());
        } catch (HttpConnectionException | MigrationJwtProcessingException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Runs under a REQUIRED transaction like requestSegmentIndex. The unlock payload is posted to
    // v1/customer-unlocks/<centralCustomerId>, and a 200 reply, whose body is not read, counts as
    // success.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void sendUnlockCustomerToCentral(Customer customer, CentralExportCustomerUnlockJSON unlockJSON) throws CentralConnectionException {
        HttpURLConnection connection = null;
        try {
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v1"); //version
            url.append("/customer-unlocks");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());

            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));
            byte[] data = OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(unlockJSON);
            connection.getOutputStream().write(data);

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {

                if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                    throw new CentralConnectionException(new UnautorizedException());
                }
                throw new CentralConnectionException(connection.getResponseCode());
            }

        } catch (HttpConnectionException | MigrationJwtProcessingException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * @param customer
     * @return raw response body from central
     */
    public String pollForDepSyncState(Customer customer) throws CentralConnectionException {
        HttpURLConnection connection = null;

        try {
            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v1"); //version
            url.append("/dep-synch-states");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());

            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));
            // GET replaces the POST default; no body is sent for this poll.
            connection.setRequestMethod("GET");

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                    throw new CentralConnectionException(new UnautorizedException());
                }
                throw new CentralConnectionException(connection.getResponseCode());
            }

            // The 200 body is returned as an unparsed UTF-8 string, so the caller is responsible
            // for interpreting it.
            StringWriter writer = new StringWriter();
            IOUtils.copy(connection.getInputStream(), writer, StandardCharsets.UTF_8);
            return writer.toString();
        } catch (HttpConnectionException | MigrationJwtProcessingException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Loads the customer itself from customerId. The lookup sits outside the try, so its failures
    // are not turned into CentralConnectionException and occur before any connection is opened.
    public List<String> confirmBinariesUploadedInCentral(List<String> appUUIDs, Long customerId) throws CentralConnectionException {
        HttpURLConnection connection = null;
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);

        try {

            DecodedJWT trustedJwt = CustomerUtils.decryptValidatedMigrationJwt(config, publicKeyProvider, customer);

            StringBuilder url = buildBasicPath(trustedJwt);

            url.append("/v1"); //version
            url.append("/confirm-failed-binaries");
            url.append("/");
            url.append(trustedJwt.getClaim("centralCustomerId").asString());

            LOGGER.debug("Open connection to: " + url.toString());

            connection = openHttpConnection(url.toString(), trustedJwt, customer.getPropertyValue("centralexport.uniqueflag"));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            // The UUID list is sent as a JSON array of strings, and Content-Length is set to its
            // byte count.
            byte[] appData = OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(appUUIDs);

            connection.setRequestProperty("Content-Length", String.valueOf(appData.length));
            //write app UUID list to central
            IOUtils.write(appData, connection.getOutputStream());

            // there was an error communicating with central?
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                if (HttpURLConnection.HTTP_UNAUTHORIZED == connection.getResponseCode()) {
                    throw new CentralConnectionException(new UnautorizedException());
                }

                throw new CentralConnectionException(connection.getResponseCode());
            }

            // The reply must be a JSON array of strings, e.g. ["a","b"] yields a two-element list;
            // the anonymous TypeReference keeps the element type visible to Jackson.
            ObjectReader reader = OBJECT_MAPPER_UNCONFIGURED.readerFor(new TypeReference<List<String>>() {
            });

            return reader.readValue(connection.getInputStream());

        } catch (HttpConnectionException | MigrationJwtProcessingException e) {
            LOGGER.debug(LOG_CENTRAL_CONNECTION_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } catch (IOException e) {
            LOGGER.debug(LOG_IO_ERROR);
            LOGGER.error(e);
            throw new CentralConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     *
     * @return HTTPS and FQDN configured in
     * {@link CentralExportUtils#buildCentralMigrationServerFqdn(DecodedJWT)} and
     * "/client-api" followed by "/centralexport" path element.
     */
    private StringBuilder buildBasicPath(DecodedJWT trustedJwt) {
        StringBuilder url = new StringBuilder();

        url.append(HTTPS);
        url.append(CentralExportUtils.buildCentralMigrationServerFqdn(trustedJwt));
        url.append(CLIENT_API_PATH);
        url.append("/centralexport");

        return url;
    }

    // Checked exception that the public methods here use for failures, carrying either an HTTP
    // status code or a wrapped cause.
    public static class CentralConnectionException extends Exception {

        private static final long serialVersionUID = -3307923843946209953L;

        /**
         * Set only by the int constructor; when the exception wraps a cause such as
         * UnautorizedException it stays 0.
         */
        private int responseCode;

        public CentralConnectionException(int httpResponseCode) {
            super("Connection failed with response code: " + httpResponseCode);
            this.responseCode = httpResponseCode;
        }

        public CentralConnectionException(Throwable t) {
            super(t);
        }

        public int getResponseCode() {
            return responseCode;
        }
    }

    // Special class to ensure rollback in case transaction was started with
    // txtype = TransactionAttribute.REQUIRED
    @ApplicationException(rollback = true)
    public static class CentralConnectionExceptionRollback extends CentralConnectionException {

        private static final long serialVersionUID = 1809590474998372945L;

        /**
         * Only sendBusinessDataToCentral throws this subclass. Because it extends
         * CentralConnectionException, handlers for the base type still catch it and
         * getResponseCode still works.
         */
        public CentralConnectionExceptionRollback(int httpResponseCode) {
            super(httpResponseCode);
        }

        public CentralConnectionExceptionRollback(Throwable t) {
            super(t);
        }

    }

}
