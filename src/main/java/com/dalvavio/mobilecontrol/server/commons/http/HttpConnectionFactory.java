/*
 * Builds HttpURLConnection objects that use the read and connect timeouts from the system
 * configuration, and either the core proxy or, on request, a direct route. For https URLs,
 * createHttpConnection builds a fresh TLS SSLContext: the client key comes from the core keystore,
 * and server certificates are checked against either the core truststore or a customer's
 * truststore. The public methods only choose the truststore, proxy, alias and cn, and they wrap
 * any failure in HttpConnectionException. When both an alias and a cn are given, the private
 * FilteredKeyManager pins the client certificate to the chain entry whose subject contains the cn.
 * The connection is returned unconnected, and the caller opens and closes it.
 */
package com.dalvavio.mobilecontrol.server.commons.http;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors({ DebugMethodCallInterceptor.class })
public class HttpConnectionFactory implements Serializable {

	private static final long serialVersionUID = -8991599825681413451L;

	private static final Logger LOGGER = org.jboss.logging.Logger
			.getLogger(HttpConnectionFactory.class);

	@Inject
	private MdmSystemConfiguration configuration;

	/**
     * Creates an http connection to the url given. If url is https then
     * the connection will be secured against the core truststore.
     * 
     * @param url
     *            the URL to connect to
     * @param skipHostnameVerification
     *            skip hostname verification
     * @param alias
     *            e.g. "Web Server"
     * @param cn
     *            e.g. the hostname of the domain
     * @throws HttpConnectionException
     */
	public HttpURLConnection openHttpConnection(final String url,
			final boolean skipHostnameVerification, final String alias,
			final String cn) throws HttpConnectionException {
		try {

			// The configuration getters run inside the try, so a failure while loading the
			// truststore or the proxy also surfaces as HttpConnectionException.
			return createHttpConnection(url, skipHostnameVerification,
					this.configuration.getCoreSSLTrustStoreKeyStore(),
					this.configuration.getCoreHttpProxy(), alias, cn);

		} catch (final Exception e) {
			throw new HttpConnectionException("could not open http connection to \""
					+ url + "\"", e);
		}
	}

	/**
     * Creates an http connection to the url given. If url is https then
     * the connection will be secured against the core truststore.
     * 
     * @param url
     *            the URL to connect to
     * @param skipHostnameVerification
     *            skip hostname verification
     * @throws HttpConnectionException
     */
	public HttpURLConnection openHttpConnection(final String url,
			final boolean skipHostnameVerification) throws HttpConnectionException {
		try {

			// Passes no alias or cn, so the key manager factory's default client-key selection
			// applies.
			return createHttpConnection(url, skipHostnameVerification,
					this.configuration.getCoreSSLTrustStoreKeyStore(),
					this.configuration.getCoreHttpProxy(), null, null);

		} catch (final Exception e) {
			throw new HttpConnectionException("could not open http connection to \""
					+ url + "\"", e);
		}
	}

	/**
     * Creates an http connection to the url given. If url is https then
     * the connection will be secured against the truststore of the customer.
     * 
     * @param url
     *            the URL to connect to
     * @param skipHostnameVerification
     *            skip hostname verification
     * @param customer
     *            customer whose truststore is used
     * @param ignoreProxy
     *            if true, connect without the configured proxy
     * @throws HttpConnectionException
     */
	public HttpURLConnection openHttpConnectionWithCustomerTruststore(
			final String url, final boolean skipHostnameVerification,
			final Customer customer, final boolean ignoreProxy)
			throws HttpConnectionException {
		try {

			// Proxy.NO_PROXY makes openConnection connect directly, even if a proxy is configured.
			if (ignoreProxy) {
				// connect directly, bypassing the configured proxy
				return createHttpConnection(url,
						skipHostnameVerification,
						CustomerUtils.getSSLTrustStoreKeyStore(customer, this.configuration),
						Proxy.NO_PROXY, null, null);
			} else {
				return createHttpConnection(url,
						skipHostnameVerification,
						CustomerUtils.getSSLTrustStoreKeyStore(customer, this.configuration),
						this.configuration.getCoreHttpProxy(), null, null);

			}
		} catch (final Exception e) {
			throw new HttpConnectionException("could not open http connection to \""
					+ url + "\"", e);
		}
	}

	public HttpURLConnection openHttpConnectionWithCustomerTruststore(
			final String url, final boolean skipHostnameVerification,
			final Customer customer) throws HttpConnectionException {

		// Delegates with ignoreProxy false, so the configured core proxy is used.
		return openHttpConnectionWithCustomerTruststore(url,
				skipHostnameVerification,
				customer, false);
	}


	/**
	 * Opens the connection; for https the client key is taken from the core
	 * keystore and server certificates are checked against the given truststore.
	 */
	private HttpURLConnection createHttpConnection(final String url,
			final boolean skipHostnameVerification, final KeyStore truststore,
			final Proxy httpProxy, final String alias, final String cn)
			throws HttpConnectionException {
		HttpURLConnection connection = null;

		try {
			// The scheme test is case-insensitive; every other URL, http included, takes the plain
			// branch with no TLS setup.
			if (url.toLowerCase().startsWith("https://")) {

				KeyManagerFactory keyManagerFactory = KeyManagerFactory
						.getInstance("SunX509");
				KeyStore keyStore = this.configuration
						.getCoreSSLKeyStoreKeyStore();
				// The core keystore password is used both to open the keystore and to recover its
				// private keys.
				keyManagerFactory.init(keyStore, this.configuration
						.getCoreSSLKeyStorePassword().toCharArray());
				// These default key managers stay in use when alias or cn is empty, or when the
				// pinning below finds no certificate or fails.
				KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

				// test if we have the cn and try to find different certificates
				if (StringUtils.isNotEmpty(alias) && StringUtils.isNotEmpty(cn)) {
					try {
						X509Certificate certificatetoUse = null;

						// An unknown alias makes getCertificateChain return null, so the loop
						// throws; the catch below logs it and the default key managers stay.
						Certificate[] certs = keyStore.getCertificateChain(alias);
						for (Certificate certificate : certs) {
							String subject = ((X509Certificate) certificate)
									.getSubjectX500Principal().getName();
							// This is a case-insensitive substring match on the subject DN: cn
							// "web01" matches "CN=web01,OU=Servers" and also
							// "CN=web01b,OU=Servers". The first matching entry in the chain wins.
							if (StringUtils.containsIgnoreCase(subject, cn)) {
								certificatetoUse = (X509Certificate) certificate;
								break;
							}
						}

						String certificateKeyStoreAlias = keyStore
								.getCertificateAlias(certificatetoUse);
						if (certificatetoUse != null) {
							// Wraps only the factory's first key manager, which is used for every
							// delegated call.
							keyManagers = new KeyManager[] { new FilteredKeyManager(
									(X509KeyManager) keyManagerFactory
											.getKeyManagers()[0], certificatetoUse,
									certificateKeyStoreAlias) };
						}
					} catch (Exception e) {
						LOGGER.warn("could not build key manager for alias " + alias
								+ " and " + cn, e);
					}
				}

				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init(truststore);
				SSLContext context = SSLContext.getInstance("TLS");
				// A new context is built on every call; nothing is cached between connections.
				context.init(keyManagers, trustManagerFactory.getTrustManagers(),
						ManagedSecureRandom.getInstance());

				// The socket factory must be set before the connection is opened, or the handshake
				// would use the JVM default context instead of this one.
				connection = (HttpsURLConnection) new URL(url)
						.openConnection(httpProxy);
				((HttpsURLConnection) connection).setSSLSocketFactory(context
						.getSocketFactory());
				// Without the flag, the connection keeps its default hostname verifier; with it,
				// every host name is accepted.
				if (skipHostnameVerification) {
					((HttpsURLConnection) connection)
							.setHostnameVerifier((hostname, session) -> true);
				}
			} else {
				connection = (HttpURLConnection) new URL(url)
						.openConnection(httpProxy);
			}

			// Timeouts are configured in seconds and converted to milliseconds, e.g. 30 becomes
			// 30000; a value of 0 means no timeout for HttpURLConnection.
			connection.setReadTimeout(this.configuration.getCoreHttpReadTimeout() * 1000);
			connection.setConnectTimeout(this.configuration
					.getCoreHttpConnectTimeout() * 1000);
		} catch (final Exception e) {
			// Wraps every failure here, including keystore, key-recovery and I/O errors.
			throw new HttpConnectionException("could not open http connection to \""
					+ url + "\"", e);
		}

		return connection;
	}

	// Uses the same proxy and timeouts but no custom TLS setup, so an https URL here uses the JVM
	// default socket factory, trust store and hostname verifier.
	public HttpURLConnection openSimpleHttpConnection(String url) throws HttpConnectionException {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection(this.configuration.getCoreHttpProxy());

        	connection.setReadTimeout(this.configuration.getCoreHttpReadTimeout() * 1000);
        	connection.setConnectTimeout(this.configuration.getCoreHttpConnectTimeout() * 1000);
        } catch (final Exception e) {
            throw new HttpConnectionException("could not open http connection to \"" + url + "\"", e);
        }

        return connection;
    }

	// Key manager that forces one client certificate: the client alias and the certificate chain
	// are fixed, and server-side choices and private-key lookup go to the wrapped manager.
	private static class FilteredKeyManager implements X509KeyManager {

		private final X509KeyManager originatingKeyManager;
		private final X509Certificate sslCertificate;
		private final String certificateKeyStoreAlias;

		public FilteredKeyManager(X509KeyManager originatingKeyManager,
				X509Certificate sslCertificate, String certificateKeyStoreAlias) {
			this.originatingKeyManager = originatingKeyManager;
			this.sslCertificate = sslCertificate;
			this.certificateKeyStoreAlias = certificateKeyStoreAlias;
		}

		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers,
				Socket socket) {
			// Ignores the key types and issuers the server sends, so the server's list of accepted
			// CAs never changes which certificate is offered.
			return certificateKeyStoreAlias;
		}

		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers,
				Socket socket) {
			return originatingKeyManager.chooseServerAlias(keyType, issuers, socket);
		}

		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			// Returns only the selected certificate for any alias, so its issuers are not sent in
			// the handshake.
			return new X509Certificate[] { sslCertificate };
		}

		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return originatingKeyManager.getClientAliases(keyType, issuers);
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return originatingKeyManager.getServerAliases(keyType, issuers);
		}

		@Override
		public PrivateKey getPrivateKey(String alias) {
			// The key is looked up under the alias returned by chooseClientAlias, i.e. the
			// keystore alias of the selected certificate.
			return originatingKeyManager.getPrivateKey(alias);
		}
	};
}
