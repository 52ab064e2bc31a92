/*
 * Backs a view-scoped settings page that lists DEP enrollment profiles, edits one at a time in a
 * dialog, and pushes the edited set to the DEP webservice and the database on save. init loads
 * device groups, task bundles, the customer's decrypted server token and account details, the
 * stored profiles and the core server SSL certificates, in that order, because loading profiles
 * depends on the server token. The dialog works on the shared pair tmpDepProfile and
 * tmpDepProfileJson: onShowEditDepProfile fills them and the skip-setup-item flags, and
 * onApplyDepProfile writes them back into the in-memory list and select boxes. Deletions are only
 * queued in deletedDepProfiles. Nothing reaches the webservice or the database until
 * onSaveAppleDEPProfilesSettings defines each profile remotely, saves the profiles, unassigns and
 * deletes the queued ones, and reloads everything.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup;

import com.dalvavio.mobilecontrol.server.adminui.appledep.AppleDepSessionBean;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepInvalidServerTokenException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepSessionExpiredException;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepWebserviceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.AccountDetails;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.response.DefineAndAssignProfileResponse;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepProfileService;
import com.dalvavio.mobilecontrol.server.session.service.devicegroup.DeviceGroupService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * Named for EL lookup and view scoped, so dialog edits and pending deletions live as long as the
 * page view; the scope needs a Serializable bean, and the JSON objects built from webservice data
 * sit in transient fields.
 */
@Named("appleDepProfileSettingsBean")
@ViewScoped
public class AppleDepProfileSettingsBean extends AbstractSettingsBean implements Serializable {
    private static final long serialVersionUID = 1185034471509723129L;

    private static final Logger LOGGER = Logger.getLogger(AppleDepProfileSettingsBean.class);

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private DeviceGroupService deviceGroupService;

    @Inject
    private TaskBundleService taskBundleService;

    @Inject
    private AppleDepProfileService appleDepProfileService;

    @Inject
    private AppleDepWebserviceInterface appleDepWebserviceInterface;

    /**
     * Holds the DEP access token; every webservice call here takes its token from it and
     * reauthenticates through it when the session has expired.
     */
    @Inject
    private AppleDepSessionBean depSession;

    /**
     * Profiles shown in the list, filtered to the enabled platforms; the row indexes passed to
     * onShowEditDepProfile and onDeleteDepProfile refer to this list, and it becomes null if
     * loading fails.
     */
    private List<AppleDepProfile> appleDepProfiles;
    /**
     * Transient, so it comes back null after the view state is deserialized; it is rebuilt each
     * time the dialog opens.
     */
    private transient DepProfile tmpDepProfileJson;
    /**
     * The profile being edited or about to be deleted; for an existing profile it is the list
     * element itself, not a copy.
     */
    private AppleDepProfile tmpDepProfile;
    /**
     * Set by onShowEditDepProfile and cleared by apply or close; apply leaves it set when its
     * checks reject the input, so the dialog stays open.
     */
    private boolean showDepProfileDialog;
    private List<SelectItem> selectableDeviceGroups;
    /**
     * Profile UUID of the iOS default, or "0" for none; "0" is the value of the first select item,
     * and on save it removes the customer property instead of storing it.
     */
    private String selectedDefaultProfileId;
    private String selectedDefaultMacOsProfileId;
    /**
     * Dialog selection, resolved to a DeviceGroup through deviceGroupById when the profile is
     * applied.
     */
    private Long selectedDeviceGroupId;
    /**
     * iOS profile select items with the profile UUID as value and "0" as the first, none, entry;
     * apply and delete keep them in step with appleDepProfiles.
     */
    private List<SelectItem> selectableDepProfiles;
    private List<SelectItem> selectableMacOsDepProfiles;
    /**
     * Reset to 0 on apply, so the dialog reopens on its first tab.
     */
    private int appleDepDialogTabviewIndex;
    /**
     * Profiles removed in the UI but not yet unassigned or deleted; onSave handles them after the
     * remaining profiles are saved, and refreshAppleDepProfiles empties the list afterwards.
     */
    List<AppleDepProfile> deletedDepProfiles;
    /**
     * Set by onDeleteDepProfile and cleared by the confirm or cancel handler.
     */
    private boolean showDepProfileDeleteDialog;
    /**
     * Certificates edited in the dialog, held as parsed objects; they are converted to base64 DER
     * strings only when the profile is applied.
     */
    private List<X509Certificate> depSupervisingHostCertificates;
    /**
     * Set when the customer uses a user management mode other than none; when it is false, opening
     * an existing profile switches its user authentication off.
     */
    private boolean allowDepUserAuthentication;

    // values for supplemental pane
    private boolean setupItemAndroid;
    /**
     * A set flag means the matching setup screen is skipped; the flags map one to one onto the
     * skip item strings read in onShowEditDepProfile and written by setupItems.
     */
    private boolean setupItemAppearance;
    private boolean setupItemAppleId;
    private boolean setupItemBiometric;
    private boolean setupItemDiagnostics;
    private boolean setupItemDisplayTone;
    private boolean setupItemLocation;
    private boolean setupItemiCloudStorage;
    private boolean setupItemiMessageAndFaceTime;
    private boolean setupItemOnBoarding;
    private boolean setupItemPasscode;
    private boolean setupItemPayment;
    private boolean setupItemPrivacy;
    private boolean setupItemRestore;
    private boolean setupItemScreenTime;
    private boolean setupItemSimSetup;
    private boolean setupItemSiri;
    private boolean setupItemSoftwareUpdate;
    private boolean setupItemTos;
    private boolean setupItemZoom;
    private boolean setupItemWatchMigration;
    private boolean setupItemKeyboard;
    private boolean setupItemHomeButtonSensitivity;
    private boolean setupItemFileVault;
    private boolean setupItemRegistration;
    private boolean setupItemIcloudDiagnostics;

    /**
     * Set when the push keystore property is missing or its certificate has expired; nothing in
     * this bean resets it.
     */
    private boolean showDepProfileApnsHint;
    /**
     * Device groups by id, filled once in init and used to resolve the dialog selection.
     */
    private Map<Long, DeviceGroup> deviceGroupById;
    private transient ServerToken appleDepServerToken;
    /**
     * Transient like the server token; it supplies the server UUID written into each applied
     * profile.
     */
    private transient AccountDetails appleDepAccountDetails;
    /**
     * Mirrors the session's server token state after a refresh or a reauthentication.
     */
    private boolean appleDepServerTokenInvalid = false;

    /**
     * iOS task bundle select items; the first entry has a null value for none.
     */
    private List<SelectItem> selectableTaskBundles;
    private List<SelectItem> selectableMacOsTaskBundles;
    private Long selectedTaskBundleId;
    /**
     * iOS and macOS task bundles by id, without bundles that have no tasks or whose first task is
     * an enroll transition.
     */
    private Map<Long, TaskBundle> taskBundleById;

    /**
     * Core server SSL certificates keyed by fingerprint; their DER forms become the anchor
     * certificates of every profile applied in the dialog.
     */
    private Map<String, CertInfo> sslCertificates;

    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");

        super.init();

        // device groups
        deviceGroupById = deviceGroupService.listDeviceGroups().stream()
                .collect(Collectors.toMap(DeviceGroup::getDeviceGroupId, Function.identity()));
        // Double quotes in names become two single quotes, so Sales "EU" is shown as Sales ''EU'';
        // the last SelectItem argument asks JSF to escape the label.
        selectableDeviceGroups = deviceGroupById.entrySet().stream()
                .map(e -> new SelectItem(e.getKey(), StringUtils.replace(e.getValue().getName(), "\"", "''"), null, false, true))
                .collect(Collectors.toList());
        // task bundles
        taskBundleById = taskBundleService.listWithTaskBundleTasks(OsPlatform.ios).stream()
                .filter(tb -> !tb.takeTaskBundleTasksList().isEmpty() && !tb.takeTaskBundleTasksList().get(0)
                        .getTransitionType().equals(TransitionType.enroll))
                .collect(Collectors.toMap(TaskBundle::getManagedObjectId, Function.identity()));
        // Bundles are listed per platform with the same filter and merged into one map; putAll
        // lets a macOS entry replace an iOS entry with the same id.
        taskBundleById.putAll(taskBundleService.listWithTaskBundleTasks(OsPlatform.macos).stream()
                .filter(tb -> !tb.takeTaskBundleTasksList().isEmpty() && !tb.takeTaskBundleTasksList().get(0)
                        .getTransitionType().equals(TransitionType.enroll))
                .collect(Collectors.toMap(TaskBundle::getManagedObjectId, Function.identity())));
        // The none entry has a null value, which leaves the profile without a task bundle when
        // applied.
        selectableTaskBundles = new ArrayList<>();
        selectableTaskBundles.add(new SelectItem(null, Utilities.getLocalizedMessage("general_none")));
        selectableTaskBundles.addAll(taskBundleById.entrySet().stream()
                .filter(e -> OsPlatform.ios.equals(e.getValue().getOsPlatform()))
                .map(e -> new SelectItem(e.getKey(), StringUtils.replace(e.getValue().getName(), "\"", "''"), null,
                        false, true))
                .collect(Collectors.toList()));
		// Built from the merged map by filtering on platform, so each bundle appears only in the
		// list of its own platform.
		selectableMacOsTaskBundles = new ArrayList<>();selectableMacOsTaskBundles.add(new SelectItem(null, Utilities.getLocalizedMessage("general_none")));
		selectableMacOsTaskBundles.addAll(
				taskBundleById.entrySet().stream()
						.filter(e -> OsPlatform.macos.equals(e.getValue().getOsPlatform()))
						.map(e -> new SelectItem(
								e.getKey(),
								StringUtils.replace(e.getValue().getName(), "\"", "''"),
								null,
								false,
								true
						))
						.collect(Collectors.toList())
		);

        // refreshAppleDep must run before refreshAppleDepProfiles, because profiles are only
        // loaded once appleDepServerToken is set.
        refreshAppleDep();
        refreshAppleDepProfiles();
        refreshSSLCertificates();
    }

    // ----------------------------------------------
    // APPLE DEP
    // ----------------------------------------------

    public void refreshAppleDep() {
        LOGGER.debug("refreshAppleDep()");

        // Both values are stored encoded and encrypted; if either property is missing nothing is
        // loaded, and the token fields keep their earlier values, null on first load.
        String accountInformationEnc = customerProvider.getPropertyValueOrDefault("apple.dep.accountDetails", null);
        String serverTokenEnc = customerProvider.getPropertyValueOrDefault("apple.dep.serverToken", null);
        if ((serverTokenEnc != null) && (accountInformationEnc != null)) {
            // Starts as an empty array so the finally block has something to clear even when key
            // generation throws.
            byte[] customerKey = new byte[0];
            try {
                // decrypt account information
                customerKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());
                // Both blobs are decrypted with the same customer-specific key and then parsed
                // from JSON.
                byte[] serverTokenDec = AES.decodeAndDecrypt(serverTokenEnc, customerKey);
                appleDepServerToken = JSONTools.fromJson(serverTokenDec, ServerToken.class);
                byte[] accountInformationDec = AES.decodeAndDecrypt(accountInformationEnc, customerKey);
                appleDepAccountDetails = JSONTools.fromJson(accountInformationDec, AccountDetails.class);

                // check if already fetched access token
                if (depSession.getAccessToken() == null) {
                    // The token check runs only while the session holds no access token, so it is
                    // skipped once a token has been obtained.
                    depSession.checkAnyToken(appleDepServerToken); // checks for access token / key recovery and
                    // server token expired
                }

                // get flag if apple dep server token is broken
                appleDepServerTokenInvalid = depSession.isServerTokenInvalid();

                // The flag comes from the session after the check; the error only informs the user
                // and loading goes on.
                if (depSession.isAcceptTermsRequired()) {
                    Utilities.addGlobalMessageToContext("apple_dep_accept_terms_and_conditions",
                            FacesMessage.SEVERITY_ERROR);
                }
            } catch (DecryptionException e) {
                // A decryption failure only logs, with no message on the page, while other errors
                // also show a generic error; in both cases the account details are cleared, and
                // appleDepServerToken keeps whatever was assigned before the failure.
                appleDepAccountDetails = null;
                LOGGER.error("could not read out server token and/or account information for apple dep", e);
            } catch (Exception e) {
                appleDepAccountDetails = null;
                LOGGER.error("could not read out server token and/or account information for apple dep", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            } finally {
                // Wipes the derived key on every path so it does not stay in memory.
                CommonUtilities.clearByteArrays(customerKey);
            }
        }
    }

    public void refreshSSLCertificates() {
        LOGGER.debug("refreshSSLCertificates()");

        // A fresh map on each call, so certificates removed from the configuration disappear here
        // too.
        sslCertificates = new HashMap<>();

        List<String> certs = mdmSystemConfiguration.getCoreServerSSLCertificates();
        if (certs != null) {
            for (String cert : certs) {
                try {
                    CertInfo ci = CertInfo.readCertificate(cert);
                    // Keying by fingerprint collapses a certificate that is listed twice into one
                    // entry.
                    sslCertificates.put(ci.getFingerprint(), ci);
                } catch (Exception e) {
                    LOGGER.error("could not read ssl certificate", e);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                    // One unreadable certificate empties the whole map and stops, so profiles
                    // applied afterwards carry no anchor certificates rather than a partial set.
                    sslCertificates.clear();
                    return;
                }
            }
        }
    }

    public void refreshAppleDepProfiles() {
        LOGGER.debug("refreshAppleDepProfiles()");

        // preselected values
        String userManagementMode = customerProvider.getPropertyValue("general.usermanagement.mode");
        // Only ever switches the flag on; an empty mode or "none" leaves it as it was.
        if (StringUtils.isNotEmpty(userManagementMode) && !userManagementMode.equals("none")) {
            allowDepUserAuthentication = true;
        }

        // The missing-keystore test comes first, so isCertExpired is reached only when the
        // property exists.
        if ((customerProvider.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE") == null)
                || APNSKeystoreTools.isCertExpired(customerProvider.get())) {
            showDepProfileApnsHint = true;
        }

        // DEP profile init
        tmpDepProfile = new AppleDepProfile();
        // Resets the dialog objects and the pending deletions; after a save this drops the queued
        // deletions that the save has just handled.
        tmpDepProfileJson = new DepProfile();
        selectableDepProfiles = new ArrayList<>();
        selectableMacOsDepProfiles = new ArrayList<>();
        deletedDepProfiles = new ArrayList<>();
        // Both select lists start with the "0" none entry, matching the sentinel used for the
        // default profile ids.
        selectableDepProfiles.add(new SelectItem("0", Utilities.getLocalizedMessage("general_none")));
        selectableMacOsDepProfiles.add(new SelectItem("0", Utilities.getLocalizedMessage("general_none")));
        // A missing or empty stored default becomes "0", so the equals calls on these ids in
        // defineProfiles and onConfirmDeleteDepProfile start from a non-null value.
        selectedDefaultProfileId = customerProvider.getPropertyValue("apple.dep.defaultProfile");
        if (StringUtils.isEmpty(selectedDefaultProfileId)) {
            selectedDefaultProfileId = "0";
        }
        selectedDefaultMacOsProfileId = customerProvider.getPropertyValue("apple.dep.defaultMacOsProfile");
        if (StringUtils.isEmpty(selectedDefaultMacOsProfileId)) {
            selectedDefaultMacOsProfileId = "0";
        }

        // Must run after the lists above are created, because it appends to them rather than
        // creating them.
        createProfileSelectables();
    }

    private void createProfileSelectables() {
        try {
            // Without a server token the list stays empty and the select boxes keep only their
            // none entries.
            appleDepProfiles = new ArrayList<>();
            if (appleDepServerToken != null) {
                List<AppleDepProfile> tmpAppleDepProfiles = appleDepProfileService.list();
                for (AppleDepProfile tmpProfile : tmpAppleDepProfiles) {
                    // A profile is listed only if its platform is enabled: macOS profiles when
                    // isPlatformMacOs() is true, and any other platform value, null included, as
                    // iOS when isPlatformIos() is true. A profile left out here is not saved,
                    // defined or deleted by this bean.
                    if (OsPlatform.macos.equals(tmpProfile.getPlatform()) && isPlatformMacOs()) {
                        // Each listed profile costs one count query against the assigned devices.
                        tmpProfile.setDevicesCount(appleDepProfileService.countAssignedDevices(tmpProfile));
                        appleDepProfiles.add(tmpProfile);
                        selectableMacOsDepProfiles.add(new SelectItem(tmpProfile.getProfileUUID(),
                                StringUtils.replace(tmpProfile.getProfileName(), "\"", "''"), null, false, true));
                    } else if (!OsPlatform.macos.equals(tmpProfile.getPlatform()) && isPlatformIos()) {
                        tmpProfile.setDevicesCount(appleDepProfileService.countAssignedDevices(tmpProfile));
                        appleDepProfiles.add(tmpProfile);
                        selectableDepProfiles.add(new SelectItem(tmpProfile.getProfileUUID(),
                                StringUtils.replace(tmpProfile.getProfileName(), "\"", "''"), null, false, true));
                    }
                }
            }
        } catch (Exception e) {
            // A failure leaves appleDepProfiles null rather than partly filled.
            appleDepProfiles = null;
            LOGGER.error("could not read apple dep profiles", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    // -------------------------------------------------
    // APPLE DEP PROFILE LIST
    // -------------------------------------------------

    public void onSaveAppleDEPProfilesSettings() {
        LOGGER.debug("onSaveAppleDEPProfileSettings()");

        // False when the user lacks the update right or when the tab would not be shown at all.
        if (!checkUpdateAppleDEPProfilesTab(false)) {
            return;
        }

        // check for duplicate profile
        if (hasDuplicateAppleDEPProfile(appleDepProfiles)) {
            // Duplicate names stop the save before any webservice call is made.
            Utilities.addGlobalMessageToContext("user_settings_apple_dep_exception_duplicate_profile",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // create all profiles within the Apple DEP webservice
        try {
            // Defining runs before the database save because it rewrites each profile's UUID and
            // stored JSON from the webservice answer; if it fails midway, the profiles defined
            // before the failure already hold their new UUIDs in memory.
            defineProfiles();
        } catch (Exception e) {
            LOGGER.error("communication error while committing changes to apple dep webservice", e);
            Utilities.addGlobalMessageToContext("user_settings_apple_dep_exception_communicationError",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // now first update all modified and add all new profiles
        try {
			// Saves every listed profile, new and changed alike; the first failure ends the loop,
			// and profiles saved before it stay saved.
			appleDepProfiles.forEach(appleDepProfileService::save);
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("%s: %s", "could not save apple dep profiles", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return;
        } catch (Exception e) {
            LOGGER.error("could not save apple dep profiles", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // all profiles have been saved - now remove the deleted ones from their devices
        try {
            // A queued profile with no database id was never stored, so no devices can be assigned
            // to it and it is skipped.
            for (AppleDepProfile depProfile : deletedDepProfiles) {
                if (depProfile.getProfileId() != null) {
                    List<String> deviceSerialNumbers = new ArrayList<>();
					// Collects the serial numbers of the devices assigned in the database so the
					// webservice can unassign the profile from all of them in one call; an empty
					// list skips the call.
					appleDepProfileService.getAssignedDevices(depProfile).forEach(d -> deviceSerialNumbers.add(d.getSerialNumber()));
                    if (!deviceSerialNumbers.isEmpty()) {
                        removeProfile(deviceSerialNumbers);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("communication error while committing changes to apple dep webservice", e);
            Utilities.addGlobalMessageToContext("user_settings_apple_dep_exception_removeProfileError",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Deleting the queued profiles and writing both default ids happen inside the customer
        // save callback, after all webservice work has succeeded.
        customerProvider.save(customer -> {
            // now delete all deleted profiles from database
			deletedDepProfiles.forEach(appleDepProfileService::delete);

            // either save new apple dep default profiles or remove them
            if ("0".equals(selectedDefaultProfileId)) {
                customer.deleteProperty("apple.dep.defaultProfile");
            } else {
                customer.setProperty("apple.dep.defaultProfile", selectedDefaultProfileId);
            }

            if ("0".equals(selectedDefaultMacOsProfileId)) {
                customer.deleteProperty("apple.dep.defaultMacOsProfile");
            } else {
                customer.setProperty("apple.dep.defaultMacOsProfile", selectedDefaultMacOsProfileId);
            }
        });

        // now start reloading the profiles!
        refreshAppleDepProfiles();
    }

    private void defineProfiles() throws AppleDepInvalidServerTokenException, AppleDepWebserviceException,
            AppleDepSessionExpiredException {
        // Each profile is sent in the JSON form stored on it, so onApplyDepProfile must already
        // have packed the dialog values into getJson.
        for (AppleDepProfile depProfile : appleDepProfiles) {
            DepProfile depProfileJson = JSONTools.fromJsonB64(depProfile.getJson(), DepProfile.class);
            // updates (!) or creates the profile
            DefineAndAssignProfileResponse response = defineProfile(depProfileJson);

            // important: must overwrite new profile id of AppleDEPProfile if the selected profile was changed
            // for newly created ones
            if (selectedDefaultProfileId.equals(depProfile.getProfileUUID())) {
                // A new profile carries a locally generated UUID until it is defined; if local X
                // was picked as default and the response returns Y, the default becomes Y, so the
                // saved property names the remote profile.
                selectedDefaultProfileId = response.getProfileUUID();
            } else if (selectedDefaultMacOsProfileId.equals(depProfile.getProfileUUID())) {
                // The macOS default is only checked when the profile is not the iOS default.
                selectedDefaultMacOsProfileId = response.getProfileUUID();
            }

            // unconditionally update everything
            depProfile.setProfileUUID(response.getProfileUUID());
            // The stored JSON is re-encoded from the object that was sent, after the entity's UUID
            // has been replaced by the one in the response.
            depProfile.setJson(JSONTools.toJsonStringB64(depProfileJson));
        }
    }

    /**
     * Unassigns the profile from the given serial numbers; on an expired session it drops the
     * token, authenticates again and retries once, and a second expiry or any other webservice
     * error propagates to the caller's catch.
     */
    private void removeProfile(List<String> deviceSerialNumbers) throws AppleDepInvalidServerTokenException,
            AppleDepWebserviceException, AppleDepSessionExpiredException {
        try {
            appleDepWebserviceInterface.removeProfile(depSession.getAccessToken(), deviceSerialNumbers);
        } catch (AppleDepSessionExpiredException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "session expired - will retry again");
            depSession.invalidateAccessToken();
            depSession.authenticate();
            appleDepWebserviceInterface.removeProfile(depSession.getAccessToken(), deviceSerialNumbers);
        }
    }

    /**
     * Same single retry as removeProfile, and after reauthentication it also refreshes
     * appleDepServerTokenInvalid from the session before retrying.
     */
    private DefineAndAssignProfileResponse defineProfile(DepProfile depProfileJson)
            throws AppleDepInvalidServerTokenException, AppleDepWebserviceException, AppleDepSessionExpiredException {
        DefineAndAssignProfileResponse response;
        try {
            response = appleDepWebserviceInterface.defineProfile(depSession.getAccessToken(), depProfileJson);
        } catch (AppleDepSessionExpiredException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "session expired - will retry again");

            depSession.invalidateAccessToken();
            depSession.authenticate();
            appleDepServerTokenInvalid = depSession.isServerTokenInvalid();
            appleDepServerTokenInvalid = depSession.isServerTokenBroken();

            response = appleDepWebserviceInterface.defineProfile(depSession.getAccessToken(), depProfileJson);
        }
        return response;
    }

    public void onChangeAppleDepSupervisedCheckbox() {
        // Turning supervision off forces MDM removable; turning it on leaves the removable choice
        // as it was.
        if (!tmpDepProfileJson.isSupervised()) {
            // unsupervised profiles are always MDM removable
            tmpDepProfileJson.setMdmRemovable(true);
        }
    }

    /**
     * Gate for saving: needs the update right plus every condition for showing the tab.
     */
    public boolean checkUpdateAppleDEPProfilesTab(boolean methodCallByUi) {
        LOGGER.trace("checkUpdateAppleDEPProfilesTab()");
        return SecurityUtilities.hasUserSufficientRights("UPDATE_APPLE_DEP_PROFILE_SETTINGS", methodCallByUi)
                && checkShowAppleDEPProfilesTab();
    }

    /**
     * The tab is hidden while the session works in an MTA account, without a DEP server token, or
     * when neither iOS nor macOS is both available and enabled.
     */
    public boolean checkShowAppleDEPProfilesTab() {
        LOGGER.trace("checkUpdateAppleDEPProfilesTab()");
        return !sessionInformation.isMtaWorkingInMtaAccount() && (appleDepServerToken != null)
                && isApplePlatformAvailable();
    }

    /**
     * A platform counts only if it is both available and enabled; one such platform is enough.
     */
    public boolean isApplePlatformAvailable() {
        return (isPlatformIosAvailable() && isPlatformIos())
                || (isPlatformMacOsAvailable() && isPlatformMacOs());
    }

    /**
     * Check for existing dep profiles with the same name.
     *
     * @param depProfiles the profile list which should be checked.
     * @return if the list includes the same name two times.
     */
    private boolean hasDuplicateAppleDEPProfile(List<AppleDepProfile> depProfiles) {
        // Example: names Staff, Guests, Staff return true when the second Staff fails to be added.
        // Names are compared exactly and case-sensitively, two null names also count as
        // duplicates, and an empty or null list returns false.
        Set<String> names = new HashSet<>();
        if (!CollectionUtils.isEmpty(depProfiles)) {
            for (AppleDepProfile profile : depProfiles) {
                if (!names.add(profile.getProfileName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ----------------------------------------------
    // APPLE DEP - PROFILE DIALOG
    // ----------------------------------------------

    public void onDeleteSupervisingHostCertificate(int index) {
        LOGGER.debug("onDeleteSupervisingHostCertificate()");
        // The index is a row position in depSupervisingHostCertificates; an index out of range
        // throws.
        depSupervisingHostCertificates.remove(index);
    }

    public void onUploadSupervisingHostCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadSupervisingHostCertificate()");

        UploadedFile uploadedFile = event.getFile();
        // An event without a file is ignored and nothing is reported.
        if (uploadedFile == null) {
            return;
        }

        // An empty upload is rejected before parsing.
        if (uploadedFile.getSize() == 0) {
            Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
            return;
        }

        try (InputStream in = new BufferedInputStream(uploadedFile.getInputStream())) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Reads only the first certificate in the stream; the X.509 factory accepts both DER
            // and PEM encoding.
            X509Certificate toBeImported = (X509Certificate) cf.generateCertificate(in);

            CertInfo alreadyImportedInfo;
            CertInfo toBeImportedInfo = CertInfo.fromCertificate(toBeImported);
            // Duplicates are found by comparing fingerprints with every certificate already in the
            // dialog list, including those loaded from the stored profile.
            for (X509Certificate cert : depSupervisingHostCertificates) {
                alreadyImportedInfo = CertInfo.fromCertificate(cert);
                if (toBeImportedInfo.getFingerprint().equals(alreadyImportedInfo.getFingerprint())) {
                    Utilities.addGlobalMessageToContext("certificate_alreadyExists", FacesMessage.SEVERITY_ERROR);
                    return;
                }
            }

            depSupervisingHostCertificates.add(toBeImported);
        } catch (Exception e) {
            // Any parse or fingerprint error ends in the not-readable message, and the list stays
            // unchanged.
            LOGGER.warn("could not read x.509 certificate", e);
            Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
        } finally {
            uploadedFile = null;
        }
    }

    /**
     * Prepares the dialog: createNew builds a fresh profile for the given platform, otherwise
     * index picks the entry of appleDepProfiles that is edited in place.
     */
    public void onShowEditDepProfile(boolean createNew, int index, String platform) {
        LOGGER.debug("onShowEditDepProfile()");

        tmpDepProfileJson = null;

        OsPlatform tmpDepProfileOsPlatform = null;
        // Any platform string other than the macOS enum name, null included, opens an iOS profile.
        if (OsPlatform.macos.toString().equals(platform)) {
            tmpDepProfileOsPlatform = OsPlatform.macos;
        } else {
            tmpDepProfileOsPlatform = OsPlatform.ios;
        }

        if (createNew) {
            // completely new profile

            // create new profile data for modification
            tmpDepProfileJson = new DepProfile();
            tmpDepProfile = new AppleDepProfile();
            tmpDepProfile.setPlatform(tmpDepProfileOsPlatform);
            selectedDeviceGroupId = null;
            tmpDepProfile.setDepDevices(new HashSet<>());
            // fill form with preset values
            selectedTaskBundleId = null;
            // A random UUID identifies the new profile locally, in select items and in the default
            // selection, until defineProfiles replaces it with the UUID from the webservice.
            tmpDepProfile.setProfileUUID(UUID.randomUUID().toString());
            tmpDepProfile.setCustomer(customerProvider.get());
            depSupervisingHostCertificates = new ArrayList<>();
            // The new-profile flag makes reassignDevices skip the database device lookup.
            tmpDepProfile.setNewProfile(true);

            // init json object
            tmpDepProfileJson.setAllowPairing(true);
            // Defaults: pairing allowed, profile mandatory, and support contact taken from the
            // customer's tc.email and tc.phone properties.
            tmpDepProfileJson.setSupportEmailAddress(customerProvider.getPropertyValue("tc.email"));
            tmpDepProfileJson.setSupportPhoneNumber(customerProvider.getPropertyValue("tc.phone"));
            tmpDepProfileJson.setMandatory(true);

            // macOS profiles start unsupervised and therefore MDM removable, the same rule
            // onChangeAppleDepSupervisedCheckbox keeps; iOS profiles start supervised.
            if (OsPlatform.macos.equals(tmpDepProfileOsPlatform)) {
                tmpDepProfileJson.setSupervised(false);
                tmpDepProfileJson.setMdmRemovable(true);
            } else {
                tmpDepProfileJson.setSupervised(true);
            }

            // default - skip no setup items
            setupItemAndroid = false;
            setupItemAppleId = false;
            setupItemBiometric = false;
            setupItemDiagnostics = false;
            setupItemDisplayTone = false;
            setupItemLocation = false;
            setupItemiMessageAndFaceTime = false;
            setupItemOnBoarding = false;
            setupItemPasscode = false;
            setupItemPayment = false;
            setupItemRestore = false;
            setupItemScreenTime = false;
            setupItemSiri = false;
            setupItemSimSetup = false;
            setupItemSoftwareUpdate = false;
            setupItemTos = false;
            setupItemZoom = false;
            setupItemWatchMigration = false;
            setupItemKeyboard = false;
            setupItemHomeButtonSensitivity = false;
            setupItemFileVault = false;
            setupItemRegistration = false;
            setupItemIcloudDiagnostics = false;
            setupItemiCloudStorage = false;
            setupItemAppearance = false;
            setupItemPrivacy = false;
        } else {
            // profile exists already

            // transfer data to temporary variables / non-json
            tmpDepProfile = appleDepProfiles.get(index);
            // toJson gives the editable JSON form of the stored profile, while tmpDepProfile is
            // the list element itself.
            tmpDepProfileJson = tmpDepProfile.toJson();
            selectedDeviceGroupId = tmpDepProfile.getDeviceGroup().getDeviceGroupId();
            depSupervisingHostCertificates = new ArrayList<>();
            // A profile without a task bundle maps to null, the value of the none entry.
            selectedTaskBundleId = tmpDepProfile.getTaskBundle() == null ? null : tmpDepProfile.getTaskBundle().getManagedObjectId();

            // setup skip setup items and correctly initialize checkboxes
            Set<String> setupItems = new HashSet<>();
            // Skip item strings are matched exactly; a string with no matching flag has no
            // checkbox and is left out of the JSON when the profile is applied.
            setupItems.addAll(tmpDepProfileJson.getSkipSetupItems());
            setupItemAndroid = setupItems.contains("Android");
            setupItemAppleId = setupItems.contains("AppleID");
            setupItemAppearance = setupItems.contains("Appearance");
            setupItemBiometric = setupItems.contains("Biometric");
            setupItemDiagnostics = setupItems.contains("Diagnostics");
            setupItemDisplayTone = setupItems.contains("DisplayTone");
            setupItemLocation = setupItems.contains("Location");
            setupItemOnBoarding = setupItems.contains("OnBoarding");
            setupItemPasscode = setupItems.contains("Passcode");
            setupItemPayment = setupItems.contains("Payment");
            setupItemPrivacy = setupItems.contains("Privacy");
            setupItemRestore = setupItems.contains("Restore");
            setupItemSimSetup = setupItems.contains("SIMSetup");
            setupItemScreenTime = setupItems.contains("ScreenTime");
            setupItemSoftwareUpdate = setupItems.contains("SoftwareUpdate");
            setupItemSiri = setupItems.contains("Siri");
            setupItemTos = setupItems.contains("TOS");
            setupItemZoom = setupItems.contains("Zoom");
            setupItemWatchMigration = setupItems.contains("WatchMigration");
            setupItemKeyboard = setupItems.contains("Keyboard");
            setupItemHomeButtonSensitivity = setupItems.contains("HomeButtonSensitivity");
            setupItemFileVault = setupItems.contains("FileVault");
            setupItemRegistration = setupItems.contains("Registration");
            setupItemIcloudDiagnostics = setupItems.contains("iCloudDiagnostics");
            setupItemiCloudStorage = setupItems.contains("iCloudStorage");
            setupItemiMessageAndFaceTime = setupItems.contains("iMessageAndFaceTime");

            // early update of user authentication mode
            if (!allowDepUserAuthentication) {
                // With user management off, the stored profile's user authentication is switched
                // off as soon as the dialog opens, before any apply.
                tmpDepProfile.setUserAuthentication(false);
            }
            CertificateFactory cf;
            try {
                cf = CertificateFactory.getInstance("X.509");
            } catch (CertificateException e) {
                LOGGER.error(e.getMessage(), e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                // Without a factory no certificate can be shown, so the dialog is not opened.
                return;
            }
            // depSupervisingHostCertificates was replaced by an empty list above, so it ends up
            // holding only this profile's certificates.
            readSupervisingHostCerts(cf);
            if (OsPlatform.ios.equals(tmpDepProfileOsPlatform)) {
                tmpDepProfileJson.setSupervised(true); // iOS profiles are always supervised
            }
        }
        showDepProfileDialog = true;
    }

    /**
     * Read DEP supervising host certificates.
     *
     * @param cf the factory used to parse the certificates
     */
    private void readSupervisingHostCerts(CertificateFactory cf) {
        // Each stored entry is base64 DER; an unreadable one is reported and skipped while the
        // rest still load, so an apply afterwards leaves it out of the profile.
        if (tmpDepProfileJson.getSupervisingHostCerts() != null) {
            for (String cert : tmpDepProfileJson.getSupervisingHostCerts()) {
                try (InputStream in = new ByteArrayInputStream(Base64.decodeBase64(cert))) {
                    depSupervisingHostCertificates.add((X509Certificate) cf.generateCertificate(in));
                } catch (Exception e) {
                    LOGGER.warn("could not read x.509 certificate", e);
                    Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                }
            }
        }
    }

    /**
     * Replaces the dialog objects with blank ones; the list and its stored JSON change only
     * through onApplyDepProfile.
     */
    public void onCloseEditDepProfileDialog() {
        LOGGER.debug("onCloseEditDepProfileDialog()");
        showDepProfileDialog = false;
        tmpDepProfileJson = new DepProfile();
        tmpDepProfile = new AppleDepProfile();
    }

    public void onConfirmDeleteDepProfile() {
        LOGGER.debug("onConfirmDeleteDepProfile()");

        showDepProfileDeleteDialog = false;

        // dep list
        int profileIndex = appleDepProfiles.indexOf(tmpDepProfile);
        // When tmpDepProfile matches no list entry, indexOf gives -1 and remove(-1) throws, so
        // nothing is queued and the method returns.
        try {
            appleDepProfiles.remove(profileIndex);
            deletedDepProfiles.add(tmpDepProfile);
        } catch (IndexOutOfBoundsException e) {
            LOGGER.debug("Failed to remove DEP profile with index " + profileIndex, e);
            return;
        }

        // remove from default select box and name lists
        if (selectedDefaultProfileId.equals(tmpDepProfile.getProfileUUID())) {
            // default profile?
            selectedDefaultProfileId = "0"; // set to none
        } else if (selectedDefaultMacOsProfileId.equals(tmpDepProfile.getProfileUUID())) {
            // default profile?
            selectedDefaultMacOsProfileId = "0"; // set to none
        }

        // select box list for ios devices
        Iterator<SelectItem> it = selectableDepProfiles.iterator();
        // Removes the first item whose value equals the profile UUID; both the iOS and the macOS
        // list are searched, since the platform is not checked here.
        while (it.hasNext()) {
            if (it.next().getValue().equals(tmpDepProfile.getProfileUUID())) {
                it.remove();
                break;
            }
        }

        // select box list for macos devices
        it = selectableMacOsDepProfiles.iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(tmpDepProfile.getProfileUUID())) {
                it.remove();
                break;
            }
        }

        // The deletion is only queued; the user still has to save.
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    public void onCancelDeleteDepProfile() {
        LOGGER.debug("onCancelDeleteDepProfile()");
        showDepProfileDeleteDialog = false;
    }

    public void onDeleteDepProfile(int index) {
        LOGGER.debug("onDeleteDepProfile()");
        // Only remembers the profile and opens the confirmation; onConfirmDeleteDepProfile does
        // the removal.
        showDepProfileDeleteDialog = true;
        tmpDepProfile = appleDepProfiles.get(index);
    }

    /**
     * Updates the temporary dep profile shown in the list.
     * <p>
     * Also updates the profile names in the profile select lists.
     */
    public void onApplyDepProfile() {
        LOGGER.debug("onApplyDepProfile()");

        // Certificates are encoded first; if any fails, the method returns with the dialog still
        // open and nothing applied.
        List<String> supervisingHostCerts = new ArrayList<>();
        List<String> anchorCerts = new ArrayList<>();
        List<String> setupItems = new ArrayList<>();
        // Every SSL certificate loaded by refreshSSLCertificates is added as an anchor
        // certificate, replacing the anchors the profile had.
        sslCertificates.forEach((k, v) -> anchorCerts.add(v.getB64ASN1DER()));

        // handle supervising host certificates
        if (!loadSupervisingHostCertificates(supervisingHostCerts)) {
            return;
        }

        // Runs before the phone check, so tmpDepProfileJson's device list is refreshed even when
        // that check then rejects the dialog.
        reassignDevices();

        // A missing support phone marks the phone field as required and keeps the dialog open.
        if (StringUtils.isEmpty(tmpDepProfileJson.getSupportPhoneNumber())) {
            Utilities.addErrorToComponent("appleSettingsForm:appleSetupTabView:appleDepProfileTabView:phoneField", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            Utilities.addGlobalMessageToContext("apple_dep_error_support_phone_required", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // default values
        appleDepDialogTabviewIndex = 0;
        // From here on the dialog values are accepted: the dialog closes and the entity and its
        // JSON are filled.
        showDepProfileDialog = false;
        tmpDepProfile.setDeviceGroup(deviceGroupById.get(selectedDeviceGroupId));
        // The profile name is copied from the entity into the JSON, so the name is edited on the
        // entity.
        tmpDepProfileJson.setProfileName(tmpDepProfile.getProfileName());
        tmpDepProfile.setTaskBundle(taskBundleById.get(selectedTaskBundleId));
        // The skip item list is rebuilt from the checkbox flags and replaces the stored one.
        setupItems(setupItems);
        tmpDepProfileJson.setSkipSetupItems(setupItems);
        tmpDepProfileJson.setSupervisingHostCerts(supervisingHostCerts);
        tmpDepProfileJson.setAnchorCerts(anchorCerts);

        // The organisation value is the server UUID from the decrypted account details.
        tmpDepProfileJson.setOrgMagic(appleDepAccountDetails.getServerUUID());

        // update enrollment url
        String serverUrl = mdmSystemConfiguration.getCustomerizedServerUrl(userBean.getCustomerFqdn());
        // The enrollment URL is built from https, the customer's server host, the fixed
        // auto-enrollment path and the current customer id, so customer 42 ends in /dep/42.
        tmpDepProfileJson.setUrl(
                "https://" + serverUrl + "/client-api/auto-enrollment/dep/" + sessionInformation.getCurrentCustomerId());

        // finally repack json into base64 string
        tmpDepProfile.setJson(JSONTools.toJsonStringB64(tmpDepProfileJson));

        // add profile to application
        List<SelectItem> selectItemsToAddProfile = selectableDepProfiles;
        // The profile goes into the select list of its own platform.
        if (OsPlatform.macos.equals(tmpDepProfile.getPlatform())) {
            selectItemsToAddProfile = selectableMacOsDepProfiles;
        }
        boolean foundProfile = false;
        // An item with this UUID means the profile is already listed, so only its label changes;
        // otherwise the profile is appended to appleDepProfiles and to the select list, which is
        // how new profiles enter the list.
        for (SelectItem si : selectItemsToAddProfile) {
            if (si.getValue().equals(tmpDepProfile.getProfileUUID())) {
                // existing profile
                foundProfile = true;
                si.setLabel(tmpDepProfile.getProfileName());
            }
        }
        if (!foundProfile) {
            // new profile
            appleDepProfiles.add(tmpDepProfile);
            selectItemsToAddProfile.add(new SelectItem(tmpDepProfile.getProfileUUID(),
                    StringUtils.replace(tmpDepProfile.getProfileName(), "\"", "''"), null, false, true));
        }

        // Like deletions, applying only changes memory; saving pushes it out.
        Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
    }

    /**
     * Appends one fixed skip item string for each set flag, spelled the same way
     * onShowEditDepProfile reads them, so a profile keeps its skip items through the dialog; the
     * list is not cleared first, so callers pass an empty one.
     */
    private void setupItems(List<String> setupItems) {
        if (setupItemAndroid) {
            setupItems.add("Android");
        }
        if (setupItemAppleId) {
            setupItems.add("AppleID");
        }
        if (setupItemAppearance) {
            setupItems.add("Appearance");
        }
        if (setupItemBiometric) {
            setupItems.add("Biometric");
        }
        if (setupItemDiagnostics) {
            setupItems.add("Diagnostics");
        }
        if (setupItemDisplayTone) {
            setupItems.add("DisplayTone");
        }
        if (setupItemLocation) {
            setupItems.add("Location");
        }
        if (setupItemOnBoarding) {
            setupItems.add("OnBoarding");
        }
        if (setupItemPasscode) {
            setupItems.add("Passcode");
        }
        if (setupItemPayment) {
            setupItems.add("Payment");
        }
        if (setupItemPrivacy) {
            setupItems.add("Privacy");
        }
        if (setupItemRestore) {
            setupItems.add("Restore");
        }
        if (setupItemSimSetup) {
            setupItems.add("SIMSetup");
        }
        if (setupItemScreenTime) {
            setupItems.add("ScreenTime");
        }
        if (setupItemSoftwareUpdate) {
            setupItems.add("SoftwareUpdate");
        }
        if (setupItemSiri) {
            setupItems.add("Siri");
        }
        if (setupItemTos) {
            setupItems.add("TOS");
        }
        if (setupItemZoom) {
            setupItems.add("Zoom");
        }
        if (setupItemWatchMigration) {
            setupItems.add("WatchMigration");
        }
        if (setupItemKeyboard) {
            setupItems.add("Keyboard");
        }
        if (setupItemHomeButtonSensitivity) {
            setupItems.add("HomeButtonSensitivity");
        }
        if (setupItemFileVault) {
            setupItems.add("FileVault");
        }
        if (setupItemRegistration) {
            setupItems.add("Registration");
        }
        if (setupItemIcloudDiagnostics) {
            setupItems.add("iCloudDiagnostics");
        }
        if (setupItemiCloudStorage) {
            setupItems.add("iCloudStorage");
        }
        if (setupItemiMessageAndFaceTime) {
            setupItems.add("iMessageAndFaceTime");
        }
    }

    /**
     * Fill given list with the base64 encoded supervising host certificates for dep.
     *
     * @param supervisingHostCerts to be loaded with the supervising host certificates.
     * @return false if a certificate could not be encoded, true otherwise
     */
    private boolean loadSupervisingHostCertificates(List<String> supervisingHostCerts) {
        // Encodes each certificate as base64 DER; the first failure stops the loop, reports a
        // generic error and returns false, leaving the given list partly filled.
        try {
            for (X509Certificate cert : depSupervisingHostCertificates) {
                supervisingHostCerts.add(Base64.encodeBase64String(cert.getEncoded()));
            }
            return true;
        } catch (CertificateEncodingException e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return false;
        }
    }

    private void reassignDevices() {
        // For existing profiles the JSON device list is replaced by the serial numbers the
        // database currently assigns, so the JSON sent at the next save lists those devices; new
        // profiles have none yet.
        if (!tmpDepProfile.isNewProfile()) {
            tmpDepProfileJson.setDevices(new ArrayList<>());
			appleDepProfileService.getAssignedDevices(tmpDepProfile).forEach(d -> tmpDepProfileJson.addDeviceSerialNumber(d.getSerialNumber()));
            // The guard avoids building log strings when debug logging is off.
            if (LOGGER.isDebugEnabled()) {
				tmpDepProfileJson.getDevices().forEach(d -> LOGGER.debug("added " + d + " to depProfileJson"));
            }
        }
        // do nothing if new profile
    }

    // ----------------------------------------------
    // GETTERS AND SETTERS
    // ----------------------------------------------

    public List<AppleDepProfile> getAppleDepProfiles() {
        // Returns the live list, not a copy; the page's row indexes refer to it.
        return appleDepProfiles;
    }

    public void setAppleDepProfiles(List<AppleDepProfile> appleDepProfiles) {
        this.appleDepProfiles = appleDepProfiles;
    }

    public DepProfile getTmpDepProfileJson() {
        return tmpDepProfileJson;
    }

    public void setTmpDepProfileJson(DepProfile tmpDepProfileJson) {
        this.tmpDepProfileJson = tmpDepProfileJson;
    }

    public boolean isShowDepProfileDialog() {
        return showDepProfileDialog;
    }

    public void setShowDepProfileDialog(boolean showDepProfileDialog) {
        this.showDepProfileDialog = showDepProfileDialog;
    }

    public AppleDepProfile getTmpDepProfile() {
        return tmpDepProfile;
    }

    public void setTmpDepProfile(AppleDepProfile tmpDepProfile) {
        this.tmpDepProfile = tmpDepProfile;
    }

    public List<SelectItem> getSelectableDeviceGroups() {
        return selectableDeviceGroups;
    }

    public void setSelectableDeviceGroups(List<SelectItem> selectableDeviceGroups) {
        this.selectableDeviceGroups = selectableDeviceGroups;
    }

    public Long getSelectedDeviceGroupId() {
        return selectedDeviceGroupId;
    }

    public void setSelectedDeviceGroupId(Long selectedDeviceGroupId) {
        this.selectedDeviceGroupId = selectedDeviceGroupId;
    }

    public String getSelectedDefaultProfileId() {
        return selectedDefaultProfileId;
    }

    public void setSelectedDefaultProfileId(String selectedDefaultProfileId) {
        this.selectedDefaultProfileId = selectedDefaultProfileId;
    }

    public String getSelectedDefaultMacOsProfileId() {
        return selectedDefaultMacOsProfileId;
    }

    public void setSelectedDefaultMacOsProfileId(String selectedDefaultMacOsProfileId) {
        this.selectedDefaultMacOsProfileId = selectedDefaultMacOsProfileId;
    }

    public List<SelectItem> getSelectableDepProfiles() {
        return selectableDepProfiles;
    }

    public void setSelectableDepProfiles(List<SelectItem> selectableDepProfiles) {
        this.selectableDepProfiles = selectableDepProfiles;
    }

    public List<SelectItem> getSelectableMacOsDepProfiles() {
        return selectableMacOsDepProfiles;
    }

    public void setSelectableMacosDepProfiles(List<SelectItem> selectableMacOsDepProfiles) {
        this.selectableMacOsDepProfiles = selectableMacOsDepProfiles;
    }

    public int getAppleDepDialogTabviewIndex() {
        return appleDepDialogTabviewIndex;
    }

    public void setAppleDepDialogTabviewIndex(int appleDepDialogTabviewIndex) {
        this.appleDepDialogTabviewIndex = appleDepDialogTabviewIndex;
    }

    public boolean isShowDepProfileDeleteDialog() {
        return showDepProfileDeleteDialog;
    }

    public void setShowDepProfileDeleteDialog(boolean showDepProfileDeleteDialog) {
        this.showDepProfileDeleteDialog = showDepProfileDeleteDialog;
    }

    /**
     * The same list the upload and delete handlers change in place.
     */
    public List<X509Certificate> getDepSupervisingHostCertificates() {
        return depSupervisingHostCertificates;
    }

    public void setDepSupervisingHostCertificates(List<X509Certificate> depSupervisingHostCertificates) {
        this.depSupervisingHostCertificates = depSupervisingHostCertificates;
    }

    public boolean isAllowDepUserAuthentication() {
        return allowDepUserAuthentication;
    }

    public void setAllowDepUserAuthentication(boolean allowDepUserAuthentication) {
        this.allowDepUserAuthentication = allowDepUserAuthentication;
    }

    /**
     * Each skip flag accessor pair binds one dialog checkbox to the flag that setupItems turns
     * into a skip item string.
     */
    public boolean isSetupItemRestore() {
        return setupItemRestore;
    }

    public void setSetupItemRestore(boolean setupItemRestore) {
        this.setupItemRestore = setupItemRestore;
    }

    public boolean isSetupItemAndroid() {
        return setupItemAndroid;
    }

    public void setSetupItemAndroid(boolean setupItemAndroid) {
        this.setupItemAndroid = setupItemAndroid;
    }

    public boolean isSetupItemAppleId() {
        return setupItemAppleId;
    }

    public void setSetupItemAppleId(boolean setupItemAppleId) {
        this.setupItemAppleId = setupItemAppleId;
    }

    public boolean isSetupItemBiometric() {
        return setupItemBiometric;
    }

    public void setSetupItemBiometric(boolean setupItemBiometric) {
        this.setupItemBiometric = setupItemBiometric;
    }

    public boolean isSetupItemDiagnostics() {
        return setupItemDiagnostics;
    }

    public void setSetupItemDiagnostics(boolean setupItemDiagnostics) {
        this.setupItemDiagnostics = setupItemDiagnostics;
    }

    public boolean isSetupItemLocation() {
        return setupItemLocation;
    }

    public void setSetupItemLocation(boolean setupItemLocation) {
        this.setupItemLocation = setupItemLocation;
    }

    public boolean isSetupItemPasscode() {
        return setupItemPasscode;
    }

    public void setSetupItemPasscode(boolean setupItemPasscode) {
        this.setupItemPasscode = setupItemPasscode;
    }

    public boolean isSetupItemPayment() {
        return setupItemPayment;
    }

    public void setSetupItemPayment(boolean setupItemPayment) {
        this.setupItemPayment = setupItemPayment;
    }

    public boolean isSetupItemSiri() {
        return setupItemSiri;
    }

    public void setSetupItemSiri(boolean setupItemSiri) {
        this.setupItemSiri = setupItemSiri;
    }

    public boolean isSetupItemTos() {
        return setupItemTos;
    }

    public void setSetupItemTos(boolean setupItemTos) {
        this.setupItemTos = setupItemTos;
    }

    public boolean isSetupItemZoom() {
        return setupItemZoom;
    }

    public void setSetupItemZoom(boolean setupItemZoom) {
        this.setupItemZoom = setupItemZoom;
    }

    public boolean isSetupItemWatchMigration() {
        return setupItemWatchMigration;
    }

    public void setSetupItemWatchMigration(boolean setupItemWatchMigration) {
        this.setupItemWatchMigration = setupItemWatchMigration;
    }

    public boolean isSetupItemKeyboard() {
        return setupItemKeyboard;
    }

    public void setSetupItemKeyboard(boolean setupItemKeyboard) {
        this.setupItemKeyboard = setupItemKeyboard;
    }

    public boolean isSetupItemHomeButtonSensitivity() {
        return setupItemHomeButtonSensitivity;
    }

    public void setSetupItemHomeButtonSensitivity(boolean setupItemHomeButtonSensitivity) {
        this.setupItemHomeButtonSensitivity = setupItemHomeButtonSensitivity;
    }

    public boolean isSetupItemFileVault() {
        return setupItemFileVault;
    }

    public void setSetupItemFileVault(boolean setupItemFileVault) {
        this.setupItemFileVault = setupItemFileVault;
    }

    public boolean isSetupItemRegistration() {
        return setupItemRegistration;
    }

    public void setSetupItemRegistration(boolean setupItemRegistration) {
        this.setupItemRegistration = setupItemRegistration;
    }

    public boolean isSetupItemIcloudDiagnostics() {
        return setupItemIcloudDiagnostics;
    }

    public void setSetupItemIcloudDiagnostics(boolean setupItemIcloudDiagnostics) {
        this.setupItemIcloudDiagnostics = setupItemIcloudDiagnostics;
    }

    /**
     * Inverse binding for a checkbox, so checked means the profile is not mandatory; it reads the
     * dialog JSON and needs tmpDepProfileJson to be set.
     */
    public boolean isDepProfileMandatoryInverseWrapper() {
        return !tmpDepProfileJson.isMandatory();
    }

    /**
     * Checking the box, b true, stores mandatory false.
     */
    public void setDepProfileMandatoryInverseWrapper(boolean b) {
        tmpDepProfileJson.setMandatory(!b);
    }

    public boolean isShowDepProfileApnsHint() {
        return showDepProfileApnsHint;
    }

    public void setShowDepProfileApnsHint(boolean showDepProfileApnsHint) {
        this.showDepProfileApnsHint = showDepProfileApnsHint;
    }

    public Long getSelectedTaskBundleId() {
        return selectedTaskBundleId;
    }

    public void setSelectedTaskBundleId(Long selectedTaskBundleId) {
        this.selectedTaskBundleId = selectedTaskBundleId;
    }

    public List<SelectItem> getSelectableTaskBundles() {
        return selectableTaskBundles;
    }

    public void setSelectableTaskBundles(List<SelectItem> selectableTaskBundles) {
        this.selectableTaskBundles = selectableTaskBundles;
    }

    /**
     * Starts with a none entry whose value is null, like the iOS list.
     */
    public List<SelectItem> getSelectableMacOsTaskBundles() {
        return selectableMacOsTaskBundles;
    }

    public void setSelectableMacOsTaskBundles(List<SelectItem> selectableMacOsTaskBundles) {
        this.selectableMacOsTaskBundles = selectableMacOsTaskBundles;
    }

    /**
     * Read-only here; refreshAppleDep and defineProfile set it from the session.
     */
    public boolean isAppleDepServerTokenInvalid() {
        return appleDepServerTokenInvalid;
    }

    public boolean isSetupItemDisplayTone() {
        return setupItemDisplayTone;
    }

    public void setSetupItemDisplayTone(boolean setupItemDisplayTone) {
        this.setupItemDisplayTone = setupItemDisplayTone;
    }

    public boolean isSetupItemPrivacy() {
        return setupItemPrivacy;
    }

    public void setSetupItemPrivacy(boolean setupItemPrivacy) {
        this.setupItemPrivacy = setupItemPrivacy;
    }

    public boolean isSetupItemAppearance() {
        return setupItemAppearance;
    }

    public void setSetupItemAppearance(boolean setupItemAppearance) {
        this.setupItemAppearance = setupItemAppearance;
    }

    public boolean isSetupItemiCloudStorage() {
        return setupItemiCloudStorage;
    }

    public void setSetupItemiCloudStorage(boolean setupItemiCloudStorage) {
        this.setupItemiCloudStorage = setupItemiCloudStorage;
    }

    public boolean isSetupItemSimSetup() {
        return setupItemSimSetup;
    }

    public void setSetupItemSimSetup(boolean setupItemSimSetup) {
        this.setupItemSimSetup = setupItemSimSetup;
    }

    public boolean isSetupItemiMessageAndFaceTime() {
        return setupItemiMessageAndFaceTime;
    }

    public void setSetupItemiMessageAndFaceTime(boolean setupItemiMessageAndFaceTime) {
        this.setupItemiMessageAndFaceTime = setupItemiMessageAndFaceTime;
    }

    public boolean isSetupItemOnBoarding() {
        return setupItemOnBoarding;
    }

    public void setSetupItemOnBoarding(boolean setupItemOnBoarding) {
        this.setupItemOnBoarding = setupItemOnBoarding;
    }

    public boolean isSetupItemScreenTime() {
        return setupItemScreenTime;
    }

    public void setSetupItemScreenTime(boolean setupItemScreenTime) {
        this.setupItemScreenTime = setupItemScreenTime;
    }

    public boolean isSetupItemSoftwareUpdate() {
        return setupItemSoftwareUpdate;
    }

    public void setSetupItemSoftwareUpdate(boolean setupItemSoftwareUpdate) {
        this.setupItemSoftwareUpdate = setupItemSoftwareUpdate;
    }
}
