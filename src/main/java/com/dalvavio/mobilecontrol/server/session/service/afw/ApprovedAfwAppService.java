package com.dalvavio.mobilecontrol.server.session.service.afw;

import com.dalvavio.mobilecontrol.server.commons.afw.AFWAppLicenseInformation;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.ejb.EJB;
import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * For reading, saving and unapproving approved apps of the current customer
 */
@Dependent
@Interceptors(DebugMethodCallInterceptor.class)
public class ApprovedAfwAppService implements Serializable {

    private static final long serialVersionUID = 6677560473645376280L;

    protected static final Logger LOGGER = Logger.getLogger(ApprovedAfwAppService.class);

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected ApprovedAfwAppDAO approvedAfwAppDAO;

    @EJB
    protected AndroidForWorkConnectionManager androidForWorkConnectionManager;

    /**
     * Refreshes the approved apps of the current customer.
     */
    public void synchronizeApprovedApps() {
        // Refreshes from the remote side for the session's customer; nothing is returned.
        androidForWorkConnectionManager.refreshApprovedAfwApps(sessionInformation.getCurrentCustomerId());
    }

    /**
     * returns an approved app by its database id
     *
     * @param id the objects database id
     * @return the managed object
     */
    public ApprovedAfwApp get(Long id, Object... collectionsToFetch) {
        // The owner check ties the lookup to the current customer, so an id belonging to another
        // customer does not return that app.
        return approvedAfwAppDAO.getByIdWithOwnerCheck(id, sessionInformation.getCurrentCustomerId(), collectionsToFetch);
    }

    /**
     * Gets the afw approved apps for the current customer
     *
     * @return list of afw apps
     */
    public List<ApprovedAfwApp> list() {
        return approvedAfwAppDAO.listByCustomer(sessionInformation.getCurrentCustomerId());
    }

    /**
     * Returns a list of matching application pages for use in autocompletion/tooltips
     *
     * @param searchString substring to look for
     * @return a list of matching strings
     */
    public List<String> listApprovedAfwAppPagesSuggestions(String searchString) {
        // Suggestions are limited to the current customer's apps.
        return approvedAfwAppDAO.listApprovedAfwAppPagesSuggestions(sessionInformation.getCurrentCustomerId(),
                searchString);
    }

    /**
     * Returns a list of matching application categories for use in autocompletion/tooltips
     *
     * @param searchString substring to look for
     * @return a list of matching strings
     */
    public List<String> listApprovedAfwAppCategorySuggestions(String searchString) {
        return approvedAfwAppDAO.listApprovedAfwAppCategorySuggestions(sessionInformation.getCurrentCustomerId(), searchString);
    }

    /**
     * saves given approved afw app
     *
     * @param selectedAfwApp given app
     * @param modifier       the modifier of the app
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException Throws an Exception if there is a concurrent Modification while saving
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException  Throws an Exception if there is an exception while persisting
     * @throws com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException             Throws an Exception if there is an `NonUniqueException` occurred while saving
     */
    public void save(ApprovedAfwApp selectedAfwApp, String modifier)
            throws ConcurrentModificationException, PersistenceOperationException, NonUniqueException {
        // Unlike the other methods, no customer id from the session is passed in; ownership rests
        // with the app object itself.
        approvedAfwAppDAO.save(selectedAfwApp, modifier);
    }

    /**
     * Returns License information on the afw app.
     *
     * @param selectedAfwApp given app
     * @return afw app license information
     * @throws IOException in case of I/O errors while fetching.
     */
    public AFWAppLicenseInformation getAfwAppLicenseInformation(String selectedAfwApp) throws IOException {
        return androidForWorkConnectionManager.getAfwAppLicenseInformation(sessionInformation.getCurrentCustomerId(),
                selectedAfwApp);
    }

    /**
     * Updates the App assignments for the given app.
     *
     * @param appId              app to update
     * @param usersToDisassociate users to un-assign the app from
     * @param licensesToAssign   users to assign the app to
     * @throws IOException in case of I/O errors while updating.
     */
    public void changeAppLicenseAssignment(String appId, List<String> usersToDisassociate, List<String> licensesToAssign)
            throws IOException {
        androidForWorkConnectionManager.changeAppLicenseAssignment(sessionInformation.getCurrentCustomerId(), appId,
                usersToDisassociate, licensesToAssign);
    }

    /**
     * Pushes the store layout for the current customer only.
     */
    public void updatePlaystoreLayout() {
        androidForWorkConnectionManager.updateStoreLayout(sessionInformation.getCurrentCustomerId());
    }

    /**
     * Tries to unapprove AFW App
     *
     * @param selectedAfwApp given app
     * @throws ManagedObjectPartOfTaskBundleException in case app is part of a task bundle
     * @throws com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException   if the operation failed
     */
    public void unapproveApp(ApprovedAfwApp selectedAfwApp) throws ManagedObjectPartOfTaskBundleException,
            AFWOperationFailedException {
        // The logged-in user name is passed along with the app's managed object id, which the call
        // identifies the app by.
        androidForWorkConnectionManager
                .unapproveAfwApp(sessionInformation.getCurrentCustomerId(), selectedAfwApp.getManagedObjectId(),
                        sessionInformation.getLoggedInUserName());
    }

    /**
     * Determines if the selected app is missing, i.e. its product pricing is "unknown".
     *
     * @param afwApprovedApp given app
     * @return true, if app is missing
     */
    public boolean isMissingApp(ApprovedAfwApp afwApprovedApp) {
        // Exact, case-sensitive match; a null pricing gives false rather than an exception.
        return "unknown".equals(afwApprovedApp.getProductPricing());
    }

    /**
     * Checks if the current customer is enrolled for Android-for-Work
     *
     * @return true if customer is enrolled.
     */
    public boolean isAfwEnrolledForCurrentCustomer() {
        // An enterprise id that is absent, empty or only whitespace counts as not enrolled.
        return StringUtils.isNotBlank(
                sessionInformation.getCurrentCustomerWithProperties().getPropertyValue("android.afw.enterpriseId"));
    }

    /**
     * Request an administrator webtoken
     *
     * @param parentUrl Url of the parent page
     * @return the new webtoken
     * @throws IOException in case of I/O errors while fetching the webtoken.
     */
    public String requestAdministratorWebToken(final String parentUrl)
            throws IOException {

        // The token is requested for the current customer, with parentUrl handed on unchanged.
        return androidForWorkConnectionManager.requestAdministratorWebToken(sessionInformation.getCurrentCustomerId(),
                parentUrl);
    }

}
