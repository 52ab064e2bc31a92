/*
 * Backs the pages that show, create and edit an Android container profile whose settings are
 * stored as an encrypted JSON file. init either loads and decrypts an existing profile's file into
 * appConfigurationContainer or builds an empty one with default general settings. It then wraps
 * each part (general, sse, ssw, ssb, client and root certificates, scep) in its own container
 * object and mirrors the configured parts as display entries in sections. Each part's dialog is
 * opened by onSelectConfig (new part, modifyPayload false) or onShowDalvavioContainerConfig
 * (existing part, modifyPayload true), and its onSave handler copies the working config back into
 * appConfigurationContainer and adds or replaces the matching section. onSave serializes the whole
 * container to JSON, encrypts it with a customer-specific key and persists the profile;
 * changeCurrentPage keeps currentPage and the cached page title in step.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.ProfilePayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.DalvavioContainerModelManager;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer.ClientCertContainer;
import com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer.RootCertContainer;
import com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer.ScepContainer;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates.ClientCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.rootcertificates.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.scep.Scep;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.CustomSseProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.CustomSswCorporateDocumentsProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * The backing bean for the Android Dalvavio Container profiles.
 */
@Named(value = "androidDalvavioContainerModelManager")
@ViewScoped
@SuppressWarnings("PMD.TooManyMethods")
public class AndroidDalvavioContainerModelManager extends AndroidProfileBaseBean implements Serializable,
        HasScepRenewalBean, PageTitle, DalvavioContainerModelManager {

    /**
     * Serialization id for this view-scoped bean, which must be Serializable because the view
     * scope may store it with the view state between requests.
     */
    private static final long serialVersionUID = 5479492400947292895L;

    /**
     * Shared logger; most handlers log their own name at debug level on entry and log failures at
     * warn or error before adding a user message.
     */
    private static final Logger LOGGER = Logger.getLogger(AndroidDalvavioContainerModelManager.class);

    /**
     * Used for localized page titles in calculatePageTitle and for the messages raised by the
     * custom property handlers.
     */
    @Inject
    protected FacesContextService facesContextService;

    /**
     * Queried only by getS3UploadProgress, which asks it for the upload percentage of this
     * profile's file.
     */
    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    /**
     * MIME type given to the stored file when onSave turns the serialized configuration into an
     * MdmFile.
     */
    public static final String MIMETYPE_SMCPROFILE_V3 = "application/json";

    public static final String GOOGLE_MAPS_URL = "http://www.google.com/maps?q=%s";

    /**
     * Substituted in uploadCertificate when the uploaded file reports a blank content type.
     */
    private static final String MIMETYPE_FALLBACK = "application/octet-stream";

    /**
     * Value of the "none" entry that initProfileCertificates puts first in
     * profileClientCertificates; onSaveScep rejects a CA uuid equal to the same text.
     */
    private static final String NO_CERT = " - - - ";

    /**
     * Supplies the English-format and imperial-units flags that are copied into the general
     * container whenever its dialog is opened.
     */
    @Inject
    private LocaleChanger localeChangerBean;

    /**
     * Read in onSave for the central-backend flag passed to MdmFileUtilities when the encrypted
     * file is built.
     */
    @Inject
    private SystemProperties systemProperties;

    /**
     * The sections of the profile containing the payloads available.
     */
    protected List<ProfilePayload> sections;

    /**
     * The container containing the app configuration container.
     */
    protected AppConfigurationContainerAndroid appConfigurationContainer;

    /**
     * The container for the general configuration
     */
    protected GeneralConfigContainer general;

    /**
     * The container for the sse configuration
     */
    protected SseConfigContainer sse;

    /**
     * The container for the ssw configuration
     */
    protected SswConfigContainer ssw;

    /**
     * The container for android ssb configuration
     */
    protected AndroidSsbConfigContainer ssb;

    /**
     * The container for client certificate(s)
     */
    protected ClientCertContainer clientCert;

    /**
     * Used to store original certificates passed to clientCert (so
     * we don't lose data if user hits cancel).
     */
    protected List<ClientCertificate> originalClientCerts;

    /**
     * The container for root certificate(s)
     */
    protected RootCertContainer rootCert;

    /**
     * Used to store original certificates passed to rootCert (so
     * we don't lose data if user hits cancel).
     */
    protected List<RootCertificate> originalRootCerts;

    /**
     * The container for the sceps
     */
    protected ScepContainer scep;

    /**
     * Holds the uploaded file only while uploadCertificate runs; its finally block sets it back to
     * null.
     */
    protected UploadedFile uploadedFile;

    /**
     * A list of full names of all client certificates used within this profile.
     */
    protected List<SelectItem> profileClientCertificates;

    /**
     * A list of full names of all root certificates used within this profile.
     */
    protected List<SelectItem> profileRootCertificates;


    /**
     * List of SSE custom properties
     */
    protected List<CustomSseProperty> customSseProperties;

    /**
     * List of SSW corporate document custom properties
     */
    protected List<CustomSswCorporateDocumentsProperty> customSswCorporateDocumentsProperties;
    /**
     * Should the dialog for editing the sse custom properties be shown?
     */
    protected boolean showEditSsePropertyDialog = false;

    /**
     * Is a new sse propertys be added?
     */
    protected boolean addNewSseProperty;

    /**
     * The key of a custom sse property.
     */
    protected String tmpSsePropertyKey;

    /**
     * The value of a custom sse property.
     */
    protected String tmpSsePropertyValue;

    /**
     * Should the dialog for editing the corporate custom properties be shown?
     */
    protected boolean showEditSswCustomCorporateDocumentsPropertyDialog = false;

    /**
     * Is a new corporate documents property to be added?
     */
    protected boolean addNewSswCustomCorporateDocumentsProperty;

    /**
     * The key of a custom corporate documents property.
     */
    protected String tmpSswCustomCorporateDocumentsPropertyKey;

    /**
     * The value of a custom corporate documents property.
     */
    protected String tmpSswCustomCorporateDocumentsPropertyValue;

    /**
     * Should the confirmation-dialog be shown
     */
    protected boolean showConfirmDialog = false;

    /**
     * Computed at the end of init as the negation of NumberUtils.isDigits on the version: "1"
     * gives false, "1.2" or a blank version gives true.
     */
    boolean versionEditable;

    /**
     * Set to true only in init's creation branch and passed to initCustomersForMta so the base
     * bean knows a new object is being built.
     */
    protected boolean createNewParam;

    /**
     * Taken once in init from CustomerUtils for the session customer and only exposed to the page
     * afterwards.
     */
    protected boolean advancedLicenseAvailable;

    /**
     * Cached title for the current page; changeCurrentPage recomputes it on every page switch so
     * the getter never has to.
     */
    private String pageTitle;

    /**
     * Runs once after injection, before any handler; every early return here first queues an error
     * message and redirects to the profile list, leaving the remaining fields unset.
     */
    @PostConstruct
    public void init() {

        LOGGER.debug("init()");
        // The profile id comes from the session, not the request; it is only needed when an
        // existing profile is opened and a null id there means access is rejected.
        final Long profileId = sessionInformation.getAndroidProfileId();

        // Filled below with the customer id of each task bundle and later handed to
        // addAssignedCustomers in onSave; one id is added per bundle, so repeated customers appear
        // more than once.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        // License check runs before anything is loaded; the page path and message key tell the
        // user bean where to send the user and what to show if the license is missing.
        userBean.checkDalvavioContainerLicense(LOGGER, "/content/profiles/android/listProfiles.xhtml",
                "errordescr_server_missing_license");

        final Customer customer = sessionInformation.getCurrentCustomerWithProperties();
        // Only exposed through isAdvancedLicenseAvailable; the edit logic in this bean does not
        // consult it.
        advancedLicenseAvailable = CustomerUtils.isDalvavioContainerAvailable(customer);

        // Created before the branch so both the load path and the create path add their entries to
        // a fresh list.
        this.sections = new ArrayList<>();
        // A false or absent create-new parameter means an existing profile is shown or edited.
        if (!params.getParamAsBoolean("smc_param_createNew")) {

            // Without a profile id the bean cannot tell which profile to load, so it refuses to
            // continue.
            if (profileId == null) {

                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // check if we are in edit mode or pure display mode
            this.editMode = params.getParamAsBoolean("smc_param_editMode");
            // Edit mode needs the update right; show mode is checked separately below with the
            // show right.
            if (this.editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_UPDATE", true)) {

                LOGGER.error("user has insufficient rights. could not start profile edit mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // check if we are in show mode
            if (!this.editMode && !SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_SHOW", true)) {

                LOGGER.error("user has insufficient rights. could not start profile show mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // load profile
            try {

                // Loads the profile together with its customer, its objects, its stored file and
                // its task bundles, all of which are read further down.
                this.profile = this.androidProfileService.getWithCustomerObjectsMdmfileTaskbundle(profileId);

                // Task bundles determine which customers the profile is automatically assigned to;
                // the ids are collected so onSave can keep those assignments.
                final List<TaskBundle> taskBundles = this.profile.getTaskBundles();
                for (final TaskBundle tb : taskBundles) {
                    this.automaticallyAssignedCustomerIds.add(tb.getCustomer().getCustomerId());
                }

                // The name is edited through tmpProfileName and only copied back to the profile in
                // onSave, after validation.
                this.tmpProfileName = this.profile.getName();

            } catch (final ObjectNotFoundException e1) {
                // Only the message is logged at error level; the full stack trace goes to debug.
                LOGGER.error(String.format("%s: %s", "could not find android profile with id " + profileId,
                        e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;

            } catch (PersistenceOperationException | NonUniqueException e1) {
                // Database failures and non-unique results share one generic error message and
                // redirect.
                LOGGER.error("could not load android profile with id " + profileId + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }
            // The profile type is taken from the loaded profile here, while the create path takes
            // it from a request parameter.
            this.androidProfileType = this.profile.getAndroidProfileType();

            // get the configuration
            MdmFileInputStream in = null;
            // Starts as an empty array so the finally block can always clear it, even when key
            // generation itself throws.
            byte[] decryptionKey = new byte[0];

            try {

                // The decryption key is derived from the profile's own customer id, which need not
                // be the session customer that onSave later uses to encrypt.
                decryptionKey = this.mdmSystemConfiguration
                        .generateCustomerSpecificKey(this.profile.getCustomer().getCustomerId());
                in = new MdmFileInputStream(this.profile.getCustomer(), this.profile.getMdmFile(), decryptionKey);
                // Reads the whole decrypted file into memory; it is then decoded as UTF-8 JSON.
                final byte[] data = IOUtils.toByteArray(in);

                // Parses the JSON into the Android container type; all parts of the configuration
                // below are read from this one object.
                this.appConfigurationContainer = AppConfigurationContainerAllApps
                        .fromJson(new String(data, StandardCharsets.UTF_8), AppConfigurationContainerAndroid.class,
                                true);

                // Each part gets its own container built from the stored value, even when that
                // value is null; a null config later means the part is not configured.
                this.general = new GeneralConfigContainer(
                        this.appConfigurationContainer
                                .getConfiguration().getAppConfigurationGeneral());
                this.sse = new SseConfigContainer(
                        this.appConfigurationContainer
                                .getConfiguration().getSseConfiguration());
                this.ssw = new SswConfigContainer(
                        this.appConfigurationContainer
                                .getConfiguration().getSswConfiguration());
                this.ssb = new AndroidSsbConfigContainer(
                        this.appConfigurationContainer
                                .getConfiguration().getSsbConfiguration());
                this.clientCert = new ClientCertContainer(
                        this.appConfigurationContainer.getConfiguration()
                                .getClientCertificates());
                this.rootCert = new RootCertContainer(
                        this.appConfigurationContainer.getConfiguration()
                                .getRootCertificates());
                // The scep container is tied to the Android platform here and in the create path.
                this.scep = new ScepContainer(
                        this.appConfigurationContainer.getConfiguration().getScep(),
                        OsPlatform.android);

                // set sections
                if (this.general.getConfig() != null) {
                    // The general section has no uuid or description, so it is found later only by
                    // its type.
                    this.sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage(
                                    "config_general_dalvavioContainer_dalvavioContainerGeneralPayload"),
                            AndroidProfileConfigType.dalvavioContainerGeneral.toString()));
                }

                if (this.sse.getConfig() != null) {
                    // The sse description joins the ActiveSync server and the user e-mail with a
                    // comma and a space; a missing value prints as "null".
                    final String description = this.sse.getConfig().getActiveSyncServer() + ", " +
                            this.sse.getConfig().getUserEmail();
                    this.sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage(
                                    "config_general_dalvavioContainer_dalvavioContainerGeneral_sse"),
                            AndroidProfileConfigType.ssePolicy.toString(), "", description));
                }

                if (this.ssw.getConfig() != null) {

                    // Builds a list of the display names of enabled providers: with A enabled, B
                    // disabled and C enabled the builder holds "A, C, " and removeEnd trims it to
                    // "A, C"; with none enabled the description is empty.
                    final StringBuilder description = new StringBuilder();
                    for (final SswConfiguration.ProviderData providerData : this.ssw.getConfig().getProviders()) {

                        if (providerData.getEnable()) {

                            description.append(providerData.getDisplayName());
                            description.append(", ");
                        }
                    }

                    this.sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage(
                                    "config_appleiphone_configurationGeneral_mobileEncryption"),
                            AndroidProfileConfigType.sswPolicy.toString(), "",
                            StringUtils.removeEnd(description.toString(), ", ")));
                }

                if (this.ssb.getConfig() != null) {
                    // The ssb description is just the domain count, for example 3 domains give "3
                    // Domain(s)".
                    final String description = this.ssb.getDomainItems().size() + " Domain(s)";
                    this.sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage(
                                    "config_general_dalvavioContainer_dalvavioContainerGeneral_ssb"),
                            AndroidProfileConfigType.ssbConfig.toString(), "", description));
                }

                // The client certificate section uses the first certificate's name as its
                // description, or null if that first entry is null.
                if (this.clientCert.getCertificates() != null) {
                    String description = null;
                    if (this.clientCert.getCertificates().get(0) != null) {
                        description = this.clientCert.getCertificates().get(0).getName();
                    }

                    this.sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage("general_clientCertificate"),
                            AndroidProfileConfigType.pkcs12.toString(), "", description));
                }

                // Same pattern as the client certificates: one section for the whole list,
                // described by the first certificate's name.
                if (this.rootCert.getCertificates() != null) {

                    String description = null;
                    if (this.rootCert.getCertificates().get(0) != null) {
                        description = this.rootCert.getCertificates().get(0).getName();
                    }

                    this.sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage("general_rootCertificate"),
                            AndroidProfileConfigType.certificate.toString(), "", description));
                }

                // Unlike the other parts, each scep gets its own section carrying the scep's uuid
                // and its URL; onShowDalvavioContainerConfig, onDeleteDalvavioContainerConfig and
                // replaceOrAddSection find it again by that uuid.
                if (this.scep.getScepList() != null) {
                    for (final Scep scep : this.scep.getScepList()) {

                        this.sections.add(new ProfilePayload(
                                Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"),
                                AndroidProfileConfigType.scep.toString(), scep.getUuid(), scep.getUrl()));
                    }
                }
            } catch (final Exception e) {
                // Any failure while decrypting, parsing or wrapping the configuration ends here;
                // sections added so far are abandoned because the user is redirected away.
                LOGGER.error("could not load profile from file \"" + this.profile.getMdmFile().getFileName() + "\"", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;

            } finally {

                // clear the key array
                CommonUtilities.clearByteArrays(decryptionKey);
                // Runs whether or not loading succeeded; closeQuietly also accepts the null stream
                // left when key generation or opening failed.
                IOUtils.closeQuietly(in);
            }
        } else {
            // Marks creation mode for initCustomersForMta and for the page.
            this.createNewParam = true;

            // Creating needs its own right, independent of the show and update rights checked
            // above.
            if (!SecurityUtilities.hasUserSufficientRights("ANDROID_PROFILE_CREATE", true)) {

                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
                return;
            }

            // create a new profile

            this.androidProfileType = AndroidProfileType.valueOf(
                    this.params.getAsStringParam("smc_param_androidProfileType"));

            // A new profile always opens in edit mode.
            this.editMode = true;

            // A new profile starts at version "1", which also makes versionEditable false at the
            // end of init.
            this.profile = this.androidProfileService.create(this.androidProfileType);
            this.profile.setVersion("1");
            this.profile.setDescription("Dalvavio Container");
            this.profile.setAndroidProfileType(this.androidProfileType);
            // An empty Android configuration is created so each save handler has a place to write
            // its part.
            this.appConfigurationContainer = new AppConfigurationContainerAndroid();
            this.appConfigurationContainer.setConfiguration(new AppConfigurationAndroid());
            // All parts except general start unconfigured with null configs; they get defaults
            // only when the user picks them in onSelectConfig.
            this.sse = new SseConfigContainer(null);
            this.ssw = new SswConfigContainer(null);
            this.ssb = new AndroidSsbConfigContainer(null);
            this.clientCert = new ClientCertContainer(null);
            this.rootCert = new RootCertContainer(null);
            this.scep = new ScepContainer(null, OsPlatform.android);

            // General is the one mandatory part, so a new profile receives default general
            // settings straight away and is marked configured.
            this.general = new GeneralConfigContainer(null);
            this.general.initSelectables();
            this.general.initDefault();
            this.general.setConfigured(true);

            // The defaults are stored in the app configuration immediately, so saving without
            // opening the general dialog still writes them.
            this.appConfigurationContainer.getConfiguration()
                    .setAppConfigurationGeneral(this.general.getConfig());
            // The profile property flags which parts are configured; onSave sets the sse, ssw and
            // ssb flags from the containers.
            this.profile.setProperty("DalvavioContainerGeneralConfigured", "true");

            // The general section is added here because the general defaults were stored above
            // without going through onSaveDalvavioContainerGeneral.
            this.sections.add(new ProfilePayload(
                    Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneralPayload"),
                    AndroidProfileConfigType.dalvavioContainerGeneral.toString()));
            // The general container's working config is cleared once it has been copied into the
            // app configuration. onShowDalvavioContainerConfig re-fetches it from the app
            // configuration, so the container never holds the persisted object between dialogs.
            this.general.setConfig(null);
        }

        // Runs for both paths; the flag tells the base bean whether the customer list is for a new
        // object.
        super.initCustomersForMta(this.createNewParam);

        // Reads the renewal duration from the profile so the page can show it; onSave writes it
        // back.
        this.scepRenewal.initScepRenewalDuration(this.profile);

        // changeCurrentPage also sets the page title, so it is used instead of assigning
        // currentPage directly.
        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
        // Computed after both branches so it reflects either the stored version or the "1" set for
        // a new profile.
        this.versionEditable = !NumberUtils.isDigits(this.profile.getVersion());
    }

    /**
     * Replaces the section whose uuid equals the new one, or appends it if none matches; the new
     * section must have a non-null uuid because equals is called on it. A replaced section is
     * removed and the new one appended, so it moves to the end of the list.
     */
    protected void replaceOrAddSection(final ProfilePayload section) {
        boolean found = false;
        int index = 0;
        // Only the first section with an equal uuid is found; the loop stops there.
        for (int i = 0; i < this.sections.size(); i++) {
            if (section.getUuid().equals(this.sections.get(i).getUuid())) {
                index = i;
                found = true;
                break;
            }
        }

        if (found) {
            this.sections.remove(index);
        }

        // Appending after removal means the replaced entry changes its position in the display.
        this.sections.add(section);
    }

    /**
     * Builds the editable list of custom sse properties from the map returned by any(), sorted by
     * the natural order of CustomSseProperty; sse must hold a non-null config before this is
     * called.
     */
    protected void initCustomSseProperties() {
        LOGGER.debug("initCustomSseProperties()");
        // An empty list is the result when the config has no custom map, so the page and the edit
        // handlers never see a null list.
        this.customSseProperties = new ArrayList<>();
        // map
        if (this.sse.getConfig().any() != null) {

            this.customSseProperties = this.sse.getConfig().any().entrySet().stream().map(
                            entry -> new CustomSseProperty(entry.getKey(), entry.getValue())).sorted()
                    .collect(Collectors.toList());
        }
    }

    /**
     * Same as initCustomSseProperties for the ssw corporate documents properties; ssw must hold a
     * non-null config.
     */
    protected void initCustomSswCorporateDocumentsProperties() {
        LOGGER.debug("initCustomSswCorporateDocumentsProperties()");
        this.customSswCorporateDocumentsProperties = new ArrayList<>();
        // map
        if (this.ssw.getConfig().getCustomCorporateDocumentsProperties() != null) {

            this.customSswCorporateDocumentsProperties = this.ssw.getConfig().getCustomCorporateDocumentsProperties()
                    .entrySet().stream().map(
                            entry -> new CustomSswCorporateDocumentsProperty(entry.getKey(), entry.getValue())).sorted()
                    .collect(Collectors.toList());
        }
    }

    /**
     * Initializes a list of uploaded certificates.
     */
    protected void initProfileCertificates() {

        // Rebuilt every time a dialog opens so newly uploaded or removed certificates show up in
        // the selection lists.
        LOGGER.debug("initProfileCertificates()");

        this.profileClientCertificates = new ArrayList<>();

        this.profileRootCertificates = new ArrayList<>();

        // Each select item uses the certificate uuid as value and its name as label, so a
        // selection stores the uuid.
        if (this.appConfigurationContainer.getConfiguration().getRootCertificates() != null) {
            for (final RootCertificate cert : this.appConfigurationContainer
                    .getConfiguration().getRootCertificates()) {
                this.profileRootCertificates.add(new SelectItem(cert.getUuid(), cert.getName()));
            }
        }

        if (this.appConfigurationContainer.getConfiguration().getClientCertificates() !=
                null) {
            for (final ClientCertificate cert : this.appConfigurationContainer
                    .getConfiguration().getClientCertificates()) {
                this.profileClientCertificates.add(new SelectItem(cert.getUuid(), cert.getName()));
            }
        }

        // Both lists are sorted before the "none" entry is inserted, so that entry stays first in
        // the client list; the root list gets no such entry.
        Collections.sort(this.profileClientCertificates, new SelectItemComparator());
        Collections.sort(this.profileRootCertificates, new SelectItemComparator());

        this.profileClientCertificates
                .add(0, new SelectItem(NO_CERT, Utilities.getLocalizedMessage("general_none")));
    }

    /**
     * Removes a section by type.
     *
     * @param type The payload type.
     */
    protected void removeSectionByType(final AndroidProfileConfigType type) {

        // Removes only the first section of the given type; for types with one section per profile
        // that is the only one.
        ProfilePayload toRemove = null;
        for (final ProfilePayload pp : this.sections) {
            if (pp.getType().equals(type.toString())) {
                toRemove = pp;
                break;
            }
        }
        // If no section has the type, toRemove stays null and ArrayList.remove(null) changes
        // nothing unless the list holds a null entry.
        this.sections.remove(toRemove);
    }

    /**
     * Removes certificates added to the current config if canceled.
     */
    protected void resetCertificates() {
        // Restores the certificate lists captured when an existing certificate part was opened, so
        // certificates uploaded in a cancelled dialog are dropped.
        LOGGER.debug("resetCertificates()");
        // An empty or null snapshot means there is nothing to restore; each snapshot is cleared
        // after use so a later cancel cannot apply it twice.
        if (this.rootCert != null && CollectionUtils.isNotEmpty(this.originalRootCerts)) {
            this.appConfigurationContainer.getConfiguration()
                    .setRootCertificates(this.originalRootCerts);
            this.originalRootCerts = null;
        }
        if (this.clientCert != null && CollectionUtils.isNotEmpty(this.originalClientCerts)) {
            this.appConfigurationContainer.getConfiguration()
                    .setClientCertificates(this.originalClientCerts);
            this.originalClientCerts = null;
        }
    }

    /**
     * Adds a new configuration.
     */
    public void onAddNewDalvavioContainerConfig() {

        // Opens the page where the user chooses which part to add; configOption is cleared so no
        // earlier choice is preselected.
        LOGGER.debug("onAddNewDalvavioContainerConfig()");
        // open dialog
        this.configOption = null;
        this.editMode = true;
        // Refreshes the certificate selection lists before any part dialog can use them.
        initProfileCertificates();
        this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/generalConfig.xhtml");
    }

    /**
     * Called if the user cancels the dialog.
     */
    public void onCancelConfig() {

        // modifyPayload true means an existing part was being edited, so certificate changes are
        // rolled back and the user goes back to the profile; for a new part the user returns to
        // the chooser page.
        LOGGER.debug("onCancelConfig()");
        if (this.modifyPayload) {
            resetCertificates();
            this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
        } else {
            this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/generalConfig.xhtml");
        }
    }

    /**
     * Shows the chosen configuration.
     *
     * @param uuid The uuid of the profile payload.
     */
    public void onShowDalvavioContainerConfig(final String uuid) {

        // Opens the dialog for an existing part; the part type comes from the smc_param_objectId
        // request parameter and, for scep, the uuid picks which scep is edited.
        LOGGER.debug("onShowDalvavioContainerConfig()");
        // The create-new flag and profile type are read before copyRequestParameters and added
        // again afterwards in creation mode, so they survive the copy.
        final boolean tmpCreateNew = this.params.getParamAsBoolean("smc_param_createNew");
        final String tmpProfileType = this.params.getAsStringParam("smc_param_androidProfileType");
        this.params.copyRequestParameters(
                FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        if (tmpCreateNew) {
            this.params.addRequestParameter("smc_param_createNew", "1");
            this.params.addRequestParameter("smc_param_androidProfileType", tmpProfileType);
        }

        // Tells the save handlers that a section for this part already exists and must be replaced
        // instead of added again.
        this.modifyPayload = true;

        initProfileCertificates();

        final String type = this.params.getAsStringParam("smc_param_objectId");
        // Edit mode is taken from this request, so the same profile can open one part read-only
        // and another in edit mode.
        this.editMode = this.params.getParamAsBoolean("smc_param_editMode");

        if (AndroidProfileConfigType.dalvavioContainerGeneral.toString().equals(type)) {

            // The general container only holds a config while its dialog is open; it is fetched
            // from the app configuration each time because the save handler clears it.
            this.general.setConfig(
                    this.appConfigurationContainer
                            .getConfiguration()
                            .getAppConfigurationGeneral());
            // The locale flags are refreshed on every open so date and unit formats follow the
            // current user settings.
            this.general.setEnFormat(this.localeChangerBean.isEnFormat());
            this.general.setImperialUnits(this.localeChangerBean.isImperialUnits());
            this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/containerGeneralConfig.xhtml");

        } else if (AndroidProfileConfigType.ssePolicy.toString().equals(type)) {

            this.sse.setConfig(
                    this.appConfigurationContainer
                            .getConfiguration()
                            .getSseConfiguration());
            // The custom property list is rebuilt from the stored map, discarding unsaved edits
            // from an earlier dialog.
            initCustomSseProperties();
            this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/ssePolicy.xhtml");

        } else if (AndroidProfileConfigType.sswPolicy.toString().equals(type)) {

            this.ssw.setConfig(
                    this.appConfigurationContainer
                            .getConfiguration()
                            .getSswConfiguration());
            // Rebuilds the corporate documents list from the stored ssw config for the same
            // reason.
            initCustomSswCorporateDocumentsProperties();
            this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/sswPolicy.xhtml");

        } else if (AndroidProfileConfigType.ssbConfig.toString().equals(type)) {

            this.ssb.setConfig(
                    this.appConfigurationContainer
                            .getConfiguration()
                            .getSsbConfiguration());

            // The dialog shows a deny flag, so the stored allow flag is inverted, with true passed
            // as the default to BooleanParser.isValueTrueOrDefault.
            this.ssb.setDenyScreenshots(!BooleanParser.isValueTrueOrDefault(this.appConfigurationContainer
                    .getConfiguration().getSsbConfiguration().getAllowScreenshots(), true));
            this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/ssbConfig.xhtml");

        } else if (AndroidProfileConfigType.pkcs12.toString().equals(type)) {

            // The container receives the stored list, and a separate copy of that list is kept in
            // originalClientCerts for resetCertificates; the certificate objects inside are the
            // same in both lists.
            this.clientCert.setCertificates(
                    this.appConfigurationContainer.getConfiguration()
                            .getClientCertificates());
            if (this.appConfigurationContainer.getConfiguration()
                    .getClientCertificates() != null) {
                this.originalClientCerts = new ArrayList<>();
                this.originalClientCerts.addAll(
                        this.appConfigurationContainer.getConfiguration()
                                .getClientCertificates());
            }

            this.changeCurrentPage(
                    "/content/profiles/android/sophoscontainer/configs/clientCertificate.xhtml");

        } else if (AndroidProfileConfigType.certificate.toString().equals(type)) {

            // The root certificate dialog also gets the scep list, since sceps refer to root
            // certificates by uuid.
            this.rootCert.setCertificates(
                    this.appConfigurationContainer.getConfiguration()
                            .getRootCertificates());
            this.rootCert.setSceps(
                    this.appConfigurationContainer.getConfiguration().getScep());

            // Same snapshot pattern as the client certificates, for rollback on cancel.
            if (this.appConfigurationContainer.getConfiguration()
                    .getRootCertificates() != null) {
                this.originalRootCerts = new ArrayList<>();
                this.originalRootCerts.addAll(
                        this.appConfigurationContainer.getConfiguration()
                                .getRootCertificates());
            }

            this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/rootCertificate.xhtml");

        } else if (AndroidProfileConfigType.scep.toString().equals(type)) {

            // The container gets the whole stored scep list; initScepForUuid then selects the one
            // entry being edited.
            this.scep.setScepList(this.appConfigurationContainer.getConfiguration().getScep());

            this.scep.initScepForUuid(uuid);
            this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/scep.xhtml");
        }
    }

    /**
     * Removes one part from the app configuration and its section from the display; the type comes
     * from the smc_param_objectId request parameter and, for scep, the uuid selects which scep
     * goes.
     */
    public void onDeleteDalvavioContainerConfig(final String uuid) {

        LOGGER.debug("onDeleteDalvavioContainerConfig()");
        this.params.copyRequestParameters(
                FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        final String type = this.params.getAsStringParam("smc_param_objectId");

        // checkDeleteConfig returns false for the general type, so the page is not expected to
        // offer this branch even though it is handled here.
        if (AndroidProfileConfigType.dalvavioContainerGeneral.toString().equals(type)) {

            this.general.setConfigured(false);
            this.general.setConfig(null);
            this.appConfigurationContainer.getConfiguration()
                    .setAppConfigurationGeneral(this.general.getConfig());
            removeSectionByType(AndroidProfileConfigType.dalvavioContainerGeneral);

        } else if (AndroidProfileConfigType.ssePolicy.toString().equals(type)) {

            // Each part is unset in three places: the container's configured flag, the value in
            // the app configuration and the section list.
            this.sse.setConfigured(false);
            this.sse.setConfig(null);
            this.appConfigurationContainer.getConfiguration()
                    .setSseConfiguration(this.sse.getConfig());
            removeSectionByType(AndroidProfileConfigType.ssePolicy);

        } else if (AndroidProfileConfigType.sswPolicy.toString().equals(type)) {

            this.ssw.setConfigured(false);
            this.ssw.setConfig(null);
            this.appConfigurationContainer.getConfiguration()
                    .setSswConfiguration(this.ssw.getConfig());
            removeSectionByType(AndroidProfileConfigType.sswPolicy);

        } else if (AndroidProfileConfigType.ssbConfig.toString().equals(type)) {

            this.ssb.setConfigured(false);
            this.ssb.setConfig(null);
            this.appConfigurationContainer.getConfiguration()
                    .setSsbConfiguration(this.ssb.getConfig());
            removeSectionByType(AndroidProfileConfigType.ssbConfig);

        } else if (AndroidProfileConfigType.pkcs12.toString().equals(type)) {

            // The client certificate list is removed from the app configuration, but
            // originalClientCerts is left as it was.
            this.clientCert.setConfigured(false);
            this.appConfigurationContainer.getConfiguration()
                    .setClientCertificates(null);
            removeSectionByType(AndroidProfileConfigType.pkcs12);

        } else if (AndroidProfileConfigType.certificate.toString().equals(type)) {

            // A root certificate part cannot be deleted while any scep refers to one of its
            // certificates.
            for (final RootCertificate cert : this.appConfigurationContainer
                    .getConfiguration().getRootCertificates()) {

                if (this.appConfigurationContainer.getConfiguration()
                        .getScep() != null) {
                    for (final Scep tmpScep : this.appConfigurationContainer
                            .getConfiguration().getScep()) {
                        try {

                            // A scep counts as referring to a certificate only when uuid, hash of
                            // the content and name all match what onSaveScep stored in that scep.
                            if (cert.getUuid().equals(tmpScep.getCaUuid()) &&
                                    this.scep.calculateHash(cert.getContent()).equals(tmpScep.getCaFingerprint()) &&
                                    cert.getName().equals(tmpScep.getCaName())) {

                                Utilities.addGlobalMessageToContext(
                                        "config_general_dalvavioContainer_dalvavioContainerGeneral_certificate" +
                                                "_certificatesInPayload", FacesMessage.SEVERITY_ERROR);
                                // Returning here leaves the certificates, the configured flag and
                                // the section unchanged.
                                return;
                            }
                        } catch (final Exception e) {
                            LOGGER.warn("could not read x.509 certificate", e);
                            Utilities.addGlobalMessageToContext("x509_cert_not_readable",
                                    FacesMessage.SEVERITY_ERROR);
                            return;
                        }
                    }
                }
            }
            this.rootCert.setConfigured(false);
            this.appConfigurationContainer.getConfiguration()
                    .setRootCertificates(null);
            removeSectionByType(AndroidProfileConfigType.certificate);

        } else if (AndroidProfileConfigType.scep.toString().equals(type)) {

            // Removes the scep with this uuid from the container's list and writes the list back
            // into the app configuration.
            this.scep.setConfigured(false);
            this.scep.remove(uuid);
            this.appConfigurationContainer.getConfiguration()
                    .setScep(this.scep.getScepList());

            // Only the section with the scep type and this uuid is removed, so sections of other
            // sceps stay.
            ProfilePayload toRemove = null;
            for (final ProfilePayload pp : this.sections) {
                if (pp.getType().equals(AndroidProfileConfigType.scep.toString()) &&
                        uuid.equals(pp.getUuid())) {
                    toRemove = pp;
                    break;
                }
            }
            this.sections.remove(toRemove);
        }
    }

    /**
     * Called if the user cancels the dialog.
     */
    public void onCancelSelectDalvavioContainerConfig() {

        // Returns to the profile page without touching any part.
        LOGGER.debug("onCancelSelectDalvavioContainerConfig()");
        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Called if the type of the configuration is selected to be added to the profile.
     *
     * @param configOption The option selected
     */
    public void onSelectConfig(final String configOption) {

        // configOption must be the exact name of an AndroidProfileConfigType constant;
        // Enum.valueOf throws IllegalArgumentException for any other non-empty text.
        LOGGER.debug("onSelectConfig()");
        if (StringUtils.isNotEmpty(configOption)) {
            this.configType = AndroidProfileConfigType.valueOf(configOption);
            // modifyPayload false means the save handler will add a new section for this part.
            this.modifyPayload = false;
            this.editMode = true;

            switch (this.configType) {
                case dalvavioContainerGeneral ->
                {
                    // The general dialog starts from default values even if a general config
                    // already exists; the save handler adds a section only when modifyPayload is
                    // false.
                    this.general.initSelectables();
                    this.general.initDefault();
                    this.general.setEnFormat(this.localeChangerBean.isEnFormat());
                    this.general.setImperialUnits(this.localeChangerBean.isImperialUnits());
                    this.changeCurrentPage(
                            "/content/profiles/android/sophoscontainer/configs/containerGeneralConfig.xhtml");
                }

                case ssePolicy -> {
                    this.sse.initPolicySelectables();
                    // The customer is loaded with its properties so the "tc.email" value can be
                    // passed into the sse defaults together with the core sse license.
                    final Customer customer = this.customerService.get(this.sessionInformation.getCurrentCustomerId(),
                            Customer_.customerProperties);
                    this.sse.initPolicyDefault(this.mdmSystemConfiguration.getCoreSseLicense(),
                            customer.getPropertyValue("tc.email"));
                    // Built after the defaults exist, because initCustomSseProperties reads the
                    // sse config.
                    initCustomSseProperties();
                    this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/ssePolicy.xhtml");
                }

                case sswPolicy -> {
                    // Defaults are set before the custom property list is built from them.
                    this.ssw.initPolicySelectables();
                    this.ssw.initPolicyDefault();
                    initCustomSswCorporateDocumentsProperties();
                    this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/sswPolicy.xhtml");
                }

                case ssbConfig -> {
                    // ssb only needs default values; its domains are edited on the ssb page.
                    this.ssb.initConfigDefault();
                    this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/ssbConfig.xhtml");

                }

                case pkcs12 -> {
                    this.clientCert.initDefault();
                    this.changeCurrentPage(
                            "/content/profiles/android/sophoscontainer/configs/clientCertificate.xhtml");
                }

                case certificate -> {
                    this.rootCert.initDefault();
                    this.changeCurrentPage(
                            "/content/profiles/android/sophoscontainer/configs/rootCertificate.xhtml");
                }

                case scep -> {
                    this.scep.initSelectables();
                    // The scep defaults are created for the Android platform, matching the
                    // container built in init.
                    this.scep.initDefault(OsPlatform.android);
                    this.changeCurrentPage("/content/profiles/android/sophoscontainer/configs/scep.xhtml");
                }
                // Any other type leaves the current page as it is.
                default -> {
                }
            }
        } else {
            // An empty choice only produces a warning; the chooser page stays open.
            Utilities.addGlobalMessageToContext("general_no_configuration_selected",
                    FacesMessage.SEVERITY_WARN);
        }
    }

    /**
     * Checks if the profile meets all necessary requirements and saves it to database and files.
     *
     * @return the outcome view.
     */
    public String onSave() {
        // Returns "" on each failure so the current view stays, and the profile list URL with a
        // redirect flag on success.
        LOGGER.debug("onSave()");
        // checkSave comes from the base bean; false stops the save before any field is touched.
        if (!checkSave(false)) {
            return "";
        }

        // A blank name is reported on the name input itself with the standard required message.
        if (StringUtils.isBlank(this.tmpProfileName)) {
            Utilities.addErrorToComponent("androidProfileFormV3:androidDalvavioContainerProfileName",
                    "javax.faces.component.UIInput.REQUIRED", "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }

        this.profile.setName(this.tmpProfileName);

        // The condition holds only when general is configured and at least one of sse, ssw or ssb
        // is configured; for example general plus ssb passes, general alone goes to the
        // missing-payload message.
        if (this.general.isConfigured() && (!this.general.isConfigured() || this.sse.isConfigured() ||
                this.ssw.isConfigured() || this.ssb.isConfigured())) {

            // Only an already stored profile gets the next version; a new one keeps "1".
            if (this.profile.getManagedObjectId() != null) {
                this.profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(this.profile));
            }

            // Saving the container configuration needs the container to be available to the user;
            // otherwise the request is rejected without saving.
            if (!this.userBean.isDalvavioContainerAvailable()) {

                LOGGER.error("dalvavio container cannot be configured, user has insufficient rights.");
                SecurityUtilities.rejectRequest();
                return "";
            }

            byte[] encryptionKey = null;

            // The core sse license is written into the sse config at every save, so the stored
            // license follows the system configuration.
            if (this.sse.isConfigured()) {

                this.appConfigurationContainer
                        .getConfiguration()
                        .getSseConfiguration().setLicense(this.mdmSystemConfiguration.getCoreSseLicense());
            }

            // The three flags are written as "true" or "false" from the containers, whatever
            // values they held before.
            this.profile.setProperty("DalvavioContainerSseConfigured",
                    String.valueOf(this.sse.isConfigured()));

            this.profile.setProperty("DalvavioContainerSswConfigured",
                    String.valueOf(this.ssw.isConfigured()));

            this.profile.setProperty("DalvavioContainerSsbConfigured",
                    String.valueOf(this.ssb.isConfigured()));

            // For an account working in its own context the assigned customers are rebuilt from
            // scratch: the current customer, then the automatic and selected ones.
            if (this.sessionInformation.isMtaWorkingInMtaAccount()) {

                LOGGER.debug("adding assigned customers to object");
                this.profile.getAssignedCustomers().clear();

                // assigned customer of new object will be the current one
                this.profile.getAssignedCustomers().add(this.sessionInformation.getCurrentCustomer());

                addAssignedCustomers(this.automaticallyAssignedCustomerIds, this.profile, this.customers);
            }

            try {

                // The whole configuration is serialized to JSON and encoded as UTF-8 before
                // encryption.
                final ByteArrayInputStream bis = new ByteArrayInputStream(
                        this.appConfigurationContainer.toJson().getBytes(StandardCharsets.UTF_8));

                // The encryption key is derived from the session's current customer id.
                encryptionKey = this.mdmSystemConfiguration
                        .generateCustomerSpecificKey(this.sessionInformation.getCurrentCustomerId());
                // The stored file is named after the profile name plus ".json" and gets the JSON
                // MIME type.
                final MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis,
                        this.profile.getName() + ".json", MIMETYPE_SMCPROFILE_V3, encryptionKey,
                        this.systemProperties.isCentralBackend());
                this.profile.setMdmFile(mdmFile);
            } catch (final Exception e) {
                // Serialization, key or file failures stop the save with a generic error; the
                // profile is not persisted.
                LOGGER.error(e.getMessage(), e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            } finally {
                // clear the key array
                CommonUtilities.clearByteArrays(encryptionKey);
            }

            // Certificate expiry dates and the scep renewal duration are derived from the final
            // configuration before the profile is saved.
            ManagedObjectUtils.initProfileCertExpiryDates(this.profile, this.appConfigurationContainer);
            this.scepRenewal.setScepRenewalDuration(this.profile,
                    (AppConfigurationContainerAllApps) this.appConfigurationContainer);

            try {

                // The profile is saved under the logged-in user's name, and renewal device
                // properties are only cleaned up after a successful save.
                this.androidProfileService.save(this.profile, this.sessionInformation.getLoggedInUserName());
                this.scepRenewal.removeRenewalDevicePropertiesIfNeccessary(this.profile.getManagedObjectId(),
                        (AppConfigurationContainerAllApps) this.appConfigurationContainer);
            } catch (final NonUniqueException e) {

                // A non-unique error means another profile already has this name and version.
                LOGGER.info("profile with this name and version already exists " + this.profile);
                Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists",
                        FacesMessage.SEVERITY_ERROR);
                return "";
            } catch (final ConcurrentModificationException cme) {

                // On a concurrent change the profile is reloaded so the bean holds the stored
                // state; the user still gets could_not_save and has to redo the changes.
                LOGGER.warn(String.format("%s: %s",
                        "could not save android profile \"" + this.profile + "\"", cme.getMessage()));
                LOGGER.debug("Stacktrace of caught error", cme);

                // reload the saved profile
                try {
                    // If reloading fails too, an extra error message is added but the old profile
                    // object stays in the bean.
                    this.profile = this.androidProfileService
                            .getWithCustomerObjectsMdmfileTaskbundle(this.profile.getManagedObjectId());
                } catch (final ObjectNotFoundException e1) {
                    LOGGER.error(String.format("%s: %s", "could not find android profile with id " +
                            this.profile.getManagedObjectId(), e1.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e1);
                    Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

                } catch (final PersistenceOperationException | NonUniqueException e1) {
                    LOGGER.error("could not load android profile with id " + this.profile.getManagedObjectId() +
                            " - database error", e1);
                    Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                }
                Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
                return "";

            } catch (final PersistenceOperationException e) {

                LOGGER.error("could not save android profile with id " + this.profile.getManagedObjectId() +
                        " - database error", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return "";
            }

            // The success message is queued before the redirect to the profile list.
            Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
            return "/content/profiles/android/listProfiles.xhtml" + "?faces-redirect=true";
        } else {
            // Reached when general is missing or none of sse, ssw and ssb is configured.
            Utilities.addGlobalMessageToContext(
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_error_payloadMissing",
                    FacesMessage.SEVERITY_ERROR);
        }
        return "";
    }

    /**
     * Called to save the container general config.
     */
    public void onSaveDalvavioContainerGeneral() {

        // Turns the dialog's password settings into the stored password rules, drops empty fences,
        // stores the general config and closes the dialog.
        LOGGER.debug("onSaveDalvavioContainerGeneral()");
        if (!this.general.isPasswordEnable()) {

            // With passwords disabled the whole rule object is dropped, not just its fields.
            this.general.getConfig().setPasswordRules(null);

        } else {

            // Maps the complexity level to PIN flag and minimum length: 0 gives no PIN and length
            // 0, 1 PIN of 4, 2 PIN of 6, 3 password of 4, 4 of 6, 5 of 8, 6 of 10; any other level
            // falls back to the level 0 values.
            switch (this.general.getPwdComplexity()) {
                case 0:
                    this.general.getConfig().getPasswordRules().setPin(false);
                    this.general.getConfig().getPasswordRules().setMinimumLength(0);
                    break;
                case 1:
                    this.general.getConfig().getPasswordRules().setPin(true);
                    this.general.getConfig().getPasswordRules().setMinimumLength(4);
                    break;
                case 2:
                    this.general.getConfig().getPasswordRules().setPin(true);
                    this.general.getConfig().getPasswordRules().setMinimumLength(6);
                    break;
                case 3:
                    this.general.getConfig().getPasswordRules().setPin(false);
                    this.general.getConfig().getPasswordRules().setMinimumLength(4);
                    break;
                case 4:
                    this.general.getConfig().getPasswordRules().setPin(false);
                    this.general.getConfig().getPasswordRules().setMinimumLength(6);
                    break;
                case 5:
                    this.general.getConfig().getPasswordRules().setPin(false);
                    this.general.getConfig().getPasswordRules().setMinimumLength(8);
                    break;
                case 6:
                    this.general.getConfig().getPasswordRules().setPin(false);
                    this.general.getConfig().getPasswordRules().setMinimumLength(10);
                    break;
                default:
                    this.general.getConfig().getPasswordRules().setPin(false);
                    this.general.getConfig().getPasswordRules().setMinimumLength(0);
                    break;
            }

            // A missing age or failed-login limit is stored as 0.
            if (this.general.getConfig().getPasswordRules().getAge() == null) {
                this.general.getConfig().getPasswordRules().setAge(0);
            }

            if (this.general.getConfig().getPasswordRules().getFailedLoginsUntilLock() == null) {
                this.general.getConfig().getPasswordRules().setFailedLoginsUntilLock(0);
            }

            this.general.getConfig().getPasswordRules()
                    .setHidePassword(this.general.getConfig().getPasswordRules().getHidePassword());
        }

        // An empty geo-fencing list is stored as null so the configuration does not carry an empty
        // section; time fencing below gets the same treatment.
        if (this.general.getConfig().getGeoFencing() != null && (this.general.getConfig().getGeoFencing().isEmpty())) {
            this.general.getConfig().setGeoFencing(null);
        }


        if (this.general.getConfig().getTimeFencing() != null &&
                (this.general.getConfig().getTimeFencing().isEmpty())) {
            this.general.getConfig().setTimeFencing(null);
        }

        // Wi-Fi fencing is dropped only when it is not required and has no company networks;
        // either setting keeps it.
        if (this.general.getConfig().getWifiFencing() != null
                && (!this.general.getConfig().getWifiFencing().getRequired() &&
                (this.general.getConfig().getWifiFencing().getCompanyNetworks().isEmpty()))) {
            this.general.getConfig().setWifiFencing(null);
        }

        // Marks general configured and stores its config before the section is handled.
        this.general.setConfigured(true);
        this.appConfigurationContainer.getConfiguration()
                .setAppConfigurationGeneral(this.general.getConfig());

        this.profile.setProperty("DalvavioContainerGeneralConfigured", "true");
        // only add the payload if its not present yet
        if (!this.modifyPayload) {

            // When an existing general part was edited its section stays as it is, since the
            // general section shows no description that could change.
            this.sections.add(new ProfilePayload(
                    Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneralPayload"),
                    AndroidProfileConfigType.dalvavioContainerGeneral.toString()));
        }

        // Clearing the working config means the next open has to fetch it from the app
        // configuration again.
        this.general.setConfig(null);

        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Called to save the container sse config.
     */
    public void onSaveSsePolicy() {

        // Copies the dialog state into the sse config, clears unused account and OAuth fields,
        // stores the config and rebuilds the sse section.
        LOGGER.debug("onSaveSsePolicy()");
        // Location and title detection both take the same show-notification value.
        this.sse.getConfig().setEventLocationDetection(this.sse.getBooleanValueForShowNotification());
        this.sse.getConfig().setEventTitleDetection(this.sse.getBooleanValueForShowNotification());
        this.sse.getConfig().setShowNewEmailInNotificationCenter(this.sse.getShowNotifications());
        // The viewer choice is stored as ALL when allowed and NONE otherwise.
        this.sse.getConfig().setOpenInViewer(
                this.sse.isAllowOpenInViewers() ? SseConfiguration.OpenInViewerState.ALL
                        : SseConfiguration.OpenInViewerState.NONE);
        this.sse.getConfig().setExportContactsToDevice(BooleanParser.parseStringText(this.sse
                .isExportContactsToDevice()));
        this.sse.getConfig().setExportContactsCompanyToDevice(BooleanParser.parseStringText(this.sse
                .isExportCompanyNamesToDevice()));
        // Collectors.toMap throws IllegalStateException when two entries share a key, so the
        // custom list must keep its keys unique.
        if (this.customSseProperties != null) {
            this.sse.getConfig().setAll(this.customSseProperties.stream()
                    .collect(Collectors.toMap(CustomSseProperty::getKey,
                            CustomSseProperty::getValue)));
        }
        this.sse.getConfig().setDenyCopyCut(BooleanParser.parseStringText(this.sse.isDenyCopyCut()));
        // The dialog shows a deny flag, so it is inverted before being stored as the allow value.
        this.sse.getConfig().setAllowScreenshots(BooleanParser.parseStringText(!this.sse.isDenyScreenshots()));
        this.sse.getConfig().setMaximumEmailSize(this.sse.getMaxEmailSize());
        this.sse.getConfig().setAllowExternalViewers(this.sse.isAllowExternalViewers());
        this.sse.getConfig().setAllowSharing(this.sse.getAllowSharingState());
        // When an extra account has a blank server, its domain, user and e-mail are cleared so no
        // partial account is stored; the second account is handled the same way.
        if (this.sse.getConfig().getActiveSyncServerMultiAccount1().isBlank()) {
            this.sse.getConfig().setActiveSyncDomainMultiAccount1(null);
            this.sse.getConfig().setActiveSyncUserMultiAccount1(null);
            this.sse.getConfig().setUserEmailMultiAccount1(null);
        }

        if (this.sse.getConfig().getActiveSyncServerMultiAccount2().isBlank()) {
            this.sse.getConfig().setActiveSyncDomainMultiAccount2(null);
            this.sse.getConfig().setActiveSyncUserMultiAccount2(null);
            this.sse.getConfig().setUserEmailMultiAccount2(null);
        }

        // With OAuth disabled, client id, token endpoint, redirect URI and authorization endpoint
        // are all removed.
        if (!this.sse.getConfig().isEmailServerOAuthEnabled()) {
            this.sse.getConfig().setEmailServerOAuthClientID(null);
            this.sse.getConfig().setEmailServerOAuthTokenEndpoint(null);
            this.sse.getConfig().setEmailServerOAuthRedirectURI(null);
            this.sse.getConfig().setEmailServerOAuthAuthorizationEndpoint(null);
        }

        this.sse.getConfig().setEncryptionUsage(this.sse.isUseEncryption());

        // The config is marked configured and stored before the section is rebuilt.
        this.sse.setConfigured(true);
        this.appConfigurationContainer.getConfiguration()
                .setSseConfiguration(this.sse.getConfig());
        this.profile.setProperty("DalvavioContainerSseConfigured", "true");

        // An edited part first loses its old section; the new section is then appended at the end
        // of the list.
        if (this.modifyPayload) {
            removeSectionByType(AndroidProfileConfigType.ssePolicy);
        }

        // Same description format as in init: server and e-mail joined by a comma and a space.
        final String description =
                this.sse.getConfig().getActiveSyncServer() + ", " + this.sse.getConfig().getUserEmail();
        this.sections.add(new ProfilePayload(
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse"),
                AndroidProfileConfigType.ssePolicy.toString(), "", description));
        // Cleared like the other working configs, so the next open fetches the stored config
        // again.
        this.sse.setConfig(null);

        // navigate to appropriate page
        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Opens the property dialog in add mode with an empty key and value.
     */
    public void onNewCustomSseProperty() {
        LOGGER.debug("onNewCustomSseProperty()");
        this.showEditSsePropertyDialog = true;
        this.addNewSseProperty = true;
        this.tmpSsePropertyKey = "";
        this.tmpSsePropertyValue = "";
    }

    /**
     * Opens the corporate documents property dialog in add mode with an empty key and value.
     */
    public void onNewCustomSswCorporateDocumentsProperty() {
        LOGGER.debug("onNewCustomSswCorporateDocumentsProperty()");
        this.showEditSswCustomCorporateDocumentsPropertyDialog = true;
        this.addNewSswCustomCorporateDocumentsProperty = true;
        this.tmpSswCustomCorporateDocumentsPropertyKey = "";
        this.tmpSswCustomCorporateDocumentsPropertyValue = "";
    }

    /**
     * Closes the dialog and drops the typed key and value without changing the list.
     */
    public void onCancelEditCustomSseProperty() {
        LOGGER.debug("onCancelEditCustomSseProperty()");
        this.showEditSsePropertyDialog = false;
        this.tmpSsePropertyKey = null;
        this.tmpSsePropertyValue = null;
    }

    /**
     * Closes the corporate documents dialog and drops the typed key and value without changing the
     * list.
     */
    public void onCancelEditCustomSswCustomCorporateDocumentsProperty() {
        LOGGER.debug("onCancelEditCustomSswCustomCorporateDocumentsProperty(");
        this.showEditSswCustomCorporateDocumentsPropertyDialog = false;
        this.tmpSswCustomCorporateDocumentsPropertyKey = null;
        this.tmpSswCustomCorporateDocumentsPropertyValue = null;
    }

    /**
     * Opens the dialog in edit mode for the first property whose key matches case-insensitively;
     * if none matches the temporary fields keep their previous values.
     */
    public void onEditCustomSseProperty(final String propertyKey) {
        LOGGER.debug("onEditCustomSseProperty()");
        this.showEditSsePropertyDialog = true;
        this.addNewSseProperty = false;
        for (final CustomSseProperty prop : this.customSseProperties) {
            if (propertyKey.equalsIgnoreCase(prop.getKey())) {
                this.tmpSsePropertyKey = prop.getKey();
                this.tmpSsePropertyValue = prop.getValue();
                break;
            }
        }

    }

    /**
     * Edit mode for a corporate documents property, matched by key without regard to case.
     */
    public void onEditCustomSswCorporateDocumentsProperty(final String propertyKey) {
        LOGGER.debug("onEditCustomSswCorporateDocumentsProperty()");
        this.showEditSswCustomCorporateDocumentsPropertyDialog = true;
        this.addNewSswCustomCorporateDocumentsProperty = false;
        for (final CustomSswCorporateDocumentsProperty prop : this.customSswCorporateDocumentsProperties) {
            if (propertyKey.equalsIgnoreCase(prop.getKey())) {
                this.tmpSswCustomCorporateDocumentsPropertyKey = prop.getKey();
                this.tmpSswCustomCorporateDocumentsPropertyValue = prop.getValue();
                break;
            }
        }


    }

    /**
     * Stores the key and asks for confirmation; the removal happens in
     * onDeleteCustomSsePropertyConfirmed.
     */
    public void onDeleteCustomSseProperty(final String propertyKey) {
        LOGGER.debug("onDeleteCustomSseProperty()");
        this.tmpSsePropertyKey = propertyKey;
        this.showConfirmDialog = true;
    }

    /**
     * The confirm dialog flag is shared with the sse properties, so only one deletion should be
     * pending at a time.
     */
    public void onDeleteCustomSswCorporateDocumentsProperty(final String propertyKey) {
        LOGGER.debug("onDeleteCustomSswCorporateDocumentsProperty()");
        this.tmpSswCustomCorporateDocumentsPropertyKey = propertyKey;
        this.showConfirmDialog = true;
    }

    /**
     * Removal goes through CustomSseProperty.equals with the stored key and an empty value; the
     * change stays in the list until onSaveSsePolicy copies it into the config.
     */
    public void onDeleteCustomSsePropertyConfirmed() {
        this.customSseProperties.remove(new CustomSseProperty(this.tmpSsePropertyKey, ""));
        this.tmpSsePropertyKey = null;
        this.facesContextService.addGlobalMessageToContext("new_value_set_please_save",
                FacesMessage.SEVERITY_INFO);
        this.showConfirmDialog = false;
    }

    /**
     * Same removal as for sse properties; the list reaches the ssw config only in onSaveSswPolicy.
     */
    public void onDeleteCustomSswCorporateDocumentsPropertyConfirmed() {
        this.customSswCorporateDocumentsProperties
                .remove(new CustomSswCorporateDocumentsProperty(this.tmpSswCustomCorporateDocumentsPropertyKey, ""));
        this.tmpSswCustomCorporateDocumentsPropertyKey = null;
        this.facesContextService.addGlobalMessageToContext("new_value_set_please_save",
                FacesMessage.SEVERITY_INFO);
        this.showConfirmDialog = false;

    }

    /**
     * Closes the confirm dialog and leaves the pending key in place.
     */
    public void onCloseDeleteCustomPropertyDialog() {
        this.showConfirmDialog = false;
    }

    public void onCloseDeleteCustomSswCorporateDocumentsPropertyDialog() {
        this.showConfirmDialog = false;
    }

    /**
     * The duplicate check runs only in add mode and uses the list's equals-based contains; editing
     * an existing key never counts as a duplicate.
     */
    public void onApplyCustomSseProperty() {
        LOGGER.debug("onApplyCustomSseProperty()");
        final boolean duplicate = this.customSseProperties
                .contains(new CustomSseProperty(this.tmpSsePropertyKey, this.tmpSsePropertyValue)) &&
                this.addNewSseProperty;

        if (duplicate) {
            this.facesContextService.addErrorToComponent("androidProfileFormV3:ssePropertyName",
                    "propertykey_duplicate");
        } else {

            // In edit mode only the value of the first case-insensitively matching property
            // changes; its key stays as it was.
            if (!this.addNewSseProperty) {
                for (final CustomSseProperty prop : this.customSseProperties) {
                    if (this.tmpSsePropertyKey.equalsIgnoreCase(prop.getKey())) {

                        // set new value
                        prop.setValue(this.tmpSsePropertyValue);
                        break;
                    }
                }
            } else {
                this.customSseProperties.add(
                        new CustomSseProperty(this.tmpSsePropertyKey, this.tmpSsePropertyValue));
                // The list is re-sorted after an add so it keeps the same natural order that
                // initCustomSseProperties produced.
                Collections.sort(this.customSseProperties);
            }

            // The message reminds the user that the change is only in memory until the part and
            // the profile are saved.
            this.facesContextService.addGlobalMessageToContext("new_value_set_please_save",
                    FacesMessage.SEVERITY_INFO);
            this.showEditSsePropertyDialog = false;
            this.tmpSsePropertyKey = null;
            this.tmpSsePropertyValue = null;
        }
    }

    public void onApplyCustomSswCorporateDocumentsProperty() {
        LOGGER.debug("onApplyCustomSswCorporateDocumentsProperty()");
        // Same duplicate rule as the sse properties: only checked when adding.
        final boolean duplicate =
                this.customSswCorporateDocumentsProperties.contains(new CustomSswCorporateDocumentsProperty(
                        this.tmpSswCustomCorporateDocumentsPropertyKey,
                        this.tmpSswCustomCorporateDocumentsPropertyValue)) &&
                        this.addNewSswCustomCorporateDocumentsProperty;

        if (duplicate) {
            this.facesContextService.addErrorToComponent(
                    "androidProfileFormV3:sswCustomSswCorporateDocumentsPropertyName",
                    "propertykey_duplicate");
        } else {

            // In edit mode only the value of the first matching property changes.
            if (!this.addNewSswCustomCorporateDocumentsProperty) {
                for (final CustomSswCorporateDocumentsProperty prop : this.customSswCorporateDocumentsProperties) {
                    if (this.tmpSswCustomCorporateDocumentsPropertyKey.equalsIgnoreCase(prop.getKey())) {

                        // set new value
                        prop.setValue(this.tmpSswCustomCorporateDocumentsPropertyValue);
                        break;
                    }
                }
            } else {
                this.customSswCorporateDocumentsProperties.add(
                        new CustomSswCorporateDocumentsProperty(this.tmpSswCustomCorporateDocumentsPropertyKey,
                                this.tmpSswCustomCorporateDocumentsPropertyValue));
                // Re-sorted after an add so the order matches what
                // initCustomSswCorporateDocumentsProperties produced.
                Collections.sort(this.customSswCorporateDocumentsProperties);
            }

            this.facesContextService.addGlobalMessageToContext("new_value_set_please_save",
                    FacesMessage.SEVERITY_INFO);
            this.showEditSswCustomCorporateDocumentsPropertyDialog = false;
            this.tmpSswCustomCorporateDocumentsPropertyKey = null;
            this.tmpSswCustomCorporateDocumentsPropertyValue = null;
        }
    }

    /**
     * Called to save the container ssw config.
     */
    @SuppressWarnings("PMD.NPathComplexity")
    public void onSaveSswPolicy() {

        // Collects the twelve providers in a fixed order, validates the three WebDAV providers,
        // then stores the ssw config and rebuilds the ssw section.
        LOGGER.debug("onSaveSswPolicy()");
        boolean providerMissing = false;
        // The provider list order here becomes both the stored order and the order of names in the
        // section description.
        final List<SswConfiguration.ProviderData> tmpProviders = new ArrayList<>();

        tmpProviders.add(this.ssw.getProviderSecure());
        tmpProviders.add(this.ssw.getProviderDocuments());
        tmpProviders.add(this.ssw.getProviderDropbox());
        tmpProviders.add(this.ssw.getProviderGoogleDrive());
        tmpProviders.add(this.ssw.getProviderLocal());
        tmpProviders.add(this.ssw.getProviderMediacenter());
        tmpProviders.add(this.ssw.getProviderOnedrive());
        tmpProviders.add(this.ssw.getProviderBox());
        tmpProviders.add(this.ssw.getProviderEgnyte());
        tmpProviders.add(this.ssw.getProviderWebdav1());
        tmpProviders.add(this.ssw.getProviderWebdav2());
        tmpProviders.add(this.ssw.getProviderWebdav3());

        // secure provider needs to be always enabled an offline access
        this.ssw.getProviderSecure().setEnable(true);
        this.ssw.getProviderSecure().setOffline(true);

        // Error flags are reset first so a provider fixed since the last attempt is no longer
        // marked.
        this.ssw.setProviderWebdav1Error(false);
        this.ssw.setProviderWebdav2Error(false);
        this.ssw.setProviderWebdav3Error(false);

        // An enabled WebDAV provider needs both a URL and a user; all three are checked before
        // returning so every faulty provider is marked at once.
        if (this.ssw.getProviderWebdav1().getEnable() && (StringUtils.isBlank(this.ssw.getProviderWebdav1().getUrl()) ||
                StringUtils.isBlank(this.ssw.getProviderWebdav1().getUser()))) {
            this.ssw.setProviderWebdav1Error(true);
            providerMissing = true;
        }

        if (this.ssw.getProviderWebdav2().getEnable() && (StringUtils.isBlank(this.ssw.getProviderWebdav2().getUrl()) ||
                StringUtils.isBlank(this.ssw.getProviderWebdav2().getUser()))) {
            this.ssw.setProviderWebdav2Error(true);
            providerMissing = true;
        }

        if (this.ssw.getProviderWebdav3().getEnable() && (StringUtils.isBlank(this.ssw.getProviderWebdav3().getUrl()) ||
                StringUtils.isBlank(this.ssw.getProviderWebdav3().getUser()))) {
            this.ssw.setProviderWebdav3Error(true);
            providerMissing = true;
        }

        // On a validation error nothing is stored and the dialog stays open.
        if (providerMissing) {
            Utilities.addGlobalMessageToContext(
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_ssw_missingProviderConfiguration",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Only after validation does the fixed-order provider list replace the config's providers.
        this.ssw.getConfig().setProviders(tmpProviders);
        this.ssw.getConfig().setAllowScreenshots(BooleanParser.parseStringText(!this.ssw.isDenyScreenshots()));

        this.appConfigurationContainer.getConfiguration()
                .setSswConfiguration(this.ssw.getConfig());
        this.ssw.setConfigured(true);
        this.profile.setProperty("DalvavioContainerSswConfigured", "true");
        // An edited part loses its old section before the new one is appended at the end of the
        // list.
        if (this.modifyPayload) {
            removeSectionByType(AndroidProfileConfigType.sswPolicy);
        }
        // Same description rule as in init: enabled display names joined by ", " with the trailing
        // separator removed.
        final StringBuilder description = new StringBuilder();

        for (final SswConfiguration.ProviderData providerData : this.ssw.getConfig().getProviders()) {

            if (providerData.getEnable()) {

                description.append(providerData.getDisplayName());
                description.append(", ");
            }
        }

        this.sections.add(new ProfilePayload(
                Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_mobileEncryption"),
                AndroidProfileConfigType.sswPolicy.toString(), "",
                StringUtils.removeEnd(description.toString(), ", ")));

        // The custom corporate documents map is written after the config has been handed to the
        // app configuration; a duplicate key here makes Collectors.toMap throw
        // IllegalStateException.
        if (this.customSswCorporateDocumentsProperties != null) {

            this.ssw.getConfig().setAllCustomCorporateDocumentsProperties(this.customSswCorporateDocumentsProperties
                    .stream().collect(Collectors.toMap(CustomSswCorporateDocumentsProperty::getKey,
                            CustomSswCorporateDocumentsProperty::getValue)));
        }

        // navigate to appropriate page
        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Called to save the container ssb config.
     */
    public void onSaveSsbConfig() {

        // Stores the ssb config; at least one domain is required, otherwise the dialog stays open
        // with an error.
        LOGGER.debug("onSaveSsbConfig()");
        if (this.ssb.getDomainItems().isEmpty()) {
            Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // The deny flag from the dialog is inverted and stored as the allow value.
        this.ssb.getConfig().setAllowScreenshots(BooleanParser.parseStringText(!this.ssb.isDenyScreenshots()));
        this.ssb.setConfigured(true);
        this.appConfigurationContainer.getConfiguration()
                .setSsbConfiguration(this.ssb.getConfig());
        this.profile.setProperty("DalvavioContainerSsbConfigured", "true");
        if (this.modifyPayload) {
            removeSectionByType(AndroidProfileConfigType.ssbConfig);
        }

        // Same description as in init, for example 2 domains give "2 Domain(s)".
        final String description = this.ssb.getDomainItems().size() + " Domain(s)";
        this.sections.add(new ProfilePayload(
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_ssb"),
                AndroidProfileConfigType.ssbConfig.toString(), "", description));
        // Cleared so the next open fetches the stored ssb config again.
        this.ssb.setConfig(null);

        // navigate to appropriate page
        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Called to save the container scep config.
     */
    public void onSaveScep() {

        // Validates the subject and the selected CA, copies the CA's fingerprint and name into the
        // edited scep, then adds or replaces the scep and its section.
        LOGGER.debug("onSaveScep()");

        // A null subject passes; a non-null subject must contain "CN=", so "CN=device,O=Org"
        // passes and "O=Org" is rejected.
        if ((this.scep.getTmpScep().getSubject() != null) && (!this.scep.getTmpScep().getSubject().contains("CN="))) {

            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        // A blank CA uuid or the " - - - " placeholder, the same text as NO_CERT, both count as no
        // CA chosen.
        if (StringUtils.isBlank(this.scep.getTmpScep().getCaUuid()) ||
                (this.scep.getTmpScep().getCaUuid().equals(" - - - "))) {
            this.facesContextService.addErrorToComponent("androidProfileFormV3:androidProfileCaCertSelect",
                    "javax.faces.component.UIInput" +
                    ".REQUIRED");
            return;
        }

        try {
            // Looks up the chosen root certificate by uuid and stores its hash and name in the
            // scep; these are the values onDeleteDalvavioContainerConfig compares.
            for (final RootCertificate cert : this.appConfigurationContainer
                    .getConfiguration().getRootCertificates()) {
                if (cert.getUuid().equals(this.scep.getTmpScep().getCaUuid())) {
                    this.scep.getTmpScep().setCaFingerprint(this.scep.calculateHash(cert.getContent()));
                    this.scep.getTmpScep().setCaName(cert.getName());
                    break;
                }
            }
        } catch (final Exception e) {
            LOGGER.warn("could not read x.509 certificate", e);
            Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // Converts the dialog's alternative name and key usage fields into their stored form
        // before the scep is stored.
        this.scep.setAlternativeNameForSave();
        this.scep.setKeyUsageForSave();

        // A new scep gets a section and is appended to the container's list; an edited one
        // replaces its list entry and its section by uuid.
        if (!this.modifyPayload) {
            this.sections.add(new ProfilePayload(
                    Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"),
                    AndroidProfileConfigType.scep.toString(), this.scep.getTmpScep().getUuid(),
                    this.scep.getTmpScep().getUrl()));
            this.scep.getScepList().add(this.scep.getTmpScep());
        } else {
            this.scep.addOrReplaceScep(this.scep.getTmpScep());
            replaceOrAddSection(new ProfilePayload(
                    Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"),
                    AndroidProfileConfigType.scep.toString(), this.scep.getTmpScep().getUuid(),
                    this.scep.getTmpScep().getUrl()));
        }

        // The container's list is written back so the app configuration holds the added or
        // replaced entry.
        this.scep.setConfigured(true);
        this.appConfigurationContainer.getConfiguration()
                .setScep(this.scep.getScepList());

        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Called if receiving a file upload event for clients certificates.
     *
     * @param event The event
     */
    public void onUploadClientCertificate(final FileUploadEvent event) {

        // Delegates to uploadCertificate in client certificate mode.
        LOGGER.debug("onUploadClientCertificate()");
        uploadCertificate(false, event);
    }

    /**
     * Called to save the container client certificate config.
     */
    public void onSaveClientCertificate() {

        // Stores the uploaded client certificates; an empty or null list means nothing was
        // uploaded and the dialog stays open.
        LOGGER.debug("onSaveClientCertificate()");
        if (CollectionUtils.isEmpty(this.clientCert.getCertificates())) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        this.clientCert.setConfigured(true);
        this.appConfigurationContainer.getConfiguration()
                .setClientCertificates(this.clientCert.getCertificates());

        // An edited part first loses its old section; the new one is appended at the end.
        if (this.modifyPayload) {
            removeSectionByType(AndroidProfileConfigType.pkcs12);
        }

        String description = null;
        // The section is described by the first certificate's name.
        if (this.clientCert.getCertificates().get(0) != null) {
            description = this.clientCert.getCertificates().get(0).getName();
        }
        this.sections.add(new ProfilePayload(Utilities.getLocalizedMessage("general_clientCertificate"),
                AndroidProfileConfigType.pkcs12.toString(), "", description));

        // The container's list is cleared so the next open fetches the stored list again.
        this.clientCert.setCertificates(null);

        // navigate to appropriate page
        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Called if receiving a file upload event for the root certificate containing truststores.
     *
     * @param event The event
     */
    public void onUploadRootCertificate(final FileUploadEvent event) {

        // Delegates to uploadCertificate in root certificate mode.
        LOGGER.debug("onUploadRootCertificate()");
        uploadCertificate(true, event);
    }

    /**
     * Called to save the container root certificate config.
     */
    public void onSaveRootCertificate() {

        // Same flow as onSaveClientCertificate, for root certificates.
        LOGGER.debug("onSaveRootCertificate()");
        if (CollectionUtils.isEmpty(this.rootCert.getCertificates())) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error",
                    FacesMessage.SEVERITY_ERROR);
            return;
        }

        this.rootCert.setConfigured(true);
        this.appConfigurationContainer.getConfiguration()
                .setRootCertificates(this.rootCert.getCertificates());

        if (this.modifyPayload) {
            removeSectionByType(AndroidProfileConfigType.certificate);
        }

        String description = null;
        if (this.rootCert.getCertificates().get(0) != null) {
            description = this.rootCert.getCertificates().get(0).getName();
        }

        this.sections.add(new ProfilePayload(Utilities.getLocalizedMessage("general_rootCertificate"),
                AndroidProfileConfigType.certificate.toString(), "", description));

        // Cleared so the next open fetches the stored root certificate list again.
        this.rootCert.setCertificates(null);

        // navigate to appropriate page
        this.changeCurrentPage("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Uploads the certificate uploaded.
     *
     * @param isRootCert Whether a root certificate or a client certificate is uploaded
     * @param event The event
     */
    protected void uploadCertificate(final boolean isRootCert, final FileUploadEvent event) {

        // Root uploads are parsed at once as X.509 and added to the root container; client uploads
        // are kept as raw bytes and the password dialog is shown.
        LOGGER.debug("uploadCertificate()");
        try {
            // get the uploaded file
            this.uploadedFile = event.getFile();

            // A missing file ends the upload without any message.
            if (this.uploadedFile == null) {
                return;
            }

            // check if the file is empty
            if (this.uploadedFile.getSize() == 0) {
                // A zero-byte file is rejected before any stream is opened.
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            // get the content type
            String contentType = this.uploadedFile.getContentType();
            // A blank content type falls back to the generic binary type.
            if (StringUtils.isBlank(contentType)) {
                contentType = MIMETYPE_FALLBACK;
            }

            InputStream in = null;
            try {
                in = new BufferedInputStream(this.uploadedFile.getInputStream());
                // In root mode the stream must hold an X.509 certificate; CertificateFactory
                // accepts DER or PEM text with BEGIN/END markers.
                if (isRootCert) {
                    try {
                        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        final X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
                        // The certificate is re-encoded, so the stored bytes are its DER form
                        // whatever the upload format.
                        this.rootCert.setUploadedKeyStoreBytes(cert.getEncoded());
                        // The name comes from the subject distinguished name with control
                        // characters removed.
                        this.rootCert.getTmpCert()
                                .setName(cert.getSubjectX500Principal().toString().replaceAll("[\\p{Cntrl}]", ""));
                        // Content is stored as Base64 of the DER bytes; calculateHash reads this
                        // same content.
                        this.rootCert.getTmpCert()
                                .setContent(Base64.encodeBase64String(this.rootCert.getUploadedKeyStoreBytes()));
                        // Every upload gets a new random uuid, even when it replaces an existing
                        // certificate.
                        this.rootCert.getTmpCert().setUuid(UUID.randomUUID().toString());
                        // addOrReplaceCertificates returns the uuid of a certificate it replaced,
                        // or null when it only added one.
                        final String uuidOfCertRemoved = this.rootCert.addOrReplaceCertificates(this.rootCert.getTmpCert());

                        // Each scep whose CA uuid equals the replaced certificate's uuid takes the
                        // hash and name of the new certificate.
                        if (uuidOfCertRemoved != null) {

                            if (this.scep.getScepList() != null) {
                                try {
                                    for (final Scep tmpScep : this.scep.getScepList()) {
                                        if ((tmpScep.getCaUuid() != null) && (tmpScep.getCaUuid().equals(uuidOfCertRemoved))) {

                                            tmpScep.setCaFingerprint(this.scep.calculateHash(this.rootCert.getTmpCert().getContent()));
                                            tmpScep.setCaName(this.rootCert.getTmpCert().getName());
                                        }
                                    }
                                } catch (final Exception e) {

                                    LOGGER.warn("could not read x.509 certificate", e);
                                    Utilities.addGlobalMessageToContext("x509_cert_not_readable",
                                            FacesMessage.SEVERITY_ERROR);
                                    return;
                                }
                            }
                        }

                        // A fresh temporary certificate is set up for the next upload.
                        this.rootCert.setTmpCert(new RootCertificate());

                    } catch (final Exception e) {
                        LOGGER.warn("could not read x.509 certificate", e);
                        Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                        this.rootCert.setTmpCert(new RootCertificate());
                        return;
                    }

                } else {
                    // Client bytes are stored without parsing; the password dialog flag is set so
                    // the user is asked for the password next.
                    this.clientCert.setUploadedKeyStoreBytes(IOUtils.toByteArray(in));
                    this.clientCert.setShowPasswordDialog(true);
                }
            } finally {
                // Runs on every exit path, including the early returns, so the uploaded file is
                // dropped and the stream closed.
                this.uploadedFile = null;
                IOUtils.closeQuietly(in);
            }

        } catch (final Exception e) {
            // Failures outside the certificate parsing, such as opening the stream, end here with
            // a generic error.
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /**
     * After checkDuplicateProfile succeeds, the list page is returned even when duplication fails;
     * only the queued message differs.
     */
    public String onDuplicateProfile() {

        LOGGER.debug("onDuplicateProfile()");
        if (!checkDuplicateProfile(false)) {
            return "";
        }

        try {
            // The service builds and stores the copy; its name is shown in the success message.
            final AndroidProfile copied = this.androidProfileService.duplicate(this.profile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[]{copied.getName()},
                    FacesMessage.SEVERITY_INFO);
        } catch (final NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "could not duplicate " + this.profile, e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("config_android_profile_name_alreadyExists",
                    FacesMessage.SEVERITY_ERROR);
        } catch (final Exception e) {
            LOGGER.error("could not duplicate " + this.profile, e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        return "/content/profiles/android/listProfiles.xhtml";
    }

    @Override
    public void changeCurrentPage(final String page) {

        // Every page switch recomputes the cached title so getPageTitle always matches
        // currentPage.
        this.currentPage = page;
        this.pageTitle = calculatePageTitle();

    }

    /**
     * Maps the current page path to a localized title; a null or unknown path gives "".
     */
    protected String calculatePageTitle() {

        if (this.currentPage == null) {
            return "";

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/configs/generalConfig.xhtml")) {
            return this.facesContextService
                    .getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/configs/containerGeneralConfig.xhtml")) {
            return this.facesContextService
                    .getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneralPayload");

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/configs/ssePolicy.xhtml")) {
            return this.facesContextService
                    .getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse");

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/configs/sswPolicy.xhtml")) {
            return this.facesContextService
                    .getLocalizedMessage("config_appleiphone_configurationGeneral_mobileEncryption");

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/configs/ssbConfig.xhtml")) {
            // The ssb page has three titles: the plain title while no domain edit view is open,
            // then a show or an edit caption depending on editMode.
            if (!this.ssb.isDomainItemEditViewVisible()) {
                return this.facesContextService
                        .getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_ssb");
            } else if (!this.editMode) {
                return this.facesContextService
                        .getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_domains_showDomain_caption");
            } else {
                return this.facesContextService
                        .getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_domains_editDomain_caption");
            }

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/configs/clientCertificate.xhtml")) {
            return this.facesContextService.getLocalizedMessage("general_clientCertificate");

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/configs/rootCertificate.xhtml")) {
            return this.facesContextService.getLocalizedMessage("general_rootCertificate");

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/configs/scep.xhtml")) {
            return this.facesContextService
                    .getLocalizedMessage("config_appleiphone_configurationGeneral_scep");

        } else if (this.currentPage
                .contentEquals("/content/profiles/android/sophoscontainer/showDalvavioContainerProfile.xhtml")) {
            // The profile page title depends only on whether the bean is in edit mode.
            if (this.editMode) {
                return this.facesContextService.getLocalizedMessage("config_general_dalvavioContainer_editPolicy_caption");
            } else {
                return this.facesContextService.getLocalizedMessage("config_general_dalvavioContainer_showPolicy_caption");
            }
        }

        return "";
    }

    @Override
    public boolean isScepRenewalDurationVisible() {
        // The renewal duration is shown only when the configuration contains a scep payload.
        return this.scepRenewal.hasScepPayload((AppConfigurationContainerAllApps) this.appConfigurationContainer);
    }

    public boolean checkDeleteConfig(final String type) {
        // Only the general part cannot be deleted; every other type string, including null,
        // returns true.
        return !AndroidProfileConfigType.dalvavioContainerGeneral.toString().equals(type);
    }

    public int getS3UploadProgress() throws ExecutionException {
        // Progress is reported for this profile's upload in percent.
        return this.uploadProgessEventListener.getCurrentUploadProgessInPercent(this.profile);
    }

    /**
     * Does nothing, apps cannot be set for Dalvavio Container.
     */
    public void onAddApp() {
    }

    public boolean isProfileCompletelyConfigured() {
        // Complete means general, sse, ssw, ssb and root certificates are all configured, plus
        // either client certificates or scep.
        return this.general.isConfigured() && this.sse.isConfigured() && this.ssw.isConfigured() &&
                this.ssb.isConfigured() && this.rootCert.isConfigured() &&
                (this.clientCert.isConfigured() || this.scep.isConfigured());
    }

    /**
     * *********************************** GETTERS AND SETTERS ***********************************
     */

    public List<ProfilePayload> getSections() {
        // Returns the live list, so the page sees every change the handlers make.
        return this.sections;
    }

    public void setSections(final List<ProfilePayload> sections) {
        this.sections = sections;
    }

    public SseConfigContainer getSse() {
        return this.sse;
    }

    public void setSse(final SseConfigContainer sse) {
        this.sse = sse;
    }

    public SswConfigContainer getSsw() {
        return this.ssw;
    }

    public void setSsw(final SswConfigContainer ssw) {
        this.ssw = ssw;
    }

    public GeneralConfigContainer getGeneral() {
        return this.general;
    }

    public void setGeneral(final GeneralConfigContainer general) {
        this.general = general;
    }

    public ClientCertContainer getClientCert() {
        return this.clientCert;
    }

    public void setClientCert(final ClientCertContainer clientCert) {
        this.clientCert = clientCert;
    }

    public RootCertContainer getRootCert() {
        return this.rootCert;
    }

    public void setRootCert(final RootCertContainer rootCert) {
        this.rootCert = rootCert;
    }

    public ScepContainer getScep() {
        return this.scep;
    }

    public void setScep(final ScepContainer scep) {
        this.scep = scep;
    }

    public List<SelectItem> getProfileClientCertificates() {
        return this.profileClientCertificates;
    }

    public List<SelectItem> getProfileRootCertificates() {
        return this.profileRootCertificates;
    }

    public AndroidSsbConfigContainer getSsb() {
        return this.ssb;
    }

    public void setSsb(final AndroidSsbConfigContainer ssb) {
        this.ssb = ssb;
    }

    @Override
    public void setModifyPayload(final boolean modify) {
        this.modifyPayload = modify;
    }

    public boolean isShowEditSsePropertyDialog() {
        return this.showEditSsePropertyDialog;
    }

    public void setShowEditSsePropertyDialog(final boolean showEditSsePropertyDialog) {
        this.showEditSsePropertyDialog = showEditSsePropertyDialog;
    }

    public boolean isShowEditSswCustomCorporateDocumentsPropertyDialog() {
        return this.showEditSswCustomCorporateDocumentsPropertyDialog;
    }

    public void setShowEditSswCustomCorporateDocumentsPropertyDialog(
            final boolean showEditSswCustomCorporateDocumentsPropertyDialog) {
        this.showEditSswCustomCorporateDocumentsPropertyDialog = showEditSswCustomCorporateDocumentsPropertyDialog;
    }

    public String getTmpSsePropertyKey() {
        return this.tmpSsePropertyKey;
    }

    public void setTmpSsePropertyKey(final String tmpSsePropertyKey) {
        this.tmpSsePropertyKey = tmpSsePropertyKey;
    }

    public String getTmpSsePropertyValue() {
        return this.tmpSsePropertyValue;
    }

    public void setTmpSsePropertyValue(final String tmpSsePropertyValue) {
        this.tmpSsePropertyValue = tmpSsePropertyValue;
    }

    public boolean isAddNewSseProperty() {
        return this.addNewSseProperty;
    }

    public void setAddNewSseProperty(final boolean addNewSseProperty) {
        this.addNewSseProperty = addNewSseProperty;
    }

    public boolean isAddNewSswCustomCorporateDocumentsProperty() {
        return this.addNewSswCustomCorporateDocumentsProperty;
    }

    public void setAddNewSswCustomCorporateDocumentsProperty(
            final boolean addNewSswCustomCorporateDocumentsProperty) {
        this.addNewSswCustomCorporateDocumentsProperty = addNewSswCustomCorporateDocumentsProperty;
    }

    public String getTmpSswCustomCorporateDocumentsPropertyKey() {
        return this.tmpSswCustomCorporateDocumentsPropertyKey;
    }

    public void setTmpSswCustomCorporateDocumentsPropertyKey(final String tmpSswCustomCorporateDocumentsPropertyKey) {
        this.tmpSswCustomCorporateDocumentsPropertyKey = tmpSswCustomCorporateDocumentsPropertyKey;
    }

    public String getTmpSswCustomCorporateDocumentsPropertyValue() {
        return this.tmpSswCustomCorporateDocumentsPropertyValue;
    }

    public void setTmpSswCustomCorporateDocumentsPropertyValue(
            final String tmpSswCustomCorporateDocumentsPropertyValue) {
        this.tmpSswCustomCorporateDocumentsPropertyValue = tmpSswCustomCorporateDocumentsPropertyValue;
    }

    public List<CustomSseProperty> getCustomSseProperties() {
        return this.customSseProperties;
    }

    public void setCustomSseProperties(final List<CustomSseProperty> customSseProperties) {
        this.customSseProperties = customSseProperties;
    }

    public List<CustomSswCorporateDocumentsProperty> getCustomSswCorporateDocumentsProperties() {
        return this.customSswCorporateDocumentsProperties;
    }

    public void setCustomSswCorporateDocumentsProperties(
            final List<CustomSswCorporateDocumentsProperty> customSswCorporateDocumentsProps) {
        this.customSswCorporateDocumentsProperties = customSswCorporateDocumentsProps;
    }

    public boolean isShowConfirmDialog() {
        return this.showConfirmDialog;
    }

    public void setShowConfirmDialog(final boolean showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    public AppConfigurationContainerAndroid getAppConfigurationContainer() {
        // Returns the live configuration object that onSave serializes.
        return this.appConfigurationContainer;
    }

    public boolean isVersionEditable() {
        return this.versionEditable;
    }

    public boolean isCreateNewParam() {
        return this.createNewParam;
    }

    public void setCreateNewParam(final boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    public boolean isAdvancedLicenseAvailable() {
        return this.advancedLicenseAvailable;
    }

    public void setAdvancedLicenseAvailable(final boolean advancedLicenseAvailable) {
        this.advancedLicenseAvailable = advancedLicenseAvailable;
    }

    @Override
    public String getPageTitle() {
        return this.pageTitle;
    }

    @Override
    public boolean isScreenshotConfigurationAllowed() {
        // This bean always allows the screenshot settings to be shown.
        return true;
    }

}
