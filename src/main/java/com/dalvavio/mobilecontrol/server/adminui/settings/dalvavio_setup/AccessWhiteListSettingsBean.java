/*
 * Backs a view-scoped settings page for login session timeouts, the IP whitelists of the admin UI
 * and the Ssp, and the customer preset on both login pages. init calls refreshAccessWhitelist,
 * which reads the timeouts and comma-joined whitelists from MdmSystemConfiguration into editable
 * fields. The customer lists and field modes are loaded only when isMtaWorkingInMtaAccount() is
 * true. addAdminIp and addSspIp change only the in-memory lists. Nothing is stored until
 * onSaveAccessWhitelistSettings checks rights, joins the lists back with commas, and writes
 * timeouts, whitelists, Ssp login flags and customer presets through configService and
 * mdmSystemConfiguration.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.comparators.CustomerComparator;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.customer.CustomerService;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ViewScoped
@Named("accessWhiteListSettingsBean")
public class AccessWhiteListSettingsBean extends AbstractSettingsBean implements Serializable {
	private static final long serialVersionUID = 5821979505523142134L;

	/**
	 * The logger to use.
	 */
	private static final Logger LOGGER = Logger.getLogger(AccessWhiteListSettingsBean.class);
	
	/**
	 * Returned unchanged by getIPKbaLink so the page can show it.
	 */
	private static final String NOTE_KBA = "https://dalvavio.com/kb/134807";
	
	/**
	 * addAdminIp and addSspIp never add this exact string to either list; the check is a plain
	 * string comparison.
	 */
	private static final String LOCALHOST_IP = "0.0.0.0/0";
	
	/**
	 * Modes of both login customer fields: with "none" the save stores empty presets, with
	 * "preSelected" it stores the selected customer.
	 */
	private static final String LOGIN_CUSTOMER_FIELD_MODE_NONE = "none";
	private static final String LOGIN_CUSTOMER_FIELD_MODE_PRESELECTED = "preSelected";
	
	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	private SessionInformation sessionInformation;
	
	@Inject
	private CustomerService customerService;
	
	@Inject
	private MdmSystemConfigurationService configService;
	
	/**
	 * Together with sspCustomerFieldEditable this picks one of three stored states: locked default
	 * customer, editable preselected customer, or no customer.
	 */
	protected String sspSelectedCustomerFieldMode;
	/**
	 * Transient, so it is not serialized with the view state; refreshSspSettingsPresets rebuilds
	 * it, and it stays null if that never ran.
	 */
	protected transient List<SelectItem> sspSelectableCustomers;
	protected String sspSelectedCustomer;
	/**
	 * In preSelected mode, true stores the choice as the preselected customer, which can still be
	 * changed at login, and false stores it as the locked default customer.
	 */
	protected boolean sspCustomerFieldEditable;
	protected boolean sspPasswordResetOnLoginPage;
	protected boolean sspLinkToAdminPortalOnLoginPage;
	
	protected String adminSelectedCustomerFieldMode;
	protected transient List<SelectItem> adminSelectableCustomers;
	protected String adminSelectedCustomer;
	
	/**
	 * Single input field bound to the page; cleared after every add attempt and after a save.
	 */
	private String accessWhiteListAdminIp;
	/**
	 * Working copy of the admin whitelist, kept sorted by addAdminIp and joined with commas on
	 * save.
	 */
	private List<String> accessWhiteListAdminIps;
	private String accessWhiteListSspIp;
	private List<String> accessWhiteListSspIps;
	private Long accessAdminUiSessionTimeout;
	private Long accessSspSessionTimeout;
	private List<SelectItem> accessSelectableSessionTimeouts;
	
	@Override
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		
		refreshAccessWhitelist();
	}

	/**
	 * Reloads every field from the stored configuration, discarding unsaved edits in this view.
	 */
	public void refreshAccessWhitelist() {
		LOGGER.debug("refreshAccessWhitelist()");
		
		accessAdminUiSessionTimeout = mdmSystemConfiguration.getGuiSessionTimeout();
		accessSspSessionTimeout = mdmSystemConfiguration.getSspSessionTimeout();
		accessSelectableSessionTimeouts = Utilities.generateAccessSelectableSessionTimeouts();
		
		String tmp = mdmSystemConfiguration.getGuiAccessIpWhitelist();
		// An empty or null value gives an empty list rather than splitting "" into a single empty
		// entry.
		if (StringUtils.isNotEmpty(tmp)) {
			accessWhiteListAdminIps = new ArrayList<>(Arrays.asList(tmp.split(",")));//NOSONAR
		} else {
			accessWhiteListAdminIps = new ArrayList<>();
		}
	
		tmp = mdmSystemConfiguration.getSspAccessIpWhitelist();
		if (StringUtils.isNotEmpty(tmp)) {
			accessWhiteListSspIps = new ArrayList<>(Arrays.asList(tmp.split(",")));//NOSONAR
		} else {
			accessWhiteListSspIps = new ArrayList<>();
		}
		
		// Outside this case the customer lists and modes are not loaded and keep their earlier
		// values, which are null after the first init.
		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			refreshSspSettingsPresets();
			refreshAdminSettingsPresets();
		}
	}
	
	protected void refreshSspSettingsPresets() {
		LOGGER.debug("refreshSspSettingsPresets()");
		
		List<Customer> customers;
		// If loading fails, the error is logged and shown, and the method continues with no
		// customers so the page can still render.
		try {
			customers = customerService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load customers for " + sessionInformation.obfuscateLoggedInUserName()
					+ " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			customers = new ArrayList<>();
		}

		// Sorting happens before filtering, so the select list follows CustomerComparator order.
		Collections.sort(customers, new CustomerComparator());

		sspSelectableCustomers = new ArrayList<>();
		for (Customer cust : customers) {
			// Mta customers are left out of the Ssp list; the admin list below includes every
			// customer.
			if (!cust.isMtaCustomer()) {
				// The value is the raw name, and the label swaps each double quote for two single
				// quotes, so a name a"b is shown as a''b but stored as a"b.
				sspSelectableCustomers.add(new SelectItem(cust.getName(),
						StringUtils.replace(cust.getName(), "\"", "''"), null, false, true));
			}
		}
		
		String defaultCustomer = mdmSystemConfiguration.getSspDefaultCustomer();
		String preSelectedCustomer = mdmSystemConfiguration.getSspPreselectedCustomer();
		
		// A default customer wins over a preselected one. If both are set, the default is shown
		// and the field is locked, and a later save clears the preselected value.
		if (StringUtils.isNotBlank(defaultCustomer)) {
			sspCustomerFieldEditable = false;
			sspSelectedCustomer = defaultCustomer;
			sspSelectedCustomerFieldMode = LOGIN_CUSTOMER_FIELD_MODE_PRESELECTED;
		} else if (StringUtils.isNotBlank(preSelectedCustomer)) {
			sspCustomerFieldEditable = true;
			sspSelectedCustomer = preSelectedCustomer;
			sspSelectedCustomerFieldMode = LOGIN_CUSTOMER_FIELD_MODE_PRESELECTED;
		} else {
			sspCustomerFieldEditable = true;
			sspSelectedCustomer = "";
			sspSelectedCustomerFieldMode = LOGIN_CUSTOMER_FIELD_MODE_NONE;
		}
		
		sspPasswordResetOnLoginPage = mdmSystemConfiguration.getSspPasswordResetOnLoginPage();
		sspLinkToAdminPortalOnLoginPage = mdmSystemConfiguration.getSspLinkToAdminPortalOnLoginPage();
	}
	
	/**
	 * Does the same load as refreshSspSettingsPresets for the admin login field, but without
	 * filtering and with only two modes.
	 */
	protected void refreshAdminSettingsPresets() {
		LOGGER.debug("refreshAdminSettingsPresets()");

		List<Customer> customers;
		try {
			customers = customerService.list();
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not load customers for " + sessionInformation.obfuscateLoggedInUserName()
					+ " - database error", e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			customers = new ArrayList<>();
		}

		Collections.sort(customers, new CustomerComparator());

		adminSelectableCustomers = new ArrayList<>();
		for (Customer cust : customers) {
			adminSelectableCustomers.add(new SelectItem(cust.getName(), StringUtils.replace(cust.getName(), "\"", "''"),
					null, false, true));
		}

		String preSelectedCustomer = mdmSystemConfiguration.getGuiLoginPreselectedCustomer();

		if (StringUtils.isNotBlank(preSelectedCustomer)) {
			adminSelectedCustomer = preSelectedCustomer;
			adminSelectedCustomerFieldMode = LOGIN_CUSTOMER_FIELD_MODE_PRESELECTED;
		} else {
			adminSelectedCustomer = "";
			adminSelectedCustomerFieldMode = LOGIN_CUSTOMER_FIELD_MODE_NONE;
		}
		
	}
	
	public void addAdminIp() {
		if (!LOCALHOST_IP.equals(accessWhiteListAdminIp) && !accessWhiteListAdminIps.contains(accessWhiteListAdminIp)) {
			accessWhiteListAdminIps.add(accessWhiteListAdminIp);
			Collections.sort(accessWhiteListAdminIps);
			Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
		}
		// Cleared even when the value was rejected as a duplicate.
		accessWhiteListAdminIp = "";
	}

	public void addSspIp() {
		if (!LOCALHOST_IP.equals(accessWhiteListSspIp) && !accessWhiteListSspIps.contains(accessWhiteListSspIp)) {
			accessWhiteListSspIps.add(accessWhiteListSspIp);
			Collections.sort(accessWhiteListSspIps);
			Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
		}
		accessWhiteListSspIp = "";
	}
	
	/**
	 * Only switching to "none" forces the flag to true; switching to "preSelected" keeps the
	 * current flag.
	 */
	public void onChangeSspSelectedCustomerFieldMode() {
		if (LOGIN_CUSTOMER_FIELD_MODE_NONE.equals(sspSelectedCustomerFieldMode)) {
			sspCustomerFieldEditable = true;
		}
	}
	
	public void onSaveAccessWhitelistSettings() {
		LOGGER.debug("onSaveAccessWhitelistSettings()");
		// Passes false as methodCallByUi; an unauthorized call or a non-Mta account ends the save
		// silently here.
		if (!checkUpdateAccessWhitelistTab(false)){
			return;
		}
		try {
			configService.setAdminUiSessionTimeout(accessAdminUiSessionTimeout);
			configService.setSspSessionTimeout(accessSspSessionTimeout);
			
			// The loop appends a comma after each entry, and the last one is cut off: [a, b] gives
			// "a,b," and then "a,b".
			if (CollectionUtils.isNotEmpty(accessWhiteListAdminIps)) {
				StringBuilder sb = new StringBuilder();
				for (String string : accessWhiteListAdminIps) {
					sb.append(string);
					sb.append(",");
				}
				configService.setGuiAccessIpWhitelist(sb.substring(0, sb.length() - 1));
			} else {
				// should not be null
				configService.setGuiAccessIpWhitelist("");
			}
			
			if (CollectionUtils.isNotEmpty(accessWhiteListSspIps)) {
				StringBuilder sb = new StringBuilder();
				for (String string : accessWhiteListSspIps) {
					sb.append(string);
					sb.append(",");
				}
				configService.setSspAccessIpWhitelist(sb.substring(0, sb.length() - 1));
			} else {
				// should not be null
				configService.setSspAccessIpWhitelist("");
			}
			
			// Clears the pending inputs, but the lists keep their edited contents, which now match
			// what was stored.
			accessWhiteListAdminIp = "";
			accessWhiteListSspIp = "";
			
			// Both Ssp login flags are written as strings through BooleanParser.parseStringNumber,
			// under the logged-in user name.
			mdmSystemConfiguration.setConfiguration(
					"config.ssp.resetPasswordOnLoginPage",
					BooleanParser.parseStringNumber(sspPasswordResetOnLoginPage),
					sessionInformation.getLoggedInUserName());
			mdmSystemConfiguration.setConfiguration(
					"config.ssp.linkToAdminPortalOnLoginPage",
					BooleanParser.parseStringNumber(sspLinkToAdminPortalOnLoginPage),
					sessionInformation.getLoggedInUserName());
			
			// These run last. Any exception in the try block ends the save, is logged only at
			// trace level, and shows the generic error; this method does not undo writes that
			// already ran.
			setSspDefaultCustomer();
			setAdminDefaultCustomer();
			
			Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
		} catch (Exception e) {
			LOGGER.trace(e);
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
		}
	}
	
	/**
	 * Maps the page state to two stored values: preSelected and editable stores the selection as
	 * preselected and clears the default, preSelected and locked does the reverse, and "none"
	 * clears both and resets the flag to true. Nothing happens outside an Mta account.
	 */
	protected void setSspDefaultCustomer() {
		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			if (LOGIN_CUSTOMER_FIELD_MODE_PRESELECTED.equals(sspSelectedCustomerFieldMode)) {
				if (sspCustomerFieldEditable) {
					configService.setSspDefaultCustomer("");
					
					String sspSelectedCustomerToStore = sspSelectedCustomer;
					// With no customer picked, the first entry of the sorted, non-Mta list is
					// stored; if that list is empty or null, the blank value is stored as is.
					if (StringUtils.isBlank(sspSelectedCustomerToStore) && CollectionUtils.isNotEmpty(sspSelectableCustomers)) {
						sspSelectedCustomerToStore = (String) sspSelectableCustomers.get(0).getValue();
					}
					configService.setSspPreselectedCustomer(sspSelectedCustomerToStore);
				} else {
					configService.setSspDefaultCustomer(sspSelectedCustomer);
					configService.setSspPreselectedCustomer("");
				}
			} else {
				sspCustomerFieldEditable = true;
				configService.setSspDefaultCustomer("");
				configService.setSspPreselectedCustomer("");
			}
		}
	}
	
	/**
	 * Same pattern as setSspDefaultCustomer for the single admin preset: a blank selection falls
	 * back to the first customer in the sorted full list, and "none" stores "".
	 */
	protected void setAdminDefaultCustomer() {
		if (sessionInformation.isMtaWorkingInMtaAccount()) {
			if (LOGIN_CUSTOMER_FIELD_MODE_PRESELECTED.equals(adminSelectedCustomerFieldMode)) {
				String adminSelectedCustomerToStore = adminSelectedCustomer;
				if (StringUtils.isBlank(adminSelectedCustomerToStore) && CollectionUtils.isNotEmpty(adminSelectableCustomers)) {
					adminSelectedCustomerToStore = (String) adminSelectableCustomers.get(0).getValue();
				}
				configService.setGuiLoginPreselectedCustomer(adminSelectedCustomerToStore);
			} else {
				configService.setGuiLoginPreselectedCustomer("");
			}
		}
	}

	public boolean checkUpdateAccessWhitelistTab(boolean methodCallByUi) {
		// The rights check always runs first, whatever the account state.
		boolean hasSufficientRights = SecurityUtilities.hasUserSufficientRights("EDIT_ACCESS_SETTINGS", methodCallByUi);
		return hasSufficientRights && checkShowAccessWhitelistTab(methodCallByUi);
	}

	/**
	 * methodCallByUi is not used; visibility depends only on the Mta account state.
	 */
	public boolean checkShowAccessWhitelistTab(boolean methodCallByUi) {
		return sessionInformation.isMtaWorkingInMtaAccount();
	}
	
	public boolean isAdminSelectedCustomerFieldModePreselected() {
		return LOGIN_CUSTOMER_FIELD_MODE_PRESELECTED.equals(adminSelectedCustomerFieldMode);
	}
	
	/**
	 * True exactly in preSelected mode, the only mode in which sspCustomerFieldEditable changes
	 * what the save stores.
	 */
	public boolean isSspCustomerFieldEditableEnabled() {
		return LOGIN_CUSTOMER_FIELD_MODE_PRESELECTED.equals(sspSelectedCustomerFieldMode);
	}
	
	/* Getter/Setter */

	public String getAccessWhiteListAdminIp() {
		return accessWhiteListAdminIp;
	}

	public void setAccessWhiteListAdminIp(String accessWhiteListAdminIp) {
		this.accessWhiteListAdminIp = accessWhiteListAdminIp;
	}

	public List<String> getAccessWhiteListAdminIps() {
		// Returns the live working list that the add methods change.
		return accessWhiteListAdminIps;
	}

	public void setAccessWhiteListAdminIps(List<String> accessWhiteListAdminIps) {
		// Replaces the list that addAdminIp mutates and that the save joins.
		this.accessWhiteListAdminIps = accessWhiteListAdminIps;
	}

	public String getAccessWhiteListSspIp() {
		return accessWhiteListSspIp;
	}

	public void setAccessWhiteListSspIp(String accessWhiteListSspIp) {
		this.accessWhiteListSspIp = accessWhiteListSspIp;
	}

	public List<String> getAccessWhiteListSspIps() {
		// Returns the live working list that addSspIp changes.
		return accessWhiteListSspIps;
	}

	public void setAccessWhiteListSspIps(List<String> accessWhiteListSspIps) {
		this.accessWhiteListSspIps = accessWhiteListSspIps;
	}

	public Long getAccessAdminUiSessionTimeout() {
		return accessAdminUiSessionTimeout;
	}

	public void setAccessAdminUiSessionTimeout(Long accessAdminUiSessionTimeout) {
		this.accessAdminUiSessionTimeout = accessAdminUiSessionTimeout;
	}

	public Long getAccessSspSessionTimeout() {
		return accessSspSessionTimeout;
	}

	public void setAccessSspSessionTimeout(Long accessSspSessionTimeout) {
		this.accessSspSessionTimeout = accessSspSessionTimeout;
	}

	public List<SelectItem> getAccessSelectableSessionTimeouts() {
		return accessSelectableSessionTimeouts;
	}

	public String getSspSelectedCustomerFieldMode() {
		return sspSelectedCustomerFieldMode;
	}

	public void setSspSelectedCustomerFieldMode(String sspSelectedCustomerFieldMode) {
		this.sspSelectedCustomerFieldMode = sspSelectedCustomerFieldMode;
	}

	public List<SelectItem> getSspSelectableCustomers() {
		return sspSelectableCustomers;
	}

	public String getSspSelectedCustomer() {
		return sspSelectedCustomer;
	}

	public void setSspSelectedCustomer(String sspSelectedCustomer) {
		this.sspSelectedCustomer = sspSelectedCustomer;
	}

	public boolean isSspCustomerFieldEditable() {
		return sspCustomerFieldEditable;
	}

	public void setSspCustomerFieldEditable(boolean sspCustomerFieldEditable) {
		this.sspCustomerFieldEditable = sspCustomerFieldEditable;
	}

	public boolean isSspPasswordResetOnLoginPage() {
		return sspPasswordResetOnLoginPage;
	}

	public void setSspPasswordResetOnLoginPage(boolean sspPasswordResetOnLoginPage) {
		this.sspPasswordResetOnLoginPage = sspPasswordResetOnLoginPage;
	}

	public boolean isSspLinkToAdminPortalOnLoginPage() {
		return sspLinkToAdminPortalOnLoginPage;
	}

	public void setSspLinkToAdminPortalOnLoginPage(boolean sspLinkToAdminPortalOnLoginPage) {
		this.sspLinkToAdminPortalOnLoginPage = sspLinkToAdminPortalOnLoginPage;
	}

	public String getAdminSelectedCustomerFieldMode() {
		return adminSelectedCustomerFieldMode;
	}

	public void setAdminSelectedCustomerFieldMode(String adminSelectedCustomerFieldMode) {
		this.adminSelectedCustomerFieldMode = adminSelectedCustomerFieldMode;
	}

	public List<SelectItem> getAdminSelectableCustomers() {
		return adminSelectableCustomers;
	}

	public void setAdminSelectableCustomers(List<SelectItem> adminSelectableCustomers) {
		this.adminSelectableCustomers = adminSelectableCustomers;
	}

	public String getAdminSelectedCustomer() {
		return adminSelectedCustomer;
	}

	public void setAdminSelectedCustomer(String adminSelectedCustomer) {
		this.adminSelectedCustomer = adminSelectedCustomer;
	}

	public String getIPKbaLink() {
		return NOTE_KBA;
	}

}
