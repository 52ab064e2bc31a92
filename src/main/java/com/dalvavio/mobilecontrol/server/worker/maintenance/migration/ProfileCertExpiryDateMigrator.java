/*
 * Runs a migration that stores root and client certificate expiry information as properties on
 * saved device profiles, and it runs only while a flag row exists in the MdmSystem table. doWork
 * looks up that flag and returns if it is absent. Otherwise it fetches candidate profiles through
 * the transactional helper, then decrypts and reads each profile's stored file. It dispatches by
 * object type and subtype to a parser for that file format. Each handler extracts expiration info,
 * writes it onto the managed object, and saves through the matching DAO only when properties
 * changed; per-object failures are logged and skipped, and the flag row is deleted after the loop.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.migration;

import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.CustomerDependentObjectExpiryHandler.ExpirationInfo;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationContainerIos;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Migration for filling Properties with certificate expiration dates.
 * It only runs while the migration flag is present in the MdmSystem table.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ProfileCertExpiryDateMigrator {
    private static final Logger LOGGER = Logger.getLogger(ProfileCertExpiryDateMigrator.class);
    /**
     * Name of the MdmSystem row that enables the migration; doWork queries by this name and
     * deletes the row after a full pass.
     */
    public static final String MDM_PROFILE_MOGRATION_FLAG = "config.core.profileCertExpiryMigration";
    /**
     * Prefix of the error log line; logError appends the managed object's string form.
     */
    private static final String ERROR_MSG_HANDLE_MANAGED_OBJECT = "Could not handle object: ";
    /**
     * Used here only for the flag lookup; the bean is NOT_SUPPORTED, so this lookup runs without a
     * transaction.
     */
    @PersistenceContext
    EntityManager em;

    /**
     * Supplies the steps that need their own new transactions, because this bean's methods run
     * without one.
     */
    @Inject
    ProfileCertMigratorTransactionalHelper transactionalHelper;

    @Inject
    MdmSystemConfiguration config;

    @Inject
    AndroidProfileDAO androidProfileDAO;
    @Inject
    IosProfileDAO iosProfileDAO;
    @Inject
    WindowsPhoneProfileDAO windowsPhoneProfileDAO;
    @Inject
    WindowsDesktopProfileDAO windowsDesktopProfileDAO;

    /**
     * Entry point: flag check, then one pass over all candidate profiles, then flag removal;
     * profiles whose file cannot be read or parsed are skipped rather than stopping the pass.
     */
    public void doWork() {

        TypedQuery<MdmSystem> tq = em.createNamedQuery("MdmSystem.getByName", MdmSystem.class);
        tq.setParameter("param1", MDM_PROFILE_MOGRATION_FLAG);

        MdmSystem mdmConfigEntry = null;
        try {
            mdmConfigEntry = tq.getSingleResult();
            LOGGER.debug("Migration of profile certificate expiration dates starts");
        } catch (NoResultException e) {
            // A missing flag is the normal "nothing to do" case, so the exception is logged only
            // at trace level.
            LOGGER.trace(e);
            LOGGER.debug("Migration of profile certificate expiration dates is skipped");
            return;
        }

        // The returned objects already have their file segments and property collections loaded by
        // the helper, so they can be read here outside its transaction.
        List<ManagedObject> managedObjects = transactionalHelper.getProfiles();
        for (ManagedObject managedObject : managedObjects) {
            byte[] data = readMdmFile(managedObject);
            // A null result means the file could not be read; the object is left unchanged and
            // gets no expiry properties.
            if (data == null) {
                continue;
            }

            // Managed object types other than the four profile types fall through every branch and
            // are left untouched.
            ManagedObjectType managedObjectType = managedObject.getManagedObjectType();
            if (ManagedObjectType.androidProfile.equals(managedObjectType)) {
                handleAndroid(managedObject, data);
            } else if (ManagedObjectType.iosProfile.equals(managedObjectType)) {
                handleIos(managedObject, data);
            } else if (ManagedObjectType.winphoneProfile.equals(managedObjectType)) {
                handleWinphone(managedObject, data);
            } else if (ManagedObjectType.windesktopProfile.equals(managedObjectType)) {
                handleWindesktop(managedObject, data);
            }
        }
        // The flag is removed even if some objects failed, so later calls skip the migration
        // entirely unless the flag row is added again.
        transactionalHelper.removeMdmSystemFlag(mdmConfigEntry);
        LOGGER.debug("Migration of profile certificate expiration dates finished");
    }

    /**
     * Decodes the file as UTF-8 XML. Only root certificates are read, so an empty list is passed
     * for client certificates. The DAO save runs only when the property setter reports a change,
     * with the string "system" as its second argument. Any exception, including a failed cast, is
     * logged and the object is skipped.
     */
    void handleWindesktop(ManagedObject managedObject, byte[] data) {
        try {
            WindowsDesktopConfig windowsDesktopConfig = WindowsDesktopConfig.fromXml(new String(data, StandardCharsets.UTF_8));
            List<ExpirationInfo> rootExpiryDates = ManagedObjectUtils.getExpirationInfoForRootCertificates(windowsDesktopConfig);
            if (ManagedObjectUtils.setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates,
                Collections.emptyList())) {
                windowsDesktopProfileDAO.save((WindowsDesktopProfile) managedObject, "system");
            }
        } catch (Exception e) {
            logError(managedObject, e);
        }
    }

    /**
     * Same flow as handleWindesktop, using the Windows Phone config parser and DAO; only root
     * certificates are considered.
     */
    void handleWinphone(ManagedObject managedObject, byte[] data) {
        try {
            WindowsPhoneConfig windowsPhoneConfig = WindowsPhoneConfig.fromXml(new String(data, StandardCharsets.UTF_8));
            List<ExpirationInfo> rootExpiryDates = ManagedObjectUtils.getExpirationInfoForRootCertificates(windowsPhoneConfig);
            if (ManagedObjectUtils.setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates,
                Collections.emptyList())) {
                windowsPhoneProfileDAO.save((WindowsPhoneProfile) managedObject, "system");
            }
        } catch (Exception e) {
            logError(managedObject, e);
        }
    }

    /**
     * Only the configuration and container-configuration subtypes are handled; any other iOS
     * profile subtype is silently ignored and not saved.
     */
    void handleIos(ManagedObject managedObject, byte[] data) {
        IosProfileType iosProfileType = ((IosProfile) managedObject).getIosProfileType();
        if (IosProfileType.configuration == iosProfileType) {
            handleIosProfile(managedObject, data);
        } else if (IosProfileType.dalvavioContainerConfiguration == iosProfileType) {
            handleIosContainerPolicy(managedObject, data);
        }
    }

    /**
     * Parses the raw bytes as a plist without decoding them to a String first, then collects both
     * root and client certificate expiry info before saving.
     */
    void handleIosProfile(ManagedObject managedObject, byte[] data) {
        try {
            MobileConfig mobileConfig = MobileConfig.fromPlist(data);
            List<ExpirationInfo> rootExpiryDates = ManagedObjectUtils.getExpirationInfoForRootCertificates(mobileConfig);
            List<ExpirationInfo> clientExpiryDates = ManagedObjectUtils.getExpirationInfoForClientCertificates(mobileConfig);
            if (ManagedObjectUtils.setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates)) {
                iosProfileDAO.save((IosProfile) managedObject, "system");
            }
        } catch (Exception e) {
            logError(managedObject, e);
        }
    }


    /**
     * Decodes the file as UTF-8 JSON into the iOS container type, then collects both root and
     * client certificate expiry info; the save still goes through the iOS profile DAO.
     */
    void handleIosContainerPolicy(ManagedObject managedObject, byte[] data) {
        try {
            AppConfigurationContainerIos containerIos = AppConfigurationContainerAllApps.fromJson(new String(data, StandardCharsets.UTF_8), AppConfigurationContainerIos.class, false);
            List<ExpirationInfo> rootExpiryDates = ManagedObjectUtils.getExpirationInfoForRootCertificates(containerIos);
            List<ExpirationInfo> clientExpiryDates = ManagedObjectUtils.getExpirationInfoForClientCertificates(containerIos);
            if (ManagedObjectUtils.setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates)) {
                iosProfileDAO.save((IosProfile) managedObject, "system");
            }
        } catch (Exception e) {
            logError(managedObject, e);
        }
    }

    /**
     * Mirrors handleIos: device configurations and container configurations are dispatched, and
     * other Android profile types are ignored.
     */
    void handleAndroid(ManagedObject managedObject, byte[] data) {
        AndroidProfileType androidProfileType = ((AndroidProfile) managedObject).getAndroidProfileType();
        if (AndroidProfileType.DEVICE_CONFIGURATION == androidProfileType) {
            handleAndroidProfile(managedObject, data);
        } else if (AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION == androidProfileType) {
            handleAndroidContainerPolicy(managedObject, data);
        }
    }

    /**
     * Deserializes the file as XML into an SMCProfile using a new SafePersister on each call, then
     * records root and client expiry info.
     */
    void handleAndroidProfile(ManagedObject managedObject, byte[] data) {
        try {
            Serializer serializer = new SafePersister();
            SMCProfile loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));
            List<ExpirationInfo> rootExpiryDates = ManagedObjectUtils.getExpirationInfoForRootCertificates(loadedProfile);
            List<ExpirationInfo> clientExpiryDates = ManagedObjectUtils.getExpirationInfoForClientCertificates(loadedProfile);
            if (ManagedObjectUtils.setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates)) {
                androidProfileDAO.save((AndroidProfile) managedObject, "system");
            }
        } catch (Exception e) {
            logError(managedObject, e);
        }
    }


    /**
     * Same flow as handleIosContainerPolicy, parsing the JSON into the Android container type and
     * saving through the Android DAO.
     */
    void handleAndroidContainerPolicy(ManagedObject managedObject, byte[] data) {
        try {
            AppConfigurationContainerAndroid configContainer = AppConfigurationContainerAllApps.fromJson(new String(data, StandardCharsets.UTF_8), AppConfigurationContainerAndroid.class, false);
            List<ExpirationInfo> rootExpiryDates = ManagedObjectUtils.getExpirationInfoForRootCertificates(configContainer);
            List<ExpirationInfo> clientExpiryDates = ManagedObjectUtils.getExpirationInfoForClientCertificates(configContainer);
            if (ManagedObjectUtils.setCertExpirationAsManagedObjectProperties(managedObject, rootExpiryDates, clientExpiryDates)) {
                androidProfileDAO.save((AndroidProfile) managedObject, "system");
            }
        } catch (Exception e) {
            logError(managedObject, e);
        }
    }

    /**
     * Derives a per-customer key from the customer id, opens a decrypting stream over the object's
     * file and reads it fully into memory. It returns null on IOException so that doWork skips the
     * object. Exceptions raised before the try block, from key generation or file lookup, are not
     * caught here.
     */
    byte[] readMdmFile(ManagedObject managedObject) {
        byte[] decryptionKey = config.generateCustomerSpecificKey(managedObject.getCustomer().getCustomerId());
        MdmFile file = ManagedObjectUtils.getMdmFileFromManagedObject(managedObject);
        byte[] content;
        try (MdmFileInputStream fileInputStream = new MdmFileInputStream(managedObject.getCustomer(), file, decryptionKey);) {
            content = IOUtils.toByteArray(fileInputStream);
        } catch (IOException e) {
            LOGGER.debug("could not read profile of ManagedObject" + managedObject, e);
            return null;
        } finally {
            // Runs on both the success and failure paths, after the try-with-resources has closed
            // the stream, so the key bytes are wiped once they are no longer needed.
            CommonUtilities.clearByteArrays(decryptionKey);
        }
        return content;
    }

    /**
     * Logs the object at error level and the exception only at debug level, so the stack trace
     * appears only when debug logging is on.
     */
    void logError(ManagedObject managedObject, Exception e) {
        LOGGER.error(ERROR_MSG_HANDLE_MANAGED_OBJECT + managedObject);
        LOGGER.debug(e);
    }
}
