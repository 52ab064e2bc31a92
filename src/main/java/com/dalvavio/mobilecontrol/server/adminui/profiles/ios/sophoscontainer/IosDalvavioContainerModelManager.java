package com.dalvavio.mobilecontrol.server.adminui.profiles.ios.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.ProfilePayload;
import com.dalvavio.mobilecontrol.server.adminui.profiles.DalvavioContainerModelManager;
import com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer.ClientCertContainer;
import com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer.RootCertContainer;
import com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer.ScepContainer;
import com.dalvavio.mobilecontrol.server.adminui.profiles.ios.IosProfileBaseBean;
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
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3UploadProgessEventListener;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.IosProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.clientcertificates.ClientCertificate;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationContainerIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationIos;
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

@Named("iosDalvavioContainerModelManager")
@ViewScoped
public class IosDalvavioContainerModelManager extends IosProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle, DalvavioContainerModelManager {

    private final static Logger LOGGER = Logger.getLogger(IosDalvavioContainerModelManager.class);

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    private S3UploadProgessEventListener uploadProgessEventListener;

    @Inject
    private SystemProperties systemProperties;

    private static final long serialVersionUID = -7045892668823060317L;

    public static final String MIMETYPE_SMCPROFILE_V3 = "application/json";
    public static final String GOOGLE_MAPS_URL = "http://www.google.com/maps?q=%s";
    private static final String MIMETYPE_FALLBACK = "application/octet-stream";

    private static final String NO_CERT = " - - - ";

    @Inject
    private LocaleChanger localeChangerBean;

    protected List<ProfilePayload> sections;

    protected AppConfigurationContainerIos appConfigurationContainer;

    protected GeneralConfigContainer general;

    protected SseConfigContainer sse;

    protected SswConfigContainer ssw;

    protected IosSsbConfigContainer ssb;

    protected ClientCertContainer clientCert;

    protected List<ClientCertificate> originalClientCerts;

    protected RootCertContainer rootCert;

    protected List<RootCertificate> originalRootCerts;

    protected ScepContainer scep;

    protected UploadedFile uploadedFile;

    protected List<SelectItem> profileClientCertificates;

    protected List<SelectItem> profileRootCertificates;

    protected List<CustomSseProperty> customSseProperties;

    protected List<CustomSswCorporateDocumentsProperty> customSswCorporateDocumentsProperties;

    protected boolean showEditSswCustomCorporateDocumentsPropertyDialog = false;

    protected boolean addNewSswCustomCorporateDocumentsProperty;

    protected String tmpSswCustomCorporateDocumentsPropertyKey;

    protected String tmpSswCustomCorporateDocumentsPropertyValue;

    protected boolean showEditSsePropertyDialog = false;

    protected boolean addNewSseProperty;

    protected String tmpSsePropertyKey;

    protected String tmpSsePropertyValue;

    protected boolean showConfirmDialog = false;

    boolean versionEditable;

    boolean createNewParam;

    protected boolean denyScreenshots;

    protected boolean advancedLicenseAvailable;

    private String pageTitle;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        // read the id of the profile to be shown or edited from the session context
        Long profileId = sessionInformation.getIosProfileId();

        // Created before any early return, so the list is never null, even when init stops on a
        // missing id, missing rights or a load error.
        automaticallyAssignedCustomerIds = new ArrayList<>();

        // check if the license is available
        userBean.checkDalvavioContainerLicense(LOGGER,
                "/content/profiles/ios/listProfiles.xhtml",
                "errordescr_server_missing_license");

        // Read with its properties because the container license check below looks at customer
        // properties.
        Customer customer = this.sessionInformation.getCurrentCustomerWithProperties();

        advancedLicenseAvailable = CustomerUtils.isDalvavioContainerAvailable(customer);

        // create new list for section names
        sections = new ArrayList<>();

        /*
         * check first if a new profile is to be created. if the create
         * parameter is not set, then check if the id of the profile
         * was set into the session context.
         */
        if (!params.getParamAsBoolean("smc_param_createNew")) {
            // check if the profile id was not set --> stop if not
            if (profileId == null) {
                // Without the create flag and without a profile id there is nothing to show or
                // edit, so access is refused and the user goes back to the list.
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return;
            }

        // get the edit params
        editMode = params.getParamAsBoolean("smc_param_editMode");

        // Editing needs the update right and showing needs the show right. Either failure stops
        // init before the profile is loaded.
        if (editMode && !SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_UPDATE", true)) {
            LOGGER.error("user has insufficient rights. could not start profile edit mode.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
            return;
        } else if (!editMode && !SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_SHOW", true)) {
            LOGGER.error("user has insufficient rights. could not start profile show mode.");
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
            return;
        }

            // try to load the profile with the given id
            try {
                // The managed object properties, task bundles and assigned customers are fetched
                // eagerly because they are read below and during save.
                profile = this.iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        profileId,
                        true,
                        true,
                        new Object[]{
                                IosProfile_.managedObjectProperties,
                                IosProfile_.taskBundles,
                                IosProfile_.assignedCustomers
                        });

                List<TaskBundle> taskBundles = profile.getTaskBundles();

                // Each task bundle's customer counts as automatically assigned.
                // initCustomersForMta and addAssignedCustomers in onSave use this list.
                for (TaskBundle tb : taskBundles) {
                    automaticallyAssignedCustomerIds.add(tb.getCustomer().getCustomerId());
                }

                tmpProfileName = profile.getName();
            } catch (ObjectNotFoundException e1) {
                LOGGER.error(String.format("%s: %s", "could not find ios profile with id " + profileId, e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return;
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load ios profile with id " + profileId + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return;
            }

            // read the ios profile type from the profile
            iosProfileType = profile.getIosProfileType();

            // try to load the profile from file
            MdmFileInputStream in = null;
            // Starts as an empty array rather than null, so the finally block always has an array
            // to clear, even when key generation throws.
            byte[] decryptionKey = new byte[0];
            try {
                // generate the customer specific decryption key
                decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(profile.getCustomer().getCustomerId());

                // get an mdm file input stream
                in = new MdmFileInputStream(profile.getCustomer(),
                        profile.getMdmFile(),
                        decryptionKey);

                // read the whole profile config file
                byte[] data = IOUtils.toByteArray(in);

                // deserialize the json string to the internal object
                appConfigurationContainer =
                        AppConfigurationContainerAllApps.fromJson(
                                new String(data, StandardCharsets.UTF_8),
                                AppConfigurationContainerIos.class,
                                true);

                // set the different containers based on the appConfigurationContainer
                general = new GeneralConfigContainer(appConfigurationContainer.getConfiguration().getAppConfigurationGeneral());
                // Each container wraps the matching part of the stored configuration. A part
                // missing from the file gives a container whose config is null, and the section
                // checks below rely on that.
                sse = new SseConfigContainer(appConfigurationContainer.getConfiguration().getSseConfiguration());
                ssw = new SswConfigContainer(appConfigurationContainer.getConfiguration().getSswConfiguration());
                ssb = new IosSsbConfigContainer(appConfigurationContainer.getConfiguration().getSsbConfiguration());
                clientCert = new ClientCertContainer(appConfigurationContainer.getConfiguration().getClientCertificates());
                rootCert = new RootCertContainer(appConfigurationContainer.getConfiguration().getRootCertificates());
                scep = new ScepContainer(appConfigurationContainer.getConfiguration().getScep(), OsPlatform.ios);

                // add sections to local sections list
                if (general.getConfig() != null) {
                    // A section is listed only for a part that is present in the stored file.
                    sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneralPayload"),
                            IosProfileConfigType.dalvavioContainerGeneral.toString()));
                }

                if (sse.getConfig() != null) {
                    String description = sse.getConfig().getActiveSyncServer() + ", " + sse.getConfig().getUserEmail();
                    sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse"),
                            IosProfileConfigType.ssePolicy.toString(),
                            "",
                            description));
                }

                if (ssw.getConfig() != null) {
                    StringBuilder description = new StringBuilder();
                    // Only enabled providers are listed. The trailing ", " is stripped below, so
                    // two enabled providers give "A, B".
                    for (SswConfiguration.ProviderData providerData : ssw.getConfig().getProviders()) {
                        if (providerData.getEnable()) {
                            description.append(providerData.getDisplayName()).append(", ");
                        }
                    }
                    sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_mobileEncryption"),
                            IosProfileConfigType.sswPolicy.toString(),
                            "", StringUtils.removeEnd(description.toString(), ", ")));
                }

                if (ssb.getConfig() != null) {
                    // Worked example: three domain items give the text "3 Domain(s)".
                    String description = ssb.getDomainItems().size() + " Domain(s)";
                    sections.add(new ProfilePayload(
                            Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_ssb"),
                            IosProfileConfigType.ssbConfig.toString(),
                            "", description));
                }

                if (clientCert.getCertificates() != null) {
                    String description = null;
                    // Only the first certificate's name describes the section, even when several
                    // certificates are stored.
                    if (clientCert.getCertificates().get(0) != null) {
                        description = clientCert.getCertificates().get(0).getName();
                    }
                    sections.add(new ProfilePayload(Utilities.getLocalizedMessage("general_clientCertificate"),
                            IosProfileConfigType.pkcs12Certificate.toString(),
                            "",
                            description));
                }

                if (rootCert.getCertificates() != null) {
                    String description = null;
                    if (rootCert.getCertificates().get(0) != null) {
                        description = rootCert.getCertificates().get(0).getName();
                    }
                    sections.add(new ProfilePayload(Utilities.getLocalizedMessage("general_rootCertificate"),
                            IosProfileConfigType.rootCertificate.toString(),
                            "",
                            description));
                }

                if (scep.getScepList() != null) {
                    // Each SCEP gets its own section, keyed by the SCEP uuid, so it can later be
                    // found again by replaceOrAddSection or by the uuid-based delete.
                    for (Scep scep : scep.getScepList()) {
                        sections.add(new ProfilePayload(
                                Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"),
                                IosProfileConfigType.scep.toString(),
                                scep.getUuid(),
                                scep.getUrl()));
                    }
                }
            } catch (Exception e) {
                // Any failure while decrypting, reading or parsing ends in the same generic error
                // and a return to the list.
                LOGGER.error("could not load profile from file \"" + profile.getMdmFile().getFileName() + "\"", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return;
            } finally {
                // clear the decryption key
                CommonUtilities.clearByteArrays(decryptionKey);

                // close the input stream
                if (in != null) {
                    // The stream is closed here, whether or not loading succeeded.
                    IOUtils.closeQuietly(in);
                }
            }
        } else {
            // create mode requested
            createNewParam = true;

            // check if the user has rights to create a profile
            if (!SecurityUtilities.hasUserSufficientRights("IPHONE_PROFILE_CREATE", true)) {
                // Creating a profile needs the create right, which is checked separately from the
                // show and update rights.
                LOGGER.error("user has insufficient rights. could not start profile creation mode.");
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                Utilities.navigateToPage("/content/profiles/ios/listProfiles.xhtml");
                return;
            }

            // get the ios profile type
            iosProfileType = IosProfileType.valueOf(params.getAsStringParam("smc_param_iosProfileType"));

            /*
             * this is a new profile --> set edit mode, and create a new profile of the given
             * type.
             */
            editMode = true;
            // A new profile always starts at version "1". Because "1" is all digits,
            // versionEditable ends up false.
            profile = iosProfileService.create(iosProfileType);
            profile.setVersion("1");
            profile.setDescription("Dalvavio Container");
            profile.setIosProfileType(iosProfileType);

            // create a new appConfigurationContainer with an empty configuration
            appConfigurationContainer = new AppConfigurationContainerIos();
            appConfigurationContainer.setConfiguration(
                    new AppConfigurationIos()
            );

            // create the per default not-null container objects
            sse = new SseConfigContainer(null);
            ssw = new SswConfigContainer(null);
            ssb = new IosSsbConfigContainer(null);
            clientCert = new ClientCertContainer(null);
            rootCert = new RootCertContainer(null);
            scep = new ScepContainer(null, OsPlatform.ios);

            // set and initiate the general container always
            general = new GeneralConfigContainer(null);
            // In create mode the general payload is always set up with defaults and marked as
            // configured, so a new profile starts with it.
            general.initSelectables();
            general.initDefault();
            general.setConfigured(true);

            appConfigurationContainer.getConfiguration().setAppConfigurationGeneral(general.getConfig());

            // This property marks the general payload as present, in the same way onSave sets the
            // SSE, SSW and SSB flags.
            profile.setProperty("DalvavioContainerGeneralConfigured", "true");

            // modifyPayload comes from the base bean. When it is set, the general section is not
            // added here.
            if(!modifyPayload) {
                sections.add(new ProfilePayload(
                        Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneralPayload"),
                        IosProfileConfigType.dalvavioContainerGeneral.toString()));
            }

            // clear the general container config
            general.setConfig(null);
        }

        // initialize the customers
        super.initCustomersForMta(createNewParam);

        // initialize the renewal duration from the profile
        scepRenewal.initScepRenewalDuration(profile);

        // set initial page
        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");

        // check if the version needs to be editable
        versionEditable = !NumberUtils.isDigits(profile.getVersion());
    }

    /**
     * Replaces or adds the given section object to the list of sections.
     * If a section with the same uuid as the given section is found, then
     * that section is replaced. If no section was found, then the given
     * section will be added to the list.
     * To identify a section, the uuid field of the given section is used.
     *
     * @param section section to be replaced/added
     */
    protected void replaceOrAddSection(ProfilePayload section) {
        // boolean whether a matching section was found
        boolean found = false;
        // index where the section is found
        int index = 0;

        // search for a section with the given uuid
        for (int i = 0; i < sections.size(); i++) {
            // The given section's uuid must not be null. The first section whose uuid matches is
            // the one replaced.
            if (section.getUuid().equals(sections.get(i).getUuid())) {
                index = i;
                found = true;
                break;
            }
        }

        // replace the found section
        if (found) {
            // The match is removed and the new section is added at the end, so a replaced section
            // moves to the last position instead of keeping its place.
            sections.remove(index);
        }

        // add the given section in any case
        sections.add(section);
    }

    /**
     * Builds the editable list of custom SSE properties from the extra keys of the current SSE
     * config, in the natural sort order of CustomSseProperty. The SSE config must already be set,
     * because getConfig() is dereferenced.
     */
    protected void initCustomSseProperties() {
        LOGGER.debug("initCustomSseProperties()");
        customSseProperties = new ArrayList<>();

        // When there are no extra keys, the list stays empty (never null).
        if (sse.getConfig().any() != null) {
            customSseProperties = sse.getConfig().any().entrySet().stream()
                    .map(entry -> new CustomSseProperty(entry.getKey(), entry.getValue()))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    /**
     * Same as initCustomSseProperties, but for the SSW custom corporate documents properties. The
     * SSW config must already be set.
     */
    protected void initCustomSswCorporateDocumentsProperties() {
        LOGGER.debug("initCustomSswCorporateDocumentsProperties()");
        customSswCorporateDocumentsProperties = new ArrayList<>();

        if (ssw.getConfig().getCustomCorporateDocumentsProperties() != null) {
            customSswCorporateDocumentsProperties = ssw.getConfig().getCustomCorporateDocumentsProperties().entrySet().stream()
                    .map(entry -> new CustomSswCorporateDocumentsProperty(entry.getKey(), entry.getValue()))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    /**
     * initializes the profile certificates from the saved appConfigurationContainer element.
     */
    protected void initProfileCertificates() {
        LOGGER.debug("initProfileCertificates()");

        // Both lists are rebuilt from scratch on every call, so they always reflect the current
        // app configuration.
        profileClientCertificates = new ArrayList<>();
        profileRootCertificates = new ArrayList<>();

        if (appConfigurationContainer.getConfiguration().getRootCertificates() != null) {
            for (RootCertificate cert : appConfigurationContainer.getConfiguration().getRootCertificates()) {
                profileRootCertificates.add(new SelectItem(cert.getUuid(), cert.getName()));
            }
        }

        if (appConfigurationContainer.getConfiguration().getClientCertificates() != null) {
            for (ClientCertificate cert : appConfigurationContainer.getConfiguration().getClientCertificates()) {
                profileClientCertificates.add(new SelectItem(cert.getUuid(), cert.getName()));
            }
        }

        // Both lists are sorted by label before the placeholder is inserted.
        Collections.sort(profileClientCertificates, new SelectItemComparator());
        Collections.sort(profileRootCertificates, new SelectItemComparator());

        // The "none" entry is inserted at index 0 after sorting, so it always stays first. Only
        // the client list gets it. onSaveScep rejects NO_CERT as a CA.
        profileClientCertificates.add(0, new SelectItem(NO_CERT, Utilities.getLocalizedMessage("general_none")));
    }

    /**
     * restores the old loaded certs to the appropriate containers
     */
    protected void resetCertificates() {
        // This undoes certificate changes made since the payload was opened, using the snapshots
        // taken in onShowDalvavioContainerConfig.
        LOGGER.debug("resetCertificates()");

        // root certificates
        if (rootCert != null && CollectionUtils.isNotEmpty(originalRootCerts)) {
            appConfigurationContainer.getConfiguration().setRootCertificates(originalRootCerts);
            // The snapshot is dropped after it is restored, so a later cancel cannot restore it a
            // second time. An empty or missing snapshot leaves the configuration as it is.
            originalRootCerts = null;
        }

        // client certificates
        if (clientCert != null && CollectionUtils.isNotEmpty(originalClientCerts)) {
            appConfigurationContainer.getConfiguration().setClientCertificates(originalClientCerts);
            originalClientCerts = null;
        }
    }

    /*
    Begin of methods used to add new Payloads
     */

    /**
     * Method to open the page for selecting the correct payload to add to the profile.
     */
    public void onAddNewDalvavioContainerConfig() {
        // Clears the previously chosen option and enters edit mode before the payload chooser
        // opens.
        LOGGER.debug("onAddNewDalvavioContainerConfig()");

        // set the edit mode to true
        configOption = null;
        editMode = true;

        // initialize the client and the root certificates with their corresponding methods
        initProfileCertificates();

        // switch to the page
        changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/generalConfig.xhtml");
    }

    /*
    End of methods used to add new Payloads
     */

    /*
    Begin of methods used to edit existing Payloads
     */

    /**
     * Method cancels the edit/adding of a payload. if a payload gets modified (like the rootCA)
     * we need to reset all changes done since the last save.
     */
    public void onCancelConfig() {
        LOGGER.debug("onCancelConfig()");

        // check if we are in edit mode for an already existing profile payload or if we are adding a new one
        if (modifyPayload) {
            // Cancelling an edit of an existing payload rolls the certificates back. Cancelling a
            // new payload only returns to the chooser.
            resetCertificates();
            changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
        } else {
            changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/generalConfig.xhtml");
        }
    }

    /*
    End of methods used to edit existing Payloads
     */

    /*
    Begin of methods used to show the payload
     */

    /**
     * Method to show the different configs and option like a kind of detailed view on an existing payload.
     *
     * @param uuid  needed for the scep to check which payload should be shown
     */
    public void onShowDalvavioContainerConfig(String uuid) {
        LOGGER.debug("onShowDalvavioContainerConfig()");

        // store the previous state if we are creating a new profile
        boolean tmpCreateNew = params.getParamAsBoolean("smc_param_createNew");
        // Both values are read before copyRequestParameters overwrites the parameter set, because
        // otherwise create mode would be lost.
        String tmpProfileType = params.getAsStringParam("smc_param_iosProfileType");

        // reset all parameters
        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());

        // if we are creating a new profile, then add the params again
        if (tmpCreateNew) {
            // "1" is written back because getParamAsBoolean reads the create flag from this value
            // on later calls.
            params.addRequestParameter("smc_param_createNew", "1");
            params.addRequestParameter("smc_param_iosProfileType", tmpProfileType);
        }

        // we are about to open the payload for updating/showing existing data
        modifyPayload = true;

        // initialize the client and root certificate with their corresponding methods
        initProfileCertificates();

        // get the param to decide where to redirect could be from list subsites or from showProfiles
        String type = params.getAsStringParam("smc_param_objectId");

        // get the editMode if the config should be shown or edited
        editMode = params.getParamAsBoolean("smc_param_editMode");

        // initialization of containerGeneralConfig
        if (IosProfileConfigType.dalvavioContainerGeneral.toString().equals(type)) {
            // initialization for container general
            general.setConfig(appConfigurationContainer.getConfiguration().getAppConfigurationGeneral());
            // Locale formatting settings are refreshed each time the page is shown, because the
            // locale can change during the view.
            general.setEnFormat(localeChangerBean.isEnFormat());
            general.setImperialUnits(localeChangerBean.isImperialUnits());

            // set current page
            changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/containerGeneralConfig.xhtml");
        }

        // initialization of sse policy
        else if (IosProfileConfigType.ssePolicy.toString().equals(type)) {
            // initialization for sse
            sse.setConfig(appConfigurationContainer.getConfiguration().getSseConfiguration());

            // initialize the custom sse properties
            initCustomSseProperties();

            // set current page
            changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/ssePolicy.xhtml");
        }

        // initialization of ssw policy
        else if (IosProfileConfigType.sswPolicy.toString().equals(type)) {
            // initialization for ssw
            ssw.setConfig(appConfigurationContainer.getConfiguration().getSswConfiguration());

            // initialize the custom ssw corporate documents properties
            initCustomSswCorporateDocumentsProperties();

            // set current page
            changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/sswPolicy.xhtml");
        }

        // initialization of ssb policy
        else if (IosProfileConfigType.ssbConfig.toString().equals(type)) {
            // initialization for ios ssb
            ssb.setConfig(appConfigurationContainer.getConfiguration().getSsbConfiguration());

            // set current page
            changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/ssbConfig.xhtml");
        }

        // initialization for clientCertificate
        else if (IosProfileConfigType.pkcs12Certificate.toString().equals(type)) {
            // initialization for client certificate
            clientCert.setCertificates(appConfigurationContainer.getConfiguration().getClientCertificates());

            // save a copy of the profile certs
            if (appConfigurationContainer.getConfiguration().getClientCertificates() != null) {
                // The snapshot is a new list holding the same certificate objects, so replacing
                // the configured list later does not change it.
                originalClientCerts = new ArrayList<>();
                originalClientCerts.addAll(appConfigurationContainer.getConfiguration().getClientCertificates());
            }

            // set current page
            changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/clientCertificate.xhtml");
        }

        // initialization for rootCertificate
        else if (IosProfileConfigType.rootCertificate.toString().equals(type)) {
            // initialization for root certificate
            rootCert.setCertificates(appConfigurationContainer.getConfiguration().getRootCertificates());

            // pass the sceps of the configuration to the root certificate container
            rootCert.setSceps(appConfigurationContainer.getConfiguration().getScep());

            // save a copy of the profile certs
            if (appConfigurationContainer.getConfiguration().getRootCertificates() != null) {
                // This is the same kind of snapshot as for client certificates. resetCertificates
                // restores it on cancel.
                originalRootCerts = new ArrayList<>();
                originalRootCerts.addAll(appConfigurationContainer.getConfiguration().getRootCertificates());
            }

            // set current page
            changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/rootCertificate.xhtml");
        }

        // initialization for scep
        else if (IosProfileConfigType.scep.toString().equals(type)) {
            // initialization for scep with the list of all sceps of the configuration
            scep.setScepList(appConfigurationContainer.getConfiguration().getScep());

            // select the correct scep to be changed for the user
            scep.initScepForUuid(uuid);

            // set current page
            changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/scep.xhtml");
        }
    }

    /*
    End of Methods used to show the payload
     */

    /*
    Begin of methods used to delete existing payloads
     */

    /**
     * Method to handle the delete of a payload and reset the settings
     *
     * @param uuid  needed for the scep to check which payload should be deleted
     */
    public void onDeleteDalvavioContainerConfig(String uuid) {
        // The payload type comes from the request parameters. The uuid is only used for SCEP.
        LOGGER.debug("onDeleteDalvavioContainerConfig()");

        params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
        String type = params.getAsStringParam("smc_param_objectId");

        // resetting the container for general
        if (IosProfileConfigType.dalvavioContainerGeneral.toString().equals(type)) {
            // Marks the general payload as not configured and removes it from the configuration.
            // onSave then refuses to save until it is configured again.
            general.setConfigured(false);
            general.setConfig(null);
            appConfigurationContainer.getConfiguration().setAppConfigurationGeneral(general.getConfig());
            removeSectionByType(IosProfileConfigType.dalvavioContainerGeneral);
        }

        // resetting the container for SSE
        else if (IosProfileConfigType.ssePolicy.toString().equals(type)) {
            sse.setConfigured(false);
            sse.setConfig(null);
            appConfigurationContainer.getConfiguration().setSseConfiguration(sse.getConfig());
            removeSectionByType(IosProfileConfigType.ssePolicy);
        }

        // resetting the container for SSW
        else if (IosProfileConfigType.sswPolicy.toString().equals(type)) {
            ssw.setConfigured(false);
            ssw.setConfig(null);
            appConfigurationContainer.getConfiguration().setSswConfiguration(ssw.getConfig());
            removeSectionByType(IosProfileConfigType.sswPolicy);
        }

        // resetting the container for SSB
        else if (IosProfileConfigType.ssbConfig.toString().equals(type)) {
            ssb.setConfigured(false);
            ssb.setConfig(null);
            appConfigurationContainer.getConfiguration().setSsbConfiguration(ssb.getConfig());
            removeSectionByType(IosProfileConfigType.ssbConfig);
        }

        // resetting the container for clientCert
        else if (IosProfileConfigType.pkcs12Certificate.toString().equals(type)) {
            clientCert.setConfigured(false);
            appConfigurationContainer.getConfiguration().setClientCertificates(null);
            removeSectionByType(IosProfileConfigType.pkcs12Certificate);
        }

        // resetting the container for rootCert and checking if the cert is used in a scep
        else if (IosProfileConfigType.rootCertificate.toString().equals(type)) {
            // check if there is a scep that uses the rootCa to be deleted - if there is one it will not delete the Cert
            for (RootCertificate cert : appConfigurationContainer.getConfiguration().getRootCertificates()) {
                // A root certificate stays in place if any SCEP points at it. A SCEP points at it
                // only when uuid, fingerprint and name all match.
                if (appConfigurationContainer.getConfiguration().getScep() != null) {
                    for (Scep tmpScep : appConfigurationContainer.getConfiguration().getScep()) {
                        try {
                            // The fingerprint is recomputed from the stored certificate content,
                            // so a stale fingerprint on the SCEP means no match.
                            if (cert.getUuid().equals(tmpScep.getCaUuid())
                                    && scep.calculateHash(cert.getContent()).equals(tmpScep.getCaFingerprint())
                                    && cert.getName().equals(tmpScep.getCaName())) {
                                // Returning here leaves every root certificate and its section
                                // untouched.
                                Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificatesInPayload", FacesMessage.SEVERITY_ERROR);
                                return;
                            }
                        } catch (Exception e) {
                            // A certificate that cannot be parsed also blocks the delete.
                            LOGGER.warn("could not read x.509 certificate", e);
                            Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                            return;
                        }
                    }
                }
            }
            rootCert.setConfigured(false);
            appConfigurationContainer.getConfiguration().setRootCertificates(null);
            removeSectionByType(IosProfileConfigType.rootCertificate);
        }

        // resetting the container for scep
        else if (IosProfileConfigType.scep.toString().equals(type)) {
            scep.setConfigured(false);
            // Only the SCEP with this uuid is removed. The other SCEPs and their sections remain.
            scep.remove(uuid);
            appConfigurationContainer.getConfiguration().setScep(scep.getScepList());
            ProfilePayload toRemove = null;
            for (ProfilePayload pp : sections) {
                // The section must match both the SCEP type and the uuid, because several SCEP
                // sections can exist at once.
                if (pp.getType().equals(IosProfileConfigType.scep.toString()) && uuid.equals(pp.getUuid())) {
                    toRemove = pp;
                    break;
                }
            }
            // If no section matched, this removes nothing.
            sections.remove(toRemove);
            return;
        }
    }

    /*
    End of methods used to delete existing payloads
     */

    /*
    Begin of methods used to select and add new payloads
     */

    /**
     * Method for canceling the add new payload and switching to the profile page
     */
    public void onCancelSelectDalvavioContainerConfig() {
        // Returns to the profile page without changing any payload.
        LOGGER.debug("onCancelSelectDalvavioContainerConfig()");
        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Method to select the payload to be added and to redirect to the selected payload
     *
     * @param selectedConfig    the selected item as string to be converted to a IosPayLoadType
     */
    public void onSelectDalvavioContainerConfig(String selectedConfig) {
        // selectedConfig must be an IosProfileConfigType constant name. Any other non-empty value
        // makes valueOf throw IllegalArgumentException.
        LOGGER.debug("onSelectDalvavioContainerConfig()");

        // if there is no config selected, then show an error message
        if (StringUtils.isNotEmpty(selectedConfig)) {
            // set config after selection
            configType = IosProfileConfigType.valueOf(selectedConfig);

            // set modifyPayload to false
            modifyPayload = false;

            // set editMode
            editMode = true;

            // add the payload options

            switch (configType) {
                // Every payload case below fills its container with defaults, then opens its
                // detail page. Saving happens later in the matching onSave method.
                case dalvavioContainerGeneral:
                    // initialize general container and initialize it with default values
                    general.initSelectables();
                    general.initDefault();
                    general.setEnFormat(localeChangerBean.isEnFormat());
                    general.setImperialUnits(localeChangerBean.isImperialUnits());

                    // open the correct detail view
                    changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/containerGeneralConfig.xhtml");
                    break;
                case ssePolicy:
                    // prepare sse container and initialize it with default values
                    sse.initPolicySelectables();
                    // The customer is loaded with its properties because the default SSE policy
                    // uses the customer's "tc.email" value.
                    Customer customer = this.customerService.get(sessionInformation.getCurrentCustomerId(),
                                                                 new Object[] {Customer_.customerProperties });
                    sse.initPolicyDefault(mdmSystemConfiguration.getCoreSseLicense(), customer.getPropertyValue("tc.email"));

                    // initialize the custom sse properties
                    initCustomSseProperties();

                    // open the correct detail view
                    changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/ssePolicy.xhtml");
                    break;
                case sswPolicy:
                    // prepare ssw container and initialize it with default values
                    ssw.initPolicySelectables();
                    ssw.initPolicyDefault();

                    // initialize the custom ssw properties
                    initCustomSswCorporateDocumentsProperties();

                    // open the correct detail view
                    changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/sswPolicy.xhtml");
                    break;
                case ssbConfig:
                    // prepare ios ssb container and initialize it with default values
                    ssb.initConfigDefault();

                    // open the correct detail view
                    changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/ssbConfig.xhtml");
                    break;
                case pkcs12Certificate:
                    // prepare client cert container and initialize it with default values
                    clientCert.initDefault();

                    // open the correct detail view
                    changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/clientCertificate.xhtml");
                    break;
                case rootCertificate:
                    // prepare root cert container and initialize it with default values
                    rootCert.initDefault();

                    // open the correct detail view
                    changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/rootCertificate.xhtml");
                    break;
                case scep:
                    // prepare scep container and initialize it with default values
                    scep.initSelectables();
                    scep.initDefault(OsPlatform.ios);

                    // open the correct detail view
                    changeCurrentPage("/content/profiles/ios/sophoscontainer/configs/scep.xhtml");
                    break;
                default:
                    break;
            }
        } else {
            Utilities.addGlobalMessageToContext("general_no_configuration_selected", FacesMessage.SEVERITY_WARN);
        }
    }

    /*
    End of methods used to select and add new payloads
     */

    /*
    Begin of methods used to generally save/duplicate the profile
     */

    public String onSave() {
        // The checks run in this order: base validity, profile name, payload presence, version
        // bump, license. A failed check returns "" and stays on the page.
        LOGGER.debug("onSave()");

        // check the validity of the object
        if (!checkSave(false)) {
            return "";
        }

        // check if the required profile name was not set
        if (StringUtils.isBlank(tmpProfileName)) {
            // The error is attached to the profile name field so that the field itself is marked.
            Utilities.addErrorToComponent(
                    "iosProfileFormV3:iosDalvavioContainerProfileName",
                    "javax.faces.component.UIInput.REQUIRED",
                    "javax.faces.component.UIInput.REQUIRED",
                    FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // set the name to the profile
        profile.setName(tmpProfileName);

        // if a new profile should be saved without any payload, then deny saving this profile
        if (!general.isConfigured() || (general.isConfigured()
                && !sse.isConfigured()
                && !ssw.isConfigured()
                && !ssb.isConfigured())) {
            // A profile needs the general payload plus at least one of SSE, SSW or SSB.
            // Certificates and SCEP alone are not enough.
            Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_error_payloadMissing", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // create a new version of the object if we are saving an existing one
        if (this.profile.getManagedObjectId() != null) {
            // Only a profile that was already stored gets a new version. A new profile keeps "1".
            profile.setVersion(ManagedObjectUtils.getNextManagedObjectVersion(profile));
        }

        // check if the dalvavio container is available for the user, otherwise reject the request
        if (!userBean.isDalvavioContainerAvailable()) {
            LOGGER.error("dalvavio container general cannot be configured, user has insufficient rights.");
            // By this point the name, and possibly the version, have already been written to the
            // in-memory profile.
            SecurityUtilities.rejectRequest();
            return "";
        }

        // set the mdm license in the SSE
        if (sse.isConfigured()) {
            appConfigurationContainer.getConfiguration().getSseConfiguration().setLicense(mdmSystemConfiguration.getCoreSseLicense());
        }

        // initiate configured properties for filtering
        profile.setProperty("DalvavioContainerSseConfigured", String.valueOf(sse.isConfigured()));
        // These flags are stored as "true" or "false" so profiles can be filtered by payload.
        profile.setProperty("DalvavioContainerSswConfigured", String.valueOf(ssw.isConfigured()));
        profile.setProperty("DalvavioContainerSsbConfigured", String.valueOf(ssb.isConfigured()));

        // check profile customer assignment
        if (sessionInformation.isMtaWorkingInMtaAccount()) {
            LOGGER.debug("adding assigned customers to object");
            // In an MTA account the assigned customers are rebuilt: the current customer first,
            // then the additional ones.
            profile.getAssignedCustomers().clear();
            profile.getAssignedCustomers().add(sessionInformation.getCurrentCustomer());

            // add additional customers to profile
            addAssignedCustomers(automaticallyAssignedCustomerIds, profile, customers);
        }

        // convert the modified profile to json
        byte[] encryptionKey = null;
        // The whole configuration is serialized to JSON, encrypted with a customer-specific key
        // and stored as "<profile name>.json".
        try {
            // get an input stream to the config data
            ByteArrayInputStream bis = new ByteArrayInputStream(appConfigurationContainer.toJson().getBytes(StandardCharsets.UTF_8));

            // create the encryption token for iOS profile
            encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(sessionInformation.getCurrentCustomerId());

            // store the data
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis,
                    profile.getName() + ".json",
                    MIMETYPE_SMCPROFILE_V3,
                    encryptionKey,
                    systemProperties.isCentralBackend());

            // set the mdm file
            this.profile.setMdmFile(mdmFile);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        } finally {
            // The encryption key is cleared whether or not storing succeeded.
            CommonUtilities.clearByteArrays(encryptionKey);
        }

        // initialize the certificate expiry dates of the profile
        ManagedObjectUtils.initProfileCertExpiryDates(profile, appConfigurationContainer);

        // get the scep renewal duration and store it
        scepRenewal.setScepRenewalDuration(profile, (AppConfigurationContainerAllApps) appConfigurationContainer);

        // save the profile
        try {
            // Saving comes before removing the renewal device properties, because that step uses
            // the profile's managed object id.
            iosProfileService.save(profile, sessionInformation.getLoggedInUserName());

            // remove the RenewalDevice properties from the devices if necessary
            scepRenewal.removeRenewalDevicePropertiesIfNeccessary(profile.getManagedObjectId(), (AppConfigurationContainerAllApps) appConfigurationContainer);
        } catch (NonUniqueException e) {
            // The same name already exists, so the user stays on the page to rename.
            Utilities.addGlobalMessageToContext("config_ios_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);

            return "";
        } catch (ConcurrentModificationException cme){
            LOGGER.warn(String.format("%s: %s", "could not save ios profile \"" + profile + "\"", cme.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cme);

            //reload ios profile
            try {
                // The profile is reloaded after a concurrent change so that it reflects the stored
                // state. The user still has to redo the save.
                profile = iosProfileService.getByManagedObjectIdAndCustomerIdInAssignedCustomers(
                        profile.getManagedObjectId(),
                        false,
                        false,
                        new Object[0]
                );
            } catch (ObjectNotFoundException e1) {
                LOGGER.error(String.format("%s: %s", "could not find ios profile with id " + profile.getManagedObjectId(), e1.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e1);
                Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
            } catch (PersistenceOperationException | NonUniqueException e1) {
                LOGGER.error("could not load ios profile with id " + profile.getManagedObjectId() + " - database error", e1);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            }

            // send errormessage to the frontend
            Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error(
                    "could not save ios profile with id "
                            + this.profile.getManagedObjectId()
                            + " - database error", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            return "";
        }

        // show sucess message
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);

        // The redirect makes the browser load the list page with a fresh request.
        return "/content/profiles/ios/listProfiles.xhtml?faces-redirect=true";
    }

    /*
    End of methods used to generally save/duplicate the profile
     */

    /*
    Begin of methods used to save the different payloads
     */

    /**
     * Method to update the client tmpGenerealConfig to the commons configIos object
     */
    public void onSaveDalvavioContainerGeneral() {
        LOGGER.debug("onSaveDalvavioContainerGeneral()");

        // When the password is disabled, no password rules are stored at all.
        if (!general.isPasswordEnable()) {
            general.getConfig().setPasswordRules(null);
        } else {
            // Complexity index to rules: 0 none, 1 and 2 a 4- and 6-digit PIN, 3 to 6 a
            // 4/6/8/10-character password. Any other value falls back to no PIN and length 0.
            switch (general.getPwdComplexity()) {
                case 0:
                    /*
                    none
                     */
                    general.getConfig().getPasswordRules().setPin(false);
                    general.getConfig().getPasswordRules().setMinimumLength(0);
                    break;
                case 1:
                    /*
                    4-digit
                     */
                    general.getConfig().getPasswordRules().setPin(true);
                    general.getConfig().getPasswordRules().setMinimumLength(4);
                    break;
                case 2:
                    /*
                    6-digit
                     */
                    general.getConfig().getPasswordRules().setPin(true);
                    general.getConfig().getPasswordRules().setMinimumLength(6);
                    break;
                case 3:
                    /*
                    4-character
                     */
                    general.getConfig().getPasswordRules().setPin(false);
                    general.getConfig().getPasswordRules().setMinimumLength(4);
                    break;
                case 4:
                    /*
                    6-character
                     */
                    general.getConfig().getPasswordRules().setPin(false);
                    general.getConfig().getPasswordRules().setMinimumLength(6);
                    break;
                case 5:
                    /*
                    8-character
                     */
                    general.getConfig().getPasswordRules().setPin(false);
                    general.getConfig().getPasswordRules().setMinimumLength(8);
                    break;
                case 6:
                    /*
                    10-character
                     */
                    general.getConfig().getPasswordRules().setPin(false);
                    general.getConfig().getPasswordRules().setMinimumLength(10);
                    break;
                default:
                    general.getConfig().getPasswordRules().setPin(false);
                    general.getConfig().getPasswordRules().setMinimumLength(0);
                    break;
            }

            // A missing age or failed-login count is stored as 0 instead of null.
            if (general.getConfig().getPasswordRules().getAge() == null) {
                general.getConfig().getPasswordRules().setAge(0);
            }

            if (general.getConfig().getPasswordRules().getFailedLoginsUntilLock() == null) {
                general.getConfig().getPasswordRules().setFailedLoginsUntilLock(0);
            }

            // set the hide password value
            general.getConfig().getPasswordRules().setHidePassword(general.getConfig().getPasswordRules().getHidePassword());
        }

        // geofencing not used
        if (general.getConfig().getGeoFencing() != null && general.getConfig().getGeoFencing().isEmpty()) {
            // An empty geofencing list is stored as null.
            general.getConfig().setGeoFencing(null);
        }

        // timefencing not used
        if (general.getConfig().getTimeFencing() != null && general.getConfig().getTimeFencing().isEmpty()) {
            general.getConfig().setTimeFencing(null);
        }

        // wifi not used
        if (general.getConfig().getWifiFencing() != null
                && !general.getConfig().getWifiFencing().getRequired()
                && general.getConfig().getWifiFencing().getCompanyNetworks().isEmpty()) {
            // Wi-Fi fencing is dropped only when it is not required and has no company networks.
            general.getConfig().setWifiFencing(null);
        }

        // set general to be configured
        general.setConfigured(true);

        // store the general config in the app configuration
        appConfigurationContainer.getConfiguration().setAppConfigurationGeneral(general.getConfig());

        // This marks the general payload as present for filtering, in the same way create mode
        // does.
        profile.setProperty("DalvavioContainerGeneralConfigured", "true");

        // When an existing payload is edited, its section is already listed, so it is added only
        // for a new payload.
        if (!modifyPayload) {
            sections.add(new ProfilePayload(Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneralPayload"),
                    IosProfileConfigType.dalvavioContainerGeneral.toString()));
        }

        // clear the general container config
        general.setConfig(null);

        // switch back to the profile page
        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * method to update the appConfigurationContainer with the current stored values
     */
    public void onSaveSsePolicy() {
        LOGGER.debug("onSaveSsePolicy()");

        // Location and title detection both follow the single show-notification switch.
        sse.getConfig().setEventLocationDetection(sse.getBooleanValueForShowNotification());
        sse.getConfig().setEventTitleDetection(sse.getBooleanValueForShowNotification());
        sse.getConfig().setShowNewEmailInNotificationCenter(sse.getShowNotifications());
        sse.getConfig().setExportContactsToDevice(BooleanParser.parseStringText(sse.isExportContactsToDevice()));
        sse.getConfig().setUseSafeTextFields(BooleanParser.parseStringText(sse.isUseSafeTextFields()));
        sse.getConfig().setCallKitEnabled(BooleanParser.parseStringText(sse.isCallKitEnabled()));
        sse.getConfig().setDenyCopyCut(BooleanParser.parseStringText(sse.isDenyCopyCut()));
        sse.getConfig().setMaximumEmailSize(sse.getMaxEmailSize());
        sse.getConfig().setOpenInViewer(sse.getOpenInViewerState());
        sse.getConfig().setNotificationType(sse.getNotificationType());

        // Notification type NONE overrides the email notification setting above, so this step has
        // to come after it.
        if(sse.getNotificationType() != null && sse.getNotificationType().equals(SseConfiguration.NotificationType.NONE)) {
            sse.getConfig().setShowNewEmailInNotificationCenter(SseConfiguration.ShowEmailNotificationOptions.DEACTIVATED);
        }

        // add non-predefined properties manually set by the admin
        if (customSseProperties != null) {
            // Collectors.toMap throws IllegalStateException on a duplicate key, so the custom
            // property keys must be unique.
            sse.getConfig().setAll(
                    customSseProperties.stream()
                            .collect(Collectors.toMap(CustomSseProperty::getKey, CustomSseProperty::getValue))
            );
        }

        // A blank server for multi-account 1 clears that account's domain, user and email. The
        // server value must not be null, because isBlank is called on it.
        if (sse.getConfig().getActiveSyncServerMultiAccount1().isBlank()) {
            sse.getConfig().setActiveSyncDomainMultiAccount1(null);
            sse.getConfig().setActiveSyncUserMultiAccount1(null);
            sse.getConfig().setUserEmailMultiAccount1(null);
        }

        if (sse.getConfig().getActiveSyncServerMultiAccount2().isBlank()) {
            sse.getConfig().setActiveSyncDomainMultiAccount2(null);
            sse.getConfig().setActiveSyncUserMultiAccount2(null);
            sse.getConfig().setUserEmailMultiAccount2(null);
        }

        // With OAuth disabled, all four OAuth settings are removed.
        if (!sse.getConfig().isEmailServerOAuthEnabled()) {
            sse.getConfig().setEmailServerOAuthClientID(null);
            sse.getConfig().setEmailServerOAuthTokenEndpoint(null);
            sse.getConfig().setEmailServerOAuthRedirectURI(null);
            sse.getConfig().setEmailServerOAuthAuthorizationEndpoint(null);
        }

        sse.getConfig().setUseSystemCAlist(sse.isUseSystemCa());
        sse.getConfig().setAllowDefaultMailEncryption(sse.isAllowDefaultMailEncryption());
        sse.getConfig().setAllowDefaultMailSignature(sse.isAllowDefaultMailSignature());
        sse.getConfig().setEncryptionUsage(sse.isEncryptionUsage());
        sse.getConfig().setSignatureUsage(sse.isSignatureUsage());

        sse.setConfigured(true);
        appConfigurationContainer.getConfiguration().setSseConfiguration(sse.getConfig());

        // An edited SSE payload has its old section removed first, so the section is not listed
        // twice.
        if (modifyPayload) {
            removeSectionByType(IosProfileConfigType.ssePolicy);
        }

        // sse is configured so we can add that!
        String description = sse.getConfig().getActiveSyncServer() + ", " + sse.getConfig().getUserEmail();
        sections.add(new ProfilePayload(
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse"),
                IosProfileConfigType.ssePolicy.toString(),
                "",
                description));

        // clear the sse container config
        sse.setConfig(null);

        // switch back to the profile page
        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * removes the section with the given type from the list of sections
     *
     * @param type the type to get deleted
     */
    protected void removeSectionByType(IosProfileConfigType type) {
        // Only the first section of the given type is removed. If none matches, remove(null)
        // changes nothing.
        ProfilePayload toRemove = null;

        for (ProfilePayload pp : sections) {
            if (pp.getType().equals(type.toString())) {
                toRemove = pp;
                break;
            }
        }

        sections.remove(toRemove);
    }

    /**
     * method to add a new custom sse property
     */
    public void onNewCustomSseProperty() {
        LOGGER.debug("onNewCustomSseProperty()");
        showEditSsePropertyDialog = true;
        addNewSseProperty = true;
        // Empty strings, rather than null, start the dialog with blank fields.
        tmpSsePropertyKey = "";
        tmpSsePropertyValue = "";
    }

    /**
     * method to cancel the edit of a custom sse property
     */
    public void onCancelEditCustomSseProperty() {
        LOGGER.debug("onCancelEditCustomSseProperty()");
        showEditSsePropertyDialog = false;
        tmpSsePropertyKey = null;
        tmpSsePropertyValue = null;
    }

    /**
     * method to edit a custom sse property
     *
     * @param propertyKey   the property to get edited
     */
    public void onEditCustomSseProperty(String propertyKey) {
        LOGGER.debug("onEditCustomSseProperty()");
        showEditSsePropertyDialog = true;
        addNewSseProperty = false;
        for (CustomSseProperty prop : customSseProperties) {
            // Keys are matched ignoring case, and the first match wins.
            if (propertyKey.equalsIgnoreCase(prop.getKey())) {
                tmpSsePropertyKey = prop.getKey();
                tmpSsePropertyValue = prop.getValue();
                break;
            }
        }
    }

    /**
     * method to delete a custom sse property
     *
     * @param propertyKey   the property to get deleted
     */
    public void onDeleteCustomSseProperty(String propertyKey) {
        LOGGER.debug("onDeleteCustomSseProperty()");
        tmpSsePropertyKey = propertyKey;
        showConfirmDialog = true;
    }

    /**
     * method stores the confirmed deleted custom sse property
     */
    public void onDeleteCustomSsePropertyConfirmed() {
        // The entry is found through CustomSseProperty equality, using the stored key and an empty
        // value.
        customSseProperties.remove(new CustomSseProperty(tmpSsePropertyKey, ""));
        tmpSsePropertyKey = null;
        facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        showConfirmDialog = false;
    }

    /**
     * method handles the cancel of the delete of a custom sse property
     */
    public void onCloseDeleteCustomPropertyDialog() {
        showConfirmDialog = false;
    }

    /**
     * method to apply a new custom sse property. if the property already exists in the list, it will be edited.
     * if the property was not found it will be added to the list.
     */
    public void onApplyCustomSseProperty() {
        LOGGER.debug("onApplyCustomSseProperty()");

        // The duplicate check applies only when adding. An edit always updates the matching entry.
        boolean duplicate =
                customSseProperties.contains(new CustomSseProperty(tmpSsePropertyKey, tmpSsePropertyValue))
                && addNewSseProperty;

        if (duplicate) {
            facesContextService.addErrorToComponent("iosProfileFormV3:ssePropertyName", "propertykey_duplicate");
        } else {
            if (!addNewSseProperty) {
                for (CustomSseProperty prop : customSseProperties) {
                    // Keys are matched ignoring case. If no key matches, nothing changes, but the
                    // success message is still shown.
                    if (tmpSsePropertyKey.equalsIgnoreCase(prop.getKey())) {
                        prop.setValue(tmpSsePropertyValue);
                        break;
                    }
                }
            } else {
                customSseProperties.add(new CustomSseProperty(tmpSsePropertyKey, tmpSsePropertyValue));
                // The list is sorted again so that a new entry appears in order.
                Collections.sort(customSseProperties);
            }
            facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
            showEditSsePropertyDialog = false;
            tmpSsePropertyKey = null;
            tmpSsePropertyValue = null;
        }
    }

    /**
     * Method to add a new element to the ssw customCorporateDocumentsProperties
     */
    public void onNewCustomSswCorporateDocumentsProperty() {
        LOGGER.debug("onNewCustomSswCorporateDocumentsProperty()");

        showEditSswCustomCorporateDocumentsPropertyDialog = true;
        addNewSswCustomCorporateDocumentsProperty = true;
        tmpSswCustomCorporateDocumentsPropertyKey = "";
        tmpSswCustomCorporateDocumentsPropertyValue = "";
    }

    /**
     * method to cancel the edit of a custom ssw corporate documents property
     */
    public void onCancelEditCustomSswCustomCorporateDocumentsProperty() {
        LOGGER.debug("onCancelEditCustomSswCustomCorporateDocumentsProperty(");

        showEditSswCustomCorporateDocumentsPropertyDialog = false;
        tmpSswCustomCorporateDocumentsPropertyKey = null;
        tmpSswCustomCorporateDocumentsPropertyValue = null;
    }

    /**
     * method to edit a custom ssw corporate documents property
     *
     * @param propertyKey   the key of the property to get edited
     */
    public void onEditCustomSswCorporateDocumentsProperty(String propertyKey) {
        LOGGER.debug("onEditCustomSswCorporateDocumentsProperty()");

        showEditSswCustomCorporateDocumentsPropertyDialog = true;
        addNewSswCustomCorporateDocumentsProperty = false;

        for (CustomSswCorporateDocumentsProperty prop : customSswCorporateDocumentsProperties) {
            if (propertyKey.equalsIgnoreCase(prop.getKey())) {
                tmpSswCustomCorporateDocumentsPropertyKey = prop.getKey();
                tmpSswCustomCorporateDocumentsPropertyValue = prop.getValue();
                break;
            }
        }
    }

    /**
     * method to delete a custom ssw corporate documents property
     *
     * @param propertyKey   the key of the property to get deleted
     */
    public void onDeleteCustomSswCorporateDocumentsProperty(String propertyKey) {
        LOGGER.debug("onDeleteCustomSswCorporateDocumentsProperty()");

        tmpSswCustomCorporateDocumentsPropertyKey = propertyKey;
        showConfirmDialog = true;
    }

    /**
     * method stores the confirmed deleted custom ssw corporate documents property
     */
    public void onDeleteCustomSswCorporateDocumentsPropertyConfirmed() {
        // The entry is found through CustomSswCorporateDocumentsProperty equality, using the
        // stored key and an empty value.
        customSswCorporateDocumentsProperties.remove(new CustomSswCorporateDocumentsProperty(tmpSswCustomCorporateDocumentsPropertyKey, ""));
        tmpSswCustomCorporateDocumentsPropertyKey = null;
        facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        showConfirmDialog = false;
    }

    /**
     * method cancels the deletion process for ssw custom corporate document properties
     */
    public void onCloseDeleteCustomSswCorporateDocumentsPropertyDialog() {
        showConfirmDialog = false;
    }

    /**
     * method to apply a custom ssw corporate documents property. if the property already exists in the list, it will be edited.
     * if the property was not found it will be added to the list.
     */
    public void onApplyCustomSswCorporateDocumentsProperty() {
        LOGGER.debug("onApplyCustomSswCorporateDocumentsProperty()");

        // As with SSE, duplicates are only checked when adding a property.
        boolean duplicate =
                customSswCorporateDocumentsProperties.contains(new CustomSswCorporateDocumentsProperty(tmpSswCustomCorporateDocumentsPropertyKey, tmpSswCustomCorporateDocumentsPropertyValue))
                        && addNewSswCustomCorporateDocumentsProperty;

        if (duplicate) {
            facesContextService.addErrorToComponent("iosProfileFormV3:sswCustomSswCorporateDocumentsPropertyName", "propertykey_duplicate");
        } else {
            if (!addNewSswCustomCorporateDocumentsProperty) {

                for (CustomSswCorporateDocumentsProperty prop : customSswCorporateDocumentsProperties) {

                    if (tmpSswCustomCorporateDocumentsPropertyKey.equalsIgnoreCase(prop.getKey())) {
                        prop.setValue(tmpSswCustomCorporateDocumentsPropertyValue);
                        break;
                    }
                }
            } else {
                customSswCorporateDocumentsProperties.add(new CustomSswCorporateDocumentsProperty(tmpSswCustomCorporateDocumentsPropertyKey, tmpSswCustomCorporateDocumentsPropertyValue));
                Collections.sort(customSswCorporateDocumentsProperties);
            }

            facesContextService.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
            showEditSswCustomCorporateDocumentsPropertyDialog = false;
            tmpSswCustomCorporateDocumentsPropertyKey = null;
            tmpSswCustomCorporateDocumentsPropertyValue = null;
        }
    }

    /**
     * Method to save the data for the SswPolicy
     */
    public void onSaveSswPolicy() {
        LOGGER.debug("onSaveSswPolicy()");

        boolean providerMissing = false;

        // create the list of set provider for the frontend
        List<SswConfiguration.ProviderData> tmpProviders = new ArrayList<>();
        // This fixed order sets both the stored provider order and the order of names in the
        // section text.
        tmpProviders.add(ssw.getProviderSecure());
        tmpProviders.add(ssw.getProviderDocuments());
        tmpProviders.add(ssw.getProviderDropbox());
        tmpProviders.add(ssw.getProviderGoogleDrive());
        tmpProviders.add(ssw.getProviderLocal());
        tmpProviders.add(ssw.getProviderMediacenter());
        tmpProviders.add(ssw.getProviderOnedrive());
        tmpProviders.add(ssw.getProviderBox());
        tmpProviders.add(ssw.getProviderEgnyte());
        tmpProviders.add(ssw.getProviderWebdav1());
        tmpProviders.add(ssw.getProviderWebdav2());
        tmpProviders.add(ssw.getProviderWebdav3());

        // check if a configured service has missing data
        ssw.setProviderEgnyteError(false);
        ssw.setProviderWebdav1Error(false);
        ssw.setProviderWebdav2Error(false);
        ssw.setProviderWebdav3Error(false);

        // make sure that the secure provider is always enabled and available offline
        ssw.getProviderSecure().setEnable(true);
        ssw.getProviderSecure().setOffline(true);

        // egnyte set but missing data?
        if (ssw.getProviderEgnyte().getEnable() && StringUtils.isAnyEmpty(ssw.getProviderEgnyte().getUrl(), ssw.getProviderEgnyte().getUser())) {
            ssw.setProviderEgnyteError(true);
            providerMissing = true;
        }

        // webdav1 set but missing data?
        if (ssw.getProviderWebdav1().getEnable() && StringUtils.isAnyEmpty(ssw.getProviderWebdav1().getUrl(), ssw.getProviderWebdav1().getUser())) {
            ssw.setProviderWebdav1Error(true);
            providerMissing = true;
        }

        // webdav2 set but missing data?
        if (ssw.getProviderWebdav2().getEnable() && StringUtils.isAnyEmpty(ssw.getProviderWebdav2().getUrl(), ssw.getProviderWebdav2().getUser())) {
            ssw.setProviderWebdav2Error(true);
            providerMissing = true;
        }

        // webdav3 set but missing data?
        if (ssw.getProviderWebdav3().getEnable() && StringUtils.isAnyEmpty(ssw.getProviderWebdav3().getUrl(), ssw.getProviderWebdav3().getUser())) {
            ssw.setProviderWebdav3Error(true);
            providerMissing = true;
        }

        if(providerMissing) {
            Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_ssw_missingProviderConfiguration", FacesMessage.SEVERITY_ERROR);
            return;
        }

        ssw.getConfig().setProviders(tmpProviders);

        appConfigurationContainer.getConfiguration().setSswConfiguration(ssw.getConfig());

        ssw.setConfigured(true);
        profile.setProperty("DalvavioContainerSswConfigured", "true");

        if (modifyPayload) {
            removeSectionByType(IosProfileConfigType.sswPolicy);
        }

        StringBuilder description = new StringBuilder();
        for (SswConfiguration.ProviderData providerData : ssw.getConfig().getProviders()) {
            if (providerData.getEnable()) {
                description.append(providerData.getDisplayName()).append(", ");
            }
        }

        sections.add(new ProfilePayload(
                Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_mobileEncryption"),
                IosProfileConfigType.sswPolicy.toString(),
                "",
                StringUtils.removeEnd(description.toString(), ", ")));

        // add the custom corporate documents properties
        if (customSswCorporateDocumentsProperties != null) {
            // The custom properties are written after the section is built. Keys must be unique,
            // because toMap throws on duplicates.
            ssw.getConfig().setAllCustomCorporateDocumentsProperties(
                    customSswCorporateDocumentsProperties.stream()
                            .collect(Collectors.toMap(CustomSswCorporateDocumentsProperty::getKey, CustomSswCorporateDocumentsProperty::getValue))
            );
        }

        // switch back to the profile page
        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Method to save the ssb configuration
     */
    public void onSaveSsbConfig() {
        LOGGER.debug("onSaveSsbConfig()");

        // SSB cannot be saved without at least one domain.
        if (ssb.getDomainItems().isEmpty()) {
            Utilities.addGlobalMessageToContext("general_empty_list_not_allowed", FacesMessage.SEVERITY_ERROR);
            return;
        }

        ssb.setConfigured(true);
        appConfigurationContainer.getConfiguration().setSsbConfiguration(ssb.getConfig());
        profile.setProperty("DalvavioContainerSsbConfigured", "true");

        if (modifyPayload) {
            removeSectionByType(IosProfileConfigType.ssbConfig);
        }

        String description = ssb.getDomainItems().size() + " Domain(s)";

        sections.add(new ProfilePayload(
                Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_ssb"),
                IosProfileConfigType.ssbConfig.toString(),
                "",
                description));

        ssb.setConfig(null);

        // switch back to the profile page
        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Method is used to save or replace the SCEP payload
     */
    public void onSaveScep() {
        LOGGER.debug("onSaveScep()");

        // check if the subject is in the right format and if the cert is not empty
        if (scep.getTmpScep().getSubject() != null && !scep.getTmpScep().getSubject().contains("CN=")) {
            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR);
            return;
        } else if (StringUtils.isBlank(scep.getTmpScep().getCaUuid()) || scep.getTmpScep().getCaUuid().equals(NO_CERT)) {
            facesContextService.addErrorToComponent("iosProfileFormV3:iosProfileCaCertSelect",
                    "javax.faces.component.UIInput.REQUIRED");
            return;
        }

        // get the fingerprint of the selected cert if a rootCa certificate is selected
        if (scep.getTmpScep().getCaUuid() != null) {
            try {
                // The SCEP takes the fingerprint and name of the chosen root certificate as it is
                // now, so they match the check that blocks root certificate deletion.
                for (RootCertificate cert : appConfigurationContainer.getConfiguration().getRootCertificates()) {
                    if (cert.getUuid().equals(scep.getTmpScep().getCaUuid())) {
                        scep.getTmpScep().setCaFingerprint(scep.calculateHash(cert.getContent()));
                        scep.getTmpScep().setCaName(cert.getName());
                        break;
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("could not read x.509 certificate", e);
                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                return;
            }
        }

        // prepare the alternative name for saving
        scep.setAlternativeNameForSave();

        // prepare the key usage for saving
        scep.setKeyUsageForSave();

        // update or save and replace old element
        if (!modifyPayload) {
            sections.add(new ProfilePayload(
                    Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"),
                    IosProfileConfigType.scep.toString(),
                    scep.getTmpScep().getUuid(),
                    scep.getTmpScep().getUrl()));
            scep.getScepList().add(scep.getTmpScep());
        } else {
            scep.addOrReplaceScep(scep.getTmpScep());
            replaceOrAddSection(new ProfilePayload(
                    Utilities.getLocalizedMessage("config_appleiphone_configurationGeneral_scep"),
                    IosProfileConfigType.scep.toString(),
                    scep.getTmpScep().getUuid(),
                    scep.getTmpScep().getUrl()));
        }

        scep.setConfigured(true);

        appConfigurationContainer.getConfiguration().setScep(scep.getScepList());

        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Method to upload a client certificate
     *
     * @param event the event that contains the uploaded certificate file
     */
    public void onUploadClientCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadClientCertificate()");

        uploadCertificate(false, event);
    }

    /**
     * Method to save a client certificate
     */
    public void onSaveClientCertificate() {
        LOGGER.debug("onSaveClientCertificate()");

        // An empty or missing certificate list means the upload failed or never happened.
        if (CollectionUtils.isEmpty(clientCert.getCertificates())) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);
            return;
        }

        clientCert.setConfigured(true);

        appConfigurationContainer.getConfiguration().setClientCertificates(clientCert.getCertificates());

        if (modifyPayload) {
            removeSectionByType(IosProfileConfigType.pkcs12Certificate);
        }

        String description = null;
        if (clientCert.getCertificates().get(0) != null) {
            description = clientCert.getCertificates().get(0).getName();
        }

        sections.add(new ProfilePayload(Utilities.getLocalizedMessage("general_clientCertificate"),
                                        IosProfileConfigType.pkcs12Certificate.toString(),
                                        "",
                                        description));

        // The container list is dropped after it is stored in the configuration. Showing the
        // payload loads it again from there.
        clientCert.setCertificates(null);

        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Method to upload a root certificate
     *
     * @param event the event that was fired by the action
     */
    public void onUploadRootCertificate(FileUploadEvent event) {
        LOGGER.debug("onUploadRootCertificate()");

        uploadCertificate(true, event);
    }

    /**
     * Method to save a new or changed root certificate
     */
    public void onSaveRootCertificate() {
        LOGGER.debug("onSaveRootCertificate()");

        if (CollectionUtils.isEmpty(rootCert.getCertificates())) {
            LOGGER.info("certificate could not be/was not uploaded");
            Utilities.addGlobalMessageToContext("config_android_profile_certificate_upload_error", FacesMessage.SEVERITY_ERROR);
            return;
        }

        rootCert.setConfigured(true);

        appConfigurationContainer.getConfiguration().setRootCertificates(rootCert.getCertificates());

        if (modifyPayload) {
            removeSectionByType(IosProfileConfigType.rootCertificate);
        }

        String description = null;
        if (rootCert.getCertificates().get(0) != null) {
            description = rootCert.getCertificates().get(0).getName();
        }

        sections.add(new ProfilePayload(Utilities.getLocalizedMessage("general_rootCertificate"),
                IosProfileConfigType.rootCertificate.toString(),
                "",
                description));

        rootCert.setCertificates(null);

        changeCurrentPage("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml");
    }

    /**
     * Reads an uploaded certificate. A root certificate is parsed as X.509 and added to the root
     * certificate container, a client certificate is kept as raw bytes and the password dialog is shown.
     *
     * @param isRootCert true for a root certificate, false for a client certificate
     * @param event      the event that contains the uploaded file
     */
    protected void uploadCertificate(boolean isRootCert, FileUploadEvent event) {
        // Any error in this method leads to a message, and the upload is then ignored.
        LOGGER.debug("onUploadCertificate()");

        try {
            uploadedFile = event.getFile();
            if (uploadedFile == null) {
                return;
            }

            // An empty file is rejected before any parsing.
            if (uploadedFile.getSize() == 0L) {
                Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
                return;
            }

            String contentType = uploadedFile.getContentType();
            if (StringUtils.isEmpty(contentType)) {
                contentType = MIMETYPE_FALLBACK;
            }

            InputStream in = null;
            try {
                in = new BufferedInputStream(uploadedFile.getInputStream());

                if (isRootCert) {
                    try {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);

                        rootCert.setUploadedKeyStoreBytes(cert.getEncoded());
                        // Control characters are removed from the subject name before it is used
                        // as the certificate name.
                        rootCert.getTmpCert().setName(cert.getSubjectX500Principal().toString().replaceAll("[\\p{Cntrl}]", ""));
                        rootCert.getTmpCert().setContent(Base64.encodeBase64String(rootCert.getUploadedKeyStoreBytes()));
                        // Every upload gets a fresh uuid.
                        rootCert.getTmpCert().setUuid(UUID.randomUUID().toString());

                        // update the sceps that referenced a replaced certificate
                        String uuidOfCertRemoved = rootCert.addOrReplaceCertificates(rootCert.getTmpCert());
                        if (uuidOfCertRemoved != null && scep.getScepList() != null) {
                            try {
                                for (Scep tmpScep : scep.getScepList()) {
                                    if (tmpScep.getCaUuid() != null && tmpScep.getCaUuid().equals(uuidOfCertRemoved)) {
                                        tmpScep.setCaFingerprint(scep.calculateHash(rootCert.getTmpCert().getContent()));
                                        tmpScep.setCaName(rootCert.getTmpCert().getName());
                                    }
                                }
                            } catch (Exception e) {
                                LOGGER.warn("could not read x.509 certificate", e);
                                Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                                return;
                            }
                        }

                        // The temporary certificate is reset so that the next upload starts empty.
                        rootCert.setTmpCert(new RootCertificate());
                    } catch (Exception e) {
                        LOGGER.warn("could not read x.509 certificate", e);
                        Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
                        rootCert.setTmpCert(new RootCertificate());
                    }
                } else {
                    // Client certificate bytes are kept unparsed. A password is needed before they
                    // can be read, so the password dialog is shown.
                    clientCert.setUploadedKeyStoreBytes(IOUtils.toByteArray(in));
                    clientCert.setShowPasswordDialog(true);
                }
            } finally {
                // The uploaded file reference is released whether or not reading succeeded.
                uploadedFile = null;
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
            }
        } catch (Exception e) {
            LOGGER.error("could not upload certificate", e);
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    /*
    End of methods used to save the different payloads
     */

    /*
    Begin Methods for the profile saving/duplicating
     */

    /**
     * Copies the current profile.
     *
     * @return the page "listProfiles", empty String if the profile cannot be duplicated
     */
    public String onDuplicateProfile() {
        // Validity failure returns "" and stays on the page. Otherwise the list page is returned,
        // even when duplication fails and only an error message is shown.
        LOGGER.debug("onDuplicateProfile()");

        // check if the object is valid for saving
        if (!checkDuplicateProfile(false)) {
            return "";
        }

        // try to duplicate the object
        try {
            // The local variable holds the copy, so its name appears in the message.
            IosProfile profile = iosProfileService.duplicate(this.profile);
            Utilities.addGlobalMessageToContext("profile_duplicated", new String[]{profile.getName()}, FacesMessage.SEVERITY_INFO);
        } catch (NonUniqueException e) {
            LOGGER.error(String.format("%s: %s", "Profile could not be saved. A profile with this name and version already exists.", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.addGlobalMessageToContext("config_ios_profile_name_alreadyExists", FacesMessage.SEVERITY_ERROR);
        } catch (Exception e) {
            Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            LOGGER.error("could not duplicate " + this.profile, e);
        }

        return "/content/profiles/ios/listProfiles.xhtml";
    }

    /*
    End Methods for the profile saving/duplicating
     */

    /*
    Begin further methods
     */

    public int getS3UploadProgress() throws ExecutionException {
        return uploadProgessEventListener.getCurrentUploadProgessInPercent(profile);
    }

    /**
     * Check if there is the delete button rendered or not
     *
     * @param type an iosProfileType as string
     *
     * @return true if the config can be deleted if not then false
     */
    public boolean checkDeleteConfig(String type) {
        // Every payload except the general one can be deleted.
        return !IosProfileConfigType.dalvavioContainerGeneral.toString().equals(type);
    }

    @Override
    public boolean isScepRenewalDurationVisible() {
        return scepRenewal.hasScepPayload((AppConfigurationContainerAllApps) appConfigurationContainer);
    }

    /**
     * All four main payloads and a root certificate are required, plus either a client certificate
     * or a SCEP.
     */
    public boolean isProfileCompletelyConfigured() {
        return general.isConfigured() && sse.isConfigured() && ssw.isConfigured() && ssb.isConfigured()
                && rootCert.isConfigured()
                && (clientCert.isConfigured() || scep.isConfigured());
    }

    /*
    End further methods
     */

    /*
    Begin getter / setter
     */

    public List<ProfilePayload> getSections() {
        return sections;
    }

    public void setSections(final List<ProfilePayload> sections) {
        this.sections = sections;
    }

    public GeneralConfigContainer getGeneral() {
        return general;
    }

    public void setGeneral(GeneralConfigContainer general) {
        this.general = general;
    }

    public SseConfigContainer getSse() {
        return sse;
    }

    public void setSse(SseConfigContainer sse) {
        this.sse = sse;
    }

    public SswConfigContainer getSsw() {
        return ssw;
    }

    public void setSsw(SswConfigContainer ssw) {
        this.ssw = ssw;
    }

    public ClientCertContainer getClientCert() {
        return clientCert;
    }

    public void setClientCert(ClientCertContainer clientCert) {
        this.clientCert = clientCert;
    }

    public RootCertContainer getRootCert() {
        return rootCert;
    }

    public void setRootCert(RootCertContainer rootCert) {
        this.rootCert = rootCert;
    }

    public ScepContainer getScep() {
        return scep;
    }

    public void setScep(ScepContainer scep) {
        this.scep = scep;
    }

    public List<SelectItem> getProfileClientCertificates() {
        return profileClientCertificates;
    }

    public List<SelectItem> getProfileRootCertificates() {
        return profileRootCertificates;
    }

    public IosSsbConfigContainer getSsb() {
        return ssb;
    }

    public void setSsb(IosSsbConfigContainer ssb) {
        this.ssb = ssb;
    }

    /**
     * Getter for the appConfig Container.
     *
     * @return the appConfigurationContainer which saves all config data.
     */
    public AppConfigurationContainerIos getAppConfigurationContainer() {
        return appConfigurationContainer;
    }

    public List<CustomSseProperty> getCustomSseProperties() {
        return customSseProperties;
    }

    public void setCustomSseProperties(List<CustomSseProperty> customSseProperties) {
        this.customSseProperties = customSseProperties;
    }

    public boolean isShowEditSsePropertyDialog() {
        return showEditSsePropertyDialog;
    }

    public void setShowEditSsePropertyDialog(boolean showEditSsePropertyDialog) {
        this.showEditSsePropertyDialog = showEditSsePropertyDialog;
    }

    public boolean isAddNewSseProperty() {
        return addNewSseProperty;
    }

    public void setAddNewSseProperty(boolean addNewSseProperty) {
        this.addNewSseProperty = addNewSseProperty;
    }

    public String getTmpSsePropertyKey() {
        return tmpSsePropertyKey;
    }

    public void setTmpSsePropertyKey(String tmpSsePropertyKey) {
        this.tmpSsePropertyKey = tmpSsePropertyKey;
    }

    public String getTmpSsePropertyValue() {
        return tmpSsePropertyValue;
    }

    public void setTmpSsePropertyValue(String tmpSsePropertyValue) {
        this.tmpSsePropertyValue = tmpSsePropertyValue;
    }

    public boolean isShowConfirmDialog() {
        return showConfirmDialog;
    }

    public void setShowConfirmDialog(boolean showConfirmDialog) {
        this.showConfirmDialog = showConfirmDialog;
    }

    /**
     * Setter to set the modifyPayload flag
     *
     * @param modifyPayload true if an existing payload is being modified, false if a new one is added
     */
    protected void setModifyPayload(boolean modifyPayload) {
        this.modifyPayload = modifyPayload;
    }

    public boolean isVersionEditable() {
        return versionEditable;
    }

    public boolean isCreateNewParam() {
        return createNewParam;
    }

    public void setCreateNewParam(boolean createNewParam) {
        this.createNewParam = createNewParam;
    }

    public boolean isAdvancedLicenseAvailable() {
        return advancedLicenseAvailable;
    }

    public void setAdvancedLicenseAvailable(boolean advancedLicenseAvailable) {
        this.advancedLicenseAvailable = advancedLicenseAvailable;
    }

    public boolean isShowEditSswCustomCorporateDocumentsPropertyDialog() {
        return showEditSswCustomCorporateDocumentsPropertyDialog;
    }

    public void setShowEditSswCustomCorporateDocumentsPropertyDialog(boolean showEditSswCustomCorporateDocumentsPropertyDialog) {
        this.showEditSswCustomCorporateDocumentsPropertyDialog = showEditSswCustomCorporateDocumentsPropertyDialog;
    }

    public boolean isAddNewSswCustomCorporateDocumentsProperty() {
        return addNewSswCustomCorporateDocumentsProperty;
    }

    public void setAddNewSswCustomCorporateDocumentsProperty(boolean addNewSswCustomCorporateDocumentsProperty) {
        this.addNewSswCustomCorporateDocumentsProperty = addNewSswCustomCorporateDocumentsProperty;
    }

    public String getTmpSswCustomCorporateDocumentsPropertyKey() {
        return tmpSswCustomCorporateDocumentsPropertyKey;
    }

    public void setTmpSswCustomCorporateDocumentsPropertyKey(String tmpSswCustomCorporateDocumentsPropertyKey) {
        this.tmpSswCustomCorporateDocumentsPropertyKey = tmpSswCustomCorporateDocumentsPropertyKey;
    }

    public String getTmpSswCustomCorporateDocumentsPropertyValue() {
        return tmpSswCustomCorporateDocumentsPropertyValue;
    }

    public void setTmpSswCustomCorporateDocumentsPropertyValue(String tmpSswCustomCorporateDocumentsPropertyValue) {
        this.tmpSswCustomCorporateDocumentsPropertyValue = tmpSswCustomCorporateDocumentsPropertyValue;
    }

    public List<CustomSswCorporateDocumentsProperty> getCustomSswCorporateDocumentsProperties() {
        return customSswCorporateDocumentsProperties;
    }

    public void setCustomSswCorporateDocumentsProperties(List<CustomSswCorporateDocumentsProperty> customSswCorporateDocumentsProps) {
        this.customSswCorporateDocumentsProperties = customSswCorporateDocumentsProps;
    }

    /*
    Begin page title handling
     */

    String calculatePageTitle() {
        // hook for page title. if current page is the "showProfile" page
        // and not the list page then we decide whether the page is rendered in edit or view modes
        if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfile.xhtml")) {
            if (editMode) {
                return Utilities.getLocalizedMessage("config_general_dalvavioContainer_editPolicy_caption");
            } else {
                return Utilities.getLocalizedMessage("config_general_dalvavioContainer_showPolicy_caption");
            }
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/showDalvavioContainerProfileContainer.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/configs/generalConfig.xhtml")) {
            return facesContextService.getLocalizedMessage("config_android_editConfiguration_generalAvailableConfigurations");
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/configs/containerGeneralConfig.xhtml")) {
            return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneralPayload");
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/configs/ssePolicy.xhtml")) {
            return facesContextService.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse");
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/configs/sswPolicy.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_mobileEncryption");
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/configs/ssbConfig.xhtml")) {
            if (editMode) {
                return Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_domains_editDomain_caption");
            } else {
                return Utilities.getLocalizedMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_domains_showDomain_caption");
            }
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/configs/clientCertificate.xhtml")) {
            return facesContextService.getLocalizedMessage("general_clientCertificate");
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/configs/rootCertificate.xhtml")) {
            return facesContextService.getLocalizedMessage("general_rootCertificate");
        } else if (this.currentPage.contentEquals("/content/profiles/ios/sophoscontainer/configs/scep.xhtml")) {
            return facesContextService.getLocalizedMessage("config_appleiphone_configurationGeneral_scep");
        }
        return "";
    }

    /**
     * Overridden method to also update the page title when switching the page
     *
     * @param page the new page
     */
    @Override
    public void changeCurrentPage(String page) {
        this.currentPage = page;
        // The title is computed once per page change and cached. It is not recalculated when
        // editMode changes later.
        pageTitle = calculatePageTitle();
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /*
    End page title handling
     */

    @Override
    public boolean isScreenshotConfigurationAllowed() {
        // Screenshot configuration is always reported as not allowed for this profile type.
        return false;
    }

    public boolean isDenyScreenshots() {
        return denyScreenshots;
    }

    public void setDenyScreenshots(boolean denySceenshots) {
        this.denyScreenshots = denySceenshots;
    }

    /*
    End getter / setter
     */
}
