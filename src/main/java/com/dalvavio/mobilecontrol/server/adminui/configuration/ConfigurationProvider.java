/*
 * Reads the core binary and import maximum file sizes from the injected MDM system configuration
 * once, when the application-scoped bean is built. It publishes them to views under the name
 * "configProvider". The getters return the values cached at that point and do not query the
 * configuration again.
 */
package com.dalvavio.mobilecontrol.server.adminui.configuration;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Provides the maximum file sizes of the system configuration to the views
 */
@Named("configProvider")
@ApplicationScoped
public class ConfigurationProvider implements Serializable {

    private static final long serialVersionUID = 8706899682297843473L;

    private static final Logger LOGGER = Logger.getLogger(ConfigurationProvider.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Both limits are filled only by init and stay null until it has run or if the configuration
     * returns null.
     */
    protected Long maxFilesizeBinary;
    protected Long maxFilesizeImport;

    /**
     * Runs after injection, so mdmSystemConfiguration is available here and not in the
     * constructor.
     */
    @PostConstruct
    protected void init() {
        LOGGER.debug("init()");
        maxFilesizeBinary = mdmSystemConfiguration.getCoreMaxFilesizeBinary();
        maxFilesizeImport = mdmSystemConfiguration.getCoreMaxFilesizeImport();
    }

    public Long getMaxFilesizeBinary() {
        return maxFilesizeBinary;
    }

    public Long getMaxFilesizeImport() {
        return maxFilesizeImport;
    }
}
