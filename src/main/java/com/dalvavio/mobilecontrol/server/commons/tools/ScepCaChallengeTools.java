/*
 * Fetches a SCEP CA challenge over HTTPS from a URL held in customer properties, logging in with
 * NTLM credentials whose password is decrypted with a key derived for that customer. The two
 * public methods run the same steps and differ only in the property keys they read and in which
 * defaults they supply. Each call builds an SSL socket factory, then an HTTP client with an
 * optional proxy and timeouts, then a context carrying the credentials, and issues a GET.
 * parseChallengeFromContent then searches the response body for exactly one run of the configured
 * characters at the configured length. The client and the response are closed in a finally block
 * on every path.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepChallengeNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.jboss.logging.Logger;

/**
 * Stateless bean, so config is injected by the container; every call builds and closes its own
 * client, and the only fields are the injected config and static constants.
 */
@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class ScepCaChallengeTools
{
    private static final Logger LOGGER = Logger.getLogger(ScepCaChallengeTools.class);

    /**
     * These constants are regex character classes; parseChallengeFromContent appends a quantifier
     * to them, so "[0-9A-Za-z]" with length 8 becomes "[0-9A-Za-z]{8}".
     */
    public static final String CHARACTERS_ALL = "[0-9A-Za-z]";

    public static final String CHARACTERS_ALL_UPPER_CASE = "[0-9A-Z]";

    public static final String CHARACTERS_HEX = "[0-9A-Fa-f]";

    /**
     * Used as the default challengeCharacters by both retrieval methods when the customer property
     * is not set.
     */
    public static final String CHARACTERS_HEX_UPPER_CASE = "[0-9A-F]";

    /**
     * Supplies the customer-specific key derivation, the core client key store and its password,
     * the proxy settings and the timeouts used below.
     */
    @Inject
    private MdmSystemConfiguration config;

    public String retrieveCaChallenge(final Customer customer) throws ScepChallengeNotFoundException,
            ScepConnectionException
    {
        // retrieve the challenge URL
        final String challengeUrl = customer.getPropertyValue("scep.serverChallengeURL");

        // StringUtils.isEmpty treats both null and "" as missing, so an unset URL fails here
        // before any key work or network call.
        if (StringUtils.isEmpty(challengeUrl))
        {
            throw new ScepConnectionException("could not find CA challenge URL for customer " + "\"" + customer + "\"");
        }

        int challengeLength = 0;
        try
        {
            // A missing property reaches parseInt as null and throws NumberFormatException, which
            // is caught and rewrapped with the raw value in the message.
            challengeLength = Integer.parseInt(customer.getPropertyValue("scep.challengeLength"));
        }
        catch (final Exception e)
        {
            throw new ScepConnectionException(
                    "could not parse " + "scep.challengeLength" + " to int, value is " + "\""
                            + customer.getPropertyValue("scep.challengeLength") + "\"");
        }

        final String challengeCharacters = CustomerUtils.getPropertyValueOrDefault(customer,
                "scep.challengeCharacters", CHARACTERS_HEX_UPPER_CASE);

        String authUser = customer.getPropertyValue("scep.challengeUsr");

        String authPwd = null;
        // The key is wiped in the finally block whether decryption succeeds or fails, so it is
        // only alive during the decrypt call.
        final byte[] decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());

        try
        {
            final byte[] tmpContent = AES.decodeAndDecrypt(
                    customer.getPropertyValue("scep.challengePwd"), decryptionKey);
            authPwd = new String(tmpContent, StandardCharsets.UTF_8);
        }
        catch (final Exception e)
        {
            throw new ScepConnectionException("could not decrypt " + "scep.challengePwd", e);
        }
        finally
        {
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });
        }

        String authDomain = null;

        // A "DOMAIN\name" login is split on the backslash; for "CORP\svc" the domain becomes
        // "CORP" and the user "svc", while a login with no backslash keeps a null domain.
        if (authUser.contains("\\"))
        {
            authDomain = authUser.split("\\\\")[0];
            authUser = authUser.split("\\\\")[1];
        }

        String authWorkstation = null;

        try
        {
            // The local host name is sent as the NTLM workstation; if it cannot be resolved it
            // stays null, and the request is still attempted.
            authWorkstation = InetAddress.getLocalHost().getHostName();
        }
        catch (final UnknownHostException e)
        {
            ScepCaChallengeTools.LOGGER.warn("could not resolve host name", e);
        }

        // A failure here throws ScepChallengeNotFoundException rather than
        // ScepConnectionException, and it happens before any client exists, so nothing needs
        // closing.
        final SSLConnectionSocketFactory sslsf = createSSLConnectionSocketFactory(customer);

        CloseableHttpClient httpclient = null;

        httpclient = createHttpClient(customer, sslsf);

        final CredentialsProvider credsProvider = new BasicCredentialsProvider();
        // AuthScope.ANY offers these credentials to whatever host, port or realm issues an
        // authentication challenge.
        credsProvider.setCredentials(
                AuthScope.ANY,
                new NTCredentials(authUser, authPwd, authWorkstation, authDomain));

        // create client context carrying the NTLM credentials
        final HttpClientContext context = createHttpClientContext();
        context.setCredentialsProvider(credsProvider);

        final HttpGet httpget = createHttpGet(challengeUrl);

        CloseableHttpResponse response = null;

        try
        {
            // execute the GET request with the given HTTP context (context)
            response = httpclient.execute(httpget, context);

            final int status = response.getStatusLine().getStatusCode();

            // Only 200 is accepted; the exception thrown here is caught by the generic catch below
            // and wrapped in a second ScepConnectionException.
            if (status != 200)
            {
                throw new ScepConnectionException("could not query SCEP CA challenge, received HTTP status " + "\""
                        + status + "\", message is \"" + response.getStatusLine().getReasonPhrase() + "\"");
            }

            final InputStream in = response.getEntity().getContent();

            return parseChallengeFromContent(in, challengeLength, challengeCharacters);
        }
        catch (final ScepChallengeNotFoundException e)
        {
            // Parse failures are rethrown unchanged so callers can tell "no unique challenge in
            // the body" apart from connection problems.
            throw e;
        }
        catch (final Exception e)
        {
            throw new ScepConnectionException("could not query SCEP CA challenge", e);
        }
        finally
        {
            // Both the response and the client created above are closed.
            IOUtils.closeQuietly(response);
            // closeQuietly accepts a null response, which is what remains when execute throws
            // before returning.
            IOUtils.closeQuietly(httpclient);
        }
    }

    /**
     * fetch SCEP passcode from a Duo CA endpoint/server that provides a passcode (non-standard)
     */
    public String retrieveDuoCaChallenge(final Customer customer) throws ScepChallengeNotFoundException,
            ScepConnectionException
    {
        // retrieve the challenge URL
        final String challengeUrl = CustomerUtils.getPropertyValueOrDefault(customer, "duo.scep.serverChallengeURL", "https://duo-ca.example/SCEP");

        if (StringUtils.isEmpty(challengeUrl))
        {
            throw new ScepConnectionException("could not find CA challenge URL for customer " + "\"" + customer + "\"");
        }

        int challengeLength = 0;
        try
        {
            // Unlike the method above, this one defaults the length to 16, and a value that cannot
            // be parsed raises ScepChallengeNotFoundException rather than ScepConnectionException.
            challengeLength = Integer.parseInt(CustomerUtils.getPropertyValueOrDefault(customer, "duo.scep.challengeLength", "16"));
        }
        catch (final Exception e)
        {
            throw new ScepChallengeNotFoundException(
                    "could not parse " + "duo.scep.challengeLength" + " to int, value is " + "\""
                            + customer.getPropertyValue("duo.scep.challengeLength") + "\"");
        }

        final String challengeCharacters = CustomerUtils.getPropertyValueOrDefault(customer,
                "duo.scep.challengeCharacters", CHARACTERS_HEX_UPPER_CASE);

        String authUser = customer.getPropertyValue("duo.scep.challengeUsr");

        String authPwd = null;
        // Same key handling as in retrieveCaChallenge: derive the key per customer id, decrypt,
        // and wipe the key in finally.
        final byte[] decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());

        try
        {
            final byte[] tmpContent = AES.decodeAndDecrypt(
                    customer.getPropertyValue("duo.scep.challengePwd"), decryptionKey);
            authPwd = new String(tmpContent, StandardCharsets.UTF_8);
        }
        catch (final Exception e)
        {
            throw new ScepConnectionException("could not decrypt " + "duo.scep.challengePwd", e);
        }
        finally
        {
            CommonUtilities.clearByteArrays(new byte[][] { decryptionKey });
        }

        String authDomain = null;

        // Same backslash split as above, so "DOMAIN\name" supplies the NTLM domain.
        if (authUser.contains("\\"))
        {
            authDomain = authUser.split("\\\\")[0];
            authUser = authUser.split("\\\\")[1];
        }

        String authWorkstation = null;

        try
        {
            authWorkstation = InetAddress.getLocalHost().getHostName();
        }
        catch (final UnknownHostException e)
        {
            ScepCaChallengeTools.LOGGER.warn("could not resolve host name", e);
        }

        final SSLConnectionSocketFactory sslsf = createSSLConnectionSocketFactory(customer);

        CloseableHttpClient httpclient = null;

        // createHttpClient decides on the proxy from "scep.useHttpProxy" for this method too,
        // since that key is fixed inside the helper.
        httpclient = createHttpClient(customer, sslsf);

        final CredentialsProvider credsProvider = new BasicCredentialsProvider();
        credsProvider.setCredentials(
                AuthScope.ANY,
                new NTCredentials(authUser, authPwd, authWorkstation, authDomain));

        // create client context carrying the NTLM credentials
        final HttpClientContext context = createHttpClientContext();
        context.setCredentialsProvider(credsProvider);

        final HttpGet httpget = createHttpGet(challengeUrl);

        CloseableHttpResponse response = null;

        try
        {
            // execute the GET request with the given HTTP context (context)
            response = httpclient.execute(httpget, context);

            final int status = response.getStatusLine().getStatusCode();

            if (status != 200)
            {
                throw new ScepConnectionException("could not query Duo SCEP CA challenge, received HTTP status " + "\""
                        + status + "\", message is \"" + response.getStatusLine().getReasonPhrase() + "\"");
            }

            final InputStream in = response.getEntity().getContent();

            return parseChallengeFromContent(in, challengeLength, challengeCharacters);
        }
        catch (final ScepChallengeNotFoundException e)
        {
            // Parse failures pass through unwrapped; every other failure, including the non-200
            // exception above, becomes a ScepConnectionException.
            throw e;
        }
        catch (final Exception e)
        {
            throw new ScepConnectionException("could not query Duo SCEP CA challenge", e);
        }
        finally
        {
            IOUtils.closeQuietly(response);
            IOUtils.closeQuietly(httpclient);
        }
    }

    /**
     * Package-private and non-final, so a subclass in the same package can replace the request,
     * the context, the socket factory or the client that both retrieval methods build.
     */
    HttpGet createHttpGet(final String challengeUrl)
    {
        return new HttpGet(challengeUrl);
    }

    HttpClientContext createHttpClientContext()
    {
        return HttpClientContext.create();
    }

    /**
     * Trust material comes from the customer's trust store and key material from the core key
     * store, so the TLS handshake can present a client certificate to the CA.
     */
    SSLConnectionSocketFactory createSSLConnectionSocketFactory(final Customer customer)
            throws ScepChallengeNotFoundException
    {
        SSLConnectionSocketFactory sslsf = null;

        try
        {
            final SSLContext sslContext = SSLContexts.custom()
                    .useTLS()
                    .loadTrustMaterial(CustomerUtils.getSSLTrustStoreKeyStore(customer, config))
                    .loadKeyMaterial(config.getCoreSSLKeyStoreKeyStore(),
                            config.getCoreSSLKeyStorePassword().toCharArray())
                    .build();
            sslsf = new SSLConnectionSocketFactory(sslContext);
            return sslsf;
        }
        catch (final Exception e)
        {
            throw new ScepChallengeNotFoundException("could not initialize http client with key and trust stores", e);
        }
    }

    CloseableHttpClient createHttpClient(final Customer customer, final SSLConnectionSocketFactory sslsf)
    {
        HttpClientBuilder httpClientBuilder;
        // The proxy is used only if all three conditions hold: the customer flag is true or
        // absent, since it defaults to true; the core proxy is active; and the proxy host is
        // non-empty.
        if (BooleanParser.isValueTrueOrDefault(customer.getPropertyValue("scep.useHttpProxy"), true)
                && config.getCoreHttpProxyActive() && StringUtils.isNotEmpty(config.getCoreHttpProxyHost()))
        {
            // route through the configured HTTP proxy
            final HttpHost proxy = new HttpHost(config.getCoreHttpProxyHost(), config.getCoreHttpProxyPort());
            final DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);

            httpClientBuilder = HttpClients.custom()
                    .setRoutePlanner(routePlanner)
                    .setSSLSocketFactory(sslsf);
        }
        else
        {
            // no proxy
            httpClientBuilder = HttpClients.custom().setSSLSocketFactory(sslsf);
        }

        // The configured timeouts are in seconds and are multiplied by 1000 to get milliseconds,
        // so 30 becomes 30000. The connection-request timeout reuses the connect timeout.
        return httpClientBuilder.setDefaultRequestConfig(
                RequestConfig.custom()
                        .setConnectTimeout(config.getCoreHttpConnectTimeout() * 1000)
                        .setConnectionRequestTimeout(config.getCoreHttpConnectTimeout() * 1000)
                        .setSocketTimeout(config.getCoreHttpReadTimeout() * 1000)
                        .build()).build();
    }

    /**
     * Reads the whole stream into memory first, because each encoding attempt needs a fresh reader
     * over the same bytes.
     */
    String parseChallengeFromContent(final InputStream in, final int challengeLength, final String challengeCharacters)
            throws ScepChallengeNotFoundException, IOException
    {
        // read the complete response into a byte array to allow iterating over it with multiple decoders
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buf = new byte[512];
        int read = 0;
        while ((read = in.read(buf)) != -1)
        {
            baos.write(buf, 0, read);
        }

        final byte[] content = baos.toByteArray();

        // try UTF-16 LE (little endian) first, then UTF-8
        final Charset[] encodings = new Charset[] { StandardCharsets.UTF_16LE, StandardCharsets.UTF_8 };

        for (final Charset encoding : encodings)
        {
            // parse the response line by line
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new ByteArrayInputStream(content), encoding));

            // For length 16 and the default class the pattern is "[0-9A-F]{16}". Matching is per
            // line and non-overlapping, so a run of 32 valid characters yields two matches, while
            // a run of 20 yields one match of its first 16.
            final Pattern pattern = Pattern.compile(challengeCharacters + "{" + challengeLength + "}");

            String line = null;
            final List<String> matchingSequences = new ArrayList<String>();
            while ((line = reader.readLine()) != null)
            {
                final Matcher matcher = pattern.matcher(line);
                while (matcher.find())
                {
                    matchingSequences.add(matcher.group());
                }
            }

            // found matching challenge response
            if (matchingSequences.size() == 1)
            {
                return matchingSequences.get(0);
            }
            // found multiple matching sequences
            else if (matchingSequences.size() > 1)
            {
                throw new ScepChallengeNotFoundException("found " + "\"" + matchingSequences.size()
                        + "\" sequences matching the CA challenge pattern: " + "\"" + matchingSequences
                        + "\" using encoding " + encoding);
            }
        }

        // fail with exception after all encodings have been tried
        throw new ScepChallengeNotFoundException("could not find any sequences matching the CA challenge pattern");
    }
}
