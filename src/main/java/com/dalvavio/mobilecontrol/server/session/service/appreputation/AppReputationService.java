/*
 * Session-aware facade over the app reputation DAO. Most reads are limited to the current customer
 * taken from the injected session, while save passes straight through and delete records the
 * logged-in user name. create builds an unsaved reputation owned by and assigned to the current
 * customer, which save can later persist with a modifier name. The reference lookups combine
 * profile references with those from iOS network usage rules. The two auto-update finders regroup
 * raw DAO rows into profile-to-device maps.
 */
package com.dalvavio.mobilecontrol.server.session.service.appreputation;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.AppReputationIsAssignedToComplianceCriteriaSetException;
import com.dalvavio.mobilecontrol.server.commons.exception.AppReputationIsAssignedToProfileException;
import com.dalvavio.mobilecontrol.server.commons.exception.AssignedCustomerInconsistencyException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({ DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class })
public class AppReputationService implements Serializable {

  // default serial version UID
  private static final long serialVersionUID = -433327076490332736L;

  @Inject
  private SessionInformation sessionInformation;

  @Inject
  private AppReputationDAO appReputationDAO;

  // Returns only the current customer's reputations for the platform, because the customer id
  // comes from the session and never from the caller.
  public List<AppReputation> listByPlatform(OsPlatform osPlatform) {
    return this.appReputationDAO.list(this.sessionInformation.getCurrentCustomerId(), osPlatform);
  }

  /**
   *
   *
   * @param appReputationId the app reputation's id to load
   * @param collectionsToFetch the app reputation's collections to fetch
   * @return the app reputation with the given id along with the given collections fetched
   *         of the current customer or <code>null</code> if there is none
   */
  public AppReputation get(Long appReputationId, Object... collectionsToFetch) {
    // The session's customer id is passed with the requested id, so per the javadoc a reputation
    // belonging to another customer yields null.
    return this.appReputationDAO.find(appReputationId, this.sessionInformation.getCurrentCustomerId(), collectionsToFetch);
  }

  public void save(AppReputation appRep, String modifier) throws ConcurrentModificationException,
      PersistenceOperationException, NonUniqueException, ObjectNotFoundException,
      AssignedCustomerInconsistencyException {
    // Hands the reputation and modifier name straight to the DAO, whose checked exceptions
    // propagate to the caller.
    this.appReputationDAO.save(appRep, modifier);
  }

  public void delete(AppReputation appReputation) throws AppReputationIsAssignedToProfileException,
                                                          AppReputationIsAssignedToComplianceCriteriaSetException {
    // The modifier recorded for the deletion is always the session's logged-in user name rather
    // than a value from the caller.
    this.appReputationDAO.delete(appReputation, this.sessionInformation.getLoggedInUserName());
  }

  // Builds a new, unsaved reputation whose owner and only assigned customer are both the current
  // customer, with the given platform and a size starting at 0.
  public AppReputation create(OsPlatform platform) {
    Customer currentCustomer = this.sessionInformation.getCurrentCustomer();
    AppReputation appReputation = new AppReputation();
    appReputation.setCustomer(currentCustomer);
    Set<Customer> assignedCustomers = new HashSet<Customer>();
    assignedCustomers.add(currentCustomer);
    appReputation.setAssignedCustomers(assignedCustomers);
    appReputation.setPlatform(platform);
    appReputation.setSize(0L);
    return appReputation;
  }

  // Sums two separate DAO counts; for example, 2 profile references plus 1 iOS network usage rule
  // reference gives 3.
  public int countProfileReferences(AppReputation appReputation){
    return this.appReputationDAO.countProfileReferences(appReputation)
        + this.appReputationDAO.countProfileReferencesForIosNetworkUsageRules(appReputation);
  }

  public List<ManagedObject> selectProfileReferences(AppReputation appReputation){
    List<ManagedObject> tmpList = this.appReputationDAO.selectProfileReferences(appReputation);
    // Appends the network usage rule references to the list the DAO returned, so that list must be
    // mutable. An object returned by both queries appears twice.
    tmpList.addAll(this.appReputationDAO.selectProfileReferencesForIosNetworkUsageRules(appReputation));
    return tmpList;
  }

  public List<ComplianceCriteriaSet> selectComplianceCriteriaSetReferences(AppReputation appReputation){
    return this.appReputationDAO.selectComplianceCriteriaSetReferences(appReputation);
  }

  public Map<Long, List<Long>> findDevicesAndAndroidProfilesForAutoUpdate(Long appGroupId) {
    // Each row is read as the device id at index 0 and the profile id at index 1, matching the
    // casts in the grouping below.
    List<Object[]> deviceIdsAndProfileIds = appReputationDAO.selectDeviceIdAndProfileIdByAppreputationJoinAndroidprofileJoinInstalledProfile(sessionInformation.getCurrentCustomerId(), appGroupId);

    // Groups device ids under their profile id while keeping row order; for example, rows [10,5],
    // [11,5] and [12,7] give {5=[10,11], 7=[12]}. A row value that is not a Long fails with
    // ClassCastException.
    return deviceIdsAndProfileIds.stream().collect(Collectors.groupingBy(ids -> (Long)ids[1], Collectors.mapping(ids -> (Long)ids[0], Collectors.toList())));
  }

  public Map<Long, List<Long>> findDevicesAndIosProfilesForAutoUpdate(Long appGroupId) {
    List<Object[]> deviceIdsAndProfileIds = appReputationDAO.selectDeviceIdAndProfileIdByAppreputationJoinIosprofileJoinInstalledProfile(sessionInformation.getCurrentCustomerId(), appGroupId);

    // Applies the same profile-to-devices regrouping as the Android variant to the rows from the
    // iOS profile query.
    return deviceIdsAndProfileIds.stream().collect(Collectors.groupingBy(ids -> (Long)ids[1], Collectors.mapping(ids -> (Long)ids[0], Collectors.toList())));
  }
}
