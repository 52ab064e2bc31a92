/*
 * Edits the customer-wide password policy: init() copies eight "pwdpolicy.*" properties from the
 * inherited customerProvider into string fields and builds fixed option lists for the dropdowns.
 * The view then reads and writes those fields through the getters and setters.
 * onSavePasswordPolicies() writes them back in one save after a rights check. If the user may also
 * update the change-password tab, it reloads this bean, makes ChangePassword reload its policies
 * and re-renders that tab, so the new rules show up at once. init() has to run before the view
 * reads any field or list.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.general;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.user.ChangePassword;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Backing Bean for the password policies settings of the logged-in user's account.
 */
@Named("passwordPoliciesSettingsBean")
@ViewScoped
public class PasswordPoliciesSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = -349193777119840090L;
    private static final Logger LOGGER = Logger.getLogger(PasswordPoliciesSettingsBean.class);

    @Inject
    private ChangePassword changePassword;

    @Inject
    private PrimeFaces primeFaces;

    /**
     * Values are kept as the raw strings stored in the customer properties and are written back
     * unchanged; nothing here parses or range-checks them.
     */
    private String pwdMinLength;
    private String pwdMinLowerCase;
    private String pwdMinUpperCase;
    private String pwdMinDigits;
    private String pwdMinSymbols;
    /**
     * pwdChangeIntervalDays has no option list in this bean.
     */
    private String pwdChangeIntervalDays;
    private String pwdHistoryLength;
    /**
     * On save, the value "-1" deletes the stored property instead of writing it.
     */
    private String pwdMaxFailedLogins;

    private List<SelectItem> pwdMinLengthItems;
    private List<SelectItem> pwdMinLowerCaseItems;
    private List<SelectItem> pwdMinUpperCaseItems;
    private List<SelectItem> pwdMinDigitItems;
    private List<SelectItem> pwdMinSymbolItems;
    private List<SelectItem> pwdHistoryLengthItems;
    private List<SelectItem> pwdMaxFailedLoginItems;

    @PostConstruct
    @Override
    public void init() {
        LOGGER.debug("init()");
        // The parent's init() runs first, before any property is read.
        super.init();

        // A property that is absent leaves its field null, and that null is what a later save
        // passes back to setProperty.
        pwdMinLength = customerProvider.getPropertyValue("pwdpolicy.minLength");
        pwdMinLowerCase = customerProvider.getPropertyValue("pwdpolicy.minLowerCase");
        pwdMinUpperCase = customerProvider.getPropertyValue("pwdpolicy.minUpperCase");
        pwdMinDigits = customerProvider.getPropertyValue("pwdpolicy.minDigits");
        pwdMinSymbols = customerProvider.getPropertyValue("pwdpolicy.minSymbols");
        pwdChangeIntervalDays = customerProvider.getPropertyValue("pwdpolicy.changeIntervalDays");
        pwdHistoryLength = customerProvider.getPropertyValue("pwdpolicy.historyLength");
        pwdMaxFailedLogins = customerProvider.getPropertyValue("pwdpolicy.maxFailedLogins");

        initPasswordPoliciesItems();
    }

    private void initPasswordPoliciesItems() {
        LOGGER.debug("initPasswordPoliciesItems()");
        // Seven options: i runs 0..6 and i + 4 gives "4" through "10". Each list is created with a
        // capacity one larger than the number of items it gets.
        int sizePwdMinLengthItems = 7;
        pwdMinLengthItems = new ArrayList<>(sizePwdMinLengthItems + 1);
        for (int i = 0; i < sizePwdMinLengthItems; i++) {
            pwdMinLengthItems.add(new SelectItem(String.valueOf(i + 4)));
        }
        // These lists each hold ten options, "1" through "10". There is no "-1" entry, so the
        // max-failed-logins list alone never produces the delete case handled on save.
        int sizePwdMinLowerCaseItems = 10;
        pwdMinLowerCaseItems = new ArrayList<>(sizePwdMinLowerCaseItems + 1);
        for (int i = 0; i < sizePwdMinLowerCaseItems; i++) {
            pwdMinLowerCaseItems.add(new SelectItem(String.valueOf(i + 1)));
        }
        int sizePwdMinUpperCaseItems = 10;
        pwdMinUpperCaseItems = new ArrayList<>(sizePwdMinUpperCaseItems + 1);
        for (int i = 0; i < sizePwdMinUpperCaseItems; i++) {
            pwdMinUpperCaseItems.add(new SelectItem(String.valueOf(i + 1)));
        }
        int sizePwdMinDigitItems = 10;
        pwdMinDigitItems = new ArrayList<>(sizePwdMinDigitItems + 1);
        for (int i = 0; i < sizePwdMinDigitItems; i++) {
            pwdMinDigitItems.add(new SelectItem(String.valueOf(i + 1)));
        }
        int sizePwdMinSymbolItems = 10;
        pwdMinSymbolItems = new ArrayList<>(sizePwdMinSymbolItems + 1);
        for (int i = 0; i < sizePwdMinSymbolItems; i++) {
            pwdMinSymbolItems.add(new SelectItem(String.valueOf(i + 1)));
        }
        int sizePwdHistoryLengthItems = 10;
        pwdHistoryLengthItems = new ArrayList<>(sizePwdHistoryLengthItems + 1);
        for (int i = 0; i < sizePwdHistoryLengthItems; i++) {
            pwdHistoryLengthItems.add(new SelectItem(String.valueOf(i + 1)));
        }
        int sizePwdMaxFailedLoginsItems = 10;
        pwdMaxFailedLoginItems = new ArrayList<>(sizePwdMaxFailedLoginsItems + 1);
        for (int i = 0; i < sizePwdMaxFailedLoginsItems; i++) {
            pwdMaxFailedLoginItems.add(new SelectItem(String.valueOf(i + 1)));
        }
    }

    /**
     * The tab is shown only when not running in cloud mode.
     */
    public boolean checkShowPasswordPoliciesTab() {
        return !isRunningInCloudMode();
    }

    /**
     * Editing needs both the UPDATE_PWDPOLICY_SETTINGS right and a visible tab; methodCallByUi is
     * handed straight to the rights check.
     */
    public boolean checkUpdatePasswordPoliciesTab(boolean methodCallByUi) {
        return SecurityUtilities.hasUserSufficientRights("UPDATE_PWDPOLICY_SETTINGS", methodCallByUi)
            && checkShowPasswordPoliciesTab();
    }

    public void onSavePasswordPolicies() {
        LOGGER.debug("onSavePasswordPolicies()");
        // The rights are checked again on the server with false, so a call without rights returns
        // quietly, with no save and no message.
        if (!checkUpdatePasswordPoliciesTab(false)) {
            return;
        }
        // All eight properties are set inside one save callback, so they are stored together.
        customerProvider.save(customer -> {
            customer.setProperty("pwdpolicy.minLength", pwdMinLength);
            customer.setProperty("pwdpolicy.minLowerCase", pwdMinLowerCase);
            customer.setProperty("pwdpolicy.minUpperCase", pwdMinUpperCase);
            customer.setProperty("pwdpolicy.minDigits", pwdMinDigits);
            customer.setProperty("pwdpolicy.minSymbols", pwdMinSymbols);
            customer.setProperty("pwdpolicy.changeIntervalDays", pwdChangeIntervalDays);
            customer.setProperty("pwdpolicy.historyLength", pwdHistoryLength);
            // Example: "-1" removes "pwdpolicy.maxFailedLogins", while "5" stores "5".
            if ("-1".equals(pwdMaxFailedLogins)) {
                customer.deleteProperty("pwdpolicy.maxFailedLogins");
            } else {
                customer.setProperty("pwdpolicy.maxFailedLogins", pwdMaxFailedLogins);
            }
        });
        // The refresh runs only if the user may update the change-password tab. init() reloads the
        // fields from the stored properties, then refreshPolicies() runs before the ajax update,
        // so the re-rendered tab shows the new policy.
        if (changePassword.checkUpdateChangePwdTab(false)) {
            init();
            changePassword.refreshPolicies();
            primeFaces.ajax().update("generalSettingsForm:generalTabView:changePasswordTab");
        }
    }

    public String getPwdMinLength() {
        return pwdMinLength;
    }

    public void setPwdMinLength(String pwdMinLength) {
        this.pwdMinLength = pwdMinLength;
    }

    public String getPwdMinLowerCase() {
        return pwdMinLowerCase;
    }

    public void setPwdMinLowerCase(String pwdMinLowerCase) {
        this.pwdMinLowerCase = pwdMinLowerCase;
    }

    public String getPwdMinUpperCase() {
        return pwdMinUpperCase;
    }

    public void setPwdMinUpperCase(String pwdMinUpperCase) {
        this.pwdMinUpperCase = pwdMinUpperCase;
    }

    public String getPwdMinDigits() {
        return pwdMinDigits;
    }

    public void setPwdMinDigits(String pwdMinDigits) {
        this.pwdMinDigits = pwdMinDigits;
    }

    public String getPwdMinSymbols() {
        return pwdMinSymbols;
    }

    public void setPwdMinSymbols(String pwdMinSymbols) {
        this.pwdMinSymbols = pwdMinSymbols;
    }

    public String getPwdChangeIntervalDays() {
        return pwdChangeIntervalDays;
    }

    public void setPwdChangeIntervalDays(String pwdChangeIntervalDays) {
        this.pwdChangeIntervalDays = pwdChangeIntervalDays;
    }

    public String getPwdHistoryLength() {
        return pwdHistoryLength;
    }

    public void setPwdHistoryLength(String pwdHistoryLength) {
        this.pwdHistoryLength = pwdHistoryLength;
    }

    public String getPwdMaxFailedLogins() {
        return pwdMaxFailedLogins;
    }

    public void setPwdMaxFailedLogins(String pwdMaxFailedLogins) {
        this.pwdMaxFailedLogins = pwdMaxFailedLogins;
    }

    /**
     * Returns the list built in init() itself, not a copy.
     */
    public List<SelectItem> getPwdMinLengthItems() {
        return pwdMinLengthItems;
    }

    public List<SelectItem> getPwdMinLowerCaseItems() {
        return pwdMinLowerCaseItems;
    }

    public List<SelectItem> getPwdMinUpperCaseItems() {
        return pwdMinUpperCaseItems;
    }

    public List<SelectItem> getPwdMinDigitItems() {
        return pwdMinDigitItems;
    }

    public List<SelectItem> getPwdMinSymbolItems() {
        return pwdMinSymbolItems;
    }

    public List<SelectItem> getPwdHistoryLengthItems() {
        return pwdHistoryLengthItems;
    }

    public List<SelectItem> getPwdMaxFailedLoginItems() {
        return pwdMaxFailedLoginItems;
    }
}
