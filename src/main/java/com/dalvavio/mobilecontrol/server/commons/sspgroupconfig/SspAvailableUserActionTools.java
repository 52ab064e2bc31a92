/*
 * Decides which self-service actions the admin configuration page offers, using only customer-wide
 * settings read through `CustomerUtils` and no device state. `isVisibleForConfigInAdminUi` always
 * shows five actions, delegates each other listed action to its own protected check, and hides
 * anything that reaches the default branch.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;

/**
 * Static tools for {@link SspAvailableUserAction} class.
 * for UI behavior of this enum.
 */
public class SspAvailableUserActionTools {

    /**
     * Private constructor, since the class only holds static methods.
     */
    private SspAvailableUserActionTools() {

    }

    /**
     * Returns a boolean value that indicates if the current action is visible in
     * configuration page in smc admin ui.
     * This function simply hides actions depending on the global customer
     * configuration.
     */
    public static boolean isVisibleForConfigInAdminUi(SspAvailableUserAction action, Customer customer) {

        // Passing a null action throws `NullPointerException` at the switch.
        switch (action) {
            case DELETE:
            case RECONFIGURE:
            case SHOW_VIOLATIONS:
            case SYNC:
            case UNENROLL:
                return true;

            case LOCATE:
                return checkLocateAvailable(customer);

            case LOCK:
                return checkLockAvailable(customer);

            case LOST_MODE:
                return checkLostModeAvailable(customer);

            case RECONFIGURE_APP:
                return checkReconfigureAppAvailable(customer);

            case RESET_APP_PROTECTION_PWD:
                return checkResetAppProtectionPwdAvailable(customer);

            case RESET_PWD:
                return checkResetPwdAvailable(customer);

            case RESET_DALVAVIO_CONTAINER_PWD:
                return checkResetDalvavioContainerPwdAvailable(customer);

            case SCREAM:
                return checkScreamAvailable(customer);

            case WIPE:
                return checkWipeAvailable(customer);

            case WIPE_AFW:
                return checkWipeAfwAvailable(customer);

            // `LOST_MODE_DISABLE` lands here and is never offered on its own; any constant added
            // to the enum without a case is hidden the same way.
            default:
                return false;
        }
    }

    protected static boolean checkWipeAfwAvailable(Customer customer) {
        return CustomerUtils.isAfwConfigured(customer);
    }

    protected static boolean checkWipeAvailable(Customer customer) {
        return CustomerUtils.isSmcAvailable(customer);
    }

    protected static boolean checkScreamAvailable(Customer customer) {
        // Requires SMC to be available and the iOS platform to be active; iOS alone without SMC
        // gives false.
        return CustomerUtils.isSmcAvailable(customer) && CustomerUtils.isPlatformIosActive(customer);
    }

    protected static boolean checkResetDalvavioContainerPwdAvailable(Customer customer) {
        // All three conditions must hold: SMC is available, advanced features are present, and at
        // least one of the Android or iOS platforms is active.
        return CustomerUtils.isSmcAvailable(customer) && CustomerUtils.hasAdvancedFeatures(customer)
                && (CustomerUtils.isPlatformAndroidActive(customer) || CustomerUtils.isPlatformIosActive(customer));
    }

    protected static boolean checkResetPwdAvailable(Customer customer) {
        // SMC must be available and at least one of the iOS, Windows Phone or Android platforms
        // must be active.
        return CustomerUtils.isSmcAvailable(customer)
                && (CustomerUtils.isPlatformIosActive(customer) || CustomerUtils.isPlatformWindowsPhoneActive(customer)
                || CustomerUtils.isPlatformAndroidActive(customer));
    }

    protected static boolean checkResetAppProtectionPwdAvailable(Customer customer) {
        return CustomerUtils.isSmcAvailable(customer) && CustomerUtils.isPlatformAndroidActive(customer);
    }

    protected static boolean checkReconfigureAppAvailable(Customer customer) {
        return CustomerUtils.isSmcAvailable(customer)
                && (CustomerUtils.isPlatformIosActive(customer) || CustomerUtils.isPlatformWindowsPhoneActive(customer));
    }

    protected static boolean checkLostModeAvailable(Customer customer) {
        return CustomerUtils.isSmcAvailable(customer) && CustomerUtils.isPlatformIosActive(customer);
    }

    protected static boolean checkLockAvailable(Customer customer) {
        return CustomerUtils.isSmcAvailable(customer);
    }

    protected static boolean checkLocateAvailable(Customer customer) {
        // Needs both SMC availability and the customer-level setting that allows locating for
        // self-service.
        return CustomerUtils.isSmcAvailable(customer) && CustomerUtils.isLocateForSspAllowed(customer);
    }

}
