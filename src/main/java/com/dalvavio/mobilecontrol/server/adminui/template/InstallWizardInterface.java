package com.dalvavio.mobilecontrol.server.adminui.template;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.faces.model.SelectItem;

import org.primefaces.event.FlowEvent;

/**
 * The Interface InstallWizardInterface.
 */
public interface InstallWizardInterface {
	
	/**
	 * On go to groups selection.
	 */
	void onGoToGroupsSelection();

	/**
	 * On go to device selection.
	 */
	void onGoToDeviceSelection();

	/**
	 * On finish element to install wizard.
	 *
	 * @return the string
	 */
	String onFinishElementToInstallWizard();

	/**
	 * On filter by last seen.
	 *
	 * @param value the value
	 * @param filter the filter
	 * @param locale the locale
	 * @return true, if successful
	 */
	boolean onFilterByLastSeen(Object value, Object filter, Locale locale);

	/**
	 * On flow process.
	 *
	 * @param event the event
	 * @return the string
	 */
	String onFlowProcess(final FlowEvent event);

	/**
	 * Gets the device groups.
	 *
	 * @return the device groups
	 */
	List<DeviceGroup> getDeviceGroups();

	/**
	 * Gets the filtered device groups.
	 *
	 * @return the filtered device groups
	 */
	List<DeviceGroup> getFilteredDeviceGroups();

	/**
	 * Gets the selected device groups.
	 *
	 * @return the selected device groups
	 */
	List<DeviceGroup> getSelectedDeviceGroups();

	/**
	 * Sets the selected device groups.
	 *
	 * @param selectedDeviceGroups the new selected device groups
	 */
	void setSelectedDeviceGroups(List<DeviceGroup> selectedDeviceGroups);

	/**
	 * Sets the filtered device groups.
	 *
	 * @param filteredDeviceGroups the new filtered device groups
	 */
	void setFilteredDeviceGroups(List<DeviceGroup> filteredDeviceGroups);

	/**
	 * Gets the devices.
	 *
	 * @return the devices
	 */
	List<Device> getDevices();

	/**
	 * Gets the filtered devices.
	 *
	 * @return the filtered devices
	 */
	List<Device> getFilteredDevices();

	/**
	 * Gets the selected devices.
	 *
	 * @return the selected devices
	 */
	List<Device> getSelectedDevices();

	/**
	 * Sets the selected devices.
	 *
	 * @param selectedDevices the new selected devices
	 */
	void setSelectedDevices(List<Device> selectedDevices);

	/**
	 * Sets the filtered devices.
	 *
	 * @param filteredDevices the new filtered devices
	 */
	void setFilteredDevices(List<Device> filteredDevices);

	/**
	 * Sets the execution mode.
	 *
	 * @param executionMode the new execution mode
	 */
	void setExecutionMode(String executionMode);

	/**
	 * Gets the execution mode.
	 *
	 * @return the execution mode
	 */
	String getExecutionMode();

	/**
	 * Sets the exec hour.
	 *
	 * @param execHour the new exec hour
	 */
	void setExecHour(String execHour);

	/**
	 * Gets the exec hour.
	 *
	 * @return the exec hour
	 */
	String getExecHour();

	/**
	 * Sets the exec minute.
	 *
	 * @param execMinute the new exec minute
	 */
	void setExecMinute(String execMinute);

	/**
	 * Gets the exec minute.
	 *
	 * @return the exec minute
	 */
	String getExecMinute();

	/**
	 * Sets the execution date.
	 *
	 * @param executionDate the new execution date
	 */
	void setExecutionDate(Date executionDate);

	/**
	 * Gets the execution date.
	 *
	 * @return the execution date
	 */
	Date getExecutionDate();

	/**
	 * Checks if is show wizard back.
	 *
	 * @return true, if is show wizard back
	 */
	boolean isShowWizardBack();

	/**
	 * Checks if is show wizard next.
	 *
	 * @return true, if is show wizard next
	 */
	boolean isShowWizardNext();

	/**
	 * Checks if is show wizard finish.
	 *
	 * @return true, if is show wizard finish
	 */
	boolean isShowWizardFinish();

	/**
	 * Checks if is show device selection.
	 *
	 * @return true, if is show device selection
	 */
	boolean isShowDeviceSelection();

	/**
	 * Gets the status options last seen.
	 *
	 * @return the status options last seen
	 */
	SelectItem[] getStatusOptionsLastSeen();

}
