/*
 * Backs the page that shows one transition, taken from the session's transition id, with its
 * history entries and the details that depend on its type. init runs after injection. It reads
 * three view flags from the session params and loads the transition, plus the bundle's tasks when
 * the transition is a task bundle. If loading fails it posts a message and navigates to the task
 * view. Otherwise it derives the display state: parsed iOS MDM results, a default sort, enrollment
 * instructions, localized statuses, Android for Work error fields and TeamViewer links. The
 * navigation actions pass state to the next page through the session params and the session's
 * transition id before redirecting.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskview;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.StreamedQrCodeBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMCommandResult;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionHistory;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.transition.TransitionService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.api.UIColumn;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;
import org.primefaces.model.StreamedContent;

/**
 * Controller-class for display the history of a transition.
 */
@Named("transitionHistory")
@ViewScoped
public class TransitionHistoryBean implements Serializable {

	/**
	 * View-scoped beans are kept with the view state, so the class and every field it holds must
	 * stay serializable.
	 */
	private static final long serialVersionUID = -5111117124501478862L;
	
	private static final Logger LOGGER = Logger.getLogger(TransitionHistoryBean.class);


	/**
	 * Supplies the transition id that init loads and the current customer. The navigation actions
	 * write a new transition id here before redirecting to showHistory.xhtml.
	 */
	@Inject
	private SessionInformation sessionInfo;
	
	@Inject
	private TransitionService transitionService;
	
	/**
	 * Request parameters carried across redirects. init reads three flags from them, and the
	 * navigation actions write the flags the next page will read.
	 */
	@Inject
	private SessionParams params;

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	protected Event<ErrorEvent> errorEvents;

	@Inject
	private CustomerService customerService;

	/**
	 * Receives the enrollment QR code data that initializeEnrollmentInstructions generates.
	 */
	@Inject
	private StreamedQrCodeBean streamedQrCodeBean;

	@Inject
	private EnrollmentHandlingService enrollmentHandlingService;
	
	/**
	 * Loaded by init and set to null by onCancel; most methods dereference it, so they need a
	 * successful init first.
	 */
	protected Transition 		transition;
	/**
	 * Used only through its getter and setter, which the page's data table calls.
	 */
	private List<TransitionHistory> filteredTransitionHistories;
	/**
	 * Keyed by the table column key. It stays empty when the insert-date column is not found in
	 * the view.
	 */
	private Map<String, SortMeta> preSortOrder;
	
	/**
	 * View-origin flags read in init: historyForTaskview and taskview decide where onCancel goes,
	 * and subtaskDetailView enables the jump back to a parent bundle.
	 */
	private boolean			historyForTaskview;
	private boolean			taskview;
	private boolean			subtaskDetailView;

	/**
	 * Loaded only in initializeEnrollmentInstructions, so it is null when no enrollment
	 * instructions are shown.
	 */
	protected Customer			customer;
	/**
	 * The platform flags below are set only in initializeEnrollmentInstructions and otherwise stay
	 * false; checkShowEnrollmentDetailsForDalvavioApps combines them.
	 */
	private boolean			enrollmentTransition;
	private boolean 		windowsPhone;
	protected boolean 		windowsDesktop;
	protected boolean macOs;
	private boolean iOs;
	protected boolean iosUserEnrollment;
	private boolean afwEnrollmentMgpa;
	/**
	 * if is <code>true</code> smSec is the only dalvavio app
	 * that is used on this device
	 */
	private boolean smSecOnlyDevice;

	/**
	 * True only for reconfigure_smc_app transitions; these also count as enrollment transitions.
	 */
	private boolean reconfigureSmcApp;

	/**
	 * When true, only enrollmentDataString is prepared; the token, email, links and Windows fields
	 * stay unset.
	 */
	protected boolean chrome;

	private String enrollmentEmail;
	
	private String enrollmentToken;
	
	/**
	 * Package-private and set only when enrollment instructions are initialized; the enrollment
	 * links and QR data are built from it.
	 */
	String customerFqdn;
	
	/**
	 * The Windows credentials and package URL are filled only for Windows phone or desktop
	 * enrollments.
	 */
	private String windowsPassword;
	private String windowsUser;
	private String windowsDomain;
	private String windowsUrl;
	/**
	 * Both links are filled only for macOS and for iOS user enrollment; the second one carries the
	 * enrollment token.
	 */
	private String enrollmentLink;
	private String enrollmentLinkWithParameter;
	/**
	 * Base64 JSON enrollment data, filled only for Chrome devices.
	 */
	private String enrollmentDataString;
	/**
	 * Null when the transition has no iosMDMCommandResults property or it cannot be parsed.
	 */
	private List<IOSMDMCommandResult> iosMdmCommandResultList;
	/**
	 * Null unless the transition is of type taskbundle.
	 */
	private List<TaskBundleTransitionTask> taskBundleTasks;
	/**
	 * Localized OS update statuses joined as HTML with <br>; null for other transition types.
	 */
	private String osScheduleStatus;
	private String installAppStatus;

	/**
	 * Copied from transition properties on every init; showAfwErrorDetails shows them when any one
	 * is non-blank.
	 */
	protected String afwErrorCode;
	protected String afwErrorReason;
	protected String afwErrorMessage;

	/**
	 * The two links are stored encrypted on the transition and decrypted in
	 * initializeTeamViewerSessionsDetails.
	 */
	protected boolean teamViewerRemoteControlTransition;
	protected String teamViewerSupporterLink;
	protected String teamViewerEndCustomerLink;
	protected String teamViewerEndCustomerEmail;

	/**
	 * Runs once after injection and again from onShowTaskBundleTransition, so every field that
	 * depends on the transition type is reset here rather than left from the previous transition.
	 */
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		
		Long transitionId = sessionInfo.getTransitionId();
		// Each flag is read as a boolean from the carried parameters written by the page that
		// navigated here.
		historyForTaskview = this.params.getParamAsBoolean("smc_param_transitionHistoryForTaskview");
		taskview = this.params.getParamAsBoolean("smc_param_objectId");
		subtaskDetailView = this.params.getParamAsBoolean("smc_param_subTaskDetailView");
		// Cleared first because a re-run for a non-bundle transition must not keep the tasks of
		// the previous one.
		taskBundleTasks = null;
		try {
			// Requests the properties and history entries together with the transition, because
			// the rest of init and the page read both.
			transition = this.transitionService.get(transitionId, Transition_.transitionProperties, Transition_.transitionHistories);
			if(transition.getTransitionType() == TransitionType.taskbundle) {
				taskBundleTasks = this.transitionService.listTaskBundleTransitionTasksByTransitionId(transition.getTransitionId());
			}
			if (transition.getAssociatedTaskBundleTask() == null) {
				// without a parent task bundle there is no subtask detail view
				this.params.addRequestParameter("smc_param_subTaskDetailView", "0");
			}
			
		} catch (ObjectNotFoundException e) {
			// On a missing transition, init stops here, after the message and navigation, so the
			// remaining display fields keep their defaults.
			LOGGER.error(String.format("%s: %s", "could not find transition with id " + transitionId, e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			Utilities.navigateToPage("/content/taskview/taskview.xhtml");
			return;
		} catch (Exception e) {
			// Any other failure takes the same path, with a generic error message.
			LOGGER.error("could not find transition with id "+transitionId, e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			Utilities.navigateToPage("/content/taskview/taskview.xhtml");
			return;
		}
		// JSON list of iOS MDM command results; a missing or empty value gives a null list.
		String iosMdmCommandResults = this.transition.getPropertyValue("iosMDMCommandResults");
		iosMdmCommandResultList = getIosMdmCommandResultList(iosMdmCommandResults);
		// A new map on each init, so a re-run does not keep a sort key from the previous view.
		this.preSortOrder = new HashMap<>();
		UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
		// The column is found by its full client id. If the table is not in the view tree yet, no
		// presort is set.
		UIColumn uiColumn = (UIColumn) viewRoot.findComponent("transitionHistoryForm:transitionhistory:sortByInsertDate");
		if (uiColumn != null) {
			final SortMeta sm1 = new SortMeta(uiColumn.getColumnKey(),"sortByInsertDate", SortOrder.ASCENDING,null);
			this.preSortOrder.put(uiColumn.getColumnKey(), sm1);
		}
		// This must be set before showEnrollmentInstructions is called on the next line, because
		// that method reads it.
		this.enrollmentTransition = transition.getTransitionType().equals(TransitionType.enroll) || transition.getTransitionType().equals(TransitionType.reconfigure_smc_app);
		if(showEnrollmentInstructions()) {
			initializeEnrollmentInstructions();
		}
		// Reset for re-runs; it stays null unless this is an OS update schedule with a status
		// property.
		this.osScheduleStatus = null;
		if(this.transition.getTransitionType().equals(TransitionType.schedule_os_update)) {
			String resultStatus = this.transition.getPropertyValue("scheduleUpdateStatus");
			if(resultStatus != null) {
				// The status is split on exactly ", " and each part is localized on its own; for
				// example, "a, b" is shown as the two localized texts joined by <br>. A value
				// written as "a,b" stays one unknown part and is shown unchanged.
				final List<String> statusList = Arrays.asList(resultStatus.split(", "));
				osScheduleStatus = statusList.stream().map(s -> getLocalizedOsUpdateStatus(s)).collect(Collectors.joining("<br>"));
			}
		}
		this.installAppStatus = null;
		if(this.transition.getTransitionType().equals(TransitionType.install_app)) {
			String status = this.transition.getPropertyValue("managedState");
			if(status != null) {
				// Lowercased first because the message key suffix is lowercase; for example,
				// "Done" is looked up as transitionhistory_install_app_statusdone.
				installAppStatus = getLocalizedinstallAppStatus(StringUtils.lowerCase(status));
			}
		}
		// Reset, then set again from the transition type, so a re-run for another type clears it.
		this.reconfigureSmcApp = false;
		if(this.transition.getTransitionType().equals(TransitionType.reconfigure_smc_app)) {
			this.reconfigureSmcApp = true;
		}
		// These two always run. The AFW fields are copied whatever the type, while the TeamViewer
		// step does its work only for TeamViewer transitions.
		initializeAfwErrorDetails();
		initializeTeamViewerSessionsDetails();
	}

	/**
	 * Called from init only while an enrollment transition is active. It uses the session's
	 * current customer id, unlike getPropertyDecrypted, which uses the transition's customer.
	 */
	protected void initializeEnrollmentInstructions() {
		this.customer 		= this.customerService.get(this.sessionInfo.getCurrentCustomerId(), Customer_.customerProperties);
		// The server URL used for all links, QR codes and Chrome data is derived from the
		// customer's core.ServerFqdn property.
		this.customerFqdn = this.mdmSystemConfiguration.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));
		this.windowsPhone = this.transition.getDevice().getOs().isWinPhonePlatform();
		this.windowsDesktop = this.transition.getDevice().getOs().isWinDesktopPlatform();
		this.macOs = this.transition.getDevice().getOs().isMacOsPlatform();
		this.iOs = this.transition.getDevice().getOs().isIosPlatform();
		// True only for Android device-owner or profile-owner enrollments of a customer with
		// managed Google accounts configured.
		this.afwEnrollmentMgpa = (TransitionUtils.isAfwDeviceOwnerEnrollmentTransition(transition) || TransitionUtils.isAfwProfileOwnerEnrollmentTransition(transition)) && CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer);
		this.chrome = transition.getDevice().getOs().isChromePlatform();
		// An iOS enrollment counts as a user enrollment when the transition has a non-empty
		// managedAppleId property.
		iosUserEnrollment = iOs && StringUtils.isNotEmpty(transition.getPropertyValue("managedAppleId"));
		if(chrome) {
			initializeChromeEnrollmentData();
		} else {
			this.smSecOnlyDevice = CustomerUtils.isSmSecOnly(customer);
			this.enrollmentEmail = this.transition.getPropertyValue("enrollmentEmail");
			this.enrollmentToken = transition.getPropertyValue("enrollmentToken");
			// macOS gets both links but no QR code. iOS user enrollment gets both links and a QR
			// code of the token link. Every other non-Windows platform gets a QR code built from
			// the transition's enrollment data.
			if(!windowsDesktop && !windowsPhone) {
				if(macOs) {
					this.enrollmentLink = EnrollmentUtils.generateEnrollmentUrlForMacOsByToken(customerFqdn);
					this.enrollmentLinkWithParameter = EnrollmentUtils.generateEnrollmentUrlForMacOsByToken(customerFqdn, enrollmentToken);
				} else if(iosUserEnrollment) {
					this.enrollmentLink = EnrollmentUtils.generateEnrollmentUrlForIosByToken(customerFqdn);
					this.enrollmentLinkWithParameter = EnrollmentUtils.generateEnrollmentUrlForIosByToken(customerFqdn, enrollmentToken);
					streamedQrCodeBean.generateQrCodeForToken(enrollmentToken, enrollmentLinkWithParameter);
				} else {
					// Inside this branch windowsPhone is false, so the second argument is always
					// true here.
					streamedQrCodeBean.generateQrCodeForTransition(customerFqdn, !windowsPhone, enrollmentToken, enrollmentEmail, mdmSystemConfiguration.getCoreServerSSLCertificateHashes(), String.valueOf(transition.getTransitionId()), EnrollmentUtils.getEnrollmentTypeEnum(transition));
				}
			} else {
				// The Windows domain is the current customer's name, and the provisioning package
				// URL combines the transition id with its windowsEnrollmentUUID property.
				windowsPassword = this.transition.getPropertyValue("enrollmentPassword");
				windowsUser = this.transition.getPropertyValue("enrollmentUser");
				windowsDomain = this.sessionInfo.getCurrentCustomerName();
				this.windowsUrl = EnrollmentUtils.generateWindowsPpkgFileUrl(customerFqdn, transition.getTransitionId(), transition.getPropertyValue("windowsEnrollmentUUID"));
			}
		}
	}

	/**
	 * Dalvavio app enrollment details apply only to platforms that do not use their own flows in
	 * initializeEnrollmentInstructions.
	 */
	public boolean checkShowEnrollmentDetailsForDalvavioApps() {
		// When enrollment instructions were not initialized, all four flags are false, so this
		// returns true.
		return !chrome && !windowsDesktop && !macOs && !iosUserEnrollment;
	}

	/**
	 * If the JSON cannot be generated, the error is logged, a message is posted and the page
	 * navigates to the task view; enrollmentDataString stays unchanged.
	 */
	protected void initializeChromeEnrollmentData() {
		try {
			this.enrollmentDataString = EnrollmentUtils.generateEnrollmentDataAsJsonB64(this.customerFqdn, this.transition);
		} catch (JsonProcessingException e) {
			LOGGER.error("cannot generate Chrome enrollment data String", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			Utilities.navigateToPage("/content/taskview/taskview.xhtml");
		}
	}

	/**
	 * For TeamViewer session transitions, both links are decrypted with the system configuration;
	 * the decrypted bytes become Strings in the platform default charset. For other types, the
	 * link fields are not touched.
	 */
	protected void initializeTeamViewerSessionsDetails() {
		this.teamViewerRemoteControlTransition = transition.getTransitionType().equals(TransitionType.open_teamviewer_session);
		if(teamViewerRemoteControlTransition) {
			this.teamViewerSupporterLink = new String(TransitionUtils.decryptTransitionProperty(transition, "teamViewerSupporterLink", mdmSystemConfiguration));
			this.teamViewerEndCustomerLink = new String(TransitionUtils.decryptTransitionProperty(transition, "teamViewerEndCustomerLink", mdmSystemConfiguration));
			this.teamViewerEndCustomerEmail = transition.getPropertyValue("teamViewerEndCustomerEmail");
		}
	}

	/**
	 * Reads the three properties as they are, so each may be null; showAfwErrorDetails tests them
	 * for blank.
	 */
	protected void initializeAfwErrorDetails() {
		this.afwErrorCode = transition.getPropertyValue("afwErrorCode");
		this.afwErrorMessage = transition.getPropertyValue("afwErrorMessage");
		this.afwErrorReason = transition.getPropertyValue("afwErrorReason");
	}

	/**
	 * The message key is the prefix plus the status with no separator. A status that
	 * TaskviewUtilities does not know is returned unlocalized.
	 */
	private String getLocalizedinstallAppStatus(String status) {
		return TaskviewUtilities.installAppStausIsKnown(status) ? Utilities.getLocalizedMessage("transitionhistory_install_app_status" + status) : status;
	}

	/**
	 * Same scheme as the install status: the key is the prefix plus the status, and an unknown
	 * status is passed through unchanged.
	 */
	private String getLocalizedOsUpdateStatus(String scheduleOsUpdateStatus) {
		return TaskviewUtilities.scheduleOsStausIsKnown(scheduleOsUpdateStatus) ? Utilities.getLocalizedMessage("transitionhistory_schedule_os_update_status" + scheduleOsUpdateStatus) : scheduleOsUpdateStatus;
	}

	public boolean isReconfigureSmcApp() {
		return this.reconfigureSmcApp;
	}

	/**
	 * Parses a JSON array into IOSMDMCommandResult objects and sorts them by their natural
	 * ordering. A null or empty input, or a parse failure (which is logged), yields null rather
	 * than an empty list.
	 */
	protected List<IOSMDMCommandResult> getIosMdmCommandResultList(String iosMdmCommandResults) {
		if(StringUtils.isNotEmpty(iosMdmCommandResults)) {
			try {
				CollectionType collectionType = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.getTypeFactory().constructCollectionType(List.class, IOSMDMCommandResult.class);
				final List<IOSMDMCommandResult> resultList = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(iosMdmCommandResults, collectionType);
				Collections.sort(resultList);
				return resultList;
			} catch (IOException e) {
				LOGGER.error("cannot read iOS MDM command result object", e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Navigates back to the device page, the task view or the archive,
	 * depending on where the history was opened from.
	 * 
	 * @return navigation rule for JSF
	 */
	public String onCancel() {
		LOGGER.debug("onCancel()");

		// Device and parent task are read before the transition is cleared on the next lines,
		// because both are needed to pick the target page.
		Device device = this.transition.getDevice();
		TaskBundleTransitionTask associatedTaskBundleTask = this.transition.getAssociatedTaskBundleTask();
		// From here on, methods that read transition need a new init.
		this.transition = null;

		OsPlatform osPlatform = device.getOs().getPlatform();
		RequestUrlBuilder rub = null;
		// Each platform with a device page maps to that page. Any other platform goes straight to
		// the archive, whatever the view flags say.
		switch(osPlatform) {
		case android:
			rub=new RequestUrlBuilder("/content/devices/showDevice/androidDevice.xhtml");
			break;
		case ios:
			rub=new RequestUrlBuilder("/content/devices/showDevice/iosDevice.xhtml");
			break;
		case macos:
			rub=new RequestUrlBuilder("/content/devices/showDevice/macOsDevice.xhtml");
			break;
		case windowsphone:
			rub=new RequestUrlBuilder("/content/devices/showDevice/windowsMobileDevice.xhtml");
			break;
		case windowsdesktop:
			rub=new RequestUrlBuilder("/content/devices/showDevice/windowsDesktopDevice.xhtml");
			break;
		default:
			return "/content/taskview/showArchive.xhtml?faces-redirect=true";
		}
		
		if (!taskview) {
			// Opened from a device page, so the redirect returns to that device with its task tab
			// selected.
			rub.addParameter("id", String.valueOf(device.getDeviceId()));
			rub.addParameter("tab", "task");
			rub.addParameter("faces-redirect", "true");
			return rub.buildUrl();
		} else { // came from TaskView
			if (subtaskDetailView && associatedTaskBundleTask != null && associatedTaskBundleTask.getTaskBundleTransition() != null) { 
				// switch into taskBundleParent's detail view
				this.params.addRequestParameter("smc_param_objectId", "1");
				// The flags and the parent's id are stored before the redirect so that the
				// showHistory page's init loads the parent bundle in task-view mode.
				this.params.addRequestParameter("smc_param_transitionHistoryForTaskview", "1");
				this.params.addRequestParameter("smc_param_subTaskDetailView", "0");
				this.sessionInfo.setTransitionId(associatedTaskBundleTask.getTaskBundleTransition().getTransitionId());
				return "/content/taskview/showHistory.xhtml?faces-redirect=true";
			}
			else if (historyForTaskview) {
				// Sets the objectId flag so that the task view page is opened as the task view.
				this.params.addRequestParameter("smc_param_objectId", "1");
				return "/content/taskview/taskview.xhtml?faces-redirect=true";
			} else {
				return "/content/taskview/showArchive.xhtml?faces-redirect=true";
			}
		}
	}
	
	
	/**
	 * Maps a transition status code to its icon name through TransitionState.
	 */
	public String determineTransitionStatusIcon(Integer status) {
		return TransitionState.getTransitionStateIconForStatus(status);
	}
	
	/**
	 * The UI flag is passed through, so the rights check can act differently for rendering checks
	 * and for actions.
	 */
	public boolean checkShowHistory(boolean methodCallByUi) {
		return SecurityUtilities.hasUserSufficientRights("TRANSITION_SHOW", methodCallByUi);
	}
	
	public String onShowHistory() {
		LOGGER.debug("onShowHistory()");
		// Copies the current request parameters into the carried params before the redirect, so
		// the target page's init can read its view flags.
		this.params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
		
		// make sure we are allowed to view this page
		if (!checkShowHistory(false)) {
			// Without the right, an empty outcome is returned instead of the history page.
			return "";
		}
		
		return "/content/taskview/showHistory.xhtml?faces-redirect=true";
	}
	
	/**
	 * Needs both the TRANSITION_SHOW right and a parent task bundle task. When called from an
	 * action rather than for rendering, a failed check rejects the request.
	 */
	public boolean checkShowTaskBundleTransition(boolean methodCallByUi) {
		boolean status = SecurityUtilities.hasUserSufficientRights("TRANSITION_SHOW") && this.transition.getAssociatedTaskBundleTask() != null;
		if (!status && !methodCallByUi) {
			SecurityUtilities.rejectRequest();
		}
		return status;
	}
	
	public String onShowTaskBundleTransition() {
		LOGGER.debug("onShowTaskBundleTransition()");
		if (!checkShowTaskBundleTransition(false)) {
			return "";
		}

		// The order matters: the parent's id and the current flags are stored first, so the init
		// call below reloads this bean with the parent bundle.
		this.sessionInfo.setTransitionId(this.transition.getAssociatedTaskBundleTask().getTaskBundleTransition().getTransitionId());
		// The current view flags are written back as text parameters, so the reloaded view keeps
		// where the history was opened from.
		this.params.addRequestParameter("smc_param_transitionHistoryForTaskview", BooleanParser.parseStringText(this.historyForTaskview));
		this.params.addRequestParameter("smc_param_objectId", BooleanParser.parseStringText(this.taskview));
		init();

		return "/content/taskview/showHistory.xhtml?faces-redirect=true";
	}
	
	/**
	 * Returns the property decrypted with a key derived from the transition's customer id, decoded
	 * as UTF-8. On a DecryptionException it logs the error, fires an error event, posts a message
	 * and returns the stored, still-encrypted value. Other exceptions are not caught.
	 */
	public String getPropertyDecrypted(String propertyKey){
		
		String propertyValueForShow;

		propertyValueForShow = this.transition.getPropertyValue(propertyKey);
		byte[] aesKey = null;
		
		try {
			aesKey = this.mdmSystemConfiguration.generateCustomerSpecificKey(this.transition.getCustomer().getCustomerId());
			propertyValueForShow = new String(AES.decodeAndDecrypt(propertyValueForShow, aesKey), StandardCharsets.UTF_8);
		} catch (DecryptionException e) {
			// The same random id goes into the log line and the error event, so the two can be
			// matched.
			final String errid = UUID.randomUUID().toString();
			final String msg = "could not dencrypt message for customer " + this.transition.getCustomer();
			LOGGER.error(String.format("%s: %s", "[id=" + errid + "] " + msg, e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			errorEvents.fire(new ErrorEvent(e, new Date(), this.sessionInfo.getLoggedInCustomerName(), this.sessionInfo.getLoggedInUserName(), null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.OTHER, errid));
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		} finally {
			// The key bytes are cleared whether or not decryption succeeded.
			CommonUtilities.clearByteArrays(aesKey);
		}
				
		return propertyValueForShow;
	}
	
	public String getOsVersionLabel(Os os) {
		return Utilities.getOsVersionLabel(os);
	}
	
	public Transition getTransition() {
		return transition;
	}

	public void setTransition(Transition transition) {
		this.transition = transition;
	}

	public List<TransitionHistory> getFilteredTransitionHistories() {
		return filteredTransitionHistories;
	}

	public void setFilteredTransitionHistories(List<TransitionHistory> filteredTransitionHistories) {
		this.filteredTransitionHistories = filteredTransitionHistories;
	}

	public Map<String, SortMeta> getPreSortOrder() {
		return preSortOrder;
	}

	public void setPreSortOrder(Map<String, SortMeta> preSortOrder) {
		this.preSortOrder = preSortOrder;
	}

	public List<IOSMDMCommandResult> getIosMdmCommandResultList() {
		return iosMdmCommandResultList;
	}

	public boolean showEnrollmentInstructions() {
		// Shown only for enroll or reconfigure transitions whose status is still in the active
		// states.
		return isEnrollmentTransition() && TransitionState.ACTIVE_TRANSITION_STATES.contains(this.transition.getStatus());
	}

	public boolean showAfwErrorDetails() {
		// Shown when at least one of the three AFW error fields has non-whitespace text.
		return StringUtils.isNotBlank(this.afwErrorCode) || StringUtils.isNotBlank(this.afwErrorMessage) || StringUtils.isNotBlank(this.afwErrorReason);
	}

	public boolean showTeamViewerSessionDetails() {
		// Shown only for TeamViewer session transitions that are still active, because only then
		// are the decrypted links filled.
		return isTeamViewerRemoteControlTransition() && TransitionState.ACTIVE_TRANSITION_STATES.contains(this.transition.getStatus());
	}

	public void setIosMdmCommandResultList(List<IOSMDMCommandResult> iosMdmCommandResultList) {
		this.iosMdmCommandResultList = iosMdmCommandResultList;
	}

	public List<TaskBundleTransitionTask> getTaskBundleTasks() {
		return taskBundleTasks;
	}

	public void setTaskBundleTasks(List<TaskBundleTransitionTask> taskBundleTasks) {
		this.taskBundleTasks = taskBundleTasks;
	}

	public boolean isEnrollmentTransition() {
		return enrollmentTransition;
	}

	public void setEnrollmentTransition(boolean enrollmentTransition) {
		this.enrollmentTransition = enrollmentTransition;
	}

	public boolean isWindowsPhone() {
		return windowsPhone;
	}

	public void setWindowsPhone(boolean windowsPhone) {
		this.windowsPhone = windowsPhone;
	}

	public String getWindowsPassword() {
		return windowsPassword;
	}

	public void setWindowsPassword(String windowsPassword) {
		this.windowsPassword = windowsPassword;
	}

	public String getWindowsUser() {
		return windowsUser;
	}

	public void setWindowsUser(String windowsUser) {
		this.windowsUser = windowsUser;
	}

	public String getWindowsDomain() {
		return windowsDomain;
	}

	public void setWindowsDomain(String windowsDomain) {
		this.windowsDomain = windowsDomain;
	}

	public String getEnrollmentToken() {
		return enrollmentToken;
	}

	public void setEnrollmentToken(String enrollmentToken) {
		this.enrollmentToken = enrollmentToken;
	}

	public String getCustomerFqdn() {
		return customerFqdn;
	}

	public void setCustomerFqdn(String customerFqdn) {
		this.customerFqdn = customerFqdn;
	}

	public String getEnrollmentEmail() {
		return enrollmentEmail;
	}

	public void setEnrollmentEmail(String enrollmentEmail) {
		this.enrollmentEmail = enrollmentEmail;
	}

	public boolean isWindowsDesktop() {
		return windowsDesktop;
	}

	void setHistoryForTaskview(boolean historyForTaskview) {
		this.historyForTaskview = historyForTaskview;
	}

	void setTaskview(boolean taskview) {
		this.taskview = taskview;
	}

	public String getWindowsUrl() {
		return windowsUrl;
	}

	public String getOsScheduleStatus() {
		return osScheduleStatus;
	}

	public String getInstallAppStatus() {
		return installAppStatus;
	}

	public boolean isMacOs() {
		return macOs;
	}

	public String getEnrollmentLink() {
		return enrollmentLink;
	}
	public String getEnrollmentLinkWithParameter() {
		return enrollmentLinkWithParameter;
	}

	public void setEnrollmentLink(String enrollmentLink) {
		this.enrollmentLink = enrollmentLink;
	}
	public void setEnrollmentLinkWithParameter(String enrollmentLinkWithParameter) {
		this.enrollmentLinkWithParameter = enrollmentLinkWithParameter;
	}


	public boolean isiOs() {
		return iOs;
	}

	public void setiOs(boolean iOs) {
		this.iOs = iOs;
	}

	public boolean isAfwEnrollmentMgpa() {
		return afwEnrollmentMgpa;
	}

	public void setAfwEnrollmentMgpa(boolean afwEnrollmentMgpa) {
		this.afwEnrollmentMgpa = afwEnrollmentMgpa;
	}

	public StreamedContent getMacOsPolicyFile(String token) {
		// Asks the enrollment service for the macOS mobile config for the token. If the result
		// carries an error message, it logs this and returns null.
		EnrollmentHandlingService.MobileConfigResultDTO result = enrollmentHandlingService.getMobileConfig(token, OsPlatform.macos);
		if(result.getErrorMsg() != null) {
			LOGGER.info("could not create macOs policy file");
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(result.getEntity());

		// The supplier returns the same stream instance on each call, so the content is built from
		// a single in-memory stream of the config bytes.
		return DefaultStreamedContent.builder()
				.contentType("application/x-apple-aspen-config")
				.name("mac_os_config.mobileconfig")
				.stream(() -> bais)
				.build();
	}

	public boolean isSubtaskDetailView() {
		return subtaskDetailView;
	}

	public void setSubtaskDetailView(boolean subtaskDetailView) {
		this.subtaskDetailView = subtaskDetailView;
	}

	public boolean isSmSecOnlyDevice() {
		return smSecOnlyDevice;
	}

	public void setSmSecOnlyDevice(boolean smSecOnlyDevice) {
		this.smSecOnlyDevice = smSecOnlyDevice;
	}

	public String getAfwErrorCode() {
		return afwErrorCode;
	}

	public String getAfwErrorReason() {
		return afwErrorReason;
	}

	public String getAfwErrorMessage() {
		return afwErrorMessage;
	}

	public String getTeamViewerSupporterLink() {
		return teamViewerSupporterLink;
	}

	public void setTeamViewerSupporterLink(String teamViewerSupporterLink) {
		this.teamViewerSupporterLink = teamViewerSupporterLink;
	}

	public String getTeamViewerEndCustomerLink() {
		return teamViewerEndCustomerLink;
	}

	public void setTeamViewerEndCustomerLink(String teamViewerEndCustomerLink) {
		this.teamViewerEndCustomerLink = teamViewerEndCustomerLink;
	}

	public String getTeamViewerEndCustomerEmail() {
		return teamViewerEndCustomerEmail;
	}

	public void setTeamViewerEndCustomerEmail(String teamViewerEndCustomerEmail) {
		this.teamViewerEndCustomerEmail = teamViewerEndCustomerEmail;
	}

	public boolean isTeamViewerRemoteControlTransition() {
		return teamViewerRemoteControlTransition;
	}

	public void setTeamViewerRemoteControlTransition(boolean teamViewerRemoteControlTransition) {
		this.teamViewerRemoteControlTransition = teamViewerRemoteControlTransition;
	}

	public void setChrome(boolean chrome) {
		this.chrome = chrome;
	}

	public void setEnrollmentDataString(String enrollmentDataString) {
		this.enrollmentDataString = enrollmentDataString;
	}

	public String getEnrollmentDataString() {
		return enrollmentDataString;
	}

	public boolean isChrome() {
		return chrome;
	}

	public boolean isIosUserEnrollment() {
		return iosUserEnrollment;
	}

	public void setIosUserEnrollment(boolean iosUserEnrollment) {
		this.iosUserEnrollment = iosUserEnrollment;
	}
}
