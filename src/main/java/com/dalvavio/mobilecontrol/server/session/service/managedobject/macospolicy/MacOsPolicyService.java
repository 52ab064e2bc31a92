package com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * CDI service for macOS policies, scoped to the current session customer; it mirrors the iOS
 * profile service but uses the macOS platform.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class MacOsPolicyService extends AbstractProfileService<MacOsPolicy> implements Serializable {

  private static final long serialVersionUID = 4520723063155236838L;

  private MacOsPolicyDAO macOsPolicyDAO;

  @SuppressWarnings("CdiInjectionPointsInspection")
  @Inject
  private DeviceDAO deviceDAO;

  public MacOsPolicyService() {
  }

  @Inject
  public void setSessionInformation(SessionInformation sessionInformation) {
    this.sessionInformation = sessionInformation;
  }

  @Inject
  public void setProfileGateway(MacOsPolicyDAO policyGateway) {
    // Stored both as the raw base DAO for the superclass and typed for macOS-specific queries.
    profileDAO = (AbstractManagedObjectDAO) policyGateway;
    macOsPolicyDAO = policyGateway;
  }

  /**
   * Creates an new instance of {@link MacOsPolicy}.
   *
   * @param macOsPolicyType
   *          an instance of the {@link MacOsPolicyType}
   * @return the created instance of {@link MacOsPolicy}.
   */
  public MacOsPolicy create(final MacOsPolicyType macOsPolicyType) {
    // get the current customer
    Customer currentCustomer = sessionInformation.getCurrentCustomer();
    MacOsPolicy policy = new MacOsPolicy();
    // set the owner (current customer)
    policy.setCustomer(currentCustomer);
    // set the assignedCustomer (current customer)
    Set<Customer> assignedCustomers = new HashSet<>();
    // The owner is the sole assigned customer, so assigned-customer lookups can find the new
    // policy.
    assignedCustomers.add(currentCustomer);
    policy.setAssignedCustomers(assignedCustomers);
    // set the MacOsPolicyType
    policy.setMacOsPolicyType(macOsPolicyType);
    // set the identifier
    String identifier = "com." + "example." + "mdm." + UUID.randomUUID().toString();
    policy.setMacOsPolicyIdentifier(identifier);
    // set an initial version
    policy.setVersion("1");
    return policy;
  }

  /**
   * Gets the MacOsPolicy by policyId
   * 
   * @param policyId
   *          the id of the MacOsPolicy.
   * @param withTaskBundlesRefAssignedCustomers
   *          Set true when taskbundles of from the parameter collections should be fetched.
   * @param withMdmFileRefFileSegments
   *          Set true when mdmFiles of from the parameter collections should be fetched.
   * @param collectionsToFetch
   *          the collections to be fetched in a single query.
   * @return the macOsPolicy identified by policyId
   */
  @Override
  public MacOsPolicy getByManagedObjectIdAndCustomerIdInAssignedCustomers(final Long policyId, final boolean withTaskBundlesRefAssignedCustomers,
      final boolean withMdmFileRefFileSegments,
      final Object... collectionsToFetch) {
    return macOsPolicyDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
        policyId, sessionInformation.getCurrentCustomerId(), withTaskBundlesRefAssignedCustomers, withMdmFileRefFileSegments, collectionsToFetch);
  }

  /**
   * Gets a list of MacOsPolicies filtered by the given types.
   * 
   * @param types
   *          used for filtering.
   * @return a list of filtered MacOsPolicies
   * @throws com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException
   */
  public List<MacOsPolicy> listByType(final List<MacOsPolicyType> types) throws PersistenceOperationException {
    return macOsPolicyDAO.listByType(sessionInformation.getCurrentCustomerId(), types);
  }

  public List<Long> getListOfIDevicesForManagedObject(final MacOsPolicy policy) {
    String macOsPolicyIdentifier = getIdentifierWithReplacedPlaceholder(policy);
    // Device ids are matched against the owner's customer id, not the session customer.
    return macOsPolicyDAO.listDeviceIdsByIdentifierAndCustomerId(macOsPolicyIdentifier, policy.getCustomer().getCustomerId());
  }

  /**
   * Gets the installed profile with the same macOsPolicyIdentifier as the given macOsPolicy.
   *
   * @param policy
   *          the macOsPolicy of which the installed policy is retrieved.
   * @return the installed profile
   */
  public InstalledProfile getInstalledProfileByIdentifier(final MacOsPolicy policy) {
    String macOsPolicyIdentifier = getIdentifierWithReplacedPlaceholder(policy);
    return macOsPolicyDAO.getInstalledProfileByIdentifier(macOsPolicyIdentifier, policy.getCustomer().getCustomerId());
  }

  public List<InstalledProfile> getInstalledPoliciesByIdentifier(final MacOsPolicy policy) {
    // Identifiers with the email placeholder match every per-user variant through the "%"
    // wildcard.
    String macOsPolicyIdentifier = getIdentifierWithReplacedPlaceholder(policy);
    return macOsPolicyDAO.getInstalledProfilesByIdentifier(macOsPolicyIdentifier, policy.getCustomer().getCustomerId());
  }

  /**
   * Replaces the placeholder "%_EMAILADDRESS_%" in the Policy-Identifier with "%".
   */
  protected String getIdentifierWithReplacedPlaceholder(final MacOsPolicy policy)
  {
    String macOsPolicyIdentifier = policy.getMacOsPolicyIdentifier();
    // The regex has no metacharacters, so it matches literally; "a.%_EMAILADDRESS_%" becomes
    // "a.%". A null identifier throws NullPointerException.
    macOsPolicyIdentifier = macOsPolicyIdentifier.replaceAll("%_EMAILADDRESS_%", "%");
    return macOsPolicyIdentifier;
  }

  public boolean checkProfileForUninstallExists() {
    return deviceDAO.checkProfileForUninstallExists(sessionInformation.getCurrentCustomerId(), OsPlatform.macos);
  }

  @Override
  public AbstractManagedObjectDAO<MacOsPolicy> getManagedObjectDAO() {
    // Unchecked cast of the typed DAO back to the raw base type expected by the superclass.
    return (AbstractManagedObjectDAO) macOsPolicyDAO;
  }
}
