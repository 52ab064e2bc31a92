package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.exception.ResourceNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 *
 * this class is used to provide commonly used resources from the $JBOSS_HOME/resources folder to clients via their
 * names, it keeps the paths of the resources found during initialization in memory
 *
 */
@Singleton
@Startup
@Interceptors({ DebugMethodCallInterceptor.class })
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class CommonResourceProvider implements Serializable {

    /** The constant serialVersionUID. */
    private static final long serialVersionUID = -5212031630324387165L;

    /** The Constant log. */
    private static final Logger LOGGER = Logger.getLogger(CommonResourceProvider.class);

    // Resolved once, at class load, from the server home directory.
    private static final String RESOURCES_FOLDER = SystemProperties.JBOSS_HOME_DIR + "/resources";

    // Maps folder name to file name to absolute path. Keys are bare folder names, so two folders
    // with the same name anywhere in the tree share one map, and a later file overwrites an
    // earlier one of the same name.
    private Map<String, Map<String, String>> folders;

    /**
     * initialize the provider from a resource folder
     */
    @PostConstruct
    public void init() {
        // Failures are only logged, so the singleton still starts, possibly with an empty or
        // partial map.
        try {
            final File folder = new File(RESOURCES_FOLDER);
            // Created before crawling, so lookups find an empty map rather than null if crawling
            // fails.
            this.folders = new ConcurrentHashMap<>();

            this.crawl(folder);
        } catch (Exception e) {
            LOGGER.error(String.format("%s: %s", "could not initialize CommonResourceProvider", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * recursively collect resources from all folders, grouped by the name of their parent folder
     *
     * @param resourceFolder
     *            the folder to be crawled
     */
    private void crawl(final File resourceFolder) {
        // listFiles returns null for a missing or unreadable directory, which is logged and
        // skipped.
        File[] files = resourceFolder.listFiles();
        Map<String, String> folderResources;
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    // Subfolders are crawled depth first. Files directly inside the root are
                    // grouped under the root folder's own name.
                    this.crawl(child);
                } else if (child.isFile()) {
                    folderResources = this.folders.get(resourceFolder.getName());
                    if (folderResources == null) {
                        folderResources = new ConcurrentHashMap<String, String>();
                        this.folders.put(resourceFolder.getName(), folderResources);
                    }
                    folderResources.put(child.getName(), child.getAbsolutePath());
                }
            }
        } else {
            LOGGER.error("failed to crawl " + resourceFolder);
        }
    }

    /**
     * returns the absolute path of the resource base on its parent directory name and resources name
     *
     * @param folder
     *            name of the parent folder
     * @param name
     *            name of the resource
     * @return the absolute path, null if the folder is known but the resource is not
     * @throws ResourceNotFoundException
     *             if the folder is not known
     */
    public String getResourcePath(final String folder, final String name) throws ResourceNotFoundException {
        try {
            // An unknown folder makes the first get return null, and the chained call throws
            // NullPointerException, which becomes ResourceNotFoundException. A known folder with
            // an unknown name returns null.
            return this.folders.get(folder).get(name);
        } catch (NullPointerException e) {
            throw new ResourceNotFoundException("resource " + folder + "-" + name + " not found", e);
        }
    }

    /**
     * returns a byte array of a resource that was found by its parent folder name and its own name, in case of failure
     * a byte array {0x00} is returned
     *
     * @param folder
     *            name of the parent folder
     * @param name
     *            name of the resource
     * @return the content of the resource
     */
    public byte[] getResourceAsBytes(final String folder, final String name) {
        // A null path from an unknown name makes new File throw NullPointerException, which is
        // handled below.
        try (InputStream is = new FileInputStream(new File(this.getResourcePath(folder, name)))) {
            return IOUtils.toByteArray(is);
        } catch (final NullPointerException e) {
            LOGGER.error("failed to create byte array of resource, returning byte[]{0x00}: "
                    + "resource " + folder + "-" + name + " not found");
            LOGGER.debug(e);
        } catch (Exception e) {
            LOGGER.error("failed to create byte array of resource, returning byte[]{0x00}:" + e.getMessage());
            LOGGER.debug(e);
        }

        // Every failure returns one zero byte, not an empty array, so callers cannot tell it from
        // a one-byte file holding 0x00.
        return new byte[] { 0x00 };
    }
}
