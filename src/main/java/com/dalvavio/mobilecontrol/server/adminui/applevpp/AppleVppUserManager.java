/*
 * Backs a view-scoped JSF page that shows and changes the Apple VPP user and license assignments
 * of the user selected for management, identified by sessionInformation.getUserManagementId().
 * init reads customer properties and token state. pollVppLicenseData then loads the VPP user once,
 * after a rights check, by refreshing the service's data and building a selectable license list
 * plus a snapshot of the Adam ids already assigned. The action handlers create, invite, or delete
 * and retire the VPP user, and onSubmit compares each entry's inUse flag with that snapshot to
 * associate or disassociate licenses. pollVppLicenseData and onSubmit share vppLock, and failures
 * become global faces messages and flags that the page reads through the getters.
 */
package com.dalvavio.mobilecontrol.server.adminui.applevpp;

import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicense;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.AssociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.DisassociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ManageLicenseResult;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Exposed to EL as appleVppUserManager; being view scoped, one instance and its loaded state live
 * as long as the page's view, and Serializable lets the container store it with the view.
 */
@Named("appleVppUserManager")
@ViewScoped
public class AppleVppUserManager implements Serializable {

    private static final long   serialVersionUID = -3020004755151749626L;

    /**
     * Supplies the current customer id and the user management id of the user being edited, which
     * every VPP lookup and create call uses.
     */
    @Inject
    protected SessionInformation sessionInformation;

    /**
     * Static, so it is not part of the serialized bean state.
     */
    private static final Logger LOGGER=Logger.getLogger(AppleVppUserManager.class);

    /**
     * Used only in init to read the customer and its properties.
     */
    @Inject
    protected CustomerService customerService;

    /**
     * Makes every VPP call and holds the cached users, licenses and assets that the refresh and
     * cache-delete methods act on.
     */
    @Inject
    private AppleVppService appleVppService;

    /**
     * Used together with the customer only for the token-expiry check in init.
     */
    @Inject
    private MdmSystemConfiguration config;

    // the Apple VPP user of the current user
    protected AppleVppUser appleVppUser;

    // this list refers to all supported VPP apps
    protected List<App> appleVppApps;

    // this class holds VPP app licenses. It's used to indicated whether a VPP
    // app license has been assigned to a vpp user or not
    protected List<SelectableAppleVppLicense> appleVppLicenses;

    // this set holds the adam ids of the licenses the user had when the
    // license list was loaded
    protected Set<String> userHasLicense;

    /**
     * Loaded in init with its customerProperties so that getPropertyValue can read them.
     */
    protected Customer customer;
    /**
     * True once the loaded record has an attached VPP user or one was created here; cleared when
     * the lookup finds none, after a delete, or when onSubmit gets a user-missing result.
     */
    protected boolean  hasVppUser;
    /**
     * Read from the service in init; the create, invite and delete handlers clear it on
     * login-required or invalid-token errors, after which checkPollVppLicenseData returns false.
     */
    protected boolean  hasStoken;
    protected boolean  hasLdapEmailField;
    /**
     * Set when the service reports itself unavailable, on token or web-service errors during the
     * poll, and when the license list cannot be loaded.
     */
    protected boolean  disabledBecauseOfError;
    /**
     * True when there is no user management id yet, in which case the poll makes no VPP calls at
     * all.
     */
    protected boolean  saveRequired;
    /**
     * Starts true in init and is cleared at the end of every poll that passes the rights check.
     */
    protected boolean  showVppLoadingSpinner;
    /**
     * Stays false when the session is an MTA working in the MTA account, since the expiry check is
     * skipped there.
     */
    protected boolean  vppStokenExpired;

    // this variables hold the country code
    protected String countryCode;

    // This object is used for lock the VPP poll
    protected Object vppLock;

    /**
     * Value of general.usermanagement.mode; used only to choose the redirect after a delete, where
     * "internal", "external", "cloud" and "azure" are the values recognised.
     */
    String           userManagementMode;

    /**
     * Runs once after injection; the customer and its properties are fetched by the current
     * customer id, and the country code comes from its apple.vpp.stoken.country property.
     */
    @PostConstruct
    public void init() {

        this.hasStoken = this.appleVppService.hasStoken();
        this.showVppLoadingSpinner = true;
        this.countryCode = this.customerService.get(this.sessionInformation.getCurrentCustomerId(), Customer_.customerProperties).getPropertyValue("apple.vpp.stoken.country");
        // Created per bean instance; pollVppLicenseData and onSubmit both synchronize on it.
        this.vppLock = new Object();
        this.customer = this.customerService.get(this.sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
        this.userManagementMode = this.customer.getPropertyValue("general.usermanagement.mode");

        // Defaults to false so the expiry check is skipped entirely for an MTA working in its own
        // MTA account.
        this.vppStokenExpired = false;
        if (!this.sessionInformation.isMtaWorkingInMtaAccount()) {
            this.vppStokenExpired = CustomerUtils.isVppTokenExpired(this.customer, this.config);
        }
    }

    /**
     * Checks whether the VPP license data may be polled. If the check fails
     * and the method was not called by UI code, the request is rejected.
     *
     * @param methodCallByUi true if called by UI code. In this case, no
     *        rejection happens.
     * @return true if the poll may be started
     */
    public boolean checkPollVppLicenseData(boolean methodCallByUi) {

        // Both rights and a token are needed: a user with VPP_USER_SHOW but not VPP_USER_BROWSE,
        // or with both rights while hasStoken is false, gets false.
        boolean status = false;

        if (SecurityUtilities.hasUserSufficientRights("VPP_USER_SHOW") && SecurityUtilities.hasUserSufficientRights("VPP_USER_BROWSE") && this.hasStoken) {
            status = true;
        }

        // Only non-UI callers are rejected; UI callers just receive false and handle it
        // themselves, as pollVppLicenseData does.
        if (!status && !methodCallByUi) {
            // If checkPollVppLicenseData is called by UI, stay on the same
            // page
            SecurityUtilities.rejectRequest();
        }

        return status;
    }

    /**
     * Loads the VPP user and license data of the current user, unless the
     * VPP user has already been loaded.
     */
    public void pollVppLicenseData() {

        // The lock plus the null check make the load happen once per view: if two polls arrive
        // together, the second waits, then finds appleVppUser set and does nothing.
        synchronized (this.vppLock) {
            // Stays null after a failed lookup, so a later poll tries again; once any handler sets
            // the user, polls no longer reload.
            if (this.appleVppUser == null) {
                // pollVppLicenseData is called by the UI, so pass true as
                // parameter
                if (!this.checkPollVppLicenseData(true)) {
                    // stay on same site
                    LOGGER.error("user has insufficient rights. could not start action.");
                    // Passing true above keeps the check from rejecting the request; the failure
                    // is shown as a global error instead, and the spinner flag is left as it was.
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

                    return;
                }

                this.showVppLoadingSpinner = true;
                // Recomputed on every load, so it reflects the service's availability at this poll
                // rather than an earlier one.
                this.disabledBecauseOfError = !this.appleVppService.isVppAvailable();
                this.hasLdapEmailField = this.appleVppService.hasLdapEmailField();
                // Reset before the id check so the flag reflects only this load.
                this.saveRequired = false;

                // Without a user management id no VPP data can be looked up, so only saveRequired
                // is raised and the fetch below is skipped.
                if (this.sessionInformation.getUserManagementId() == null) {
                    // missing user management id
                    this.saveRequired = true;
                }
                else {

                    // With the service unavailable or no token, nothing is fetched and hasVppUser
                    // keeps its previous value.
                    if (!this.disabledBecauseOfError && this.hasStoken) {

                        // fetch license information
                        try {
                            // refresh the cached VPP data
                            this.appleVppService.refreshAssets();
                            // Assets, licenses and users are refreshed before the lookup, so
                            // findByUserId and loadAppleVppLicenseList, which reads pricing and
                            // irrevocability through getAssetByAdamId, work on current data.
                            this.appleVppService.refreshLicenses();
                            this.appleVppService.refreshUsers();

                            // Set before loadAppleVppLicenseList because that method reads the
                            // field rather than taking a parameter.
                            this.setAppleVppUser(this.appleVppService.findByUserId(this.sessionInformation.getUserManagementId(), true));

                            this.loadAppleVppLicenseList();

                            // Depends on the attached VPP user, not on the record itself; a record
                            // without one also leaves the license entries empty.
                            this.hasVppUser = this.appleVppUser.getVppUser() != null;
                        }
                        catch (AppleVPPException | ObjectNotFoundException e) {

                            // A not-found result, whether an ObjectNotFoundException or an
                            // AppleVPPException with RESULT_NOT_FOUND, is the normal state of a
                            // user without VPP and is only logged at debug level, with no message.
                            if (e instanceof ObjectNotFoundException
                                || (e instanceof AppleVPPException && ((AppleVPPException) e).getErrorCode().getErrorNumber() == ErrorCode.RESULT_NOT_FOUND)) {
                                // no vpp user yet
                                AppleVppUserManager.LOGGER.debug("apple vpp user not found");
                                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                                this.hasVppUser = false;
                            }
                            else if (e instanceof AppleVPPException && ((AppleVPPException) e).getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED) {
                                // The three token errors disable the VPP section and show a
                                // matching message, but unlike the action handlers they leave
                                // hasStoken unchanged.
                                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9601", e.getMessage()));
                                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                                this.disabledBecauseOfError = true;
                                Utilities.addGlobalMessageToContext("apple_vpp_error_login_required", FacesMessage.SEVERITY_ERROR);
                            }
                            else if (e instanceof AppleVPPException && ((AppleVPPException) e).getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN) {
                                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9622", e.getMessage()));
                                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                                this.disabledBecauseOfError = true;
                                Utilities.addGlobalMessageToContext("apple_vpp_error_token_invalid", FacesMessage.SEVERITY_ERROR);
                            }
                            else if (e instanceof AppleVPPException && ((AppleVPPException) e).getErrorCode().getErrorNumber() == ErrorCode.STOKEN_EXPIRED) {
                                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9621", e.getMessage()));
                                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                                this.disabledBecauseOfError = true;
                                Utilities.addGlobalMessageToContext("header_vppStokenExpired", FacesMessage.SEVERITY_ERROR);
                            }
                        }
                        catch (PersistenceOperationException e) {

                            // vpp license data not available
                            this.hasVppUser = false;

                            // A persistence failure clears hasVppUser and shows a generic error
                            // but does not set disabledBecauseOfError.
                            AppleVppUserManager.LOGGER.error("Could not poll VPP license data", e);
                            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                        }
                        catch (AppleVPPWebserviceInterfaceException e) {

                            // vpp license data not available
                            this.hasVppUser = false;
                            this.disabledBecauseOfError = true;

                            // A web-service failure disables the page without adding a faces
                            // message; the cause appears only in the log.
                            AppleVppUserManager.LOGGER.error("There is an error accessing the Apple VPP web service", e);
                        }
                        finally {
                            // The finally clause clears the spinner whether the fetch succeeded or
                            // one of the catches above ran.
                            this.showVppLoadingSpinner = false;
                        }
                    }
                }

                // Covers the paths that skip the fetch (no user management id, service
                // unavailable, or no token), where the finally clause never runs.
                this.showVppLoadingSpinner = false;
            }
        }
    }

    /**
     * Populates apple VPP license list.
     *
     */
    public void loadAppleVppLicenseList() {

        try {
            // Read before the user check, so appleVppApps is set even when no entries are built.
            this.appleVppApps = this.appleVppService.getSupportedApps();

            // Both collections are replaced on every call, so a reload after create discards
            // earlier selections, and onSubmit compares against the assignments as they were at
            // this load.
            this.appleVppLicenses = new ArrayList<>();
            this.userHasLicense = new HashSet<>();

            // With no user, no VPP user or no license list, both collections stay empty, so the
            // page gets no entries and onSubmit has nothing to send.
            if (doesAppleVppUserExistsWithLicense(this.appleVppUser)) {
                // Example: assigned licenses with Adam ids 111 and 222 give userHasLicense {111,
                // 222}.
                for (VppLicense lic: this.appleVppUser.getVppUser().getLicenses()) {
                    this.userHasLicense.add(lic.getAdamId());
                }

                // One entry per supported app, not per license: with supported apps whose links
                // yield 111 and 333, the entries are 111 with inUse true and 333 with inUse false,
                // and 222 gets no entry.
                for (App app: this.appleVppApps) {
                    SelectableAppleVppLicense lic = new SelectableAppleVppLicense();

                    // Entries are matched to assigned licenses by this id, taken from the app's
                    // store link.
                    String adamId = MdmUtils.extractAppStoreIdFromLink(app.getFileUrl());

                    lic.setApp(app);
                    lic.setAdamId(adamId);
                    lic.setInUse(this.userHasLicense.contains(adamId));
                    // The pricing parameter and irrevocable flag come from the service's asset for
                    // this Adam id; onSubmit sends the pricing parameter back, and
                    // isLicenseRemovable reads the flag.
                    lic.setPricingParam(this.appleVppService.getAssetByAdamId(adamId).getPricingParam());
                    lic.setIrrevocable(this.appleVppService.getAssetByAdamId(adamId).isIrrevocable());

                    this.appleVppLicenses.add(lic);
                }
            }
        }
        catch (PersistenceOperationException e) {

            // A load failure disables the page; the collections may be left partly filled, since
            // they were replaced before the loop.
            AppleVppUserManager.LOGGER.error("Cloud not load Apple VPP license list", e);
            this.disabledBecauseOfError = true;
        }
    }

    /**
     * Checks whether a user exists on the VPP service that has a license list.
     *
     * @param vppUser The VPP user.
     * @return true if the VPP user and its license list exist
     */
    protected boolean doesAppleVppUserExistsWithLicense(AppleVppUser vppUser) {
        // Each link of the chain is checked in order, so none of the calls can hit a null.
        return vppUser != null && vppUser.getVppUser() != null && vppUser.getVppUser().getLicenses() != null;
    }

    /**
     * Re-sends the invitation for the user loaded in this view and always stays on the page by
     * returning "", whether it succeeds or fails; an OperationFailedException is reported as a
     * missing invitation URL.
     */
    public String onResendInvitationBtnClick() {

        try {
            this.appleVppService.sendInvitationToAppleVppUser(this.appleVppUser);
        }
        catch (OperationFailedException e) {

            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "Apple VPP user has no invitation URL", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_no_invitation_url", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (MailerException e) {

            AppleVppUserManager.LOGGER.error("Could not send Apple VPP mail", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_sending_single_mail_failed", FacesMessage.SEVERITY_ERROR);

            return "";
        }

        Utilities.addGlobalMessageToContext("apple_vpp_message_save_success", FacesMessage.SEVERITY_INFO);
        return "";
    }

    /**
     * Deletes and retires the loaded VPP user, then redirects: to the user list page of the
     * current user management mode when no devices were counted, otherwise back to the current
     * view. Returns "" to stay on the page on every failure except already-retired and
     * already-deleted.
     */
    public String onDeleteAndRetireVppInvitation() {

        boolean userHasDevices = false;
        try {
            AppleVppUser currentUser = getAppleVppUser();
            // Devices are counted before deleteAndRetire, so the count reflects the user as it
            // was; it later decides the redirect target.
            userHasDevices = this.appleVppService.countDevicesForVppUser(currentUser) > 0;
            this.appleVppService.deleteAndRetire(currentUser);
            // Clearing the field lets a later poll in this view load afresh; this step is skipped
            // whenever deleteAndRetire throws.
            this.setAppleVppUser(null);
        }
        catch (ConcurrentModificationException e) {

            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "could not delete and retire vpp user - concurrency issue", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_concurrency_issue", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (ObjectNotFoundException e) {

            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "could not delete and retire vpp user - user not found", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_apple_vpp_user_not_found", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (AppleVPPException e) {

            // Clearing hasStoken makes checkPollVppLicenseData return false for the rest of this
            // view.
            if (e.getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED) {

                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error: 9601", e.getMessage()));
                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                this.hasStoken = false;
                Utilities.addGlobalMessageToContext("apple_vpp_error_login_required", FacesMessage.SEVERITY_ERROR);

                return "";
            }
            else if (e.getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN) {

                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error: 9622", e.getMessage()));
                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                this.hasStoken = false;
                Utilities.addGlobalMessageToContext("apple_vpp_error_token_invalid", FacesMessage.SEVERITY_ERROR);

                return "";
            }
            else if (e.getErrorCode().getErrorNumber() == ErrorCode.USER_ALREADY_RETIRED) {

                // not treated as an error
                AppleVppUserManager.LOGGER.debug(e);
            }
            else if (e.getErrorCode().getErrorNumber() == ErrorCode.USER_ALREADY_DELETED) {

                // not treated as an error either
                AppleVppUserManager.LOGGER.debug(e);
            }
            else {

                // we caught an unknown apple vpp error
                AppleVppUserManager.LOGGER.error("Failed retiring vpp user: " + e.getErrorCode() + " " + e.getMessage());
                // Any error code not handled above is shown as a generic client error and stops
                // before the success path.
                Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);

                return "";
            }
        }
        catch (AppleVPPWebserviceInterfaceException e) {

            AppleVppUserManager.LOGGER.error("There is an error accessing the Apple VPP web service", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);

            return "";
        }

        // update vpp user flag
        this.hasVppUser = false;

        // Reached on success and also when the service reported the user as already retired or
        // already deleted; in those two cases appleVppUser keeps its old value, because
        // deleteAndRetire threw before the field was cleared. hasVppUser is cleared in every case.
        Utilities.addGlobalMessageToContext("apple_vpp_message_delete_success", FacesMessage.SEVERITY_INFO);

        String outcome;

        // Example: mode "cloud" with zero devices gives
        // /content/clouduser/listCloudUser.xhtml?faces-redirect=true; with any device, the current
        // view is reloaded whatever the mode.
        if (!userHasDevices) {
            if ("internal".equals(this.userManagementMode)) {
                // faces-redirect=true makes JSF answer with a redirect, so the page is requested
                // anew and gets a fresh view-scoped bean.
                outcome = FacesContext.getCurrentInstance().getViewRoot().getViewId() + "?faces-redirect=true";
            }
            else if ("external".equals(this.userManagementMode)) {
                outcome = "/content/externalusers/listExternalUsers.xhtml?faces-redirect=true";
            }
            else if ("cloud".equals(this.userManagementMode)) {
                outcome = "/content/clouduser/listCloudUser.xhtml?faces-redirect=true";
            }
            else if ("azure".equals(this.userManagementMode)) {
                outcome = "/content/azure/users/listAzureUsers.xhtml?faces-redirect=true";
            }
            else {
                // Reached after the deletion and its success message, so an unknown or missing
                // mode fails only the navigation.
                throw new IllegalStateException("None of the user management modes is set in customer");
            }

        }
        else {
            outcome = FacesContext.getCurrentInstance().getViewRoot().getViewId() + "?faces-redirect=true";
        }

        return outcome;
    }

    /**
     * Creates and registers an Apple VPP user for the current user and sends
     * the invitation mail.
     */
    public String onCreateAndSendSingleVppInvitation() {

        // The steps run in order (create, saveAndRegister, invitation), and each failure returns
        // "" so the later steps do not run.
        try {
            // The field is replaced here, so even if a later step fails it is non-null and
            // pollVppLicenseData will not reload it in this view; the id passed may be null, the
            // case in which the poll raises saveRequired.
            this.setAppleVppUser(this.appleVppService.create(this.sessionInformation.getUserManagementId()));
        }
        catch (PersistenceOperationException e) {
            AppleVppUserManager.LOGGER.error("Could not persist Apple VPP user", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (OperationFailedException e) {
            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "Apple VPP user does not exist", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_no_user", FacesMessage.SEVERITY_ERROR);

            return "";
        }

        try {
            this.appleVppService.saveAndRegister(this.appleVppUser);
        }
        catch (ConcurrentModificationException e) {

            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "could not create apple vpp user - conucrrency issue", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_create_concurrency_issue", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (ObjectNotFoundException e) {

            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "apple vpp user not found", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_apple_vpp_user_not_found", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (AppleVPPWebserviceInterfaceException e) {

            AppleVppUserManager.LOGGER.error("There is an error accessing the Apple VPP web service", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (AppleVPPException e) {

            // Login-required and invalid-token errors clear hasStoken; an expired token only shows
            // a message, and any other code returns with no message.
            if (e.getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED) {
                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error: 9601", e.getMessage()));
                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                this.hasStoken = false;
                Utilities.addGlobalMessageToContext("apple_vpp_error_login_required", FacesMessage.SEVERITY_ERROR);
            }
            else if (e.getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN) {
                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error: 9622", e.getMessage()));
                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                this.hasStoken = false;
                Utilities.addGlobalMessageToContext("apple_vpp_error_token_invalid", FacesMessage.SEVERITY_ERROR);
            }
            else if (e.getErrorCode().getErrorNumber() == ErrorCode.STOKEN_EXPIRED) {
                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error: 9621", e.getMessage()));
                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("header_vppStokenExpired", FacesMessage.SEVERITY_ERROR);
            }

            return "";
        }

        try {
            this.appleVppService.sendInvitationToAppleVppUser(this.getAppleVppUser());
        }
        catch (OperationFailedException e) {
            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "Apple VPP user has no invitation URL", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_no_invitation_url", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (MailerException e) {
            // A mail failure does not return: the user stays created and registered, the error is
            // queued, and the flow continues, so the success flag, list reload, success message
            // and redirect follow as well.
            AppleVppUserManager.LOGGER.error("Could not send Apple VPP mail", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_sending_single_mail_failed", FacesMessage.SEVERITY_ERROR);
        }

        // update vpp user flag
        this.hasVppUser = true;

        // reload the license list
        this.loadAppleVppLicenseList();

        // The list was just rebuilt from the new user; if that user has no license list yet, the
        // entries stay empty.
        Utilities.addGlobalMessageToContext("apple_vpp_message_save_success", FacesMessage.SEVERITY_INFO);

        // Redirecting to the same view makes the browser request the page anew with a fresh
        // view-scoped bean.
        return FacesContext.getCurrentInstance().getViewRoot().getViewId() + "?faces-redirect=true";
    }

    /**
     * Applies the license assignment changes to the VPP service.
     */
    public String onSubmit() {

        // Same lock as pollVppLicenseData, so a submit never runs while a poll is replacing
        // appleVppLicenses and userHasLicense.
        synchronized (this.vppLock) {

            // Example: with userHasLicense {111}, entry 333 checked gives an association, entry
            // 111 unchecked and revocable gives a disassociation, and entry 111 still checked or
            // 333 unchecked gives no call.
            for (SelectableAppleVppLicense appleVppLicense: this.appleVppLicenses) {

                // Newly checked means selected now but absent from the snapshot taken at load.
                if (appleVppLicense.isInUse() && !this.userHasLicense.contains(appleVppLicense.getAdamId())) {

                    // license is not been assigned but is set in use
                    try {
                        // Associates one license of this Adam id with this user's client user id
                        // string; the disassociation list is null, since nothing is removed.
                        List<ManageLicenseResult> resultList = this.appleVppService.managedLicenses(appleVppLicense.getAdamId(), appleVppLicense.getPricingParam(), AssociationType.CLIENT_USER_ID_STR, DisassociationType.NONE, Arrays.asList(this.appleVppUser.getClientUserIdStr()), null);

                        // Only the first result is inspected, and 0 means success, which needs
                        // nothing more here because the refresh after the loop updates the cache.
                        if (!resultList.isEmpty() && resultList.get(0).getErrorCode() != 0) {
                            // Any of these four user-missing codes clears hasVppUser and aborts
                            // the whole submit, skipping the remaining entries, the refresh and
                            // the save message; associations already sent for earlier entries
                            // remain.
                            if (resultList.get(0).getErrorCode() == ErrorCode.RESULT_NOT_FOUND || resultList.get(0).getErrorCode() == ErrorCode.USER_ALREADY_RETIRED || resultList.get(0).getErrorCode() == ErrorCode.USER_ALREADY_DELETED || resultList.get(0).getErrorCode() == ErrorCode.REGISTERED_USER_NOT_FOUND) {
                                AppleVppUserManager.LOGGER.error("Registred user not found");
                                this.hasVppUser = false;
                                Utilities.addGlobalMessageToContext("apple_vpp_error_apple_vpp_user_not_found", FacesMessage.SEVERITY_ERROR);
                                return "";
                            }
                            else if (resultList.get(0).getErrorCode() == ErrorCode.NO_LICENSE_TO_ASSOCIATE_OR_DISASSOCIATE || resultList.get(0).getErrorCode() == ErrorCode.LICENSE_NOT_FOUND) {

                                // No free license is reported with the app's name, and the loop
                                // goes on with the next entry.
                                AppleVppUserManager.LOGGER.error("There is no free license");
                                Utilities.addGlobalMessageToContext("apple_vpp_error_license_none_free_for_app", new String[] {
                                    appleVppLicense.getApp().getName()
                                }, FacesMessage.SEVERITY_ERROR);
                            }
                            else if (resultList.get(0).getErrorCode() == ErrorCode.LICENSE_ALREADY_ASSIGNED) {

                                // Already assigned is only logged and counts as done.
                                AppleVppUserManager.LOGGER.info("license already assigned");
                            }
                        }
                    }
                    catch (AppleVPPWebserviceInterfaceException | AppleVPPException e) {
                        // Any service exception aborts the loop the same way as a missing user,
                        // without the final refresh.
                        AppleVppUserManager.LOGGER.error("Failed fetching managed licenses", e);
                        Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
                        return "";
                    }
                }
                else if (this.isLicenseRemovable(appleVppLicense)) {

                    // license is not set for use but has been assigned
                    try {
                        // Mirrors the association call with the roles swapped: nothing to
                        // associate, and this user's client user id string to disassociate.
                        List<ManageLicenseResult> resultList = this.appleVppService.managedLicenses(appleVppLicense.getAdamId(), appleVppLicense.getPricingParam(), AssociationType.NONE, DisassociationType.CLIENT_USER_ID_STR, null, Arrays.asList(this.appleVppUser.getClientUserIdStr()));

                        // A nonzero first result is handled by the branches below; a zero result
                        // instead drops the cached license by the license id the service returned.
                        if (!resultList.isEmpty() && resultList.get(0).getErrorCode() != 0) {
                            // The same four user-missing codes as for association clear hasVppUser
                            // and abort the rest of the submit.
                            if (resultList.get(0).getErrorCode() == ErrorCode.RESULT_NOT_FOUND || resultList.get(0).getErrorCode() == ErrorCode.USER_ALREADY_RETIRED || resultList.get(0).getErrorCode() == ErrorCode.USER_ALREADY_DELETED || resultList.get(0).getErrorCode() == ErrorCode.REGISTERED_USER_NOT_FOUND) {
                                AppleVppUserManager.LOGGER.error("Registred user not found");
                                this.hasVppUser = false;
                                Utilities.addGlobalMessageToContext("apple_vpp_error_apple_vpp_user_not_found", FacesMessage.SEVERITY_ERROR);
                                return "";
                            }
                            else if (resultList.get(0).getErrorCode() == ErrorCode.LICENSE_IRREVOCABLE) {

                                // An irrevocable result aborts the remaining entries with its own
                                // message.
                                AppleVppUserManager.LOGGER.error("License is unassignable");
                                Utilities.addGlobalMessageToContext("apple_vpp_error_license_not_unassignable", FacesMessage.SEVERITY_ERROR);

                                return "";
                            }
                            else if (resultList.get(0).getErrorCode() == ErrorCode.LICENSE_NOT_ASSOCIATED || resultList.get(0).getErrorCode() == ErrorCode.NO_LICENSE_TO_ASSOCIATE_OR_DISASSOCIATE) {
                                // The license is already disassociated on the service side, so
                                // only the cached copy is dropped, found by the client user id
                                // string in the result and this Adam id.
                                AppleVppUserManager.LOGGER.info("license already disassociated");
                                this.appleVppService.deleteLicenseFromCacheByClientUserIdStr(resultList.get(0).getClientUserIdStr(), appleVppLicense.getAdamId());
                            }
                        }
                        else if (!resultList.isEmpty() && resultList.get(0).getErrorCode() == 0) {

                            // delete from cache
                            this.appleVppService.deleteLicenseFromCacheByLicenseId(resultList.get(0).getLicenseIdStr());
                        }

                    }
                    catch (AppleVPPWebserviceInterfaceException | AppleVPPException e) {
                        AppleVppUserManager.LOGGER.error("Failed fetching managed licenses", e);
                        Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
                        return "";
                    }
                }
            }

            // The refresh runs once after all entries; its failure queues an error, but the save
            // message may still follow. userHasLicense is not rebuilt here, so it still holds the
            // assignments from the last load.
            try {
                this.appleVppService.refreshLicenses();
            }
            catch (AppleVPPWebserviceInterfaceException | AppleVPPException e) {
                AppleVppUserManager.LOGGER.error("Failed refreshing licenses.", e);
                Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);
            }

            // the save message is only shown for external users
            if (this.showSaveMessage()) {
                Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            }
        }

        return "";
    }

    /**
     * Determines whether a license is deselected on the UI, currently assigned
     * to the user and not irrevocable.
     *
     * @param appleVppLicense the license to check
     * @return true if the license should be removed from the user
     */
    protected boolean isLicenseRemovable(SelectableAppleVppLicense appleVppLicense) {
        // Example: an unchecked entry for an assigned Adam id whose isIrrevocable is true returns
        // false, so onSubmit sends nothing and the license stays assigned, with no message.
        return !appleVppLicense.isInUse() && this.userHasLicense.contains(appleVppLicense.getAdamId()) && !appleVppLicense.isIrrevocable();
    }

    /**
     * True only when the loaded record's user is an ExternalUser; false before any user is loaded.
     */
    protected boolean showSaveMessage() {
        return this.appleVppUser != null && this.appleVppUser.getUser() != null && this.appleVppUser.getUser() instanceof ExternalUser;
    }

    /**
     * Creates and registers an Apple VPP user for the current user without
     * sending an invitation mail.
     *
     */
    public String onInviteWithoutMailBtnClick() {

        // Runs the same create and saveAndRegister steps as onCreateAndSendSingleVppInvitation,
        // with early returns on failure, but sends no invitation; the field is replaced here even
        // if registration then fails.
        try {
            this.setAppleVppUser(this.appleVppService.create(this.sessionInformation.getUserManagementId()));
        }
        catch (PersistenceOperationException e) {
            AppleVppUserManager.LOGGER.error("Could not persist Apple VPP user", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (OperationFailedException e) {
            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "No Apple VPP user found", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_no_user", FacesMessage.SEVERITY_ERROR);

            return "";
        }

        try {
            this.appleVppService.saveAndRegister(this.appleVppUser);
        }
        catch (ConcurrentModificationException e) {

            AppleVppUserManager.LOGGER.error(String.format("%s: %s", "Could no save Apple VPP user - concurrency issue", e.getMessage()));
            AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_create_concurrency_issue", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (AppleVPPWebserviceInterfaceException e) {

            AppleVppUserManager.LOGGER.error("There is an error accessing the Apple VPP web service", e);
            Utilities.addGlobalMessageToContext("apple_vpp_error_client_error", FacesMessage.SEVERITY_ERROR);

            return "";
        }
        catch (AppleVPPException e) {

            if (e.getErrorCode().getErrorNumber() == ErrorCode.LOGIN_REQUIRED) {
                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9601", e.getMessage()));
                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                this.hasStoken = false;
                Utilities.addGlobalMessageToContext("apple_vpp_error_login_required", FacesMessage.SEVERITY_ERROR);
            }
            else if (e.getErrorCode().getErrorNumber() == ErrorCode.INVALID_STOKEN) {
                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9622", e.getMessage()));
                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                this.hasStoken = false;
                Utilities.addGlobalMessageToContext("apple_vpp_error_token_invalid", FacesMessage.SEVERITY_ERROR);
            }
            else if (e.getErrorCode().getErrorNumber() == ErrorCode.STOKEN_EXPIRED) {
                AppleVppUserManager.LOGGER.error(String.format("%s: %s", "The Apple VPP service requires a valid s-token - error code: 9621", e.getMessage()));
                AppleVppUserManager.LOGGER.debug("Stacktrace of caught error", e);
                Utilities.addGlobalMessageToContext("header_vppStokenExpired", FacesMessage.SEVERITY_ERROR);
            }
            // Every AppleVPPException returns here; only the three token codes queue a message,
            // and only login-required and invalid-token clear hasStoken.
            return "";
        }

        // update vpp user flag
        this.hasVppUser = true;

        // reload the license list
        this.loadAppleVppLicenseList();

        // A separate message key tells the user that no mail was sent.
        Utilities.addGlobalMessageToContext("apple_vpp_message_save_success_without_mail", FacesMessage.SEVERITY_INFO);

        // Redirects to the current view, so the page is requested anew with a fresh view-scoped
        // bean.
        return FacesContext.getCurrentInstance().getViewRoot().getViewId() + "?faces-redirect=true";
    }

    /**
     * The button's label is localized first and passed as the argument of the tooltip message, so
     * the tooltip text can name the button.
     */
    public String getInviteVppTooltipMessage(String ttMessageKey, String ttButtonMessageKey) {
        return Utilities.getLocalizedMessage(ttMessageKey, Utilities.getLocalizedMessage(ttButtonMessageKey));
    }

    /**
     * Getter names of the form isHas... map to the bean properties hasVppUser, hasStoken and the
     * like for use in EL.
     */
    public boolean isHasVppUser() {
        return this.hasVppUser;
    }

    public void setHasVppUser(boolean hasVppUser) {
        this.hasVppUser = hasVppUser;
    }

    /**
     * Besides this setter, the create, invite and delete handlers clear the flag after token
     * errors.
     */
    public boolean isHasStoken() {
        return this.hasStoken;
    }

    public void setHasStoken(boolean hasStoken) {
        this.hasStoken = hasStoken;
    }

    public boolean isHasLdapEmailField() {
        return this.hasLdapEmailField;
    }

    public void setHasLdapEmailField(boolean hasLdapEmailField) {
        this.hasLdapEmailField = hasLdapEmailField;
    }

    public boolean isDisabledBecauseOfError() {
        return this.disabledBecauseOfError;
    }

    public void setDisabledBecauseOfError(boolean disabledBecauseOfError) {
        this.disabledBecauseOfError = disabledBecauseOfError;
    }

    /**
     * Read by the delete and invitation handlers as the user they act on.
     */
    public AppleVppUser getAppleVppUser() {
        return this.appleVppUser;
    }

    /**
     * Setting null makes the next pollVppLicenseData in this view load the user again; any other
     * value stops it from loading.
     */
    public void setAppleVppUser(AppleVppUser appleVppUser) {
        this.appleVppUser = appleVppUser;
    }

    public boolean isSaveRequired() {
        return this.saveRequired;
    }

    public void setSaveRequired(boolean saveRequired) {
        this.saveRequired = saveRequired;
    }

    public boolean isShowVppLoadingSpinner() {
        return this.showVppLoadingSpinner;
    }

    public void setShowVppLoadingSpinner(boolean showVppLoadingSpinner) {
        this.showVppLoadingSpinner = showVppLoadingSpinner;
    }

    /**
     * No setter: the country code is only read from the customer in init.
     */
    public String getCountryCode() {
        return this.countryCode;
    }

    /**
     * Null until loadAppleVppLicenseList first runs and empty when no user with licenses was
     * found; the entries' inUse flags, as changed through this list, are what onSubmit compares
     * with userHasLicense.
     */
    public List<SelectableAppleVppLicense> getAppleVppLicenses() {
        return this.appleVppLicenses;
    }

    /**
     * Replacing the list does not touch userHasLicense, which onSubmit still compares against.
     */
    public void setAppleVppLicenses(List<SelectableAppleVppLicense> appleVppLicenses) {
        this.appleVppLicenses = appleVppLicenses;
    }

    /**
     * Computed only in init, and false for an MTA working in the MTA account.
     */
    public boolean isVppStokenExpired() {
        return this.vppStokenExpired;
    }

    public void setVppStokenExpired(boolean vppStokenExpired) {
        this.vppStokenExpired = vppStokenExpired;
    }
}
