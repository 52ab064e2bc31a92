/*
 * Backs the view-scoped admin page for a customer's SGN service settings. The service URL comes
 * either from the stored customer property through refreshSgn or from an uploaded zip, from which
 * ConfigPackageTools extracts it. onSaveSgnSettings tries to import that server's certificate into
 * the customer truststore and then stores the URL, returning a redirect to the SGN tab.
 * onCreateSgnCertificate makes sure the customer SGN certificate exists and offers it as a .cer
 * download. Each of the three actions first calls checkUpdateSgnTab, which combines a rights check
 * with the container, account and user-management conditions of checkShowSgnTab.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ConfigPackageTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.x509.CertImporter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.model.file.UploadedFile;

@ViewScoped
@Named("sgnSettingsBean")
public class SgnSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = -2625138258411305674L;
    private static final Logger LOGGER = Logger.getLogger( SgnSettingsBean.class );

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CertImporter certImporter;

    /**
     * Being transient, this field is not serialized with the view and is null after
     * deserialization. It holds only the most recent upload.
     */
    private transient UploadedFile uploadedSgnFile;

    // SGN
    private String sgnServiceUlr;

    @Override
    @PostConstruct
    public void init() {

        LOGGER.debug("init()");

        super.init();

        refreshSgn();
    }

    public StreamedContent onCreateSgnCertificate() {
        LOGGER.debug("onCreateSgnCertificate()");

        // Passes true for methodCallByUi, whereas save and upload pass false.
        if (!checkUpdateSgnTab(true)) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return null;
        }

        // smc authority
        try {

            // A failure here returns before any customer key is derived.
            customerProvider.createSGNCertificateIfNecessary();

        } catch (Exception e) {
            LOGGER.error("could not create and save customer smc pki", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return null;
        }

        // Starts as an empty array so that the finally block can clear it even when deriving the
        // key throws.
        byte[] customerKey = new byte[0];
        DefaultStreamedContent content = null;
        try {

            customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(
                    sessionInformation.getCurrentCustomerId());
            byte[] certBytes = CustomerUtils.getCustomerSGNCertificate(customerProvider.get(), customerKey).getEncoded();
            // The supplier builds a new stream over the captured bytes on every call, so the
            // download content can be read more than once.
            content = DefaultStreamedContent.builder().name("smc_cert.cer").contentType("application/x-x509-ca-cert")
                    .stream(() -> new ByteArrayInputStream(certBytes)).build();
        } catch (Exception e) {
            LOGGER.error("could not write smc crt file", e );
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        } finally {
            CommonUtilities.clearByteArrays(customerKey);
        }

        // Null when reading or encoding the certificate failed; in that case an error message has
        // already been queued.
        return content;
    }

    public void refreshSgn() {

        LOGGER.debug("refreshSgn()");

        // Defaults to null rather than an empty string, so a customer without the property hits
        // the null guard in onSaveSgnSettings.
        sgnServiceUlr = customerProvider.getPropertyValueOrDefault( "sgn.serverUrl", null );
    }

    public boolean checkUpdateSgnTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("UPDATE_SGN_SETTINGS", methodCallByUi ) && checkShowSgnTab();
    }

    public boolean checkShowSgnTab() {

        String userManagementMode = customerProvider.getPropertyValue( "general.usermanagement.mode" );

        // The mode must equal "external" exactly; calling equals on the literal handles a missing
        // property, which yields false.
        return CustomerUtils.isDalvavioContainerAvailable(customerProvider.get()) &&
                !sessionInformation.isMtaWorkingInMtaAccount() &&
                "external".equals( userManagementMode );
    }

    public String onSaveSgnSettings() {

        LOGGER.debug("onSaveSgnSettings()");

        if (!checkUpdateSgnTab(false)) {
            return "";
        }

        if (sgnServiceUlr == null) {
            LOGGER.error("SGN service URL not set");
            // The message asks for a valid zip because an upload is where the URL normally comes
            // from.
            Utilities.addGlobalMessageToContext("user_settings_sgn_upload_valid_zip", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        try {
            // The certificate is imported under the name "sgn" for the customer's truststore.
            certImporter.importCertificateIntoTruststore(sgnServiceUlr, "sgn", customerProvider.get());
        } catch (Exception e) {
            LOGGER.warn("could not check or trust SSL certificates", e);
            // allow to commit settings anyway if there is a problem with the server certificate
        }

        customerProvider.save( customer -> {
            customer.setProperty( "sgn.serverUrl", sgnServiceUlr );
        } );

        RequestUrlBuilder rub = new RequestUrlBuilder( "/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml");
        rub.addParameter( "tab", DalvavioSetupTabsBean.DalvavioSetupTabs.SGN.getUrlParam() );
        rub.addParameter( "faces-redirect", "true" );
        return rub.buildUrl();
    }

    public void onUploadSgnZip(FileUploadEvent event) {

        LOGGER.debug("onUploadSgnZip()");

        if (!checkUpdateSgnTab(false)) {
            return;
        }
        // Cleared before any checks, so an early return or a failed parse leaves no URL from an
        // earlier upload and save stays blocked.
        sgnServiceUlr = null;
        uploadedSgnFile = event.getFile();

        if (uploadedSgnFile == null) {
            LOGGER.error("onUploadSgnZip() - uploadedFile is null");
            return;
        }

        // An empty file is rejected before anything is read.
        if (uploadedSgnFile.getSize() == 0) {
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // The whole upload is read into memory and parsed from a byte array, and the upload stream
        // is closed by try-with-resources.
        try ( InputStream in = uploadedSgnFile.getInputStream() ) {

            ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(in));

            LOGGER.debug("uploaded SGN zip file size is " + uploadedSgnFile.getSize());

            sgnServiceUlr = ConfigPackageTools.extractServiceUrl(bais);

        } catch ( ParseException e ) {
            LOGGER.error(String.format("%s: %s", "could not parsed SGN zip file", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        } catch ( Exception e ) {
            LOGGER.error("onUploadSgnZip() - Exception occurred: ", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    public UploadedFile getUploadedSgnFile() {
        return uploadedSgnFile;
    }
    public void setUploadedSgnFile(UploadedFile uploadedSgnFile) {
        this.uploadedSgnFile = uploadedSgnFile;
    }

    public String getSgnServiceUlr() {
        return sgnServiceUlr;
    }
}
