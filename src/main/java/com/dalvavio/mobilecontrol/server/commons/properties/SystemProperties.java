/*
 * Loads the server's key/value settings from smc.properties in the JBoss configuration folder and
 * turns them into typed values held by an application-scoped bean. The static String constants are
 * the keys. Those marked with SystemPropertyParam are found by reflection, given their annotated
 * default when unset or empty, and logged with secrets masked. Only after that pass does init
 * derive the role flags, compile the origin and referer patterns, build the three URLs, parse the
 * allowed account ids and take the deployment name from the first .ear archive found. The getters
 * then return these cached values, while the remaining constants are read from JVM system
 * properties once at class load.
 */
package com.dalvavio.mobilecontrol.server.commons.properties;

import com.dalvavio.mobilecontrol.server.commons.exception.InitializationFailedException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
public class SystemProperties implements Serializable {

    private static final long serialVersionUID = -1105428624733824162L;

    private static final Logger LOGGER = Logger.getLogger(SystemProperties.class);

    private static final String EAR_SUFFIX = ".ear";

    @SystemPropertyParam(defaultValue = "localhost")
    public static final String REDIS_URI_KEY = "smc.cloud.redis.uri";

    /**
     * Without a defaultValue, the annotation's empty-string default is stored when the key is
     * unset, so getProperty returns "" rather than null. The secret flag only changes how the
     * value is logged.
     */
    @SystemPropertyParam(secret = true)
    public static final String REDIS_TOKEN = "smc.cloud.redis.token";

    @SystemPropertyParam(defaultValue = "false")
    public static final String REDIS_TLS = "smc.cloud.redis.transportencryption";

    @SystemPropertyParam(defaultValue = "TLSv1,TLSv1.1,TLSv1.2")
    public static final String LDAP_TLS_VERSION_KEY = "smc.ldap.tls.protocols";

    @SystemPropertyParam(defaultValue = "TLSv1,TLSv1.1,TLSv1.2")
    public static final String EASPROXY_TLS_VERSION_KEY = "smc.easproxy.tls.protocols";

    @SystemPropertyParam(defaultValue = "inf")
    public static final String SMC_CENTRAL_ENVIRONMENT = "smc.central.environment";

    @SystemPropertyParam(defaultValue = "eu-west-1")
     public static final String SMC_AWS_REGION = "smc.aws.region";

    @SystemPropertyParam(defaultValue = "", secret = true)
    public static final String SMC_AWS_KEYID = "smc.aws.keyid";

    @SystemPropertyParam(defaultValue = "", secret = true)
    public static final String SMC_AWS_SECRETACCESSKEY = "smc.aws.secretaccesskey";

    @SystemPropertyParam(defaultValue = "")
    public static final String SMC_AWS_S3_BUCKETNAME = "smc.aws.s3.bucketname";

    @SystemPropertyParam(defaultValue = "")
    public static final String SMC_AWS_S3_ENDPOINT = "smc.aws.s3.endpoint";

    @SystemPropertyParam(defaultValue = "false")
    public static final String SMC_AWS_IAM_AUTHENTICATION = "smc.aws.iam.authentication";

    @SystemPropertyParam(defaultValue = "")
    public static final String SMC_AWS_SQS_ENDPOINT = "smc.aws.sqs.endpoint";

    /**
     * Names of the queues to be used. If empty strings are used, a default queue name is used.
     */
    @SystemPropertyParam(defaultValue = "transitionQueue")
    public static final String SMC_AWS_SQS_QUEUE_TRANSITION = "smc.aws.sqs.queue.transition";
    @SystemPropertyParam(defaultValue = "triggerQueue")
    public static final String SMC_AWS_SQS_QUEUE_TRIGGER = "smc.aws.sqs.queue.trigger";
    @SystemPropertyParam(defaultValue = "complianceQueue")
    public static final String SMC_AWS_SQS_QUEUE_COMPLIANCE = "smc.aws.sqs.queue.compliance";
    @SystemPropertyParam(defaultValue = "updateEndpointQueue")
    public static final String SMC_AWS_SQS_QUEUE_UPDATE_ENDPOINT = "smc.aws.sqs.queue.updateendpoint";
    @SystemPropertyParam(defaultValue = "mtdThreatQueue")
    public static final String SMC_AWS_SQS_QUEUE_CENTRAL_MTD_THREAT = "smc.aws.sqs.queue.mtdthreat";
    @SystemPropertyParam(defaultValue = "assignPolicyQueue")
    public static final String SMC_AWS_SQS_QUEUE_ASSIGN_POLICY = "smc.aws.sqs.queue.assignPolicy";
    @SystemPropertyParam(defaultValue = "customerExpiryCheckQueue")
    public static final String SMC_AWS_SQS_QUEUE_CUSTOMER_EXPIRY_CHECK = "smc.aws.sqs.queue.customerExpiryCheck";

    @SystemPropertyParam(defaultValue = "", secret = true)
    public static final String CENTRAL_SHARED_PW = "central.shared.pw";

    @SystemPropertyParam(defaultValue = "true")
    public static final String CENTRAL_PREFLIGHT_ACCESS_CONTROL_ALLOW_CREDENTIALS = "central.preflight.credentials";

    @SystemPropertyParam(defaultValue = ".*")
    public static final String CENTRAL_PREFLIGHT_ACCESS_CONTROL_ALLOW_ORIGIN_PATTERN = "central.preflight.originpattern";

    @SystemPropertyParam(defaultValue = "content-type,access-control-request-headers,x-csrf-token,access-control-request-method,accept,origin,x-requested-with,x-locale,x-hammer-token")
    public static final String CENTRAL_PREFLIGHT_ACCESS_CONTROL_ALLOW_HEADERS = "central.preflight.headers";

    @SystemPropertyParam(defaultValue = "OPTIONS,GET,POST")
    public static final String CENTRAL_PREFLIGHT_ACCESS_CONTROL_ALLOW_METHODS = "central.preflight.methods";

    @SystemPropertyParam(defaultValue = "43200")
    public static final String CENTRAL_PREFLIGHT_ACCESS_CONTROL_MAXAGE = "central.preflight.maxage";

    @SystemPropertyParam(defaultValue = "https://central.vendor.example")
    public static final String CENTRAL_LOGINERROR_URI = "central.loginerror.uri";

    @SystemPropertyParam(defaultValue = "https://central.vendor.example/manage")
    public static final String CENTRAL_LOGOUT_URI = "central.logout.uri";

    @SystemPropertyParam(defaultValue = "https://central.vendor.example/logout")
    public static final String CENTRAL_INVALIDATE_CENTRAL_SESSION_URI = "central.session.invalidation.uri";

    /**
     * These four role keys are package-private, yet the reflective default pass still handles
     * them, because getDeclaredFields includes non-public fields and the access comes from within
     * this class.
     */
    @SystemPropertyParam(defaultValue = "false")
    static final String SMC_IN_PULSAR = "smc.pulsar";

    @SystemPropertyParam(defaultValue = "false")
    static final String SMC_IN_CENTRAL = "smc.central";

    @SystemPropertyParam(defaultValue = "false")
    static final String SMC_IN_CENTRAL_UI = "smc.central.ui";

    @SystemPropertyParam(defaultValue = "false")
    static final String SMC_ISWORKER = "smc.isworker";

    @SystemPropertyParam(defaultValue = ".*")
    public static final String CENTRAL_REFERER_WHITELIST_PATTERN = "central.referer.whitelist.pattern";

    @SystemPropertyParam
    public static final String MTD_CASL_BASE_URL = "config.central.azure.service.locator.baseurl";

    @SystemPropertyParam
    public static final String MTD_CATS_BASE_URL = "config.central.azure.threat.sync.baseurl";

    @SystemPropertyParam(defaultValue = "false")
    public static final String MTD_ENABLED = "central.mtd.enabled";

    @SystemPropertyParam(secret = true)
    public static final String MTD_CONNECTION_STRING = "central.mtd.connection.string";

    @SystemPropertyParam
    public static final String MTD_AZURE_QUEUE_NAME = "central.mtd.azure.queue.name";

    /**
     * Read as a comma-separated list by createAwsAccountSet. It has no default, so an unset key
     * yields an empty set and every account id is then rejected.
     */
    @SystemPropertyParam
    public static final String VALID_AWS_ACCOUNT_IDS = "smc.aws.allowedaccounts";

    // MobileControl system properties
    public static final String JAVA_HOME = System.getProperty("java.home");
    public static final String JAVA_VERSION = System.getProperty("java.version");
    public static final String JAVA_VENDOR = System.getProperty("java.vendor");
    public static final String JAVA_CACERTS = "/lib/security/cacerts";

    /**
     * File location/folderpath information
     */
    public static final String JBOSS_HOME_DIR = System.getProperty("jboss.home.dir");
    /**
     * Built by plain string concatenation at class load, so if jboss.home.dir is unset the path
     * starts with the text "null".
     */
    public static final String JBOSS_CONFIGURATION_DIR = JBOSS_HOME_DIR + File.separator + "standalone" + File.separator
            + "configuration";
    public static final String JBOSS_LOG_DIR = System.getProperty("jboss.server.log.dir");
    public static final String JBOSS_TEMP_DIR = System.getProperty("jboss.server.temp.dir");
    public static final String JBOSS_DEPLOYMENTS_DIR = JBOSS_HOME_DIR + File.separator + "standalone" + File.separator
            + "deployments";
    public static final String JBOSS_NODE_NAME = System.getProperty("jboss.node.name");

    /**
     * Both data folders sit under the server temp directory and, like the paths above, are fixed
     * once when the class is loaded.
     */
    public static final String SMC_FILEDATA_DIR = JBOSS_TEMP_DIR + File.separator + "smcfiledata";
    public static final String SMC_TMPDATA_DIR = JBOSS_TEMP_DIR + File.separator + "smctmpdata";

    public static final String OS_ARCH = System.getProperty("os.arch");
    public static final String OS_NAME = System.getProperty("os.name");
    public static final String OS_VERSION = System.getProperty("os.version");

    /**
     * SMC Properties filepath
     */
    private static final String CONFIGURATION_FILEPATH = JBOSS_CONFIGURATION_DIR
            + File.separator + "smc.properties";

    /**
     * Properties loaded from the configuration file, completed with the annotated default values
     */
    private Properties properties;

    /**
     * The fields below are filled only by init. Before it runs, the flags read false and the
     * patterns, URLs and account set are null.
     */
    private boolean workerFlag;
    private boolean centralUiFlag;
    private boolean centralFlag;
    private boolean pulsarFlag;
    private Pattern centralPreflightAccessControlAllowOriginPattern;
    private Pattern centralRefererWhitelistPattern;

    private URL centralLogoutURL;

    private URL centralLoginErrorURL;

    private URL centralInvalidateSessionURL;

    private String deploymentName;

    private Set<String> validAwsAccountIds;

    @PostConstruct
    void init() {
        // A fresh Properties object is made on each init, so a repeated call drops values from an
        // earlier run and rereads the file.
        properties = new Properties();
        // A missing or unreadable file surfaces as an IOException, which is only logged, and init
        // then goes on with the annotation defaults alone.
        try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(CONFIGURATION_FILEPATH))) {
            LOGGER.info("Loading SMC Properties from file");
            properties.load(stream);
        } catch (IOException e) {
            LOGGER.error(e);
        }
        // Defaults must be filled before anything below reads a key; otherwise getProperty could
        // return null, and Pattern.compile or new URL would fail on it.
        createDefaultPropertiesAndLogAllValuesSet();
        validAwsAccountIds = createAwsAccountSet();

        // Each estimate rereads the role keys itself rather than sharing results, while the pulsar
        // flag is taken straight from its key.
        workerFlag = estimateWorkerFlag();
        centralUiFlag = estimateCentralUiFlag();
        centralFlag = estimateCentralBackendFlag();
        pulsarFlag = getPropertyAsBoolean(SMC_IN_PULSAR);
        // Both patterns are compiled case-insensitive, and the default ".*" matches any input. An
        // invalid regex throws PatternSyntaxException out of init, since only
        // MalformedURLException is caught below.
        centralPreflightAccessControlAllowOriginPattern = Pattern.compile(getProperty(CENTRAL_PREFLIGHT_ACCESS_CONTROL_ALLOW_ORIGIN_PATTERN), Pattern.CASE_INSENSITIVE);
        centralRefererWhitelistPattern = Pattern.compile(getProperty(CENTRAL_REFERER_WHITELIST_PATTERN), Pattern.CASE_INSENSITIVE);

        try {
            // A value with no protocol, such as "/manage", raises MalformedURLException, which is
            // wrapped so that bean initialisation fails instead of leaving a null URL.
            centralLogoutURL = new URL(getProperty(CENTRAL_LOGOUT_URI));
            centralLoginErrorURL = new URL(getProperty(CENTRAL_LOGINERROR_URI));
            centralInvalidateSessionURL = new URL(getProperty(CENTRAL_INVALIDATE_CENTRAL_SESSION_URI));
        } catch (MalformedURLException e) {
            throw new InitializationFailedException(e);
        }
        // Runs last and does not depend on the properties; it only scans the deployments folder.
        determineDeploymentName();
    }

    void determineDeploymentName() {
        // listFiles returns null when the folder is missing or unreadable, which leaves
        // deploymentName null. The first name ending in ".ear" wins, e.g. "server.ear" gives
        // "server". listFiles gives no ordering guarantee, so with several archives the chosen one
        // is not fixed.
        File[] listFiles = new File(JBOSS_DEPLOYMENTS_DIR).listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                if (f.getName().endsWith(EAR_SUFFIX)) {
                    deploymentName = StringUtils.removeEnd(f.getName(), EAR_SUFFIX);
                    return;
                }
            }
        }
    }

    boolean estimateWorkerFlag() {
        boolean isWorker = getPropertyAsBoolean(SMC_ISWORKER);
        boolean isPulsar = getPropertyAsBoolean(SMC_IN_PULSAR);
        boolean isCentral = getPropertyAsBoolean(SMC_IN_CENTRAL);
        // && binds tighter than ||, so this is (worker and central) or pulsar. For example,
        // isworker=true with central=false yields false, while pulsar=true yields true whatever
        // the others are.
        return isWorker && isCentral || isPulsar;
    }
    /**
     * Pulsar turns on the UI role and, below, the backend role too, just as it forces the worker
     * role above.
     */
    boolean estimateCentralUiFlag() {
        boolean isPulsar = getPropertyAsBoolean(SMC_IN_PULSAR);
        boolean isCentralUi = getPropertyAsBoolean(SMC_IN_CENTRAL_UI);
        return isCentralUi || isPulsar;
    }

    boolean estimateCentralBackendFlag(){
        boolean isPulsar = getPropertyAsBoolean(SMC_IN_PULSAR);
        boolean isCentral = getPropertyAsBoolean(SMC_IN_CENTRAL);
        return isCentral || isPulsar;
    }

    public String getProperty(final String key) {
        return properties.getProperty(key);
    }

    public boolean getPropertyAsBoolean(final String key) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null, "yes", "1" or
        // any other text yields false.
        return Boolean.parseBoolean(properties.getProperty(key));
    }

    /**
     * Sets the default value for every annotated property that is empty and logs all values
     */
    void createDefaultPropertiesAndLogAllValuesSet() {
        // getDeclaredFields covers every field of this class, public or not, but not inherited
        // ones. Unannotated fields, such as the JBoss paths, are skipped.
        for (final Field f : SystemProperties.class.getDeclaredFields()) {
            // Only fields annotated with SystemPropertyParam are handled
            SystemPropertyParam paramAnnotation = f.getAnnotation(SystemPropertyParam.class);
            if (paramAnnotation != null) {
                // determine key
                try {
                    // The argument to Field.get is ignored for static fields, and every annotated
                    // field is a static String, so this yields the property key itself.
                    String paramKey = f.get(SystemProperties.class).toString();
                    String paramValue = properties.getProperty(paramKey);
                    // isEmpty treats null and "" as unset but keeps whitespace-only values, so "
                    // " in the file is not replaced by the default.
                    if (StringUtils.isEmpty(paramValue)) {
                    // If property was not set yet, set it with default value
                        properties.setProperty(paramKey, paramAnnotation.defaultValue());
                    }
                    // Secret keys log *** whether or not a value exists, so the log does not show
                    // whether one was configured.
                    if (paramAnnotation.secret()) {
                        LOGGER.info("Set " + paramKey + " to ***");
                    } else {
                        LOGGER.info("Set " + paramKey + " to " + properties.getProperty(paramKey));
                    }
                } catch (IllegalAccessException e) {
                    LOGGER.error(e);
                }
            }
        }
    }

    Set<String> createAwsAccountSet(){
        String val = properties.getProperty(VALID_AWS_ACCOUNT_IDS);
        Set<String> resultSet = new HashSet<>();
        if(StringUtils.isNotBlank(val)) {
            // StringUtils.split drops empty tokens but does not trim, so "111,,222, 333" gives
            // "111", "222" and " 333". The last one only matches an id passed with its leading
            // space.
            String[] split = StringUtils.split(val, ',');
            resultSet.addAll(Arrays.asList(split));
        }
        return resultSet;
    }

    public boolean isWorker() {
        return workerFlag;
    }

    public boolean isCentralUI() {
        return centralUiFlag;
    }

    public boolean isCentralBackend(){
        return centralFlag;
    }

    public boolean isPulsar(){
        return pulsarFlag;
    }

    public Pattern getCentralPreflightAccessControlAllowOriginPattern() {
        return centralPreflightAccessControlAllowOriginPattern;
    }

    public URL getCentralLogoutURL() {
        return centralLogoutURL;
    }

    public URL getCentralLoginErrorURL() {
        return centralLoginErrorURL;
    }

    public URL getCentralInvalidateCentralSessionUri() {
        return centralInvalidateSessionURL;
    }

    public Pattern getCentralRefererWhitelistPattern() {
        return centralRefererWhitelistPattern;
    }

    public String getDeploymentName() {
        return deploymentName;
    }

    public boolean isAwsAccountValid(String accountId) {
        if (StringUtils.isBlank(accountId)) {
            return false;
        }
        // Unlike the account and region checks, this match is exact and case-sensitive, and blank
        // or null ids are rejected first.
        return validAwsAccountIds.contains(accountId);
    }

}
