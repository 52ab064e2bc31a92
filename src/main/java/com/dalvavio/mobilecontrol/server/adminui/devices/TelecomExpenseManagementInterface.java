package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds the Telecom Expense Management dialog state for a device view. Plan size and threshold are
 * in MB, while current usage is in KB. The default methods below convert between these units.
 */
public interface TelecomExpenseManagementInterface {

	/**
	 * Returns if Dialog for Telecom Expense Management configuration should
	 * opened or not. True will cause the Dialog to be open and false for closed
	 * state
	 */
	boolean isShowTemDialog();

	/**
	 * True will cause the Dialog to be open and false for closed state
	 */
	void setShowTemDialog(boolean isShowTemDialog);

	/**
	 * Data that is available in the plan per period for Telecom Expense
	 * Management. The value is in MB
	 */
	long getTemDataIncludedInPlan();

	/**
	 * Data that is available in the plan per period for Telecom Expense
	 * Management. The value is in MB
	 */
	void setTemDataIncludedInPlan(long temDataIncludedInPlan);

	/**
	 * The defined limit for the data plan for Telecom Expense Management. The
	 * value is in MB
	 */
	long getTemPlanThreshold();

	/**
	 * The defined limit for the data plan for Telecom Expense Management. The
	 * value is in MB
	 */
	void setTemPlanThreshold(long temPlanThreshold);

	/**
	 * The used data usage for the current period of Telecom Expense Management.
	 * Its unit is KB
	 */
	long getTemCurrentPeriodValue();

	/**
	 * The used data usage for the current period of Telecom Expense Management.
	 * Its unit is KB
	 */
	void setTemCurrentPeriodValue(long temCurrentPeriodValue);

	/**
	 * Day of month when the Telecom Expense Management plan will start over
	 */
	int getTemDayOfMonthlyReset();

	/**
	 * Day of month when the Telecom Expense Management plan will start over
	 */
	void setTemDayOfMonthlyReset(int temDayOfMonthlyReset);

	/**
	 * Percentage of used and available Telecom Expense Management data.
	 */
	int getTemStatusPercent();

	/**
	 * Percentage of used and available Telecom Expense Management data.
	 */
	void setTemStatusPercent(int temStatusPercent);

	/**
	 * Is Telecom Expense Management enabled
	 *
	 * @return Telecom Expense Management enabled
	 */
	boolean isTemEnabled();

	void setTemEnabled(boolean isTemEnabled);

	FacesContextService getFacesContextService();

	/**
	 * Converts KB to MB rounded to two decimals, for example 1536 KB becomes 1.5 and 1000 KB
	 * becomes 0.98. The text comes from Double.valueOf, so whole values show a trailing .0.
	 */
	default String getTemCurrentPeriodValueMb() {
		return String.valueOf(Math.round(getTemCurrentPeriodValue() / 1024d * 100) / 100d);
	}

	default String getTemCurrentDataUsageOfPlan() {
		String[] params = new String[1];
		params[0] = String.valueOf(getTemStatusPercent());
		// The percent is passed as the single message parameter.
		return getFacesContextService().getLocalizedMessage("inv_devices_telecomExpenseManagementDialog_status_progressbar",
			    params);
	}

	/**
	 * An empty string outcome keeps the user on the current view. It only closes the dialog and
	 * saves nothing.
	 */
	default String onConfirmTemDialog() {
		this.setShowTemDialog(false);
		return "";
	}

	default void onCloseTemDialog() {
		this.setShowTemDialog(false);
	}

	default void onShowTemDialog() {
		this.setShowTemDialog(true);
	}

	/**
	 * Defaults are disabled, a 1024 MB plan, reset day 31 and threshold 0. initTemValuesForDevice
	 * uses the same fallbacks.
	 */
	default void initTemDefaults() {
		this.setTemEnabled(false);
		this.setTemDataIncludedInPlan(1024);
		this.setTemDayOfMonthlyReset(31);
		this.setTemPlanThreshold(0);
	}

	default void initTemValuesForDevice(Device device) {

		// TEM counts as enabled only when a numeric plan size is stored. isNumeric rejects signs
		// and decimals, so "-5" or "1.5" keeps the feature disabled with a 1024 MB plan. A long
		// enough digit string still makes parseLong throw.
		String propertyValue = device.getPropertyValue("TEM plan size MB");
		if (StringUtils.isNotBlank(propertyValue)
		    && StringUtils.isNumeric(propertyValue)) {
			this.setTemDataIncludedInPlan(Long.parseLong(propertyValue));
			this.setTemEnabled(true);
		} else {
			this.setTemDataIncludedInPlan(1024);
		}

		propertyValue = device.getPropertyValue("TEM day of monthly reset");
		// A missing or non-numeric value falls back to 31. The value is not checked against a
		// range.
		this.setTemDayOfMonthlyReset(NumberUtils.toInt(propertyValue, 31));

		propertyValue = device.getPropertyValue("TEM plan threshold MB");
		this.setTemPlanThreshold(NumberUtils.toLong(propertyValue, 0));

		propertyValue = device.getPropertyValue("TEM period value KB");
		this.setTemCurrentPeriodValue(NumberUtils.toLong(propertyValue, 0));

		// A stored plan size of 0 would otherwise divide by zero. The check avoids the ceiling of
		// infinity and sets 0 percent instead.
		if (this.getTemDataIncludedInPlan() == 0) {
			this.setTemStatusPercent(0);
		} else {
			// The plan is converted to KB, and the result is rounded up and can exceed 100. For
			// example, 1 KB used of a 1024 MB plan gives 1 percent, and 2048 MB used of 1024 MB
			// gives 200.
			int percentDataUsed = (int) Math.ceil(100d * ((double) this.getTemCurrentPeriodValue()
				    / (this.getTemDataIncludedInPlan() * 1024L)));
			this.setTemStatusPercent(percentDataUsed);
		}
	}

	default void setTemValuesForDevice(Long deviceId, DeviceService deviceService)
		throws ExternalServiceIOException,
		OperationFailedException,
		NoMoreDevicesAllowedException,
		ExternalServicePreconditionException {
		// Loads the device with its properties so the edits below apply to the existing property
		// set before it is saved.
		final Device device = deviceService.get(deviceId,
			    true,
			    false,
			    false,
			    Device_.deviceProperties);

		if (this.isTemEnabled()) {
			device.setProperty("TEM day of monthly reset",
				    String.valueOf(this.getTemDayOfMonthlyReset()),
				    DevicePropertyType.server);
			device.setProperty("TEM plan size MB",
				    String.valueOf(this.getTemDataIncludedInPlan()),
				    DevicePropertyType.server);

			// check if plan threshold has increased and reset flag for event thrown
			String oldThreshold = device.getPropertyValue("TEM plan threshold MB");
			// The thrown-event flag is cleared only when the threshold is raised above a numeric
			// old value. It is not cleared when the old threshold is absent or non-numeric. This
			// allows the event to fire again at the new limit.
			if (NumberUtils.isCreatable(oldThreshold)
			    && this.getTemPlanThreshold() > Long.valueOf(oldThreshold)) {
				device.removeProperty("TEM event thrown");
			}

			// set new and probably updated plan threshold value
			device.setProperty("TEM plan threshold MB",
				    String.valueOf(this.getTemPlanThreshold()),
				    DevicePropertyType.server);
		} else {
			// Disabling removes every TEM property, including the usage counter and the event
			// flag. Re-enabling starts from defaults.
			device.removeProperty("TEM day of monthly reset");
			device.removeProperty("TEM plan size MB");
			device.removeProperty("TEM plan threshold MB");
			device.removeProperty("TEM period value KB");
			device.removeProperty("TEM event thrown");
		}

		// Each save writes to persistent storage.
		deviceService.save(device);
	}

	default boolean checkTelecomExpenseManagement(boolean methodCallByUi) {
		// The right is checked together with SMC availability. UI callers get false so they can
		// hide controls. Other callers are rejected through rejectRequest.
		boolean status = SecurityUtilities.hasUserSufficientRights("DEVICE_TELECOM_EXPENSE_MANAGEMENT")
				    && this.isSmcAvailableForTem();
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}

	boolean isSmcAvailableForTem();
}
