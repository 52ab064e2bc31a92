package com.dalvavio.mobilecontrol.server.session.communication;

import com.dalvavio.mobilecontrol.server.commons.exception.HttpLicenseActivatorException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * HTTP client for sending the license key to activate the server.
 *
 * After sending the license key to the license server there is a response with status code and error messages as XML.
 * 
 */
@SessionScoped
public class HttpLicenseActivator implements Serializable {
    /**
     * Fixed serialization id for a session-scoped bean that may be stored and restored.
     */
    private static final long serialVersionUID = 4130503677912402189L;

    private static final Logger LOGGER = Logger.getLogger(HttpLicenseActivator.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;
    @Inject
    private HttpConnectionFactory httpConnectionFactory;
    
    public static final String PROPERTY_MODULE_ADVANCED = "smsec";
    public static final String PROPERTY_MODULE_SMC = "smc";
    public static final String PROPERTY_MODULE_SMSECONLY = "smseconly";

    /** Server response indicates that an error occurred when reading the required data from the http connection */
    public static final String PROPERTY_ERROR_READ_DATA_ERROR = "READ DATA ERROR";
    /** Server response indicates that the provided token was invalid */
    public static final String PROPERTY_ERROR_INVALID_TOKEN = "INVALID TOKEN";
    /** Server response indicates that the provided token has not been generated for the given license. */
    public static final String PROPERTY_ERROR_TOKENENTRY_NOT_VALID = "TOKENENTRY NOT VALID";
    /** Server response indicates that the provided token has expired. */
    public static final String PROPERTY_ERROR_TOKENENTRY_EXPIRED = "TOKENENTRY EXPIRED";
    /** Server response indicates that the number of maximum activations is reached */
    public static final String PROPERTY_ERROR_MAXIMUM_REGISTERS_REACHED = "MAXIMUM REGISTERS REACHED";
    /** Server response indicates that an internal error occurred */
    public static final String PROPERTY_ERROR_INTERNAL_ERROR = "INTERNAL ERROR";
    /** Server response indicates that the requested unlock code is not valid for the module. */
    public static final String PROPERTY_ERROR_MODULE_INVALID = "MODULE INVALID";

    /**
     * Fields are volatile because concurrent requests in one session may set them, while
     * sendLicense itself is synchronized.
     */
    private volatile Long customerId = null;
    private volatile String customerName = null;
    private volatile String module = null;
    private volatile String licenseKey = null;
    private volatile String serverUrl = null;
    private volatile Long usedLicenses = null;

    private volatile boolean advanced = false;

    private volatile KeyStore sslKeyStore = null;
    private volatile String sslKeyStorePassword = null;
    private volatile KeyStore sslTrustStore = null;

    private volatile LicenseInfoRequest requestXml = null;
    private volatile InfoResponse responseXml = null;

    
    /**
     * A connect timeout of 5 s = 5000 ms. Only the connect phase is limited here.
     */
    private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(5);

    /**
     * Checks if the properties required for sending the request to the license server are set. If one or more missing,
     * the method throws a {@link HttpLicenseActivatorException}.
     * 
     * @throws HttpLicenseActivatorException
     */
    protected void checkNeededProperties() throws HttpLicenseActivatorException {
        // Checks run in this order, so only the first missing property is reported. For string
        // fields, empty counts as missing.
        if (customerId == null) {
            throw new HttpLicenseActivatorException("mandatory property not set: customerId");
        }

        if (StringUtils.isEmpty(customerName)) {
            throw new HttpLicenseActivatorException("mandatory property not set: customerName");
        }

        if (StringUtils.isEmpty(module)) {
            throw new HttpLicenseActivatorException("mandatory property not set: module");
        }

        if (StringUtils.isEmpty(licenseKey)) {
            throw new HttpLicenseActivatorException("mandatory property not set: licenceKey");
        }

        if (StringUtils.isEmpty(serverUrl)) {
            throw new HttpLicenseActivatorException("mandatory property not set: serverUrl");
        }

        if (usedLicenses == null) {
            throw new HttpLicenseActivatorException("mandatory property not set: usedLicenses");
        }
    }

    /**
     * Creates the required xml as http body.
     * 
     * @return Data as string.
     * @throws Exception
     */
    protected String buildXml() throws Exception {
    	requestXml = new LicenseInfoRequest();
    	
    	// The account is the id and name joined by a dot, for example 42 and "Example" give
    	// "42.Example".
    	requestXml.setAccount(customerId + "." + customerName);
    	requestXml.setServerUrl(serverUrl);
    	requestXml.setModule(module);
    	requestXml.setToken(licenseKey);
    	requestXml.setUsedLicenses(usedLicenses);
    	
    	// Side effect: the built request is kept in requestXml and can be read with getRequestXml.
    	return requestXml.toXml();    	
    }
    
    /**
     * 
     * Creates the connection, sends the data to the license server and reads the result.
     * 
     * @return {@code true} in case of success, {@code false} otherwise
     * @throws HttpLicenseActivatorException
     */
    public synchronized boolean sendLicense() throws HttpLicenseActivatorException {
    	
        // This runs outside the try block, so missing properties reach the caller as an exception
        // instead of a false result.
        checkNeededProperties();

        boolean result = false;

        OutputStream out = null;
        BufferedWriter bufferedOutWriter = null;

        try {
        	
        	String licUrl = "";
        	// The advanced flag only chooses the target URL. The serverUrl field goes into the
        	// request body, not into the connection.
        	if (advanced){
        		licUrl = mdmSystemConfig.getCoreSmcModuleLicenseServerUrl();        		
        	}else{
        		licUrl = mdmSystemConfig.getCoreSmcModuleFullServerUrl();
        	}

            // create the request body
            String data = buildXml();

            HttpURLConnection connection = httpConnectionFactory.openHttpConnection(licUrl, false, "smc.dalvavio.com (dialogs certificate authority)", "CN=smc.dalvavio.com");

            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);

            // set some flags
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);

            // Redirects are not followed, so a 3xx reply ends up in the non-200 branch.
            connection.setInstanceFollowRedirects(false);
            connection.setAllowUserInteraction(false);

            // we will send data
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // and it is text
            connection.setRequestProperty("Content-Type","text/xml");

            // send by post
            connection.setRequestMethod("POST");

            // connect - now we must send the data
            connection.connect();

            out = connection.getOutputStream();

            // The body is written explicitly as UTF-8, so the result does not depend on the
            // platform default charset.
            bufferedOutWriter = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            bufferedOutWriter.write(data);
            bufferedOutWriter.flush();

            LOGGER.info("Sending license from module=\"" + module + "\"");

            if(LOGGER.isTraceEnabled()) {
	            LOGGER.trace("url=\"" + licUrl + "\"");
	            LOGGER.trace("data length=\"" + data.length() + "\"");
            }
            
            // the following request response is handled in synchronous mode
            // necessary informations for caller is stored in class members

            int httpStatusCode = connection.getResponseCode();
            // This exception is thrown inside the try block and caught below, so the caller gets
            // false rather than an exception.
            if (httpStatusCode != 200) {
                connection.disconnect();
                LOGGER.error("Could not send license key, status code = \"" + httpStatusCode + "\"");
                throw new HttpLicenseActivatorException("Could not send license, status code = \"" + httpStatusCode + "\"");
            }

            LOGGER.info("License key successfully sent");

            // responseXml is replaced only on success. After a failure it still holds the previous
            // response, or null.
            responseXml = InfoResponse.fromXml(connection.getInputStream());

            connection.disconnect();

            result = true;
        } catch (Exception e) {
            LOGGER.error("Could not send license: ", e);
        } finally {
            // Closing the writer also closes the connection output stream it wraps.
            IOUtils.closeQuietly(bufferedOutWriter);
        }

        return result;
    }

    /**
     * Parses the given lines to a key value map.
     * 
     * @param lines
     * @return Map with license info data
     */
    public Map<String, String> getKeyValueMap(String[] lines) {

        // Duplicate keys across lines: the last one wins. An empty array gives an empty map.
        Map<String, String> map = new HashMap<>();

        for (String line : lines) {

            // All whitespace is removed, including inside values, so a value like "a b" is stored
            // as "ab".
            line = line.replaceAll("\\s+", "");

            // Only lines that start with the first marker and contain the second are parsed; other
            // lines are skipped.
            if (line.startsWith(new String( new byte[] {73,78,83,69,82,84}, StandardCharsets.UTF_8)) && line.contains(new String( new byte[] {39,108,105,99}, StandardCharsets.UTF_8))) {

                String substring = line.substring(line.indexOf(new String( new byte[] {39,108,105,99})));

                // Drops the leading quote, so the key runs up to the next quote.
                substring = substring.substring(1);
                String key = substring.substring(0, substring.indexOf("'"));
                // Skips the key plus 3 characters: its closing quote, one separator and the
                // value's opening quote. A line without the expected quotes throws
                // StringIndexOutOfBoundsException.
                substring = substring.substring(0 + key.length() + 3);
                String value = substring.substring(0, substring.indexOf("'"));

                map.put(key, value);
            }
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        // The output starts with ", " because every field is appended with a leading separator.
        buffer.append(", customerId: \"" + customerId + "\"");
        buffer.append(", customerName: \"" + AdditionalStringUtils.obfuscate(customerName) + "\"");
        buffer.append(", serverUrl: \"" + serverUrl + "\"");
        buffer.append(", module: \"" + module + "\"");
        buffer.append(", license: \"" + licenseKey + "\"");

        return buffer.toString();
    }

    /**
     * Unboxing throws NullPointerException if setCustomerId was never called.
     */
    public long getCustomerId() {
        return customerId.longValue();
    }

    public void setCustomerId(long customerId) {
        this.customerId = Long.valueOf(customerId);
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public Long getUsedLicenses() {
        return usedLicenses;
    }

    public void setUsedLicenses(Long usedLicenses) {
        this.usedLicenses = usedLicenses;
    }

    public KeyStore getSslKeyStore() {
        return sslKeyStore;
    }

    public void setSslKeyStore(KeyStore sslKeyStore) {
        this.sslKeyStore = sslKeyStore;
    }

    public String getSslKeyStorePassword() {
        return sslKeyStorePassword;
    }

    public void setSslKeyStorePassword(String sslKeyStorePassword) {
        this.sslKeyStorePassword = sslKeyStorePassword;
    }

    public KeyStore getSslTrustStore() {
        return sslTrustStore;
    }

    public void setSslTrustStore(KeyStore sslTrustStore) {
        this.sslTrustStore = sslTrustStore;
    }

	public LicenseInfoRequest getRequestXml() {
		return requestXml;
	}

	public void setRequestXml(LicenseInfoRequest requestXml) {
		this.requestXml = requestXml;
	}

	public InfoResponse getResponseXml() {
		return responseXml;
	}

	public void setResponseXml(InfoResponse responseXml) {
		this.responseXml = responseXml;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}
}
