/*
 * Stores app reputation entities and, when an existing one changes, rewrites the payload of every
 * platform profile that refers to it through managed-object properties. save checks name
 * uniqueness and then either persists a new entity or merges an existing one. Before merging, it
 * gathers the profiles that hold the id in a property, either as an exact value or inside a
 * ";"-delimited list, and stops if any of them has customers the app reputation lacks. Each
 * remaining profile then goes through the same steps: its encrypted MdmFile is decrypted with a
 * customer-derived key and parsed into a platform config, the app list is replaced, the config is
 * written back as a new encrypted MdmFile, and revision, checksum and a revision record are
 * updated. delete refuses while compliance sets or profiles still refer to the entity, and the
 * remaining methods are named-query lookups.
 */
package com.dalvavio.mobilecontrol.server.commons.appreputation;

import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;
import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.AppReputationIsAssignedToComplianceCriteriaSetException;
import com.dalvavio.mobilecontrol.server.commons.exception.AppReputationIsAssignedToProfileException;
import com.dalvavio.mobilecontrol.server.commons.exception.AssignedCustomerInconsistencyException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectHandlerBean;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3ObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsFirewallEntry;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecScanner;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android.SmSecConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

/**
 * Stateless bean whose default transaction attribute is NOT_SUPPORTED, so methods without their
 * own annotation (the load, update and write helpers, the counts and selects) join no transaction
 * of their own. Every business call passes through the two listed interceptors.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class,
		DaoExceptionInterceptor.class })
public class AppReputationDAO extends AbstractDAO<AppReputation> {

	private static final Logger LOGGER_SUB = Logger.getLogger(AppReputationDAO.class);
	
	// MIME type given to the XML file that writeSmcProfileToAndroidProfile produces with the
	// ".smcprofile" suffix.
	public static final String MIMETYPE_SMCPROFILE = "application/xml";
	// MIME type given to the JSON container file that writeSmSecProfileToAndroidProfile produces
	// with the ".json" suffix.
	public static final String MIMETYPE_SMCPROFILE_V3 = "application/json";
	
	// Supplies the customer-specific key used both to decrypt and to re-encrypt profile files.
	// Each method fetches the key per call and clears it in a finally block.
	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;
	
	@Inject
	private ManagedObjectHandlerBean managedObjectHandlerBean;
	
	// Used here only for isCentralBackend(), which is passed into every MdmFile that gets created.
	@Inject
	private SystemProperties systemProperties;
	
	// Receives the file segments that handleS3Uploads removes from a profile after that profile's
	// payload has been rewritten.
	@Inject
	protected S3ObjectDAO s3ObjectDAO;	
	
	/**
	 * Find an appReputation by id
	 * 
	 * @param appReputationId
	 * @param customerId
	 * @return appReputation or null if it has not been found
	 * 
	 * @throws PersistenceOperationException
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public AppReputation find(final Long appReputationId, final Long customerId, Object... collectionsToFetch)
			throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException {

		// Binding both the id and the customer id means an id that exists only under another
		// customer returns no match. The optional collectionsToFetch are passed on to the
		// inherited getByTypedQuery.
		TypedQuery<AppReputation> tq = em.createNamedQuery("AppReputation.get", AppReputation.class);
		tq.setParameter("param1", appReputationId);
		tq.setParameter("param2", customerId);

		return getByTypedQuery(tq, collectionsToFetch);
	}	
	
	/**
	 * Try to save or updated the given appReputation.
	 * 
	 * savd means: new/transient AppReputations == persist, 
	 * 		persistent AppReputations == merge
	 * 
	 * The call {@code save(profile);} is not the same as 
	 * {@code em.persist(profile);}! This method handles a collision check and can 
	 * update the AppReputation to be saved.
	 * 
	 * @param appRep
	 * @return the saved/updated appReputatuib
	 * @throws PersistenceOperationException
	 * @throws ConcurrentModificationException
	 * @throws ObjectNotFoundException 
	 * @throws AssignedCustomerInconsistencyException 
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public AppReputation save(AppReputation appRep, @ObscureToLog String modifier)
			throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException, 
			AssignedCustomerInconsistencyException {

		// Runs before either branch, so a duplicate name and platform stops the save before
		// anything is persisted or any profile is rewritten.
		validateUniqueness(appRep);

		// A null id marks an entity that was never persisted. Nothing can refer to it yet, so it
		// is persisted and returned directly, with no profile pass and no final merge.
		if (appRep.getAppReputationId() == null) {
			LOGGER_SUB.debug("save new " + appRep);
			setInsertInfo(appRep, modifier);
			em.persist(appRep);
			return appRep;
		} else {
			LOGGER_SUB.debug("update " + appRep);
			// The two queries are merged into one set. The exact-match query finds properties
			// whose value is the id itself, and the pattern query finds ";"-delimited id lists
			// such as the iOS network usage property.
			Set<ManagedObject> managedObjectReferences = new HashSet<>(selectProfileReferences(appRep));
			managedObjectReferences.addAll(selectProfileReferencesForIosNetworkUsageRules(appRep));
			Set<ManagedObject> inconsistentManagedObjects = new HashSet<>();
			Set<Customer> inconsistentCustomers = new HashSet<>();
			
			for (ManagedObject mO : managedObjectReferences) {
				// Collects the customers assigned to the profile whose customer id is missing from
				// the app reputation's assigned customers. Example: profile assigned to customers
				// 5 and 7, app reputation assigned only to 5 → tmpCustomers is {7} and the profile
				// counts as inconsistent.
				Set<Customer> tmpCustomers = mO.getAssignedCustomers().stream().filter(
						customerManObj -> !appRep.getAssignedCustomers().stream()
							.filter(customerAppRep -> customerAppRep.getCustomerId().equals(customerManObj.getCustomerId()))
							.findAny().isPresent())
						.collect(Collectors.toSet());
				if (!tmpCustomers.isEmpty()) {
					inconsistentCustomers.addAll(tmpCustomers);
					inconsistentManagedObjects.add(mO);
				}
			}
			// The check runs over every reference before any payload is touched. If even one
			// profile is inconsistent, none is rewritten, and the exception carries all offending
			// profiles and customers together.
			if (!inconsistentManagedObjects.isEmpty()) {
				throw new AssignedCustomerInconsistencyException()
				.setManagedObjects(inconsistentManagedObjects)
				.setAppReputation(appRep)
				.setCustomers(inconsistentCustomers);
			}

			// Second pass over the same references: rewrite the platform payload, move file
			// segments to S3, then update revision metadata. The order matters because the
			// checksum and the revision record are taken from the profile after its new MdmFile
			// and metadata are set.
			for (ManagedObject mO : managedObjectReferences) {
				String checksum;
				if (mO instanceof AndroidProfile) {
					AndroidProfile androidProfile = (AndroidProfile) mO;
					// Device, container and device-owner configurations hold an XML SMC profile,
					// and SMSEC configurations hold a JSON app configuration container. Any other
					// Android profile type keeps its payload but still gets the S3 step, a
					// revision bump and a new checksum.
					if (AndroidProfileType.DEVICE_CONFIGURATION.equals(androidProfile.getAndroidProfileType())
						|| AndroidProfileType.CONTAINER_CONFIGURATION.equals(androidProfile.getAndroidProfileType())
						|| AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION.equals(androidProfile.getAndroidProfileType())) {
						updateAndroidSmcProfilePayload(androidProfile, appRep);
					}
					else if (AndroidProfileType.SMSEC_CONFIGURATION.equals(androidProfile.getAndroidProfileType())) {
						updateAndroidSmSecProfilePayload(androidProfile, appRep);
					}
					
					// Runs after the payload rewrite, so the segments handed to S3 come from the
					// freshly written MdmFile.
					handleS3Uploads(androidProfile);
					
					androidProfile.setUpdatedBy(modifier);
					androidProfile.setUpdateDate(new Date());
					// Revision, updater and date are set before the checksum is calculated, and
					// the checksum is set before createUpdateRevision is called.
					androidProfile.setRevision(androidProfile.getRevision() + 1);

					checksum = ManagedObjectUtils.calculateObjectChecksum(androidProfile);
					androidProfile.setChecksum(checksum);
					managedObjectHandlerBean.createUpdateRevision(androidProfile);
				}
				else if (mO instanceof WindowsPhoneProfile) {
					WindowsPhoneProfile wpProfile = (WindowsPhoneProfile) mO;
					// updateWinPhoneProfilePayload only writes a new file when the profile's app
					// restrictions property matches, yet the metadata update below always runs.
					updateWinPhoneProfilePayload(wpProfile, appRep);
					
					handleS3Uploads(wpProfile);
					
					wpProfile.setUpdatedBy(modifier);
					wpProfile.setUpdateDate(new Date());
					wpProfile.setRevision(wpProfile.getRevision() + 1);


					checksum = ManagedObjectUtils.calculateObjectChecksum(wpProfile);
					wpProfile.setChecksum(checksum);
					managedObjectHandlerBean.createUpdateRevision(wpProfile);
				}
				if (mO instanceof IosProfile) {
					IosProfile iosProfile = (IosProfile) mO;
					// Rewrites the network usage rules and/or the restriction list, depending on
					// which iOS properties refer to this id.
					updateIosProfilePayload(iosProfile, appRep);

					handleS3Uploads(iosProfile);
					iosProfile.setUpdatedBy(modifier);
					iosProfile.setUpdateDate(new Date());
					iosProfile.setRevision(iosProfile.getRevision() + 1);

					checksum = ManagedObjectUtils.calculateObjectChecksum(iosProfile);
					iosProfile.setChecksum(checksum);
					managedObjectHandlerBean.createUpdateRevision(iosProfile);
				}
				if (mO instanceof MacOsPolicy) {
					MacOsPolicy macOsPolicy = (MacOsPolicy) mO;
					// Rewrites the allowed and/or forbidden firewall entries, depending on which
					// macOS properties refer to this id.
					updateMacOsPolicyPayload(macOsPolicy, appRep);
					
					handleS3Uploads(macOsPolicy);
					macOsPolicy.setUpdatedBy(modifier);
					macOsPolicy.setUpdateDate(new Date());
					macOsPolicy.setRevision(macOsPolicy.getRevision() + 1);

					checksum = ManagedObjectUtils.calculateObjectChecksum(macOsPolicy);
					macOsPolicy.setChecksum(checksum);
					managedObjectHandlerBean.createUpdateRevision(macOsPolicy);
				}
			}
		}
		
		// Only existing entities reach this point. The merge together with update info is left to
		// the inherited helper.
		return mergeWithUpdateInfoAndExceptionHandling(appRep, modifier);
	}

	// Removes the file segments from the managed object and passes them, along with the object, to
	// the S3 DAO.
	protected void handleS3Uploads(ManagedObject managedObject) {

		FileSegment fileSegment = ManagedObjectUtils.removeFileSegments(managedObject);
		s3ObjectDAO.saveS3ObjectFromManagedObject(managedObject, fileSegment);
	}

	/**
	 * Try to save or update the given appReputation. Additionally it will flush
	 * and return the id
	 * 
	 * @param appRep
	 * @return the assigned id of the AppReputation
	 * @throws PersistenceOperationException
	 * @throws ConcurrentModificationException
	 * @throws ObjectNotFoundException 
	 * @throws AssignedCustomerInconsistencyException 
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Long saveAndGetId(AppReputation appRep, @ObscureToLog String modifier) 
			throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException, 
			AssignedCustomerInconsistencyException {

		// The flush forces the pending insert or update to the database. For a new entity this
		// lets a database-generated id be read on the next line.
		save(appRep, modifier);
		em.flush();
		return appRep.getAppReputationId();
	}

	/**
     * Returns an extract of the smc profile stored in the passed in android profile.
     *
     * @param profile the profile containing the data of interest
     * @return the smc profile extracted from the profile
     *
     * @throws PersistenceOperationException if the given profile is null or the smc profile could not be read
     */
    public SMCProfile loadSmcProfile(AndroidProfile profile) throws PersistenceOperationException {
        // All five load methods follow one pattern: reject null, derive the key from the customer
        // id, decrypt the MdmFile through MdmFileInputStream, read it fully into memory, parse it,
        // and clear the key in finally whether parsing succeeds or not.
        if (profile == null) {
            throw new PersistenceOperationException("AndroidProfile is null");
        }
        SMCProfile loadedProfile = null;

        // The key is obtained before the try so the finally block can always clear it. Any failure
        // inside the try, including a parse error, is rethrown wrapped in a
        // PersistenceOperationException.
        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
        try (MdmFileInputStream in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey)) {
            final byte[] data = IOUtils.toByteArray(in);

            // The decrypted bytes are read as XML through SafePersister, a Simple XML Serializer.
            final Serializer serializer = new SafePersister();
            loadedProfile = serializer.read(SMCProfile.class, new ByteArrayInputStream(data));

        } catch (Exception e) {
            throw new PersistenceOperationException("Could not parse smc profile for android profile " + profile, e);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }
        return loadedProfile;
    }

    // Same decrypt-and-parse pattern, but the payload is the JSON app configuration container that
    // SMSEC Android profiles hold instead of an SMC profile.
    public AppConfigurationContainerAndroid loadAndroidConfigurationContainer(AndroidProfile profile) throws PersistenceOperationException {
        if (profile == null) {
            throw new PersistenceOperationException("AndroidProfile is null");
        }
        AppConfigurationContainerAndroid appConfigurationContainer = null;

        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
        try (MdmFileInputStream in = new MdmFileInputStream(
                profile.getCustomer(), profile.getMdmFile(), decryptionKey)) {
            final byte[] data = IOUtils.toByteArray(in);
            // The decrypted bytes are decoded as UTF-8 text and then parsed as JSON into the
            // Android container type.
            appConfigurationContainer = AppConfigurationContainerAllApps.fromJson(
            		new String(data, StandardCharsets.UTF_8), AppConfigurationContainerAndroid.class, false);

        }
        catch(Exception e){
            throw new PersistenceOperationException("Could not parse app config container for android profile " + profile, e);
        }
        finally {
          CommonUtilities.clearByteArrays(decryptionKey);
        }
        return appConfigurationContainer;
    }    
    
    
    /**
     * Returns an extract of the windows phone profile stored in the passed in windows phone profile.
     *
     * @param profile the profile containing the data of interest
     * @return the windowsPhoneConfig object extracted from the profile
     *
     * @throws PersistenceOperationException if the given profile is null or the profile could not be read
     */
    public WindowsPhoneConfig loadWinPhoneProfile(WindowsPhoneProfile profile) throws PersistenceOperationException {
        if (profile == null) {
            throw new PersistenceOperationException("WindowsPhoneProfile is null");
        }
        WindowsPhoneConfig loadedProfile = null;

        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
        try (MdmFileInputStream in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey)) {
            final byte[] data = IOUtils.toByteArray(in);

            // The decrypted bytes are decoded as UTF-8 and parsed as Windows phone XML.
            loadedProfile = WindowsPhoneConfig.fromXml(new String(data, StandardCharsets.UTF_8));

        } catch (Exception e) {
            throw new PersistenceOperationException("Could not parse windowsPhoneConfig profile for windows phone profile " + profile, e);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }
        return loadedProfile;
    }
    
    /**
     * Returns an extract of the mobile config stored in the passed in ios profile.
     *
     * @param profile the profile containing the data of interest
     * @return the mobile config object extracted from the ios profile
     *
     * @throws PersistenceOperationException if the given profile is null or the mobile config could not be read
     */
    public MobileConfig loadIosProfile(IosProfile profile) throws PersistenceOperationException {
        if (profile == null) {
            throw new PersistenceOperationException("iosProfile is null");
        }
        MobileConfig loadedProfile = null;

        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
        try (MdmFileInputStream in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey)) {
            final byte[] data = IOUtils.toByteArray(in);

            // The plist parser takes the raw bytes, so no character decoding happens here.
            loadedProfile = MobileConfig.fromPlist(data);

        } catch (Exception e) {
            throw new PersistenceOperationException("Could not parse mobileconfig for ios profile " + profile, e);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }
        return loadedProfile;
    }
    
    /**
     * Returns an extract of the mobile config stored in the passed in macOs policy.
     *
     * @param policy the policy containing the data of interest
     * @return the mobile config object extracted from the macOs policy
     *
     * @throws PersistenceOperationException if the given policy is null or the mobile config could not be read
     */
    public MacOsMobileConfig loadMacOsPolicy(MacOsPolicy policy) throws PersistenceOperationException {
        if (policy == null) {
            throw new PersistenceOperationException("macOsPolicy is null");
        }
        MacOsMobileConfig loadedProfile = null;

        byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(policy.getCustomer().getCustomerId());
        try (MdmFileInputStream in = new MdmFileInputStream(policy.getCustomer(), policy.getMdmFile(), decryptionKey)) {
            final byte[] data = IOUtils.toByteArray(in);

            // Same handling as iOS: the raw decrypted bytes go straight to the macOS plist parser.
            loadedProfile = MacOsMobileConfig.fromPlist(data);

        } catch (Exception e) {
            throw new PersistenceOperationException("Could not parse mobileconfig for macOs policy " + policy, e);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }
        return loadedProfile;
    }
    
	// Acts only when the "AppReputationIdForSmSec" property equals the id in its decimal string
	// form. Example: id 42 matches "42" but not "042" or ";42;".
	public void updateAndroidSmSecProfilePayload(AndroidProfile androidProfile, AppReputation appRep) {
		boolean smsecScannerReferenceFound = (androidProfile.getPropertyValue("AppReputationIdForSmSec") != null) && 
				(androidProfile.getPropertyValue("AppReputationIdForSmSec").equals(appRep.getAppReputationId().toString()));

		if (smsecScannerReferenceFound) {
			AppConfigurationContainerAndroid appConfigContainer = loadAndroidConfigurationContainer(androidProfile);
			AppReputationListJson appRepListJson = AppReputationUtils.loadAppReputationListJson(appRep);
            // The allow list is always built from scratch, so after the update the scanner holds
            // exactly the app reputation's current apps.
            List<SmSecScanner.SmSecAllowListEntry> allowList = new ArrayList<>();
			// If the app list is missing or empty, allowList stays empty and still replaces the
			// scanner's list, so the scanner's allow list is emptied.
			if (appRepListJson != null && !appRepListJson.getApps().isEmpty()) {
				AppReputationUtils.addAppReputationListToSmSecConfiguration(appRepListJson, allowList);
			}

            // Expects the container to hold a configuration with an SmSec configuration and a
            // scanner. The scanner's list is replaced in place and the whole container is then
            // serialized again.
            AppConfigurationAndroid appConfigurationAndroid = appConfigContainer.getConfiguration();
            SmSecConfigurationAndroid smSecConfigurationAndroid = appConfigurationAndroid.getSmSecConfiguration();
            SmSecScanner smSecScanner = smSecConfigurationAndroid.getScanner();
            smSecScanner.setAllowList(allowList);

			writeSmSecProfileToAndroidProfile(androidProfile, appConfigContainer);
		}
	}
	
    /*
     * Since the black- whitelist depends on the presence of the addAppBlackList element
     * the blacklist of AppControl and AppProtection and the whitelist of Container and Restrictions have to be handled differently.
     */
	protected boolean isAppRepInAppControl(AndroidProfile androidProfile, AppReputation appRep) {
		// Each isAppRepIn method compares one profile property with the id's string form exactly,
		// so these checks cover single-id properties only and never the ";"-delimited form.
		return (androidProfile.getPropertyValue("AppReputationIdForAppControl") != null) && 
				(androidProfile.getPropertyValue("AppReputationIdForAppControl").equals(appRep.getAppReputationId().toString()));
	}
	
	// Updates an "applicationControl" section only if the profile refers to this id for app
	// control and the section already has a "blockList" parameter. A section without that
	// parameter is left as it is.
	protected boolean checkUpdateAppControl(AndroidProfile androidProfile, AppReputation appRep, ProfileSectionExtended pse) {
		return isAppRepInAppControl(androidProfile, appRep) && "applicationControl".equals(pse.getType()) && (pse.getParameter("blockList") != null);
	}
	
	protected boolean isAppRepInAppProtection(AndroidProfile androidProfile, AppReputation appRep) {
		return (androidProfile.getPropertyValue("AppReputationIdForAppProtection") != null) && 
				(androidProfile.getPropertyValue("AppReputationIdForAppProtection").equals(appRep.getAppReputationId().toString()));
	}
	
	// Same rule for "appProtection" sections, which must already have an "appList" parameter.
	protected boolean checkUpdateAppProtection(AndroidProfile androidProfile, AppReputation appRep, ProfileSectionExtended pse) {
		return isAppRepInAppProtection(androidProfile, appRep) && "appProtection".equals(pse.getType()) && (pse.getParameter("appList") != null);
	}
	
	protected boolean isAppRepInContainerBlackWhiteList(AndroidProfile androidProfile, AppReputation appRep) {
		return (androidProfile.getPropertyValue("AppReputationIdContainerBlackWhiteList") != null) && 
				(androidProfile.getPropertyValue("AppReputationIdContainerBlackWhiteList").equals(appRep.getAppReputationId().toString()));
	}
	
	protected boolean isAppRepInRestrictionsBlackWhiteList(AndroidProfile androidProfile, AppReputation appRep) {
		return (androidProfile.getPropertyValue("AppReputationIdRestrictionsBlackWhiteList") != null) && 
				(androidProfile.getPropertyValue("AppReputationIdRestrictionsBlackWhiteList").equals(appRep.getAppReputationId().toString()));
	}
	
	// The container reference targets "restrictionsKnox" sections and the restrictions reference
	// targets "restrictions" sections. Each reference covers only its own section type, and
	// neither requires a particular parameter to exist.
	protected boolean checkUpdateContainerOrRestrictionsBlackWhiteList(AndroidProfile androidProfile, AppReputation appRep, ProfileSectionExtended pse) {
		return (isAppRepInContainerBlackWhiteList(androidProfile, appRep) && "restrictionsKnox".equals(pse.getType())) ||
				(isAppRepInRestrictionsBlackWhiteList(androidProfile, appRep) && "restrictions".equals(pse.getType()));
	}
	
	protected boolean isAppRepInRestrictionsAfwPermittedServices(AndroidProfile androidProfile, AppReputation appRep) {
		return (androidProfile.getPropertyValue("AppReputationIdAfwPermittedAccessibilityServices") != null) && 
				(androidProfile.getPropertyValue("AppReputationIdAfwPermittedAccessibilityServices").equals(appRep.getAppReputationId().toString()));
	}
	
	// Targets "afw_do" sections that already have a "setPermittedAccessibilityServices" parameter.
	protected boolean checkUpdateRestrictionsAfwPermittedServices(AndroidProfile androidProfile, AppReputation appRep, ProfileSectionExtended pse) {
		return isAppRepInRestrictionsAfwPermittedServices(androidProfile, appRep) && "afw_do".equals(pse.getType()) && (pse.getParameter("setPermittedAccessibilityServices") != null);
	}
	
	protected boolean isAppRepInKioskModeAfw(AndroidProfile androidProfile, AppReputation appRep) {
		return (androidProfile.getPropertyValue("AppReputationIdAfwKioskMode") != null) && 
				(androidProfile.getPropertyValue("AppReputationIdAfwKioskMode").equals(appRep.getAppReputationId().toString()));
	}
	
	// Targets "kioskmode" sections that already have a "kioskAppGroup" parameter.
	protected boolean checkUpdateKioskModeAfw(AndroidProfile androidProfile, AppReputation appRep, ProfileSectionExtended pse) {
		return isAppRepInKioskModeAfw(androidProfile, appRep) && "kioskmode".equals(pse.getType()) && (pse.getParameter("kioskAppGroup") != null);
	}

	// Used by updateAndroidSmcProfilePayload as an early exit. It covers the six SMC-profile
	// properties but not the SmSec property.
	protected boolean isAppRepInAnyPayload(AndroidProfile androidProfile, AppReputation appRep) {
		return isAppRepInAppControl(androidProfile, appRep) || isAppRepInAppProtection(androidProfile, appRep) 
				|| isAppRepInContainerBlackWhiteList(androidProfile, appRep) || isAppRepInRestrictionsBlackWhiteList(androidProfile, appRep)
				|| isAppRepInRestrictionsAfwPermittedServices(androidProfile, appRep) || isAppRepInKioskModeAfw(androidProfile, appRep);
	}
	
	// The profile is loaded and decrypted before the reference check, so a failure to read or
	// parse it throws even when the profile turns out not to refer to this id.
	public void updateAndroidSmcProfilePayload(AndroidProfile androidProfile, AppReputation appRep) {
		SMCProfile loadedProfile = loadSmcProfile(androidProfile);
		AppReputationListJson appRepListJson = AppReputationUtils.loadAppReputationListJson(appRep);

		if (!isAppRepInAnyPayload(androidProfile, appRep)) {
			return;
		}

		// Each section is matched against the checks in the order shown, and the else-if chain
		// means a section that satisfies several of them is updated only by the first. Every
		// matching section is updated, not just the first one found.
		for (ProfileSection profileSection : loadedProfile.getProfileSections()) {
			ProfileSectionExtended pse = new ProfileSectionExtended(profileSection);

			if (checkUpdateAppControl(androidProfile, appRep, pse)) {
				AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(
						appRepListJson, 
						pse, 
						"blockList");
			}
			else if (checkUpdateAppProtection(androidProfile, appRep, pse)) {
				AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(
						appRepListJson, 
						pse, 
						"appList");
			}
			else if (checkUpdateRestrictionsAfwPermittedServices(androidProfile, appRep, pse)) {
				AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(
						appRepListJson, 
						pse, 
						"setPermittedAccessibilityServices");
			}
			else if (checkUpdateKioskModeAfw(androidProfile, appRep, pse)) {
				AppReputationUtils.addAppReputationListAsAppDescriptionListToExtendedProfileSection(
						appRepListJson, 
						pse, 
						"kioskAppGroup");
			}
			else if (checkUpdateContainerOrRestrictionsBlackWhiteList(androidProfile, appRep, pse)) {
				// Following the block comment above isAppRepInAppControl, the list goes into
				// "addAppBlackList" if that parameter exists and into "addAppWhiteList" otherwise.
				// Example: a restrictions section holding only addAppWhiteList receives the list
				// there.
				String sectionParam = "addAppWhiteList";
				Parameter sectionParamBlacklist = pse.getParameter("addAppBlackList");
				if (sectionParamBlacklist != null) {
					sectionParam = "addAppBlackList";
				}
				AppReputationUtils.addAppReputationListAsWhiteBlackListJsonToExtendedProfileSection(
						appRepListJson, 
						pse, 
						sectionParam);
			}
		}

		// Reached whenever any reference property matched. The profile is written back as a new
		// MdmFile even if no section satisfied its check.
		writeSmcProfileToAndroidProfile(androidProfile, loadedProfile);
	}
	
	// An iOS profile can refer to this id in two ways: inside a ";"-delimited list of app group
	// ids for its network usage rules, or as the exact value of its restrictions list property.
	public void updateIosProfilePayload(IosProfile iosProfile, AppReputation appRep) {
		MobileConfig loadedProfile = loadIosProfile(iosProfile);
		AppReputationListJson appRepListJson = AppReputationUtils.loadAppReputationListJson(appRep);
		
		// The surrounding semicolons prevent partial matches. Example: the property ";3;14;"
		// contains ";14;" for id 14, but does not contain ";4;", so id 4 does not match.
		boolean networkUsageRulesReferenceFound = (iosProfile.getPropertyValue("AppReputationIdIosNetworkUsageRules") != null) && 
				(iosProfile.getPropertyValue("AppReputationIdIosNetworkUsageRules").contains(";" + appRep.getAppReputationId().toString() + ";"));
		boolean restrictionsBlackWhiteListFound = (iosProfile.getPropertyValue("AppReputationIdIosRestrictionsBlackWhiteList") != null) && 
				(iosProfile.getPropertyValue("AppReputationIdIosRestrictionsBlackWhiteList").equals(appRep.getAppReputationId().toString()));
		
		if (networkUsageRulesReferenceFound) {
			String indexToAppGroupIds = iosProfile.getPropertyValue("AppReputationIdIosNetworkUsageRules");
			// One token is read per loop step, so the ids in the property are paired in order with
			// successive application rules. Each rule whose paired id equals this one has its app
			// identifiers replaced.
			StringTokenizer appGroupIds = new StringTokenizer(indexToAppGroupIds, ";");
			for (int i = 1; i < loadedProfile.getNetworkUsageRules().getApplicationRules().size(); i++) {
				if (appRep.getAppReputationId().equals(Long.valueOf(appGroupIds.nextToken()))) {
					String[] tmpArrayForIds = AppReputationUtils.getAppidentifiersAsArray(appRepListJson);
					
					loadedProfile.getNetworkUsageRules().getApplicationRules().get(i).setAppIdentifierMatches(tmpArrayForIds);
				}
			}
			
			// Tokens left over after the loop are only logged, and the matching rules have already
			// been updated.
			if (appGroupIds.hasMoreTokens()) {
				LOGGER_SUB.info("multiple identical appgroups found in the network usage payload for the ios profile with the id: "
						+ iosProfile.getId());
			}
		}
		
		if (restrictionsBlackWhiteListFound) {
			// A non-null blacklist means the profile works in blacklist mode, so the identifiers
			// replace it. Otherwise they replace the whitelist.
			if (loadedProfile.getRestrictions().getBlacklistedAppBundleIDs() != null) {
				loadedProfile.getRestrictions().setBlacklistedAppBundleIDs(AppReputationUtils.getAppidentifiersAsArray(appRepListJson));
			}
			else {
				loadedProfile.getRestrictions().setWhitelistedAppBundleIDs(AppReputationUtils.getAppidentifiersAsArray(appRepListJson));
			}
		}
		
		// With no reference, the MdmFile stays unchanged, although save still runs the S3 step and
		// bumps the revision for this profile.
		if (networkUsageRulesReferenceFound || restrictionsBlackWhiteListFound) {
			writeMobileConfigToIosProfile(iosProfile, loadedProfile);
		}
	}
	
	// Handles two references, for allowed and for forbidden firewall connections. For each one
	// that matches, the firewall entries of that kind are dropped and one new entry per app
	// identifier is added, while entries of the other kind stay. Example: [A allowed, B forbidden]
	// with the allowed reference and apps [C, D] → [B forbidden, C allowed, D allowed].
	public void updateMacOsPolicyPayload(MacOsPolicy macOsPolicy, AppReputation appRep) {
		MacOsMobileConfig loadedPolicy = loadMacOsPolicy(macOsPolicy);
		AppReputationListJson appRepListJson = AppReputationUtils.loadAppReputationListJson(appRep);
		
		boolean appRestrictionsFirewallAllowedReferenceFound = (macOsPolicy.getPropertyValue("AppReputationIdMacosFirewallAllowedConnections") != null) && 
				(macOsPolicy.getPropertyValue("AppReputationIdMacosFirewallAllowedConnections").equals(appRep.getAppReputationId().toString()));
		boolean appRestrictionsFirewallForbiddenReferenceFound = (macOsPolicy.getPropertyValue("AppReputationIdMacosFirewallForbiddenConnections") != null) && 
				(macOsPolicy.getPropertyValue("AppReputationIdMacosFirewallForbiddenConnections").equals(appRep.getAppReputationId().toString()));
		
		// The application list is edited in place and set back on the firewall afterwards.
		List<MacOsFirewallEntry> applications = loadedPolicy.getFirewall().getApplications();
		List<MacOsFirewallEntry> allowedApps = null;
		List<MacOsFirewallEntry> forbiddenApps = null;
		if (appRestrictionsFirewallAllowedReferenceFound) {
			allowedApps = applications.stream().filter(app -> app.getAllowed()).collect(Collectors.toList());
			applications.removeAll(allowedApps);
			
			if (appRepListJson != null && !appRepListJson.getApps().isEmpty()) {
				MacOsFirewallEntry tmpEntry;
				for (AppReputationJson app : appRepListJson.getApps()) {
					tmpEntry = new MacOsFirewallEntry();
					tmpEntry.setAllowed(true);
					tmpEntry.setBundleId(app.getIdentifier());
					applications.add(tmpEntry);
				}
			}
		}
		
		// Runs after the allowed step, so its filter sees the allowed entries just added and keeps
		// them. With both references present, both kinds end up as the same app list.
		if (appRestrictionsFirewallForbiddenReferenceFound) {
			forbiddenApps = applications.stream().filter(app -> !app.getAllowed()).collect(Collectors.toList());
			applications.removeAll(forbiddenApps);
			
			if (appRepListJson != null && !appRepListJson.getApps().isEmpty()) {
				MacOsFirewallEntry tmpEntry;
				for (AppReputationJson app : appRepListJson.getApps()) {
					tmpEntry = new MacOsFirewallEntry();
					tmpEntry.setAllowed(false);
					tmpEntry.setBundleId(app.getIdentifier());
					applications.add(tmpEntry);
				}
			}
		}
		// The list is set back in every case, but the file is only written when at least one
		// reference matched.
		loadedPolicy.getFirewall().setApplications(applications);
		
		if (appRestrictionsFirewallAllowedReferenceFound || appRestrictionsFirewallForbiddenReferenceFound) {
			writeMobileConfigToMacOsPolicy(macOsPolicy, loadedPolicy);
		}
	}
	
	// A Windows phone profile refers to this id through one exact-match property. The app
	// restrictions object is filled in place before the config is written back.
	public void updateWinPhoneProfilePayload(WindowsPhoneProfile wpProfile, AppReputation appRep) {
		WindowsPhoneConfig loadedProfile = loadWinPhoneProfile(wpProfile);
		AppReputationListJson appRepListJson = AppReputationUtils.loadAppReputationListJson(appRep);

		boolean appRestrictionsReferenceFound = (wpProfile.getPropertyValue("AppReputationIdForAppRestrictions") != null) && 
				(wpProfile.getPropertyValue("AppReputationIdForAppRestrictions").equals(appRep.getAppReputationId().toString()));

		if (appRestrictionsReferenceFound) {
			AppReputationUtils.addAppReputationListAsAppRestrictions(appRepListJson, loadedProfile.getAppRestrictions());
			writeWinPhoneProfileToWindowsPhoneProfile(wpProfile, loadedProfile);
		}
	}
	
	// Serializes the config as UTF-8 XML and stores it as a new encrypted MdmFile named after the
	// profile with a ".windowsphoneconfig" suffix. The key is cleared and the stream closed in
	// finally.
	public void writeWinPhoneProfileToWindowsPhoneProfile(WindowsPhoneProfile wpProfile,
			WindowsPhoneConfig loadedProfile) {

		byte[] encryptionKey = null;
		ByteArrayInputStream bis = null;

		try {
			final byte[] profileData = WindowsPhoneConfig.toXml(loadedProfile).getBytes(StandardCharsets.UTF_8);
			bis = new ByteArrayInputStream(profileData);
			
			encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(wpProfile.getCustomer().getCustomerId());
			MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, wpProfile.getName() + ".windowsphoneconfig", "application/xml", encryptionKey, systemProperties.isCentralBackend());
			wpProfile.setMdmFile(mdmFile);
		} catch (Exception e) {
			throw new PersistenceOperationException("Could not write windows phone config profile for windows phone profile " + wpProfile, e);
		} finally {
			CommonUtilities.clearByteArrays(encryptionKey);
			IOUtils.closeQuietly(bis);
		}
	}
	
	/**
	 * Writes the given MobileConfig into an mdm file that is added to the given iosProfile
	 *
	 * @param iosProfile    the new profile containing the new file
	 * @param loadedProfile the mobileConfig that should be stored
	 * @throws PersistenceOperationException if the given iosProfile or the mobileConfig is null
	 */
	public void writeMobileConfigToIosProfile(IosProfile iosProfile, MobileConfig loadedProfile) {
		// Both arguments are checked before any work, so a null argument throws this message
		// instead of failing deeper in.
		if (iosProfile == null) {
			throw new PersistenceOperationException("iosProfile is null");
		}
		if (loadedProfile == null) {
			throw new PersistenceOperationException("mobileConfig is null");
		}

		byte[] encryptionKey = null;
		// The plist is built before the try block, so an error from toPlist propagates as it is
		// rather than being wrapped.
		final byte[] profileData = loadedProfile.toPlist().getBytes(StandardCharsets.UTF_8);
		try (ByteArrayInputStream bis = new ByteArrayInputStream(profileData)) {
			encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(iosProfile.getCustomer().getCustomerId());
			// The new file takes the profile name plus ".mobileconfig" and replaces the profile's
			// MdmFile, encrypted with the customer-derived key.
			MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, iosProfile.getName() + ".mobileconfig", "application/octet-stream", encryptionKey, systemProperties.isCentralBackend());
			iosProfile.setMdmFile(mdmFile);
		} catch (Exception e) {
			throw new PersistenceOperationException("Could not write ios mobile config profile for ios profile " + iosProfile, e);
		} finally {
			CommonUtilities.clearByteArrays(encryptionKey);
		}
	}
	
	/**
	 * Writes the given MacOsMobileConfig into an mdm file that is added to the given macOsPolicy
	 *
	 * @param macOsPolicy    the new policy containing the new file
	 * @param loadedPolicy the macOsMobileConfig that should be stored
	 * @throws PersistenceOperationException if the given macOsPolicy or the macOsMobileConfig is null
	 */
	public void writeMobileConfigToMacOsPolicy(MacOsPolicy macOsPolicy, MacOsMobileConfig loadedPolicy) {
		// Same null checks as the iOS writer, applied to the policy and its config.
		if (macOsPolicy == null) {
			throw new PersistenceOperationException("macOsPolicy is null");
		}
		if (loadedPolicy == null) {
			throw new PersistenceOperationException("macOsMobileConfig is null");
		}

		byte[] encryptionKey = null;
		final byte[] policyData = loadedPolicy.toPlist().getBytes(StandardCharsets.UTF_8);
		try (ByteArrayInputStream bis = new ByteArrayInputStream(policyData)) {
			encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(macOsPolicy.getCustomer().getCustomerId());
			// Same naming and MIME type as the iOS writer, with the policy name as the file name.
			MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, macOsPolicy.getName() + ".mobileconfig", "application/octet-stream", encryptionKey, systemProperties.isCentralBackend());
			macOsPolicy.setMdmFile(mdmFile);
		} catch (Exception e) {
			throw new PersistenceOperationException("Could not write macOs mobile config profile for macOs policy " + macOsPolicy, e);
		} finally {
			CommonUtilities.clearByteArrays(encryptionKey);
		}
	}
	
    /**
     * Writes the given SMCProfile into an mdm file that is added to the given androidProfile
     *
     * @param androidProfile    the new profile containing the new file
     * @param loadedProfile the SMCProfile that should be stored
     * @throws PersistenceOperationException if the given androidProfile is null or the SMCProfile could not be written
     */
	public void writeSmcProfileToAndroidProfile(AndroidProfile androidProfile, SMCProfile loadedProfile) {
		// Only the profile is checked for null. The key is derived before the try so finally can
		// always clear it.
		if (androidProfile == null) {
			throw new PersistenceOperationException("AndroidProfile is null");
		}

		byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(androidProfile.getCustomer().getCustomerId());
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			final Serializer serializer = new SafePersister();
			// The SMC profile is serialized to XML in memory, and those bytes become the input of
			// the new encrypted MdmFile.
			serializer.write(loadedProfile, out);
			ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
			MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, androidProfile.getName() + ".smcprofile", MIMETYPE_SMCPROFILE, encryptionKey, systemProperties.isCentralBackend());
			androidProfile.setMdmFile(mdmFile);

		} catch (Exception e) {
			throw new PersistenceOperationException("Could not write smc profile for android profile " + androidProfile, e);
		} finally {
			CommonUtilities.clearByteArrays(encryptionKey);
		}
	}
	
	// Writes the SMSEC container as UTF-8 JSON into a new encrypted MdmFile named after the
	// profile with ".json". The key is fetched inside the try, after the container has been
	// serialized.
	public void writeSmSecProfileToAndroidProfile(AndroidProfile androidProfile, AppConfigurationContainerAndroid appConfigContainer) {
		byte[] encryptionKey = null;
		try (ByteArrayInputStream bis = new ByteArrayInputStream(appConfigContainer.toJson().getBytes(StandardCharsets.UTF_8))) {

			encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(androidProfile.getCustomer().getCustomerId());

			MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, androidProfile.getName() + ".json", MIMETYPE_SMCPROFILE_V3, encryptionKey, systemProperties.isCentralBackend());
			androidProfile.setMdmFile(mdmFile);
		} catch (Exception e) {
			throw new PersistenceOperationException("Could not write SmSec profile for android profile " + androidProfile, e);
		} finally {
			CommonUtilities.clearByteArrays(encryptionKey);
		}
	}
	
	/**
	 * Delete the given appReputation if it is not assigned to a profile or a compliance criteria set.
	 * 
	 * @param appReputation
	 * @throws PersistenceOperationException
	 * @throws ConcurrentModificationException
	 * @throws ObjectNotFoundException
	 * @throws AppReputationIsAssignedToProfileException 
	 * @throws AppReputationIsAssignedToComplianceCriteriaSetException 
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void delete(AppReputation appReputation, @ObscureToLog String modifier)
			throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException, 
			AppReputationIsAssignedToProfileException, AppReputationIsAssignedToComplianceCriteriaSetException {

		// REQUIRES_NEW runs the delete in its own transaction, which commits or rolls back
		// independently of any caller transaction.
		LOGGER_SUB.debug("delete " + appReputation);
		
		// The entity is reloaded by id with its compliance criteria fetched, so the check below
		// sees current data rather than the caller's copy.
		AppReputation appReputationToBeDeleted = getById(appReputation.getAppReputationId(),
				AppReputation_.complianceCriteria);
		
		if (appReputationToBeDeleted.getComplianceCriteria() != null && !appReputationToBeDeleted.getComplianceCriteria().isEmpty()) {
			throw new AppReputationIsAssignedToComplianceCriteriaSetException(appReputation.getClass().getSimpleName()
					+ " could not be deleted, it is assigned to " + appReputationToBeDeleted.getComplianceCriteria().size()
					+ " compliance criteria sets");
		}
		
		// Both reference queries are added together. Example: two profiles with an exact match
		// plus one iOS profile whose network usage list contains ";id;" → 3, and the message
		// reports 3 profiles.
		int profileReferencesCount = countProfileReferences(appReputation); 
		profileReferencesCount += countProfileReferencesForIosNetworkUsageRules(appReputation);			
		if (profileReferencesCount > 0) {
			throw new AppReputationIsAssignedToProfileException((appReputation.getClass().getSimpleName()
					+ " could not be deleted, it is assigned to " + profileReferencesCount
					+ " profiles"));
		}

		// JPA can only remove a managed instance, so the entity is first merged with update info
		// and the managed result is removed.
		em.remove(setUpdateInfoAndMerge(appReputationToBeDeleted, modifier));
	}
	
	/**
	 * Returns a number greater then zero (0) if at least one profile like
	 * {@link AndroidProfile} exists that reference the given
	 * {@link AppReputation}, means if the given {@link AppReputation} is
	 * assigned to a profile
	 * 
	 * @param appReputation
	 * @return the number of profiles that references the given appReputation
	 * @throws PersistenceOperationException
	 */
	public int countProfileReferences(AppReputation appReputation) throws PersistenceOperationException {
		// Counts managed objects of the four profile types that have a property whose name is in
		// the app reputation key set and whose value equals the id string.
		TypedQuery<Number> tq = em.createNamedQuery(
						"ManagedObjectProperty.CountManagedObjectByPropertyNameAndValue", Number.class);
		
		tq.setParameter("param1", ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES);
		tq.setParameter("param2", appReputation.getAppReputationId().toString());
		tq.setParameter("param3", Arrays.asList(ManagedObjectType.androidProfile, ManagedObjectType.iosProfile,
				ManagedObjectType.winphoneProfile, ManagedObjectType.macosPolicy));
		
		return tq.getSingleResult().intValue();
	}
	
	// The LIKE pattern finds the id inside a ";"-delimited list. Example: id 14 → "%;14;%", which
	// matches ";3;14;". Only iOS profiles are counted.
	public int countProfileReferencesForIosNetworkUsageRules(AppReputation appReputation) throws PersistenceOperationException {
		TypedQuery<Number> tq = em.createNamedQuery(
						"ManagedObjectProperty.CountManagedObjectLikePropertyNameAndValue", Number.class);
		
		tq.setParameter("param1", ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES);
		tq.setParameter("param2", "%;" + appReputation.getAppReputationId().toString() + ";%");
		tq.setParameter("param3", Arrays.asList(ManagedObjectType.iosProfile));
		
		return tq.getSingleResult().intValue();
	}
	
	/**
	 * Returns the profiles that references the given {@link AppReputation}, 
	 * means this {@link AppReputation} is assigned to.
	 * 
	 * @param appReputation
	 * @return the profiles, that references the given AppReputation
	 * @throws PersistenceOperationException
	 */
	public List<ManagedObject> selectProfileReferences(AppReputation appReputation) throws PersistenceOperationException {
		// Returns the profile entities themselves, using the same criteria as
		// countProfileReferences. save uses them to check customers and rewrite payloads.
		TypedQuery<ManagedObject> tq = em.createNamedQuery(
						"ManagedObjectProperty.SelectManagedObjectsByPropertyNameAndValue", ManagedObject.class);
		
		tq.setParameter("param1", ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES);
		tq.setParameter("param2", appReputation.getAppReputationId().toString());
		tq.setParameter("param3", Arrays.asList(ManagedObjectType.androidProfile, ManagedObjectType.iosProfile,
				ManagedObjectType.winphoneProfile, ManagedObjectType.macosPolicy));
		
		return tq.getResultList();
	}
	
	// Pattern-based counterpart of selectProfileReferences. Its type list covers Android, iOS and
	// Windows phone profiles.
	public List<ManagedObject> selectProfileReferencesForIosNetworkUsageRules(AppReputation appReputation) throws PersistenceOperationException {
		TypedQuery<ManagedObject> tq = em.createNamedQuery(
						"ManagedObjectProperty.SelectManagedObjectsLikePropertyNameAndValue", ManagedObject.class);
		
		tq.setParameter("param1", ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES);
		tq.setParameter("param2", "%;" + appReputation.getAppReputationId().toString() + ";%");
		tq.setParameter("param3", Arrays.asList(ManagedObjectType.androidProfile, ManagedObjectType.iosProfile,
				ManagedObjectType.winphoneProfile));
		
		return tq.getResultList();
	}
	
	/**
	 * Validates the uniqueness of the given appReputation
	 * 
	 * @param appReputation
	 * @throws PersistenceOperationException
	 *             if the app reputations could not be queried
	 * @throws NonUniqueResultException
	 *             if another appReputation with the same name and platform
	 *             already exists for the customer
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void validateUniqueness(final AppReputation appReputation) throws PersistenceOperationException,
			NonUniqueException {

		// The list holds every app reputation of the same customer with the same name and
		// platform, which for an existing entity may include the entity itself.
		List<AppReputation> checkResult = loadEqualityList(appReputation);

		// A new entity conflicts with any hit. An existing entity conflicts only with a hit whose
		// id differs from its own. Example: saving id 9 named "Work" with hits [9] passes, while
		// hits [9, 12] throw.
		if (appReputation.getAppReputationId() == null) {
			if (CollectionUtils.isNotEmpty(checkResult)) {
				// javax.persistence.NonUniqueResultException is unchecked, so it is thrown here
				// even though the throws clause names a different exception type.
				throw new NonUniqueResultException("an appReputation with combination of name \"" + appReputation.getName() + "\" and platform \"" + appReputation.getPlatform() + "\" already exists for this customer");
			}
		} else {
			if (!checkResult.isEmpty()) {
				for (AppReputation tmp : checkResult) {
					if (!tmp.getAppReputationId().equals(appReputation.getAppReputationId())) {
						throw new NonUniqueResultException("a appReputation with combination of name \"" + appReputation.getName() + "\" and platform \"" + appReputation.getPlatform() + "\" already exists for this customer");
					}
				}
			}
		}
	}
	
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean validateUniquenessSilent(final AppReputation appReputation) throws PersistenceOperationException { 
		try {
			validateUniqueness(appReputation);
			return true;

		} catch (NonUniqueResultException e) {
			return false;
		}
	}

	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	protected List<AppReputation> loadEqualityList(final AppReputation appReputation) throws PersistenceOperationException {
		TypedQuery<AppReputation> checkQuery = em.createNamedQuery("AppReputation.find_all_for_name_and_platform_and_customer",
				AppReputation.class);
		checkQuery.setParameter("param1", appReputation.getName());
		checkQuery.setParameter("param2", appReputation.getPlatform());
		checkQuery.setParameter("param3", appReputation.getCustomer().getCustomerId());
		
		return checkQuery.getResultList();
	}

	/**
	 * Loads the list of {@link AppReputation} for the given customerId and
	 * platform.
	 * 
	 * @param customerId
	 * @param osPlatform
	 * @return the list of AppReputations, the list may be empty but never
	 *         <code>null</code>.
	 * @throws PersistenceOperationException
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<AppReputation> list(final Long customerId, final OsPlatform osPlatform) throws PersistenceOperationException {
		// Binds customer id and platform as the two parameters of the named query.
		TypedQuery<AppReputation> tq = em.createNamedQuery("AppReputation.find_all_for_customer_and_platform", AppReputation.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", osPlatform);

		return tq.getResultList();
	}

	public List<AppReputation> listByApplistChecksum(final Long customerId, final String applistChecksum) throws PersistenceOperationException {
		// Matches on an applist checksum string within one customer, so several app reputations
		// with the same checksum can all be returned.
		TypedQuery<AppReputation> tq = em.createNamedQuery("AppReputation.find_by_applistchecksum", AppReputation.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", applistChecksum);

		return tq.getResultList();
	}

	@Override
	protected Class<AppReputation> getType() {
		return AppReputation.class;
	}
	
	/**
	 * 
	 * @param appReputation
	 * @return a {@link List} of {@link ComplianceCriteriaSet} that references
	 *         the given AppReputation
	 */
	public List<ComplianceCriteriaSet> selectComplianceCriteriaSetReferences(AppReputation appReputation) {
		// Binds the result of getId() as the single parameter of the reference query.
		TypedQuery<ComplianceCriteriaSet> tq = em.createNamedQuery(
				"ComplianceCriteriaSet.select_references_appreputation", ComplianceCriteriaSet.class);
		tq.setParameter("param1", appReputation.getId());

		return tq.getResultList();
	}	
	
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<ObjectIdNameCustomerIdDTO> listIdNameCustomerIdByAssignedCustomerAndOsPlatform(Long customerId, OsPlatform platform) {
		// Returns projection DTOs built by the named query instead of full entities.
		TypedQuery<ObjectIdNameCustomerIdDTO> tq = em.createNamedQuery(
				"AppReputation.select_id_name_customerid_by_customer_id_and_osplatform", ObjectIdNameCustomerIdDTO.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", platform);

		return tq.getResultList();
	}
	
	public List<String> listNameByAssignedCustomerAndOsPlatform(Long customerId, OsPlatform platform) {
		TypedQuery<String> tq = em.createNamedQuery(
				"AppReputation.selec_name_by_customer_id_and_osplatform", String.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", platform);

		return tq.getResultList();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<NameCheckDTO> listNameAndCustomerIdByAssignedCustomerAndNamesAndPlatform(Long customerId, List<String> appGroupNames, OsPlatform osPlatform) {
		// A null or empty name list returns an empty list without running a query, so the IN-style
		// parameter below never receives an empty collection.
		if (CollectionUtils.isEmpty(appGroupNames)) {
			return Collections.emptyList();
		}
		
		TypedQuery<NameCheckDTO> tq = em.createNamedQuery("AppReputation.select_name_customerid_by_assigned_customer_and_osplatform_and_names",
				NameCheckDTO.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", osPlatform);
		tq.setParameter("param3", appGroupNames);
		
		return tq.getResultList();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public AppReputation getByCustomerIdAndNameAndPlatform(final Long customerId, final String name, final OsPlatform platform) {
		// getSingleResult raises NoResultException when no row matches and
		// NonUniqueResultException when several do.
		TypedQuery<AppReputation> tq = em.createNamedQuery("AppReputation.select_by_customer_id_and_name_and_platform", AppReputation.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", name);
		tq.setParameter("param3", platform);
				
		return tq.getSingleResult();
	}
	
	public List<Object[]> selectDeviceIdAndProfileIdByAppreputationJoinIosprofileJoinInstalledProfile(Long customerId, Long appGroupId) {
		// The id is bound as a string because property values are compared as strings. Each row is
		// an Object[] whose columns come from the named query.
		TypedQuery<Object[]> tq = em.createNamedQuery("AppReputation.select_device_id_and_profile_id_by_appreputation_join_iosprofile_join_installed_profile", Object[].class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES);
		tq.setParameter("param3", String.valueOf(appGroupId));
		
		return tq.getResultList();
	}

	public List<Object[]> selectDeviceIdAndProfileIdByAppreputationJoinAndroidprofileJoinInstalledProfile(Long customerId, Long appGroupId) {
		// Android counterpart of the iOS query above, with the same parameter binding.
		TypedQuery<Object[]> tq = em.createNamedQuery("AppReputation.nq_select_device_id_and_profile_id_by_appreputation_join_androidprofile_join_installed_profile", Object[].class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES);
		tq.setParameter("param3", String.valueOf(appGroupId));
		
		return tq.getResultList();
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void deleteByCustomerId(final Long customerId) {
		// The customer relation rows are removed before the app reputations themselves. Both are
		// bulk JPQL deletes, so entities already loaded in the persistence context are not
		// updated.
		Query appRepQueryRel = em.createNamedQuery("AppReputationCustomerRel.delete_by_customerid");
		appRepQueryRel.setParameter("customerId", customerId);
		appRepQueryRel.executeUpdate();

		Query appRepQuery = em.createNamedQuery("AppReputation.deleteByCustomerId");
		appRepQuery.setParameter("customerId", customerId);
		appRepQuery.executeUpdate();
	}

	/**
	 * 
	 * @param customerId
	 *            assigned customer id
	 * @return a all {@link AppReputation}'s that are owned by the
	 *         supercustomer and assigned to the customer with the given id.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<AppReputation> listAssignedByCustomersAndOwnedBySuperAdmin(Long customerId) {
		// Single parameter: the assigned customer id. The ownership condition is part of the named
		// query itself.
		TypedQuery<AppReputation> tq = em.createNamedQuery(
				"AppReputation.select_by_assignedcustomerid_and_customerid_is_superadmin", AppReputation.class);
		tq.setParameter("param1", customerId);
		return tq.getResultList();
	}

}
