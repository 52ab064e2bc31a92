/*
 * Keeps an editable list of device property templates for the settings page, read as a JSON array
 * from the system configuration when isMtaWorkingInMtaAccount is true and otherwise from the
 * current customer's "config.gui.DevicePropertyTemplate" property. The dialog handlers add, edit
 * and remove entries only in the in-memory list and post a "please save" message. Nothing is
 * written back until onSave serializes the whole list and stores it in the same place init read it
 * from. deviceProperty holds the entry that the open create, edit or delete dialog works on, and
 * the show flags tell the view which dialog to render.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvavio.mobilecontrol.server.adminui.comparators.DevicePropertyTemplateComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyTemplate;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.enterprise.context.Dependent;
import javax.faces.application.FacesMessage;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Dependent
public class DevicePropertyTemplateBean implements Serializable {

	private static final long serialVersionUID = -3599174937612228020L;

	private static final Logger LOGGER = Logger.getLogger(DevicePropertyTemplateBean.class);

	@Inject
	private MdmSystemConfiguration mdmSystemConfig;

	@Inject
	private MdmSystemConfigurationService mdmSystemConfigService;

	@Inject
	private SessionInformation sessionInformation;

	@Inject
	private CustomerService customerService;

	@Inject
	private FacesContextService facesContextService;

	/**
	 * True while the edit dialog works on a fresh entry that still has to be appended to the list;
	 * false when it edits an entry already in it.
	 */
	protected boolean newCustomDeviceProperty;
	protected boolean showCustomDevicePropertyDialog;
	protected boolean showCustomDevicePropertyDeleteDialog;
	protected DevicePropertyTemplate deviceProperty;
	protected List<DevicePropertyTemplate> deviceProperties;
	/**
	 * Set only on the customer path in init; onSave writes the new JSON into this same object.
	 */
	protected CustomerProperty customerProperty;

	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		deviceProperties = new ArrayList<>();
		deviceProperty = new DevicePropertyTemplate();

		ObjectMapper mapper = new ObjectMapper();

		String configured = null;

		// onSave branches on the same session check, so the template is saved back to the place it
		// was loaded from.
		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			configured = mdmSystemConfig.getGuiDevicePropertyTemplate();
		} else {
			customerProperty = loadTemplateCustomerProperty();
			configured = customerProperty != null ? customerProperty.getValue() : null;
		}

		try {
			// Null or empty configuration, including a null customerProperty after a failed load,
			// leaves the list empty.
			if (StringUtils.isNotEmpty(configured)) {
				// Arrays.asList returns a fixed-size list, so the entries are copied into the
				// ArrayList to keep add and remove working in the dialog handlers.
				List<DevicePropertyTemplate> tmp = Arrays.asList(
						mapper.readValue(configured, DevicePropertyTemplate[].class));

				deviceProperties.addAll(tmp);
				tmp = null;

			}
		} catch (Exception e) {
			LOGGER.error("could not read device property template from json", e);
			// Any read failure leaves the page with an empty list; saving afterwards would store
			// that empty array.
			deviceProperties = new ArrayList<>();
		}
	}

	/**
	 * Appends deviceProperty unless an equal entry, by DevicePropertyTemplate's equals, is already
	 * present. It then starts a fresh entry so further input does not alter the one just added.
	 */
	public void createNew() {
		if (deviceProperties.contains(deviceProperty)) {
			Utilities.addGlobalMessageToContext("propertykey_duplicate", FacesMessage.SEVERITY_ERROR);
		} else {
			deviceProperties.add(deviceProperty);
			deviceProperty = new DevicePropertyTemplate();

			Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
		}
	}

	public void remove() {
		LOGGER.debug("remove()");
		Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
	}

	public void onNewCustomDeviceProperty() {
		LOGGER.debug("onNewCustomDeviceProperty()");

		showCustomDevicePropertyDialog = true;
		newCustomDeviceProperty = true;
		deviceProperty = new DevicePropertyTemplate();
	}

	/**
	 * Without update rights it shows an error and leaves the dialog closed. Otherwise
	 * deviceProperty becomes the given instance itself, so changes bound to it appear in the list
	 * without re-adding.
	 */
	public void onEditCustomDeviceProperty(DevicePropertyTemplate prop) {
		LOGGER.debug("onEditCustomDeviceProperty()");

		if (!checkUpdateDevicePropertyTemplateTab(false)) {
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			LOGGER.error("user has insufficient rights, action not allowed.");
			return;
		}

		deviceProperty = prop;
		showCustomDevicePropertyDialog = true;
		newCustomDeviceProperty = false;
	}

	public void onApplyCustomDeviceProperty() {
		LOGGER.debug("onApplyCustomerProperty()");

		// The duplicate check runs only for new entries, because an edited entry is already in the
		// list and would always match itself.
		boolean duplicate = false;
		if (newCustomDeviceProperty) {
			if (deviceProperties.contains(deviceProperty)) {
				duplicate = true;
			}
		}

		if (duplicate) {
			Utilities.addErrorToComponent("generalSettingsForm:customDevicePropertyName",
					"propertykey_duplicate", "propertykey_duplicate",
					null, FacesMessage.SEVERITY_ERROR);
		} else {
			if (newCustomDeviceProperty) {
				deviceProperties.add(deviceProperty);
			}

			// Re-sorts after both add and edit, since an edit may change the field the comparator
			// orders by.
			Collections.sort(deviceProperties, new DevicePropertyTemplateComparator());

			showCustomDevicePropertyDialog = false;
			Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
		}
	}

	/**
	 * Picks the entry whose property key equals devPropKey as the delete target and opens the
	 * confirmation dialog. If none matches, deviceProperty keeps whatever it held before, and a
	 * list entry with a null key makes the equals call throw.
	 */
	public void onDeleteCustomDeviceProperty(String devPropKey) {
		LOGGER.debug("onDeleteCustomDeviceProperty()");
		if (!checkUpdateDevicePropertyTemplateTab(false)) {
			return;
		}

		for (DevicePropertyTemplate prop : deviceProperties) {
			if (prop.getPropertyKey().equals(devPropKey)) {
				deviceProperty = prop;
				break;
			}
		}

		showCustomDevicePropertyDeleteDialog = true;
	}

	public void onCancelCustomDeviceProperty() {
		LOGGER.debug("onCancelCustomDeviceProperty()");
		showCustomDevicePropertyDialog = false;
		newCustomDeviceProperty = false;
	}

	public void onConfirmDeleteCustomDeviceProperty() {
		LOGGER.debug("onConfirmDeleteCustomDeviceProperty()");

		if (!checkUpdateDevicePropertyTemplateTab(false)) {
			return;
		}

		showCustomDevicePropertyDeleteDialog = false;
		// Removes by equals, so the first entry equal to deviceProperty is dropped, not
		// necessarily the same instance.
		deviceProperties.remove(deviceProperty);
		Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
	}

	public void onCancelDeleteCustomDevicePropertyDialog() {
		LOGGER.debug("onCancelDeleteCustomDevicePropertyDialog()");
		showCustomDevicePropertyDeleteDialog = false;
	}

	public void onSave() {
		LOGGER.debug("onSave()");

		if (!checkUpdateDevicePropertyTemplateTab(false)) {
			return;
		}

		try {
			ObjectMapper mapper = new ObjectMapper();
			StringWriter sw = new StringWriter();

			// JSON write errors are wrapped as UnknownException, so they end in the generic catch
			// and show error_occurred.
			try {
				mapper.writeValue(sw, deviceProperties);
			} catch (Exception e) {
				throw new UnknownException("could not write json string", e);
			}

			if (sessionInformation.isMtaWorkingInMtaAccount()) {
				mdmSystemConfigService.setGuiDevicePropertyTemplate(sw.toString());
			} else {
				// Uses the customerProperty loaded in init; if that load returned null this call
				// throws and the generic catch reports error_occurred.
				customerProperty.setValue(sw.toString());
				// Keeps the returned instance, so a later save in the same view works on what the
				// service returned.
				customerProperty = customerService.saveCustomerProperty(customerProperty);
			}

			Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
		} catch (ConcurrentModificationException cme) {
			LOGGER.error(String.format("%s: %s", "could not save device template properties", cme.getMessage()));
			LOGGER.debug("Stacktrace of caught error", cme);
			Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
		} catch (Exception e) {
			LOGGER.error("could not save device template properties", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	/**
	 * Returns the customer's existing template property, or the one createCustomerProperty gives
	 * with type custom when none exists yet. On a persistence error or a missing customer it shows
	 * a message and returns null, which init treats as an empty template.
	 */
	protected CustomerProperty loadTemplateCustomerProperty() {
		CustomerProperty devicePropertyTemplate = null;
		try {
			Optional<CustomerProperty> loadedProperty = customerService.getCustomerPropertyByCustomerIdAndPropertyKey(
					sessionInformation.getCurrentCustomerId(), "config.gui.DevicePropertyTemplate");

			if (loadedProperty.isPresent()) {
				devicePropertyTemplate = loadedProperty.get();
			} else {
				devicePropertyTemplate = customerService
						.createCustomerProperty("config.gui.DevicePropertyTemplate",
								CustomerPropertyType.custom);
			}
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
			facesContextService.displayErrorOccuredMessage();
		} catch (ObjectNotFoundException e) {
			LOGGER.error(String.format("%s: %s", "could not find customer with id " + sessionInformation.getCurrentCustomerId(), e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			facesContextService.displayCouldNotFindMessage();
		}
		return devicePropertyTemplate;
	}

	/**
	 * Updating needs both the update right and the show right; the show check is always made with
	 * methodCallByUi false.
	 */
	public boolean checkUpdateDevicePropertyTemplateTab(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("UPDATE_DEVICE_PROPERTY_TEMPLATE_SETTINGS", methodCallByUi)
				&& checkShowDevicePropertyTemplateTab(false);
	}

	public boolean checkShowDevicePropertyTemplateTab(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("SHOW_DEVICE_PROPERTY_TEMPLATE_SETTINGS", methodCallByUi);
	}

	public List<DevicePropertyTemplate> getDeviceProperties() {
		return deviceProperties;
	}

	public void setDeviceProperties(List<DevicePropertyTemplate> deviceProperties) {
		this.deviceProperties = deviceProperties;
	}

	public DevicePropertyTemplate getDeviceProperty() {
		return deviceProperty;
	}

	public void setDeviceProperty(DevicePropertyTemplate deviceProperty) {
		this.deviceProperty = deviceProperty;
	}

	public boolean isNewCustomDeviceProperty() {
		return newCustomDeviceProperty;
	}

	public void setNewCustomDeviceProperty(boolean newCustomDeviceProperty) {
		this.newCustomDeviceProperty = newCustomDeviceProperty;
	}

	public boolean isShowCustomDevicePropertyDialog() {
		return showCustomDevicePropertyDialog;
	}

	public void setShowCustomDevicePropertyDialog(boolean showCustomDevicePropertyDialog) {
		this.showCustomDevicePropertyDialog = showCustomDevicePropertyDialog;
	}

	public boolean isShowCustomDevicePropertyDeleteDialog() {
		return showCustomDevicePropertyDeleteDialog;
	}

	public void setShowCustomDevicePropertyDeleteDialog(boolean showCustomDevicePropertyDeleteDialog) {
		this.showCustomDevicePropertyDeleteDialog = showCustomDevicePropertyDeleteDialog;
	}
}
