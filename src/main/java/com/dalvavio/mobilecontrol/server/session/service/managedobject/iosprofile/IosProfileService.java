package com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * CDI service for iOS profiles; every lookup is scoped to the customer held by the injected
 * session information, except the VPN and app lookups, which take no customer id.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class IosProfileService extends AbstractProfileService<IosProfile> implements Serializable {

  private static final long serialVersionUID = 7039207189687919961L;

  private IosProfileDAO iosProfileDAO;

  public IosProfileService() {
  }

  @SuppressWarnings("CdiInjectionPointsInspection")
  @Inject
  private DeviceDAO deviceDAO;

  @SuppressWarnings("CdiInjectionPointsInspection")
  @Inject
  private GenericProfileDAO genericProfileDAO;

  @SuppressWarnings("CdiInjectionPointsInspection")
  @Inject
  protected MdmSystemConfiguration mdmSystemConfiguration;

  @Inject
  public void setSessionInformation(SessionInformation sessionInformation) {
    this.sessionInformation = sessionInformation;
  }

  @Inject
  public void setProfileGateway(IosProfileDAO profileGateway) {
    // The same DAO is kept twice: once as the raw base-class DAO the superclass uses, and once
    // typed so this class can call iOS-specific queries.
    profileDAO = (AbstractManagedObjectDAO) profileGateway;
    iosProfileDAO = profileGateway;
  }

  @PostConstruct
  public void init() {
    // The logger is set after injection, so it is only usable once the container has called init.
    LOGGER = Logger.getLogger(IosProfileService.class);
  }

  /**
   * Creates an new instance of {@link IosProfile}.
   * @param iosProfileType
   * an instance of the {@link IosProfileType}
   * @return
   * the created instance of {@link IosProfile}.
   */
  public IosProfile create(final IosProfileType iosProfileType) {
    //get the current customer
    Customer currentCustomer = sessionInformation.getCurrentCustomer();
    //create the IosProfile
    IosProfile profile = new IosProfile();
    //set the owner (current customer)
    profile.setCustomer(currentCustomer);
    //set the assignedCustomer (current customer)
    Set<Customer> assignedCustomers = new HashSet<>();
    // The owner is also the only assigned customer, so the new profile is found by lookups that
    // filter on assigned customers.
    assignedCustomers.add(currentCustomer);
    profile.setAssignedCustomers(assignedCustomers);
    //set the IosProfileType
    profile.setIosProfileType(iosProfileType);
    //set the identifier
    String identifier = "com." + "example." + "mdm." + UUID.randomUUID().toString();
    profile.setIosProfileIdentifier(identifier);
    //set an initial version
    profile.setVersion("1");
    return profile;
  }

  /**
   * Gets the IosProfile by profileId.
   * @param profileId
   * the id of the IosProfile.
   * @param withTaskBundlesRefAssignedCustomers
   * Set true when taskbundles of from the parameter collections should be fetched.
   * @param withMdmFileRefFileSegments
   * Set true when mdmFiles of from the parameter collections should be fetched.
   * @param collectionsToFetch
   * the collections to be fetched in a single query.
   * @return
   * the IosProfile identified by profileId
   */
  @Override
  public IosProfile getByManagedObjectIdAndCustomerIdInAssignedCustomers(final Long profileId, final boolean withTaskBundlesRefAssignedCustomers,
      final boolean withMdmFileRefFileSegments, final Object... collectionsToFetch) {
    return iosProfileDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
        profileId, sessionInformation.getCurrentCustomerId(), withTaskBundlesRefAssignedCustomers, withMdmFileRefFileSegments, collectionsToFetch);
  }

  public IosProfile getByIdWithAllReferences(final Long profileId) {
    // Fetches task bundles, file segments, properties and assigned customers in one query,
    // avoiding later lazy loads.
    return getByManagedObjectIdAndCustomerIdInAssignedCustomers(profileId, true, true, ManagedObject_.managedObjectProperties, ManagedObject_.assignedCustomers);
  }

  /**
   * Gets a list of IosProfiles filtered by the given types.
   * @param types
   * used for filtering.
   * @return
   * a list of filtered IosProfiles
   * @throws com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException
   */
  public List<IosProfile> listByType(final List<IosProfileType> types) throws PersistenceOperationException {
    return iosProfileDAO.listByType(sessionInformation.getCurrentCustomerId(), types);
  }

  public List<Long> getListOfIDevicesForManagedObject(final IosProfile profile) {
    // The identifier may contain an email placeholder, so it becomes a "%" pattern before matching
    // installed profiles across users.
    String iosProfileIdentifier = getIdentifierWithReplacedPlaceholder(profile);
    return iosProfileDAO.listDeviceIdsByIdentifierAndCustomerId(iosProfileIdentifier, profile.getCustomer().getCustomerId());
  }

  /**
   * Gets the installed profile with the same iosProfileIdentifier as the given iosProfile.
   *
   * @param profile
   * the iosProfile of which the installed profile is retrieved.
   * @return
   * the installed profile
   */
  public InstalledProfile getInstalledProfileByIdentifier(final IosProfile profile) {
    String iosProfileIdentifier = getIdentifierWithReplacedPlaceholder(profile);
    return iosProfileDAO.getInstalledProfileByIdentifier(iosProfileIdentifier, profile.getCustomer().getCustomerId());
  }

  public List<InstalledProfile> getInstalledProfilesByIdentifier(final IosProfile profile) {
    String iosProfileIdentifier = getIdentifierWithReplacedPlaceholder(profile);
    return iosProfileDAO.getInstalledProfilesByIdentifier(iosProfileIdentifier, profile.getCustomer().getCustomerId());
  }

  /**
   * Replaces the placeholder "%_EMAILADDRESS_%" in the Profile-Identifier with "%".
   */
  protected String getIdentifierWithReplacedPlaceholder(IosProfile profile)
  {
    String iosProfileIdentifier = profile.getIosProfileIdentifier();
    // replaceAll treats the first argument as a regex; this pattern has no special characters, so
    // it matches literally. Example: "com.x.%_EMAILADDRESS_%" becomes "com.x.%". A null identifier
    // throws NullPointerException.
    iosProfileIdentifier = iosProfileIdentifier.replaceAll("%_EMAILADDRESS_%", "%");
    return iosProfileIdentifier;
  }

  public boolean policiesForUnassignExists() {
    return deviceDAO.policiesForUnassignExists(sessionInformation.getCurrentCustomerId(), OsPlatform.ios);
  }

  public boolean profilesForUninstallExists() {
    return deviceDAO.checkProfileForUninstallExists(sessionInformation.getCurrentCustomerId(), OsPlatform.ios);
  }

  /**
   * Finds those of the given VPN payload uuids that are referenced by any app.
   *
   * @param uuids
   *          A set of uuids
   * @return A list of the referenced uuids (could be empty)
   */
  public List<String> findVpnPayloadReferencedByAnyApp(Set<String> uuids) {
    return iosProfileDAO.listVpnPayloadReferencedByAnyApp(uuids);
  }
  /**
   * Load all apps that are associated with any of the identifiers provided.
   *
   * @param perAppVpnUuids
   *          The identifier set
   * @return A list of all associated apps
   */
  public List<ManagedObject> findAppsReferencingPerAppVpn(Set<String> perAppVpnUuids) {
    return iosProfileDAO.listAppsReferencingPerAppVpn(perAppVpnUuids);
  }

  /**
   * Load the contents of a profile.
   *
   * @param profile
   *          The db instance
   * @return {@link MobileConfig}
   */
  public MobileConfig loadMobileConfig(final IosProfile profile) {
    MobileConfig mobileConfig = null;

    // Only configuration and userConfiguration profiles carry a plist file; other types and null
    // input return null. A profile with a null type throws NullPointerException here.
    if (profile != null && (profile.getIosProfileType().equals(IosProfileType.configuration) ||
        profile.getIosProfileType().equals(IosProfileType.userConfiguration))) {
      MdmFileInputStream in = null;
      // Starts as an empty array so the finally block can always clear it, even if key generation
      // fails.
      byte[] decryptionKey = new byte[0];

      try {
        // get the decryption key
        decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());
        // wrapping the file table in our special input stream
        in = new MdmFileInputStream(profile.getCustomer(), profile.getMdmFile(), decryptionKey);
        // read out the profile data
        byte[] data = IOUtils.toByteArray(in);
        // parse the plist
        mobileConfig = MobileConfig.fromPlist(data);
        // The description is taken from the database record, overriding any description parsed
        // from the plist.
        mobileConfig.setDescription(profile.getDescription());
      }
      catch (Exception e) {
        // Any read, decrypt or parse failure is logged and yields null rather than an exception,
        // so callers must handle null.
        LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
        mobileConfig = null;
      }
      finally {
        // clean decryption key from memory
        CommonUtilities.clearByteArrays(decryptionKey);

        if (in != null) {
          IOUtils.closeQuietly(in);
        }
      }
    }

    return mobileConfig;
  }

  public List<Long> findProfileIdsOfInstalledProfiles() {
    return iosProfileDAO.findProfileIdsOfInstalledProfiles(sessionInformation.getCurrentCustomerId(), OsPlatform.ios);
  }

  public InstalledProfile getInstalledProfileById(Long installedProfileId) {
    return iosProfileDAO.getInstalledProfileById(installedProfileId, sessionInformation.getCurrentCustomerId());
  }

  @Override
  public AbstractManagedObjectDAO<IosProfile> getManagedObjectDAO() {
    // Unchecked cast from the raw DAO type; it returns the same instance stored by
    // setProfileGateway.
    return (AbstractManagedObjectDAO) iosProfileDAO;
  }

  public Optional<Long> getIosProfileIdByIdentifier(String profileIdentifier) {
    // Looks up through the generic profile DAO, so the id comes from any profile type with this
    // identifier in the current customer.
    return genericProfileDAO.getManagedObjectIdByProfileIdentifier(sessionInformation.getCurrentCustomerId(), profileIdentifier);
  }
}
