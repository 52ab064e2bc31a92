/*
 * Backs the Windows Phone device page as a view-scoped JSF bean, filling in the platform hooks of
 * AbstractDeviceModelManager and adding handling for Windows Phone profiles. On initialization it
 * loads four localized state labels and then builds the list of assigned profiles, each tagged
 * with one of those labels. Assigning a profile is a two-step flow: onAssignWindowsMobilePolicy
 * fills the shared select dialog fields, and the confirm method named in dialogConfirmMethod reads
 * dialogSelectedItem, assigns the profile, refreshes the list and redirects to the policies tab.
 * The detail view decrypts the device's first installed profile and splits its configuration into
 * one entry per section for display.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.devices.tab.WindowsMobileDeviceTab;
import com.dalvavio.mobilecontrol.server.adminui.profiles.winphone.WindowsPhoneConfigWithState;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AppRestrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Imap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.winphoneprofile.WinPhoneProfileService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * View scope keeps these fields alive across postbacks of the same page, which is what lets the
 * dialog selection and detail data survive between the opening and confirming requests.
 */
@Named("windowsMobileDeviceModelManager")
@ViewScoped
public class WindowsMobileDeviceModelManager extends AbstractDeviceModelManager {

	private static final long serialVersionUID = 6046686572580902281L;
	
	private static final Logger LOGGER = Logger.getLogger(WindowsMobileDeviceModelManager.class);
    
	/** windows mobile policy management */
    @Inject
    protected WinPhoneProfileService winPhoneProfileService;

    /**
     * assigned Windows Phone profiles of the device with their states
     */
    protected List<AssignedProfileContainer> assignedWindowsMobilePolicies;
    
    /**
     * details window for assigned Windows Phone profiles activated
     */
    protected boolean showAssignedWindowsMobilePolicyDetails;
    
    /**
     * assigned device windows mobile policy to be shown in detail view
     */
    protected List<WindowsPhoneConfigWithState> tmpWindowsMobilePolicySectionsWithState;
    
    /**
     * assigned profile to be shown in detail view
     */
    protected InstalledProfile tmpAssignedPolicy;
    
    /**
     * Localized labels for the four profile states. They are filled only in
     * initializePlatformSpecificDeviceInformation, and refreshAssignedWindowsMobilePolicies copies
     * them into each container, so a refresh before that call would store null states.
     */
    protected String windowsMobileProfileStateApplied, windowsMobileProfileStateApplying, windowsMobileProfileStateUpdate, windowsMobileProfileStateRemove;

	@Override
	protected Device createNewDevicePlatformSpecific() {
		LOGGER.debug("create new windows mobile device");
		// The new device is tied to the windowsphone platform and to the customer of the current
		// session.
		return deviceService.create(OsPlatform.windowsphone, sessionInfo.getCurrentCustomerId());
	}

	@Override
	protected void initializePlatformSpecificDeviceInformation() {
		LOGGER.debug("initializePlatformSpecificDeviceInformation()");
		// The labels are loaded before the refresh at the end of this method because the refresh
		// reads them.
		windowsMobileProfileStateApplied = facesContextService.getLocalizedMessage("windowsMobile_profile_state_applied");
        windowsMobileProfileStateApplying = facesContextService.getLocalizedMessage("windowsMobile_profile_state_applying");
        windowsMobileProfileStateUpdate = facesContextService.getLocalizedMessage("windowsMobile_profile_state_update");
        windowsMobileProfileStateRemove = facesContextService.getLocalizedMessage("windowsMobile_profile_state_remove");
        refreshAssignedWindowsMobilePolicies();
	}

	@Override
	protected void refreshPhoneNumberToShow() {
		// The stored phone number is shown unchanged, with no platform-specific formatting.
		phoneNumberToShow = device.getPhonenumber();
	}

	@Override
	protected RequestUrlBuilder getPlatformSpecificUrlBuilder() {
		// A new builder is returned on each call, so parameters added by one caller never leak
		// into another URL.
		return new RequestUrlBuilder("/content/devices/showDevice/windowsMobileDevice.xhtml");
	}

	protected void refreshAssignedWindowsMobilePolicies() {
		LOGGER.debug("refreshAssignedWindowsMobilePolicies");
		// The list is replaced rather than cleared, so a device without assigned objects shows an
		// empty list instead of stale entries.
		assignedWindowsMobilePolicies = new ArrayList<AssignedProfileContainer>();
        if (device.getAssignedObjects() == null) {
            return;
        }

        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            // Only Windows Phone profile assignments are listed; other managed object types are
            // skipped.
            if (!ManagedObjectType.winphoneProfile.equals(assignedObject.getManagedObjectType())) {
                continue;
            }
            
            final AssignedProfileContainer container = new AssignedProfileContainer();
            ManagedObjectRevision active = null;
            // The active revision is looked up under the native client key; if that key is absent,
            // active stays null.
            if (assignedObject.getActiveAssignedObjects().containsKey("native windows phone client")) {
                active = assignedObject.getActiveAssignedObjects().get("native windows phone client").getActive();
            }
            
            // Outcomes: assigned only gives "applying"; active only gives "remove"; neither is
            // logged and skipped; both gives "applied" when checksums match, otherwise "update".
            // For example, assigned checksum "a" with active checksum "b" yields "update" with
            // installed left false.
            if (assignedObject.getAssigned() != null && active == null) {
                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setState(windowsMobileProfileStateApplying);
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());
            } else if (assignedObject.getAssigned() == null && active != null) {
                container.setName(active.getName());
                container.setDescription(active.getDescription());
                container.setVersion(active.getVersion());
                container.setState(windowsMobileProfileStateRemove);
                container.setManagedObjectId(active.getManagedObjectId());
            } else if (active == null) {
                LOGGER.warn("found a broken assigned object entry for " + device + " with " + assignedObject);
                continue;
            } else {
                container.setName(assignedObject.getAssigned().getName());
                container.setDescription(assignedObject.getAssigned().getDescription());
                container.setVersion(assignedObject.getAssigned().getVersion());
                container.setManagedObjectId(assignedObject.getAssigned().getManagedObjectId());
                // Only a matching checksum marks the entry as installed; a differing one means the
                // device still runs an older revision.
                if (active.getChecksum().equals(assignedObject.getAssigned().getChecksum())) {
                    container.setInstalled(true);
                    container.setState(windowsMobileProfileStateApplied);
                } else {
                    container.setState(windowsMobileProfileStateUpdate);
                }
            }
            assignedWindowsMobilePolicies.add(container);
        }
	}

	public void onAssignWindowsMobilePolicy() {
		LOGGER.debug("onAssignWindowsMobilePolicy()");
		
		try {
        	// Every profile the service lists is offered, including ones already assigned to this
        	// device.
        	List<WindowsPhoneProfile> tmpPoliciesToAssign = winPhoneProfileService.list();
        	
        	dialogSelectableItems = new ArrayList<>(tmpPoliciesToAssign.size());
            for (WindowsPhoneProfile tmpPolicyToAssign : tmpPoliciesToAssign) {
                dialogSelectableItems.add(createSelectItemFromManagedObject(tmpPolicyToAssign));
            }
            
            // With nothing to offer, a warning is shown and the dialog is not opened.
            if (dialogSelectableItems.isEmpty()) {
                facesContextService.addGlobalMessageToContext("general_no_profile_to_install", FacesMessage.SEVERITY_WARN);
                return;
            }
            
            // Sorting comes before the default selection below, so the preselected entry is the
            // first one in sorted order.
            Collections.sort(dialogSelectableItems, new SelectItemComparator());
            dialogHeader = facesContextService.getLocalizedMessage("inv_devices_installedProfiles_assignPolicy");
            dialogMessage = facesContextService.getLocalizedMessage("inv_devices_install_policy_confirm");
            selectOneLabel = facesContextService.getLocalizedMessage("inv_devices_multiInstall_policy_comboBox_aria");
            // The dialog calls back by these method names given as strings, so renaming either
            // method means updating these values too.
            dialogConfirmMethod = "onAssignWindowsMobilePolicyConfirmed";
            dialogCloseMethod = "onCloseDialog";
            // The first entry is preselected, so confirming without a change assigns it. The value
            // is the profile id as text, which the confirm step parses back to a Long.
            dialogSelectedItem = dialogSelectableItems.get(0).getValue().toString();
            dialogShowSearch = false;
            showSelectObjectDialog = true;
        } catch (final Exception e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not load windows mobile policies", e);
        }
	}

	public String onAssignWindowsMobilePolicyConfirmed() {
		LOGGER.debug("onAssignWindowsMobilePolicyConfirmed()");
		
		// permission is checked on the server side as well
        if (!deviceSecurityContext.hasAssignWindowsMobilePolicyRight()) {
        	LOGGER.warn("user does not have permission to assign a windows mobile policy");
            deviceSecurityContext.rejectRequest();
            return "";
        }
        
        try{
        	List<Long> ids = new ArrayList<Long>();
        	ids.add(device.getDeviceId());
        	// A non-numeric selection throws NumberFormatException, which the catch below turns
        	// into an error message.
        	Long selectedId = Long.valueOf(dialogSelectedItem);
        	// The third argument is true only when the device is currently in the managed state.
        	deviceService.assignWinPhoneProfileForDevices(ids,
					selectedId,
					ManagedState.managed.equals(device.getManagedState()));

        	// Immediately update the list of assigned and installed policies.
            refreshAssignedWindowsMobilePolicies();
        } catch (Exception e) {
            LOGGER.error("could not assign policy with " + dialogSelectedItem + " for " + device, e);
            facesContextService.displayErrorOccuredMessage();
            return "";
        } finally {
        	// The dialog closes in every case, including when the catch block returns "" after a
        	// failure.
        	onCloseDialog();
        }
        
        // After success the browser is redirected back to this device's page with the policies tab
        // selected, keeping redirectToReferer if it was set.
        RequestUrlBuilder rub = getPlatformSpecificUrlBuilder();
        rub.addParameter("tab", "windowsMobilePolicies");
        rub.addParameter("id", String.valueOf(device.getDeviceId()));
        if (redirectToReferer) {
        	rub.addParameter("redirectToReferer", "true");
        }
		// faces-redirect makes JSF send a redirect instead of a forward, so a reload does not
		// repeat the assignment.
		rub.addParameter("faces-redirect", "true");
		return rub.buildUrl();
	}

	public void onShowAssignedWindowsMobilePolicyDetails()
    {
        LOGGER.debug("onShowInstalledWinPhoneProfileDetails()");

        // permission is checked on the server side as well
        if (!deviceSecurityContext.hasShowWindowsMobilePoliciesRight()) {
        	facesContextService.displayErrorOccuredMessage();
        	LOGGER.error("user does not have permission to assign a windows mobile policy");
            return;
        }

        // The flag is set before loading, so the detail view opens even when loading fails or
        // finds no profile.
        showAssignedWindowsMobilePolicyDetails = true;

        byte[] aesKey = null;
        try {
            // Only the first installed profile is read; any further installed profiles are not
            // shown.
            final Iterator<InstalledProfile> installedProfilesIter = device.getInstalledProfiles().iterator();

            if (!installedProfilesIter.hasNext()) {
                LOGGER.error("no assigned policies for device:" + device.getDeviceId());
                return;
            }

            tmpAssignedPolicy = installedProfilesIter.next();
            // The key is derived per customer and wiped in the finally block, so it does not stay
            // in memory after decryption, even when an exception is thrown.
            aesKey = mdmSystemConfig.generateCustomerSpecificKey(customer.getCustomerId());
            final byte[] decryptedPayload = AES.decodeAndDecrypt(tmpAssignedPolicy.getPayload(), aesKey);
            // The decrypted payload is read as UTF-8 XML and parsed into the configuration whose
            // sections are listed below.
            final WindowsPhoneConfig tmpWinPhoneConfig = WindowsPhoneConfig.fromXml(new String(decryptedPayload, StandardCharsets.UTF_8));

            PasswordPolicy tmpPwdPolicy = null;
            Restrictions tmpRestrictions = null;
            List<EasAccount> tmpEasAccs = null;
            List<RootCertificate> tmpCaCerts = null;
            List<Pkcs12Certificate> tmpPkcs12Certs = null;
            List<Wifi> tmpWifiPolicy = null;
            List<Scep> tmpSceps = null;
            List<Imap> tmpImaps = null;
            AppRestrictions tmpAppRestrictions = null;

            // Sections are added in a fixed order: Wi-Fi, password policy, restrictions, EAS
            // accounts, root certificates, PKCS#12 certificates, SCEP, app restrictions, IMAP.
            // List sections add one entry per element, so a payload with two Wi-Fi networks and a
            // password policy gives three entries.
            tmpWindowsMobilePolicySectionsWithState = new ArrayList<WindowsPhoneConfigWithState>();

            // A null section is skipped, so a payload without Wi-Fi settings simply has no Wi-Fi
            // entries in the detail view.
            if( tmpWinPhoneConfig.getWifis()!=null ) {
                tmpWifiPolicy = tmpWinPhoneConfig.getWifis();
                for (Wifi wifi : tmpWifiPolicy) {
                    tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(wifi));
                }
            }

            if (tmpWinPhoneConfig.getPasswordPolicy() != null) {
                tmpPwdPolicy = tmpWinPhoneConfig.getPasswordPolicy();
                tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(tmpPwdPolicy));
            }

            if (tmpWinPhoneConfig.getRestrictions() != null) {
                tmpRestrictions = tmpWinPhoneConfig.getRestrictions();
                tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(tmpRestrictions));
            }

            if (tmpWinPhoneConfig.getEasAccounts() != null) {
                tmpEasAccs = tmpWinPhoneConfig.getEasAccounts();
                for (EasAccount eas : tmpEasAccs) {
                    tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(eas));
                }
            }

            if (tmpWinPhoneConfig.getRootCertificates() != null) {
                tmpCaCerts = tmpWinPhoneConfig.getRootCertificates();
                for (RootCertificate caCert : tmpCaCerts) {
                    tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(caCert));
                }
            }

            if (tmpWinPhoneConfig.getPkcs12Certificates() != null) {
                tmpPkcs12Certs = tmpWinPhoneConfig.getPkcs12Certificates();
                for (Pkcs12Certificate clientCert : tmpPkcs12Certs) {
                    tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(clientCert));
                }
            }

            if (tmpWinPhoneConfig.getSceps() != null) {
                tmpSceps = tmpWinPhoneConfig.getSceps();
                for (Scep scep : tmpSceps) {
                    tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(scep));
                }
            }

            if (tmpWinPhoneConfig.getAppRestrictions() != null) {
                tmpAppRestrictions = tmpWinPhoneConfig.getAppRestrictions();
                tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(tmpAppRestrictions));
            }

            if (tmpWinPhoneConfig.getImaps() != null) {
                tmpImaps = tmpWinPhoneConfig.getImaps();
                for (Imap imap : tmpImaps) {
                    tmpWindowsMobilePolicySectionsWithState.add(new WindowsPhoneConfigWithState(imap));
                }
            }
        } catch (final Exception e) {
        	facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not parse WindowsPhoneConfig from assigned policy \"" + tmpAssignedPolicy
                    + "\" for device \"" + device + "\".", e);
        } finally {
            // Runs on success, early return and failure alike, so the key bytes are cleared on
            // every path.
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

	public void onCancelShowAssignedWindowsMobilePolicyDetails()
    {
        LOGGER.debug("onCancelShowAssignedWindowsMobilePolicyDetails()");
        // Only the dialog flag is reset; the loaded sections and profile stay until the next
        // detail request replaces them.
        showAssignedWindowsMobilePolicyDetails = false;
    }
	
	/** This method is intended to ask for the confirmation to reset the lock code for windows phone devices * */
    @Override
    public void onRemoveLockCode() {
    	LOGGER.debug("onRemoveLockCode()");
    	// Only the confirmation dialog is opened here; the lock code reset itself happens when the
    	// dialog calls the method named in dialogConfirmMethod.
    	showConfirmDialog = true;
        dialogHeader = facesContextService.getLocalizedMessage("inv_devices_resetLockCode");
        dialogConfirmMethod = "onRemoveLockCodeConfirmed";
        dialogCloseMethod = "onCloseDialog";
        dialogMessage = facesContextService.getLocalizedMessage("inv_devices_resetLockCode_confirm");
    }

	@Override
	protected boolean checkViewOsMatch() {
		// The page matches only devices whose OS reports the Windows Phone platform.
		return device.getOs().isWinPhonePlatform();
	}

	@Override
	protected boolean isUserAllowedToCreatePlatform() {
		// Creation requires both that the Windows Phone platform is active for the user and that
		// the user holds the create right.
		return userBean.isPlatformWindowsPhoneActive() && deviceSecurityContext.hasCreateRight();
	}

	public boolean checkAssignPolicy() {
		// The assign action is offered only with the assign right, when the SMC is available, and
		// outside edit mode.
		return deviceSecurityContext.hasAssignWindowsMobilePolicyRight() && userBean.isSmcAvailable() && !editMode;
	}
	
	@Override
	public boolean checkDisplayKbaInformationForAdmin() {
		// This platform never shows the KBA information to admins.
		return false;
	}

	public List<AssignedProfileContainer> getAssignedWindowsMobilePolicies() {
		return assignedWindowsMobilePolicies;
	}

	public boolean isShowAssignedWindowsMobilePolicyDetails() {
		return showAssignedWindowsMobilePolicyDetails;
	}

	public InstalledProfile getTmpAssignedPolicy() {
		return tmpAssignedPolicy;
	}

	public List<WindowsPhoneConfigWithState> getTmpWindowsMobilePolicySectionsWithState() {
		return tmpWindowsMobilePolicySectionsWithState;
	}

	@Override
	protected TabCalculator<?> getTabCalcutator() {
		// Maps the tab view component to the WindowsMobileDeviceTab values, so tab names in
		// request parameters resolve against that type.
		return new TabCalculator<WindowsMobileDeviceTab>("showDeviceForm:deviceModelTabView", WindowsMobileDeviceTab.class);
	}

	@Override
	public String getPageByPolicyType() {
		// Profile links from this page open the Windows Phone profile container view through a
		// redirect.
		return "/content/profiles/winphone/showProfileContainer.xhtml?faces-redirect=true";
	}
	
}
