/*
 * Backs the central export page for the current customer. On construction it checks access, loads
 * the customer and the export tree, localizes the tree and reads the stored export's progress
 * state. onExport then picks between the export dialog and the not-possible dialog.
 * onConfirmExport validates the password, derives a PBKDF2 key from it with a fresh salt and sends
 * the tree, key and salt to the export service. getFile serves the stored export data as a text
 * download, and every action re-runs checkExport before doing any work.
 */
package com.dalvavio.mobilecontrol.server.adminui.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.centralexport.AbstractCentralImportExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportService;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.model.TreeNode;

@ViewScoped
@Named("centralExportModelManager")
@Interceptors(DebugMethodCallInterceptor.class)
public class CentralExportModelManager implements Serializable {

	private static final long serialVersionUID = -2603791354509486970L;

	private static final Logger LOGGER = Logger.getLogger(CentralExportModelManager.class);

	/**
	 * Package-visible download body that getFile uses when the current customer has no stored
	 * export.
	 */
	static final String EXPORT_NOT_AVAILABLE_MSG = "Export not available";

	@Inject
	private CentralExportService centralExportService;

	@Inject
	private CentralExportImportSecurityContext securityContext;

	@Inject
	private SessionInformation sessionInformation;

	@Inject
	private SystemProperties systemProperties;

	@Inject
	private CustomerService customerService;

	@Inject
	private LocaleChanger localeChanger;

	/**
	 * Export tree from the service, shared by onExport and onConfirmExport; it is transient, so it
	 * is not part of the bean's serialized state, and it stays null when init returns early.
	 */
	private transient TreeNode root;

	/**
	 * Localized text for progressState, or the finished message built from the stored export when
	 * the state is FINISHED.
	 */
	private String progressStateMessage;

	private CentralExportProgressState progressState;

	private boolean showExportNotPossibleDialog;

	private boolean showExportDialog;

	private String password;

	private String passwordConfirm;

	private boolean exportAllowed;

	private boolean afwActive;

	private boolean depActive;

	private boolean vppActive;

	/**
	 * Returning early after a failed access check or customer lookup leaves root, progressState
	 * and the customer flags unset.
	 */
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");

		if (!checkExport()) {
			return;
		}

		Customer customer = null;

		try {
			customer = customerService.get(sessionInformation.getCurrentCustomerId(), Customer_.customerProperties);

		} catch (ObjectNotFoundException ex) {
			LOGGER.error(String.format("%s: %s",
					"could not find customer with id " + sessionInformation.getCurrentCustomerId(),
					ex.getMessage()));
			LOGGER.debug("Stacktrace of caught error", ex);

			Utilities.addGlobalMessageToContext(
					"could_not_find", FacesMessage.SEVERITY_ERROR);

			// The two branches differ only for an MTA account, which is switched back to the MTA
			// customer instead of having its session invalidated.
			if (sessionInformation.isMtaAccount()) {
				// if the mta administrator is currently in a tenant account which is already deleted
				// we redirect to the welcome page of the own account
				sessionInformation.refreshCurrentCustomer(Customer.MTA_CUSTOMER_ID);
				Utilities.navigateToPage("/content/index.xhtml");
			} else {
				Utilities.navigateToPage("/content/index.xhtml");
				FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
			}

			return;
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not find customer with id " + sessionInformation.getCurrentCustomerId() + " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return;
		}

		// Loaded only after the customer lookup succeeds, so a missing or unreadable customer
		// never gets a tree.
		this.root = centralExportService.getExportTreeModel();
		ImportExportHelper.localizeTree(root.getChildren());

		initProgressState();
		//init setting properties
		this.exportAllowed = CustomerUtils.isExportAllowed(customer);
		this.afwActive     = CustomerUtils.isAfwConfigured(customer);
		this.depActive     = CustomerUtils.isDEPtokenExists(customer);
		this.vppActive     = CustomerUtils.isVPPtokenExists(customer);
	}

	/**
	 * Grants access only if the user holds the export right, is not an MTA working in the MTA
	 * account, and the system is not the central UI; otherwise it calls rejectRequest and logs a
	 * warning.
	 */
	boolean checkExport() {
		final boolean hasRight = securityContext.hasExportRight()
				&& !sessionInformation.isMtaWorkingInMtaAccount()
				&& !this.systemProperties.isCentralUI();

		if (!hasRight) {
			securityContext.rejectRequest();

			LOGGER.warn("user does not have permission to execute this functionality");
		}

		return hasRight;
	}

	/**
	 * The state falls back to NOT_STARTED when the current customer has no export. For example, a
	 * FINISHED export gets a message built from the export itself, while a FAILED one gets the
	 * localized text of its state key.
	 */
	public void initProgressState() {
		final Optional<CentralExport> export = centralExportService.getExportForCurrentCustomer();
		if (export.isPresent()) {
			this.progressState = export.get().getProgressState();

		} else {
			this.progressState = CentralExportProgressState.NOT_STARTED;
		}

		if (CentralExportProgressState.FINISHED.equals(progressState) && export.isPresent()) {
			this.progressStateMessage = ImportExportHelper.getFinishedMessage(
					export.get(), CentralExportProgressState.FINISHED.getMessage(), localeChanger);
		} else {
			this.progressStateMessage = Utilities.getLocalizedMessage(
					progressState.getMessage());
		}
	}

	/**
	 * Check if a dialog with export should be shown.
	 * If not, the flag will be set, to show a dialog with info, why the export
	 * is currently not possible.
	 */
	public void onExport() {
		LOGGER.debug("onExport()");

		if (!checkExport()) {
			return;
		}

		// A non-null result means some tree node carries a profile error; its text is only used as
		// a flag here.
		String exportError = centralExportService.treeContainsNodeWithProfileErrorType(
				this.root.getChildren());

		if (exportError != null) {
			showExportNotPossibleDialog = true;
		} else {
			showExportDialog = true;
		}
	}

	public void onCloseExportNotPossibleDialog() {
		LOGGER.debug("onCloseExportNotPossibleUnassignedAppGroupsDialog()");

		showExportNotPossibleDialog = false;
	}

	public String onConfirmExport() {
		LOGGER.debug("onConfirmExport()");

		if (!checkExport()) {
			// Denied users are sent back to the export page instead of reaching key derivation.
			return "/content/centralexport/centralexport.xhtml?faces-redirect=true";
		}

		byte[] key = null;
		byte[] salt = null;
		try {
			// An unsaved Customer carries the fixed policy for export passwords (at least 8
			// characters, 1 digit and 1 letter), so customer password rules do not apply here.
			Customer fakeCustomer = new Customer();
			fakeCustomer.setProperty("pwdpolicy.minLength", "8");
			fakeCustomer.setProperty("pwdpolicy.minDigits", "1");
			fakeCustomer.setProperty("pwdpolicy.minLetters", "1");

			UserPasswordUtils.checkPasswordComplexity(password,
					fakeCustomer, null, false);

			// A fresh 32-byte random salt per export means the same password yields a different
			// key each time; the salt is sent with the key so the export can be keyed again from
			// the password.
			SecureRandom sr = new SecureRandom();
			salt = new byte[32];
			sr.nextBytes(salt);

			key = UserPasswordUtils.calculatePBKDF2Hash(
					password.toCharArray(), salt,
					100000);

			// The dialog flag is cleared only after a successful send; on either exception it
			// keeps its value.
			centralExportService.sendExportMessage(root, key, salt);
			showExportDialog = false;
		} catch (PasswordTooWeakException e) {
			LOGGER.debug(e.getMessage());
			Utilities.addErrorToComponent("centralExportForm:pwd1",
					"central_export_confirm_dialog_password_too_weak",
					"central_export_confirm_dialog_password_too_weak",
					FacesMessage.SEVERITY_ERROR);
			// The empty outcome skips the redirect, so the error attached to field pwd1 is shown,
			// and showExportDialog is still true.
			return "";
		} catch (MessagingException e) {
			LOGGER.debug(e.getMessage());

			Utilities.addGlobalMessageToContext(
					"general_error", FacesMessage.SEVERITY_ERROR);
			return "/content/centralexport/centralexport.xhtml?faces-redirect=true";
		} finally {
			// Runs on every path, including when the complexity check throws before key and salt
			// are assigned, so both can still be null here.
			CommonUtilities.clearByteArrays(key, salt);
		}

		return "/content/centralexport/centralexport.xhtml?faces-redirect=true";
	}

	public StreamedContent getFile() {
		LOGGER.debug("getFile()");

		// A denied request gets no content at all rather than the placeholder text.
		if (!checkExport()) {
			return null;
		}

		final Optional<CentralExport> centralExport = centralExportService.getExportForCurrentCustomer();
		String content = null;

		if (centralExport.isPresent()) {
			content = centralExport.get().getExportData();
		} else {
			content = EXPORT_NOT_AVAILABLE_MSG;
		}

		// The stored export data, or the placeholder text when none exists, is served as UTF-8
		// text/plain under a fixed file name.
		final ByteArrayInputStream bais = new ByteArrayInputStream(
				content.getBytes(StandardCharsets.UTF_8));
		return new DefaultStreamedContent(bais, "text/plain", "sophosmobile.export");
	}

	/**
	 * A download is offered only for a FINISHED export, matching the only state for which a
	 * finished message is built.
	 */
	public boolean isDownloadAvailable() {
		return CentralExportProgressState.FINISHED.equals(progressState);
	}

	/**
	 * A new export can start only from NOT_STARTED, FAILED, FINISHED or UNKNOWN; any other state,
	 * and a null state left by an early init return, gives false.
	 */
	public boolean isExportAvailable() {
		return CentralExportProgressState.NOT_STARTED.equals(progressState)
				|| CentralExportProgressState.FAILED.equals(progressState)
				|| CentralExportProgressState.FINISHED.equals(progressState)
				|| CentralExportProgressState.UNKNOWN.equals(progressState);
	}

	/**
	 * Only hides the dialog; the entered password stays in the bean.
	 */
	public void onCancelExport() {
		this.showExportDialog = false;
	}

	public TreeNode getRoot() {
		return root;
	}

	public String getProgressStateMessage() {
		return progressStateMessage;
	}

	public boolean isShowExportDialog() {
		return showExportDialog;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordConfirm() {
		return passwordConfirm;
	}

	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}

	/**
	 * The customer-derived flags can be overwritten through these setters without re-reading the
	 * customer.
	 */
	public boolean isExportAllowed() {
		return exportAllowed;
	}

	public void setExportAllowed(boolean exportAllowed) {
		this.exportAllowed = exportAllowed;
	}

	public boolean isAfwActive() {
		return afwActive;
	}

	public void setAfwActive(boolean afwActive) {
		this.afwActive = afwActive;
	}

	public boolean isDepActive() {
		return depActive;
	}

	public void setDepActive(boolean depActive) {
		this.depActive = depActive;
	}

	public boolean isVppActive() {
		return vppActive;
	}

	public void setVppActive(boolean vppActive) {
		this.vppActive = vppActive;
	}

	/**
	 * Replaces the state without updating progressStateMessage, which only initProgressState
	 * recomputes.
	 */
	public void setProgressState(CentralExportProgressState progressState) {
		this.progressState = progressState;
	}

	public CentralExportProgressState getProgressState() {
		return progressState;
	}

	/**
	 * Set by onExport when the tree has a profile error and cleared by
	 * onCloseExportNotPossibleDialog.
	 */
	public boolean isShowExportNotPossibleDialog() {
		return showExportNotPossibleDialog;
	}

}
