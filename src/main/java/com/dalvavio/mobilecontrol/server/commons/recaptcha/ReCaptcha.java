package com.dalvavio.mobilecontrol.server.commons.recaptcha;

import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless bean that checks a reCAPTCHA token with the verify service and then requires the
 * returned hostname to belong to this server before the result is used.
 */
@Stateless
public class ReCaptcha {

    private static final Logger LOGGER = Logger.getLogger(ReCaptcha.class);

    private static final String VERIFY_URL = "https://www.google.com/recaptcha/api/siteverify";

    private static final String CENTRAL_URL_SUFFIX = ".hydra.vendor.example";
    private static final String PULSAR_URL_SUFFIX = ".sandbox.vendor.example";

    /**
     * Name of the parameter containing the response returned from the
     * google verification service.
     */
    public static final String RESPONSE_PARAM_NAME = "g-recaptcha-response";

    @Inject
    private HttpConnectionFactory connectionFactory;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SystemProperties systemProperties;

    /**
     * <p>
     * Verifies a reCAPTCHA response token
     * </p>
     * <p>
     * If the reCAPTCHA should succeed an object of type {@link ReCaptchaResponse}
     * with attribute success = true is returned.
     * </p>
     * <p>
     * If verification by the reCAPTCHA service fails a
     * {@link ReCaptchaException} is thrown.
     * </p>
     * <p>
     * If the reCAPTCHA should fail but verification by the service succeeded
     * an object of type {@link ReCaptchaResponse} with attribute success = false is returned.
     * </p>
     *
     * @param recaptcha the reCAPTCHA response token
     */
    public ReCaptchaResponse verify(String recaptcha) throws ReCaptchaException {

        // An empty or null token is rejected locally as a plain failure, with no call to the
        // service and no exception.
        if (StringUtils.isEmpty(recaptcha)) {
            LOGGER.debug("recaptcha response param value is null or empty");
            return new ReCaptchaResponse(false);
        }

        StringBuilder postData = new StringBuilder();
        postData.append("secret");
        postData.append("=");
        // The secret key is appended without encoding, so it must contain no characters that need
        // escaping in a form body.
        postData.append(this.mdmSystemConfiguration.getCoreReCaptchaSecretKey());
        postData.append("&");
        postData.append("response");
        postData.append("=");
        // The token comes from the client and is encoded so that '&' or '=' in it cannot add or
        // change form fields.
        postData.append(urlEncode(recaptcha));
        byte[] postDataBytes = org.apache.commons.codec.binary.StringUtils.getBytesUtf8(postData.toString());

        HttpURLConnection connection = null;
        InputStream in = null;

        try {
            connection = this.connectionFactory.openHttpConnection(VERIFY_URL, false);
            // Only the connect phase has a timeout; reading the reply can still block.
            connection.setConnectTimeout(5000);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.getOutputStream().write(postDataBytes);
            // Any status other than 200 is a service failure and throws, which is different from a
            // readable reply with success false.
            if (connection.getResponseCode() != 200) {
                throw new ReCaptchaException("response code from reCAPTCHA service is " + connection.getResponseCode());
            }
            try {
                in = connection.getInputStream();
                ReCaptchaResponse response = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, ReCaptchaResponse.class);
                // The hostname is checked even when success is false, so a reply for a foreign
                // host always throws rather than being returned.
                checkHostName(response.getHostname());
                LOGGER.debug("response from reCAPTCHA service is " + response);
                return response;
            }
            catch (IOException e) {
                throw new ReCaptchaException("could not parse received JSON from reCAPTCHA service", e);
            }
        }
        catch (IOException | HttpConnectionException e) {
            throw new ReCaptchaException("could not verify data against reCAPTCHA service", e);
        }
        finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Encodes a value for use in a form-urlencoded request body.
     *
     * @param value the value to encode
     * @return the encoded value
     * @throws ReCaptchaException UTF-8 is not supported
     */
    private static String urlEncode(String value) throws ReCaptchaException {
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new ReCaptchaException("could not encode reCAPTCHA response", e);
        }
    }

    /**
     * Checks if the hostname is the correct/allowed hostname
     *
     * @param hostName the hostname to check (received from google)
     * @throws ReCaptchaException the hostname is wrong or null
     */
    private void checkHostName(String hostName) throws ReCaptchaException {
        if (hostName == null) {
            throw new ReCaptchaException("response is null for host name");
        }

        boolean hostNameAllowed = false;

        // Exactly one rule applies, in this order: central backend, then Pulsar, then SMcaaS, then
        // an exact match against the server FQDN.
        if (this.systemProperties.isCentralBackend()) {
            // Hydra/Central
            if(hostName.toLowerCase().endsWith(CENTRAL_URL_SUFFIX.toLowerCase())) {
                hostNameAllowed = true;
            }
        } else if (this.systemProperties.isPulsar()) {
            // Pulsar
            if(hostName.toLowerCase().endsWith(PULSAR_URL_SUFFIX.toLowerCase())) {
                hostNameAllowed = true;
            }
        } else if ( this.mdmSystemConfiguration.getCoreSMCaaS() ) {
            // SMcaaS
            // take all parts from the given hostname except the first level
            // and check that the server FQDN ends with them, so a user from
            // one tenant may validate against another tenant of the same domain
            String[] splitted = hostName.split("\\.");
            StringBuilder givenHostName = new StringBuilder();
            // The first label is dropped, e.g. "a.tenant.example.com" gives ".tenant.example.com",
            // which the server FQDN "b.tenant.example.com" ends with. Apart from the server FQDN
            // itself, hostnames with fewer than three labels are not accepted here, as their suffix
            // is empty or a top-level domain only.
            for ( int i=1; i<splitted.length; i++) {
                givenHostName.append(".");
                givenHostName.append(splitted[i]);
            }
            hostNameAllowed = hostName.equalsIgnoreCase(mdmSystemConfiguration.getCoreServerFqdn())
                             || splitted.length > 2 && mdmSystemConfiguration.getCoreServerFqdn().toLowerCase()
                             .endsWith(givenHostName.toString().toLowerCase());
        } else {
              hostNameAllowed = hostName.equalsIgnoreCase(mdmSystemConfiguration.getCoreServerFqdn());
          }

        // Additional host names only widen the rule above and must match exactly, ignoring case.
        if (hostNameAllowed == false) {
            for (String additionalHostName : mdmSystemConfiguration.getCoreReCaptchaAdditionalHostNames()) {
                if (hostName.equalsIgnoreCase(additionalHostName)) {
                    hostNameAllowed = true;
                    break;
                }
            }
        }
        if (hostNameAllowed == false) {
            throw new ReCaptchaException("response is for wrong host name \"" + hostName + "\"");
        }

    }

}
