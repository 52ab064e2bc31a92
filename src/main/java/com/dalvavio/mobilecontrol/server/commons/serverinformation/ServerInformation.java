/*
 * Named, application-scoped bean that reads the server version once at startup and decides whether
 * the first steps wizard is shown. The wizard is flagged when a stored transition state is empty,
 * or when SMTP or SSL certificates are not configured. Any failure during these checks is logged
 * and leaves the flag false. Views read the version, revision and central-UI flag through the
 * getters, and the flag can be reset through its setter.
 */
package com.dalvavio.mobilecontrol.server.commons.serverinformation;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Named("serverInformation")
@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ServerInformation implements Serializable {

    private static final long serialVersionUID = -9218853694647073935L;
    private static final Logger LOGGER = Logger.getLogger(ServerInformation.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfig;

    @Inject
    private SystemProperties systemProperties;

    private String serverVersion;
    /**
     * Package-private and mutable through setShowFirstStepsWizard, so the value computed in init
     * can later be overridden.
     */
    boolean showFirstStepsWizard;

    @PostConstruct
    public void init() {
        // Read only once here, while getSmcRevision reads the resources again on every call.
        serverVersion = MdmSystemConfiguration.getSmcVersionFromResources();

        try {
            // The key passed to getTransitionState is built from a byte array, and an empty or
            // null result alone is enough to show the wizard.
            if (StringUtils.isEmpty(mdmSystemConfig.getTransitionState(new String(new byte[] {
                    0x6c, 0x69, 0x63, 0x5f, 0x32
            }, StandardCharsets.UTF_8)))) {
                showFirstStepsWizard = true;
            } else if (!smtpConfigured() || !sslCertificatesConfigured()) {
                showFirstStepsWizard = true;
            }
        } catch (Exception e) {
            LOGGER.error("could not init smc server info", e);
        }
    }

    protected boolean smtpConfigured() {
        String host = mdmSystemConfig.getCoreSmtpHost();
        String originator = mdmSystemConfig.getCoreSmtpOriginator();
        String[] receipients = mdmSystemConfig.getEmailExceptionsRecipients();

        // For example, originator "a", one recipient, empty host and a central backend gives true,
        // while the same values without a central backend give false.
        boolean smtpSet = StringUtils.isNotEmpty(originator) && (ArrayUtils.isNotEmpty(receipients)) && (StringUtils.isNotEmpty(host) || systemProperties.isCentralBackend());
        return smtpSet;
    }

    private boolean sslCertificatesConfigured() {
        boolean result = false;
        List<String> values = mdmSystemConfig.getCoreServerSSLCertificates();
        // An empty or null certificate list both count as not configured.
        if (CollectionUtils.isEmpty(values)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public boolean isCentralEnvironment() {
        return this.systemProperties.isCentralUI();
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public boolean isShowFirstStepsWizard() {
        return showFirstStepsWizard;
    }

    public void setShowFirstStepsWizard(boolean showFirstStepsWizard) {
        this.showFirstStepsWizard = showFirstStepsWizard;
    }

    public String getSmcRevision() {
        return MdmSystemConfiguration.getSmcRevisionFromResources();
    }

}
