/*
 * Static helpers for the server's managed objects: profiles, policies, apps, documents and task
 * bundles. They compute a SHA-256 checksum from an object's base fields plus data specific to its
 * type, and map objects and app types to OS platforms. They also encrypt and decrypt property
 * values with keys derived per customer, and turn platform configurations into MdmFile content.
 * Another group pulls certificate expiry dates out of Android, iOS, macOS and Windows
 * configurations and stores them as JSON in two properties. The logger is the only shared member,
 * and many methods change their arguments in place instead of returning copies.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerDependentObjectExpiryHandler.ExpirationInfo;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRecommendedStatus;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfiguration;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.PerAppVpnJson;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTaskComparator;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTaskProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windowsiot.WindowsIotConfig;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates.ClientCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationContainerIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.rootcertificates.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ManagedObjectUtils
{
    /**
     * Shared logger; the JSON and certificate helpers log their failures here and then carry on
     * instead of throwing.
     */
    private final static Logger LOGGER = Logger.getLogger(ManagedObjectUtils.class);

    /**
     * Stored as the version text of the initial recommended apps that createInitialApps builds:
     * Android links get this value and iOS links get VERSION_STORE_IOS, in place of a numeric
     * version.
     */
    private final static String VERSION_STORE_ANDROID = "Google Play Store";
    private final static String VERSION_STORE_IOS = "App Store";

    /**
     * Keys of the meta parameters that setAndroidProfileContent writes into an SMCProfile, holding
     * the profile's version and description.
     */
    public final static String SMCPROFILE_PARAM_VERSION = "version";
    public final static String SMCPROFILE_PARAM_DESCRIPTION = "description";
    /**
     * Format version that setAndroidProfileContent sets on every SMCProfile it serializes.
     */
    public final static String FORMAT_VERSION = "1";
    public final static String MIMETYPE_SMCPROFILE = "application/xml";
    /**
     * Lowercase scheme prefixes. setEasServerHostAndPrefix compares them against a lowercased copy
     * of the address, so schemes in mixed case are stripped too.
     */
    private final static String HTTP_PREFIX = "http://";
    public final static String HTTPS_PREFIX = "https://";
    /**
     * MIME types handed to MdmFileUtilities when iOS and macOS mobileconfigs, Windows Phone
     * configurations and Windows desktop configurations are wrapped as MdmFiles. The two Windows
     * types share the XML type used for SMC profiles.
     */
    public final static String MIMETYPE_MOBILECONFIG = "application/x-apple-aspen-config";
    public final static String MIMETYPE_WINPHONEPROFILE = "application/xml";
    public final static String MIMETYPE_WINDESKTOPPROFILE = "application/xml";
    /**
     * String levels for the Windows telemetry restriction. Both Windows default-restriction
     * methods fill a missing value with forbidSystemTelemetryDefault, which equals the full level
     * "3".
     */
    public final static String forbidSystemTelemetryFull = "3";
    public final static String forbidSystemTelemetryEnhanced = "2";
    public final static String forbidSystemTelemetryBasic = "1";
    public final static String forbidSystemTelemetryNotAllowed = "0";
    public final static String forbidSystemTelemetryDefault = forbidSystemTelemetryFull;
    /**
     * String values of the safe-search restriction; a missing value is filled with the moderate
     * value "1".
     */
    public final static String safeSearchPermissionModerate = "1";
    public final static String safeSearchPermissionStrict = "0";
    public final static String safeSearchPermissionDefault = safeSearchPermissionModerate;


    private ManagedObjectUtils()
    {
        // not to be instantiated
    }

    /**
     * Returns the file that holds the object's content: the profile file for IsProfile objects and
     * the document file for a ManagedDocument. For an App it takes the first element its file set
     * yields, so with several files the result follows that set's iteration order. Any other type,
     * or an App with a null or empty set, gives null.
     */
    public static MdmFile getMdmFileFromManagedObject(final ManagedObject managedObject)
    {
        MdmFile mdmFile = null;
        if (managedObject instanceof IsProfile)
        {
            mdmFile = ((IsProfile) managedObject).getMdmFile();
        }
        else if (managedObject instanceof App)
        {
            final Set<MdmFile> mdmFiles = ((App) managedObject).getMdmFiles();
            if (!CollectionUtils.isEmpty(mdmFiles))
            {
                mdmFile = mdmFiles.iterator().next();
            }
        }
        else if (managedObject instanceof ManagedDocument)
        {
            mdmFile = ((ManagedDocument) managedObject).getMdmFile();
        }
        return mdmFile;
    }

    /**
     * Both overloads need an exact match between the given platform and the object's own platform;
     * no related platforms count as compatible.
     */
    public static boolean isOsPlatformSupported(final OsPlatform osPlatform,
            final ManagedObjectRevision managedObject)
    {
        return osPlatform.equals(managedObject.getOsPlatform());
    }

    public static boolean isOsPlatformSupported(final OsPlatform osPlatform,
            final ManagedObject managedObject)
    {
        return osPlatform.equals(managedObject.getOsPlatform());
    }

    /**
     * Reads an encrypted configuration string as written by setIosManagedAppConfiguration. A null
     * or empty string gives null. Otherwise the string is decoded and decrypted with the given key
     * and parsed by the byte[] overload. Any decryption failure is rethrown as UnknownException,
     * keeping the cause.
     */
    public static IOSManagedAppConfiguration createManagedAppConfigFromProperties(final String appConfiguration,
            final String vpnUUID, final byte[] decryptionKey) throws UnknownException
    {
        if (StringUtils.isNotEmpty(appConfiguration))
        {
            byte[] tmp = null;
            try
            {
                tmp = AES.decodeAndDecrypt(appConfiguration, decryptionKey);
            }
            catch (final Exception e)
            {
                throw new UnknownException("could not read managed app configuration from property", e);
            }

            return createManagedAppConfigFromProperties(tmp, vpnUUID);
        }
        return null;
    }

    /**
     * Parses raw configuration bytes into an IOSManagedAppConfiguration; null bytes give null. A
     * non-null vpnUUID replaces the UUID read from the bytes, while a null one keeps it, so the
     * separately stored VPN property wins when present. Parse errors become UnknownException.
     */
    public static IOSManagedAppConfiguration createManagedAppConfigFromProperties(final byte[] appConfiguration,
            final String vpnUUID) throws UnknownException
    {
        if (appConfiguration != null)
        {
            try
            {
                final IOSManagedAppConfiguration config = IOSManagedAppConfiguration.readFromBytes(appConfiguration);
                if (vpnUUID != null)
                {
                    config.setVpnUUID(vpnUUID);
                }
                return config;
            }
            catch (final Exception e)
            {
                throw new UnknownException("could not read managed app configuration from property", e);
            }
        }
        return null;
    }

    /**
     * Writes the configuration as two App properties: its JSON text, encrypted and encoded with
     * the given key, and its VPN UUID in plain form. createManagedAppConfigFromProperties reads
     * both back, so the same key must be used in both directions. Any failure is wrapped in
     * UnknownException.
     */
    public static void setIosManagedAppConfiguration(final App app, final IOSManagedAppConfiguration config,
            final byte[] decryptionKey) throws UnknownException
    {
        try
        {
            app.setProperty("iOSManagedAppConfiguration",
                    AES.encryptAndEncode(config.toJsonString().getBytes(StandardCharsets.UTF_8), decryptionKey));
            app.setProperty("iOSManagedAppVpnUUID", config.getVpnUUID());
        }
        catch (final Exception e)
        {
            throw new UnknownException("could not set managed app setting property", e);
        }
    }

    /**
     * Determined the identifier (i.e. "com.dalvavio.mobilecontrol.sse") from an
     * (Android) url.
     *
     * @param stringUrl The URL pointing to the app on Google Play.
     * @return
     */
    public static String getAndroidAppIdentifierFromUrl(final String stringUrl)
            throws MalformedURLException, UnsupportedEncodingException
    {
        // Stays empty unless the query has an id parameter with a non-empty value; an empty result
        // is rejected after the loop.
        String identifier = "";
        final URL url = new URL(stringUrl);
        // Only this exact host string is accepted; any other host throws IllegalArgumentException
        // before the query is read.
        if ("play.google.com".equals(url.getHost()))
        {
            final Map<String, String> queryPairs = new LinkedHashMap<String, String>();
            final String query = url.getQuery();
            // Each name=value pair is URL-decoded into a map that keeps insertion order, so a
            // repeated key keeps the value of its last occurrence. For the query id=a.b.c&hl=en
            // the map holds id to a.b.c and hl to en, and the identifier becomes a.b.c.
            final String[] pairs = query.split("&");
            for (final String pair : pairs)
            {
                final int idx = pair.indexOf("=");
                queryPairs.put(URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8.name()),
                        URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8.name()));
            }
            for (final Entry<String, String> entry : queryPairs.entrySet())
            {
                // The loop stops at the first id key. A value made only of spaces passes the
                // non-empty check, but trimming leaves it empty, so it is rejected below.
                if ("id".equals(entry.getKey()))
                {
                    if (StringUtils.isNotEmpty(entry.getValue()))
                    {
                        identifier = entry.getValue().trim();
                    }
                    break;
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("wrong host");
        }

        // A correct host with no usable id ends with the same exception text as a wrong host, so
        // the message does not tell the two cases apart.
        if (identifier.isEmpty())
        {
            throw new IllegalArgumentException("wrong host");
        }

        return identifier;
    }

    /**
     * Calculate a checksum on a managed object (via a sha 256 String representation)
     *
     * @param managedObject
     * @return
     */
    public static String calculateObjectChecksum(final ManagedObject managedObject)
    {
        // Builds one canonical string from the base fields, the sorted assigned customer ids, the
        // properties sorted by key and the type-specific data, then hashes it to hex. Sorting
        // makes the digest independent of set and map iteration order. Changing any label or the
        // order of appends changes every object's digest compared with values computed before.
        final StringBuilder sb = new StringBuilder();
        sb.append("baseData:");
        sb.append("name:" + managedObject.getName());
        sb.append("description:" + managedObject.getDescription());
        sb.append("customerId:" + managedObject.getCustomer().getCustomerId());
        final List<Long> assignedCustomerIds = new ArrayList<>(managedObject.getAssignedCustomers().size());
        for (final Customer customer : managedObject.getAssignedCustomers())
        {
            assignedCustomerIds.add(customer.getCustomerId());
        }
        // Example: assigned customers with ids 7 and 3 append assignedCustomerIds:37 whatever
        // order the set yields. Ids are appended with no separator between them.
        Collections.sort(assignedCustomerIds);
        sb.append("assignedCustomerIds:");
        for (final Long l : assignedCustomerIds)
        {
            sb.append(l);
        }
        sb.append("properties:");
        if (managedObject.getManagedObjectProperties() != null)
        {
            // The TreeMap orders properties by key so equal property maps produce the same text;
            // each entry adds its key followed by its value.
            final Map<String, ManagedObjectProperty> sorted = new TreeMap<>(managedObject.getManagedObjectProperties());
            for (final Entry<String, ManagedObjectProperty> prop : sorted.entrySet())
            {
                sb.append(prop.getKey());
                sb.append(prop.getValue().getValue());
            }
        }
        sb.append("specificData:");
        sb.append(getObjectSpecificData(managedObject));

        return DigestUtils.sha256Hex(sb.toString());
    }

    /**
     * Extract all relevant data from the object that is relevant for the creation of the checksum
     * @param managedObject the profile, app, etc.
     * @return a string representation of the relevant data
     */
    static String getObjectSpecificData(final ManagedObject managedObject)
    {
        String specificData = "";
        if (managedObject instanceof AndroidProfile)
        {
            specificData = getObjectSpecificData((AndroidProfile) managedObject);
        }
        else if (managedObject instanceof IosProfile)
        {
            specificData = getObjectSpecificData((IosProfile)managedObject);
        }
        else if (managedObject instanceof App)
        {
            specificData = getObjectSpecificData((App)managedObject);
        }
        else if (managedObject instanceof WindowsPhoneProfile)
        {
            specificData = getObjectSpecificData((WindowsPhoneProfile)managedObject);
        }
        else if (managedObject instanceof TaskBundle)
        {
            specificData = getObjectSpecificData((TaskBundle)managedObject);
        }
        else if (managedObject instanceof ManagedDocument)
        {
            specificData = getObjectSpecificData((ManagedDocument)managedObject);
        }
        else if (managedObject instanceof WindowsDesktopProfile)
        {
            specificData = getObjectSpecificData((WindowsDesktopProfile)managedObject);
        }
        else if (managedObject instanceof ApprovedAfwApp)
        {
            specificData = getObjectSpecificData((ApprovedAfwApp)managedObject);
        }
        else if (managedObject instanceof ChromePolicy)
        {
            specificData = getObjectSpecificData((ChromePolicy)managedObject);
        } else if (managedObject instanceof MacOsPolicy)
        {
            specificData = getObjectSpecificData((MacOsPolicy)managedObject);
        }
        return specificData;
    }

    /**
     * SPECIFIC DATA FOR DIFFERENT TYPES OF OBJECTS
     */
    private static String getObjectSpecificData(final ApprovedAfwApp object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("detailsUrl:");
        sb.append(object.getDetailsUrl());
        sb.append("workDetailsUrl:");
        sb.append(object.getWorkDetailsUrl());
        sb.append("productId:");
        sb.append(object.getProductId());
        sb.append("productPricing:");
        sb.append(object.getProductPricing());
        return sb.toString();
    }

    /**
     * Profiles use the checksum stored on their content file rather than the file bytes, plus
     * identifier and type; a missing file adds only the label. The iOS, Chrome and macOS overloads
     * below follow the same layout with their own identifier and type.
     */
    private static String getObjectSpecificData(final AndroidProfile object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("fileChecksum:");
        if (object.getMdmFile() != null)
        {
            sb.append(object.getMdmFile().getChecksum());
        }
        sb.append("profileIdentifier:");
        sb.append(object.getAndroidProfileIdentifier());
        sb.append("profileType:");
        sb.append(object.getAndroidProfileType());
        return sb.toString();
    }

    private static String getObjectSpecificData(final IosProfile object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("fileChecksum:");
        if (object.getMdmFile() != null)
        {
            sb.append(object.getMdmFile().getChecksum());
        }
        sb.append("profileIdentifier:");
        sb.append(object.getIosProfileIdentifier());
        sb.append("profileType:");
        sb.append(object.getIosProfileType());
        return sb.toString();
    }

    private static String getObjectSpecificData(final ChromePolicy object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("fileChecksum:");
        if (object.getMdmFile() != null)
        {
            sb.append(object.getMdmFile().getChecksum());
        }
        sb.append("profileIdentifier:");
        sb.append(object.getChromePolicyIdentifier());
        sb.append("profileType:");
        sb.append(object.getChromePolicyType());
        return sb.toString();
    }

    private static String getObjectSpecificData(final MacOsPolicy object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("fileChecksum:");
        if (object.getMdmFile() != null)
        {
            sb.append(object.getMdmFile().getChecksum());
        }
        sb.append("profileIdentifier:");
        sb.append(object.getMacOsPolicyIdentifier());
        sb.append("profileType:");
        sb.append(object.getMacOsPolicyType());
        return sb.toString();
    }

    /**
     * Documents add the file checksum, category, assigned device group ids and the three DLP
     * flags. Unlike the customer ids in the base data, the group ids are appended in the
     * collection's iteration order without sorting.
     */
    private static String getObjectSpecificData(final ManagedDocument object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("fileChecksum:");
        if (object.getMdmFile() != null)
        {
            sb.append(object.getMdmFile().getChecksum());
        }
        sb.append("category:");
        sb.append(object.getCategory());
        sb.append("assignedRecommendedDeviceGroups:");
        if (object.getAssignedDeviceGroups() != null)
        {
            for (final DeviceGroup deviceGroup : object.getAssignedDeviceGroups())
            {
                sb.append(deviceGroup.getDeviceGroupId());
            }
        }
        sb.append("dlpCopyContent:");
        sb.append(object.getDlpCopyContent());
        sb.append("dlpShare:");
        sb.append(object.getDlpShare());
        sb.append("dlpTakeOffline:");
        sb.append(object.getDlpTakeOffline());
        return sb.toString();
    }

    /**
     * Covers download URL, every file checksum, type, identifier, category, managed flag and
     * recommended device group ids. Replacing a file or changing group assignments therefore
     * changes the app's digest; files and groups are appended in iteration order.
     */
    private static String getObjectSpecificData(final App object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("fileUrl:");
        sb.append(object.getFileUrl());
        sb.append("checkSum:");
        if (object.getMdmFiles() != null)
        {
            for (final MdmFile file : object.getMdmFiles())
            {
                sb.append(file.getChecksum());
            }
        }
        sb.append("appType:");
        sb.append(object.getAppType());
        sb.append("identifier:");
        sb.append(object.getIdentifier());
        sb.append("category:");
        sb.append(object.getCategory());
        sb.append("managed:");
        sb.append(object.getManaged());
        sb.append("assignedRecommendedDeviceGroups:");
        if (object.getAssignedRecommendedDeviceGroups() != null)
        {
            for (final DeviceGroup deviceGroup : object.getAssignedRecommendedDeviceGroups())
            {
                sb.append(deviceGroup.getDeviceGroupId());
            }
        }
        return sb.toString();
    }

    /**
     * Windows Phone profiles, like Windows desktop profiles below, add only the checksum of their
     * content file.
     */
    private static String getObjectSpecificData(final WindowsPhoneProfile object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("fileChecksum:");
        if (object.getMdmFile() != null)
        {
            sb.append(object.getMdmFile().getChecksum());
        }
        return sb.toString();
    }

    private static String getObjectSpecificData(final WindowsDesktopProfile object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("fileChecksum:");
        if (object.getMdmFile() != null)
        {
            sb.append(object.getMdmFile().getChecksum());
        }
        return sb.toString();
    }

    /**
     * Task bundles add the compliance flag and platform. For each task they add its name,
     * position, transition type, the id of the referenced object when there is one, and the task
     * properties sorted by key, each followed by a dot.
     */
    private static String getObjectSpecificData(final TaskBundle object)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("usableAsComplianceAction:");
        sb.append(object.getUsableAsComplianceAction());
        sb.append("platform:");
        sb.append(object.getPlatform());
        if (object.takeTaskBundleTasksList() != null)
        {
            // Sorts the list returned by takeTaskBundleTasksList in place with
            // TaskBundleTaskComparator, so computing a checksum also reorders that list. The loop
            // then walks the list returned by a second call.
            Collections.sort(object.takeTaskBundleTasksList(), new TaskBundleTaskComparator());
            for (final TaskBundleTask task : object.takeTaskBundleTasksList())
            {
                sb.append(task.getName());
                sb.append(".");
                sb.append(task.getPosition());
                sb.append(".");
                sb.append(task.getTransitionType());
                sb.append(".");
                if (task.getManagedObject() != null)
                {
                    sb.append(task.getManagedObject().getManagedObjectId());
                    sb.append(".");
                }
                if (task.getTaskBundleTaskProperties() != null)
                {
                    final Map<String, TaskBundleTaskProperty> sorted =
                            new TreeMap<>(task.getTaskBundleTaskProperties());
                    for (final Entry<String, TaskBundleTaskProperty> prop : sorted.entrySet())
                    {
                        sb.append(prop.getKey());
                        sb.append(".");
                        sb.append(prop.getValue().getValue());
                        sb.append(".");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Special helpers for apps
     */
    /**
     * Check if managed App was created with Dalvavio Container configuration in smc
     * containing security settings relevant for all Dalvavio Containers.
     *
     * @param managedObject managed object to check
     * @return TRUE if the managed object contains dalvavio container general config
     */
    public static boolean containsDalvavioContainerGeneralConfig(final ManagedObject managedObject)
    {
        // Each container flag check reads one property and counts it as set only when
        // BooleanParser.isValueTrue accepts the value; how absent or unusual values are read is
        // left to BooleanParser.
        return BooleanParser.isValueTrue(managedObject.getPropertyValue("DalvavioContainerGeneralConfigured"));
    }

    /**
     * Check if managed App was created with Dalvavio Container configuration in smc
     * containing security settings relevant only for SSE / productivity suite.
     *
     * @param managedObject managed object to check
     * @return TRUE if the managed object contains dalvavio container config for Dalvavio sse
     */
    public static boolean containsDalvavioContainerConfigRelevantToSse(final ManagedObject managedObject)
    {
        // True when either the general flag or the Sse flag is set.
        return containsDalvavioContainerGeneralConfig(managedObject)
                || containsSseSpecificPayload(managedObject);
    }

    /**
     * Check if managed App was created with Dalvavio Container configuration in smc
     *
     * @param managedObject managed object to check
     * @return TRUE if the managed object contains dalvavio container config for Dalvavio sse
     */
    public static boolean containsSseSpecificPayload(final ManagedObject managedObject)
    {
        return BooleanParser.isValueTrue(managedObject.getPropertyValue("DalvavioContainerSseConfigured"));
    }

    /**
     * Check if managed App was created with Dalvavio Container configuration in smc
     * containing security settings relevant for productivity suite or SSB.
     *
     * @param managedObject managed object to check
     * @return TRUE if the managed object contains dalvavio container config for Dalvavio ssw
     */
    public static boolean containsDalvavioContainerConfigRelevantToSsw(final ManagedObject managedObject)
    {
        // True when the general, Ssw or Ssb flag is set. The Ssb flag is reached both through
        // containsSswSpecificPayload and directly.
        return containsDalvavioContainerGeneralConfig(managedObject)
                || containsSswSpecificPayload(managedObject)
                || containsDalvavioContainerConfigRelevantToSsb(managedObject);
    }

    /**
     * Check if managed App was created with Dalvavio Container configuration in smc
     *
     * @param managedObject managed object to check
     * @return TRUE if the managed object contains dalvavio container config for Dalvavio ssw or ssb
     */
    public static boolean containsSswSpecificPayload(final ManagedObject managedObject)
    {
        // The Ssw payload check also counts the Ssb flag, so an object with only the Ssb flag set
        // reports an Ssw payload too.
        return BooleanParser.isValueTrue(managedObject.getPropertyValue("DalvavioContainerSswConfigured"))
                || containsSsbSpecificPayload(managedObject);
    }

    /**
     * Check if managed App was created with Dalvavio Container configuration in smc
     * containing security settings relevant for SSB.
     *
     * @param managedObject managed object to check
     * @return TRUE if the managed object contains dalvavio container config for Dalvavio ssb
     */
    public static boolean containsDalvavioContainerConfigRelevantToSsb(final ManagedObject managedObject)
    {
        return containsDalvavioContainerGeneralConfig(managedObject)
                || containsSsbSpecificPayload(managedObject);
    }

    /**
     * Check if managed App was created with Dalvavio Container configuration in smc
     *
     * @param managedObject managed object to check
     * @return TRUE if the managed object contains dalvavio container config for Dalvavio ssb
     */
    public static boolean containsSsbSpecificPayload(final ManagedObject managedObject)
    {
        return BooleanParser.isValueTrue(managedObject.getPropertyValue("DalvavioContainerSsbConfigured"));
    }

    /**
     * Check if managed App was created with Dalvavio Container configuration in smc
     * containing security settings relevant for smsec.
     *
     * @param managedObject managed object to check
     * @return TRUE if the managed object contains dalvavio container config for Dalvavio smsec
     */
    public static boolean containsSmsecSpecificPayload(final ManagedObject managedObject)
    {
        // Unlike the Sse, Ssw and Ssb checks, the Smsec flag has no combined variant that also
        // honors the general flag.
        return BooleanParser.isValueTrue(managedObject.getPropertyValue("DalvavioContainerSmsecConfigured"));
    }

    /**
     * Returns the AppRecommendedStatus
     * <ul>
     * <li>if not specified in property AppRecommendedStatus:
     * <ul>
     * <li> managed ? AppRecommendedStatus.recommended_manged else
     * AppRecommendedStatus.recommended</li>
     * </ul>
     * </li>
     * <li>if specified in property, use it</li>
     * </ul>
     *
     * @param app to check
     *
     * @return the {@link AppRecommendedStatus}
     *
     */
    public static AppRecommendedStatus determineAppRecommendedStatus(final App app)
    {
        AppRecommendedStatus result = AppRecommendedStatus.recommended;
        // iOS file apps return recommended_managed before the property is read, so a stored status
        // never changes them.
        if (AppType.iosFile.equals(app.getAppType()))
        {
            return AppRecommendedStatus.recommended_managed;
        }

        // A stored name such as recommended_managed maps to that enum constant by exact,
        // case-sensitive name. An unknown name falls back to recommended, even for a managed app.
        final String legacyStatus = app.getPropertyValue("AppRecommendedStatus");
        if (legacyStatus != null)
        {
            try
            {
                result = AppRecommendedStatus.valueOf(legacyStatus);
            }
            catch (final Exception e)
            {
                // assume we have a not yet existing status, so we fall back to the default
                result = AppRecommendedStatus.recommended;
            }
        }
        else
        {
            // Without a stored status the managed flag decides: managed apps get
            // recommended_managed and the rest keep recommended.
            if (app.getManaged())
            {
                result = AppRecommendedStatus.recommended_managed;
            }
        }
        return result;
    }

    /**
     * Determine the OS platform for a managed object
     *
     * @param object managed object to determine the OS platform for
     * @return the OS platform for the managed object
     */
    public static OsPlatform getOsPlatform(final ManagedObject object)
    {
        OsPlatform osPlatform = null;
        // Resolves the platform from the concrete type. App types use the same mapping as
        // getOsPlatformByAppType, a task bundle reports its own stored platform, and an approved
        // work app is always Android. Object types not listed give null.
        if (object instanceof AndroidProfile)
        {
            osPlatform = OsPlatform.android;
        }
        else if (object instanceof IosProfile)
        {
            osPlatform = OsPlatform.ios;
        }
        else if (object instanceof MacOsPolicy)
        {
            osPlatform = OsPlatform.macos;
        }
        else if (object instanceof WindowsPhoneProfile)
        {
            osPlatform = OsPlatform.windowsphone;
        }
        else if (object instanceof WindowsDesktopProfile)
        {
            osPlatform = OsPlatform.windowsdesktop;
        }
        else if (object instanceof ChromePolicy)
        {
            osPlatform = OsPlatform.chrome;
        }
        else if (object instanceof App)
        {
            final App app = (App) object;
            switch (app.getAppType())
            {
                case androidFile:
                case androidLink:
                    osPlatform = OsPlatform.android;
                    break;
                case iosLink:
                case iosFile:
                    osPlatform = OsPlatform.ios;
                    break;
                case macosLink:
                case macosPkgFile:
                case macosNonMdmLink:
                    osPlatform = OsPlatform.macos;
                    break;
                case winphoneFile:
                case winphoneLink:
                    osPlatform = OsPlatform.windowsphone;
                    break;
                case windesktopAppStoreLink:
                case windesktopWin32Link:
                case windesktopNonMdmLink:
                    osPlatform = OsPlatform.windowsdesktop;
                    break;
                // Any AppType value not listed leaves the platform null; this switch and
                // getOsPlatformByAppType must stay in step.
                default:
                    break;
            }
        }
        else if (object instanceof TaskBundle)
        {
            final TaskBundle taskbundle = (TaskBundle)object;
            osPlatform = taskbundle.getPlatform();
        }
        else if (object instanceof ApprovedAfwApp)
        {
            osPlatform = OsPlatform.android;
        }

        return osPlatform;
    }


    /**
     * Decrypts a task property with the key derived for the bundle's owning customer and decodes
     * the plain bytes as UTF-8. A missing property gives an empty string without deriving a key.
     * The key array is passed to clearByteArrays in finally, whether decryption succeeds or
     * throws.
     */
    public static String getDecrypedContent(final String propertyKey, final TaskBundle taskBundle,
            final TaskBundleTask bundleTask, final MdmSystemConfiguration mdmSystemConfiguration)
            throws DecryptionException
    {
        byte[] aesKey = null;
        String msgContent = "";
        try
        {
            final String encrypted = bundleTask.getPropertyValue(propertyKey);
            if (encrypted != null)
            {
                aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(taskBundle.getCustomer().getCustomerId());
                msgContent = new String(AES.decodeAndDecrypt(encrypted, aesKey), StandardCharsets.UTF_8);
            }
        }
        finally
        {
            CommonUtilities.clearByteArrays(aesKey);
        }

        return msgContent;
    }

    /**
     * Same as the task variant, but the property comes from a transition and the customer id is
     * passed in. The caller must supply the customer whose key encrypted the value, or decryption
     * fails with DecryptionException.
     */
    public static String getDecrypedContent(final String propertyKey, final Transition transition,
            final Long customerId,
            final MdmSystemConfiguration mdmSystemConfiguration)
            throws DecryptionException
    {
        byte[] aesKey = null;
        String msgContent = "";
        try
        {
            final String encrypted = transition.getPropertyValue(propertyKey);
            if (encrypted != null)
            {
                aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);
                msgContent = new String(AES.decodeAndDecrypt(encrypted, aesKey), StandardCharsets.UTF_8);
            }
        }
        finally
        {
            CommonUtilities.clearByteArrays(aesKey);
        }

        return msgContent;
    }

    /**
     * Counterpart of getDecrypedContent for tasks. It encrypts the UTF-8 bytes of value with the
     * bundle customer's key, stores the encoded text under propertyKey, passing userName to
     * setProperty, and clears the key afterwards. The value can be read back only with the same
     * customer's key.
     */
    public static void setContentEncrypted(final String propertyKey, final String value, final TaskBundle taskBundle,
            final TaskBundleTask tmpTask, final MdmSystemConfiguration mdmSystemConfiguration, final String userName)
            throws EncryptionException
    {
        byte[] aesKey = null;
        try
        {
            aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(taskBundle.getCustomer().getCustomerId());

            final String encrypted = AES.encryptAndEncode(value.getBytes(StandardCharsets.UTF_8), aesKey);
            tmpTask.setProperty(propertyKey, encrypted, userName);
        }
        finally
        {
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    /**
     * Creates the initial apps for a new customer to support DalvavioSseIntegration
     *
     * @param customer  the customer for which the apps are used
     * @param mdmConfig the platform specific configuration for the apps
     * @return the collection of "recommended" apps
     */
    public static List<App> createInitialApps(final Customer customer, final MdmSystemConfiguration mdmConfig)
    {
        // Builds six unsaved link apps in a fixed order: the Smsec, Ssw and Sse apps for Android,
        // then the same three for iOS, all in category Recommended. Android entries are unmanaged
        // and iOS entries managed. Each takes title, description, identifier and URL from the
        // system configuration, with the store name as its version text.
        final List<App> appList = new ArrayList<>();

        App app = createApp(customer, AppType.androidLink, OsPlatform.android, "Recommended", false);
        fillAppData(app, mdmConfig.getAndroidSmsecTitle(), mdmConfig.getAndroidSmsecDescription(),
                VERSION_STORE_ANDROID, mdmConfig.getAndroidSmsecId(), mdmConfig.getAndroidSmsecUrl());
        appList.add(app);

        app = createApp(customer, AppType.androidLink, OsPlatform.android, "Recommended", false);
        fillAppData(app, mdmConfig.getAndroidSswTitle(), mdmConfig.getAndroidSswDescription(),
                VERSION_STORE_ANDROID, mdmConfig.getAndroidSswId(), mdmConfig.getAndroidSswUrl());
        appList.add(app);

        app = createApp(customer, AppType.androidLink, OsPlatform.android, "Recommended", false);
        fillAppData(app, mdmConfig.getAndroidSseTitle(), mdmConfig.getAndroidSseDesciption(),
                VERSION_STORE_ANDROID, mdmConfig.getAndroidSseId(), mdmConfig.getAndroidSseUrl());
        appList.add(app);

        app = createApp(customer, AppType.iosLink, OsPlatform.ios, "Recommended", true);
        fillAppData(app, mdmConfig.getIosSmsecTitle(), mdmConfig.getIosSmsecDescription(),
                VERSION_STORE_IOS, mdmConfig.getIosSmsecId(), mdmConfig.getIosSmsecUrl());
        appList.add(app);

        app = createApp(customer, AppType.iosLink, OsPlatform.ios, "Recommended", true);
        fillAppData(app, mdmConfig.getIosSswTitle(), mdmConfig.getIosSswDescription(),
                VERSION_STORE_IOS, mdmConfig.getIosSswId(), mdmConfig.getIosSswUrl());
        appList.add(app);

        app = createApp(customer, AppType.iosLink, OsPlatform.ios, "Recommended", true);
        fillAppData(app, mdmConfig.getIosSseTitle(), mdmConfig.getIosSseDesciption(),
                VERSION_STORE_IOS, mdmConfig.getIosSseId(), mdmConfig.getIosSseUrl());
        appList.add(app);

        return appList;
    }

    /**
     * Makes the customer both owner and sole assigned customer and gives the app an empty set of
     * recommended device groups. Only Android apps get the container-only-install property, set to
     * BooleanParser's number-string form of false.
     */
    static App createApp(final Customer customer, final AppType appType, final OsPlatform platform,
            final String category, final Boolean managed)
    {
        final List<Customer> assignedCustomers = new ArrayList<>();
        assignedCustomers.add(customer);

        final App app = new App();
        app.setCustomer(customer);
        app.setAppType(appType);
        app.setCategory(category);
        app.setManaged(managed);
        app.setAssignedRecommendedDeviceGroups(new HashSet<>());
        app.setAssignedCustomers(new HashSet<>(assignedCustomers));
        if (OsPlatform.android.equals(platform))
        {
            app.setProperty("AndroidAppContainerOnlyInstall",
                    BooleanParser.parseStringNumber(false));
        }
        return app;
    }

    static void fillAppData(final App app, final String name, final String description, final String version,
            final String identifier, final String fileUrl)
    {
        app.setName(name);
        app.setDescription(description);
        app.setVersion(version);
        app.setIdentifier(identifier);
        app.setFileUrl(fileUrl);
    }

    /**
     * Only files not kept in the relational database have their segments detached. The entry under
     * the S3 segment key is returned and the whole segment map is then cleared. Files kept in the
     * database, and objects without a file, are left alone and give null.
     */
    public static FileSegment removeFileSegments(final ManagedObject managedObject)
    {
        FileSegment result = null;
        final MdmFile mdmFile = getMdmFileFromManagedObject(managedObject);
        if (mdmFile != null && !mdmFile.getRdbmsPersistence())
        {
            // Assumes the segment exists; without it the result is null.
            result = mdmFile.getFileSegments().get(MdmFile.S3_FILE_SEGMENT_KEY);
            mdmFile.getFileSegments().clear();
        }
        return result;
    }

    /**
     * Example: version 4 becomes 5, a blank or null version becomes 1, and a version that is not
     * an integer, such as 2.1, is returned unchanged.
     */
    public static String getNextManagedObjectVersion(ManagedObject managedObject)
    {
        String version = managedObject.getVersion();
        if (StringUtils.isBlank(version))
        {
            return "1";
        }

        int intValueOfVersion;
        try
        {
            intValueOfVersion = Integer.valueOf(version);
        }
        catch (final NumberFormatException e)
        {
            return managedObject.getVersion();
        }
        intValueOfVersion += 1;
        return String.valueOf(intValueOfVersion);
    }

    /**
     * Parses a JSON array of ExpirationInfo with the shared unconfigured mapper. Malformed JSON is
     * logged and an immutable empty list is returned, so a parse failure looks like an empty array
     * and callers must not add to the result.
     */
    public static List<ExpirationInfo> stringToListOfExpirationInfos(final String expiryValues)
    {
        try
        {
            final TypeReference<List<ExpirationInfo>> mapType = new TypeReference<List<ExpirationInfo>>()
            {
                // Nothing to add
            };
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readerFor(mapType).readValue(expiryValues);
        }
        catch (final IOException e)
        {
            LOGGER.error("Cannot parse ManagedObjectProperty", e);
        }

        return Collections.emptyList();
    }

    /**
     * Serializes the list to a JSON array. On failure it logs and returns null, and
     * setCertExpirationAsManagedObjectProperties would then store null as the property value.
     */
    public static String listOfExpirationInfosToString(final List<ExpirationInfo> clientExpiryDates)
    {
        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(clientExpiryDates);
        }
        catch (final JsonProcessingException e)
        {
            LOGGER.error("Cannot write ExpirationInfo", e);
        }
        return null;

    }

    public static Set<ExpirationInfo> getProfileCertExpirationInfoFromManagedObject(
            final ManagedObject managedObject)
    {
        // Client and root entries from both properties go into one set, so entries equal under
        // ExpirationInfo's equality collapse and the caller can no longer tell root from client. A
        // missing property adds nothing.
        final Set<ExpirationInfo> certExpiryDates = new HashSet<>();
        final String clientCertExpiryDates = managedObject.getPropertyValue("ProfileCertExpiryClient");
        if (clientCertExpiryDates != null)
        {
            final List<ExpirationInfo> clientDates =
                    ManagedObjectUtils.stringToListOfExpirationInfos(clientCertExpiryDates);
            certExpiryDates.addAll(clientDates);
        }
        final String rootCertExpiryDates = managedObject.getPropertyValue("ProfileCertExpiryRoot");
        if (rootCertExpiryDates != null)
        {
            final List<ExpirationInfo> rootDates = ManagedObjectUtils.stringToListOfExpirationInfos(rootCertExpiryDates);
            certExpiryDates.addAll(rootDates);
        }
        return certExpiryDates;
    }

    /**
     * Searches for root certificates and client certificates in an {@link SMCProfile} profile and initializes the
     * expiry dates for them
     */
    public static void initProfileCertExpiryDates(final AndroidProfile managedObject, final SMCProfile smcProfile)
    {
        // Root and client entries come from the same certificate sections, told apart by each
        // section's type parameter; each list is stored only when it is non-empty.
        final List<ExpirationInfo> rootExpiryDates = getExpirationInfoForRootCertificates(smcProfile);
        final List<ExpirationInfo> clientExpiryDates = getExpirationInfoForClientCertificates(smcProfile);

        setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates);
    }

    /**
     * Extracts per app vpns of a mobile config and sets it in the managedObject
     */
    public static void initPerAppVpns(final IosProfile managedObject, final MobileConfig mobileConfig)
    {
        // A null profile or configuration leaves everything unchanged.
        if(managedObject == null || mobileConfig == null)
        {
            return;
        }
        // Maps each per-app VPN to a small JSON record holding its UUID and user-defined name.
        final List<PerAppVpnJson> json = mobileConfig.getPerAppVpns().stream()
                                                         .map(vpn -> new PerAppVpnJson(vpn.getVpnUUID(),
                                                                 vpn.getUserDefinedName()))
                                                         .collect(Collectors.toList());

        try
        {
            // An iOS profile without per-app VPNs has the property removed, so VPN info from an
            // earlier call does not remain. A serialization error is logged and leaves the
            // property as it was.
            if (CollectionUtils.isNotEmpty(json))
            {
                managedObject.setProperty("PerAppVpnInfo",
                                                  JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                                                                                   .writeValueAsString(json));
            }
            else
            {
                managedObject.removeProperty("PerAppVpnInfo");
            }
        }
        catch (final JsonProcessingException e)
        {
            LOGGER.error("Cannot write PerAppVpnJson", e);
        }
    }
    /**
     * Extracts per app vpns of a mobile config and sets it in the managedObject
     */
    public static void initPerAppVpnsMacOs(final MacOsPolicy managedObject, final MacOsMobileConfig mobileConfig)
    {
        if(managedObject == null || mobileConfig == null)
        {
            return;
        }
        final List<PerAppVpnJson> json = mobileConfig.getPerAppVpns().stream()
                                                            .map(vpn -> new PerAppVpnJson(vpn.getVpnUUID(),
                                                                    vpn.getUserDefinedName()))
                                                            .collect(Collectors.toList());

        try
        {
            // Unlike the iOS variant, this writes the property even when there are no VPNs,
            // storing an empty JSON array instead of removing it.
            managedObject.setProperty("PerAppVpnInfo",
                                              JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                                                      .writeValueAsString(json));
        }
        catch (final JsonProcessingException e)
        {
            LOGGER.error("Cannot write PerAppVpnJson", e);
        }
    }

    /**
     * Searches for root certificates and client certificates in an Android app configuration container and
     * initializes the expiry dates for them
     */
    public static void initProfileCertExpiryDates(final AndroidProfile managedObject,
            final AppConfigurationContainerAndroid appConfigurationContainer)
    {
        // Same as the SMCProfile variant, but certificates come from the container's configuration
        // lists, which state root or client directly.
        final List<ExpirationInfo> rootExpiryDates = getExpirationInfoForRootCertificates(appConfigurationContainer);
        final List<ExpirationInfo> clientExpiryDates = getExpirationInfoForClientCertificates(appConfigurationContainer);
        setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates);
    }

    /**
     * Extracts expiry dates of the root certificates of a SMCProfile
     */
    public static List<ExpirationInfo> getExpirationInfoForRootCertificates(final SMCProfile smcProfile)
    {
        // A null profile gives an immutable empty list.
        if (smcProfile == null)
        {
            return Collections.emptyList();
        }

        // first we need to filter out all content pieces, of type root certificate directly from the profile
        final List<ProfileSection> certProfileSections = smcProfile.getProfileSections().stream()
                .filter(ps -> "certificate".equals(ps.getType()))
                .collect(Collectors.toList());

        final List<ExpirationInfo> rootExpiryDates = new ArrayList<>();

        for (final ProfileSection profileSection : certProfileSections)
        {
            // A section counts only when it has both a type and a value parameter. The value is
            // base64-decoded before the type is checked, and only the type value certificate is
            // treated as a root certificate here; pkcs12 sections are read by the client overload.
            final Parameter param = profileSection.getParameter("type");
            final Parameter certContentParam = profileSection.getParameter("value");
            if (param != null && certContentParam != null)
            {
                final ByteArrayInputStream in = new ByteArrayInputStream(
                        Base64.decodeBase64(certContentParam.getValue()));
                if ("certificate".equals(param.getValue()))
                {
                    addToRootCertificates(rootExpiryDates, in);
                }
            }
        }
        return rootExpiryDates;
    }

    /**
     * Extracts expiry date of the root certificates of an AppConfigurationContainerAndroid
     */
    public static List<ExpirationInfo> getExpirationInfoForRootCertificates(
            final AppConfigurationContainerAndroid configContainer)
    {
        // Any missing level of the container gives an immutable empty list.
        if (configContainer == null || configContainer.getConfiguration() == null ||
                    configContainer.getConfiguration().getRootCertificates() == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> rootExpiryDates = new ArrayList<>();
        for (final RootCertificate rootCertificate : configContainer.getConfiguration()
                .getRootCertificates())
        {
            // mobig config stores the certificates bas64 encoded
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(rootCertificate.getContent()));
            // Every container root certificate is parsed as X.509 with no type check; entries that
            // fail to parse are logged and skipped in addToRootCertificates.
            addToRootCertificates(rootExpiryDates, in);
        }
        return rootExpiryDates;
    }

    /**
     * Extracts expiry date of the client certificates of an SMCProfile
     */
    public static List<ExpirationInfo> getExpirationInfoForClientCertificates(final SMCProfile smcProfile)
    {
        if (smcProfile == null)
        {
            return Collections.emptyList();
        }
        // first we need to filter out all content pieces, of type root certificate directly from the profile
        final List<ProfileSection> certProfileSections = smcProfile.getProfileSections().stream()
                .filter(ps -> "certificate".equals(ps.getType()))
                .collect(Collectors.toList());
        final List<ExpirationInfo> clientExpiryDates = new ArrayList<>();

        for (final ProfileSection profileSection : certProfileSections)
        {
            // Skips sections with no type or value parameter, and pkcs12 sections with no
            // password. Other type values, such as certificate, are ignored here because the root
            // overload reads them.
            final Parameter param = profileSection.getParameter("type");
            if (param == null)
            {
                continue;
            }
            final Parameter certContentParam = profileSection.getParameter("value");
            if (certContentParam == null)
            {
                continue;
            }
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(certContentParam.getValue()));
            if ("pkcs12".equals(param.getValue()))
            {
                final Parameter passwordParam = profileSection.getParameter("password");
                if (passwordParam == null)
                {
                    continue;
                }
                final String password = passwordParam.getValue();
                addToClientCertificates(clientExpiryDates, in, password);
            }
        }
        return clientExpiryDates;
    }

    /**
     * Extracts expiry date of the client certificates of an AppConfigurationContainerAndroid
     */
    public static List<ExpirationInfo> getExpirationInfoForClientCertificates(
            final AppConfigurationContainerAndroid configContainer)
    {
        if (configContainer == null || configContainer.getConfiguration() == null ||
                    configContainer.getConfiguration().getClientCertificates() == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> clientExpiryDates = new ArrayList<>();
        for (final ClientCertificate clientCertificate : configContainer.getConfiguration()
                .getClientCertificates())
        {
            // mobig config stores the certificates bas64 encoded
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(clientCertificate.getContent()));
            // Each client certificate is opened as a PKCS#12 keystore with its own password.
            addToClientCertificates(clientExpiryDates, in, clientCertificate.getPassword());
        }
        return clientExpiryDates;
    }

    /**
     * Searches for root certificates and client certificates in a mobileconfig and initializes the expiry dates for
     * them
     */
    public static void initProfileCertExpiryDates(final IosProfile managedObject, final MobileConfig mobileConfig)
    {
        // Reads root payloads and PKCS#12 payloads from the mobileconfig. As in every init method
        // here, an empty list leaves the matching property untouched, so a configuration without
        // certificates keeps the expiry data already stored.
        final List<ExpirationInfo> rootExpiryDates = getExpirationInfoForRootCertificates(mobileConfig);
        final List<ExpirationInfo> clientExpiryDates = getExpirationInfoForClientCertificates(mobileConfig);
        setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates);
    }

    /**
     * Extracts certificate expiry dates from iOS App configuration of the app configuration container
     */
    public static void initProfileCertExpiryDates(final IosProfile managedObject,
            final AppConfigurationContainerIos appConfigurationContainer)
    {
        final List<ExpirationInfo> rootExpiryDates = getExpirationInfoForRootCertificates(appConfigurationContainer);
        final List<ExpirationInfo> clientExpiryDates = getExpirationInfoForClientCertificates(
                appConfigurationContainer);
        setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates);
    }

    /**
     * Extracts certificate expiry dates from the mac os mob config
     */
    public static void initPolicyCertExpiryDates(final MacOsPolicy managedObject, final MacOsMobileConfig mobileConfig)
    {
        // Same flow for macOS policies, using the macOS mobileconfig's root and PKCS#12 payloads.
        final List<ExpirationInfo> rootExpiryDates = getExpirationInfoForRootCertificates(mobileConfig);
        final List<ExpirationInfo> clientExpiryDates = getExpirationInfoForClientCertificates(mobileConfig);
        setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates);
    }

    /**
     * Extracts expiry date of the root certificates of a mobileconfig
     */
    public static List<ExpirationInfo> getExpirationInfoForRootCertificates(final MobileConfig mobileConfig)
    {
        // A null mobileconfig gives an empty list. Otherwise getRootCertificates is iterated
        // without a null check, so it must return a list, which may be empty.
        if (mobileConfig == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> rootExpiryDates = new ArrayList<>();
        for (final com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate certificate : mobileConfig
                .getRootCertificates())
        {
            // mobig config stores the certificates bas64 encoded
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(certificate.getPayloadContent()));
            addToRootCertificates(rootExpiryDates, in);
        }
        return rootExpiryDates;
    }

    /**
     * Extracts expiry date of the root certificates of a mobileconfig
     */
    public static List<ExpirationInfo> getExpirationInfoForRootCertificates(final MacOsMobileConfig mobileConfig)
    {
        if (mobileConfig == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> rootExpiryDates = new ArrayList<>();
        for (final MacOsRootCertificate certificate : mobileConfig.getRootCertificates())
        {
            // mobig config stores the certificates bas64 encoded
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(certificate.getPayloadContent()));
            // Each base64 payload is decoded and parsed as X.509; a payload that fails is logged
            // and skipped.
            addToRootCertificates(rootExpiryDates, in);
        }
        return rootExpiryDates;
    }

    /**
     * Extracts expiry date of the root certificates of an AppConfigurationContainerIos
     */
    public static List<ExpirationInfo> getExpirationInfoForRootCertificates(
            final AppConfigurationContainerIos containerIos)
    {
        if (containerIos == null || containerIos.getConfiguration() == null ||
                    containerIos.getConfiguration().getRootCertificates() == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> rootExpiryDates = new ArrayList<>();
        for (final RootCertificate rootCertificate : containerIos.getConfiguration()
                .getRootCertificates())
        {
            // mobig config stores the certificates bas64 encoded
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(rootCertificate.getContent()));
            // Same handling as the Android container: every entry is decoded and parsed as a root
            // certificate.
            addToRootCertificates(rootExpiryDates, in);
        }
        return rootExpiryDates;
    }

    /**
     * Extracts expiry date of the client certificates of a mobileconfig
     */
    public static List<ExpirationInfo> getExpirationInfoForClientCertificates(final MobileConfig mobileConfig)
    {
        if (mobileConfig == null)
        {
            return Collections.emptyList();
        }
        final List<ExpirationInfo> clientExpiryDates = new ArrayList<>();
        // Each PKCS#12 payload is opened with its own password; payloads that fail to open are
        // logged and skipped in addToClientCertificates.
        for (final Pkcs12Certificate pkcs12Certificate : mobileConfig.getPkcs12Certificates())
        {
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(pkcs12Certificate.getPayloadContent()));
            addToClientCertificates(clientExpiryDates, in, pkcs12Certificate.getPassword());
        }
        return clientExpiryDates;
    }

    /**
     * Extracts expiry date of the client certificates of a mobileconfig
     */
    public static List<ExpirationInfo> getExpirationInfoForClientCertificates(final MacOsMobileConfig mobileConfig)
    {
        if (mobileConfig == null)
        {
            return Collections.emptyList();
        }
        final List<ExpirationInfo> clientExpiryDates = new ArrayList<>();
        for (final MacOsPkcs12Certificate pkcs12Certificate : mobileConfig.getPkcs12Certificates())
        {
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(pkcs12Certificate.getPayloadContent()));
            addToClientCertificates(clientExpiryDates, in, pkcs12Certificate.getPassword());
        }
        return clientExpiryDates;
    }

    /**
     * Extracts expiry date of the client certificates of an AppConfigurationContainerIos
     */
    public static List<ExpirationInfo> getExpirationInfoForClientCertificates(
            final AppConfigurationContainerIos containerIos)
    {
        if (containerIos == null || containerIos.getConfiguration() == null ||
                    containerIos.getConfiguration().getClientCertificates() == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> clientExpiryDates = new ArrayList<>();
        for (final ClientCertificate clientCertificate : containerIos.getConfiguration()
                .getClientCertificates())
        {
            // mobig config stores the certificates bas64 encoded
            final ByteArrayInputStream in = new ByteArrayInputStream(
                    Base64.decodeBase64(clientCertificate.getContent()));
            // Passes each certificate's own password; a null password is logged and that
            // certificate skipped.
            addToClientCertificates(clientExpiryDates, in, clientCertificate.getPassword());
        }
        return clientExpiryDates;
    }

    /**
     * Searches for root certificates in a WindowsPhoneConfig and initializes the expiry dates for
     * them
     */
    public static void initProfileCertExpiryDates(final WindowsPhoneProfile managedObject,
            final WindowsPhoneConfig windowsPhoneConfig)
    {
        // Windows configurations carry only root certificates, so an empty client list is passed
        // and the stored client property keeps its value.
        final List<ExpirationInfo> rootExpiryDates = getExpirationInfoForRootCertificates(windowsPhoneConfig);
        setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, Collections.emptyList());
    }

    /**
     * Extracts expiry date of the root certificates of a WindowsPhoneConfig
     */
    public static List<ExpirationInfo> getExpirationInfoForRootCertificates(
            final WindowsPhoneConfig windowsPhoneConfig)
    {
        if (windowsPhoneConfig == null || windowsPhoneConfig.getRootCertificates() == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> rootExpiryDates = new ArrayList<>();
        for (final com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate rootCertificate : windowsPhoneConfig
                .getRootCertificates())
        {
            // Entries with no encoded certificate text are skipped rather than parsed.
            if (rootCertificate.getEncodedCertificate() != null)
            {
                // mobile config stores the certificates base64 encoded
                final ByteArrayInputStream in = new ByteArrayInputStream(
                        Base64.decodeBase64(rootCertificate.getEncodedCertificate()));
                addToRootCertificates(rootExpiryDates, in);
            }
        }
        return rootExpiryDates;
    }

    /**
     * Searches for root certificates in a WindowsDesktopConfig and initializes the expiry dates for
     * them
     */
    public static void initProfileCertExpiryDates(final WindowsDesktopProfile managedObject,
            final WindowsDesktopConfig windowsDesktopConfig)
    {
        // Same root-only flow for Windows desktop profiles.
        final List<ExpirationInfo> rootExpiryDates = getExpirationInfoForRootCertificates(windowsDesktopConfig);
        setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, Collections.emptyList());
    }

    /**
     * Extracts expiry date of the root certificates of a WindowsDesktopConfig
     */
    public static List<ExpirationInfo> getExpirationInfoForRootCertificates(
            final WindowsDesktopConfig windowsDesktopConfig)
    {
        if (windowsDesktopConfig == null || windowsDesktopConfig.getRootCertificates() == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> rootExpiryDates = new ArrayList<>();
        for (final com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate certificate : windowsDesktopConfig
                .getRootCertificates())
        {
            if (certificate.getEncodedCertificate() != null)
            {
                // mobile config stores the certificates base64 encoded
                final ByteArrayInputStream in = new ByteArrayInputStream(
                        Base64.decodeBase64(certificate.getEncodedCertificate()));
                addToRootCertificates(rootExpiryDates, in);
            }
        }
        return rootExpiryDates;
    }

    /**
     * Searches for root certificates in a WindowsIotConfig and initializes the expiry dates for
     * them
     */
    public static void initProfileCertExpiryDates(final WindowsIotPolicy managedObject,
            final WindowsIotConfig windowsIotConfig)
    {
        // Same root-only flow for Windows IoT policies.
        final List<ExpirationInfo> rootExpiryDates = getExpirationInfoForRootCertificates(windowsIotConfig);
        setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, Collections.emptyList());
    }

    /**
     * Extracts expiry date of the root certificates of a WindowsIotConfig
     */
    public static List<ExpirationInfo> getExpirationInfoForRootCertificates(
            final WindowsIotConfig windowsIotConfig)
    {
        if (windowsIotConfig == null || windowsIotConfig.getRootCertificates() == null)
        {
            return Collections.emptyList();
        }

        final List<ExpirationInfo> rootExpiryDates = new ArrayList<>();
        for (final com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate certificate : windowsIotConfig
                .getRootCertificates())
        {
            if (certificate.getEncodedCertificate() != null)
            {
                // mobile config stores the certificates base64 encoded
                final ByteArrayInputStream in = new ByteArrayInputStream(
                        Base64.decodeBase64(certificate.getEncodedCertificate()));
                addToRootCertificates(rootExpiryDates, in);
            }
        }
        return rootExpiryDates;
    }

    /**
     * Adds a root certificate to a list of ExpirationInfo
     */
    private static void addToRootCertificates(final List<ExpirationInfo> rootExpiryDates,
            final ByteArrayInputStream in)
    {
        try
        {
            // Parses one X.509 certificate, DER or PEM as CertificateFactory accepts, and records
            // its notAfter date under the name from getCn. Parse errors are logged and the
            // certificate is skipped, so one bad entry does not stop the rest. These include the
            // encoding error getCn may throw, which is a CertificateException.
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            final X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
            final String certName = getCn(cert);

            rootExpiryDates.add(new ExpirationInfo(cert.getNotAfter(),
                    certName));
        }
        catch (final CertificateException e)
        {
            LOGGER.error("Could not open certificate", e);
        }
    }

    /**
     * use CommonName as certificate name. Note that certificates without CN are allowed
     */
    private static String getCn(final X509Certificate cert) throws CertificateEncodingException
    {
        // The subject is built through Bouncy Castle so the full distinguished name can serve as
        // the fallback when there is no common name.
        final X500Name x500name = new JcaX509CertificateHolder(cert).getSubject();

        // abbreviate leaves names of up to 255 characters as they are and cuts longer ones to 252
        // characters plus three dots, so a 300-character name becomes 255. A null name stays null.
        String certName = null;
        try
        {
            // An empty or missing CN falls back to the subject DN string. If CertTools throws
            // IOException the name stays null and only a log entry remains.
            final String subjectCommonName = CertTools.getSubjectCommonName(cert);
            if (StringUtils.isNotEmpty(subjectCommonName))
            {
                certName = subjectCommonName;
            }
            else
            {
                certName = x500name.toString();
            }
        }
        catch (IOException e)
        {
            LOGGER.trace(e.getStackTrace());
            LOGGER.error("Cannot process certificate");
        }

        // abbreviate the name to at most 255 characters
        return StringUtils.abbreviate(certName, 255);
    }

    /**
     * Adds a client certificate (in form of a keystore) to a list of ExpirationInfo
     */
    private static void addToClientCertificates(final List<ExpirationInfo> clientExpiryDates,
            final ByteArrayInputStream keystore, final String password)
    {
        try
        {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loads the PKCS#12 keystore with the given password and takes only the certificate
            // under the first alias the keystore lists; further entries are ignored. A null
            // password is logged and the certificate skipped. A wrong password or corrupt data is
            // logged by the catch below.
            if (password == null)
            {
                LOGGER.error("Could not open keystore, because password is null");
                return;
            }
            keyStore.load(keystore, password.toCharArray());
            final Enumeration<String> aliases = keyStore.aliases();
            if (aliases.hasMoreElements())
            {
                final X509Certificate cert = (X509Certificate)keyStore.getCertificate(aliases.nextElement());
                final String certName = getCn(cert);

                clientExpiryDates.add(new ExpirationInfo(cert.getNotAfter(),
                        certName));
            }
        }
        catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e)
        {
            LOGGER.error("Could not open keystore", e);
        }
    }

    /**
     * Saves the expiry dates of root and client certificates within profile properties (non-empty lists replace
     * the stored expiry dates)
     */
    public static boolean setCertExpirationAsManagedObjectProperties(final ManagedObject managedObject,
            final List<ExpirationInfo> rootExpiryDates, final List<ExpirationInfo> clientExpiryDates)
    {
        // Writes each list as JSON only when it is non-empty, so empty or null lists keep the
        // stored values. The return value tells the caller whether any property changed and the
        // object needs saving; a null object gives false.
        boolean needsToBeSaved = false;
        if (managedObject == null)
        {
            return false;
        }
        if (!CollectionUtils.isEmpty(clientExpiryDates))
        {
            final String clientExpiryDatesValue = listOfExpirationInfosToString(clientExpiryDates);
            managedObject.setProperty("ProfileCertExpiryClient", clientExpiryDatesValue);
            needsToBeSaved = true;
        }
        if (!CollectionUtils.isEmpty(rootExpiryDates))
        {
            final String rootExpiryDatesValue = listOfExpirationInfosToString(rootExpiryDates);
            managedObject.setProperty("ProfileCertExpiryRoot", rootExpiryDatesValue);
            needsToBeSaved = true;
        }

        return needsToBeSaved;
    }

    public static OsPlatform getOsPlatformByAppType(final AppType appType)
    {
        // Same mapping as the App branch of getOsPlatform; app types not listed give null.
        OsPlatform osPlatform = null;
        switch (appType)
        {
            case androidFile:
            case androidLink:
                osPlatform = OsPlatform.android;
                break;
            case iosFile:
            case iosLink:
                osPlatform = OsPlatform.ios;
                break;
            case macosLink:
            case macosPkgFile:
            case macosNonMdmLink:
                osPlatform = OsPlatform.macos;
                break;
            case winphoneFile:
            case winphoneLink:
                osPlatform = OsPlatform.windowsphone;
                break;
            case windesktopAppStoreLink:
            case windesktopWin32Link:
            case windesktopNonMdmLink:
                osPlatform = OsPlatform.windowsdesktop;
                break;
            default:
                break;
        }
        return osPlatform;
    }
    // UTILITIES

    public static void setAndroidProfileContent(final SMCProfile smcProfile, final AndroidProfile profile,
            final SmcProfileContainer profileContainer, final byte[] encryptionKey, final boolean isCentral)
            throws Exception
    {
        // Update profile meta data
        smcProfile.getMeta().addParameter(ManagedObjectUtils.SMCPROFILE_PARAM_VERSION, profile.getVersion());
        // Sets the meta parameters and format version first. The display name then becomes name
        // plus version in parentheses, for example Mail (3).
        smcProfile.getMeta().addParameter(ManagedObjectUtils.SMCPROFILE_PARAM_DESCRIPTION, profile.getDescription());
        smcProfile.setFormatVersion(ManagedObjectUtils.FORMAT_VERSION);

        smcProfile.setName(profile.getName() + " (" + profile.getVersion() + ")");
        // Existing sections are cleared and rebuilt from the container's extended sections in
        // order, so sections not in the container disappear from the profile.
        smcProfile.getProfileSections().clear();

        // A profile with no database id pushes its own identifier into the SMCProfile. A stored
        // profile instead takes the SMCProfile's UUID as its identifier, so the direction of the
        // copy depends on whether the profile has an id.
        if (profile.getManagedObjectId() == null)
        {
            smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
        }
        else
        {
            profile.setAndroidProfileIdentifier(smcProfile.getUuid());
        }

        for (final ProfileSectionExtended pse : profileContainer.getExtendedProfileSections())
        {
            smcProfile.addProfileSection(pse.getSection());
        }

        // The profile is serialized to XML with SafePersister and wrapped through MdmFileUtilities
        // as a file named after the profile with the .smcprofile suffix. The key and isCentral are
        // passed through, and the new file replaces the profile's file reference.
        final Serializer serializer = new SafePersister();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        serializer.write(smcProfile, out);

        final ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
        final MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName()
                + ".smcprofile", ManagedObjectUtils.MIMETYPE_SMCPROFILE, encryptionKey, isCentral);
        profile.setMdmFile(mdmFile);
    }

    public static void prepareIosProfileForSave(final MobileConfig mobileConfig, final IosProfile profile,
            final byte[] encryptionKey, final boolean isCentral) throws IOException, EncryptionException
    {
        mobileConfig.setDescription(profile.getDescription());
        mobileConfig.setPayloadDisplayName(profile.getName() + " (" + profile.getVersion() + ")");

        // The mobileconfig was just given the description and name plus version, which overwrite
        // the empty display name set by createMobileConfig. It is rendered as a UTF-8 plist and
        // becomes the profile's new .mobileconfig file.
        final byte[] profileData = mobileConfig.toPlist().getBytes(StandardCharsets.UTF_8);
        final ByteArrayInputStream bis = new ByteArrayInputStream(profileData);
        final MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName()
                + ".mobileconfig", ManagedObjectUtils.MIMETYPE_MOBILECONFIG, encryptionKey, isCentral);
        profile.setMdmFile(mdmFile);
    }

    /**
     * Set host and prefix parameter in resource profile section. Split url string in
     * a hostname and a prefix and also removes http/ https if neccessary.
     *
     * @param serverAddress          server url string
     * @param profileSection to write in parameters
     */
    public static void setEasServerHostAndPrefix(final String serverAddress,
            final ProfileSectionExtended profileSection)
    {
        final String tmpEasServerPathPrefix;
        String easServerHost;
        String serverAddressNoProtocol = serverAddress;
        if (serverAddress.toLowerCase()
                .startsWith(ManagedObjectUtils.HTTP_PREFIX))
        {
            serverAddressNoProtocol = serverAddress.substring(ManagedObjectUtils.HTTP_PREFIX.length());
        }
        else if (serverAddress.toLowerCase().startsWith(ManagedObjectUtils.HTTPS_PREFIX))
        {
            serverAddressNoProtocol = serverAddress.substring(ManagedObjectUtils.HTTPS_PREFIX.length());
        }

        // Splitting into at most two parts keeps any further slashes in the prefix. An address
        // with no slash, or ending in a single slash, adds no serverPathPrefix parameter.
        final String[] split = serverAddressNoProtocol.split("/", 2);
        easServerHost = split[0];
        if (split.length > 1) {
            tmpEasServerPathPrefix = split[1];
        } else {
            tmpEasServerPathPrefix = null;
        }
        profileSection.addParameter("serverAddress", easServerHost);

        if (StringUtils.isNotEmpty(tmpEasServerPathPrefix))
        {
            profileSection.addParameter("serverPathPrefix", tmpEasServerPathPrefix);
        }
    }

    /**
     * Creates SMCProfile for AnroidProfile
     *
     * @param profile            SMC android profile to create
     * @param androidProfileType type of android profile
     */
    public static SMCProfile createSMCProfile(final AndroidProfile profile,
            final AndroidProfileType androidProfileType)
    {
        // Starts with an empty name, which setAndroidProfileContent later replaces. The profile is
        // marked as a container profile only for the container configuration type.
        final SMCProfile smcProfile = new SMCProfile("", profile.getAndroidProfileIdentifier());
        smcProfile.setIdentifier(profile.getAndroidProfileIdentifier());
        smcProfile.setIsContainerProfile(AndroidProfileType.CONTAINER_CONFIGURATION.equals(androidProfileType));
        return smcProfile;
    }

    /**
     * Create Ios mobile config profile for Profile
     *
     * @param profile             SMC Ios profile to create
     * @param currentCustomerName name of customer for organization name in mobile config
     */
    public static MobileConfig createMobileConfig(final IosProfile profile, final String currentCustomerName)
    {
        // Display name and description start empty, the payload version is 1, and the payload
        // identifier is the profile's identifier. prepareIosProfileForSave later fills the display
        // name and description.
        final MobileConfig mobileConfig = new MobileConfig();
        mobileConfig.setPayloadDisplayName("");
        mobileConfig.setPayloadOrganization(currentCustomerName);
        mobileConfig.setPayloadDescription("");
        mobileConfig.setPayloadVersion(1);
        mobileConfig.setPayloadIdentifier(profile.getIosProfileIdentifier());
        return mobileConfig;
    }

    /**
     * Create MacOs mobile config profile for Policy
     *
     * @param policy    the SMC MacOs policy to create
     * @param customerName name of customer for organization name in mobile config
     */
    public static MacOsMobileConfig createMacOsMobileConfig(final MacOsPolicy policy,
            final MacOsPolicyType macOsPolicyType, final String customerName)
    {
        final MacOsMobileConfig mobileConfig = new MacOsMobileConfig();
        mobileConfig.setPayloadDisplayName("");
        mobileConfig.setPayloadOrganization(customerName);
        mobileConfig.setPayloadDescription("");
        mobileConfig.setPayloadVersion(1);
        mobileConfig.setPayloadIdentifier(policy.getMacOsPolicyIdentifier());
        // Device policies get System scope with removal disallowed; every other policy type gets
        // User scope with removal allowed.
        if (macOsPolicyType.equals(MacOsPolicyType.device)) {
            mobileConfig.setPayloadScope("System");
            mobileConfig.setPayloadRemovalDisallowed(true);
        } else {
            mobileConfig.setPayloadScope("User");
            mobileConfig.setPayloadRemovalDisallowed(false);
        }
        return mobileConfig;
    }

    /**
     * Prepares a MacOs policy with the MacOs MobileConfig as binary content for saving it
     * into the database
     *
     * @param policy       the SMC MacOs Policy
     * @param mobileConfig the MobileConfig to be stored in the profile
     * @param encryptionKey the encryption key for the binary content
     * @param centralBackend <code>true</code>, if stored in central DB
     * @throws IOException thrown when writing the mobile config failed
     * @throws EncryptionException thrown when encrypting the mobile config failed
     */
    public static void prepareMacOsPolicyForSave(final MacOsPolicy policy, final MacOsMobileConfig mobileConfig,
            final byte[] encryptionKey, final boolean centralBackend)
            throws IOException, EncryptionException
    {
        mobileConfig.setDescription(policy.getDescription());
        mobileConfig.setPayloadDisplayName(policy.getName() + " (" + policy.getVersion() + ")");

        final byte[] policyData = mobileConfig.toPlist().getBytes(StandardCharsets.UTF_8);
        // Same steps as prepareIosProfileForSave for macOS policies, with the input stream closed
        // by try-with-resources.
        try (ByteArrayInputStream bis = new ByteArrayInputStream(policyData))
        {
            final MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, policy.getName()
                    + ".mobileconfig", ManagedObjectUtils.MIMETYPE_MOBILECONFIG, encryptionKey, centralBackend);
            policy.setMdmFile(mdmFile);
        }
    }

    /**
     * Prepare Data for saving Windows Phone Profile
     *
     * @param profile        SMC winphone profile
     * @param winPhoneConfig SMC winphone config the winphone profile has inside
     * @param isCentral      if profile becomes central asset
     */
    public static void prepareWinPhoneProfileForSave(final WindowsPhoneProfile profile,
            final WindowsPhoneConfig winPhoneConfig, final byte[] encryptionKey, final boolean isCentral)
            throws IOException, EncryptionException, XMLStreamException
    {
        // Renders the configuration to XML, stores it as UTF-8 in an MdmFile named after the
        // profile with the .windowsphoneconfig suffix, and replaces the profile's file.
        final byte[] profileData = WindowsPhoneConfig.toXml(winPhoneConfig).getBytes(StandardCharsets.UTF_8);
        try (final ByteArrayInputStream bis = new ByteArrayInputStream(profileData))
        {
            final MdmFile mdmFile = MdmFileUtilities
                    .getMdmFileFromInputStream(bis, profile.getName() + ".windowsphoneconfig",
                            ManagedObjectUtils.MIMETYPE_WINPHONEPROFILE, encryptionKey, isCentral);
            profile.setMdmFile(mdmFile);
        }
    }

    /**
     * Prepare Data for saving Windows desktop Profile
     *
     * @param profile           SMC windows desktop profile
     * @param winDesktopConfig  SMC windows desktop config the winphone profile has inside
     * @param encryptionKey     encryption key for binary content
     * @param isCentral         if profile becomes central asset
     */
    public static void prepareWindowsDesktopProfileForSave(final WindowsDesktopProfile profile,
            final WindowsDesktopConfig winDesktopConfig, final byte[] encryptionKey, final boolean isCentral)
            throws XMLStreamException, IOException,
            EncryptionException
    {
        // Same as the Windows Phone variant, but the file name ends in .windowsconfig.
        final byte[] profileData = WindowsDesktopConfig.toXml(winDesktopConfig).getBytes(StandardCharsets.UTF_8);
        try (final ByteArrayInputStream bis = new ByteArrayInputStream(profileData))
        {
            final MdmFile mdmFile = MdmFileUtilities
                    .getMdmFileFromInputStream(bis, profile.getName() + ".windowsconfig",
                            ManagedObjectUtils.MIMETYPE_WINDESKTOPPROFILE, encryptionKey, isCentral);
            profile.setMdmFile(mdmFile);
        }
    }

    /**
     * creates a TaskBundle with two tasks: first task is to enroll, second task is to
     * install the profile you want to provide the user with
     *
     * @return a new task bundle for installing a profile
     */
    public static TaskBundle createInstallProfileTaskBundle(final ManagedObject profile, final String enrollTaskName,
            final String installTaskName, final String description, final String modifier)
    {
        final TaskBundle taskBundle = new TaskBundle();
        // The bundle copies owner, assigned customers (into a new set), name, platform and version
        // from the profile, and cannot be used as a compliance action.
        taskBundle.setAssignedCustomers(Sets.newHashSet(profile.getAssignedCustomers()));
        taskBundle.setCustomer(profile.getCustomer());
        taskBundle.setDescription(description);
        taskBundle.setName(profile.getName());
        taskBundle.setPlatform(profile.getOsPlatform());
        taskBundle.setVersion(profile.getVersion());
        taskBundle.setUsableAsComplianceAction(false);
        taskBundle.setInsertedBy(modifier);

        final TaskBundleTask enrollPolicyTask = new TaskBundleTask();
        // Position 0 enrolls and position 1 installs the profile; only the install task references
        // the profile.
        enrollPolicyTask.setPosition(0);
        enrollPolicyTask.setName(enrollTaskName);
        enrollPolicyTask.setTransitionType(TransitionType.enroll);
        enrollPolicyTask.setTaskBundle(taskBundle);
        enrollPolicyTask.setInsertedBy(modifier);
        taskBundle.addTaskBundleTask(enrollPolicyTask);

        final TaskBundleTask installPolicyTask = new TaskBundleTask();
        installPolicyTask.setPosition(1);
        installPolicyTask.setManagedObject(profile);
        installPolicyTask.setName(installTaskName);
        installPolicyTask.setTransitionType(TransitionType.install_profile);
        installPolicyTask.setTaskBundle(taskBundle);
        installPolicyTask.setInsertedBy(modifier);
        taskBundle.addTaskBundleTask(installPolicyTask);

        // Every macOS policy, whatever its MacOsPolicyType, sets the user-policy property to true
        // on both tasks.
        if (profile instanceof MacOsPolicy) {
            enrollPolicyTask.setProperty("macOsUserPolicy", "true", modifier);
            installPolicyTask.setProperty("macOsUserPolicy", "true", modifier);
        }

        return taskBundle;
    }

    /**
     * Replace null value in restrictions of windows phone
     *
     * @param tmpRest restrictions
     */
    public static void initWinPhoneDefaultRestrictions(final Restrictions tmpRest)
    {
        // Fills only fields that are still null, so values set earlier are kept. Storage cards
        // default to allowed, device encryption and each boolean forbid flag to false, telemetry
        // to the full level and safe search to moderate.
        if (tmpRest.getAllowStorageCard() == null)
        {
            tmpRest.setAllowStorageCard(true);
        }
        if (tmpRest.getDeviceEncryption() == null)
        {
            tmpRest.setDeviceEncryption(false);
        }
        if (tmpRest.getForbidAboveLockActionCenterNotifications() == null)
        {
            tmpRest.setForbidAboveLockActionCenterNotifications(false);
        }
        if (tmpRest.getForbidAccountsAddingNonMicrosoftAccountsManually() == null)
        {
            tmpRest.setForbidAccountsAddingNonMicrosoftAccountsManually(false);
        }
        if (tmpRest.getForbidAccountsMicrosoftAccountConnection() == null)
        {
            tmpRest.setForbidAccountsMicrosoftAccountConnection(false);
        }
        if (tmpRest.getForbidAppMgmtDeveloperUnlock() == null)
        {
            tmpRest.setForbidAppMgmtDeveloperUnlock(false);
        }
        if (tmpRest.getForbidAppMgmtStore() == null)
        {
            tmpRest.setForbidAppMgmtStore(false);
        }
        if (tmpRest.getForbidBrowser() == null)
        {
            tmpRest.setForbidBrowser(false);
        }
        if (tmpRest.getForbidCamera() == null)
        {
            tmpRest.setForbidCamera(false);
        }
        if (tmpRest.getForbidConnectivityNfc() == null)
        {
            tmpRest.setForbidConnectivityNfc(false);
        }
        if (tmpRest.getForbidConnectivityBluetooth() == null)
        {
            tmpRest.setForbidConnectivityBluetooth(false);
        }
        if (tmpRest.getForbidConnectivityVpnRoamingOverCellular() == null)
        {
            tmpRest.setForbidConnectivityVpnRoamingOverCellular(false);
        }
        if (tmpRest.getForbidConnectivityVpnOverCellular() == null)
        {
            tmpRest.setForbidConnectivityVpnOverCellular(false);
        }
        if (tmpRest.getForbidConnectivityUsbConnection() == null)
        {
            tmpRest.setForbidConnectivityUsbConnection(false);
        }
        if (tmpRest.getForbidConnectivityCellularDataRoaming() == null)
        {
            tmpRest.setForbidConnectivityCellularDataRoaming(false);
        }
        if (tmpRest.getForbidExperienceCopyPaste() == null)
        {
            tmpRest.setForbidExperienceCopyPaste(false);
        }
        if (tmpRest.getForbidExperienceCortana() == null)
        {
            tmpRest.setForbidExperienceCortana(false);
        }
        if (tmpRest.getForbidExperienceManualMdmUnenrollment() == null)
        {
            tmpRest.setForbidExperienceManualMdmUnenrollment(false);
        }
        if (tmpRest.getForbidExperienceSaveAsOfOfficeFiles() == null)
        {
            tmpRest.setForbidExperienceSaveAsOfOfficeFiles(false);
        }
        if (tmpRest.getForbidExperienceScreenCapture() == null)
        {
            tmpRest.setForbidExperienceScreenCapture(false);
        }
        if (tmpRest.getForbidExperienceSharingOfOfficeFiles() == null)
        {
            tmpRest.setForbidExperienceSharingOfOfficeFiles(false);
        }
        if (tmpRest.getForbidExperienceSyncMySettings() == null)
        {
            tmpRest.setForbidExperienceSyncMySettings(false);
        }
        if (tmpRest.getForbidExperienceVoiceRecording() == null)
        {
            tmpRest.setForbidExperienceVoiceRecording(false);
        }
        if (tmpRest.getForbidSearchUseLocation() == null)
        {
            tmpRest.setForbidSearchUseLocation(false);
        }
        if (tmpRest.getForbidSearchStoringImagesFromVisionSearch() == null)
        {
            tmpRest.setForbidSearchStoringImagesFromVisionSearch(false);
        }
        if (tmpRest.getForbidSearchUseLocation() == null)
        {
            tmpRest.setForbidSearchUseLocation(false);
        }
        if (tmpRest.getForbidSecurityManualRootCertificateInstallation() == null)
        {
            tmpRest.setForbidSecurityManualRootCertificateInstallation(false);
        }
        if (tmpRest.getForbidSystemLocation() == null)
        {
            tmpRest.setForbidSystemLocation(false);
        }
        if (tmpRest.getForbidSystemTelemetry() == null)
        {
            tmpRest.setForbidSystemTelemetry(forbidSystemTelemetryDefault);
        }
        // Only the phone variant sets a default for the user phone-reset restriction; the desktop
        // variant leaves that field as it is.
        if (tmpRest.getForbidSystemUserToResetPhone() == null)
        {
            tmpRest.setForbidSystemUserToResetPhone(false);
        }
        if (tmpRest.getForbidWifi() == null)
        {
            tmpRest.setForbidWifi(false);
        }
        if (tmpRest.getForbidWifiInternetSharing() == null)
        {
            tmpRest.setForbidWifiInternetSharing(false);
        }
        if (tmpRest.getForbidWifiAutoConnectToWiFiSenseHotSpots() == null)
        {
            tmpRest.setForbidWifiAutoConnectToWiFiSenseHotSpots(false);
        }
        if (tmpRest.getForbidWifiHotSpotReporting() == null)
        {
            tmpRest.setForbidWifiHotSpotReporting(false);
        }
        if (tmpRest.getForbidWifiManualConfiguration() == null)
        {
            tmpRest.setForbidWifiManualConfiguration(false);
        }
        if (tmpRest.getSafeSearchPermission() == null)
        {
            tmpRest.setSafeSearchPermission(safeSearchPermissionDefault);
        }
    }

    /**
     * Replace null values in restrictions of windows desktop
     *
     * @param tmpRest restrictions
     */
    public static void initWinDesktopDefaultRestrictions(final Restrictions tmpRest)
    {
        // Same null-only defaults as the phone variant, except that the phone-reset restriction is
        // not touched.
        if (tmpRest.getAllowStorageCard() == null)
        {
            tmpRest.setAllowStorageCard(true);
        }
        if (tmpRest.getDeviceEncryption() == null)
        {
            tmpRest.setDeviceEncryption(false);
        }
        if (tmpRest.getForbidAboveLockActionCenterNotifications() == null)
        {
            tmpRest.setForbidAboveLockActionCenterNotifications(false);
        }
        if (tmpRest.getForbidAccountsAddingNonMicrosoftAccountsManually() == null)
        {
            tmpRest.setForbidAccountsAddingNonMicrosoftAccountsManually(false);
        }
        if (tmpRest.getForbidAccountsMicrosoftAccountConnection() == null)
        {
            tmpRest.setForbidAccountsMicrosoftAccountConnection(false);
        }
        if (tmpRest.getForbidAppMgmtDeveloperUnlock() == null)
        {
            tmpRest.setForbidAppMgmtDeveloperUnlock(false);
        }
        if (tmpRest.getForbidAppMgmtStore() == null)
        {
            tmpRest.setForbidAppMgmtStore(false);
        }
        if (tmpRest.getForbidBrowser() == null)
        {
            tmpRest.setForbidBrowser(false);
        }
        if (tmpRest.getForbidCamera() == null)
        {
            tmpRest.setForbidCamera(false);
        }
        if (tmpRest.getForbidConnectivityNfc() == null)
        {
            tmpRest.setForbidConnectivityNfc(false);
        }
        if (tmpRest.getForbidConnectivityBluetooth() == null)
        {
            tmpRest.setForbidConnectivityBluetooth(false);
        }
        if (tmpRest.getForbidConnectivityVpnRoamingOverCellular() == null)
        {
            tmpRest.setForbidConnectivityVpnRoamingOverCellular(false);
        }
        if (tmpRest.getForbidConnectivityVpnOverCellular() == null)
        {
            tmpRest.setForbidConnectivityVpnOverCellular(false);
        }
        if (tmpRest.getForbidConnectivityUsbConnection() == null)
        {
            tmpRest.setForbidConnectivityUsbConnection(false);
        }
        if (tmpRest.getForbidConnectivityCellularDataRoaming() == null)
        {
            tmpRest.setForbidConnectivityCellularDataRoaming(false);
        }
        if (tmpRest.getForbidExperienceCopyPaste() == null)
        {
            tmpRest.setForbidExperienceCopyPaste(false);
        }
        if (tmpRest.getForbidExperienceCortana() == null)
        {
            tmpRest.setForbidExperienceCortana(false);
        }
        if (tmpRest.getForbidExperienceManualMdmUnenrollment() == null)
        {
            tmpRest.setForbidExperienceManualMdmUnenrollment(false);
        }
        if (tmpRest.getForbidExperienceSaveAsOfOfficeFiles() == null)
        {
            tmpRest.setForbidExperienceSaveAsOfOfficeFiles(false);
        }
        if (tmpRest.getForbidExperienceScreenCapture() == null)
        {
            tmpRest.setForbidExperienceScreenCapture(false);
        }
        if (tmpRest.getForbidExperienceSharingOfOfficeFiles() == null)
        {
            tmpRest.setForbidExperienceSharingOfOfficeFiles(false);
        }
        if (tmpRest.getForbidExperienceSyncMySettings() == null)
        {
            tmpRest.setForbidExperienceSyncMySettings(false);
        }
        if (tmpRest.getForbidExperienceVoiceRecording() == null)
        {
            tmpRest.setForbidExperienceVoiceRecording(false);
        }
        if (tmpRest.getForbidSearchUseLocation() == null)
        {
            tmpRest.setForbidSearchUseLocation(false);
        }
        if (tmpRest.getForbidSearchStoringImagesFromVisionSearch() == null)
        {
            tmpRest.setForbidSearchStoringImagesFromVisionSearch(false);
        }
        if (tmpRest.getForbidSearchUseLocation() == null)
        {
            tmpRest.setForbidSearchUseLocation(false);
        }
        if (tmpRest.getForbidSecurityManualRootCertificateInstallation() == null)
        {
            tmpRest.setForbidSecurityManualRootCertificateInstallation(false);
        }
        if (tmpRest.getForbidSystemLocation() == null)
        {
            tmpRest.setForbidSystemLocation(false);
        }
        if (tmpRest.getForbidSystemTelemetry() == null)
        {
            tmpRest.setForbidSystemTelemetry(forbidSystemTelemetryDefault);
        }
        if (tmpRest.getForbidWifi() == null)
        {
            tmpRest.setForbidWifi(false);
        }
        if (tmpRest.getForbidWifiInternetSharing() == null)
        {
            tmpRest.setForbidWifiInternetSharing(false);
        }
        if (tmpRest.getForbidWifiAutoConnectToWiFiSenseHotSpots() == null)
        {
            tmpRest.setForbidWifiAutoConnectToWiFiSenseHotSpots(false);
        }
        if (tmpRest.getForbidWifiHotSpotReporting() == null)
        {
            tmpRest.setForbidWifiHotSpotReporting(false);
        }
        if (tmpRest.getForbidWifiManualConfiguration() == null)
        {
            tmpRest.setForbidWifiManualConfiguration(false);
        }
        if (tmpRest.getSafeSearchPermission() == null)
        {
            tmpRest.setSafeSearchPermission(safeSearchPermissionDefault);
        }
    }

    public static void initDefaultValuesForPasscode(final PasswordPolicy passwordPolicy) {
        // Overwrites both fields whatever they held before: simple passcodes are allowed and the
        // grace period value is set to -1.
        passwordPolicy.setAllowSimple(true);
        passwordPolicy.setMaxGracePeriod(-1);
    }

    /**
     * Set not set values in WindowsPhonePasswordPolicy to default values
     *
     * @param passwordPolicy password policy
     */
    public static void initWinPhonePasswordPolicyDefault(
            final com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy passwordPolicy)
    {
        // Every listed field is overwritten regardless of its current value, so calling this after
        // applying user input replaces that input. Minimum length becomes 4, complex characters 1,
        // and the other numeric limits 0.
        passwordPolicy.setAlphanumericDevicePasswordRequired(0);
        passwordPolicy.setAllowSimpleDevicePassword(false);
        passwordPolicy.setAllowIdleReturnWithoutPassword(false);
        passwordPolicy.setMinDevicePasswordLength(4);
        passwordPolicy.setMaxDevicePasswordFailedAttempts(0);
        passwordPolicy.setMaxInactivityTimeDeviceLock(0);
        passwordPolicy.setDevicePasswordHistory(0);
        passwordPolicy.setDevicePasswordExpiration(0);
        passwordPolicy.setMinDevicePasswordComplexCharacters(1);
    }

    /**
     * Set not set values in the Windows desktop password policy to default values
     *
     * @param passwordPolicy password policy
     */
    public static void initWinDesktopPasswordPolicyDefault(
            final com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy passwordPolicy)
    {
        // Same values as the Windows Phone defaults, also written unconditionally.
        passwordPolicy.setAlphanumericDevicePasswordRequired(0);
        passwordPolicy.setAllowSimpleDevicePassword(false);
        passwordPolicy.setAllowIdleReturnWithoutPassword(false);
        passwordPolicy.setMinDevicePasswordLength(4);
        passwordPolicy.setMaxDevicePasswordFailedAttempts(0);
        passwordPolicy.setMaxInactivityTimeDeviceLock(0);
        passwordPolicy.setDevicePasswordHistory(0);
        passwordPolicy.setDevicePasswordExpiration(0);
        passwordPolicy.setMinDevicePasswordComplexCharacters(1);
    }

    /**
     * Set standard values for an email account.
     *
     * @param tmpEasAccount account to modify
     */
    public static void initEasDefault(final EasAccount tmpEasAccount)
    {
        // Turns SSL on and sets the mail age filter to 2, overwriting any existing values.
        tmpEasAccount.setUseSSL(true);
        tmpEasAccount.setMailAgeFilter(2);
    }

    public static boolean isUpdateOfPolicyNeeded(final ActiveAssignedObject active,
            final AssignedObject assignedObject)
    {
        // An update is needed when nothing is active yet, when the checksums of the assigned and
        // active objects differ, or when a forced update is pending. A null assigned object skips
        // the comparison. Example: active checksum abc and assigned abd give true; equal checksums
        // give false unless forceUpdate is set.
        return active == null || active.getActive() == null ||
                (assignedObject.getAssigned() != null
                        && !StringUtils.equals(active.getActive().getChecksum(),
                        assignedObject.getAssigned().getChecksum()))
                || active.getForceUpdate();
    }

    public static void resetForceUpdate(final ActiveAssignedObject active)
    {
        // Clears a pending forced update; after that, isUpdateOfPolicyNeeded returns true only for
        // a missing active object or a checksum difference. A null argument is ignored.
        if (active != null && active.getForceUpdate())
        {
            active.setForceUpdate(false);
        }
    }

    public static String buildExportMigrationFlagPropertyKey(final Long customerId)
    {
        // Example: customer id 42 gives CentralExportMigrationFlag;42.
        // getFirstCustomerIdFromMigrationFlagProperty parses this layout back.
        return new StringBuilder("CentralExportMigrationFlag")
                .append(";")
                .append(customerId)
                .toString();
    }

    public static String getExportMigrationFlagValue(final Long customerId, final HasProperties managedObject)
    {
        // Looks up the flag for one customer by rebuilding its exact key; a customer without a
        // flag gets whatever getPropertyValue returns for an absent key.
        final String key = buildExportMigrationFlagPropertyKey(customerId);
        return managedObject.getPropertyValue(key);
    }

    public static Long getFirstCustomerIdFromMigrationFlagProperty(ManagedObject managedObject)
    {
        // Takes the first key with the flag prefix in the property map's key-set order, so when
        // several customers are flagged the chosen one depends on that order.
        Optional<String> migrationFlagKey = managedObject.getManagedObjectProperties().keySet()
                .stream()
                .filter(key -> key.startsWith("CentralExportMigrationFlag"))
                .findFirst();

        if (migrationFlagKey.isPresent())
        {
            // The text after the semicolon is parsed as the customer id, and -1 means no key had
            // the flag prefix.
            String[] splitKey = migrationFlagKey.get().split(";");
            return Long.valueOf(splitKey[1]);
        }
        return -1L;
    }
}
