/*
 * Session-scoped bean that holds one session's enrollment inputs (token, device email, enrollment
 * type, hash-skip flag) and turns them into QR code images and enrollment links by handing them to
 * EnrollmentUtils. init resolves the current customer's server URL from its "core.ServerFqdn"
 * property, and also reads the native iOS and Windows app URLs, once per session. Pages set the
 * token, email and type through the setters before asking for a QR code or link. clear resets the
 * token, email and flag but keeps the server URL and enrollment type. The QR getters wrap the PNG
 * bytes in a PrimeFaces StreamedContent and return null when generation fails.
 */
package com.dalvavio.mobilecontrol.server.ssp.enrollment;

import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;
import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.util.SerializableSupplier;

/**
 * Factory for generating different kinds of URLs to request client enrollment.
 * This mainly includes qr codes but also plain URLs.
 */
@Named("enrollmentUrlFactoryBean")
@SessionScoped
public class EnrollmentUrlFactoryBean implements Serializable
{
    private static final long serialVersionUID = 6403076227632836442L;

    private static final Logger LOGGER = Logger.getLogger(EnrollmentUrlFactoryBean.class);

    @Inject
    private CustomerService customerService;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Null until a page sets it and again after clear(); every QR and link builder here except
     * getEnrollmentUrlForIosByToken passes it on as-is.
     */
    private volatile String     enrollmentToken;

    /**
     * Holds the result of getCustomerizedServerUrl for the customer's FQDN property, not the bare
     * FQDN, unless setCustomerFqdn replaces it later.
     */
    private volatile String     customerFqdn;

    /**
     * Stored trimmed by setDeviceEmail; only the general QR code, the SMC link and the app link
     * include it.
     */
    private volatile String     deviceEmail;

    private volatile String     nativeIosClientUrl;

    private volatile String     universalWindowsSmcAppUrl;

    /**
     * False by default and after clear(); passed next to the core server certificate hashes to the
     * builders that take them.
     */
    private volatile boolean    skipHashInQrCode;

    /**
     * Null until set, and clear() leaves it untouched, so a type chosen earlier carries over to
     * the next enrollment in the same session.
     */
    private volatile SupportedEnrollmentType    supportedEnrollmentType;

    /**
     * Used as the MIME type of the data source and of the streamed PNG.
     */
    private static final String CONTENT_TYPE = "image/png";

    /**
     * initialize bean
     */
    @PostConstruct
    public void init()
    {
        LOGGER.debug("init()");

        // build the customerized server URL from the customer's FQDN
        customerFqdn = mdmSystemConfiguration.getCustomerizedServerUrl(
                customerService.get(sessionInfo.getCurrentCustomerId(),
                        Customer_.customerProperties).getPropertyValue("core.ServerFqdn"));
        // Read only here, so configuration changes to these URLs reach a session only when the
        // bean is created again.
        nativeIosClientUrl = mdmSystemConfiguration.getIosClientNativeUrl();
        universalWindowsSmcAppUrl = mdmSystemConfiguration.getUniversalWindowsSmcAppUrl();
    }

    /**
     * Builds the iOS user-enrollment QR code from the server URL and token alone; email, hashes
     * and enrollment type are not used.
     */
    public StreamedContent getQrCodeForIosUserEnrollment()
    {
        LOGGER.debug("getQrCodeForIosUserEnrollment()");
        try {
            byte[] qrCodeData = EnrollmentUtils.generateQrCodeForIosUserEnrollment(getCustomerFqdn(), enrollmentToken);

            DataSource ds = new ByteArrayDataSource(qrCodeData, CONTENT_TYPE);

            // The stream is opened once here, and the supplier below returns this same instance
            // every time it is asked.
            InputStream inputStream = ds.getInputStream();

            // The file name embeds the logged-in user's name, e.g. user "anna" gives
            // "qrCodeanna.png"; the intersection cast makes the lambda itself Serializable.
            return DefaultStreamedContent.builder()
                                         .contentEncoding(CONTENT_TYPE)
                                         .contentType(CONTENT_TYPE)
                                         .name("qrCode" + sessionInfo.getLoggedInUserName() + ".png")
                                         .stream((SerializableSupplier<InputStream> & Serializable) () -> inputStream)
                                         .build();
        } catch (UnsupportedEncodingException e) {
            // Logs only the message at error level and the stack trace at debug, then returns null
            // so the page gets no image.
            LOGGER.error(String.format("%s: %s", "could not generate QR code", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return null;
        } catch (IOException e) {
            LOGGER.error(String.format("%s: %s", "could not generate QR code", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            LOGGER.debug(e);
            return null;
        }
    }


    /**
     * generates and returns an URL to enroll iOS users
     *
     * @return an URL with the embedded enrollment token
     */
    public String getIosUserEnrollmentUrl()
    {
        return EnrollmentUtils.generateIosUserEnrollmentUrlWithToken(this.customerFqdn, this.enrollmentToken);
    }

    /**
     * Only the server URL goes into this link; the enrollment token is not passed.
     */
    public String getEnrollmentUrlForIosByToken()
    {
        return EnrollmentUtils.generateEnrollmentUrlForIosByToken(customerFqdn);
    }

    public StreamedContent getQrCode()
    {
        LOGGER.debug("getQrCode()");
        try {
            // Certificate hashes are fetched from configuration on each call rather than cached in
            // the bean.
            byte[] qrCodeData = EnrollmentUtils.generateQrCode(getCustomerFqdn(), enrollmentToken, deviceEmail,
                    mdmSystemConfiguration.getCoreServerSSLCertificateHashes(), skipHashInQrCode, supportedEnrollmentType);

            DataSource ds = new ByteArrayDataSource(qrCodeData, CONTENT_TYPE);

            InputStream inputStream = ds.getInputStream();

            return DefaultStreamedContent.builder()
                                         .contentEncoding(CONTENT_TYPE)
                                         .contentType(CONTENT_TYPE)
                                         .name("qrCode" + sessionInfo.getLoggedInUserName() + ".png")
                                         .stream((SerializableSupplier<InputStream> & Serializable) () -> inputStream)
                                         .build();
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(String.format("%s: %s", "could not generate QR code", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            return null;
        } catch (IOException e) {
            LOGGER.error(String.format("%s: %s", "could not generate QR code", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            LOGGER.debug(e);
            return null;
        }
    }

    /**
     * Creates the configuration URL
     *
     * @param transition
     *            enrollment Transition
     * @return configurationUrl
     */
    public String createConfigurationLink(final Transition transition)
    {
        LOGGER.debug("createConfigurationLink()");
        // transition must not be null, as its id is read directly.
        return EnrollmentUtils.generateConfigurationUrl(customerFqdn, enrollmentToken, transition.getTransitionId(), supportedEnrollmentType);
    }

    /**
     * Creates the SMC link
     *
     * @return String metadata
     */
    public String getSmcLink()
    {
        LOGGER.debug("getSmcLink()");
        // Takes the same six inputs as getQrCode, but yields the link text instead of an image.
        return EnrollmentUtils.getSmcLink(getCustomerFqdn(), enrollmentToken, deviceEmail, mdmSystemConfiguration.getCoreServerSSLCertificateHashes(),
                skipHashInQrCode, supportedEnrollmentType);
    }

    /**
     * Creates the configuration URL for the given enrollment transition
     * 
     * @param enrollmentTransition enrollmentTransition
     * 
     * @return smSec Url
     */
    public String getSmSecLink(Transition enrollmentTransition)
    {
        LOGGER.debug("getSmcLink()");
        // Same call as createConfigurationLink, so both give the same URL for the same transition
        // and bean state.
        return EnrollmentUtils.generateConfigurationUrl(customerFqdn, enrollmentToken, enrollmentTransition.getTransitionId(), supportedEnrollmentType);
    }

    /**
     * Creates the app link
     * 
     * @return app link
     */
    public String getAppLink()
    {
        LOGGER.debug("getAppLink()");
        // Same inputs as getSmcLink and getQrCode, handed to a different EnrollmentUtils builder.
        return EnrollmentUtils.getAppLink(getCustomerFqdn(), enrollmentToken, deviceEmail, mdmSystemConfiguration.getCoreServerSSLCertificateHashes(),
                skipHashInQrCode, supportedEnrollmentType);
    }

    /**
     * Clears the enrollment data.
     */
    public void clear()
    {
        LOGGER.debug("clear()");
        // customerFqdn, supportedEnrollmentType and the app URLs survive a clear.
        skipHashInQrCode = false;
        this.enrollmentToken = null;
        this.deviceEmail = null;
    }

    public void setEnrollmentToken(String enrollmentToken)
    {
        this.enrollmentToken = enrollmentToken;
    }

    public String getEnrollmentToken()
    {
        return enrollmentToken;
    }

    public String getDeviceEmail()
    {
        return deviceEmail;
    }

    public void setDeviceEmail(String deviceEmail)
    {
        // StringUtils.trim keeps null as null and strips outer whitespace, e.g. " x " becomes "x".
        this.deviceEmail = StringUtils.trim(deviceEmail);
    }

    public String getCustomerFqdn()
    {
        return customerFqdn;
    }

    public void setCustomerFqdn(String customerFqdn)
    {
        // Overrides the value computed in init for the rest of the session.
        this.customerFqdn = customerFqdn;
    }

    public String getNativeIosClientUrl()
    {
        return nativeIosClientUrl;
    }

    public void setNativeIosClientUrl(String nativeIosClientUrl)
    {
        this.nativeIosClientUrl = nativeIosClientUrl;
    }

    public boolean isSkipHashInQrCode()
    {
        return skipHashInQrCode;
    }

    public void setSkipHashInQrCode(boolean skipHashInQrCode)
    {
        this.skipHashInQrCode = skipHashInQrCode;
    }

    /**
     * No setter exists, so only init sets this value.
     */
    public String getUniversalWindowsSmcAppUrl()
    {
        return universalWindowsSmcAppUrl;
    }

    public SupportedEnrollmentType getSupportedEnrollmentType()
    {
        return supportedEnrollmentType;
    }

    public void setSupportedEnrollmentType(SupportedEnrollmentType supportedEnrollmentType)
    {
        this.supportedEnrollmentType = supportedEnrollmentType;
    }
}
