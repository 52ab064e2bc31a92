package com.dalvavio.mobilecontrol.server.adminui.devices;
import com.dalvavio.mobilecontrol.server.adminui.compliance.ComplianceCriteriaTab;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.DeviceLocationTools;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.taskbundle.TaskBundleService;
import com.dalvavio.mobilecontrol.server.session.service.transition.TransitionService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.inject.Inject;
import javax.validation.constraints.Size;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public abstract class AbstractDeviceModelManager implements Serializable {

	protected static final Logger LOGGER = Logger.getLogger(AbstractDeviceModelManager.class);

	@Inject
	protected SessionInformation sessionInfo;

	@Inject
	protected DeviceService deviceService;

	@Inject
	private TransitionService transitionService;

	@Inject
	protected FacesContextService facesContextService;

	@Inject
	protected DeviceSecurityContext deviceSecurityContext;

	@Inject
	protected TaskBundleService taskBundleService;

	@Inject
	protected SessionParams params;

	@Inject
	private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

	protected Device device;

	protected String phoneNumberToShow;

	protected Integer countOfOpenTasks = 0;

	protected boolean showConfirmDialog;

	protected boolean showSelectObjectDialog;

	protected String dialogHeader;

	protected String dialogMessage;

	protected String dialogConfirmMethod;

	protected String dialogCloseMethod;

	protected List<SelectItem> dialogSelectableItems;

	protected String dialogSelectedItem;

	protected boolean dialogShowSearch;

	protected String selectOneLabel = "";

	protected boolean showTextMessageDialog;

	@Size(max = 500)
	protected String textMessage;

	protected String deviceLocateReason;

	protected boolean showLocateDeviceDialog;

	protected Date locationDate;

	protected String locationLocationAccuracy;

	protected boolean redirectToReferer;

	protected boolean validateInput() {

		LOGGER.debug("validateInput()");

		boolean result = true;

		// check input

		if (StringUtils.isEmpty(this.device.getName())) {
			facesContextService.addErrorToComponent("showDeviceForm:deviceNameInput", "javax.faces.component.UIInput.REQUIRED");
			result = false;
		}

		// An empty email is reported against the input field only when the device has no user;
		// when a user is set, the error is added as a global message instead.
		if (StringUtils.isEmpty(this.device.getEmail())) {
			if (this.device.getUser() == null) {
				facesContextService.addErrorToComponent("showDeviceForm:deviceEmailAddress", "javax.faces.component.UIInput.REQUIRED");
			} else {
				Utilities.addGlobalMessageToContext("javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
			}
			result = false;
		}

		// This runs even when the email is empty, so a null or empty address still sets the result
		// to false through the required check above.
		if (this.device.getEmail() != null && !SmcEmail.EmailValidator.validateSilent(this.device.getEmail())) {
			facesContextService.addErrorToComponent("showDeviceForm:deviceEmailAddress", "email_invalid");
			result = false;
		}

		// The pattern accepts an optional leading "+" followed by one or more digits, or the empty
		// string through ".{0}", so "" and "+4930" pass while "+" and "030 123" fail.
		if (this.phoneNumberToShow != null && !phoneNumberToShow.matches("\\+?\\d{1,}|.{0}")) {
			facesContextService.addErrorToComponent("showDeviceForm:devicePhonenumber", "general_validation_phoneNumber_notValid");
			result = false;
		}

		return result;
	}

	public boolean checkDecommissionSMSec() {

		boolean showButtonFunctionalAllowed = false;

		// Decommissioning is never offered when smsec is the primary app or the only enrolled app,
		// whatever the assigned objects hold.
		if (!DeviceUtils.isSmSecPrimaryApp(device) && !DeviceUtils.isSmSecOnlyEnrolled(device)) {

			if (!DeviceUtils.isSmSecAppEnrolled(device)) {

				// iterate over assigned objects until we find one that carries an smsec configuration
				for (AssignedObject assignedObject : device.getAssignedObjects()) {

					// The first branch matches an active "smsec config profile" entry on an
					// assignment that has no assigned object, and the second matches an assigned
					// object that carries an smsec specific payload.
					if (assignedObject.getAssigned() == null && assignedObject.getActiveAssignedObjects() != null && assignedObject.getActiveAssignedObjects().get("smsec config profile") != null) {

						// an active assigned smsec config profile without an assigned object
						showButtonFunctionalAllowed = true;

					} else if (assignedObject.getAssigned() != null && ManagedObjectUtils.containsSmsecSpecificPayload(assignedObject.getAssigned())) {

						// the assigned object contains an smsec specific payload
						showButtonFunctionalAllowed = true;
					}

					if (showButtonFunctionalAllowed) {
						// one match is enough, we don't have to check all assigned objects
						break;
					}

				}

			} else {
				// if we have the smsec app on the device, it can be decommissioned
				showButtonFunctionalAllowed = true;
			}
		}

		// Both the right and a functional reason are required, so a user with the right still sees
		// no button when nothing on the device relates to smsec.
		return deviceSecurityContext.hasDecommissionSmsecRight() && showButtonFunctionalAllowed;
	}


	/**
	 * Opening the dialog does not check the right, which is checked when the user confirms.
	 */
	public void onDecommissionSMSec() {

		LOGGER.debug("onDecommissionSMSec()");

		this.showConfirmDialog = true;
		this.dialogHeader = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceSMSec");
		this.dialogConfirmMethod = "onDecommissionSMSecConfirmed";
		this.dialogCloseMethod = "onCloseDialog";
		this.dialogMessage = facesContextService.getLocalizedMessage("inv_devices_decommissionDeviceSMSec_confirm");
	}

	public String onDecommissionSMSecConfirmed() {

		LOGGER.debug("onDecommissionSMSecConfirmed()");

		// The check is repeated here because this method is invoked by name from the dialog, so
		// the right and the device state are checked again at confirm time.
		if (!checkDecommissionSMSec()) {
			LOGGER.warn("user does not have permission to decommission smsec");
			deviceSecurityContext.rejectRequest();
			return "";
		}

		if (!DeviceUtils.isSmSecAppEnrolled(device)) {

			// if there is no smsec app enrolled, we do not start a task but directly clean out the smsec device data

			try {
				// remove smsec data from the device
				DeviceUtils.resetSMSecDeviceData(device, null, transitionPerformanceEvents);
				// The saved instance is kept because the save returns the device that later calls
				// in this bean must use.
				device = deviceService.save(device);

				// display an info message that smsec is now immediately decommissioned
				facesContextService.addGlobalMessageToContext("inv_devices_smsec_decommissionedImmediately", FacesMessage.SEVERITY_INFO);
			} catch (ConcurrentModificationException cme) {
				LOGGER.warn(String.format("%s: %s", "could not save device \"" + device + "\"", cme.getMessage()));
				LOGGER.debug("Stacktrace of caught error", cme);
				// After a concurrent change the device is reloaded so the page shows the persisted
				// state instead of the local copy that failed to save.
				loadDevice(device.getDeviceId());
				facesContextService.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
				return "";
			} catch (NoMoreDevicesAllowedException e) {
				LOGGER.error(String.format("%s: %s", "could not save " + device, e.getMessage()));
				LOGGER.debug("Stacktrace of caught error", e);
				facesContextService.addGlobalMessageToContext("errordescr_server_license_maximum_reached", FacesMessage.SEVERITY_ERROR);
				return "";
			} catch (Exception ex) {
				LOGGER.error("could not save " + device, ex);
				facesContextService.displayErrorOccuredMessage();
				return "";
			} finally {
				// The finally block closes the dialog on every path, including the early returns
				// from the catch blocks.
				onCloseDialog();
			}

		} else {

			try {
				// With the smsec app enrolled, a decommission task is created instead of clearing
				// the data directly, and the user is sent to the task list.
				deviceService.decommissionSMSecNow(device.getDeviceId());
				facesContextService.displayGeneralTaskCreatedMessage();
			} catch (PersistenceOperationException e) {
				LOGGER.error("could not create decomission SMSec transisition for " + device, e);
				facesContextService.displayErrorOccuredMessage();
				return "";
			} finally {
				onCloseDialog();
			}

		}
		return requestTasksUrl();
	}

	public void refreshDeviceInformation() {

		// Only open transitions that do not belong to a task bundle are counted.
		this.countOfOpenTasks = transitionService.countTransitionsByDeviceAndStatusWhichAreNotPartOfATaskbundle(device, TransitionState.OPEN_TRANSITION_STATES);

	}

	public String onLocateDeviceConfirmed() {

		LOGGER.debug("onLocateDeviceConfirmed()");

		if (!checkLocateDevice()) {
			LOGGER.warn("user does not have permission to locate a device");
			deviceSecurityContext.rejectRequest();
			return "";
		}

        // The dialog is closed before the reason is checked, so a blank reason leaves the dialog
        // closed and shows the required error on the reason field.
        onCloseLocateDeviceDialog();

        try {

            // A reason that is blank or only whitespace is rejected before any locate task is
            // created.
            if (StringUtils.isNotBlank(deviceLocateReason)) {

                deviceService.locateDeviceNow(device.getDeviceId(), deviceLocateReason);
                facesContextService.displayGeneralTaskCreatedMessage();
            } else {
                Utilities.addErrorToComponent("showDeviceForm:deviceLocateReason",
                        "javax.faces.component.UIInput.REQUIRED",
                        FacesMessage.SEVERITY_ERROR);
                return "";
            }

        } catch (PersistenceOperationException e) {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("could not create locate transisition for " + device, e);
            return "";
        }

        return requestTasksUrl();
	}

	public void onLocateDevice() {

		LOGGER.debug("onLocateDevice()");

		if (!checkLocateDevice()) {
			LOGGER.warn("user does not have permission to show device location.");
			deviceSecurityContext.rejectRequest();
			return;
		}

        // reload device to get its latest location
        loadDevice(device.getDeviceId());

        // These values are read after the reload so the dialog shows the newest stored location
        // and accuracy.
        locationDate = DeviceLocationTools.getLocationDate(device);
        locationLocationAccuracy = DeviceLocationTools.getLocationAccuracy(device);
        // The reason and any earlier error on its field are cleared, so each opening of the dialog
        // starts empty.
        deviceLocateReason = "";

        facesContextService.removeErrorFromComponent("showDeviceForm:deviceLocateReason");
        showLocateDeviceDialog = true;
	}

	public void onShowDeviceLocation() {

		LOGGER.debug("onShowDeviceLocation()");

        if (!checkLocateDevice()) {
            LOGGER.warn("user does not have permission to show device location.");
            deviceSecurityContext.rejectRequest();
            return;
        }

        onCloseLocateDeviceDialog();

        String locationUrlToGMaps = DeviceLocationTools.getUrlForLocation(device);

        // A null URL means no location link could be built for the device, and it is reported as
        // an error without a redirect.
        if (locationUrlToGMaps != null) {
            try {
                facesContextService.getFacesContext().getExternalContext().redirect(locationUrlToGMaps);
            } catch (IOException e) {
                facesContextService.displayErrorOccuredMessage();
                LOGGER.error("redirect to google-maps failed for " + device + " with URL " + locationUrlToGMaps, e);
            }
        } else {
            facesContextService.displayErrorOccuredMessage();
            LOGGER.error("redirect to google-maps failed for " + device + ", because URL could not be generated");
        }
	}

	public String onShowDeviceGroup() {

		LOGGER.debug("onShowDeviceGroup()");

		if (!deviceSecurityContext.hasShowDeviceGroupRight()) {
			LOGGER.warn("user does not have permission to show device group.");
			deviceSecurityContext.rejectRequest();
			return "";
		}

		// The current request parameters are copied first, so the values set below override any
		// that arrived with the request.
		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		// get the edit mode from the url-params
		params.addRequestParameter("smc_param_editMode", params.getAsStringParam("smc_param_editMode"));
		params.addRequestParameter("smc_param_createNew", "0");


		return "/content/devicegroups/showDeviceGroup.xhtml?faces-redirect=true";
	}

	public String onShowAssignedPolicy() {

		LOGGER.debug("onShowAssignedPolicy()");


		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		// force view mode
		params.addRequestParameter("smc_param_editMode", "0");
		params.addRequestParameter("smc_param_createNew", "0");

		return getPageByPolicyType();
	}


	public abstract String getPageByPolicyType();


	public String onShowComplianceCriteriaSet() {

		LOGGER.debug("onShowComplianceCriteriaSet()");

		if (!deviceSecurityContext.hasComplianceCriteriaShowRight()) {
			LOGGER.warn("user does not have permission to show compliance criteria set.");
			deviceSecurityContext.rejectRequest();
			return "";
		}

		params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

		// get the edit mode from the url-params
		params.addRequestParameter("smc_param_editMode", params.getAsStringParam("smc_param_editMode"));
		params.addRequestParameter("smc_param_createNew", "0");

		// Any owner other than employee, including a null owner, uses the corporate compliance
		// criteria set of the device group.
		if (DeviceOwner.employee.equals(device.getDeviceOwner())) {
			sessionInfo.setComplianceCriteriaSetId(device.getDeviceGroup().getEmployeeComplianceCriteriaSet().getComplianceCriteriaSetId());
		}
		else {
			sessionInfo.setComplianceCriteriaSetId(device.getDeviceGroup().getCorporateComplianceCriteriaSet().getComplianceCriteriaSetId());
		}

		RequestUrlBuilder rub = new RequestUrlBuilder("/content/compliance/showComplianceCriteriaSetContainer.xhtml");
		// Platforms without a case add no "tab" parameter and open the container with its default
		// tab.
		switch (device.getOs().getPlatform())
		{
			case android:
				rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_ANDROID.getUrlParam());
				break;
			case ios:
				rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_IOS.getUrlParam());
				break;
			case macos:
				rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_MACOS.getUrlParam());
				break;
			case windowsdesktop:
				rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_WINDOWSDESKTOP.getUrlParam());
				break;
			case windowsphone:
				rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_WINDOWSPHONE.getUrlParam());
				break;
			case chrome:
				rub.addParameter("tab", ComplianceCriteriaTab.CRITERIA_CHROME.getUrlParam());
				break;
		}
        if (redirectToReferer) {
            rub.addParameter("redirectToReferer", "true");
        }
		rub.addParameter("faces-redirect", "true");
		return rub.buildUrl();
	}


	public void onCloseLocateDeviceDialog() {
		LOGGER.debug("onCloseLocateDeviceDialog");
		this.showLocateDeviceDialog = false;
	}

	public String onTransferTaskBundleConfirmed() {

		LOGGER.debug("onTransferTaskBundleConfirmed()");

		if (!checkTransferTaskbundle()) {
			LOGGER.warn("user does not have permission to transfer a task bundle");
			deviceSecurityContext.rejectRequest();
			return "";
		}

		try {
			// A null or non-numeric selection makes valueOf throw, which the general catch below
			// turns into the error message.
			Long selectedId = Long.valueOf(dialogSelectedItem);

			deviceService.transferTaskBundleForSingleDevice(device.getDeviceId(), selectedId);
			facesContextService.displayGeneralTaskCreatedMessage();
		} catch (Exception e) {
			LOGGER.error("could not transfer taskbundle with id " + dialogSelectedItem + " for " + device, e);
			facesContextService.displayErrorOccuredMessage();
			return "";
		} finally {
			onCloseDialog();
		}

		return requestTasksUrl();
	}

	public void onTransferTaskBundle() {

		LOGGER.debug("onTransferTaskBundle()");

		try {
			List<TaskBundle> tmpBundles = taskBundleService.list(device.getOs().getPlatform());
			// One select item is built per task bundle of the device's platform, in the order the
			// service returns them.
			dialogSelectableItems = new ArrayList<>(tmpBundles.size());
			for (ManagedObject mo : tmpBundles) {
				dialogSelectableItems.add(createSelectItemFromManagedObject(mo));
			}

			// With no bundles, only a warning is shown and the selection dialog stays closed.
			if (dialogSelectableItems.isEmpty()) {

				facesContextService.addGlobalMessageToContext("general_no_taskbundle_found", FacesMessage.SEVERITY_WARN);

			} else {

				// select first taskbundle
				dialogSelectedItem = String.valueOf(dialogSelectableItems.get(0).getValue());
				dialogShowSearch = false;
				showSelectObjectDialog = true;
				dialogHeader = facesContextService.getLocalizedMessage("inv_devices_transferTaskbundle");
				dialogCloseMethod = "onCloseDialog";
				dialogMessage = facesContextService.getLocalizedMessage("inv_devices_transferTaskbundle_confirm");
				dialogConfirmMethod = "onTransferTaskBundleConfirmed";
				selectOneLabel = Utilities.getLocalizedMessage("inv_devices_select_taskbundle");
			}
		} catch (Exception e) {
			facesContextService.displayErrorOccuredMessage();
			LOGGER.error("could not load task bundles", e);
		}
	}

	public void onSendTextMessageToDevice() {
		LOGGER.debug("onSendTextMessageToDevice()");

		showTextMessageDialog = true;
		textMessage = "";
	}

	public void onTextMessageDialogCanceled() {
		LOGGER.debug("onTextMessageDialogCanceled()");
		showTextMessageDialog = false;
		textMessage = "";
	}

	public String onTextMessageDialogConfirmed() {

		LOGGER.debug("onTextMessageDialogConfirmed()");

		if (!checkSendTextMessageToDevice()) {
			deviceSecurityContext.rejectRequest();
			return "";
		}

		// An empty text keeps the dialog open and reports a minimum length of 1; the 500 character
		// maximum comes from the @Size constraint on the field.
		if (StringUtils.isEmpty(textMessage)) {
			facesContextService.addErrorToComponent("showDeviceForm:textMessageTextarea", "javax.faces.validator.LengthValidator.MINIMUM", new String[]{"1"});
			return "";
		}

		// The dialog is closed only after the text passes the check, so a rejected message can be
		// corrected in place.
		showTextMessageDialog = false;

		try {
			deviceService.sendTextMessageToDevice(device.getDeviceId(), textMessage);
			facesContextService.displayGeneralTaskCreatedMessage();
		} catch (Exception e) {
			facesContextService.displayErrorOccuredMessage();
			LOGGER.error("could not sync device with id: " + device.getDeviceId(), e);
			return "";
		}

		return requestTasksUrl();
	}


	public String onSyncDeviceNow() {

		LOGGER.debug("onSyncDeviceNow()");

		if (!checkSyncDeviceNow()) {
			deviceSecurityContext.rejectRequest();
			return "";
		}

		try {
			deviceService.syncDeviceNow(device.getDeviceId());
			facesContextService.displayGeneralTaskCreatedMessage();
		} catch (PersistenceOperationException e) {
			facesContextService.displayErrorOccuredMessage();
			LOGGER.error("could not sync device with id: " + device.getDeviceId(), e);
			return "";
		}

		return requestTasksUrl();
	}

	public void onEnrollDeviceNow() {

		LOGGER.debug("onEnrollDeviceNow()");

		// This only opens the confirm dialog, and the actual enrollment happens in the method
		// named in dialogConfirmMethod.
		this.showConfirmDialog = true;
		this.dialogHeader = facesContextService.getLocalizedMessage("inv_devices_enroll");
		this.dialogMessage = facesContextService.getLocalizedMessage("inv_devices_enroll_confirm");
		this.dialogCloseMethod = "onCloseDialog";
		this.dialogConfirmMethod = "onEnrollDeviceNowConfirmed";
	}
}
