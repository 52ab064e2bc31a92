package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.exception.APKParseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * Utility class for Android APK manifest files.
 *
 */
public class AndroidAPKTools {

    /**
     * The Constant LOGGER.
     */
    private static final Logger LOGGER = Logger.getLogger(AndroidAPKTools.class);

    /**
     * Manifest data.
     */
    private byte[] manifest = null;

    /**
     * constructor.
     */
    public AndroidAPKTools(final InputStream inputStream) throws APKParseException {
        // All parsing happens here, so a stream without a readable manifest fails only later, when
        // a getter is called.
        this.readAPK(inputStream);
    }

    /**
     * This method does the first round to get to the manifest data and handles the reading of the APK file.
     *
     * @param inputStream
     *            the input stream
     * @throws APKParseException
     */
    private void readAPK(final InputStream inputStream) throws APKParseException {

        LOGGER.debug("readAPK()");

        // Only the first AndroidManifest.xml entry is kept; the stream is not read past it.
        this.readJarStream(inputStream);
    }

    /**
     * This method reads the JarStream for the appropriate APK file in order to get to the android manifest file
     * structure.
     *
     * @param inputStream
     *            the input stream
     */
    private void readJarStream(final InputStream inputStream) throws APKParseException {
        // Declared outside the try so the finally block can close it, but it is opened in its own
        // try so an open failure becomes an APKParseException without entering that finally.
        JarInputStream jarinputstream = null;
        LOGGER.debug("readJarStream()");
        try {
            jarinputstream = new JarInputStream(inputStream);
        } catch (final Exception e) {
            throw new APKParseException("Cannot open APK file via JarInputStream ", e);
        }

        try {
            // Check all the jar entries and look for the Manifest file
            JarEntry jarentry = jarinputstream.getNextJarEntry();
            while (jarentry != null) {
                // Filter the Manifest file File.
                final String entryName = jarentry.getName();

                // extract name
                if ("AndroidManifest.xml".equals(entryName)) {
                    // The JarInputStream is positioned at the manifest entry, so reading it yields
                    // only that entry's bytes.
                    this.readAndroidManifestStream(jarinputstream);
                    return;
                } else {
                    // Entries other than the manifest are skipped without reading their contents.
                    jarinputstream.closeEntry();
                }

                jarentry = jarinputstream.getNextJarEntry();
            }
        } catch (final SecurityException e) {
            throw new APKParseException("Cannot read Android Manifest from APK file ", e);
        } catch (final IOException e) {
            throw new APKParseException("Cannot read Android Manifest from APK file ", e);
        } finally {
            // This closes the caller's input stream too, whether or not the manifest was found.
            IOUtils.closeQuietly(jarinputstream);
        }
    }

    /**
     * Reads the manifest file provided as Stream containing the XML data to a byte array to be able to do further
     * elaborations with it.
     *
     * @param inputstream
     *            the inputstream
     */
    private void readAndroidManifestStream(final InputStream inputstream) throws APKParseException {
        BufferedInputStream is = null;

        LOGGER.debug("readAndroidManifestStream()");

        try {
            is = new BufferedInputStream(inputstream);
            // The manifest is kept as raw binary XML; decoding is deferred to the getters.
            this.manifest = IOUtils.toByteArray(is);
        } catch (IOException e) {
            throw new APKParseException("Cannot read manifest from APK file", e);
        }
    }

    /**
     * Parses the manifest file and extracts the package name.
     *
     * @return the app identifier
     */
    public String getAppIdentifier() throws APKParseException {
        LOGGER.debug("getAppIdentifier()");

        String appIdentifier = null;

        // A null manifest means no AndroidManifest.xml entry was present in the archive.
        if (this.manifest != null) {
            // Only the first package attribute of a manifest node is returned, because
            // multipleStrings is false.
            final List<AndroidManifestDecoder.DataContainer> extractedData = AndroidManifestDecoder.getXMLData(this.manifest, "manifest", "package", false);

            // The decoder returns null for malformed data, so null and an empty list both end in
            // the same exception.
            if (CollectionUtils.isNotEmpty(extractedData)) {
                appIdentifier = extractedData.get(0).getData();
            } else {
                throw new APKParseException("Packagename not found in manifest file");
            }
        } else {
            throw new APKParseException("Manifest not found in apk file");
        }

        return appIdentifier;
    }

    /**
     * Parses the manifest file and extracts the android:versionName property.
     *
     * @return the app version
     */
    public String getAppVersion() throws APKParseException {
        LOGGER.debug("getAppVersion()");

        String appVersion = null;

        if (this.manifest != null) {
            // Same lookup as getAppIdentifier, but for the versionName attribute of the manifest
            // node.
            final List<AndroidManifestDecoder.DataContainer> extractedData = AndroidManifestDecoder.getXMLData(this.manifest, "manifest", "versionName", false);

            if (CollectionUtils.isNotEmpty(extractedData)) {
                appVersion = extractedData.get(0).getData();
            } else {
                throw new APKParseException("Version not found in manifest file");
            }
        } else {
            throw new APKParseException("Manifest not found in apk file");
        }

        return appVersion;
    }
}
