/*
 * Backs a settings tab where users keep a list of device property templates that is stored as a
 * JSON array. init picks the source from the session: the system configuration when the MTA is
 * working in its own account, otherwise a per-customer property that loadTemplateCustomerProperty
 * loads or creates. It then parses that source into deviceProperties. The dialog handlers add,
 * edit and remove entries only in this in-memory list, using deviceProperty as the entry being
 * worked on and the boolean flags to control which dialog shows. Nothing is stored until onSave
 * writes the whole list back as JSON to the same source. Edit, delete, confirm-delete and save
 * first require the update right.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.comparators.DevicePropertyTemplateComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyTemplate;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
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
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * backing bean for the device property template settings tab
 */
@ViewScoped
@Named("devicePropertiesSettingsBean")
public class DevicePropertiesSettingsBean extends AbstractSettingsBean implements Serializable {

	private static final long serialVersionUID = -8437828965923267081L;

	private static final Logger LOGGER = Logger.getLogger(DevicePropertiesSettingsBean.class);

	/**
	 * Client id of the name input in the dialog, so a duplicate key on apply is reported on that
	 * field rather than as a global message.
	 */
	private static final String CMP_PROPERTY_NAME = "dalvavioSettingsForm:customDevicePropertyName";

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

	// --------------------
	// Data
	// --------------------

	// custom dialogs
	private boolean newCustomDeviceProperty;

	/**
	 * Read by the view to show the add/edit dialog. onNewCustomDeviceProperty and
	 * onEditCustomDeviceProperty set it, and a successful apply or a cancel clears it.
	 */
	private boolean showCustomDevicePropertyDialog;

	/**
	 * Drives the delete confirmation dialog. onDeleteCustomDeviceProperty sets it, and confirm or
	 * cancel clears it.
	 */
	private boolean showCustomDevicePropertyDeleteDialog;

	/**
	 * The entry shown in the dialog. After an edit it is the same object as the list element, so
	 * changes to it land directly in deviceProperties.
	 */
	private transient DevicePropertyTemplate deviceProperty;

	/**
	 * Working list of templates. Changes live only here until onSave serializes the whole list.
	 */
	private transient List<DevicePropertyTemplate> deviceProperties;

	/**
	 * Keeps the property loaded in init so onSave fills and saves that same object. It stays null
	 * in the MTA-account branch.
	 */
	private CustomerProperty customerProperty;

	// --------------------
	// Methods
	// --------------------

	@Override
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");

		// Both fields are set before any reading, so the list and dialog target are non-null even
		// when nothing is configured or parsing fails.
		deviceProperties = new ArrayList<>();
		deviceProperty = new DevicePropertyTemplate();

		String configured = null;
		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			configured = mdmSystemConfig.getGuiDevicePropertyTemplate();
		} else {
			customerProperty = loadTemplateCustomerProperty();
			// loadTemplateCustomerProperty returns null after a database or not-found error, which
			// leaves configured null and the list empty.
			configured = customerProperty != null ? customerProperty.getValue() : null;
		}
		try {
			// A null or empty stored value simply leaves the list empty.
			if (StringUtils.isNotEmpty(configured)) {
				// Arrays.asList gives a fixed-size list, so its elements are copied into the
				// ArrayList to keep add and remove working later.
				List<DevicePropertyTemplate> tmp = Arrays.asList(
						JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(
								configured, DevicePropertyTemplate[].class));
				deviceProperties.addAll(tmp);
			}
		} catch (Exception e) {
			LOGGER.error("could not read device property template from json", e);
			// On any parse error the tab starts with an empty list instead of failing the view.
			deviceProperties = new ArrayList<>();
		}
	}

	public void createNew() {
		// Duplicates are judged by DevicePropertyTemplate.equals. A duplicate is reported and
		// nothing is added.
		if (deviceProperties.contains(deviceProperty)) {
			Utilities.addGlobalMessageToContext("propertykey_duplicate", FacesMessage.SEVERITY_ERROR);
		} else {
			deviceProperties.add(deviceProperty);
			// A fresh object for the next input, so further edits do not change the entry just
			// added.
			deviceProperty = new DevicePropertyTemplate();
			Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
		}
	}

	/**
	 * New custom device property dialog triggered
	 */
	public void onNewCustomDeviceProperty() {
		LOGGER.debug("onNewCustomDeviceProperty()");

		showCustomDevicePropertyDialog = true;
		newCustomDeviceProperty = true;

		// A fresh object, so the new-entry dialog starts blank and does not alias an existing list
		// element.
		deviceProperty = new DevicePropertyTemplate();
	}

	public void onEditCustomDeviceProperty(final DevicePropertyTemplate prop) {

		LOGGER.debug("onEditCustomDeviceProperty()");

        // check if user has right to update tab
        if (!checkUpdateDevicePropertyTemplateTab(false)) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("user has insufficient rights, action not allowed.");
            return;
        }

        // No copy is made. Dialog edits change the list element itself, even if the dialog is
        // later cancelled.
        deviceProperty = prop;

        showCustomDevicePropertyDialog = true;
        newCustomDeviceProperty = false;
	}


	/**
	 * Apply custom new device property
	 */
	public void onApplyCustomDeviceProperty() {
		LOGGER.debug("onApplyCustomerProperty()");
		// Only new entries are added. In edit mode the entry is already in the list, so control
		// falls through to the sort.
		if (newCustomDeviceProperty && !deviceProperties.contains(deviceProperty)) {
			deviceProperties.add(deviceProperty);
		} else if (newCustomDeviceProperty && deviceProperties.contains(deviceProperty)) {
			// Returning here skips the flag reset, so the dialog stays open for the user to change
			// the key.
			Utilities.addErrorToComponent(CMP_PROPERTY_NAME, "propertykey_duplicate", FacesMessage.SEVERITY_ERROR);
			return;
		}

		// Re-sorted after every add or edit, so the displayed order follows
		// DevicePropertyTemplateComparator and not insertion order.
		Collections.sort(deviceProperties, new DevicePropertyTemplateComparator());

		showCustomDevicePropertyDialog = false;
		Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
	}

	/**
	 * onDeleteCustomDeviceProperty is triggered when the user clicks the delete button
	 * beside a custom device property row. It selects the property and opens the
	 * delete confirmation dialog
	 *
	 * @param devPropKey
	 *            the device property template key to delete
	 */
	public void onDeleteCustomDeviceProperty(final String devPropKey) {
		LOGGER.debug("onDeleteCustomDeviceProperty()");

		// check if user has right to update tab
		if (!checkUpdateDevicePropertyTemplateTab(false)) {
			return;
		}

		// Linear search by key. If no key matches, deviceProperty keeps its previous value and the
		// dialog still opens.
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

		// check if user has right to update tab
		if (!checkUpdateDevicePropertyTemplateTab(false)) {
			return;
		}

		showCustomDevicePropertyDeleteDialog = false;
		// Removal uses equals and only affects the in-memory list until onSave.
		deviceProperties.remove(deviceProperty);
		Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
	}

	public void onCancelDeleteCustomDevicePropertyDialog() {
		LOGGER.debug("onCancelDeleteCustomDevicePropertyDialog()");
		showCustomDevicePropertyDeleteDialog = false;
	}

	/**
	 * action on save button clicked
	 */
	public void onSave() {

		LOGGER.debug("onSave()");

		// check if user has right to update tab
		if (!checkUpdateDevicePropertyTemplateTab(false)) {
			return;
		}

		try {
			StringWriter sw = new StringWriter();
			// Serializes the entire current list. For example, two entries become a two-element
			// JSON array that replaces the stored value.
			JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, deviceProperties);
			if (sessionInformation.isMtaWorkingInMtaAccount()) {
				// MTA-account sessions write to the system configuration, matching the source that
				// init read from.
				mdmSystemConfigService.setGuiDevicePropertyTemplate(sw.toString());
			} else {
				customerProperty.setValue(sw.toString());
				// The field is reassigned with the returned object, so a later save in the same
				// view works on what the service returned.
				customerProperty = customerService.saveCustomerProperty(customerProperty);
			}
			Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
		} catch (ConcurrentModificationException cme) {
			LOGGER.error(String.format("%s: %s",  "could not save device template properties", cme.getMessage()));
			LOGGER.debug("Stacktrace of caught error", cme);
			Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
		} catch (Exception e) {
			LOGGER.error("could not save device template properties", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	protected CustomerProperty loadTemplateCustomerProperty() {
		CustomerProperty devicePropertyTemplate = null;
		try {
			// Looks the template up under the current customer's id with a fixed property key.
			Optional<CustomerProperty> loadedProperty = this.customerService.getCustomerPropertyByCustomerIdAndPropertyKey(
					this.sessionInformation.getCurrentCustomerId(), "config.gui.DevicePropertyTemplate");
			if (loadedProperty.isPresent()) {
				devicePropertyTemplate = loadedProperty.get();
			} else {
				// When nothing is stored yet, a custom-type property with the same key is created,
				// so onSave has an object to fill.
				devicePropertyTemplate = this.customerService.createCustomerProperty(
						"config.gui.DevicePropertyTemplate", CustomerPropertyType.custom);
			}
		} catch (final PersistenceOperationException e) {
			LOGGER.error("could not load customer with id " + this.sessionInformation.getCurrentCustomerId() + " - database error", e);
			this.facesContextService.displayErrorOccuredMessage();
		} catch (final ObjectNotFoundException e) {
			LOGGER.error(String.format("%s: %s", "could not find customer with id " + this.sessionInformation.getCurrentCustomerId(), e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			this.facesContextService.displayCouldNotFindMessage();
		}
		// Null when either exception was caught. A message has already been shown to the user by
		// then.
		return devicePropertyTemplate;
	}

	/**
	 * @return calls {@link com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities#hasUserSufficientRights(java.lang.String, boolean)} with
	 * UPDATE_DEVICE_PROPERTY_TEMPLATE_SETTINGS and calls {@link #checkShowDevicePropertyTemplateTab(boolean)}
     */
	public boolean checkUpdateDevicePropertyTemplateTab(boolean methodCallByUi) {
		// Requires the update right and the show right. The show check always passes false as
		// methodCallByUi.
		return SecurityUtilities.hasUserSufficientRights("UPDATE_DEVICE_PROPERTY_TEMPLATE_SETTINGS", methodCallByUi) && checkShowDevicePropertyTemplateTab(false);
	}

	/**
	 * @return true if user has right SHOW_DEVICE_PROPERTY_TEMPLATE_SETTINGS
     */
	public boolean checkShowDevicePropertyTemplateTab(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("SHOW_DEVICE_PROPERTY_TEMPLATE_SETTINGS", methodCallByUi);
	}

	// --------------------
	// Getters/Setters
	// --------------------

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
