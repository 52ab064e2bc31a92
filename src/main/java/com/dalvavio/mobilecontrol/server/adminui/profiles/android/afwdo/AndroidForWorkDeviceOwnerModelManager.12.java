package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afwdo;

import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;
import org.primefaces.model.file.UploadedFile;

/**
 * Android for Work device owner model manager. Holds the view-scoped bean's
 * state and accessors for password policy, app protection, app control,
 * Exchange ActiveSync, Wi-Fi and certificate settings, plus certificate helpers.
 */
@Named(value = "androidForWorkDeviceOwnerModelManager")
@ViewScoped
public class AndroidForWorkDeviceOwnerModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

    /**
     * Used only to log stack traces at debug level when certificate parsing fails.
     */
    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkDeviceOwnerModelManager.class);

    // definitions
    protected boolean showCodeLength;
    protected boolean showCodeComplex;
    protected boolean codeConfigured;
    protected List<SelectItem> selectablePasswordPolicyMinHistoryLength;
    protected List<SelectItem> selectablePasswordPolicyMaxFailedAttempts;
    protected boolean restrictionsConfigured;

    protected boolean appProtectionConfigured;
    protected String appProtectionPwdComplexity;
    protected List<SelectItem> selectableAppProtectionPwdComplexity;
    protected String appProtectionMaxGracePeriod;
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;

    protected boolean appControlConfigured;
    protected String appControlApp;

    protected String easDisplayName;
    protected String easEmailAddress;
    protected String easUser;
    protected String easServerPassword;
    protected String easSyncLookback;
    protected String easSyncInterval;
    protected String easSenderName;
    protected String easServerAddress;
    protected String easIdentityCertificate;
    protected boolean easUseSsl;
    protected boolean easUseTls;
    protected boolean easIsDefault;
    protected boolean easAcceptAllCertificates;
    protected boolean easAllowEmailForwarding;
    protected boolean easAllowHtmlEmail;
    protected boolean easSyncCalendar;
    protected boolean easSyncContacts;
    protected boolean easSyncTasks;
    protected boolean easSyncNotes;
    protected String easIncomingAttachmentSize;
    protected List<SelectItem> selectableEasSyncLookBacks;
    protected List<SelectItem> selectableEasSyncIntervals;
    protected List<SelectItem> selectableEasIncomingAttachmentSize;
    protected List<SelectItem> selectableEasMaxCalendarAgeFilter;
    protected List<SelectItem> selectableEasMaxEmailAgeFilter;

    protected String wifiSSID;
    protected String wifiPasswordEap;
    protected String wifiAnonymousIdentity;
    protected String wifiCaCertificate;
    protected String wifiClientCertificate;
    protected String wifiPhase2AuthType;
    protected String wifiPrivateKeyForEapTls;
    protected String wifiSecurityType;
    protected String wifiUserIdentityForEap;
    /**
     * Starts at "0" rather than null, so a WEP key index already has a value before the user picks
     * one.
     */
    protected String wifiWepKeyIndex = "0";
    protected String wifiPasswordForEap;
    protected String wifiPassword;
    /**
     * These three visibility flags start false, so the EAP, PSK/WEP password and phase 2 fields
     * stay hidden until a setter turns them on.
     */
    protected boolean showWifiEap = false;                  // show EAP settings
    protected boolean showWifiCodeForPskAndWep = false;     // show password/code for PSK/WEP
    protected boolean showWifiPhase2 = false;
    protected List<SelectItem> wifiCaCertificates;
    protected List<SelectItem> selectableWifiSecurityTypes;
    protected List<SelectItem> selectableWifiPhase2AuthType;

    protected List<SelectItem> profileClientCertificates;
    protected List<SelectItem> profileRootCertificates;
    /**
     * Holds the file from the PrimeFaces upload. It is kept alongside certificateName,
     * certificatePassword and certificateContent, which carry the matching certificate details.
     */
    protected UploadedFile uploadedFile;
    protected String certificateName;
    protected String certificatePassword;
    protected String certificateContent;

    public void setSelectablePasswordPolicyMinHistoryLength(List<SelectItem> selectablePasswordPolicyMinHistoryLength) {
        this.selectablePasswordPolicyMinHistoryLength = selectablePasswordPolicyMinHistoryLength;
    }

    /**
     * The selectable lists return the stored reference as is, so changes made through it affect
     * the same list the view reads.
     */
    public List<SelectItem> getSelectablePasswordPolicyMaxFailedAttempts() {
        return selectablePasswordPolicyMaxFailedAttempts;
    }

    public void setSelectablePasswordPolicyMaxFailedAttempts(List<SelectItem> selectablePasswordPolicyMaxFailedAttempts) {
        this.selectablePasswordPolicyMaxFailedAttempts = selectablePasswordPolicyMaxFailedAttempts;
    }

    public boolean isShowCodeLength() {
        return showCodeLength;
    }

    /**
     * Returns false for a null section and for any section whose type is not the certificate
     * profile config type. The check compares against the enum constant's toString, so the stored
     * type string has to match that text exactly.
     */
    public boolean checkShowRootCertificateTooltip(ProfileSectionExtended pse) {
        if (pse == null || !AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
            return false;
        }
        if (pse.getDetails() != null) {
            // The tooltip is shown only when the details string is exactly 63 characters long and
            // the "type" parameter is "certificate" or "pkcs12". Because && short-circuits, the
            // "type" parameter is read only after the length test passes, and it must then be
            // non-null.
            return ((pse.getDetails().length() == 63)
                    && (pse.getParameterValue("type").equals("certificate")
                    || pse.getParameterValue("type").equals("pkcs12"))
                    );
        }
        return false;
    }

    /**
     * Reads the Base64 "value" parameter of the section and returns the subject distinguished name
     * of the certificate it holds. The "value" and "type" parameters must be present, and so must
     * "password" when the type is "pkcs12"; a null section or a missing parameter throws
     * NullPointerException. On a certificate, keystore or algorithm error the stack trace is
     * logged at debug level, the user is sent to the Android profile list, and the method still
     * returns normally with dn at its initial value. IOException is not caught and reaches the
     * caller.
     */
    public String getDomainDNforCertificate(ProfileSectionExtended pse) throws IOException {

        String dn = "";

        String content = pse.getParameterValue("value");
        // Decoding works on the platform-default bytes of the string. Base64 text is plain ASCII,
        // so the charset does not change the result.
        byte[] contentByte = Base64.decodeBase64(content.getBytes());

        // The decoded bytes are wrapped in a stream so the same input serves both the PKCS12 and
        // the X.509 branch. Try-with-resources closes it on every path, including when an
        // exception is thrown.
        try (InputStream inp = new ByteArrayInputStream(contentByte)) {

            if (pse.getParameterValue("type").equals("pkcs12")) {
                // pkcs12
                String pw = pse.getParameterValue("password");

                KeyStore ks = KeyStore.getInstance("PKCS12");
                // KeyStore.load reports a wrong password as an IOException rather than a
                // KeyStoreException, so that case skips the navigation below and propagates.
                ks.load(inp, pw.toCharArray());
                Enumeration<String> aliases = ks.aliases();
                // Only the first alias is read, and the order of aliases is up to the KeyStore
                // implementation. A store with no entries makes nextElement throw
                // NoSuchElementException, which none of the catch blocks handle.
                Certificate cert = ks.getCertificate(aliases.nextElement());
                // The cast assumes the first entry holds an X.509 certificate. A different
                // certificate type would throw ClassCastException, which is not caught here.
                X509Certificate x509cert = (X509Certificate) cert;
                dn = x509cert.getSubjectX500Principal().toString();
            } else {
                // pem or der
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                // The X.509 CertificateFactory accepts both DER bytes and PEM text with BEGIN/END
                // markers. So the decoded "value" may be either form, and any type other than
                // "pkcs12" ends up here.
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inp);
                dn = cert.getSubjectX500Principal().toString();
            }

        } catch (CertificateException ce) {
            LOGGER.debug("Stacktrace of caught error", ce);
            // no valid certificate
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");

        } catch (KeyStoreException e) {
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }

        return dn;
    }

    public void setShowCodeLength(boolean showCodeLength) {
        this.showCodeLength = showCodeLength;
    }

    public boolean isShowCodeComplex() {
        return showCodeComplex;
    }

    public void setShowCodeComplex(boolean showCodeComplex) {
        this.showCodeComplex = showCodeComplex;
    }

    public boolean isCodeConfigured() {
        return codeConfigured;
    }

    public void setCodeConfigured(boolean codeConfigured) {
        this.codeConfigured = codeConfigured;
    }

    public boolean isRestrictionsConfigured() {
        return restrictionsConfigured;
    }

    public void setRestrictionsConfigured(boolean restrictionsConfigured) {
        this.restrictionsConfigured = restrictionsConfigured;
    }

    public boolean isAppProtectionConfigured() {
        return appProtectionConfigured;
    }

    public void setAppProtectionConfigured(boolean appProtectionConfigured) {
        this.appProtectionConfigured = appProtectionConfigured;
    }

    public String getAppProtectionPwdComplexity() {
        return appProtectionPwdComplexity;
    }

    public void setAppProtectionPwdComplexity(String appProtectionPwdComplexity) {
        this.appProtectionPwdComplexity = appProtectionPwdComplexity;
    }

    public List<SelectItem> getSelectableAppProtectionPwdComplexity() {
        return selectableAppProtectionPwdComplexity;
    }

    public void setSelectableAppProtectionPwdComplexity(List<SelectItem> selectableAppProtectionPwdComplexity) {
        this.selectableAppProtectionPwdComplexity = selectableAppProtectionPwdComplexity;
    }

    public String getAppProtectionMaxGracePeriod() {
        return appProtectionMaxGracePeriod;
    }

    public void setAppProtectionMaxGracePeriod(String appProtectionMaxGracePeriod) {
        this.appProtectionMaxGracePeriod = appProtectionMaxGracePeriod;
    }

    public List<SelectItem> getSelectableAppProtectionMaxGracePeriod() {
        return selectableAppProtectionMaxGracePeriod;
    }

    public void setSelectableAppProtectionMaxGracePeriod(List<SelectItem> selectableAppProtectionMaxGracePeriod) {
        this.selectableAppProtectionMaxGracePeriod = selectableAppProtectionMaxGracePeriod;
    }

    public String getEasDisplayName() {
        return easDisplayName;
    }

    public void setEasDisplayName(String easDisplayName) {
        this.easDisplayName = easDisplayName;
    }

    public String getEasEmailAddress() {
        return easEmailAddress;
    }

    public void setEasEmailAddress(String easEmailAddress) {
        this.easEmailAddress = easEmailAddress;
    }

    public String getEasUser() {
        return easUser;
    }

    public void setEasUser(String easUser) {
        this.easUser = easUser;
    }

    public String getEasServerPassword() {
        return easServerPassword;
    }

    public void setEasServerPassword(String easServerPassword) {
        this.easServerPassword = easServerPassword;
    }

    public String getEasSyncLookback() {
        return easSyncLookback;
    }

    public void setEasSyncLookback(String easSyncLookback) {
        this.easSyncLookback = easSyncLookback;
    }

    public String getEasSyncInterval() {
        return easSyncInterval;
    }

    public void setEasSyncInterval(String easSyncInterval) {
        this.easSyncInterval = easSyncInterval;
    }

    public String getEasSenderName() {
        return easSenderName;
    }

    public void setEasSenderName(String easSenderName) {
        this.easSenderName = easSenderName;
    }

    public String getEasServerAddress() {
        return easServerAddress;
    }

    public void setEasServerAddress(String easServerAddress) {
        this.easServerAddress = easServerAddress;
    }

    public String getEasIdentityCertificate() {
        return easIdentityCertificate;
    }

    public void setEasIdentityCertificate(String easIdentityCertificate) {
        this.easIdentityCertificate = easIdentityCertificate;
    }

    public boolean isEasUseSsl() {
        return easUseSsl;
    }

    public void setEasUseSsl(boolean easUseSsl) {
        this.easUseSsl = easUseSsl;
    }

    public boolean isEasUseTls() {
        return easUseTls;
    }

    public void setEasUseTls(boolean easUseTls) {
        this.easUseTls = easUseTls;
    }

    public boolean isEasIsDefault() {
        return easIsDefault;
    }

    public void setEasIsDefault(boolean easIsDefault) {
        this.easIsDefault = easIsDefault;
    }

    public boolean isEasAcceptAllCertificates() {
        return easAcceptAllCertificates;
    }

    public void setEasAcceptAllCertificates(boolean easAcceptAllCertificates) {
        this.easAcceptAllCertificates = easAcceptAllCertificates;
    }

    public List<SelectItem> getSelectableEasSyncLookBacks() {
        return selectableEasSyncLookBacks;
    }

    public void setSelectableEasSyncLookBacks(List<SelectItem> selectableEasSyncLookBacks) {
        this.selectableEasSyncLookBacks = selectableEasSyncLookBacks;
    }

    public List<SelectItem> getSelectableEasSyncIntervals() {
        return selectableEasSyncIntervals;
    }

    public void setSelectableEasSyncIntervals(List<SelectItem> selectableEasSyncIntervals) {
        this.selectableEasSyncIntervals = selectableEasSyncIntervals;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getWifiPasswordEap() {
        return wifiPasswordEap;
    }

    public void setWifiPasswordEap(String wifiPasswordEap) {
        this.wifiPasswordEap = wifiPasswordEap;
    }

    public String getWifiAnonymousIdentity() {
        return wifiAnonymousIdentity;
    }

    public void setWifiAnonymousIdentity(String wifiAnonymousIdentity) {
        this.wifiAnonymousIdentity = wifiAnonymousIdentity;
    }

    public String getWifiCaCertificate() {
        return wifiCaCertificate;
    }

    public void setWifiCaCertificate(String wifiCaCertificate) {
        this.wifiCaCertificate = wifiCaCertificate;
    }

    public String getWifiClientCertificate() {
        return wifiClientCertificate;
    }

    public void setWifiClientCertificate(String wifiClientCertificate) {
        this.wifiClientCertificate = wifiClientCertificate;
    }

    public String getWifiPhase2AuthType() {
        return wifiPhase2AuthType;
    }

    public void setWifiPhase2AuthType(String wifiPhase2AuthType) {
        this.wifiPhase2AuthType = wifiPhase2AuthType;
    }

    public String getWifiPrivateKeyForEapTls() {
        return wifiPrivateKeyForEapTls;
    }

    public void setWifiPrivateKeyForEapTls(String wifiPrivateKeyForEapTls) {
        this.wifiPrivateKeyForEapTls = wifiPrivateKeyForEapTls;
    }

    public String getWifiSecurityType() {
        return wifiSecurityType;
    }

    public void setWifiSecurityType(String wifiSecurityType) {
        this.wifiSecurityType = wifiSecurityType;
    }

    public String getWifiUserIdentityForEap() {
        return wifiUserIdentityForEap;
    }

    public void setWifiUserIdentityForEap(String wifiUserIdentityForEap) {
        this.wifiUserIdentityForEap = wifiUserIdentityForEap;
    }

    public String getWifiWepKeyIndex() {
        return wifiWepKeyIndex;
    }

    public void setWifiWepKeyIndex(String wifiWepKeyIndex) {
        this.wifiWepKeyIndex = wifiWepKeyIndex;
    }

    public String getWifiPasswordForEap() {
        return wifiPasswordForEap;
    }

    public void setWifiPasswordForEap(String wifiPasswordForEap) {
        this.wifiPasswordForEap = wifiPasswordForEap;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public List<SelectItem> getWifiCaCertificates() {
        return wifiCaCertificates;
    }

    public void setWifiCaCertificates(List<SelectItem> wifiCaCertificates) {
        this.wifiCaCertificates = wifiCaCertificates;
    }

    public List<SelectItem> getSelectableWifiSecurityTypes() {
        return selectableWifiSecurityTypes;
    }

    public void setSelectableWifiSecurityTypes(List<SelectItem> selectableWifiSecurityTypes) {
        this.selectableWifiSecurityTypes = selectableWifiSecurityTypes;
    }

    public boolean isShowWifiEap() {
        return showWifiEap;
    }

    public void setShowWifiEap(boolean showWifiEap) {
        this.showWifiEap = showWifiEap;
    }

    public boolean isShowWifiCodeForPskAndWep() {
        return showWifiCodeForPskAndWep;
    }

    public void setShowWifiCodeForPskAndWep(boolean showWifiCodeForPskAndWep) {
        this.showWifiCodeForPskAndWep = showWifiCodeForPskAndWep;
    }

    public boolean isShowWifiPhase2() {
        return showWifiPhase2;
    }

    public void setShowWifiPhase2(boolean showWifiPhase2) {
        this.showWifiPhase2 = showWifiPhase2;
    }

    public List<SelectItem> getSelectableWifiPhase2AuthType() {
        return selectableWifiPhase2AuthType;
    }

    public void setSelectableWifiPhase2AuthType(List<SelectItem> selectableWifiPhase2AuthType) {
        this.selectableWifiPhase2AuthType = selectableWifiPhase2AuthType;
    }

    public List<SelectItem> getProfileClientCertificates() {
        return profileClientCertificates;
    }

    public void setProfileClientCertificates(List<SelectItem> profileClientCertificates) {
        this.profileClientCertificates = profileClientCertificates;
    }

    public List<SelectItem> getProfileRootCertificates() {
        return profileRootCertificates;
    }

    public void setProfileRootCertificates(List<SelectItem> profileRootCertificates) {
        this.profileRootCertificates = profileRootCertificates;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public UploadedFile getUploadedFile() {
        return uploadedFile;
    }

    public void setUploadedFile(UploadedFile uploadedFile) {
        this.uploadedFile = uploadedFile;
    }

    public String getCertificateContent() {
        return certificateContent;
    }

    public void setCertificateContent(String certificateContent) {
        this.certificateContent = certificateContent;
    }

    public void setAppControlConfigured(boolean appControlConfigured) {
        this.appControlConfigured = appControlConfigured;
    }

    public String getAppControlApp() {
        return appControlApp;
    }

    public void setAppControlApp(String appControlApp) {
        this.appControlApp = appControlApp;
    }

    /**
     * The constant is on the left of equals, so a null profile type yields false instead of
     * throwing.
     */
    public boolean isContainerProfile() {
        return AndroidProfileType.CONTAINER_CONFIGURATION.equals(androidProfileType);
    }

    public boolean isEasAllowEmailForwarding() {
        return easAllowEmailForwarding;
    }

    public void setEasAllowEmailForwarding(boolean easAllowEmailForwarding) {
        this.easAllowEmailForwarding = easAllowEmailForwarding;
    }

    public boolean isEasAllowHtmlEmail() {
        return easAllowHtmlEmail;
    }

    public void setEasAllowHtmlEmail(boolean easAllowHtmlEmail) {
        this.easAllowHtmlEmail = easAllowHtmlEmail;
    }

    public boolean isEasSyncCalendar() {
        return easSyncCalendar;
    }

    public void setEasSyncCalendar(boolean easSyncCalendar) {
        this.easSyncCalendar = easSyncCalendar;
    }

    public boolean isEasSyncContacts() {
        return easSyncContacts;
    }

    public void setEasSyncContacts(boolean easSyncContacts) {
        this.easSyncContacts = easSyncContacts;
    }

    public boolean isEasSyncTasks() {
        return easSyncTasks;
    }

    public void setEasSyncTasks(boolean easSyncTasks) {
        this.easSyncTasks = easSyncTasks;
    }

    public boolean isEasSyncNotes() {
        return easSyncNotes;
    }

    public void setEasSyncNotes(boolean easSyncNotes) {
        this.easSyncNotes = easSyncNotes;
    }

    public String getEasIncomingAttachmentSize() {
        return easIncomingAttachmentSize;
    }

    public void setEasIncomingAttachmentSize(String easIncomingAttachmentSize) {
        this.easIncomingAttachmentSize = easIncomingAttachmentSize;
    }

    public List<SelectItem> getSelectableEasIncomingAttachmentSize() {
        return selectableEasIncomingAttachmentSize;
    }

    public void setSelectableEasIncomingAttachmentSize(List<SelectItem> selectableEasIncomingAttachmentSize) {
        this.selectableEasIncomingAttachmentSize = selectableEasIncomingAttachmentSize;
    }

    public List<SelectItem> getSelectableEasMaxCalendarAgeFilter() {
        return selectableEasMaxCalendarAgeFilter;
    }

    public void setSelectableEasMaxCalendarAgeFilter(List<SelectItem> selectableEasMaxCalendarAgeFilter) {
        this.selectableEasMaxCalendarAgeFilter = selectableEasMaxCalendarAgeFilter;
    }

    public List<SelectItem> getSelectableEasMaxEmailAgeFilter() {
        return selectableEasMaxEmailAgeFilter;
    }

}
