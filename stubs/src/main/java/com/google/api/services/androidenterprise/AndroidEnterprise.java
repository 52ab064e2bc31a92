// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only the resources and methods that the project's code calls are
// written here; each request goes as JSON over HTTP to the root URL the client is built with.
package com.google.api.services.androidenterprise;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.androidenterprise.model.AdministratorWebToken;
import com.google.api.services.androidenterprise.model.AdministratorWebTokenSpec;
import com.google.api.services.androidenterprise.model.AppRestrictionsSchema;
import com.google.api.services.androidenterprise.model.AuthenticationToken;
import com.google.api.services.androidenterprise.model.DeviceState;
import com.google.api.services.androidenterprise.model.DevicesListResponse;
import com.google.api.services.androidenterprise.model.Entitlement;
import com.google.api.services.androidenterprise.model.GroupLicense;
import com.google.api.services.androidenterprise.model.GroupLicenseUsersListResponse;
import com.google.api.services.androidenterprise.model.Install;
import com.google.api.services.androidenterprise.model.ManagedConfiguration;
import com.google.api.services.androidenterprise.model.ProductSet;
import com.google.api.services.androidenterprise.model.ProductsListResponse;
import com.google.api.services.androidenterprise.model.ServiceAccountKey;
import com.google.api.services.androidenterprise.model.ServiceAccountKeysListResponse;
import com.google.api.services.androidenterprise.model.StoreCluster;
import com.google.api.services.androidenterprise.model.StoreLayout;
import com.google.api.services.androidenterprise.model.StoreLayoutClustersListResponse;
import com.google.api.services.androidenterprise.model.StoreLayoutPagesListResponse;
import com.google.api.services.androidenterprise.model.StorePage;

import java.io.IOException;

/**
 * Client of the Google Play EMM API (androidenterprise v1). Each resource method returns a request
 * that is sent by execute() or queued into a batch.
 */
public class AndroidEnterprise extends AbstractGoogleJsonClient {

    public static final String DEFAULT_ROOT_URL = "https://androidenterprise.googleapis.com/";

    public static final String DEFAULT_SERVICE_PATH = "androidenterprise/v1/";

    public static final String DEFAULT_BATCH_PATH = "batch/androidenterprise/v1";

    /**
     * The library class also has a public constructor that takes a transport, a JSON factory and a
     * request initializer. Here the client can only be created through Builder.
     */
    AndroidEnterprise(Builder builder) {
        super(builder);
    }

    public Devices devices() {
        return new Devices();
    }

    public Enterprises enterprises() {
        return new Enterprises();
    }

    public Entitlements entitlements() {
        return new Entitlements();
    }

    public Grouplicenses grouplicenses() {
        return new Grouplicenses();
    }

    public Grouplicenseusers grouplicenseusers() {
        return new Grouplicenseusers();
    }

    public Installs installs() {
        return new Installs();
    }

    public Managedconfigurationsforuser managedconfigurationsforuser() {
        return new Managedconfigurationsforuser();
    }

    public Products products() {
        return new Products();
    }

    public Serviceaccountkeys serviceaccountkeys() {
        return new Serviceaccountkeys();
    }

    public Storelayoutclusters storelayoutclusters() {
        return new Storelayoutclusters();
    }

    public Storelayoutpages storelayoutpages() {
        return new Storelayoutpages();
    }

    public Users users() {
        return new Users();
    }

    public class Devices {

        public List list(String enterpriseId, String userId) throws IOException {
            List result = new List(enterpriseId, userId);
            initialize(result);
            return result;
        }

        /**
         * The library's request classes also have a getter and setter for each path parameter
         * (such as setEnterpriseId) and a typed override of set(String, Object). In this stub none
         * of those exist, so the ids can only be given to the constructor.
         */
        public class List extends AndroidEnterpriseRequest<DevicesListResponse> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/devices";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            protected List(String enterpriseId, String userId) {
                // Every request constructor in this stub stores its ids as given. The library's
                // constructors pass each required path parameter through
                // Preconditions.checkNotNull, which throws NullPointerException at construction
                // for a null id, but this stub accepts null there.
                super(AndroidEnterprise.this, "GET", REST_PATH, null, DevicesListResponse.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
            }
        }

        public SetState setState(String enterpriseId, String userId, String deviceId, DeviceState content) throws IOException {
            SetState result = new SetState(enterpriseId, userId, deviceId, content);
            initialize(result);
            return result;
        }

        public class SetState extends AndroidEnterpriseRequest<DeviceState> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/devices/{deviceId}/state";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            @Key
            private String deviceId;

            protected SetState(String enterpriseId, String userId, String deviceId, DeviceState content) {
                super(AndroidEnterprise.this, "PUT", REST_PATH, content, DeviceState.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
                this.deviceId = deviceId;
            }
        }

        public Update update(String enterpriseId, String userId, String deviceId, com.google.api.services.androidenterprise.model.Device content) throws IOException {
            Update result = new Update(enterpriseId, userId, deviceId, content);
            initialize(result);
            return result;
        }

        public class Update extends AndroidEnterpriseRequest<com.google.api.services.androidenterprise.model.Device> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/devices/{deviceId}";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            @Key
            private String deviceId;

            protected Update(String enterpriseId, String userId, String deviceId, com.google.api.services.androidenterprise.model.Device content) {
                super(AndroidEnterprise.this, "PUT", REST_PATH, content, com.google.api.services.androidenterprise.model.Device.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
                this.deviceId = deviceId;
            }
        }
    }

    public class Enterprises {

        public CreateWebToken createWebToken(String enterpriseId, AdministratorWebTokenSpec content) throws IOException {
            CreateWebToken result = new CreateWebToken(enterpriseId, content);
            initialize(result);
            return result;
        }

        public class CreateWebToken extends AndroidEnterpriseRequest<AdministratorWebToken> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/createWebToken";

            @Key
            private String enterpriseId;

            protected CreateWebToken(String enterpriseId, AdministratorWebTokenSpec content) {
                super(AndroidEnterprise.this, "POST", REST_PATH, content, AdministratorWebToken.class);
                this.enterpriseId = enterpriseId;
            }
        }

        public SetStoreLayout setStoreLayout(String enterpriseId, StoreLayout content) throws IOException {
            SetStoreLayout result = new SetStoreLayout(enterpriseId, content);
            initialize(result);
            return result;
        }

        public class SetStoreLayout extends AndroidEnterpriseRequest<StoreLayout> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/storeLayout";

            @Key
            private String enterpriseId;

            protected SetStoreLayout(String enterpriseId, StoreLayout content) {
                super(AndroidEnterprise.this, "PUT", REST_PATH, content, StoreLayout.class);
                this.enterpriseId = enterpriseId;
            }
        }
    }

    public class Entitlements {

        public Delete delete(String enterpriseId, String userId, String entitlementId) throws IOException {
            Delete result = new Delete(enterpriseId, userId, entitlementId);
            initialize(result);
            return result;
        }

        public class Delete extends AndroidEnterpriseRequest<Void> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/entitlements/{entitlementId}";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            @Key
            private String entitlementId;

            protected Delete(String enterpriseId, String userId, String entitlementId) {
                super(AndroidEnterprise.this, "DELETE", REST_PATH, null, Void.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
                this.entitlementId = entitlementId;
            }
        }

        public Update update(String enterpriseId, String userId, String entitlementId, Entitlement content) throws IOException {
            Update result = new Update(enterpriseId, userId, entitlementId, content);
            initialize(result);
            return result;
        }

        public class Update extends AndroidEnterpriseRequest<Entitlement> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/entitlements/{entitlementId}";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            @Key
            private String entitlementId;

            protected Update(String enterpriseId, String userId, String entitlementId, Entitlement content) {
                super(AndroidEnterprise.this, "PUT", REST_PATH, content, Entitlement.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
                this.entitlementId = entitlementId;
            }
        }
    }

    public class Grouplicenses {

        public Get get(String enterpriseId, String groupLicenseId) throws IOException {
            Get result = new Get(enterpriseId, groupLicenseId);
            initialize(result);
            return result;
        }

        public class Get extends AndroidEnterpriseRequest<GroupLicense> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/groupLicenses/{groupLicenseId}";

            @Key
            private String enterpriseId;

            @Key
            private String groupLicenseId;

            protected Get(String enterpriseId, String groupLicenseId) {
                super(AndroidEnterprise.this, "GET", REST_PATH, null, GroupLicense.class);
                this.enterpriseId = enterpriseId;
                this.groupLicenseId = groupLicenseId;
            }
        }
    }

    public class Grouplicenseusers {

        public List list(String enterpriseId, String groupLicenseId) throws IOException {
            List result = new List(enterpriseId, groupLicenseId);
            initialize(result);
            return result;
        }

        public class List extends AndroidEnterpriseRequest<GroupLicenseUsersListResponse> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/groupLicenses/{groupLicenseId}/users";

            @Key
            private String enterpriseId;

            @Key
            private String groupLicenseId;

            protected List(String enterpriseId, String groupLicenseId) {
                super(AndroidEnterprise.this, "GET", REST_PATH, null, GroupLicenseUsersListResponse.class);
                this.enterpriseId = enterpriseId;
                this.groupLicenseId = groupLicenseId;
            }
        }
    }

    public class Installs {

        public Delete delete(String enterpriseId, String userId, String deviceId, String installId) throws IOException {
            Delete result = new Delete(enterpriseId, userId, deviceId, installId);
            initialize(result);
            return result;
        }

        public class Delete extends AndroidEnterpriseRequest<Void> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/devices/{deviceId}/installs/{installId}";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            @Key
            private String deviceId;

            @Key
            private String installId;

            protected Delete(String enterpriseId, String userId, String deviceId, String installId) {
                super(AndroidEnterprise.this, "DELETE", REST_PATH, null, Void.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
                this.deviceId = deviceId;
                this.installId = installId;
            }
        }

        public Update update(String enterpriseId, String userId, String deviceId, String installId, Install content) throws IOException {
            Update result = new Update(enterpriseId, userId, deviceId, installId, content);
            initialize(result);
            return result;
        }

        public class Update extends AndroidEnterpriseRequest<Install> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/devices/{deviceId}/installs/{installId}";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            @Key
            private String deviceId;

            @Key
            private String installId;

            protected Update(String enterpriseId, String userId, String deviceId, String installId, Install content) {
                super(AndroidEnterprise.this, "PUT", REST_PATH, content, Install.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
                this.deviceId = deviceId;
                this.installId = installId;
            }
        }
    }

    public class Managedconfigurationsforuser {

        public Delete delete(String enterpriseId, String userId, String managedConfigurationForUserId) throws IOException {
            Delete result = new Delete(enterpriseId, userId, managedConfigurationForUserId);
            initialize(result);
            return result;
        }

        public class Delete extends AndroidEnterpriseRequest<Void> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/managedConfigurationsForUser/{managedConfigurationForUserId}";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            @Key
            private String managedConfigurationForUserId;

            protected Delete(String enterpriseId, String userId, String managedConfigurationForUserId) {
                super(AndroidEnterprise.this, "DELETE", REST_PATH, null, Void.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
                this.managedConfigurationForUserId = managedConfigurationForUserId;
            }
        }

        public Update update(String enterpriseId, String userId, String managedConfigurationForUserId, ManagedConfiguration content) throws IOException {
            Update result = new Update(enterpriseId, userId, managedConfigurationForUserId, content);
            initialize(result);
            return result;
        }

        public class Update extends AndroidEnterpriseRequest<ManagedConfiguration> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/managedConfigurationsForUser/{managedConfigurationForUserId}";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            @Key
            private String managedConfigurationForUserId;

            protected Update(String enterpriseId, String userId, String managedConfigurationForUserId, ManagedConfiguration content) {
                super(AndroidEnterprise.this, "PUT", REST_PATH, content, ManagedConfiguration.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
                this.managedConfigurationForUserId = managedConfigurationForUserId;
            }
        }
    }

    public class Products {

        public GetAppRestrictionsSchema getAppRestrictionsSchema(String enterpriseId, String productId) throws IOException {
            GetAppRestrictionsSchema result = new GetAppRestrictionsSchema(enterpriseId, productId);
            initialize(result);
            return result;
        }

        public class GetAppRestrictionsSchema extends AndroidEnterpriseRequest<AppRestrictionsSchema> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/products/{productId}/appRestrictionsSchema";

            @Key
            private String enterpriseId;

            @Key
            private String productId;

            protected GetAppRestrictionsSchema(String enterpriseId, String productId) {
                super(AndroidEnterprise.this, "GET", REST_PATH, null, AppRestrictionsSchema.class);
                this.enterpriseId = enterpriseId;
                this.productId = productId;
            }
        }

        public List list(String enterpriseId) throws IOException {
            List result = new List(enterpriseId);
            initialize(result);
            return result;
        }

        /**
         * The library's products list request also takes language, maxResults and query
         * parameters. This stub offers only approved and token.
         */
        public class List extends AndroidEnterpriseRequest<ProductsListResponse> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/products";

            @Key
            private String enterpriseId;

            @Key
            private Boolean approved;

            @Key
            private String token;

            protected List(String enterpriseId) {
                super(AndroidEnterprise.this, "GET", REST_PATH, null, ProductsListResponse.class);
                this.enterpriseId = enterpriseId;
            }

            public Boolean getApproved() {
                return approved;
            }

            public List setApproved(Boolean approved) {
                this.approved = approved;
                return this;
            }

            public String getToken() {
                return token;
            }

            public List setToken(String token) {
                this.token = token;
                return this;
            }
        }

        public Unapprove unapprove(String enterpriseId, String productId) throws IOException {
            Unapprove result = new Unapprove(enterpriseId, productId);
            initialize(result);
            return result;
        }

        public class Unapprove extends AndroidEnterpriseRequest<Void> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/products/{productId}/unapprove";

            @Key
            private String enterpriseId;

            @Key
            private String productId;

            protected Unapprove(String enterpriseId, String productId) {
                super(AndroidEnterprise.this, "POST", REST_PATH, null, Void.class);
                this.enterpriseId = enterpriseId;
                this.productId = productId;
            }
        }
    }

    public class Serviceaccountkeys {

        public Delete delete(String enterpriseId, String keyId) throws IOException {
            Delete result = new Delete(enterpriseId, keyId);
            initialize(result);
            return result;
        }

        public class Delete extends AndroidEnterpriseRequest<Void> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/serviceAccountKeys/{keyId}";

            @Key
            private String enterpriseId;

            @Key
            private String keyId;

            protected Delete(String enterpriseId, String keyId) {
                super(AndroidEnterprise.this, "DELETE", REST_PATH, null, Void.class);
                this.enterpriseId = enterpriseId;
                this.keyId = keyId;
            }
        }

        public Insert insert(String enterpriseId, ServiceAccountKey content) throws IOException {
            Insert result = new Insert(enterpriseId, content);
            initialize(result);
            return result;
        }

        public class Insert extends AndroidEnterpriseRequest<ServiceAccountKey> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/serviceAccountKeys";

            @Key
            private String enterpriseId;

            protected Insert(String enterpriseId, ServiceAccountKey content) {
                super(AndroidEnterprise.this, "POST", REST_PATH, content, ServiceAccountKey.class);
                this.enterpriseId = enterpriseId;
            }
        }

        public List list(String enterpriseId) throws IOException {
            List result = new List(enterpriseId);
            initialize(result);
            return result;
        }

        public class List extends AndroidEnterpriseRequest<ServiceAccountKeysListResponse> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/serviceAccountKeys";

            @Key
            private String enterpriseId;

            protected List(String enterpriseId) {
                super(AndroidEnterprise.this, "GET", REST_PATH, null, ServiceAccountKeysListResponse.class);
                this.enterpriseId = enterpriseId;
            }
        }
    }

    public class Storelayoutclusters {

        public Delete delete(String enterpriseId, String pageId, String clusterId) throws IOException {
            Delete result = new Delete(enterpriseId, pageId, clusterId);
            initialize(result);
            return result;
        }

        public class Delete extends AndroidEnterpriseRequest<Void> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/storeLayout/pages/{pageId}/clusters/{clusterId}";

            @Key
            private String enterpriseId;

            @Key
            private String pageId;

            @Key
            private String clusterId;

            protected Delete(String enterpriseId, String pageId, String clusterId) {
                super(AndroidEnterprise.this, "DELETE", REST_PATH, null, Void.class);
                this.enterpriseId = enterpriseId;
                this.pageId = pageId;
                this.clusterId = clusterId;
            }
        }

        public Insert insert(String enterpriseId, String pageId, StoreCluster content) throws IOException {
            Insert result = new Insert(enterpriseId, pageId, content);
            initialize(result);
            return result;
        }

        public class Insert extends AndroidEnterpriseRequest<StoreCluster> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/storeLayout/pages/{pageId}/clusters";

            @Key
            private String enterpriseId;

            @Key
            private String pageId;

            protected Insert(String enterpriseId, String pageId, StoreCluster content) {
                super(AndroidEnterprise.this, "POST", REST_PATH, content, StoreCluster.class);
                this.enterpriseId = enterpriseId;
                this.pageId = pageId;
            }
        }

        public List list(String enterpriseId, String pageId) throws IOException {
            List result = new List(enterpriseId, pageId);
            initialize(result);
            return result;
        }

        public class List extends AndroidEnterpriseRequest<StoreLayoutClustersListResponse> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/storeLayout/pages/{pageId}/clusters";

            @Key
            private String enterpriseId;

            @Key
            private String pageId;

            protected List(String enterpriseId, String pageId) {
                super(AndroidEnterprise.this, "GET", REST_PATH, null, StoreLayoutClustersListResponse.class);
                this.enterpriseId = enterpriseId;
                this.pageId = pageId;
            }
        }
    }

    public class Storelayoutpages {

        public Delete delete(String enterpriseId, String pageId) throws IOException {
            Delete result = new Delete(enterpriseId, pageId);
            initialize(result);
            return result;
        }

        public class Delete extends AndroidEnterpriseRequest<Void> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/storeLayout/pages/{pageId}";

            @Key
            private String enterpriseId;

            @Key
            private String pageId;

            protected Delete(String enterpriseId, String pageId) {
                super(AndroidEnterprise.this, "DELETE", REST_PATH, null, Void.class);
                this.enterpriseId = enterpriseId;
                this.pageId = pageId;
            }
        }

        public Insert insert(String enterpriseId, StorePage content) throws IOException {
            Insert result = new Insert(enterpriseId, content);
            initialize(result);
            return result;
        }

        public class Insert extends AndroidEnterpriseRequest<StorePage> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/storeLayout/pages";

            @Key
            private String enterpriseId;

            protected Insert(String enterpriseId, StorePage content) {
                super(AndroidEnterprise.this, "POST", REST_PATH, content, StorePage.class);
                this.enterpriseId = enterpriseId;
            }
        }

        public List list(String enterpriseId) throws IOException {
            List result = new List(enterpriseId);
            initialize(result);
            return result;
        }

        public class List extends AndroidEnterpriseRequest<StoreLayoutPagesListResponse> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/storeLayout/pages";

            @Key
            private String enterpriseId;

            protected List(String enterpriseId) {
                super(AndroidEnterprise.this, "GET", REST_PATH, null, StoreLayoutPagesListResponse.class);
                this.enterpriseId = enterpriseId;
            }
        }

        public Update update(String enterpriseId, String pageId, StorePage content) throws IOException {
            Update result = new Update(enterpriseId, pageId, content);
            initialize(result);
            return result;
        }

        public class Update extends AndroidEnterpriseRequest<StorePage> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/storeLayout/pages/{pageId}";

            @Key
            private String enterpriseId;

            @Key
            private String pageId;

            protected Update(String enterpriseId, String pageId, StorePage content) {
                super(AndroidEnterprise.this, "PUT", REST_PATH, content, StorePage.class);
                this.enterpriseId = enterpriseId;
                this.pageId = pageId;
            }
        }
    }

    public class Users {

        public Delete delete(String enterpriseId, String userId) throws IOException {
            Delete result = new Delete(enterpriseId, userId);
            initialize(result);
            return result;
        }

        public class Delete extends AndroidEnterpriseRequest<Void> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            protected Delete(String enterpriseId, String userId) {
                super(AndroidEnterprise.this, "DELETE", REST_PATH, null, Void.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
            }
        }

        public GenerateAuthenticationToken generateAuthenticationToken(String enterpriseId, String userId) throws IOException {
            GenerateAuthenticationToken result = new GenerateAuthenticationToken(enterpriseId, userId);
            initialize(result);
            return result;
        }

        public class GenerateAuthenticationToken extends AndroidEnterpriseRequest<AuthenticationToken> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/authenticationToken";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            protected GenerateAuthenticationToken(String enterpriseId, String userId) {
                super(AndroidEnterprise.this, "POST", REST_PATH, null, AuthenticationToken.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
            }
        }

        public Insert insert(String enterpriseId, com.google.api.services.androidenterprise.model.User content) throws IOException {
            Insert result = new Insert(enterpriseId, content);
            initialize(result);
            return result;
        }

        public class Insert extends AndroidEnterpriseRequest<com.google.api.services.androidenterprise.model.User> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users";

            @Key
            private String enterpriseId;

            protected Insert(String enterpriseId, com.google.api.services.androidenterprise.model.User content) {
                super(AndroidEnterprise.this, "POST", REST_PATH, content, com.google.api.services.androidenterprise.model.User.class);
                this.enterpriseId = enterpriseId;
            }
        }

        public SetAvailableProductSet setAvailableProductSet(String enterpriseId, String userId, ProductSet content) throws IOException {
            SetAvailableProductSet result = new SetAvailableProductSet(enterpriseId, userId, content);
            initialize(result);
            return result;
        }

        public class SetAvailableProductSet extends AndroidEnterpriseRequest<ProductSet> {

            private static final String REST_PATH = "enterprises/{enterpriseId}/users/{userId}/availableProductSet";

            @Key
            private String enterpriseId;

            @Key
            private String userId;

            protected SetAvailableProductSet(String enterpriseId, String userId, ProductSet content) {
                super(AndroidEnterprise.this, "PUT", REST_PATH, content, ProductSet.class);
                this.enterpriseId = enterpriseId;
                this.userId = userId;
            }
        }
    }

    /**
     * The library's Builder overrides the inherited setters, such as setApplicationName and
     * setRootUrl, to return AndroidEnterprise.Builder. This one does not, so after a chained
     * setter the static type is the base builder, and build() there is typed
     * AbstractGoogleJsonClient, which needs a cast.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
            setBatchPath(DEFAULT_BATCH_PATH);
        }

        @Override
        public AndroidEnterprise build() {
            return new AndroidEnterprise(this);
        }
    }
}
