/*
 * Edits an EAS account payload of a macOS profile. The form keeps domain and user apart:
 * prepareEdit splits the stored user name at its first backslash, and onSave joins them back.
 * onSave also clears whichever OAuth or password field does not apply, inserts or replaces the
 * account by payload UUID in the shared MacOsMobileConfig, sets its description and reloads the
 * config's payloads. The static removeEasAccount deletes an account by UUID.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsEasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public class EasAccountPayload {

    private static Logger LOGGER = Logger.getLogger(EasAccountPayload.class);

    protected MacOsMobileConfig mobileConfig;

    protected MacOsEasAccount tmpEasAccount;

    protected String easDomain;

    protected String easUser;

    public EasAccountPayload(MacOsMobileConfig mobileConfig, MacOsEasAccount easAccount) {
        this.mobileConfig = mobileConfig;
        this.tmpEasAccount = easAccount;
    }

    public void initDefault() {
        this.easDomain = null;
        // New accounts start with placeholder tokens for user name and email, SSL on and no
        // domain.
        this.easUser = "%_USERNAME_%";
        tmpEasAccount.setSsl(true);
        tmpEasAccount.setEMailAddress("%_EMAILADDRESS_%");
    }

    /**
     * split username in domain and username
     */
    public void prepareEdit() {
        if ((tmpEasAccount.getUserName() != null) && tmpEasAccount.getUserName().contains("\\")) {
            // Splits at the first backslash, so "CORP\jdoe" gives domain "CORP" and user "jdoe";
            // without a backslash easDomain keeps its previous value.
            int pos = tmpEasAccount.getUserName().indexOf("\\");
            easDomain = tmpEasAccount.getUserName().substring(0, pos);
            easUser = tmpEasAccount.getUserName().substring(++pos);
        } else {
            easUser = tmpEasAccount.getUserName();
        }

    }

    /**
     * Save EAS account in configuration
     * 
     * @param modifyPayload
     */
    public void onSave(boolean modifyPayload) {
        LOGGER.debug("onSaveEas()");

        // A blank domain stores the user alone; otherwise domain and user are joined with one
        // backslash, reversing prepareEdit.
        if (StringUtils.isNotBlank(easDomain)) {
            tmpEasAccount.setUserName(easDomain + "\\" + easUser);
        } else {
            tmpEasAccount.setUserName(easUser);
        }

        // OAuth accounts drop the password and other accounts get an empty sign-in URL, so only
        // the data for one sign-in method is saved.
        if (tmpEasAccount.getOauth()) {
            tmpEasAccount.setPassword(null);
        }

        if (!tmpEasAccount.getOauth()) {
            tmpEasAccount.setOauthSignInUrl("");
        }

        // Editing replaces the entry with the same UUID in place; if none matches, the list is
        // left unchanged.
        if (modifyPayload) {
            List<MacOsEasAccount> easList = this.mobileConfig.getEasAccounts();
            for (int i = 0; i < easList.size(); i++) {
                if (easList.get(i).getPayloadUUID().equals(tmpEasAccount.getPayloadUUID())) {
                    easList.set(i, tmpEasAccount);
                    break;
                }
            }
        } else {
            this.mobileConfig.addEasAccount(tmpEasAccount);
        }

        MacOsPolicyUtils.setDescriptionForEAS(tmpEasAccount);
        // Called after the account has been stored and described, so the reload includes it.
        mobileConfig.loadPayloads();
    }

    /**
     * remove EAS account
     * 
     * @param mobileConfig
     * @param payloadUuid
     */
    public static void removeEasAccount(MacOsMobileConfig mobileConfig, String payloadUuid) {
        // Index of the matching account, counted up until the loop breaks at it.
        int easToRemove = 0;
        for (MacOsEasAccount eas : mobileConfig.getEasAccounts()) {
            if (eas.getPayloadUUID().equals(payloadUuid)) {
                break;
            }
            ++easToRemove;
        }

        mobileConfig.removeEasAccount(mobileConfig.getEasAccounts().get(easToRemove));
    }

    public String getEasDomain() {
        return easDomain;
    }

    public void setEasDomain(String easDomain) {
        this.easDomain = easDomain;
    }

    public String getEasUser() {
        return easUser;
    }

    public void setEasUser(String easUser) {
        this.easUser = easUser;
    }

    public MacOsEasAccount getTmpEasAccount() {
        return tmpEasAccount;
    }

    public void setTmpEasAccount(MacOsEasAccount tmpEasAccount) {
        this.tmpEasAccount = tmpEasAccount;
    }
}
