package com.dalvavio.mobilecontrol.server.ewsproxy;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.WrappedSSLSocketFactory;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.servlet.http.HttpServletRequest;

import org.jboss.logging.Logger;

/**
 * Factory to construct HttpURLConnections for exchange communication
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@TransactionAttribute(value= TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@DependsOn("MdmSystemConfiguration")
public class EasEwsProxyConnectionFactory implements Serializable {

    private static final String FAILED_INITIALIZING_SSL_CONTEXT = "Failed initializing ssl context";
    private static final long serialVersionUID = 4918284049720403742L;
    private static final Logger LOGGER = Logger.getLogger(EasEwsProxyConnectionFactory.class);
    private static final String REQUEST_HEADER_AUTHORIZATION = "authorization";

    private static final char[] EMPTY_KEYSTORE_PW = SecureRandomStringUtils.randomAlphanumeric(10).toCharArray();

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private SystemProperties systemProperties;

    @PersistenceContext
    private EntityManager em;

    private transient WrappedSSLSocketFactory proxySocketFactory;

    private transient long updateDate = 0;

    /**
     * Create new HttpURLConnection to Exchange server and transfer eventual Headers from the request.
     * If the URL ist https, establish or reuse WrappedSLLSocketFactory
     * The path for the connection is <host-from-url>+configured EWS uri
     * @param deviceRequest the Request from the device for information about headers and method
     * @return  the new HttpURLConnection for exchange server communication
     * @throws IOException
     * @throws HttpConnectionException
     */
    public synchronized HttpURLConnection createExchangeEWSConnection(HttpServletRequest deviceRequest) throws IOException, HttpConnectionException {
        // Only the scheme and host of the configured Exchange URL are kept; its port and path are
        // dropped, so the connection goes to the scheme's default port with the EWS uri appended.
        String exchangeUrl = config.getEasExchangeUrl();
        String url;
        URL exchangeURL = new URL(exchangeUrl);
        if ("https".equalsIgnoreCase(exchangeURL.getProtocol())) {
            url = "https://" + exchangeURL.getHost() + config.getEasEwsUri();
            // The socket factory is built lazily on the first https request and rebuilt whenever
            // the stored truststore entry is newer than the last build. Plain http never touches
            // it.
            if (shouldInitSslSocketFactory()) {
                initSslSocketFactory();
            }
        }else{
            url = "http://" + exchangeURL.getHost() + config.getEasEwsUri();
        }

        return createExchangeConnection(url, deviceRequest, null, null);
    }

    /**
     * @param url the endpoint url to connect to
     * @param deviceRequest the original request from the device, to copy method and headers
     * @param connectionTimeout the optional connection timeout, null for defaults
     * @param readTimeout the optional read timeout, null for defaults
     * @return connection to url prepared with the headers from deviceRequest
     * @throws IOException
     * @throws HttpConnectionException
     */
    HttpURLConnection createExchangeConnection(String url, HttpServletRequest deviceRequest, Integer connectionTimeout, Integer readTimeout) throws IOException, HttpConnectionException {
        HttpURLConnection exchangeConnection = (HttpURLConnection) new URL(url).openConnection();
        // The scheme test is on the lowercased url so that it matches the https check of the
        // caller; proxySocketFactory is only set by initSslSocketFactory, which
        // createExchangeEWSConnection runs before this for https.
        if(url.toLowerCase().startsWith("https://")){
            HttpsURLConnection sslConnection = (HttpsURLConnection) exchangeConnection;
            sslConnection.setSSLSocketFactory(proxySocketFactory); //NOSONAR Class WrappedSSLSocketFactory ensures the protocol requirements
        }
        exchangeConnection.setRequestMethod(deviceRequest.getMethod());

        //transfer request headers to exchange connection
        LOGGER.debug("---------------------------------------------");

        //content type headers needed special treatment, only one per request allowed
        if (deviceRequest.getContentType() != null && deviceRequest.getContentType().length() > 0) {
            exchangeConnection.setRequestProperty("Content-Type", deviceRequest.getContentType());
            LOGGER.debug("adding header: 'Content-Type' with value '" + deviceRequest.getContentType() + "'");
        }
        else {
            // device sent no content type, use a blank one
            exchangeConnection.setRequestProperty("Content-Type", " ");
        }
        // getContentLength returns -1 when the device sent no length, and in that case no
        // Content-Length is set here.
        if (deviceRequest.getContentLength() >= 0) {
            exchangeConnection.setRequestProperty("Content-Length", String.valueOf(deviceRequest.getContentLength()));
            LOGGER.debug("adding header: 'Content-Length' with value '" + String.valueOf(deviceRequest.getContentLength()) + "'");
        }

        // iterate through all the other headers
        Enumeration<String> deviceRequestHeaders = deviceRequest.getHeaderNames();
        while (deviceRequestHeaders.hasMoreElements()) {
            String header = deviceRequestHeaders.nextElement();
            if ("Content-Length".equalsIgnoreCase(header)) continue;  // was handled separate
            if ("Content-Type".equalsIgnoreCase(header)) continue; // was handled separate
            exchangeConnection.addRequestProperty(header, deviceRequest.getHeader(header));
            // Authorization values are never logged, compared case-insensitively because header
            // name case varies between clients.
            if (!REQUEST_HEADER_AUTHORIZATION.equalsIgnoreCase(header)) LOGGER.debug("adding header: '" + header + "' with value '" + deviceRequest.getHeader(header) + "'");
            else LOGGER.debug("adding header: '" + header + "' with value ***OBSCURED***"); // prevent authorization headers from being written into the log file.
        }
        if (connectionTimeout!=null) exchangeConnection.setConnectTimeout(connectionTimeout);
        if (readTimeout!=null) exchangeConnection.setReadTimeout(readTimeout);
        LOGGER.debug("---------------------------------------------");
        return exchangeConnection;
    }

    /**
     * Returns true when no factory exists yet, or when the truststore row's update date (or insert
     * date if never updated) is later than the time of the last rebuild. With no truststore row an
     * existing factory is kept.
     */
    boolean shouldInitSslSocketFactory() {
        if(proxySocketFactory == null){
            return true;
        }
        TypedQuery<MdmSystem> tq = em.createNamedQuery("MdmSystem.getByName", MdmSystem.class);

        tq.setParameter("param1", "config.eas.sslTruststore");

        List<MdmSystem> resultList = tq.getResultList();
        if(resultList.isEmpty()){
            return false;
        }

        MdmSystem val = resultList.get(0);
        Date toCheck = val.getUpdateDate();
        if(toCheck == null){
            toCheck = val.getInsertDate(); // on first DB insert the update date is null
        }
        if(checkUpdateDateNewer(toCheck)){
            // Recording the date here means the next call returns false until the row changes
            // again, so the rebuild happens once per change.
            updateDate = toCheck.getTime();
            return true;
        }
        return false;
    }

    /**
     * A null date never counts as newer. updateDate starts at 0, so any real date is newer on the
     * first check.
     */
    boolean checkUpdateDateNewer(Date date) {
        if(date != null) {
            return date.getTime() > updateDate;
        }
        return false;
    }

    /**
     * Builds a TLS context that trusts the configured Exchange truststore and offers no client
     * certificate, since the key manager gets an empty keystore. The result replaces
     * proxySocketFactory; on failure the old factory stays and the call throws.
     */
    void initSslSocketFactory() throws HttpConnectionException{
        try {
            KeyStore emptyKeyStore = KeyStore.getInstance("jks");
            // Loading with a null stream creates an empty keystore; the random password only has
            // to match the one passed to the key manager below.
            emptyKeyStore.load(null, EMPTY_KEYSTORE_PW);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(config.getEasSslTruststoreKeystore());

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(emptyKeyStore, EMPTY_KEYSTORE_PW);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), ManagedSecureRandom.getInstance());
            // WrappedSSLSocketFactory receives the protocol list from the
            // smc.easproxy.tls.protocols property.
            proxySocketFactory = new WrappedSSLSocketFactory(context.getSocketFactory(), systemProperties.getProperty("smc.easproxy.tls.protocols"));
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, FAILED_INITIALIZING_SSL_CONTEXT);
            throw new HttpConnectionException(FAILED_INITIALIZING_SSL_CONTEXT);
        }
    }

}
