/*
 * Writes single system configuration parameters under fixed keys on behalf of the logged-in user.
 * Each public setter turns its argument into a string, or a list of strings, and passes it to a
 * private modifyMdmSystemConfiguration overload. That overload rejects the call unless the session
 * check isMtaWorkingInMtaAccount passes, then calls MdmSystemConfiguration.setConfiguration with
 * the user name. setSmtpTruststore does the same check itself and writes two keys in one
 * setConfigurations call. The setters differ in how they handle the three checked storage
 * exceptions, and the certificate setter also derives a hash string that it stores under a second
 * key.
 */
package com.dalvavio.mobilecontrol.server.session.service.mdmsystem;

import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.ConfigDTO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * With Dependent scope, each injection point gets its own instance. Business method calls on it
 * pass through DebugMethodCallInterceptor. The only instance state is the two injected
 * collaborators, so no setter reads or changes state left behind by another.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class})
public class MdmSystemConfigurationService implements Serializable {
    /**
     * generated serial
     */
    private static final long serialVersionUID = 3308303318288977600L;

    // The logger is static, so it is not part of the serialized state. Several setters log the
    // failure message at error level and the stack trace separately at debug level, so full traces
    // appear only when debug logging is enabled.
    private static final Logger LOGGER = Logger.getLogger(MdmSystemConfigurationService.class);

    // This supplies both the permission check and the user name that is passed along with every
    // write. Every setter, including setSmtpTruststore, depends on it.
    @Inject
    private SessionInformation sessionInformation;


    // This is the store that every write ends in. Single keys go through setConfiguration, and the
    // two SMTP keys go through setConfigurations.
    @Inject
    private MdmSystemConfiguration config;


    // This is the single-string write path used by all but two of the public setters. Its
    // SecurityException is unchecked and is not caught by any setter, so a refused caller gets it
    // unchanged rather than a logged and wrapped storage error.
    private void modifyMdmSystemConfiguration(final String paramKey, final String value) throws PersistenceOperationException,
            ConcurrentModificationException, NonUniqueException {
        // The check runs before anything reaches the store, so a refused call writes nothing.
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            throw new SecurityException("only mta is allowed to modify system configuration");
        }

        // The logged-in user name goes with the value so the store can record who made the change.
        // The three checked exceptions declared above come from this call.
        config.setConfiguration(paramKey, value, sessionInformation.getLoggedInUserName());
    }

    // This list overload applies the same permission rule as the string overload. Its only caller
    // is setCoreServerSslcertificatesAndHashes, which passes one Base64 string per certificate.
    private void modifyMdmSystemConfiguration(final String paramKey, final List<String> value) throws PersistenceOperationException,
            ConcurrentModificationException, NonUniqueException {
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            throw new SecurityException("only mta is allowed to modify system configuration");
        }

        // The list is handed over as built by the caller, in the caller's iteration order.
        config.setConfiguration(paramKey, value, sessionInformation.getLoggedInUserName());
    }

    // This setter and setSmtpTruststore log a storage failure and rethrow it as
    // IllegalStateException. The four setters after setSmtpTruststore log storage failures and
    // return normally, so their caller cannot tell whether the value was stored.
    public void setEasSslTruststore(final String encoded) {
        try {
            // The encoded truststore is stored exactly as given. No Base64 decoding or keystore
            // parsing happens here, so bad content is only noticed by whatever reads this key
            // later.
            modifyMdmSystemConfiguration("config.eas.sslTruststore", encoded);
        } catch (PersistenceOperationException poe) {
            LOGGER.error("could not set config value for parameter \"config.eas.sslTruststore\"", poe);
            throw new IllegalStateException("could not set config value for parameter \"config.eas.sslTruststore\"", poe);
        } catch (ConcurrentModificationException cme) {
            // For concurrency failures only the exception message goes to the error log, and the
            // stack trace goes to debug on the next line.
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.eas.sslTruststore\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new IllegalStateException("could not set config value for parameter \"config.eas.sslTruststore\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.eas.sslTruststore\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            // The thrown message is the same as for the concurrency case. Only the error log line
            // above also mentions a possibly corrupt database.
            throw new IllegalStateException("could not set config value for parameter \"config.eas.sslTruststore\" because of concurrent actions", nue);
        }
    }

    // The truststore and its password are written together, both keyed to the same user, instead
    // of as two single-key writes through modifyMdmSystemConfiguration.
    public void setSmtpTruststore(final String encodedTrustStore, final String encryptedPw) {
        // This method does not use modifyMdmSystemConfiguration, so it repeats the permission
        // check here, before any DTO is built.
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            throw new SecurityException("only mta is allowed to modify system configuration");
        }

        try {
            // Each DTO carries the invalidate-cache flag, the key and the value. Both are fully
            // filled in before the single store call.
            final ConfigDTO trustStoreDTO = new ConfigDTO();
            trustStoreDTO.setInvalidateCache(true);
            trustStoreDTO.setParamKey("config.core.SMTPTrustStore");
            trustStoreDTO.setParamValue(encodedTrustStore);

            final ConfigDTO trustStorePwDTO = new ConfigDTO();
            trustStorePwDTO.setInvalidateCache(true);
            trustStorePwDTO.setParamKey("config.core.SmtpTrustStorePassword");
            trustStorePwDTO.setParamValue(encryptedPw);

            // Both DTOs go in one array in one call, so the store receives the truststore and the
            // password as one request. Any of its three checked exceptions is rethrown below as
            // IllegalStateException with the cause kept.
            config.setConfigurations(sessionInformation.getLoggedInUserName(), new ConfigDTO[]{trustStoreDTO, trustStorePwDTO});
        } catch (PersistenceOperationException poe) {
            LOGGER.error("could not set SMTP Truststore settings", poe);
            throw new IllegalStateException("could not set SMTP Truststore settings", poe);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set SMTP Truststore settings because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new IllegalStateException("could not set SMTP Truststore settings because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set SMTP Truststore settings " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new IllegalStateException("could not set SMTP Truststore settings because of concurrent actions", nue);
        }
    }

    // The customer name is passed through unchanged, including null, and is not checked against
    // any existing customer here.
    public void setSspDefaultCustomer(final String customerName) {
        try {
            modifyMdmSystemConfiguration("config.ssp.defaultCustomer", customerName);
        } catch (PersistenceOperationException e) {
            // Unlike the concurrency branches below, this branch logs the full stack trace at
            // error level.
            LOGGER.error("could not set config value for parameter \"config.ssp.defaultCustomer\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.ssp.defaultCustomer\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.ssp.defaultCustomer\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
        }
    }

    // This follows the same swallow-and-log pattern as setSspDefaultCustomer, but writes a
    // separate key.
    public void setSspPreselectedCustomer(final String customerName) {
        try {
            modifyMdmSystemConfiguration("config.ssp.preselectedCustomer", customerName);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.ssp.preselectedCustomer\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.ssp.preselectedCustomer\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.ssp.preselectedCustomer\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
        }
    }


    // The same pattern writes the key read at GUI login. The value is not checked here.
    public void setGuiLoginPreselectedCustomer(final String customerName) {
        try {
            modifyMdmSystemConfiguration("config.gui.loginPreselectedCustomer", customerName);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.gui.loginPreselectedCustomer\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.gui.loginPreselectedCustomer\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.gui.loginPreselectedCustomer\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
        }
    }

    // The value arrives as a String and is stored without being parsed. A caller wanting a boolean
    // meaning must supply the text form that readers of this key expect.
    public void setNacMtaConfigured(final String nacMtaConfigured) {
        try {
            modifyMdmSystemConfiguration("config.nac.mtaConfigured", nacMtaConfigured);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.nac.mtaConfigured\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.nac.mtaConfigured\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.nac.mtaConfigured\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
        }
    }

    // This setter and the ones below up to setEasExchangeUrl wrap all three storage exceptions
    // into PersistenceOperationException. Callers therefore handle a single checked type and can
    // read the original exception as the cause.
    public void setHttpProxyActive(final boolean httpProxyActive) throws PersistenceOperationException {
        try {
            // The stored text is whatever BooleanParser.parseStringNumber returns.
            // setEasEwsEnabled, by contrast, stores String.valueOf output, so readers of each key
            // must expect that key's own form.
            modifyMdmSystemConfiguration("config.core.HttpProxyActive", BooleanParser.parseStringNumber(httpProxyActive));
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.core.HttpProxyActive\"", e);
            // The new exception keeps the original as its cause, so the store's own failure detail
            // is still there for callers that unwrap it.
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyActive\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyActive\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyActive\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyActive\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyActive\" because of concurrent actions", nue);

        }
    }

    // The host is stored unchanged. No syntax or reachability check happens here.
    public void setHttpProxyHost(final String httpProxyHost) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.core.HttpProxyHost", httpProxyHost);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.core.HttpProxyHost\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyHost\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyHost\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyHost\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyHost\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyHost\" because of concurrent actions", nue);

        }
    }

    // httpProxyPort must not be null, because toString is called on it directly. A null therefore
    // ends in NullPointerException before the permission check runs. The port range is not
    // checked.
    public void setHttpProxyPort(final Integer httpProxyPort) throws PersistenceOperationException {
        try {
            // For example, 3128 is stored as the text "3128".
            modifyMdmSystemConfiguration("config.core.HttpProxyPort", httpProxyPort.toString());
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.core.HttpProxyPort\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyPort\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyPort\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyPort\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyPort\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyPort\" because of concurrent actions", nue);

        }
    }

    // The user name is stored as passed. Null and empty values are not filtered here.
    public void setHttpProxyUser(final String httpProxyUser) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.core.HttpProxyUser", httpProxyUser);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.core.HttpProxyUser\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyUser\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyUser\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyUser\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyUser\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyUser\" because of concurrent actions", nue);

        }
    }

    // The password is passed through unchanged, in whatever form the caller supplies it.
    public void setHttpProxyPassword(final String httpProxyPassword) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.core.HttpProxyPassword", httpProxyPassword);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.core.HttpProxyPassword\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyPassword\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyPassword\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyPassword\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.core.HttpProxyPassword\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.HttpProxyPassword\" because of concurrent actions", nue);

        }
    }

    // The whole list is stored as one string value. Its separator and address format are neither
    // parsed nor checked here.
    public void setGuiAccessIpWhitelist(final String list) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.gui.AccessIPWhitelist", list);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.gui.AccessIPWhitelist\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.gui.AccessIPWhitelist\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.gui.AccessIPWhitelist\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.gui.AccessIPWhitelist\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.gui.AccessIPWhitelist\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.gui.AccessIPWhitelist\" because of concurrent actions", nue);

        }
    }

    // This writes the same kind of single-string list as setGuiAccessIpWhitelist, but under its
    // own key, so the two lists are changed independently.
    public void setSspAccessIpWhitelist(final String list) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.ssp.AccessIPWhitelist", list);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.ssp.AccessIPWhitelist\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.ssp.AccessIPWhitelist\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.ssp.AccessIPWhitelist\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.ssp.AccessIPWhitelist\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.ssp.AccessIPWhitelist\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.ssp.AccessIPWhitelist\" because of concurrent actions", nue);

        }
    }

    // The JSON is not parsed before it is stored, so malformed text is accepted here.
    public void setGuiDevicePropertyTemplate(final String json) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.gui.DevicePropertyTemplate", json);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.gui.DevicePropertyTemplate\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.gui.DevicePropertyTemplate\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.gui.DevicePropertyTemplate\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.gui.DevicePropertyTemplate\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.gui.DevicePropertyTemplate\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.gui.DevicePropertyTemplate\" because of concurrent actions", nue);

        }
    }

    // The URL is stored as text without parsing, so an invalid URL is not rejected here.
    public void setEasExchangeUrl(final String url) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.eas.exchangeUrl", url);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not set config value for parameter \"config.eas.exchangeUrl\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.eas.exchangeUrl\"", e);
        } catch (ConcurrentModificationException cme) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.eas.exchangeUrl\" because of concurrent actions",
                    cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);
            throw new PersistenceOperationException("could not set config value for parameter \"config.eas.exchangeUrl\" because of concurrent actions", cme);
        } catch (NonUniqueException nue) {
            LOGGER.error(String.format("%s: %s", "could not set config value for parameter \"config.eas.exchangeUrl\" " +
                            "because of concurrent actions or a corrupt database",
                    nue.getMessage()));
            LOGGER.debug("Stacktrace of caught error", nue);
            throw new PersistenceOperationException("could not set config value for parameter \"config.eas.exchangeUrl\" because of concurrent actions", nue);

        }
    }

    // String.valueOf turns 1800L into "1800". A null timeout reaches String.valueOf(Object), which
    // yields the four-character text "null", and that text is what gets stored.
    public void setAdminUiSessionTimeout(final Long timeout) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.gui.SessionTimeout", String.valueOf(timeout));
        } catch (PersistenceOperationException | ConcurrentModificationException | NonUniqueException e) {
            // This multi-catch logs the full stack trace at error level for all three exception
            // types, unlike the split error and debug logging in the setters above.
            LOGGER.error("could not set config value for parameter \"config.gui.SessionTimeout\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.gui.SessionTimeout\"", e);
        }
    }

    // This follows the same conversion and error handling as setAdminUiSessionTimeout, for a
    // separate key.
    public void setSspSessionTimeout(final Long timeout) throws PersistenceOperationException {
        try {
            modifyMdmSystemConfiguration("config.ssp.SessionTimeout", String.valueOf(timeout));
        } catch (PersistenceOperationException | ConcurrentModificationException | NonUniqueException e) {
            LOGGER.error("could not set config value for parameter \"config.ssp.SessionTimeout\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.ssp.SessionTimeout\"", e);
        }
    }

    // Stores the certificates and their combined hash under two keys. Callers should pass the
    // certificates in the order readers expect, because both the list and the hash follow the
    // collection's iteration order.
    public void setCoreServerSslcertificatesAndHashes(final Collection<CertInfo> certs) throws PersistenceOperationException {

        // The list is built before any permission check. A null collection therefore fails with
        // NullPointerException in the loop, and an empty one produces an empty list.
        List<String> base64Certs = new ArrayList<>();
        for (CertInfo ci : certs) {
            // Each certificate contributes its Base64 DER text, in iteration order.
            base64Certs.add(ci.getB64ASN1DER());
        }
        try {
            // The list is written in its own call before the hash is computed.
            modifyMdmSystemConfiguration("config.core.ServerSSLCertificates", base64Certs);
        } catch (PersistenceOperationException | ConcurrentModificationException | NonUniqueException e) {
            LOGGER.error("could not set config value for parameter \"config.core.ServerSSLCertificates\"", e);
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.ServerSSLCertificates\"", e);
        }
        try {
            // This is a second, separate write, which repeats the permission check. The hash is
            // computed from the same collection as the list above. An empty collection stores an
            // empty string here.
            modifyMdmSystemConfiguration("config.core.ServerSSLCertificateHashes", calculateCertificateHash(certs));
        } catch (PersistenceOperationException | ConcurrentModificationException | NonUniqueException | IOException e) {
            LOGGER.error("could not set config value for parameter \"config.core.ServerSSLCertificateHashes\"", e);
            // An IOException from the hash calculation is wrapped the same way as the storage
            // exceptions.
            throw new PersistenceOperationException("could not set config value for parameter \"config.core.ServerSSLCertificateHashes\"", e);
        }
    }

    // Concatenates the SHA-256 hashes of all certificates and encodes them URL-safe Base64
    protected String calculateCertificateHash(Collection<CertInfo> certs) throws IOException {
        // Only the method name is logged. No certificate data goes to the log.
        LOGGER.debug("calculateCertificateHash()");


        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null or empty collection returns an empty string before anything is written to the
        // stream.
        if (CollectionUtils.isEmpty(certs)) {
            return "";
        }
        try {
            for (CertInfo cert : certs) {
                // The hashes are appended in iteration order with no separator. Reordering the
                // certificates changes the result even when the set of certificates is the same.
                // OutputStream.write(byte[]) declares IOException, which is why this method
                // declares it.
                out.write(cert.getSha256Hash());
            }

            // The URL-safe form uses '-' and '_' and drops '=' padding. For example, assuming
            // 32-byte SHA-256 digests, one certificate gives 32 bytes and 43 characters, and two
            // give 64 bytes and 86 characters.
            return Base64.encodeBase64URLSafeString(out.toByteArray());
        } finally {
            // The stream holds only memory, so it is closed quietly in the finally block whether
            // encoding succeeds or not.
            IOUtils.closeQuietly(out);
        }
    }

    //The ewsEnabled flag is stored as a string (represents a boolean true/false)
    public void setEasEwsEnabled(final boolean enabled) throws PersistenceOperationException {
        try {
            // String.valueOf(boolean) yields exactly "true" or "false" in lowercase.
            modifyMdmSystemConfiguration("config.eas.ewsEnabled", String.valueOf(enabled));
        } catch (PersistenceOperationException | ConcurrentModificationException | NonUniqueException e) {
            LOGGER.error("could not set config value for parameter \"config.eas.ewsEnabled\"", e);
            // All three storage failures end up as one PersistenceOperationException, with the
            // original exception kept as the cause.
            throw new PersistenceOperationException("could not set config value for parameter \"config.eas.ewsEnabled\"", e);
        }
    }
}
