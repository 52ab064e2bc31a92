/*
 * Wraps Microsoft Graph REST calls for device app management: it lists, reads, creates, patches
 * and deletes iOS and Android app protection policies, assigns them to apps and groups, and looks
 * up users, groups and store apps. Each public method builds a resource path from the constants
 * and turns it into a GET, POST, PATCH or DELETE request through the request-building helpers,
 * which prepend the configured Graph base URL and add bearer and Accept headers. The request is
 * then passed to requestWithPossibleJsonResponse. That method maps a 429 to a throttling
 * exception, maps other non-success codes to a Graph API exception, and otherwise parses the body
 * into a JsonObject. List results are read from the response's "value" array and converted by the
 * entity classes' fromJsonArray methods; the bean keeps no mutable state beyond its two injected
 * collaborators.
 */
package com.dalvavio.mobilecontrol.server.commons.azure;

import com.dalvavio.mobilecontrol.server.commons.azure.entities.AndroidManagedAppProtection;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.AzureUser;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.Group;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.GroupAssignment;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.IosManagedAppProtection;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.ManagedAppPolicy;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.MobileApp;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.MobileAppAssignment;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.http.NextGenHttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpMessage;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.jboss.logging.Logger;

/**
 * A stateless EJB whose calls run outside any container transaction (NOT_SUPPORTED), since the
 * work here is remote HTTP and nothing transactional; every business method also passes through
 * the debug interceptor.
 */
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class MicrosoftGraphAPI {

    /**
     * Graph returns collections wrapped in an object whose array sits under this key, so every
     * list method reads this member before converting.
     */
    private static final String JSON_VALUE = "value";
    private static final Logger LOGGER = Logger.getLogger(MicrosoftGraphAPI.class);

    /**
     * HttpStatus has no constant for 429, so the code is defined here and compared against in
     * handleRetryAfterHeader.
     */
    public static final int HTTP_TOO_MANY_REQUEST = 429;
    private static final String RETRY_AFTER_HEADER_FIELD = "Retry-After";
    /**
     * The trailing space is required: prepareHeaders concatenates the token directly after it to
     * form "Bearer <token>".
     */
    public static final String BEARER = "Bearer ";

    private static final String APPLICATION_JSON = "application/json";

    /**
     * The segments below are appended after a policy path and id, e.g. the Android protections
     * path + "abc" + "/assign" targets the assign action of policy abc.
     */
    private static final String RESOURCE_APPS = "/apps";
    private static final String RESOURCE_GROUP_ASSIGNMENTS = "/assignments";
    private static final String RESOURCE_TARGETED_APPS_ASSIGNMENT = "/targetApps";
    private static final String RESOURCE_ACTION_GROUP_ASSIGN = "/assign";
    /**
     * The policy collection paths end with a slash so a policy id can be concatenated straight
     * onto them; they have no leading slash, and the create helpers add no separator between base
     * URL and resource.
     */
    private static final String RESOURCE_ANDROID_MANAGED_APP_PROTECTIONS = "v1.0/deviceAppManagement/androidManagedAppProtections/";
    private static final String RESOURCE_IOS_MANAGED_APP_PROTECTIONS = "v1.0/deviceAppManagement/iosManagedAppProtections/";
    private static final String RESOURCE_LIST_MANAGED_APP_POLICIES = "v1.0/deviceAppManagement/managedAppPolicies/";
    /**
     * Spaces in the filter and orderby are already percent-encoded as %20 because the string goes
     * into the URL as is, with no further encoding.
     */
    private static final String RESOURCE_LIST_MANAGED_APP_POLICIES_QUERY = RESOURCE_LIST_MANAGED_APP_POLICIES
            + "?$filter=isof('microsoft.graph.iosManagedAppProtection')%20or%20isof('microsoft.graph.androidManagedAppProtection')"
            + "&$orderby=displayName%20asc";
    private static final String RESOURCE_LIST_GROUPS = "v1.0/groups?$select=id,description,displayName"
            + "&$orderby=displayName%20asc";
    private static final String RESOURCE_LIST_IOS_APPS = "v1.0/deviceAppManagement/mobileApps?$filter=isof('microsoft.graph.managedIOSStoreApp')%20or%20isof('microsoft.graph.iosStoreApp')&$orderby=displayName%20asc";
    private static final String RESOURCE_LIST_ANDROID_APPS = "v1.0/deviceAppManagement/mobileApps?$filter=isof('microsoft.graph.managedAndroidStoreApp')%20or%20isof('microsoft.graph.androidStoreApp')&$orderby=displayName%20asc";
    /**
     * Ends with an open "$filter=" to which listUser appends its startswith clauses.
     */
    private static final String RESOURCE_LIST_USERS = "v1.0/users?$select=id,displayName,mail,givenName,surname,userPrincipalName&$filter=";
    private static final String RESOURCE_GET_USER_BY_ID = "v1.0/users/%s?$select=id,displayName,mail,givenName,surname,userPrincipalName,userType";
    private static final String RESOURCE_GET_USER_BY_EMAIL = "v1.0/users/%s";
    /**
     * The placeholder sits inside single quotes, so callers must double embedded quotes and
     * URL-encode the value before formatting, as getGroupByName does.
     */
    private static final String RESOURCE_LIST_GROUP = "v1.0/groups?$select=displayName,id&$filter=startswith(displayName,'%s')";
    private static final String RESOURCE_LIST_GROUP_FOR_USER = "v1.0/users/%s/memberOf?$select=displayName,id";
    /**
     * First placeholder is the property name, second the already escaped and encoded search
     * prefix.
     */
    private static final String RESOURCE_LIST_FIELD_SEARCH = "startswith(%s,'%s')";

    /**
     * Supplies the Graph base URL that each request-building helper prefixes to its resource path.
     */
    @Inject
    private MdmSystemConfiguration config;

    /**
     * Used to obtain a new HTTP client for every request; the client is closed when the request
     * finishes.
     */
    @Inject
    private NextGenHttpConnectionFactory ngConnectionFactory;

    /**
     * The sessionId is used directly as the bearer token; the query restricts the result to iOS
     * and Android protection policies sorted by display name.
     */
    public List<ManagedAppPolicy> listManagedAppPolicies(String sessionId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        JsonObject jsonObject;
        jsonObject = requestWithPossibleJsonResponse(
                createGetRequest(RESOURCE_LIST_MANAGED_APP_POLICIES_QUERY, sessionId));
        return ManagedAppPolicy.fromJsonArray(jsonObject.getJsonArray(JSON_VALUE));
    }

    /**
     * The response body, if any, is ignored; success is signalled only by the absence of an
     * exception.
     */
    public void deleteManagedAppPolicy(String sessionId, String policyId)
            throws IOException, MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException {
        requestWithPossibleJsonResponse(
                createDeleteRequest(RESOURCE_LIST_MANAGED_APP_POLICIES + policyId, sessionId));
    }

    /**
     * The platform-specific public methods below differ only in the collection path they pass to
     * the shared package-private helpers.
     */
    public List<MobileAppAssignment> getAndroidManagedAppProtectionPolicyApps(String sessionId, String policyId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return getManagedAppProtectionPolicyApps(sessionId, RESOURCE_ANDROID_MANAGED_APP_PROTECTIONS, policyId);
    }

    public AndroidManagedAppProtection getAndroidManagedAppProtection(String sessionId, String policyId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return AndroidManagedAppProtection.fromJsonObject(requestWithPossibleJsonResponse(
                createGetRequest(RESOURCE_ANDROID_MANAGED_APP_PROTECTIONS + policyId, sessionId)));
    }

    /**
     * POSTs to the collection path without an id; the new policy's identity comes from Graph and
     * the response object is discarded.
     */
    public void createAndroidManagedAppProtection(String sessionId, AndroidManagedAppProtection policy)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        requestWithPossibleJsonResponse(createPostRequest(RESOURCE_ANDROID_MANAGED_APP_PROTECTIONS, sessionId,
                policy.toJsonObject()));
    }

    /**
     * The policy must carry its id, because the PATCH target is the collection path plus
     * policy.getId().
     */
    public void patchAndroidManagedAppProtection(String sessionId, AndroidManagedAppProtection policy)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        requestWithPossibleJsonResponse(createPatchRequest(
                RESOURCE_ANDROID_MANAGED_APP_PROTECTIONS + policy.getId(), sessionId, policy.toJsonObject()));
    }

    /**
     * Delegates to policyAppAssignment, which rejects a null list or blank policy id before any
     * request is sent.
     */
    public void androidAppProtectionAppAssignment(String sessionId, String policyId, List<MobileAppAssignment> apps)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        policyAppAssignment(sessionId, policyId, RESOURCE_ANDROID_MANAGED_APP_PROTECTIONS, apps);
    }

    public void androidAppProtectionGroupAssignment(String sessionId, String policyId, List<GroupAssignment> groups)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        policyGroupAssignment(sessionId, policyId, RESOURCE_ANDROID_MANAGED_APP_PROTECTIONS, groups);
    }

    public List<GroupAssignment> getAndroidAppProtectionGroupAssignments(String sessionId, String policyId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return getAppProtectionGroupAssignments(sessionId, RESOURCE_ANDROID_MANAGED_APP_PROTECTIONS, policyId);

    }

    public List<MobileAppAssignment> getIosManagedAppProtectionPolicyApps(String sessionId, String policyId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return getManagedAppProtectionPolicyApps(sessionId, RESOURCE_IOS_MANAGED_APP_PROTECTIONS, policyId);
    }

    public IosManagedAppProtection getIosManagedAppProtection(String sessionId, String policyId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return IosManagedAppProtection.fromJsonObject(
                requestWithPossibleJsonResponse(createGetRequest(RESOURCE_IOS_MANAGED_APP_PROTECTIONS + policyId, sessionId)));
    }

    public void createIosManagedAppProtection(String sessionId, IosManagedAppProtection policy)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        requestWithPossibleJsonResponse(
                createPostRequest(RESOURCE_IOS_MANAGED_APP_PROTECTIONS, sessionId, policy.toJsonObject()));
    }

    public void patchIosManagedAppProtection(String sessionId, IosManagedAppProtection policy)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        requestWithPossibleJsonResponse(
                createPatchRequest(RESOURCE_IOS_MANAGED_APP_PROTECTIONS + policy.getId(), sessionId, policy.toJsonObject()));
    }

    public void iosAppProtectionAppAssignment(String sessionId, String policyId, List<MobileAppAssignment> apps)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        policyAppAssignment(sessionId, policyId, RESOURCE_IOS_MANAGED_APP_PROTECTIONS, apps);
    }

    public void iosAppProtectionGroupAssignment(String sessionId, String policyId, List<GroupAssignment> groups)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        policyGroupAssignment(sessionId, policyId, RESOURCE_IOS_MANAGED_APP_PROTECTIONS, groups);
    }

    public List<GroupAssignment> getIosAppProtectionGroupAssignments(String sessionId, String policyId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return getAppProtectionGroupAssignments(sessionId, RESOURCE_IOS_MANAGED_APP_PROTECTIONS, policyId);
    }

    public List<Group> getGroups(String sessionId) throws MicrosoftGraphApiThrottlingException,
            MicrosoftGraphApiException, IOException {
        JsonObject response = requestWithPossibleJsonResponse(
                createGetRequest(RESOURCE_LIST_GROUPS, sessionId));

        return Group.fromJsonArray(response.getJsonArray(JSON_VALUE));
    }

    public List<MobileApp> getAndroidMobileApps(String sessionId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return requestMobileApps(sessionId, RESOURCE_LIST_ANDROID_APPS);
    }

    public List<MobileApp> getIosMobileApps(String sessionId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return requestMobileApps(sessionId, RESOURCE_LIST_IOS_APPS);
    }

    /**
     * Builds one $filter that ORs a startswith clause for each non-empty argument. Example:
     * displayName "O'Brien" and mail "x" give
     * startswith(displayName,'O%27%27Brien')%20or%20startswith(mail,'x'); the quote is first
     * doubled for OData, then URL-encoded.
     */
    public List<AzureUser> listUser(String sessionId, String displayName, String mail, String givenName, String surname)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(RESOURCE_LIST_USERS);
        // Tracks whether a clause has already been written, so the "%20or%20" separator goes only
        // between clauses and never before the first.
        boolean fieldSet = false;

        if (StringUtils.isNotEmpty(displayName)) {
            sb.append(String.format(RESOURCE_LIST_FIELD_SEARCH, "displayName",
                    URLEncoder.encode(escapeODataString(displayName), "UTF-8")));
            fieldSet = true;
        }

        if (StringUtils.isNotEmpty(mail)) {
            if (fieldSet) {
                sb.append("%20or%20");
            }
            sb.append(String.format(RESOURCE_LIST_FIELD_SEARCH, "mail",
                    URLEncoder.encode(escapeODataString(mail), "UTF-8")));
            fieldSet = true;
        }

        if (StringUtils.isNotEmpty(givenName)) {
            if (fieldSet) {
                sb.append("%20or%20");
            }
            sb.append(String.format(RESOURCE_LIST_FIELD_SEARCH, "givenName",
                    URLEncoder.encode(escapeODataString(givenName), "UTF-8")));
            fieldSet = true;
        }

        // Surname is the last clause, so fieldSet is not updated after it.
        if (StringUtils.isNotEmpty(surname)) {
            if (fieldSet) {
                sb.append("%20or%20");
            }
            sb.append(String.format(RESOURCE_LIST_FIELD_SEARCH, "surname",
                    URLEncoder.encode(escapeODataString(surname), "UTF-8")));
        }
        // With all four arguments empty, the filter parameter is left with no expression.
        JsonObject response = requestWithPossibleJsonResponse(createGetRequest(sb.toString(), sessionId));

        return AzureUser.fromJsonArray(response.getJsonArray(JSON_VALUE));
    }

    /**
     * The id is formatted into the path as given, without escaping or encoding.
     */
    public AzureUser getUserById(String sessionId, String id) throws MicrosoftGraphApiThrottlingException,
            MicrosoftGraphApiException, IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(RESOURCE_GET_USER_BY_ID, id));

        JsonObject user = requestWithPossibleJsonResponse(createGetRequest(sb.toString(), sessionId));
        return AzureUser.fromJsonObj(user);
    }

    /**
     * The email is used as the path segment in place of an id, unencoded, and the full user object
     * is requested without a $select.
     */
    public AzureUser getUserByEmail(String sessionId, String email) throws MicrosoftGraphApiThrottlingException,
            MicrosoftGraphApiException, IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(RESOURCE_GET_USER_BY_EMAIL, email));

        JsonObject user = requestWithPossibleJsonResponse(createGetRequest(sb.toString(), sessionId));
        return AzureUser.fromJsonObj(user);
    }

    /**
     * Matches groups whose display name starts with the given text; the quote doubling must come
     * before URL encoding, otherwise the doubled quotes would not be encoded.
     */
    public List<Group> getGroupByName(String sessionId, String displayName)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(RESOURCE_LIST_GROUP,
                URLEncoder.encode(escapeODataString(displayName), "UTF-8")));

        JsonObject response = requestWithPossibleJsonResponse(createGetRequest(sb.toString(), sessionId));
        return Group.fromJsonArray(response.getJsonArray(JSON_VALUE));
    }

    /**
     * The id is URL-encoded, but not quote-escaped, because it is a path segment, not an OData
     * string literal.
     */
    public List<Group> getGroupsOfUser(String sessionId, String userId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(RESOURCE_LIST_GROUP_FOR_USER,
                URLEncoder.encode(userId, "UTF-8")));

        JsonObject response = requestWithPossibleJsonResponse(createGetRequest(sb.toString(), sessionId));
        return Group.fromJsonArray(response.getJsonArray(JSON_VALUE));
    }

    // Single quotes inside an OData string literal are escaped by doubling them
    private static String escapeODataString(String value) {
        return value.replace("'", "''");
    }

    /**
     * Shared by the iOS and Android app listings, whose resources differ only in the type filter.
     */
    List<MobileApp> requestMobileApps(String sessionId, String resource)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        JsonObject response = requestWithPossibleJsonResponse(createGetRequest(resource, sessionId));
        return MobileApp.fromJsonArray(response.getJsonArray(JSON_VALUE));
    }

    /**
     * GETs the policy's /assignments sub-resource and converts its "value" array.
     */
    List<GroupAssignment> getAppProtectionGroupAssignments(String sessionId, String resource, String policyId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        return GroupAssignment.fromJsonArray(requestWithPossibleJsonResponse(
                createGetRequest(resource + policyId + RESOURCE_GROUP_ASSIGNMENTS,
                        sessionId)).getJsonArray(JSON_VALUE));
    }

    /**
     * Sends the whole group list in a single POST to the policy's assign action, with the body
     * built by GroupAssignment.toAssignActionJsonObject.
     */
    void policyGroupAssignment(String sessionId, String policyId, String resource, List<GroupAssignment> groups)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        // Checked before the policy id so a null list fails fast with its own message; an empty
        // list passes and is sent as is.
        if (groups == null) {
            throw new IllegalArgumentException("Groups must not be null");
        }
        // A blank id would otherwise produce a path such as
        // ".../androidManagedAppProtections//assign".
        validatePolicyId(policyId);
        requestWithPossibleJsonResponse(
                createPostRequest(resource + policyId + RESOURCE_ACTION_GROUP_ASSIGN, sessionId,
                        GroupAssignment.toAssignActionJsonObject(groups)));
    }

    /**
     * Same pattern as policyGroupAssignment, but it POSTs to the /targetApps action with the
     * MobileAppAssignment body.
     */
    void policyAppAssignment(String sessionId, String policyId, String resource, List<MobileAppAssignment> apps)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        if (apps == null) {
            throw new IllegalArgumentException("Apps must not be null");
        }
        validatePolicyId(policyId);
        requestWithPossibleJsonResponse(
                createPostRequest(resource + policyId + RESOURCE_TARGETED_APPS_ASSIGNMENT, sessionId,
                        MobileAppAssignment.toAssignActionJsonObject(apps)));
    }

    /**
     * Reads the policy's /apps sub-resource, which lists the apps the policy targets.
     */
    List<MobileAppAssignment> getManagedAppProtectionPolicyApps(String sessionId, String resource, String policyId)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        JsonObject response = requestWithPossibleJsonResponse(
                createGetRequest(resource + policyId + RESOURCE_APPS, sessionId));
        return MobileAppAssignment.fromJsonArray(response.getJsonArray(JSON_VALUE));
    }

    /**
     * Accepts only 200, 201 and 204; every other status ends in a MicrosoftGraphApiException
     * carrying the code.
     */
    void handleNotOk(int statusCode, HttpEntity entity) throws MicrosoftGraphApiException, IOException {
        if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_NO_CONTENT && statusCode != HttpStatus.SC_CREATED) {
            if (statusCode == HttpStatus.SC_FORBIDDEN) {
                LOGGER.warn("Received \"403 Forbidden\" from Graph, please check permissions of the Azure app registration");
            }
            // Reading the error body consumes the entity stream, which is harmless here because
            // the method always throws right after.
            if (entity != null && LOGGER.isDebugEnabled()) {
                String value = IOUtils.toString(entity.getContent(), StandardCharsets.UTF_8);
                LOGGER.debug(value);
            }
            throw new MicrosoftGraphApiException(statusCode);
        }
    }

    /**
     * Only acts on 429: it always throws, carrying the Retry-After seconds. For example,
     * "Retry-After: 30" yields an exception with 30, while a missing header or a non-numeric value
     * such as an HTTP date yields 0.
     */
    void handleRetryAfterHeader(int statusCode, Header retryAfter) throws MicrosoftGraphApiThrottlingException {
        if (statusCode == HTTP_TOO_MANY_REQUEST) {
            // The log line concatenates the Header object itself, which prints "null" when the
            // header is absent.
            if (retryAfter == null || !NumberUtils.isCreatable(retryAfter.getValue())) {
                LOGGER.warn("Graph API throttling but we can't parse the \"" + retryAfter + "\"");
                throw new MicrosoftGraphApiThrottlingException(0);
            }
            int deltaSeconds = Integer.parseInt(retryAfter.getValue());
            LOGGER.warn("Graph API throttling. Retry in " + deltaSeconds + " seconds");
            throw new MicrosoftGraphApiThrottlingException(deltaSeconds);
        }
    }

    /**
     * Sends the request and returns the parsed JSON body, or null when the response has no entity,
     * e.g. with some 204 responses; callers that read "value" rely on list endpoints returning a
     * body.
     */
    JsonObject requestWithPossibleJsonResponse(HttpUriRequest request)
            throws MicrosoftGraphApiThrottlingException, MicrosoftGraphApiException, IOException {
        JsonObject object = null;
        // Both the client and the response are try-with-resources, so they are closed even when a
        // status check throws.
        try (CloseableHttpClient httpClient = ngConnectionFactory.createHttpClient(true);
             CloseableHttpResponse response = httpClient.execute(request)) {
            final StatusLine statusLine = response.getStatusLine();
            LOGGER.debug(request.getRequestLine());
            LOGGER.debug(statusLine);
            final HttpEntity entity = response.getEntity();
            // Must run before handleNotOk: 429 is not an accepted status, so reversing the order
            // would turn throttling into a generic MicrosoftGraphApiException and lose the retry
            // delay.
            handleRetryAfterHeader(statusLine.getStatusCode(), response.getFirstHeader(RETRY_AFTER_HEADER_FIELD));
            handleNotOk(statusLine.getStatusCode(), entity);
            // The body is read only after both checks pass, so an error body never reaches the
            // JSON parser; a non-object body makes readObject throw.
            if (entity != null) {
                try (JsonReader reader = Json.createReader(entity.getContent())) {
                    object = reader.readObject();
                }
            }
        }
        // Still null if there was no entity, so void callers can ignore it safely.
        return object;
    }

    /**
     * Rejects a null, empty or whitespace-only token before any network call, so a missing session
     * fails with IllegalArgumentException instead of an HTTP 401.
     */
    void prepareHeaders(HttpMessage message, String token) {
        if (StringUtils.isBlank(token)) {
            throw new IllegalArgumentException("token must not be null");
        }
        // addHeader appends rather than replaces, so calling this twice on one message would send
        // duplicate headers.
        message.addHeader(HttpHeaders.AUTHORIZATION, BEARER + token);
        message.addHeader(HttpHeaders.ACCEPT, APPLICATION_JSON);
    }

    /**
     * The base URL and resource are joined by plain concatenation; the GET, DELETE, POST and PATCH
     * builders differ only in method and whether a body is attached.
     */
    HttpGet createGetRequest(String resource, String token) {
        HttpGet get = new HttpGet(config.getCoreMsAzureUrlGraph()  + resource);
        prepareHeaders(get, token);
        return get;
    }

    HttpDelete createDeleteRequest(String resource, String token) {
        HttpDelete delete = new HttpDelete(config.getCoreMsAzureUrlGraph()  + resource);
        prepareHeaders(delete, token);
        return delete;
    }

    /**
     * The POST and PATCH builders require a non-null JSON body; jsonObjectToHttpEntity throws
     * otherwise.
     */
    HttpPost createPostRequest(String resource, String token, JsonObject jsonData) {
        HttpPost post = new HttpPost(config.getCoreMsAzureUrlGraph()  + resource);
        prepareHeaders(post, token);
        post.setEntity(jsonObjectToHttpEntity(jsonData));
        return post;
    }

    HttpPatch createPatchRequest(String resource, String token, JsonObject jsonData) {
        HttpPatch patch = new HttpPatch(config.getCoreMsAzureUrlGraph()  + resource);
        prepareHeaders(patch, token);
        patch.setEntity(jsonObjectToHttpEntity(jsonData));
        return patch;
    }

    /**
     * Serialises the object with toString and encodes it as UTF-8 bytes, so non-ASCII names are
     * sent correctly.
     */
    ByteArrayEntity jsonObjectToHttpEntity(JsonObject jsonData) {
        if (jsonData == null) {
            throw new IllegalArgumentException("JsonObject must not be null");
        }
        // The content type is set on the entity, and HttpClient sends it as the request's
        // Content-Type header.
        ByteArrayEntity entity = new ByteArrayEntity(jsonData.toString().getBytes(StandardCharsets.UTF_8));
        entity.setContentType(APPLICATION_JSON);
        return entity;
    }

    /**
     * Used only by the assignment helpers; the get, patch and delete paths append ids without this
     * check.
     */
    void validatePolicyId(String policyId) {
        if (StringUtils.isBlank(policyId)) {
            throw new IllegalArgumentException("PolicyId must not be empty");
        }
    }
}
