/*
 * A view-scoped JSF wizard bean that leads an administrator through creating or renewing the
 * current customer's APNS push keystore. The steps are choosing a mode, fetching a CSR, entering
 * the Apple ID, uploading a PEM or PKCS#12 file, and saving. init loads the customer and the
 * logged-in user and decides whether an Apple platform is enabled. refreshApns then reads the
 * stored keystore into keystoreDTO and downloadDTO and picks a default mode. An upload fills
 * uploadDTO, which validateUploadDTO turns into keystoreDTO. onSaveAPNSSettings compares that and
 * the Apple ID with the stored values, then saves, asks for confirmation, or, for the customer
 * where isMtaCustomer holds, offers to copy the keystore to customers sharing the old one.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings;

import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.dashboard.OnboardingCompletionEvent;
import com.dalvavio.mobilecontrol.server.adminui.dashboard.OnboardingCompletionType;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup.AppleSetupTabsBean;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.adminui.util.WizardControlBean;
import com.dalvavio.mobilecontrol.server.commons.apns.ApnsService;
import com.dalvavio.mobilecontrol.server.commons.apns.ApnsService.ApnsKeystoreDTO;
import com.dalvavio.mobilecontrol.server.commons.apns.ApnsService.ApnsRawDataDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.CertificateImportException;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.CsrCreationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.model.file.UploadedFile;
import org.primefaces.util.SerializableSupplier;

/**
 * Registered for EL as "apnsWizard" and kept for the life of one view, so fields carry state
 * across the ajax requests of the wizard. Fields marked transient are left out when the view state
 * is serialized.
 */
@Named("apnsWizard")
@ViewScoped
public class ApnsWizardBean extends WizardControlBean implements Serializable
{
	private static final long	serialVersionUID							= 285220258380074315L;

	private static final Logger	LOGGER										= Logger.getLogger(ApnsWizardBean.class);

	/**
	 * The five mode keys are both the values stored in apnsWizardMode and the message keys that
	 * getCreateModes and getRenewModes turn into localized select items. isApnsCreateNewCert,
	 * isP12Upload and getSkipableSteps branch on them.
	 */
	public static final String MSG_APNS_CREATE_WITH_PEM_FROM_APPLE = "apns_wiz_step_0_select_create_with_pem_from_apple";

	public static final String	MSG_APNS_CREATE_WITH_P12					= "apns_wiz_step_0_select_create_with_p12";
	public static final String	MSG_APNS_RENEW								= "apns_wiz_step_0_select_renew";
	public static final String	MSG_APNS_RENEW_WITH_NEW_CERT				= "apns_wiz_step_0_select_renew_with_new_cert";
	public static final String	MSG_APNS_RENEW_WITH_P12						= "apns_wiz_step_0_select_renew_with_p12";

	/**
	 * Tab ids in the order getSkipableSteps lists them; handleCustomFlow compares the old and new
	 * step against these values.
	 */
	public final static String	STEP_MODE_SELECT							= "modeSelectionTab";
	public final static String	STEP_CSR									= "apnsCsrTab";
	public final static String	STEP_APPLE_ID								= "apnsAppleIdTab";
	public final static String	STEP_CREATE_CERT							= "apnsCertficateTab";
	public final static String	STEP_UPLOAD_CERT							= "apnsUploadCertTab";

	public final static String	LOG_COULD_NOT_FIND_CUSTOMER					= "could not find customer with id ";
	public final static String	LOG_COULD_NOT_SAVE_CUSTOMER					= "could not save customer \"";
	public final static String	LOG_DATABASE_ERROR							= " - database error";

	/**
	 * Ids of the Apple ID inputs, one per mode; handleCustomFlow and onCancelSaveApns always mark
	 * or clear all three together, each prefixed by getFormPrefix.
	 */
	public static final String	APPLEID_FIELD_ID_MODE_CREATE				= "appleIdCreate";
	public static final String	APPLEID_FIELD_ID_MODE_RENEW					= "appleIdCreateRenew";
	public static final String	APPLEID_FIELD_ID_MODE_KEYSTORE				= "appleIdKeystore";


	private static final String	ELEM_ID_STEPS								= "wizardStepsAPNS";
	private static final String	ELEM_ID_NAVIGATION							= "apnsWizardNavigation";

	/**
	 * Used with String.matches, so the whole file name must match: any text, then "." or "/", then
	 * the extension in any letter case. For example "Push.PEM" matches the PEM pattern, while
	 * "push.pem.txt" and a bare "pem" do not.
	 */
	public static final String	FILENAME_PATTERN_PEM						= ".*(\\.|\\/)(?i)(pem)";
	public static final String	FILENAME_PATTERN_P12						= ".*(\\.|\\/)(?i)(p12)";

	/**
	 * Receives a CUSTOMER_APNS_RENEWED event for each customer whose keystore a save in this bean
	 * has written.
	 */
	@Inject
	@OnPremEvent
	@CentralEvent
	private transient Event<EventData>	eventDataEvents;

	/**
	 * Fired only from saveAPNS, after a successful save for a customer where isMtaCustomer is
	 * false.
	 */
	@Inject
	private transient Event<OnboardingCompletionEvent> onboardingCompletionEvent;

	@Inject
	private transient ApnsService		apnsService;

	@Inject
	private SessionInformation			sessionInformation;

	@Inject
	private UserBean					userBean;

	@Inject
	private MdmUserService				mdmUserService;

	@Inject
	private MdmSystemConfiguration		mdmSystemConfiguration;

	@Inject
	private CustomerService				customerService;

	/** the customer that the other tabs of this view save */
	@Inject
	private CustomerProvider			customerProvider;

	@Inject
	private FacesContextService			facesContextService;

	@Inject
	protected PrimeFaces				primeFaces;

	@Inject
	private CentralExportDAO			centralExportDAO;

	/**
	 * The customer being edited, loaded with its properties; saves and error paths replace it with
	 * a freshly read copy, and isKeystoreAvailable reads the stored keystore from it.
	 */
	protected Customer					customer;

	/**
	 * Filled by saveAPNS only when customers sharing the stored keystore exist;
	 * saveAPNSForRelatedCustomer iterates it, so it stays null until then.
	 */
	protected List<Customer>			customersWithSameAPNSCertificate;

	/** APPLE ID */
	private String						appleId;

	/** Keystore Password */
	private String						password;
	/** the content of an uploaded file **/
	private byte[]						uploadedKeystoreBytes;

	/**
	 * Raw keystore built from the latest upload; refreshApns and onCertUploadError call destroy on
	 * it before dropping the reference.
	 */
	private transient ApnsRawDataDTO	uploadDTO;

	/**
	 * The stored keystore as raw data, read by resetApns; getApnsPkcs12 and getPkcs12Password
	 * serve it for download.
	 */
	private transient ApnsRawDataDTO	downloadDTO;

	/**
	 * Describes the stored keystore after resetApns, or the uploaded one after validateUploadDTO
	 * succeeds; onSaveAPNSSettings uses isCurrent to tell them apart.
	 */
	private transient ApnsKeystoreDTO	keystoreDTO;

	/** keystore topic before upload when a new keystore is available */
	private String						initialKeystoreTopic;

	/** flags */
	private boolean						showAPNSCertPasswordDialog;
	/**
	 * Set when a new keystore's topic differs from initialKeystoreTopic, so a confirmation dialog
	 * must run before saveAPNS.
	 */
	private boolean						showAPNSConfirmationDialog;
	/**
	 * Set while the dialog about customers sharing the keystore is open; onSaveAPNSSettings keeps
	 * the uploaded bytes while it is set.
	 */
	private boolean						showAPNSUpdateRelatedCustomersDialog;
	/**
	 * True only after an upload validated; handleCustomFlow shows the finish button on the upload
	 * step only when it is set.
	 */
	private boolean						newKeystoreUploaded;

	/**
	 * One of the five MSG_APNS_* keys, defaulted by refreshApns and changed by the mode selection.
	 */
	private String						apnsWizardMode;
	/**
	 * Localized upload error shown on the upload step; entering the Apple ID step backwards or the
	 * upload step resets it.
	 */
	private String						errorMessage;

	/**
	 * Built once per refreshApns so the view reuses the same lists.
	 */
	private List<SelectItem>			apnsCreateModes;
	private List<SelectItem>			apnsRenewModes;

	/**
	 * Computed in init from user and customer platform flags; checkUpdateApnsTab also requires it,
	 * so every save and upload handler is refused while it is false.
	 */
	private boolean						applePlatformAvailable;

	/**
	 * CSR bytes cached after the first getCsr, so later downloads skip createPrivateKey and
	 * createApnsCertificationRequestBase64.
	 */
	private byte[]						csr;

	/**
	 * resetApns sets this to true whatever the stored Apple ID is; handleCustomFlow recomputes it
	 * when moving forward out of the Apple ID step.
	 */
	private boolean						appleIdAvailable;

	/**
	 * The customer must be loaded first, because checkApplePlatformAvailable reads its platform
	 * properties through checkPlatformIosAvailability and checkPlatformMacOsAvailability.
	 */
	@PostConstruct
	@Override
	public void init()
	{
		try
		{
			customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
		}
		catch (ObjectNotFoundException ex)
		{
			LOGGER.error(String.format("%s: %s", LOG_COULD_NOT_FIND_CUSTOMER + sessionInformation.getCurrentCustomerId(), ex
					.getMessage()));
			LOGGER.debug("Stacktrace of caught error", ex);
			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

			// In an MTA account the session switches back to MTA_CUSTOMER_ID and stays valid; any
			// other session is sent to the index page and invalidated.
			if (this.sessionInformation.isMtaAccount())
			{
				this.sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
				Utilities.navigateToPage("/content/index.xhtml");
			}
			else
			{
				Utilities.navigateToPage("/content/index.xhtml");

				FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
			}
		}
		catch (PersistenceOperationException e)
		{
			LOGGER.error(LOG_COULD_NOT_FIND_CUSTOMER + sessionInformation.getCurrentCustomerId() + " -  database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

		try
		{
			Object[] collectionsToFetch = { MdmUser_.mdmUserProperties };
			MdmUser user;
			// Picks the lookup that matches the login: the plain user lookup normally, or
			// getMtaUser when an MTA account works inside another customer.
			if (isMdmUserNotLoggedInAsUser())
			{
				user = this.mdmUserService.get(this.sessionInformation.getLoggedInUserId(), collectionsToFetch);
			}
			else
			{
				user = this.mdmUserService.getMtaUser(this.sessionInformation.getLoggedInUserId(), collectionsToFetch);
			}
			this.applePlatformAvailable = checkApplePlatformAvailable(user);
		}
		catch (ObjectNotFoundException e)
		{
			LOGGER.error(String.format(
					"%s: %s", "could not find user with the id " + this.sessionInformation.getLoggedInUserId(), e
							.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			// Invalidates the session and returns, so refreshApns never runs without a user.
			Utilities.navigateToPage("/content/index.xhtml");

			FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
			return;
		}
		catch (PersistenceOperationException e)
		{
			LOGGER.error("could not find user with the id " + this.sessionInformation.getLoggedInUserId() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			// Returns without refreshApns, so keystore fields stay unset for this view.
			return;
		}

		// Only reached when the user was found; fills the keystore fields and the default mode.
		refreshApns();
	}

	/**
	 * A platform counts only if both the customer enables it and the user's GUI flag is true. For
	 * example, with iOS enabled for the customer but gui_platform_enabled_ios false, and macOS
	 * enabled on both sides, the macOS branch makes the result true.
	 */
	private boolean checkApplePlatformAvailable(MdmUser user)
	{
		boolean iosAvailable = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_ios"));
		boolean macOsAvailable = BooleanParser.isValueTrue(user.getPropertyValue("gui_platform_enabled_macos"));

		return (checkPlatformIosAvailability() && iosAvailable) || (checkPlatformMacOsAvailability() && macOsAvailable);
	}

	/**
	 * False only when an MTA account acts inside another customer; true for non-MTA sessions and
	 * for MTA sessions working in the MTA account itself.
	 */
	protected boolean isMdmUserNotLoggedInAsUser()
	{
		return !this.sessionInformation.isMtaAccount() || (this.sessionInformation.isMtaAccount() && this.sessionInformation
				.isMtaWorkingInMtaAccount());
	}

	/**
	 * Drops all upload state and rereads stored data, so it is the common reset after saves,
	 * cancels and init.
	 */
	public void refreshApns()
	{
		LOGGER.debug("refreshApns()");
		if (getUploadDTO() != null)
		{
			// destroy runs before the reference is dropped, so the old raw keystore is released
			// before a new one can replace it.
			getUploadDTO().destroy();
		}
		setUploadDTO(null);
		setNewKeystoreUploaded(false);

		resetApns();

		apnsCreateModes = getCreateModes();
		apnsRenewModes = getRenewModes();

		// The default mode follows isKeystoreAvailable: plain renew when a keystore and password
		// are stored, else creation from a PEM issued by Apple.
		if(isKeystoreAvailable())
		{
			setApnsWizardMode(MSG_APNS_RENEW);
		}
		else
		{
			setApnsWizardMode(MSG_APNS_CREATE_WITH_PEM_FROM_APPLE);
		}
	}


	/**
	 * Any exception, including one thrown partway, is only logged as a warning. Fields set before
	 * the failure keep their new values, and the rest keep their old ones.
	 */
	void resetApns()
	{
		try
		{
			ApnsKeystoreDTO apnsKeystoreDTO = apnsService.getCurrentKeystore(customer);
			// An empty topic when nothing is stored; onSaveAPNSSettings later passes this to
			// isNewTopic to decide whether to ask for confirmation.
			setInitialKeystoreTopic(apnsKeystoreDTO == null ? "" : apnsKeystoreDTO.getTopic());
			setKeystoreDTO(apnsKeystoreDTO);

			// Apple ID stored for the customer
			this.setAppleId(customer.getPropertyValue("APPLE_PUSHSERVER_APPLEID"));
			appleIdAvailable = true;

			ApnsRawDataDTO apnsCertForDownload = apnsService.getApnsCertForDownload(customer);
			setDownloadDTO(apnsCertForDownload);
		}
		catch (Exception e)
		{
			LOGGER.warn("could not reload APNS keystore data", e);
		}
	}

	/**
	 * Runs on every step change. It returns oldStep when the Apple ID is missing on a forward move
	 * out of that step, and null in every other case.
	 */
	@Override
	protected String handleCustomFlow(String oldStep, String newStep, boolean moveForward)
	{
		// Navigation and step header are re-rendered on every move, including a refused one.
		primeFaces.ajax().update(new String[]{getFormPrefix() + ELEM_ID_NAVIGATION, getFormPrefix() + ELEM_ID_STEPS});

		if(STEP_CSR.equals(newStep))
		{
			primeFaces.executeScript(createFocusJS("csrDownloadBtn"));
		}

		// Only forward moves are checked, so the user can always step back out of the Apple ID
		// step. Because this is an else-if chain, a forward move from the Apple ID step into the
		// certificate step runs only this branch, not the focus branch below.
		if(STEP_APPLE_ID.equals(oldStep) && moveForward)
		{
			appleIdAvailable = StringUtils.isNotEmpty(this.appleId);

			// the Apple ID is required to leave this step
			String formPrefix = getFormPrefix();
			if(!appleIdAvailable)
			{
				Utilities.addErrorToComponent(formPrefix + APPLEID_FIELD_ID_MODE_CREATE, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
				Utilities.addErrorToComponent(formPrefix + APPLEID_FIELD_ID_MODE_RENEW, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
				Utilities.addErrorToComponent(formPrefix + APPLEID_FIELD_ID_MODE_KEYSTORE, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
				return oldStep;
			}
			else
			{
				Utilities.removeErrorFromComponent(formPrefix + APPLEID_FIELD_ID_MODE_CREATE);
				Utilities.removeErrorFromComponent(formPrefix + APPLEID_FIELD_ID_MODE_RENEW);
				Utilities.removeErrorFromComponent(formPrefix + APPLEID_FIELD_ID_MODE_KEYSTORE);
			}
		}
		else if (STEP_APPLE_ID.equals(newStep) && !moveForward)
		{
			// initialize message ui label
			errorMessage = null;
		}
		else if (STEP_CREATE_CERT.equals(newStep))
		{
			// Focus goes to the create link when nothing is stored or the mode is renew with a new
			// certificate; otherwise it goes to the renew link.
			if(!isKeystoreAvailable() || isReuploadNewCertificate())
			{
				primeFaces.executeScript(createFocusJS("createCertificateInPortal"));
			}
			else
			{
				primeFaces.executeScript(createFocusJS("renewCertificateInPortal"));
			}
		}
		else if (STEP_UPLOAD_CERT.equals(newStep))
		{
			primeFaces.executeScript(createFocusJS("settingsSystemSetupApnsUpload"));

			// The finish button is only offered once an upload has validated, so returning to this
			// step after a failed upload hides it again.
			if(!newKeystoreUploaded)
			{
				showWizardFinish = false;
			}
			else
			{
				showWizardFinish = true;
			}

			// initialize message ui label
			errorMessage = null;
		}
		else
		{ 
			// Steps not handled above re-render the focus holder and the global message form.
			primeFaces.ajax().update(new String[]{getFormPrefix() + "apnsWizardFocus", ":facesMessagesForm"});
		}
		return null;
	}

	/**
	 * For example elemId "csrDownloadBtn" inside the dashboard gives
	 * "setNextFocusElement('dashboardForm:csrDownloadBtn')".
	 */
	private String createFocusJS(String elemId)
	{
		return "setNextFocusElement('" + this.getFormPrefix() + elemId + "')";
	}

	/**
	 * currentFormId comes from WizardControlBean. Any id starting with "dashboardForm" selects
	 * that prefix; blank or other ids fall back to "appleSettingsForm:".
	 */
	private String getFormPrefix()
	{
		String formPrepend = "appleSettingsForm:";

		if (StringUtils.isNotBlank(currentFormId))
		{
			if (currentFormId.startsWith("dashboardForm"))
			{
				formPrepend = "dashboardForm:";
			}
		}

		return formPrepend;
	}

	/**
	 * The two skipable tabs share one flag that is true unless the mode is one of the P12 modes.
	 * For example, mode MSG_APNS_RENEW skips the CSR and certificate steps and leaves three tabs,
	 * while MSG_APNS_CREATE_WITH_P12 keeps all five.
	 */
	@Override
	protected List<AbstractTab> getSkipableSteps()
	{
		List<AbstractTab> tabs = new ArrayList<>();

		boolean skipCertCreation = !StringUtils.equalsAny(apnsWizardMode, MSG_APNS_CREATE_WITH_P12, MSG_APNS_RENEW_WITH_P12);

		tabs.add(new StaticTab(STEP_MODE_SELECT));
		tabs.add(new SkipableTab(STEP_CSR, skipCertCreation));
		tabs.add(new StaticTab(STEP_APPLE_ID));
		tabs.add(new SkipableTab(STEP_CREATE_CERT, skipCertCreation));
		tabs.add(new StaticTab(STEP_UPLOAD_CERT));

		return tabs;
	}

	public void onStartWizard()
	{
		setWizardVisible(true);
	}


	/**
	 * Marks the upload as usable for the finish button and clears any earlier error label.
	 */
	public void onCertUploadSuccess()
	{
		setNewKeystoreUploaded(true);
		setShowWizardFinish(true);
		setErrorMessage(null);
	}

	/**
	 * Clears both the raw upload and keystoreDTO, so isKeystoreUploaded is false after a failure.
	 * The message key is localized for the label and again for the screen-reader announcement.
	 */
	public void onCertUploadError(String message)
	{
		if (getUploadDTO() != null)
		{
			getUploadDTO().destroy();
		}

		setUploadDTO(null);
		setKeystoreDTO(null);

		setNewKeystoreUploaded(false);
		setShowWizardFinish(false);
		setErrorMessage(Utilities.getLocalizedMessage(message));
		primeFaces.executeScript("readAriaMessageDelayed('" + Utilities.getLocalizedMessage(message) + "');");
	}

	/**
	 * Save the APNS settings
	 */
	public void onSaveAPNSSettings()
	{
		// The wizard is hidden before the rights check, so it closes even when the save is
		// refused.
		LOGGER.debug("onSaveAPNSSettings()");

		setWizardVisible(false);

		// Check rights
		if (!checkUpdateApnsTab(false))
		{
			return;
		}

		// A keystore counts as new only when keystoreDTO exists and is not the stored one, which
		// is the state after a validated upload.
		ApnsKeystoreDTO apnsKeystoreDTO = getKeystoreDTO();
		boolean isNewKeystore = apnsKeystoreDTO != null && !apnsKeystoreDTO.isCurrent();
		boolean isNewAppleId = !this.getAppleId().equals(customer.getPropertyValue("APPLE_PUSHSERVER_APPLEID"));

		if (isNewKeystore)
		{
			// A changed topic routes through the confirmation dialog, and onConfirmationSaveAPNS
			// continues the save; the same topic saves at once.
			if (apnsKeystoreDTO.isNewTopic(getInitialKeystoreTopic()))
			{
				setShowAPNSConfirmationDialog(true);
				primeFaces.executeScript("PF('confirmDialog').show();");
			}
			else
			{
				saveAPNS();
			}
		}
		else if (!isNewKeystore && isNewAppleId)
		{
			// Without a new keystore, only a changed Apple ID leads to a save, through
			// saveCustomer directly and never through saveAPNS.
			saveCustomer();
		}
		else if (!isNewKeystore && !isNewAppleId)
		{
			Utilities.addGlobalMessageToContext("general_no_data_changed", FacesMessage.SEVERITY_INFO);
		}

		// clear uploaded because we want to start a new process for a new upload
		if (!isShowAPNSConfirmationDialog() && !isShowAPNSUpdateRelatedCustomersDialog())
		{
			clearApnsUploadedBytes();
		}
	}

	/**
	 * Reads the keystore and its encrypted password from uploadDTO through apnsService, and the
	 * expiry and topic from keystoreDTO. It stores all of them with the Apple ID in one
	 * saveApnsSettings call, then returns whether that succeeded. The finally block runs
	 * refreshApns on every path, so after this method uploadDTO is gone and keystoreDTO describes
	 * what is now stored.
	 */
	protected boolean saveCustomer()
	{
		try
		{
			Long customerId = customer.getCustomerId();
			ApnsRawDataDTO uploadedKeystoreDTO = getUploadDTO();
			String keystore = apnsService.getKeystoreAsB64(uploadedKeystoreDTO);
			String encrPw = apnsService.getApnsKeystorePwAsString(uploadedKeystoreDTO, customerId);

			ApnsKeystoreDTO apnsKeystoreInfoDTO = getKeystoreDTO();

			Date validTo = apnsKeystoreInfoDTO.getValidTo();
			String topic = apnsKeystoreInfoDTO.getTopic();

			customerService.saveApnsSettings(customerId, keystore, encrPw, this.getAppleId(), validTo, topic);

			// success, load customer (also for the other tabs of the view, whose next save would else be refused)
			customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
			customerProvider.reloadCustomer();

			Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
			return true;
		}
		catch (ConcurrentModificationException cme)
		{
			LOGGER.warn(String.format("%s: %s", LOG_COULD_NOT_SAVE_CUSTOMER + customer + "\"", cme.getMessage()));
			LOGGER.debug("Stacktrace of caught error", cme);
			try
			{
				customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
			}
			catch (ObjectNotFoundException ex)
			{
				LOGGER.error(String.format("%s: %s", LOG_COULD_NOT_FIND_CUSTOMER + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
				LOGGER.debug("Stacktrace of caught error", ex);
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

				if (this.sessionInformation.isMtaAccount())
				{
					this.sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
					Utilities.navigateToPage("/content/index.xhtml");
				}
				else
				{
					Utilities.navigateToPage("/content/index.xhtml");

					FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
				}
			}
			catch (PersistenceOperationException e)
			{
				LOGGER.error(LOG_COULD_NOT_FIND_CUSTOMER + sessionInformation.getCurrentCustomerId() + LOG_DATABASE_ERROR, e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			}

			Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
			return false;
		}
		catch (Exception e)
		{
			Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);

			LOGGER.error(LOG_COULD_NOT_SAVE_CUSTOMER + customer + "\"", e);

			return false;
		}
		finally
		{
			// Runs after the return value is computed, so callers that read keystoreDTO
			// afterwards, such as saveAPNSForRelatedCustomer, see the stored keystore.
			refreshApns();
		}
	}

	/**
	 * Save APNS settings after optional dialog
	 */
	public void onConfirmationSaveAPNS(String messagekey)
	{
		// Logs the localized text of the confirmed message with the customer id, before the rights
		// check.
		LOGGER.info("Customer (ID) " + customer.getCustomerId() + " has confirmed the following message: " + Utilities.getLocalizedMessage(messagekey));

		// Check rights
		if (!checkUpdateApnsTab(false))
		{
			return;
		}

		// The flag is cleared before saving because saveAPNS may open the related-customers dialog
		// next.
		setShowAPNSConfirmationDialog(false);
		saveAPNS();
	}

	/**
	 * Drops the upload through refreshApns and clears Apple ID errors and the error label; nothing
	 * is saved.
	 */
	public void onCancelSaveApns()
	{
		LOGGER.debug("onCancelSaveApns()");
		setWizardVisible(false);
		setShowAPNSConfirmationDialog(false);
		refreshApns();

		String formPrefix = getFormPrefix();
		Utilities.removeErrorFromComponent(formPrefix + APPLEID_FIELD_ID_MODE_CREATE);
		Utilities.removeErrorFromComponent(formPrefix + APPLEID_FIELD_ID_MODE_RENEW);
		Utilities.removeErrorFromComponent(formPrefix + APPLEID_FIELD_ID_MODE_KEYSTORE);

		errorMessage = null;
	}

	/**
	 * Saves only the current customer and leaves customers sharing the old keystore unchanged.
	 * Unlike saveAPNS, no renewal or onboarding event is fired here.
	 */
	public void onSaveApnsForSuperAdmin()
	{
		LOGGER.debug("onSaveApnsForSuperAdmin()");
		// Check rights
		if (!checkUpdateApnsTab(false))
		{
			return;
		}
		setShowAPNSUpdateRelatedCustomersDialog(false);
		saveCustomer();
	}

	/**
	 * Closes the related-customers dialog; refreshApns throws the upload away without saving
	 * anything.
	 */
	public void onCancelUpdateAllCustomers()
	{
		LOGGER.debug("onCancelUpdateAllCustomers()");
		setShowAPNSUpdateRelatedCustomersDialog(false);
		refreshApns();
	}

	public void onSaveApnsForRelatedCustomer()
	{
		LOGGER.debug("onSaveApnsForRelatedCustomer()");
		// Check rights
		if (!checkUpdateApnsTab(false))
		{
			return;
		}
		setShowAPNSUpdateRelatedCustomersDialog(false);
		saveAPNSForRelatedCustomer();
	}

	/**
	 * The current customer's key is generated before saveCustomer, but is used only after it to
	 * decrypt the newly stored password. The copy loop runs whether saveCustomer returned true or
	 * false, and reads customer as that call left it.
	 */
	protected void saveAPNSForRelatedCustomer()
	{
		byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
		try
		{
			if (saveCustomer())
			{
				eventDataEvents.fire(EventGenerator.generateCustomerSpecificEventData(customer, EventType.CUSTOMER_APNS_RENEWED));
			}

			String apnsAppleIdMta = customer.getPropertyValue("APPLE_PUSHSERVER_APPLEID");
			String apnsKeystoreMta = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
			String apnsPasswordMta = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");
			// The stored password is decrypted with this customer's own key to clear text, so it
			// can be re-encrypted below with each target customer's key.
			String apnsPasswordMTAClear = new String(AES.decodeAndDecrypt(apnsPasswordMta, aesKey), StandardCharsets.UTF_8);

			String apnsPushTopic = APNSKeystoreTools.getPushTopic(customer, aesKey);
			// At this point saveCustomer has already run refreshApns, so keystoreDTO describes the
			// keystore now stored.
			Date validTo = getKeystoreDTO().getValidTo();

			// All copies get the same keystore, Apple ID, topic and expiry; only the encrypted
			// password differs per customer.
			for (Customer customerWithSameAPNSCertificate : customersWithSameAPNSCertificate)
			{
				Long customerId = customerWithSameAPNSCertificate.getCustomerId();

				// every customer's password is encrypted with its own key
				aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);

				String apnsPassword = AES.encryptAndEncode(apnsPasswordMTAClear.getBytes(StandardCharsets.UTF_8), aesKey);

				customerService.saveApnsSettings(customerId, apnsKeystoreMta, apnsPassword, apnsAppleIdMta, validTo, apnsPushTopic);
				// Reloaded with properties so the event carries the customer's saved state.
				Customer customerWithProperties = customerService.get(customerId, Customer_.customerProperties);

				eventDataEvents.fire(EventGenerator.generateCustomerSpecificEventData(customerWithProperties, EventType.CUSTOMER_APNS_RENEWED));
			}

			Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
		}
		catch (ConcurrentModificationException cme)
		{
			LOGGER.warn(String.format("%s: %s", LOG_COULD_NOT_SAVE_CUSTOMER + customer + "\"", cme.getMessage()));
			LOGGER.debug("Stacktrace of caught error", cme);
			try
			{
				customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);
			}
			catch (ObjectNotFoundException ex)
			{
				LOGGER.error(String.format("%s: %s", LOG_COULD_NOT_FIND_CUSTOMER + sessionInformation.getCurrentCustomerId(), ex.getMessage()));
				LOGGER.debug("Stacktrace of caught error", ex);
				Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

				if (this.sessionInformation.isMtaAccount())
				{
					this.sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
					Utilities.navigateToPage("/content/index.xhtml");
				}
				else
				{
					Utilities.navigateToPage("/content/index.xhtml");

					FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
				}
			}
			catch (PersistenceOperationException e)
			{
				LOGGER.error(LOG_COULD_NOT_FIND_CUSTOMER + sessionInformation.getCurrentCustomerId() + LOG_DATABASE_ERROR, e);
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			}

			Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
		}
		catch (Exception e)
		{
			LOGGER.error(LOG_COULD_NOT_SAVE_CUSTOMER + customer + "\"", e);
			Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
		}
		finally
		{
			// Clears whichever key aesKey holds last, then rereads stored data.
			CommonUtilities.clearByteArrays(aesKey);
			refreshApns();
		}
	}

	/**
	 * Show a dialog to enter the certificate password
	 */
	public void onShowAPNSCertPasswordDialog()
	{
		setShowAPNSCertPasswordDialog(true);
	}

	/**
	 * Close the dialog to enter the certificate password
	 */
	public void onCloseAPNSCertPasswordDialog()
	{
		setShowAPNSCertPasswordDialog(false);
	}

	/**
	 * Removes the keystore and password only from the in-memory customer; nothing is saved here.
	 * isKeystoreAvailable turns false until the customer is reloaded.
	 */
	public void onRemoveCertificate()
	{
		customer.deleteProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
		customer.deleteProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD");

		setKeystoreDTO(null);
	}

	/**
	 * synchronized, so two concurrent calls on this bean cannot both enter the creation block.
	 * After the first success, the cached csr is served and the customer is not touched again.
	 */
	public synchronized StreamedContent getCsr()
	{
		try
		{
			if (this.csr == null)
			{
				// A new private key is saved and the shared provider reloaded before the request
				// is built, so other tabs see the updated customer.
				if (apnsService.createPrivateKey(customer))
				{
					customer = customerService.save(customer);
					customerProvider.reloadCustomer();
				}
				csr = apnsService.createApnsCertificationRequestBase64(customer);
			}

			// The supplier opens a fresh stream over the cached bytes on each call.
			return DefaultStreamedContent.builder()
			        .contentType("text/plain")
			        .name("apple.csr")
			        .stream((SerializableSupplier<InputStream>) () -> new ByteArrayInputStream(csr))
			        .build();
		}
		catch (CsrCreationException e)
		{
			LOGGER.debug(e);
			Utilities.addGlobalMessageToContext("pkcs12_could_not_create_csr", FacesMessage.SEVERITY_ERROR);
		}
		catch (Exception e)
		{
			LOGGER.debug(e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}

		// Reached only after a failure; the view gets null and a global error message.
		return null;
	}

	/**
	 * Uploads a keystore and sets the needed variables
	 *
	 * @param event
	 *            a FileUploadEvent
	 */
	public void onUploadAPNSKeystore(FileUploadEvent event)
	{
		LOGGER.debug("onUploadAPNSKeystore()");

		// No message is added when rights are missing; the handler just returns.
		if (!checkUpdateApnsTab(false))
		{
			return;
		}

		UploadedFile uploadedAPNSKeystoreFile = event.getFile();
		// A missing file and an empty file both report file_size_0.
		if (uploadedAPNSKeystoreFile == null)
		{
			LOGGER.error("onUploadAPNSKeystore() - uploadedFile is null");
			onCertUploadError("file_size_0");
			return;
		}
		else if (uploadedAPNSKeystoreFile.getSize() == 0)
		{
			onCertUploadError("file_size_0");
			return;
		}

		String fileName = uploadedAPNSKeystoreFile.getFileName();

		// The extension must fit the mode: P12 modes require .p12 and all other modes require
		// .pem. For example, in MSG_APNS_RENEW_WITH_P12 "apns.P12" passes, and since it does not
		// match the PEM pattern its bytes are stored below.
		if(!isP12Upload() && !fileName.matches(FILENAME_PATTERN_PEM))
		{
			onCertUploadError("apns_wiz_download_pem_expected");
			return;
		}
		else if(isP12Upload() && !fileName.matches(FILENAME_PATTERN_P12))
		{
			onCertUploadError("apns_wiz_download_p12_expected");
			return;
		}
		else if(fileName.matches(FILENAME_PATTERN_PEM))
		{
			// A PEM is converted and validated at once; a P12 waits for its password.
			initPemUpload(uploadedAPNSKeystoreFile);
		}
		else
		{
			InputStream in = null;

			try
			{
				in = event.getFile().getInputStream();
				// The setter copies the bytes, and the password dialog opens;
				// onConfirmApnsCerPasswordDialog does the conversion.
				setUploadedAPNSKeystoreBytes(IOUtils.toByteArray(in));
				setShowAPNSCertPasswordDialog(true);
			}
			catch (IOException e)
			{
				ExceptionConstants.handleKnownException(LOGGER, e, "Failed to read uploaded bytes");
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			}
			finally
			{
				IOUtils.closeQuietly(in);
			}
		}
	}

	/**
	 * Does nothing and keeps the dialog open when bytes or password are missing. Otherwise the
	 * dialog closes whether validation passed or failed, and the bytes stay until
	 * clearApnsUploadedBytes.
	 */
	public void onConfirmApnsCerPasswordDialog()
	{
		if ((getUploadedAPNSKeystoreBytes() != null) && (getPassword() != null))
		{
			setUploadDTO(apnsService.getPKCS12FromP12InputStream(getUploadedAPNSKeystoreBytes(), getPassword().toCharArray()));
			try
			{
				validateUploadDTO();
				onCertUploadSuccess();
			}
			catch (CertificateImportException e)
			{
				LOGGER.debug(e);
				onCertUploadError(e.getMessage());
			}

			setShowAPNSCertPasswordDialog(false);
		}
	}

	/**
	 * Closes the dialog and wipes the stored bytes, so a new upload is needed.
	 */
	public void onCancelApnsCertPassword()
	{
		setShowAPNSCertPasswordDialog(false);
		clearApnsUploadedBytes();
	}

	/**
	 * Passes the customer to the service together with the PEM stream. A
	 * CertificateImportException message is a message key, which onCertUploadError localizes;
	 * other errors report error_occurred.
	 */
	void initPemUpload(UploadedFile uploadedAPNSKeystoreFile)
	{
		InputStream in = null;

		try
		{
			in = uploadedAPNSKeystoreFile.getInputStream();
			setUploadDTO(apnsService.getPKCS12FromPemInputStream(in, customer));

			validateUploadDTO();
			onCertUploadSuccess();

			LOGGER.debug("uploaded APNS keystore size is " + uploadedAPNSKeystoreFile.getSize());
		}
		catch (CertificateImportException e)
		{
			onCertUploadError(e.getMessage());
			LOGGER.debug(e);
		}
		catch (Exception e)
		{
			onCertUploadError("error_occurred");
			LOGGER.error("onUploadAPNSKeystore() - Exception occurred: ", e);
		}
		finally
		{
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Save the APNS settings
	 */
	protected void saveAPNS()
	{
		LOGGER.debug("saveAPNS()");
		try
		{
			customer = customerService.findCustomerToEdit(customer.getCustomerId());

			String currentApnsKeystore = customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE");
			String currentApnsTopic = customer.getPropertyValue("APPLE_PUSHSERVER_TOPIC");

			// Check if there are customers with the same certificate
			if (customer.isMtaCustomer() && StringUtils.isNotBlank(currentApnsKeystore))
			{
				customersWithSameAPNSCertificate = customerService.listCustomersForApnsRenewal(currentApnsKeystore, currentApnsTopic);
				if (CollectionUtils.isNotEmpty(customersWithSameAPNSCertificate))
				{
					setShowAPNSUpdateRelatedCustomersDialog(true);
					primeFaces.ajax().update("appleSettingsForm:customerDataTable");
					primeFaces.executeScript("PF('apnsUpdateAllCustomerVar').show();");
					return;
				}
			}

			// The renewal event is fired only for a successful save, and the onboarding event only
			// for a customer where isMtaCustomer is false.
			if(saveCustomer())
			{
				eventDataEvents.fire(EventGenerator.generateCustomerSpecificEventData(customer, EventType.CUSTOMER_APNS_RENEWED));

				if (!customer.isMtaCustomer())
				{
					this.onboardingCompletionEvent.fire(new OnboardingCompletionEvent(OnboardingCompletionType.APNS));
				}
			}

		}
		catch (Exception e)
		{
			// Any failure rereads the customer so the bean does not keep the copy returned by
			// findCustomerToEdit.
			this.customer = this.customerService.get(customer.getCustomerId(), Customer_.customerProperties);
			LOGGER.error("onSaveAPNSSettings() - Exception occurred: ", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}

	/**
	 * Returns silently when there is no upload, leaving keystoreDTO unchanged. On success
	 * keystoreDTO becomes the uploaded keystore. On failure resetApns first restores the stored
	 * one, and callers such as initPemUpload then pass the exception to onCertUploadError, which
	 * leaves keystoreDTO null.
	 */
	void validateUploadDTO() throws CertificateImportException
	{
		if (getUploadDTO() == null)
		{
			return;
		}
		try
		{
			ApnsKeystoreDTO apnsKeystoreDTO = apnsService.validateUploadedKeystore(getUploadDTO());

			// A keystore whose topic fails isValidTopic is rejected with its own message key.
			if (!apnsKeystoreDTO.isValidTopic())
			{
				LOGGER.info("Could not read uploaded keystore, reason: APNS keystore topic does not starts with com.apple.mgmt.");
				throw new CertificateImportException("pkcs12_keystore_topic_invalid_start");
			}

			setKeystoreDTO(apnsKeystoreDTO);
			Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
		}
		catch (CertificateImportException e)
		{
			setKeystoreDTO(null);
			resetApns();
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.debug(e);
			setKeystoreDTO(null);
			resetApns();
			// Any other failure is wrapped with the key pkcs12_keystore_not_readable, so callers
			// only handle CertificateImportException.
			throw new CertificateImportException("pkcs12_keystore_not_readable", e);
		}
	}

	/**
	 * @return true if an Apple platform and SMC are available
	 */
	public boolean checkShowApnsTab()
	{
		return isApplePlatformAvailable() && userBean.isSmcAvailable();
	}

	/**
	 * @return true if user has sufficient rights to work with keystore
	 */
	public boolean checkUpdateApnsTab(boolean methodCallByUi)
	{
		return SecurityUtilities.hasUserSufficientRights("UPDATE_APNS_SETTINGS", methodCallByUi) && applePlatformAvailable;
	}

	/**
	 * Both checks need the customer's platform property and userBean.isSmcAvailable to be true.
	 */
	protected boolean checkPlatformIosAvailability()
	{
		return BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_IOS_ENABLED")) && userBean.isSmcAvailable();
	}

	protected boolean checkPlatformMacOsAvailability()
	{
		return BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_MACOS_ENABLED")) && userBean.isSmcAvailable();
	}

	public Boolean getApnsRevoked()
	{
		return BooleanParser.isValueTrue(customer.getPropertyValue("APNS revoked"));
	}

	/**
	 * True for every mode except plain MSG_APNS_RENEW.
	 */
	public boolean isApnsCreateNewCert()
	{
		return StringUtils.equalsAny(apnsWizardMode, MSG_APNS_CREATE_WITH_PEM_FROM_APPLE, MSG_APNS_CREATE_WITH_P12, MSG_APNS_RENEW_WITH_NEW_CERT, MSG_APNS_RENEW_WITH_P12);
	}

	public boolean isP12Upload()
	{
		return StringUtils.equalsAny(apnsWizardMode, MSG_APNS_CREATE_WITH_P12, MSG_APNS_RENEW_WITH_P12);
	}

	/**
	 * Zeroes the bytes before dropping the reference, so the keystore content does not linger in
	 * the array.
	 */
	public void clearApnsUploadedBytes()
	{
		CommonUtilities.clearByteArrays(uploadedKeystoreBytes);
		this.uploadedKeystoreBytes = null;
	}

	/**
	 * The bytes are read once into a final local, so every stream the supplier opens returns the
	 * same content; the method returns null when nothing is stored.
	 */
	public StreamedContent getApnsPkcs12()
	{
		if (getDownloadDTO() != null)
		{
			final byte[] downloadBytes = getDownloadDTO().getKeystoreAsByteArray();

			return DefaultStreamedContent.builder()
			        .contentType("text/plain")
			        .name("apns_cert.p12")
			        .stream((SerializableSupplier<InputStream>) () -> new ByteArrayInputStream(downloadBytes))
			        .build();
		}
		return null;
	}

	public List<SelectItem> getCreateModes()
	{
		return Utilities.generateLocalizedSelectItems(
				MSG_APNS_CREATE_WITH_PEM_FROM_APPLE,
				MSG_APNS_CREATE_WITH_P12);
	}

	public List<SelectItem> getRenewModes()
	{
		return Utilities.generateLocalizedSelectItems(
				MSG_APNS_RENEW,
				MSG_APNS_RENEW_WITH_NEW_CERT,
				MSG_APNS_RENEW_WITH_P12);
	}

	/**
	 * The keystore getters below return empty or null when keystoreDTO is null, so the view can
	 * tell "no keystore" from false.
	 */
	public String getApnsKeystoreTopic()
	{
		ApnsKeystoreDTO apnsKeystoreDTO = getKeystoreDTO();
		return apnsKeystoreDTO == null ? "" : apnsKeystoreDTO.getTopic();
	}

	public Boolean getApnsKeystoreDevelopment()
	{
		ApnsKeystoreDTO apnsKeystoreDTO = getKeystoreDTO();
		return apnsKeystoreDTO == null ? null : apnsKeystoreDTO.isDevelopment();
	}

	public Date getApnsKeystoreValidTo()
	{
		ApnsKeystoreDTO apnsKeystoreDTO = getKeystoreDTO();
		return apnsKeystoreDTO == null ? null : apnsKeystoreDTO.getValidTo();
	}


	/**
	 * Returns the same value as getApnsKeystoreValidToExpired.
	 */
	public Boolean getApnsExpired()
	{
		ApnsKeystoreDTO apnsKeystoreDTO = getKeystoreDTO();
		return apnsKeystoreDTO == null ? null : apnsKeystoreDTO.isExpired();
	}

	public Boolean getApnsKeystoreValidToExpired()
	{
		ApnsKeystoreDTO apnsKeystoreDTO = getKeystoreDTO();
		return apnsKeystoreDTO == null ? null : apnsKeystoreDTO.isExpired();
	}

	/**
	 * Reads the in-memory customer, so the result changes after onRemoveCertificate even before
	 * any save.
	 */
	public boolean isKeystoreAvailable()
	{
		return customer.getProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE") != null
			&& customer.getProperty("APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD") != null;
	}

	public boolean isReuploadNewCertificate()
	{
		return isKeystoreAvailable() && apnsWizardMode.equals(ApnsWizardBean.MSG_APNS_RENEW_WITH_NEW_CERT);
	}

	/**
	 * Also true for the stored keystore after resetApns, not only after an upload.
	 */
	public boolean isKeystoreUploaded()
	{
		return getKeystoreDTO() != null;
	}

	/**
	 * Password of the stored keystore, or empty when no download data was loaded.
	 */
	public String getPkcs12Password()
	{
		if (getDownloadDTO() != null)
		{
			return new String(getDownloadDTO().getPassword());
		}
		return "";
	}
	/**
	 * @return the appleId
	 */
	public String getAppleId()
	{
		return appleId;
	}

	/**
	 * @param appleId
	 *            the appleId to set
	 */
	public void setAppleId(String appleId)
	{
		this.appleId = appleId;
	}

	/**
	 * Returns the password.
	 *
	 * @return password The password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Sets the password.
	 *
	 * @param password
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Returns a copy of the uploaded apns keystore.
	 *
	 * @return Uploaded apns keystore, or null if none was uploaded.
	 */
	public byte[] getUploadedAPNSKeystoreBytes()
	{
		if (uploadedKeystoreBytes == null)
		{
			return null;
		}
		return Arrays.copyOf(uploadedKeystoreBytes, uploadedKeystoreBytes.length);
	}

	/**
	 * Sets the apnsKeystore
	 *
	 * @param uploadedAPNSKeystoreBytes
	 */
	public void setUploadedAPNSKeystoreBytes(byte[] uploadedAPNSKeystoreBytes)
	{
		// Keeps a private copy; a null argument throws NullPointerException from Arrays.copyOf, so
		// use clearApnsUploadedBytes to reset instead.
		this.uploadedKeystoreBytes = Arrays.copyOf(uploadedAPNSKeystoreBytes, uploadedAPNSKeystoreBytes.length);
	}

	public boolean isShowAPNSCertPasswordDialog()
	{
		return showAPNSCertPasswordDialog;
	}

	public void setShowAPNSCertPasswordDialog(boolean showAPNSCertPasswordDialog)
	{
		this.showAPNSCertPasswordDialog = showAPNSCertPasswordDialog;
	}

	public boolean isShowAPNSConfirmationDialog()
	{
		return showAPNSConfirmationDialog;
	}

	public void setShowAPNSConfirmationDialog(boolean showAPNSConfirmationDialog)
	{
		this.showAPNSConfirmationDialog = showAPNSConfirmationDialog;
	}

	public boolean isShowAPNSUpdateRelatedCustomersDialog()
	{
		return showAPNSUpdateRelatedCustomersDialog;
	}

	public void setShowAPNSUpdateRelatedCustomersDialog(boolean showAPNSUpdateRelatedCustomersDialog)
	{
		this.showAPNSUpdateRelatedCustomersDialog = showAPNSUpdateRelatedCustomersDialog;
	}

	public ApnsRawDataDTO getUploadDTO()
	{
		return uploadDTO;
	}

	public void setUploadDTO(ApnsRawDataDTO uploadDTO)
	{
		this.uploadDTO = uploadDTO;
	}

	public ApnsKeystoreDTO getKeystoreDTO()
	{
		return keystoreDTO;
	}

	public void setKeystoreDTO(ApnsKeystoreDTO keystoreDTO)
	{
		this.keystoreDTO = keystoreDTO;
	}

	public String getInitialKeystoreTopic()
	{
		return initialKeystoreTopic;
	}

	public void setInitialKeystoreTopic(String initialKeystoreTopic)
	{
		this.initialKeystoreTopic = initialKeystoreTopic;
	}

	public void setDownloadDTO(ApnsRawDataDTO downloadDTO)
	{
		this.downloadDTO = downloadDTO;
	}

	public ApnsRawDataDTO getDownloadDTO()
	{
		return downloadDTO;
	}

	public boolean isNewKeystoreUploaded()
	{
		return newKeystoreUploaded;
	}

	public void setNewKeystoreUploaded(boolean newKeystoreUploaded)
	{
		this.newKeystoreUploaded = newKeystoreUploaded;
	}

	public String getApnsWizardMode()
	{
		return apnsWizardMode;
	}

	public void setApnsWizardMode(String apnsWizardMode)
	{
		this.apnsWizardMode = apnsWizardMode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public List<SelectItem> getApnsCreateModes()
	{
		return apnsCreateModes;
	}

	public List<SelectItem> getApnsRenewModes()
	{
		return apnsRenewModes;
	}

	/**
	 * @return the customerWithSameAPNSCertificate
	 */
	public List<Customer> getCustomerWithSameAPNSCertificate()
	{
		return customersWithSameAPNSCertificate;
	}

	/**
	 * @param customerWithSameAMPSCertificate
	 */
	public void setCustomerWithSameAPNSCertificate(List<Customer> customerWithSameAMPSCertificate)
	{
		this.customersWithSameAPNSCertificate = customerWithSameAMPSCertificate;
	}

	/**
	 * @return the applePlatformAvailable
	 */
	public boolean isApplePlatformAvailable()
	{
		return applePlatformAvailable;
	}

	/**
	 * @param applePlatformAvailable
	 */
	public void setApplePlatformAvailable(boolean applePlatformAvailable)
	{
		this.applePlatformAvailable = applePlatformAvailable;
	}

	public List<String> getWizardSteps()
	{
		// Five localized headers, the same count as the tabs that getSkipableSteps lists.
		return Arrays.asList(new String[] { facesContextService.getLocalizedMessage("apns_wiz_step_0_header"),
				facesContextService.getLocalizedMessage("apns_wiz_step_1_header"), facesContextService.getLocalizedMessage("apns_wiz_step_2_header"),
				facesContextService.getLocalizedMessage("apns_wiz_step_3_header"), facesContextService.getLocalizedMessage("apns_wiz_step_4_header"), });
	}

	public boolean isAppleIdAvailable()
	{
		return appleIdAvailable;
	}

	public String getValueRequiredMsg()
	{
		return Utilities.getLocalizedMessage("javax.faces.component.UIInput.REQUIRED");
	}

	public String getApnsExpiredMessage()
	{
		// Both messages get a link to the APNS tab as their parameter.
		return Utilities.getLocalizedMessage("header_apnsCertExpired", new String[] { AppleSetupTabsBean.AppleSetupTabs.APNS.buildUrlToTab() });
	}

	public String getApnsRevokedMessage()
	{
		return Utilities.getLocalizedMessage("errordescr_server_iosmdm_apns_cert_revoked", new String[] { AppleSetupTabsBean.AppleSetupTabs.APNS.buildUrlToTab() });
	}
}
