/*
 * View-scoped JSF bean that lets an authorised admin download a target exchange file for a central
 * export, and decides whether that tab is shown. Visibility combines the security context with the
 * customer's mobile licence expiry and two customer flags, so customerProvider must be initialised
 * by init before those checks read the customer. getFile builds the file content once per view
 * through the export service and serves it as a streamed download.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport.CentralExportSecurityContext;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportManagerService;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.util.SerializableSupplier;

@ViewScoped
@Named("centralExportCreateTargetSettingsBean")
@Interceptors(DebugMethodCallInterceptor.class)
public class CentralExportCreateTargetSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = 3283331690036920730L;
    private static final Logger LOGGER = Logger.getLogger(CentralExportCreateTargetSettingsBean.class);

    @Inject
    private CentralExportSecurityContext securityContext;
    @Inject
    private CentralExportManagerService centralExportService;

    // File contents must be created on lazy loading, ie. when user actually requests file.
    private byte[] jwtBytes;

    @Override
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // Users who may not see the tab skip provider initialisation entirely; the full visibility
        // check reads the customer, so only the security part runs before the provider is loaded.
        if (!securityContext.checkShowCentralExportCreateTargetTab(false)) {
            return;
        }

        customerProvider.init();
    }

    public boolean checkShowCentralExportCreateTargetTab(boolean methodCallByUi) {
        // The security check comes first, so its short-circuit keeps the customer-based checks
        // from running for users who may not see the tab.
        return securityContext.checkShowCentralExportCreateTargetTab(methodCallByUi) && !isMobileLicenseExpired()
            && !CustomerUtils.isSmSecOnly(customerProvider.get())
            && !CustomerUtils.isMigrationFinished(customerProvider.get());
    }

    public StreamedContent getFile() {
        LOGGER.debug("getFile()");

        // The download is guarded by the same visibility rule as the tab; a hidden tab yields null
        // and no file.
        if (!checkShowCentralExportCreateTargetTab(false)) {
            return null;
        }

        ByteArrayInputStream bais;
        try {
            // The bytes are created on the first request and reused for later downloads in the
            // same view; a failed creation leaves jwtBytes null, so the next request tries again.
            if (jwtBytes == null) {
                jwtBytes = centralExportService.createTargetExchangeFile();
            }
            bais = new ByteArrayInputStream(jwtBytes);

        } catch (OperationFailedException e) {
            LOGGER.error("Error while creating target exchange file");
            LOGGER.debug(e);

            // On failure the user still receives a download, but with an empty body and a
            // different file name marking the failure, instead of an error page.
            return DefaultStreamedContent.builder().contentType("text/plain").name("sophosmobile_migration.failed")
                .stream((SerializableSupplier & Serializable) () -> new ByteArrayInputStream(new byte[0])).build();
        }

        // The cast to an intersection type makes the compiler create a serializable lambda for the
        // stream supplier.
        return DefaultStreamedContent.builder().contentType("text/plain").name("sophosmobile_migration.target")
            .stream((SerializableSupplier & Serializable) () -> bais).build();
    }

    boolean isMobileLicenseExpired() {

        final String mobileLicenseExpiryDate = CustomerUtils.getExpiryDateForFeatureCode(customerProvider.get(),
            "cloud.feature.f_mob");

        // A customer with no expiry date for this feature counts as expired, which hides the tab.
        if (mobileLicenseExpiryDate == null) {
            return true;
        }

        final DateTimeFormatter timeFormatter = DateTimeFormatter.ISO_DATE_TIME;
        // A string that cannot be parsed into an OffsetDateTime throws DateTimeParseException,
        // which is not caught here and leaves the visibility check.
        final OffsetDateTime featureExpiryDate = OffsetDateTime.parse(mobileLicenseExpiryDate, timeFormatter);
        final OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);

        // isBefore compares instants, so differing offsets do not matter; an expiry equal to the
        // current instant is not before it and still counts as valid.
        return featureExpiryDate.isBefore(now);
    }


}
