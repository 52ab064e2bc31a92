/*
 * Pages Apple DEP device data for one customer from the DEP webservice into local AppleDepDevice
 * entities, in two modes: a full listing through fetchDevices and an incremental change feed
 * through syncDevices. Each mode asks for a page by cursor and then requests detailed info for its
 * serials. It drops devices whose family or response status is not allowed, then creates or
 * updates each entity, links it to a managed device with the same serial, and saves it. Devices
 * that qualify are batch-assigned the default profiles, and the page's cursor is stored as a
 * customer property. verifyDefaultProfileConsistency re-defines a default profile the webservice
 * no longer knows and returns the UUID to use.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepInvalidServerTokenException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepSessionExpiredException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DetailedDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.SyncedDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DefineAndAssignProfileResponse;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Methods default to running without a transaction; the two page methods and
 * verifyDefaultProfileConsistency are marked REQUIRES_NEW, so each page's saves and cursor update
 * share one transaction of their own.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AppleDepDeviceService {

	private static final Logger LOGGER = Logger.getLogger(AppleDepDeviceService.class);

	// Paired with NOT_FOUND_CODE in isNotFoundException; the status code and the Apple error key
	// must both match.
	private static final String NOT_FOUND = "NOT_FOUND";
	private static final int NOT_FOUND_CODE = 404;

	// Paired with FORBIDDEN_CODE in isForbiddenException in the same way.
	private static final String FORBIDDEN = "FORBIDDEN";
	private static final int FORBIDDEN_CODE = 403;

	// Families accepted by isDepDeviceAllowed, compared ignoring case.
	protected static final String[] ALLOWED_DEP_DEVICE_FAMILIES = new String[] { "iPhone", "iPad", "iPod", "Mac" };

	@Inject
	private AppleDepDeviceDAO appleDepDeviceDAO;

	// Looks up locally stored DEP profiles by UUID within a customer; also persists a redefined
	// default profile.
	@Inject
	private AppleDepProfileDAO appleDepProfileGateway;

	@Inject
	private CustomerDAO customerDAO;

	// Remote DEP calls: syncDevices, fetchDevices, getDetailedDevices, assignProfile, fetchProfile
	// and defineProfile.
	@Inject
	private AppleDepWebserviceInterface appleDepWebservice;

	@Inject
	private DeviceDAO deviceDAO;


	/**
	 * @return true if we are not yet finished with retrieving all devices, false if we are done
	 * @throws AppleDepWebserviceException
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public boolean synchronizeNextAmountOfAppleDepDevices(AuthDTO authDTO, Customer customer, String cursor,
			String defaultProfileUUID, String defaultMacProfileUUID) throws AppleDepWebserviceException {
		Long customerId = customer.getCustomerId();

		try {
			// Returns one page of change events, the cursor for the next page and whether more
			// pages remain.
			DepDevicesWithCursor<SyncedDepDevice> syncedDevices = appleDepWebservice.syncDevices(authDTO, cursor);
			List<SyncedDepDevice> depDevicesUnfiltered = syncedDevices.getDepDevices();

			// order by opDate ascending, the latest change for every device is kept
			Comparator<SyncedDepDevice> byOperationDate = (o1, o2) -> o1.getOpDate()
					.compareTo(o2.getOpDate());
			// Sorting ascending by operation date lets the map below keep only the newest event
			// per serial, e.g. "added" at t1 then "deleted" at t2 for serial S leaves only the
			// "deleted" event.
			depDevicesUnfiltered = depDevicesUnfiltered.stream().sorted(byOperationDate).collect(Collectors.toList());

			// we now have a map of devices with later changes overwriting older ones
			Map<String, SyncedDepDevice> serialToDepDeviceMap = new HashMap<>();
			// Keyed by serial number, so a serial appears once no matter how many events the page
			// held for it.
			depDevicesUnfiltered.stream()
					.forEach(syncedDepDevice -> serialToDepDeviceMap.put(syncedDepDevice.getSerialNumber(), syncedDepDevice));

			// fetch the detailed device info for all synced devices (except for the deleted ones)
			// by this we know which of the listed devices are actually allowed to be managed in MCS
			List<String> serialNumbersForDetailedRequest = serialToDepDeviceMap.values().stream()
					.filter(depDevice -> !"deleted".equalsIgnoreCase(depDevice.getOpType()))
					.map(depDevice -> depDevice.getSerialNumber())
					.distinct()
					.collect(Collectors.toList());

			// The remote call is skipped for an empty list; the resulting empty map means only
			// "deleted" events survive collectValidDevices.
			Map<String, DetailedDepDevice> detailedDepDevicesMap = !serialNumbersForDetailedRequest.isEmpty()
					? appleDepWebservice.getDetailedDevices(authDTO, serialNumbersForDetailedRequest)
					: new HashMap<>();

			// now process devices
			// we can exclude the devices we know are not allowed in MCS
			// AND the devices we know have been deleted
			List<SyncedDepDevice> depDevicesToConsider = collectValidDevices(serialToDepDeviceMap, detailedDepDevicesMap);

			// Serials collected here are sent in one assignProfile call per default profile after
			// every entity is saved.
			List<String> serialNumbersForDefaultProfile = new ArrayList<>();
			List<String> serialNumbersForDefaultMacProfile = new ArrayList<>();
			// One timestamp is shared by all devices given a default profile in this page.
			Date profileAssignTime = new Date();

			// Each surviving event is either added/modified or deleted; events with any other op
			// type fall through both branches and are ignored.
			for (SyncedDepDevice depDevice : depDevicesToConsider) {
				AppleDepDevice appleDepDevice = null;

				// collectValidDevices kept non-deleted events only if their detailed entry exists,
				// so detailedDepDevice is not null here.
				if ("added".equalsIgnoreCase(depDevice.getOpType()) || "modified".equalsIgnoreCase(depDevice.getOpType())) {

					// do we have a default profile we can assign to this device?
					DetailedDepDevice detailedDepDevice = detailedDepDevicesMap.get(depDevice.getSerialNumber());
					// A profile status of "removed" is treated as having no profile, so the stale
					// UUID is not resolved to a local profile.
					String profileUUID = "removed".equals(detailedDepDevice.getProfileStatus()) ? null : detailedDepDevice.getProfileUUID();
					AppleDepProfile appleDepProfile = appleDepProfileGateway.findByUUID(profileUUID, customer.getCustomerId());

					// assign default profile for appropriate device type if it is not assigned yet
					boolean isDefaultProfile = false;
					// A default replaces the profile found above only when Apple reports status
					// "empty" and the matching default UUID is set: Mac devices get the Mac
					// default, every other allowed family gets the general one.
					if ("empty".equals(detailedDepDevice.getProfileStatus()) && "Mac".equalsIgnoreCase(detailedDepDevice.getDeviceFamily())
							&& StringUtils.isNotEmpty(defaultMacProfileUUID)) {
						appleDepProfile = appleDepProfileGateway.findByUUID(defaultMacProfileUUID, customer.getCustomerId());
						serialNumbersForDefaultMacProfile.add(detailedDepDevice.getSerialNumber());
						isDefaultProfile = true;
					} else if ("empty".equals(detailedDepDevice.getProfileStatus()) && !"Mac".equalsIgnoreCase(detailedDepDevice.getDeviceFamily())
							&& StringUtils.isNotEmpty(defaultProfileUUID)) {
						appleDepProfile = appleDepProfileGateway.findByUUID(defaultProfileUUID, customer.getCustomerId());
						serialNumbersForDefaultProfile.add(detailedDepDevice.getSerialNumber());
						isDefaultProfile = true;
					}

					// Lookup is scoped to this customer, so the same serial under another customer
					// is treated as new here.
					appleDepDevice = appleDepDeviceDAO.findBySerialNumberAndCustomerId(depDevice.getSerialNumber(), customerId);

					if (appleDepDevice == null) {
						// create and transferData both copy Apple's profile status onto the
						// entity.
						appleDepDevice = create(detailedDepDevice, customer, appleDepProfile);
					} else {
						transferData(detailedDepDevice, appleDepProfile, appleDepDevice, customer);
					}

					// Must follow create/transferData, otherwise Apple's "empty" status would
					// overwrite the "assigned" status set for a default profile.
					setAppleDepMembersForDefaultProfile(profileAssignTime, appleDepDevice, isDefaultProfile);
					setDeviceEntityIfExist(customer, detailedDepDevice, appleDepDevice);
					// Saved as "system" in this page's transaction.
					appleDepDeviceDAO.save(appleDepDevice, "system");

				} else if ("deleted".equalsIgnoreCase(depDevice.getOpType())) {

					// Deleting an unknown serial is a no-op; only an entity owned by this customer
					// is removed.
					appleDepDevice = appleDepDeviceDAO.findBySerialNumberAndCustomerId(depDevice.getSerialNumber(), customerId);
					if (appleDepDevice != null && appleDepDevice.getCustomer().getCustomerId().equals(customer.getCustomerId())) {
						appleDepDeviceDAO.delete(appleDepDevice, "system");
					}
				}
			}

			// Runs after all entities are saved with status "assigned"; if this remote call fails,
			// the exception leaves the cursor unsaved.
			if (!serialNumbersForDefaultProfile.isEmpty() && StringUtils.isNotEmpty(defaultProfileUUID)) {
				appleDepWebservice.assignProfile(authDTO, defaultProfileUUID, serialNumbersForDefaultProfile);
			}

			if (!serialNumbersForDefaultMacProfile.isEmpty() && StringUtils.isNotEmpty(defaultMacProfileUUID)) {
				appleDepWebservice.assignProfile(authDTO, defaultMacProfileUUID, serialNumbersForDefaultMacProfile);
			}

			// everything went well so far, we want to persist the new cursor
			customerDAO.insertOrUpdateCustomerPropertyInRunningTransaction(customer.getCustomerId(), "apple.dep.deviceSyncCursor",
					syncedDevices.getCursor(), "system");

			// The new cursor is written only after every step above succeeded, so a failed page is
			// retried from the old cursor.
			return syncedDevices.isMoreToFollow();
		} catch (AppleDepInvalidServerTokenException e) {
			throw new AppleDepWebserviceException("Server token is invalid", e);
		} catch (AppleDepSessionExpiredException e) {
			throw new AppleDepWebserviceException(
					"Session expired while processing - thank you apple we can't recover and have to retry", e);
		}
	}

	// Keeps every "deleted" event, because no detailed info was requested for it, plus any other
	// event whose detailed entry passes isDepDeviceAllowed; a serial missing from the detailed map
	// yields null and is dropped.
	List<SyncedDepDevice> collectValidDevices(Map<String, SyncedDepDevice> serialToDepDeviceMap,
			Map<String, DetailedDepDevice> detailedDepDevicesMap) {
		List<SyncedDepDevice> depDevicesToConsider = serialToDepDeviceMap.values().stream()
				.filter(depDevice -> "deleted".equalsIgnoreCase(depDevice.getOpType())
						|| isDepDeviceAllowed(detailedDepDevicesMap.get(depDevice.getSerialNumber())))
				.collect(Collectors.toList());

		return depDevicesToConsider;
	}

	// Reads the default profile UUID stored under the given property key; an empty or missing
	// value is returned unchanged without any remote call. Otherwise it returns the stored UUID if
	// the webservice still has the profile, or the UUID of a newly defined copy.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public String verifyDefaultProfileConsistency(AuthDTO authDTO, Customer customer, String defaultProfilePropKey)
			throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
		String defaultProfileUUID = customerDAO.getCustomerPropertyValueByCustomerIdAndPropKey(customer.getCustomerId(),
				defaultProfilePropKey);

		if (StringUtils.isNotEmpty(defaultProfileUUID)) {
			try {
				// The fetched profile is discarded; the call serves only as an existence check.
				appleDepWebservice.fetchProfile(authDTO, defaultProfileUUID);
			} catch (AppleDepWebserviceException e) {
				// Only 404/NOT_FOUND and 403/FORBIDDEN trigger a resend; any other webservice
				// error is logged and rethrown.
				if (isNotFoundException(e) || isForbiddenException(e)) {
					LOGGER.info("Apple webservice is missing the default profile for this account, trying to re-send it");
					String profileUUID = null;
					try {
						AppleDepProfile defaultProfile = appleDepProfileGateway.findByUUID(defaultProfileUUID, customer.getCustomerId());
						// The stored profile JSON is Base64-encoded; it is decoded, sent again via
						// defineProfile, and Apple returns a new UUID.
						DepProfile depProfileJson = JSONTools.fromJsonB64(defaultProfile.getJson(), DepProfile.class);
						DefineAndAssignProfileResponse response = appleDepWebservice.defineProfile(authDTO, depProfileJson);
						profileUUID = response.getProfileUUID();

						// The local profile entity takes the new UUID so later findByUUID calls
						// with that UUID find it.
						defaultProfile.setProfileUUID(profileUUID);
						defaultProfile.setJson(JSONTools.toJsonStringB64(depProfileJson));

						appleDepProfileGateway.saveInRunningTranscation(defaultProfile, "system");
						// update the customer property to point to the new profile id
						customerDAO.insertOrUpdateCustomerProperty(customer.getCustomerId(), defaultProfilePropKey, profileUUID,
								"system");
						LOGGER.info("re-sending the Apple DEP default profile was successful");
						return profileUUID;
					} catch (Exception resyncException) {
						LOGGER.error("could not re-send default Apple DEP profile to Apple DEP webservice");
						throw resyncException;
					}
				} else {
					LOGGER.error("could not fetch default profile for Apple DEP devices and received unhandled error: " + e.getMessage());
					throw e;
				}
			}
		}

		return defaultProfileUUID;
	}

	// Both must match, e.g. a 404 with a different Apple error key returns false.
	protected boolean isNotFoundException(AppleDepWebserviceException e) {
		return NOT_FOUND_CODE == e.getHttpStatusCode() && NOT_FOUND.equals(e.getAppleErrorKey());
	}

	protected boolean isForbiddenException(AppleDepWebserviceException e) {
		return FORBIDDEN_CODE == e.getHttpStatusCode() && FORBIDDEN.equals(e.getAppleErrorKey());
	}

	// Changes nothing unless a default profile was chosen; the status becomes "assigned" before
	// the assignProfile call for the page has run.
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	protected void setAppleDepMembersForDefaultProfile(Date profileAssignTime, AppleDepDevice appleDepDevice, boolean isDefaultProfile) {
		if (isDefaultProfile) {
			appleDepDevice.setProfileStatus("assigned");
			appleDepDevice.setProfileAssignTime(profileAssignTime);
		}
	}

	/**
	 * @return true if we are not yet finished with retrieving all devices, false if we are done
	 * @throws AppleDepWebserviceException
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public boolean fetchNextAmountOfAppleDepDevice(AuthDTO authDTO, Customer customer, String cursor,
			String defaultProfileUUID, String defaultMacProfileUUID) throws AppleDepWebserviceException {
		// Full-listing mode: the page has no op types or dates, so no deduplication is done, and a
		// default profile is chosen when no local profile matches rather than from an "empty"
		// status.
		Long customerId = customer.getCustomerId();

		try {
			// Pages through all devices by cursor; the cursor passed in continues an earlier
			// fetch.
			DepDevicesWithCursor<DepDevice> fetchedDevices = appleDepWebservice.fetchDevices(authDTO, cursor);

			// fetch the detailed device info for all fetched serials
			// by this we know which of the listed devices are actually allowed to be managed in MCS
			List<String> serialNumbersForDetailedRequest = fetchedDevices.getDepDevices().stream()
					.map(depDevice -> depDevice.getSerialNumber()).collect(Collectors.toList());

			// An empty page skips the remote call; every device then fails the allowed check
			// below.
			Map<String, DetailedDepDevice> detailedDepDevicesMap = !serialNumbersForDetailedRequest.isEmpty()
					? appleDepWebservice.getDetailedDevices(authDTO, serialNumbersForDetailedRequest)
					: new HashMap<>();

			// we can exclude the unsupported devices in one fell swoop
			List<DepDevice> depDevicesToConsider = fetchedDevices.getDepDevices().stream()
					.filter(depDevice -> isDepDeviceAllowed(detailedDepDevicesMap.get(depDevice.getSerialNumber())))
					.collect(Collectors.toList());

			List<String> serialNumbersForDefaultProfile = new ArrayList<>();
			List<String> serialNumbersForDefaultMacOsProfile = new ArrayList<>();

			// Shared by all devices given a default profile in this page, as in the sync path.
			Date profileAssignTime = new Date();

			// The filter above required a non-null detailed entry, so detailedDepDevice is never
			// null in this loop.
			for (DepDevice depDevice : depDevicesToConsider) {
				boolean isDefaultProfile = false;
				// do we have a default profile we can assign to this device?
				DetailedDepDevice detailedDepDevice = detailedDepDevicesMap.get(depDevice.getSerialNumber());
				String profileUUID = "removed".equals(detailedDepDevice.getProfileStatus()) ? null : detailedDepDevice.getProfileUUID();
				AppleDepProfile appleDepProfile = appleDepProfileGateway.findByUUID(profileUUID, customer.getCustomerId());

				// A device whose profile UUID is unknown locally, or whose status is "removed",
				// gets the default for its family if that default is configured.
				if (appleDepProfile == null && "Mac".equalsIgnoreCase(detailedDepDevice.getDeviceFamily())
						&& StringUtils.isNotEmpty(defaultMacProfileUUID)) {
					appleDepProfile = appleDepProfileGateway.findByUUID(defaultMacProfileUUID, customer.getCustomerId());
					serialNumbersForDefaultMacOsProfile.add(detailedDepDevice.getSerialNumber());
					isDefaultProfile = true;
				} else if (appleDepProfile == null && !"Mac".equalsIgnoreCase(detailedDepDevice.getDeviceFamily())
						&& StringUtils.isNotEmpty(defaultProfileUUID)) {
					appleDepProfile = appleDepProfileGateway.findByUUID(defaultProfileUUID, customer.getCustomerId());
					serialNumbersForDefaultProfile.add(detailedDepDevice.getSerialNumber());
					isDefaultProfile = true;
				}

				AppleDepDevice appleDepDevice = appleDepDeviceDAO.findBySerialNumberAndCustomerId(depDevice.getSerialNumber(), customerId);

				if (appleDepDevice == null) {
					appleDepDevice = create(detailedDepDevice, customer, appleDepProfile);
				} else {
					transferData(detailedDepDevice, appleDepProfile, appleDepDevice, customer);
				}

				// Must follow create/transferData so "assigned" is not overwritten by Apple's
				// status.
				setAppleDepMembersForDefaultProfile(profileAssignTime, appleDepDevice, isDefaultProfile);
				setDeviceEntityIfExist(customer, detailedDepDevice, appleDepDevice);

				appleDepDeviceDAO.save(appleDepDevice, "system");
			}

			// Batched after the loop, one call per default profile, as in
			// synchronizeNextAmountOfAppleDepDevice.
			if (!serialNumbersForDefaultProfile.isEmpty() && StringUtils.isNotEmpty(defaultProfileUUID)) {
				appleDepWebservice.assignProfile(authDTO, defaultProfileUUID, serialNumbersForDefaultProfile);
			}

			if (!serialNumbersForDefaultMacOsProfile.isEmpty() && StringUtils.isNotEmpty(defaultMacProfileUUID)) {
				appleDepWebservice.assignProfile(authDTO, defaultMacProfileUUID, serialNumbersForDefaultMacOsProfile);
			}

			// While pages remain, only the fetch cursor is kept and the sync cursor removed; after
			// the last page, the final cursor becomes the sync cursor and the fetch cursor is
			// removed, so the next run switches to incremental sync.
			if (!fetchedDevices.isMoreToFollow()) {
				// save cursor for the next sync process
				customerDAO.insertOrUpdateCustomerPropertyInRunningTransaction(customer.getCustomerId(), "apple.dep.deviceSyncCursor",
						fetchedDevices.getCursor(), "system");
				// all available devices have been fetched, delete the fetch cursor
				customerDAO.deleteAllPropertiesLike(customer.getCustomerId(), "apple.dep.deviceFetchCursor");
			} else {
				// we are not finished with fetching all available devices yet, persist the latest cursor so that the next fetch call
				// can continue from this point onwards
				customerDAO.insertOrUpdateCustomerPropertyInRunningTransaction(customer.getCustomerId(), "apple.dep.deviceFetchCursor",
						fetchedDevices.getCursor(), "system");
				// delete cursor for the next sync process
				customerDAO.deleteAllPropertiesLike(customer.getCustomerId(), "apple.dep.deviceSyncCursor");
			}

			// True tells the caller to request another page with the stored fetch cursor.
			return fetchedDevices.isMoreToFollow();
		} catch (AppleDepInvalidServerTokenException e) {
			throw new AppleDepWebserviceException("Server token is invalid", e);
		} catch (AppleDepSessionExpiredException e) {
			throw new AppleDepWebserviceException(
					"Session expired while processing - thank you apple we can't recover and have to retry", e);
		}
	}

	// Mac family maps to macos and every other family to ios. The lookup runs only while no
	// managed device is linked, so an existing link is never replaced here, and the lookup result
	// may itself be null.
	void setDeviceEntityIfExist(Customer customer, DetailedDepDevice detailedDepDevice, AppleDepDevice appleDepDevice) {
		OsPlatform osPlatform = "Mac".equalsIgnoreCase(detailedDepDevice.getDeviceFamily()) ? OsPlatform.macos : OsPlatform.ios;

		if (appleDepDevice.getDevice() == null) {
			appleDepDevice.setDevice(deviceDAO.getFirstBySerialAndCustomerId("SerialNumber", appleDepDevice.getSerialNumber(),
					customer.getCustomerId(), osPlatform));
		}
	}

	// Builds a new entity keyed by serial and customer from the detailed info and the given
	// profile; it is not saved here.
	public AppleDepDevice create(DetailedDepDevice depDevice, Customer customer, AppleDepProfile appleDepProfile) {
		Date profileAssignTime = getDateFromZonedDateTimeString(depDevice.getProfileAssignTime());
		Date profilePushTime = getDateFromZonedDateTimeString(depDevice.getProfilePushTime());
		Date deviceAssignedDate = getDateFromZonedDateTimeString(depDevice.getDeviceAssignedDate());

		return new AppleDepDevice(new AppleDepDevicePK(depDevice.getSerialNumber(), customer), depDevice.getModel(),
				depDevice.getDescription(), depDevice.getColor(), depDevice.getAssetTag(), depDevice.getProfileStatus(), profileAssignTime,
				profilePushTime, deviceAssignedDate, depDevice.getDeviceAssignedBy(), appleDepProfile, depDevice.getDeviceFamily(),
				depDevice.getOs());
	}

	// Null stays null; a non-null value must be in ISO zoned date-time form, otherwise
	// ZonedDateTime.parse throws DateTimeParseException.
	private Date getDateFromZonedDateTimeString(String zonedDateTimeString) {
		return zonedDateTimeString != null ? Date.from(ZonedDateTime.parse(zonedDateTimeString).toInstant()) : null;
	}

	// Overwrites the listed fields with Apple's values, including nulls; the profile passed in
	// replaces the entity's profile even when it is null.
	public void transferData(DetailedDepDevice depDevice, AppleDepProfile appleDepProfile, AppleDepDevice appleDepDevice,
			Customer customer) {
		LOGGER.debug("transferData()");
		Date profileAssignTime = getDateFromZonedDateTimeString(depDevice.getProfileAssignTime());
		Date profilePushTime = getDateFromZonedDateTimeString(depDevice.getProfilePushTime());
		Date deviceAssignedDate = getDateFromZonedDateTimeString(depDevice.getDeviceAssignedDate());

		appleDepDevice.setModel(depDevice.getModel());
		appleDepDevice.setDescription(depDevice.getDescription());
		appleDepDevice.setColor(depDevice.getColor());
		appleDepDevice.setAssetTag(depDevice.getAssetTag());
		appleDepDevice.setProfileStatus(depDevice.getProfileStatus());
		appleDepDevice.setProfileAssignTime(profileAssignTime);
		appleDepDevice.setProfilePushTime(profilePushTime);
		appleDepDevice.setDeviceAssignedDate(deviceAssignedDate);
		appleDepDevice.setDeviceAssignedBy(depDevice.getDeviceAssignedBy());
		appleDepDevice.setDepProfile(appleDepProfile);
		appleDepDevice.setOs(depDevice.getOs());

		// reset all connections to other entities if customer has changed
		if (!appleDepDevice.getCustomer().getCustomerId().equals(customer.getCustomerId())) {
			appleDepDevice.setId(new AppleDepDevicePK(appleDepDevice.getSerialNumber(), customer));
			appleDepDevice.setDevice(null);
		}
	}

	// Delegates to the DAO, which receives the whole customer entity.
	public void deleteAllForCustomer(Customer customer) {
		appleDepDeviceDAO.deleteAllForCustomer(customer);
	}

	// Delegates to the DAO, which receives the key and value as given.
	public void setCustomerProperty(Long customerId, String propKey, String propValue) {
		appleDepDeviceDAO.setCustomerProperty(customerId, propKey, propValue);
	}

	// Requires a detailed entry, a response status of SUCCESS ignoring case, and a family in
	// ALLOWED_DEP_DEVICE_FAMILIES, e.g. family "ipad" passes and "AppleTV" fails.
	public boolean isDepDeviceAllowed(DetailedDepDevice depDevice) {
		return depDevice != null && "SUCCESS".equalsIgnoreCase(depDevice.getResponseStatus())
				&& StringUtils.equalsAnyIgnoreCase(depDevice.getDeviceFamily(), ALLOWED_DEP_DEVICE_FAMILIES);
	}
}
