/*
 * Backs a view-scoped admin page that shows and changes the server's license state: a standard
 * license, an advanced license on top of it, and a full-feature trial. refreshLicense runs once
 * from init and fills the display fields from two system transition-state values, the current
 * customer record and the license service. Each of the three actions first checks update rights,
 * then contacts a license server. On success it writes the result into system configuration and
 * customer properties, sets the same display fields directly, and ends with
 * transitionStateTools.checkState(0). The visibility and expiry methods only read those fields, so
 * they reflect whichever ran last, the refresh or an action.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import static com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils.addAdvancedFeatures;
import static com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils.addSMSecFeature;
import static com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils.addSmcFeature;
import static com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils.hasAdvancedFeatures;
import static com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils.isSmSecOnly;
import static com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils.isSmcAvailable;
import static com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils.removeAdvancedFeatures;
import static com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils.removeAllFeatures;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.apache.commons.io.IOUtils.closeQuietly;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.HttpLicenseActivatorException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.TransitionStateTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.communication.HttpLicenseActivator;
import com.dalvavio.mobilecontrol.server.session.communication.InfoResponse;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.license.LicenseService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Bean for the standard, advanced and trial license settings.
 */

@Named("licenseSettingsBean")
@ViewScoped
public class LicenseSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = -828284769028096403L;

    private static final Logger LOGGER = Logger.getLogger(LicenseSettingsBean.class);

    /**
     * Supplies the two transition-state values, the core FQDN, the license token and the trial
     * server URL. It is also the store that every received license key/value pair is written into
     * through setConfiguration.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CustomerService customerService;

    /**
     * Shared by both activation actions. Each action sets all seven request fields (customer id,
     * name, URL, module, key, used count, advanced flag) before sendLicense, so nothing carries
     * over from an earlier request. The trial flow uses only its getKeyValueMap parser.
     */
    @Inject
    private HttpLicenseActivator licenseActivator;

    @Inject
    private TransitionStateTools transitionStateTools;

    @Inject
    private LicenseService licenseService;

    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    @Inject
    protected SessionParams params;

    // license settings params
    private String standardLicenseKey;
    /**
     * Expiry shown for the standard license. It is derived from the two transition-state values,
     * but refreshLicense replaces it with the customer's own valid-until date when that date is
     * set and isMtaWorkingInMtaAccount is false.
     */
    private Date standardLicenseValidUntil;
    /**
     * Held as a String because MdmUtils returns it that way. It stays null on first load when
     * either transition-state value is blank, and refreshLicense parses it with Integer.parseInt
     * only when it is non-null.
     */
    private String standardNumberOfLicenses;
    /**
     * Shows the key that is currently active. It comes from the core license token, is replaced by
     * the entered key after a standard activation, and becomes the literal TRIAL after a trial
     * request.
     */
    private String standardActiveLicenseKey;
    private boolean standardLicenseActive;
    /**
     * Only user-typed value in the trial request body; it is passed through
     * StringEscapeUtils.escapeJson before being placed between quotes.
     */
    private String standardLicenseTrialEmail;
    /**
     * Starts at 0, so getStandardUsedLicenses, which unboxes to int, still has a value when
     * refreshLicense skips the branch that counts used licenses.
     */
    private Integer standardUsedLicenses = 0;

    /**
     * Set only when both transition-state values are present; otherwise it keeps its previous
     * value, which is null on first load.
     */
    private String licensedUrl;

    /**
     * Key typed for advanced activation; it is cleared to an empty string after a successful
     * advanced activation and after a new standard license.
     */
    private String advancedLicenseKey;
    /**
     * Copied from the standard expiry in refreshLicense and after a trial. A successful advanced
     * activation does not change it, and null counts as expired in isAdvancedLicenseExpired.
     */
    private Date advancedLicenseValidUntil;
    private String advancedNumberOfLicenses;
    private String advancedActiveLicenseKey;
    /**
     * On refresh this comes from hasAdvancedFeatures on the customer. An advanced activation or a
     * trial sets it to true, and a new standard license sets it to false.
     */
    private boolean advancedLicenseActive;

    /**
     * On refresh this comes from isSmSecOnly on the customer. A standard license whose type is
     * smseconly also sets it, and that in turn triggers downgradeToSmsecOnly.
     */
    protected boolean smsecOnlyActive;

    /**
     * Per-customer used count; filled only when isMtaWorkingInMtaAccount is false, so it can stay
     * null.
     */
    private Long customerUsedLicenses;
    /**
     * Customer's SMC license count, or null when the customer has none set or when the customer
     * branch of refreshLicense was skipped.
     */
    private Long customerNumberOfLicenses;

    /**
     * Read once in init; the field is not reread afterwards, so checkShowAdvancedLicensePanel uses
     * the value from when the view was created.
     */
    private boolean smcaas;

    /**
     * Runs once after injection. The parent initialisation runs first, then the SMCaaS flag is
     * cached, and then the first license refresh fills the display fields.
     */
    @PostConstruct
    @Override
    public void init() {

        LOGGER.debug("init()");

        super.init();

        smcaas = mdmSystemConfiguration.getCoreSMCaaS();

        refreshLicense();
    }

    /**
     * Rebuilds the display state in three steps: server-wide figures from the transition-state
     * pair, customer figures unless an MTA works in its MTA account, then the active keys and the
     * three flags. Example: if the customer has the SMC feature but one transition-state value is
     * blank, standardNumberOfLicenses stays null and standardLicenseActive becomes false.
     */
    public void refreshLicense() {

        LOGGER.debug("refreshLicense()");

        // Both keys are built from byte arrays. The activation methods look for the same two
        // byte-built keys among the license pairs they store through setConfiguration.
        final String tmpParam2 = mdmSystemConfiguration.getTransitionState(new String(new byte[]{108, 105, 99, 95, 50},
                UTF_8));
        final String tmpParam4 = mdmSystemConfiguration.getTransitionState(new String(new byte[]{108, 105, 99, 95, 52},
                UTF_8));

        // MdmUtils needs both values to derive the count and the expiry, so a blank value skips
        // the server-wide figures entirely instead of computing them from half the data.
        if (StringUtils.isNotBlank(tmpParam2) && StringUtils.isNotBlank(tmpParam4)) {
            standardNumberOfLicenses = MdmUtils.getAboutNumber(tmpParam2, tmpParam4);

            standardLicenseValidUntil = MdmUtils.getAboutValidDate(tmpParam2, tmpParam4);

            // Counts used licenses with no customer id; customerUsedLicenses below counts them for
            // the current customer only.
            standardUsedLicenses = licenseService.countUsedLicenses();

            // set advanced license to same information
            advancedNumberOfLicenses = standardNumberOfLicenses;
            advancedLicenseValidUntil = standardLicenseValidUntil;

            licensedUrl = mdmSystemConfiguration.getCoreServerFqdn();
        }

        // Customer-level limits are skipped when an MTA works in its MTA account, so both customer
        // fields keep their earlier values in that case.
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            if (customerProvider.get().getSmcLicenses() != null) {
                customerNumberOfLicenses =
                        customerProvider.get().getSmcLicenses();
            } else {
                customerNumberOfLicenses = null;
            }
            // A customer expiry, when present, overrides the one derived from the transition-state
            // pair just above.
            if (customerProvider.get().getValidUntil() != null) {
                standardLicenseValidUntil = customerProvider.get().getValidUntil();
            }
            // The int count is widened to long to fit the Long field.
            customerUsedLicenses =
                    (long) licenseService.countUsedLicenses(sessionInformation.getCurrentCustomerId());
        }

        standardActiveLicenseKey = mdmSystemConfiguration.getCoreLicenseToken();
        // Defaults to an empty string when the customer has no such property; saveAdvancedLicense
        // writes this same property.
        advancedActiveLicenseKey =
                customerProvider.getPropertyValueOrDefault("serverLicense.advanced.licenseActiveKey", "");

        advancedLicenseActive = hasAdvancedFeatures(customerProvider.get());
        // The && chain short-circuits, so parseInt runs only on a non-null count. Example: SMC
        // available with count "25" gives true, while count "0" gives false.
        standardLicenseActive = isSmcAvailable(customerProvider.get())
                && standardNumberOfLicenses != null
                && Integer.parseInt(standardNumberOfLicenses) > 0;
        smsecOnlyActive = isSmSecOnly(customerProvider.get());
    }

    /**
     * Requires both the UPDATE_LICENSE_SETTINGS right and a visible tab. The actions pass false as
     * the flag to SecurityUtilities, and the panel check passes true.
     */
    public boolean checkUpdateLicenseTab(final boolean methodCallByUi) {

        return SecurityUtilities.hasUserSufficientRights("UPDATE_LICENSE_SETTINGS", methodCallByUi)
                && checkShowLicenseTab();
    }

    /**
     * The license tab is hidden whenever userBean reports SMC in the cloud, which also blocks
     * every update action through checkUpdateLicenseTab.
     */
    public boolean checkShowLicenseTab() {
        return !userBean.isSmcInCloud();
    }

    /**
     * Needs an active non-smsec-only standard license outside the cloud. The middle clause reduces
     * to advanced active OR the user may update it. The last clause is true only when SMCaaS and
     * MTA-working differ: SMCaaS true with MTA false shows the panel, while both true hides it.
     */
    public boolean checkShowAdvancedLicensePanel() {
        return standardLicenseActive &&
                !smsecOnlyActive &&
                !userBean.isSmcInCloud() &&
                ((!advancedLicenseActive && checkUpdateLicenseTab(true)) || advancedLicenseActive) &&
                ((isSmcaaS() && !sessionInformation.isMtaWorkingInMtaAccount()) ||
                        (!isSmcaaS() && sessionInformation.isMtaWorkingInMtaAccount()));
    }

    /**
     * Validates the typed key, sends it to the license server as module smsec with the advanced
     * flag, and saves the result or maps the server's error reason to a message. Each failure adds
     * one global error message and leaves the stored state unchanged.
     */
    public void onAddAdvancedLicense() {

        LOGGER.debug("onAddAdvancedLicense()");

        // check if user has permission to do this
        if (!checkUpdateLicenseTab(false)) {
            return;
        }

        if (StringUtils.isBlank(advancedLicenseKey)) {
            Utilities.addGlobalMessageToContext("license_module_key_not_given",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Requires six groups of five word characters joined by hyphens, for example
        // AB12C-DE34F-GH56I-JK78L-MN90O-PQ12R, which is 35 characters; matches() checks the whole
        // string.
        if (!advancedLicenseKey.matches("(\\w{5})(-\\w{5}){5}")) {

            Utilities.addGlobalMessageToContext("license_module_key_format_mismatch",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        try {
            // The count is server-wide even though the request is tagged with the current
            // customer's id and name.
            final Long tmpUsedLicenses = (long) licenseService.countUsedLicenses();

            licenseActivator.setCustomerId(customerProvider.getCustomerId());
            licenseActivator.setCustomerName(customerProvider.getName());
            // Builds the URL with MdmUtils.getCustomerizedUrl from the core FQDN, the customer's
            // own core.ServerFqdn property, and the core FQDN again.
            licenseActivator.setServerUrl(MdmUtils.getCustomerizedUrl(
                    mdmSystemConfiguration.getCoreServerFqdn(), customerProvider.getPropertyValue("core.ServerFqdn"),
                    mdmSystemConfiguration.getCoreServerFqdn()));
            licenseActivator.setModule("smsec");
            licenseActivator.setLicenseKey(advancedLicenseKey);
            licenseActivator.setUsedLicenses(tmpUsedLicenses);
            licenseActivator.setAdvanced(true);

            // A false return means there is no response to read and shows
            // license_module_key_not_send. Activator exceptions are logged and shown as
            // error_occurred instead.
            if (licenseActivator.sendLicense()) {
                // handle response
                final InfoResponse licenseInfo = licenseActivator.getResponseXml();

                // Status 0 is the only value treated as success; any other status goes to the
                // error-reason mapping.
                if (licenseInfo.getStatus() == 0) {
                    // license given by server
                    saveAdvancedLicense(licenseInfo);
                } else {
                    // handle result error
                    handleAdvanceLicenseErrorResult(licenseInfo);
                }

            } else {
                Utilities.addGlobalMessageToContext("license_module_key_not_send",
                        FacesMessage.SEVERITY_ERROR);
            }
        } catch (final HttpLicenseActivatorException e) {
            LOGGER.error("onAddAdvancedLicense() - Exception occurred: ", e);

            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Logs the status and reason, then maps seven known reason strings to their own message keys.
     * A reason outside those seven produces only the warning log and no message on the page.
     */
    private void handleAdvanceLicenseErrorResult(final InfoResponse licenseInfo) {

        final String errorReason = licenseInfo.getErrorReason();
        LOGGER.warn("could not verify advanced license: status " + licenseInfo.getStatus() + " errorReason: "
                + errorReason);

        if (errorReason.equals("READ DATA ERROR")) {
            Utilities.addGlobalMessageToContext("license_module_error_read_data_error",
                    FacesMessage.SEVERITY_ERROR);
        } else if (errorReason.equals("INVALID TOKEN")) {
            Utilities.addGlobalMessageToContext("license_module_error_invalid_token",
                    FacesMessage.SEVERITY_ERROR);
        } else if (errorReason.equals("TOKENENTRY NOT VALID")) {
            Utilities.addGlobalMessageToContext("license_module_error_tokenentry_not_valid",
                    FacesMessage.SEVERITY_ERROR);
        } else if (errorReason.equals("TOKENENTRY EXPIRED")) {
            Utilities.addGlobalMessageToContext("license_module_error_tokenentry_expired",
                    FacesMessage.SEVERITY_ERROR);
        } else if (errorReason.equals("MAXIMUM REGISTERS REACHED")) {
            Utilities.addGlobalMessageToContext("license_module_error_maximum_registers_reached",
                    FacesMessage.SEVERITY_ERROR);
        } else if (errorReason.equals("INTERNAL ERROR")) {
            Utilities.addGlobalMessageToContext("license_module_error_internal_error",
                    FacesMessage.SEVERITY_ERROR);
        } else if (errorReason.equals("MODULE INVALID")) {
            Utilities.addGlobalMessageToContext("license_module_error_module_invalid",
                    FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Updates the display fields first, then persists the count, expiry, active key and advanced
     * features on the customer. advancedActiveLicenseKey is set before advancedLicenseKey is
     * cleared, so the save callback stores the key that was actually sent.
     */
    private void saveAdvancedLicense(final InfoResponse licenseInfo) {

        LOGGER.info("received advanced license info from license server");

        advancedNumberOfLicenses = String.valueOf(licenseInfo.getLicenses());

        advancedActiveLicenseKey = advancedLicenseKey;
        advancedLicenseActive = true;
        advancedLicenseKey = "";

        customerProvider.save(customer -> {

            // A missing license count from the server is stored as "0" rather than omitted.
            if (licenseInfo.getLicenses() == null) {
                customer.setProperty("serverLicense.advanced.numberOfLicenses",
                        "0");
            } else {
                customer.setProperty(
                        "serverLicense.advanced.numberOfLicenses",
                        String.valueOf(licenseInfo.getLicenses()));
            }
            // The valid-until value is stored exactly as the response gives it, whereas the trial
            // flow stores epoch milliseconds.
            customer.setProperty("serverLicense.advanced.licenseValidUntil",
                    licenseInfo.getValidUntil());
            customer.setProperty("serverLicense.advanced.licenseActiveKey",
                    advancedActiveLicenseKey);
            addAdvancedFeatures(customer);

        });
        // Runs after the customer save, as in the standard and trial flows.
        transitionStateTools.checkState(0);

    }

    /**
     * Validates the key like the advanced flow, then sends it as module smc. On success it stores
     * every received license pair in system configuration, replaces the token, drops any advanced
     * license from the customer, and sets either the SMC feature or the smsec-only features. Parse
     * failures stop before the customer is touched.
     */
    public void onAddStandardLicense() {

        LOGGER.debug("onAddStandardLicense()");

        // check if user has permission to do this
        if (!checkUpdateLicenseTab(false)) {
            return;
        }

        if (StringUtils.isBlank(standardLicenseKey)) {
            Utilities.addGlobalMessageToContext("license_module_key_not_given",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        if (!standardLicenseKey.matches("(\\w{5})(-\\w{5}){5}")) {
            Utilities.addGlobalMessageToContext("license_module_key_format_mismatch",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        try {
            final Long tmpUsedLicenses = (long) licenseService.countUsedLicenses();

            // Standard activation is sent with customer id 0 and the plain core FQDN, unlike the
            // advanced request, which carries the current customer's id and customised URL.
            licenseActivator.setCustomerId(0L);
            licenseActivator.setCustomerName(customerProvider.getName());
            licenseActivator.setServerUrl(mdmSystemConfiguration.getCoreServerFqdn());
            licenseActivator.setModule("smc");
            licenseActivator.setLicenseKey(standardLicenseKey);
            licenseActivator.setUsedLicenses(tmpUsedLicenses);
            licenseActivator.setAdvanced(false);

            if (licenseActivator.sendLicense()) {
                // handle response
                final InfoResponse infoResponse = licenseActivator.getResponseXml();

                if (infoResponse.getStatus() == 0) {

                    LOGGER.info("received standard license info from license server");

                    // The payload arrives Base64-encoded and is decoded to UTF-8 text of
                    // newline-separated lines, which getKeyValueMap turns into pairs.
                    final String infoString =
                            new String(Base64.decodeBase64(infoResponse.getLicensesql()), UTF_8);

                    // check incoming license for validity
                    if (StringUtils.isNotBlank(infoString)) {
                        try {
                            final String[] lines = infoString.split("\n");

                            // check if license key value pairs match to expectation
                            final Map<String, String> map = licenseActivator.getKeyValueMap(lines);
                            // Exactly 11 pairs are required; 10 or 12 throws, is caught below,
                            // shows error_occurred and returns before the customer save.
                            if (map.size() != 11) {
                                throw new IllegalArgumentException("license size incorrect");
                            }

                            String tmp2 = null;
                            String tmp4 = null;
                            Entry<String, String> entry;
                            // Stores every pair under its own key, tagged with the logged-in user,
                            // while capturing the two byte-built keys for the display values. If a
                            // later step throws, pairs already stored stay stored.
                            for (final Iterator<Entry<String, String>> iterator =
                                    map.entrySet().iterator(); iterator.hasNext(); ) {
                                entry = iterator.next();

                                // store update license_info status in transition state table
                                if (entry.getKey().equals(
                                        new String(new byte[]{108, 105, 99, 95, 50}, UTF_8))) {
                                    tmp2 = entry.getValue();
                                }
                                if (entry.getKey().equals(
                                        new String(new byte[]{108, 105, 99, 95, 52}, UTF_8))) {
                                    tmp4 = entry.getValue();
                                }

                                mdmSystemConfiguration.setConfiguration(entry.getKey(),
                                        entry.getValue(),
                                        sessionInformation.getLoggedInUserName());
                            }

                            // set UI display content
                            standardLicenseValidUntil = MdmUtils.getAboutValidDate(tmp2, tmp4);
                            // The pair is passed to MdmUtils in the same order refreshLicense
                            // uses, so the display matches what a later refresh derives.
                            standardNumberOfLicenses = MdmUtils.getAboutNumber(tmp2, tmp4);

                            // A new standard license resets the advanced state: the flags and keys
                            // are cleared here, and the advanced customer properties are deleted
                            // below.
                            standardLicenseActive = true;
                            advancedLicenseActive = false;
                            smsecOnlyActive = false;
                            standardActiveLicenseKey = standardLicenseKey;
                            // The entered key becomes the core license token that refreshLicense
                            // reads back as standardActiveLicenseKey.
                            mdmSystemConfiguration.setConfiguration("config.core.LicenseToken",
                                    standardActiveLicenseKey,
                                    sessionInformation.getLoggedInUserName());
                            standardLicenseKey = "";
                            advancedLicenseKey = "";
                            advancedActiveLicenseKey = "";

                        } catch (final Exception e) {
                            // Any parsing or storing failure ends the action here with
                            // error_occurred, so the customer features are not changed.
                            LOGGER.error("could not parse license", e);

                            Utilities.addGlobalMessageToContext("error_occurred",
                                    FacesMessage.SEVERITY_ERROR);
                            return;
                        }
                    }

                    // Advanced properties and features are removed before the new feature set is
                    // added. That way an smseconly license starts from an empty feature set and
                    // any other license type adds the SMC feature.
                    customerProvider.save(customer -> {
                        // remove any existing advanced license from customer configuration

                        customer.deleteProperty("serverLicense.advanced.numberOfLicenses");
                        customer.deleteProperty("serverLicense.advanced.licenseValidUntil");
                        customer.deleteProperty("serverLicense.advanced.licenseActiveKey");

                        removeAdvancedFeatures(customer);
                        // The literal is on the left, so a null license type takes the else
                        // branch; the match ignores case, so SMSECONLY also counts.
                        if ("smseconly".equalsIgnoreCase(infoResponse.getLicensetype())) {
                            standardLicenseActive = false;
                            smsecOnlyActive = true;

                            removeAllFeatures(customer);
                            addSMSecFeature(customer);
                        } else {
                            // set license feature
                            addSmcFeature(customer);
                        }
                    });

                    // Reads the flag set inside the save callback; when it is true, every non-MTA
                    // customer is also switched to smsec only.
                    if (smsecOnlyActive) {
                        downgradeToSmsecOnly();
                    }

                    transitionStateTools.checkState(0);

                } else {
                    // handle result error
                    final String errorReason = infoResponse.getErrorReason();
                    // Same seven reason-to-message mapping as handleAdvanceLicenseErrorResult. An
                    // unknown reason gets only this log line, and each branch returns without
                    // calling checkState.
                    LOGGER.warn("could not verify standard license: status " + infoResponse.getStatus()
                            + " errorReason: " + errorReason);

                    if (errorReason.equals("READ DATA ERROR")) {
                        Utilities.addGlobalMessageToContext("license_module_error_read_data_error",
                                FacesMessage.SEVERITY_ERROR);
                        return;
                    } else if (errorReason.equals("INVALID TOKEN")) {
                        Utilities.addGlobalMessageToContext("license_module_error_invalid_token",
                                FacesMessage.SEVERITY_ERROR);
                        return;
                    } else if (errorReason.equals("TOKENENTRY NOT VALID")) {
                        Utilities.addGlobalMessageToContext(
                                "license_module_error_tokenentry_not_valid",
                                FacesMessage.SEVERITY_ERROR);
                        return;
                    } else if (errorReason.equals("TOKENENTRY EXPIRED")) {
                        Utilities.addGlobalMessageToContext("license_module_error_tokenentry_expired",
                                FacesMessage.SEVERITY_ERROR);
                        return;
                    } else if (errorReason.equals("MAXIMUM REGISTERS REACHED")) {
                        Utilities.addGlobalMessageToContext(
                                "license_module_error_maximum_registers_reached",
                                FacesMessage.SEVERITY_ERROR);
                        return;
                    } else if (errorReason.equals("INTERNAL ERROR")) {
                        Utilities.addGlobalMessageToContext("license_module_error_internal_error",
                                FacesMessage.SEVERITY_ERROR);
                        return;
                    } else if (errorReason.equals("MODULE INVALID")) {
                        Utilities.addGlobalMessageToContext("license_module_error_module_invalid",
                                FacesMessage.SEVERITY_ERROR);
                        return;
                    }
                }

            } else {
                Utilities.addGlobalMessageToContext("license_module_key_not_send",
                        FacesMessage.SEVERITY_ERROR);
            }

        } catch (final HttpLicenseActivatorException e) {
            LOGGER.error("onAddStandardLicense() - Exception occurred: ", e);

            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * Downgrades existing customer licenses from any features to smseconly license
     */
    public void downgradeToSmsecOnly() {
        // Loops over every non-MTA customer, reloads it with its properties, replaces all features
        // with the single smsec feature and saves it. An empty list does nothing, and each
        // customer is saved separately, so a failure partway leaves the earlier customers already
        // changed.
        final List<Customer> allNonMtaCust = customerService.listAllNonMta();
        for (final Customer nonMtaCust : allNonMtaCust) {
            final Customer tmpCust = loadCustomerById(nonMtaCust);
            removeAllFeatures(tmpCust);
            addSMSecFeature(tmpCust);
            customerService.save(tmpCust);
        }
    }

    /**
     * Loads the given customer together with its properties.
     *
     * @return corresponding customer
     */
    public Customer loadCustomerById(final Customer nonMtaCust) {
        // Uses only the id of the passed customer and requests its customerProperties with the
        // fetch.
        return customerService.get(nonMtaCust.getCustomerId(),
                Customer_.customerProperties);
    }

    /*
     * Requests a free full-feature trial license. The collected information is sent to the
     * license server via HTTP POST, which returns a full-feature trial license.
     */
    public void onConfirmRequestTrialLicense() {

        LOGGER.debug("onRequestTrialLicense()");

        // check if user has permission to do this
        if (!checkUpdateLicenseTab(false)) {
            return;
        }

        // The JSON body holds the core FQDN, the MAC address from MdmUtils and the escaped email.
        // The response is the same 11-pair license text as a standard activation, but it is read
        // without Base64.
        final String targetURL = mdmSystemConfiguration.getCoreSmcModuleEvalServerUrl();

        // build JSON body containing the information necessary to create the license
        final String params = "{\"url\":\"" + mdmSystemConfiguration.getCoreServerFqdn()
                + "\", \"mac\":\"" + MdmUtils.getMacAddress() + "\", \"mail\":\""
                + StringEscapeUtils.escapeJson(standardLicenseTrialEmail) + "\"}";

        // Both start as null so the finally block closes only what was actually opened.
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        StringBuilder response = null;
        try {

            connection = httpConnectionFactory.openHttpConnection(targetURL, false,
                    "mdm.vendor.example (vendor certificate authority)", "CN=mdm.vendor.example");

            // set HTTP method to POST
            connection.setRequestMethod("POST");

            // set JSON transport format and send body
            connection.setRequestProperty("Content-Type", "application/json");
            // The length is counted in UTF-8 bytes, not characters; for example, an email with one
            // ü adds two bytes for that letter.
            connection.setRequestProperty("Content-Length", String.valueOf(params.getBytes(UTF_8).length));

            // Send request
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream, otherwise the POST body cannot be
            // written.
            connection.setDoOutput(true);

            // write request body
            final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(params.getBytes(UTF_8));
            wr.flush();
            // The body stream is closed before the response is requested.
            wr.close();

            // get response from license server
            final InputStream is = connection.getInputStream();
            // Kept in the outer variable so the finally block can close it on every path.
            reader = new BufferedReader(new InputStreamReader(is, UTF_8));

            response = new StringBuilder();
            String read;
            // readLine strips line endings, so each line gets '\n' back, and the split below
            // restores the original lines.
            while ((read = reader.readLine()) != null) {
                response.append(read);
                response.append('\n');
            }

            // read the returned license and set the variables to enable the ui for full feature
            try {
                final String responseString = response.toString();
                final String[] lines = responseString.split("\n");

                // check if license key value pairs match to expectation
                final Map<String, String> map = licenseActivator.getKeyValueMap(lines);
                // Same 11-pair rule as the standard activation; a mismatch is reported by the
                // inner catch.
                if (map.size() != 11) {
                    throw new IllegalArgumentException("license size incorrect");
                }

                String tmp2 = null;
                String tmp4 = null;
                Entry<String, String> entry;
                // Stores each pair with the logged-in user and captures the two byte-built keys,
                // exactly as in onAddStandardLicense.
                for (final Iterator<Entry<String, String>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
                    entry = iterator.next();

                    // store update license_info status in transition state table
                    if (entry.getKey().equals(new String(new byte[]{108, 105, 99, 95, 50}, UTF_8))) {
                        tmp2 = entry.getValue();
                    }
                    if (entry.getKey().equals(new String(new byte[]{108, 105, 99, 95, 52}, UTF_8))) {
                        tmp4 = entry.getValue();
                    }

                    mdmSystemConfiguration.setConfiguration(entry.getKey(), entry.getValue(),
                            sessionInformation.getLoggedInUserName());
                }

                // set UI display content
                standardLicenseValidUntil = MdmUtils.getAboutValidDate(tmp2, tmp4);
                standardNumberOfLicenses = MdmUtils.getAboutNumber(tmp2, tmp4);

                // use the keyword 'TRIAL' as the active license key
                advancedActiveLicenseKey = "TRIAL";
                // Both flags are set true before the save, so the callback below adds both the SMC
                // and the advanced features.
                standardActiveLicenseKey = "TRIAL";
                advancedLicenseActive = true;
                standardLicenseActive = true;

                // The trial count, key and expiry go into the advanced customer properties. The
                // expiry is stored as epoch milliseconds via getTime, and the license token is
                // written to system configuration from inside this callback.
                customerProvider.save(customer -> {

                    // the advanced license properties store the license for standard and advanced
                    customer.setProperty("serverLicense.advanced.numberOfLicenses", standardNumberOfLicenses);
                    customer.setProperty("serverLicense.advanced.licenseActiveKey", advancedActiveLicenseKey);
                    mdmSystemConfiguration.setConfiguration("config.core.LicenseToken",
                            standardActiveLicenseKey, sessionInformation.getLoggedInUserName());
                    customer.setProperty("serverLicense.advanced.licenseValidUntil",
                            String.valueOf(standardLicenseValidUntil.getTime()));

                    advancedNumberOfLicenses = standardNumberOfLicenses;
                    advancedLicenseValidUntil = standardLicenseValidUntil;

                    if (standardLicenseActive) {
                        addSmcFeature(customer);
                    }
                    if (advancedLicenseActive) {
                        addAdvancedFeatures(customer);
                    }
                });
                transitionStateTools.checkState(0);

            } catch (final Exception e) {
                // Parse and storage failures show the same error_occurred message as connection
                // failures, but are logged separately.
                LOGGER.error("could not parse license", e);

                Utilities.addGlobalMessageToContext("error_occurred",
                        FacesMessage.SEVERITY_ERROR);
            }
        } catch (final Exception e) {
            // Covers opening the connection, writing the body and reading the response; none of
            // the license state is changed on these paths.
            LOGGER.error("could not connect to trial server", e);

            Utilities.addGlobalMessageToContext("error_occurred",
                    FacesMessage.SEVERITY_ERROR);
        } finally {
            // clean http connection
            if (connection != null) {
                try {
                    // A failing disconnect is only logged, so it cannot hide an earlier error
                    // message.
                    connection.disconnect();
                } catch (final Exception e) {
                    LOGGER.warn("could not close connection", e);
                }
            }
            // clean response stream
            if (reader != null) {
                // closeQuietly suppresses close errors on the response reader.
                closeQuietly(reader);
            }
        }
    }

    /**
     * A missing advanced expiry counts as expired; otherwise the date is checked as epoch
     * milliseconds.
     */
    public boolean isAdvancedLicenseExpired() {
        if (advancedLicenseValidUntil != null) {
            return Utilities.isDateExpired(advancedLicenseValidUntil.getTime());
        } else {
            return true;
        }
    }

    /**
     * Same rule for the standard license: null means expired.
     */
    public boolean isStandardLicenseExpired() {
        if (standardLicenseValidUntil != null) {
            return Utilities.isDateExpired(standardLicenseValidUntil.getTime());
        } else {
            return true;
        }
    }

    /**
     * Returns the value cached in init, not a fresh configuration read.
     */
    public boolean isSmcaaS() {
        return smcaas;
    }

    public String getAdvancedLicenseKey() {
        return advancedLicenseKey;
    }

    public void setAdvancedLicenseKey(final String advancedLicenseKey) {
        this.advancedLicenseKey = advancedLicenseKey;
    }

    public Date getAdvancedLicenseValidUntil() {
        return advancedLicenseValidUntil;
    }

    public void setAdvancedLicenseValidUntil(final Date advancedLicenseValidUntil) {
        this.advancedLicenseValidUntil = advancedLicenseValidUntil;
    }

    public String getAdvancedNumberOfLicenses() {
        return advancedNumberOfLicenses;
    }

    public void setAdvancedNumberOfLicenses(final String advancedNumberOfLicenses) {
        this.advancedNumberOfLicenses = advancedNumberOfLicenses;
    }

    public String getAdvancedActiveLicenseKey() {
        return advancedActiveLicenseKey;
    }

    public void setAdvancedActiveLicenseKey(final String advancedActiveLicenseKey) {
        this.advancedActiveLicenseKey = advancedActiveLicenseKey;
    }

    public String getStandardLicenseKey() {
        return standardLicenseKey;
    }

    public void setStandardLicenseKey(final String standardLicenseKey) {
        this.standardLicenseKey = standardLicenseKey;
    }

    public Date getStandardLicenseValidUntil() {
        return standardLicenseValidUntil;
    }

    public void setStandardLicenseValidUntil(final Date standardLicenseValidUntil) {
        this.standardLicenseValidUntil = standardLicenseValidUntil;
    }

    public String getStandardNumberOfLicenses() {
        return standardNumberOfLicenses;
    }

    public void setStandardNumberOfLicenses(final String standardNumberOfLicenses) {
        this.standardNumberOfLicenses = standardNumberOfLicenses;
    }

    public String getStandardActiveLicenseKey() {
        return standardActiveLicenseKey;
    }

    public void setStandardActiveLicenseKey(final String standardActiveLicenseKey) {
        this.standardActiveLicenseKey = standardActiveLicenseKey;
    }

    public boolean isStandardLicenseActive() {
        return standardLicenseActive;
    }

    public void setStandardLicenseActive(final boolean standardLicenseActive) {
        this.standardLicenseActive = standardLicenseActive;
    }

    public boolean isAdvancedLicenseActive() {
        return advancedLicenseActive;
    }

    public void setAdvancedLicenseActive(final boolean advancedLicenseActive) {
        this.advancedLicenseActive = advancedLicenseActive;
    }

    public String getStandardLicenseTrialEmail() {
        return standardLicenseTrialEmail;
    }

    public void setStandardLicenseTrialEmail(final String standardLicenseTrialEmail) {
        this.standardLicenseTrialEmail = standardLicenseTrialEmail;
    }

    /**
     * Unboxes the Integer field, which starts at 0.
     */
    public int getStandardUsedLicenses() {
        return standardUsedLicenses;
    }

    public void setStandardUsedLicenses(final Integer standardUsedLicenses) {
        this.standardUsedLicenses = standardUsedLicenses;
    }

    public Long getCustomerUsedLicenses() {
        return customerUsedLicenses;
    }

    public void setCustomerUsedLicenses(final Long customerUsedLicenses) {
        this.customerUsedLicenses = customerUsedLicenses;
    }

    /**
     * May return null; see the field for when.
     */
    public Long getCustomerNumberOfLicenses() {
        return customerNumberOfLicenses;
    }

    public void setCustomerNumberOfLicenses(final Long customerNumberOfLicenses) {
        this.customerNumberOfLicenses = customerNumberOfLicenses;
    }

    public String getLicensedUrl() {
        return licensedUrl;
    }

    public void setLicensedUrl(final String licensedUrl) {
        this.licensedUrl = licensedUrl;
    }

    /**
     * Reflects the last refresh or standard activation, including a value set inside that
     * activation's save callback.
     */
    public boolean isSmsecOnlyActive() {
        return smsecOnlyActive;
    }

    public void setSmsecOnlyActive(final boolean smsecOnlyActive) {
        this.smsecOnlyActive = smsecOnlyActive;
    }
}
