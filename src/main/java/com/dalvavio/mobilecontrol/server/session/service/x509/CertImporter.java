package com.dalvavio.mobilecontrol.server.session.service.x509;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.KeyStoreUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jboss.logging.Logger;

/**
 * Fetches the certificate chain a TLS server presents, tells which of its certificates a trust
 * store already trusts, and adds certificates to the customer, EAS or other trust stores.
 */
@Dependent
@Interceptors(DebugMethodCallInterceptor.class)
public class CertImporter implements Serializable {

    private static final long serialVersionUID = -3702526622400478143L;

    private static final Logger LOGGER = Logger.getLogger(CertImporter.class);

    /**
     * Also the read timeout for each SMTP reply; 10000 ms is 10 s.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private MdmSystemConfigurationService mdmSystemConfigurationService;

    /**
     * Connects to host:port with TLS (through the configured HTTP proxy if useProxy) and returns
     * the server's certificate chain, each certificate marked as trusted or not by trustStore.
     */
    public X509CertificateInfo[] getCertDetails(final String host, final int port, final KeyStore trustStore,
                                                final boolean useProxy) throws Exception {
        // Created before connecting because the handshake calls it; it records the chain the
        // server presents.
        final SavingTrustManager trustManager = new SavingTrustManager(trustStore);
        final HttpsURLConnection connection = (HttpsURLConnection) new URL("https", host, port, "/")
                .openConnection(useProxy ? config.getCoreHttpProxy() : Proxy.NO_PROXY);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        // The saving trust manager never rejects, so the handshake completes even for an untrusted
        // chain and the chain can be read afterwards.
        connection.setSSLSocketFactory(createContext(trustManager).getSocketFactory());
        // With the default verifier a name mismatch would make connect() throw, and no chain would
        // be returned.
        connection.setHostnameVerifier((h, s) -> true);
        try {
            // connect() ends after the TLS handshake; no request is sent
            connection.connect();
        } finally {
            // Runs even when the handshake fails, so the connection is always released.
            connection.disconnect();
        }
        // A handshake that never reached the trust manager leaves the chain null and is reported
        // as a CertificateException.
        return toCertificateInfos(host, trustManager, trustStore);
    }

    /**
     * Like getCertDetails, for an SMTP server that starts TLS only after STARTTLS (port 587).
     */
    public X509CertificateInfo[] getCertDetailsWithStartTlsForSmtp(final String host, final int port,
                                                                   final KeyStore trustStore) throws Exception {
        final SavingTrustManager trustManager = new SavingTrustManager(trustStore);
        try (Socket plain = new Socket()) {
            plain.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            // Without a read timeout a silent server would block readLine forever.
            plain.setSoTimeout(CONNECT_TIMEOUT_MS);
            final BufferedReader in = new BufferedReader(new InputStreamReader(plain.getInputStream(), StandardCharsets.US_ASCII));
            final OutputStream out = plain.getOutputStream();

            // SMTP order: greeting 220, EHLO answered by 250, STARTTLS answered by 220; only then
            // may TLS start on the same socket.
            expectSmtpReply(in, "220");
            out.write(("EHLO " + config.getCoreServerFqdn() + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            expectSmtpReply(in, "250");
            out.write("STARTTLS\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            expectSmtpReply(in, "220");

            // autoClose false: closing the TLS socket leaves the plain socket to the outer try.
            try (SSLSocket tls = (SSLSocket) createContext(trustManager).getSocketFactory()
                    .createSocket(plain, host, port, false)) {
                tls.startHandshake();
            }
        }
        return toCertificateInfos(host, trustManager, trustStore);
    }

    /**
     * Adds the certificate to the given SSL trust store of the customer and writes the store into
     * the customer's properties (the caller saves the customer).
     */
    public void addCertIntoCustomerTruststore(final X509Certificate certificate, final String alias,
                                              final KeyStore trustStore, final Customer customer) throws Exception {
        // An existing certificate entry with this alias is replaced.
        trustStore.setCertificateEntry(alias, certificate);
        char[] password = null;
        try {
            // Each call picks a fresh password and re-encodes the store with it, so store and
            // password properties always change together.
            password = KeyStoreUtils.createRandomPassword();
            customer.setProperty("config.SSLTrustStore", KeyStoreUtils.keystoreToB64(trustStore, password));
            if (customer.getCustomerId() == null) {
                // a new customer keeps it plain until CustomerDAO.save encrypts it with the customer key
                customer.setProperty("config.SSLTrustStorePassword", new String(password));
            } else {
                CustomerUtils.setSslTruststorePassword(customer, new String(password), config);
            }
        } finally {
            // Runs even when encoding or storing fails.
            CommonUtilities.clearCharArrays(password);
        }
        LOGGER.info("added certificate \"" + certificate.getSubjectX500Principal() + "\" as \"" + alias
                + "\" to the SSL trust store of " + customer);
    }

    /**
     * Adds the certificate to the EAS proxy trust store and stores it in the system configuration.
     */
    public void addEasCert(final X509Certificate certificate, final String alias, final KeyStore trustStore)
            throws Exception {
        trustStore.setCertificateEntry(alias, certificate);
        // Unlike the customer store, this one is re-encoded with the password already in the
        // configuration.
        mdmSystemConfigurationService.setEasSslTruststore(KeyStoreUtils.keystoreToB64(trustStore, config.getEasSslTruststorePwd()));
        LOGGER.info("added certificate \"" + certificate.getSubjectX500Principal() + "\" as \"" + alias
                + "\" to the EAS trust store");
    }

    /**
     * Adds the not yet trusted certificates of the https server at url to the customer's SSL trust
     * store, named "<alias>-<aliasSuffix>".
     */
    public void importCertificateIntoTruststore(final String url, final String aliasSuffix, final Customer customer)
            throws Exception {
        final URL parsed = new URL(url);
        final int port = parsed.getPort() != -1 ? parsed.getPort() : parsed.getDefaultPort();
        final KeyStore trustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, config);
        // Always connects directly, never through the proxy.
        for (X509CertificateInfo certInfo : getCertDetails(parsed.getHost(), port, trustStore, false)) {
            // When the whole chain validates, every certificate counts as trusted and nothing is
            // added.
            if (!certInfo.isTrusted()) {
                // Each added certificate writes the customer properties again; host "h", second
                // certificate, suffix "s" gives alias "h-2-s".
                addCertIntoCustomerTruststore(certInfo.getCertificate(), certInfo.getAlias() + "-" + aliasSuffix,
                        trustStore, customer);
            }
        }
    }

    private static SSLContext createContext(final SavingTrustManager trustManager) throws Exception {
        final SSLContext context = SSLContext.getInstance("TLS");
        // No key managers, so no client certificate is offered.
        context.init(null, new TrustManager[]{trustManager}, ManagedSecureRandom.getInstance());
        return context;
    }

    static X509CertificateInfo[] toCertificateInfos(final String host, final SavingTrustManager trustManager,
                                                    final KeyStore trustStore) throws Exception {
        // Still null if the server never got to present certificates.
        final X509Certificate[] chain = trustManager.chain;
        if (chain == null) {
            throw new CertificateException("server " + host + " presented no certificates");
        }
        final X509CertificateInfo[] infos = new X509CertificateInfo[chain.length];
        for (int i = 0; i < chain.length; i++) {
            // a certificate counts as trusted if the whole chain validates or the store holds it
            final boolean trusted = trustManager.chainTrusted || trustStore.getCertificateAlias(chain[i]) != null;
            // Aliases are 1-based in chain order: host "h" gives "h-1" for the server certificate,
            // "h-2" for the next.
            infos[i] = new X509CertificateInfo(chain[i], host + "-" + (i + 1), trusted);
        }
        return infos;
    }

    private static void expectSmtpReply(final BufferedReader in, final String code) throws IOException {
        String line;
        do {
            line = in.readLine();
            // A null line means the server closed the connection.
            if (line == null || !line.startsWith(code)) {
                throw new IOException("unexpected SMTP reply \"" + line + "\", expected " + code);
            }
            // "250-..." continues a multi-line reply, "250 ..." ends it
        } while (line.length() > 3 && line.charAt(3) == '-');
    }

    /**
     * Records the chain the server presents and whether the trust store accepts it, without
     * failing the handshake.
     */
    static class SavingTrustManager implements X509TrustManager {

        private final X509TrustManager delegate;
        X509Certificate[] chain;
        boolean chainTrusted;

        SavingTrustManager(final KeyStore trustStore) throws Exception {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null trustStore makes the factory use the JVM's default trust store.
            factory.init(trustStore);
            X509TrustManager found = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            this.delegate = found;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
            // Used only for client-side TLS, where client checks never happen.
            throw new UnsupportedOperationException();
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
            // Recorded before validation so the chain is kept even when validation fails.
            this.chain = certs;
            try {
                delegate.checkServerTrusted(certs, authType);
                this.chainTrusted = true;
            } catch (CertificateException e) {
                // Only CertificateException is caught; it marks the chain untrusted instead of
                // aborting the handshake.
                this.chainTrusted = false;
            }
        }
    }

    /**
     * A certificate of a server's chain, the alias it would get in a trust store, and whether the
     * trust store already trusts it.
     */
    public static class X509CertificateInfo implements Serializable {

        private static final long serialVersionUID = 6044120947013812373L;

        private final X509Certificate certificate;
        private final String alias;
        private final boolean trusted;

        public X509CertificateInfo(final X509Certificate certificate, final String alias, final boolean trusted) {
            this.certificate = certificate;
            this.alias = alias;
            this.trusted = trusted;
        }

        public X509Certificate getCertificate() {
            return certificate;
        }

        public String getAlias() {
            return alias;
        }

        public boolean isTrusted() {
            return trusted;
        }
    }
}
