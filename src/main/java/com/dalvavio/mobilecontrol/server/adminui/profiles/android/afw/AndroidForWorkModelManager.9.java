package com.dalvavio.mobilecontrol.server.adminui.profiles.android.afw;

import com.dalvavio.mobilecontrol.android.profile.AppRuntimePermissions;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.profiles.android.AndroidProfileBaseBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.AndroidProfileConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;

@Named("androidForWorkModelManager")
@ViewScoped
public class AndroidForWorkModelManager extends AndroidProfileBaseBean
    implements Serializable, HasScepRenewalBean, PageTitle
{
    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkModelManager.class);

    protected SmcProfileContainer smcProfileContainer;

    // -----------------------------------------------------------------
    // password and app protection section
    // -----------------------------------------------------------------
    protected boolean codeConfigured;

    protected List<SelectItem> selectablePasswordType;
    protected List<SelectItem> selectablePasswordPolicyMinLength;
    protected List<SelectItem> selectablePasswordPolicyMaxInactivitiy;
    protected List<SelectItem> selectablePasswordPolicyMinLetters;
    protected List<SelectItem> selectablePasswordPolicyMinLowerCase;
    protected List<SelectItem> selectablePasswordPolicyMinNonLetter;
    protected List<SelectItem> selectablePasswordPolicyMinNumeric;
    protected List<SelectItem> selectablePasswordPolicyMinSymbol;
    protected List<SelectItem> selectablePasswordPolicyMinUpperCase;
    protected List<SelectItem> selectablePasswordPolicyMinHistoryLength;
    protected List<SelectItem> selectablePasswordPolicyMaxFailedAttempts;

    protected boolean showCodeLength;
    protected boolean showCodeComplex;

    protected boolean appProtectionConfigured;

    protected List<SelectItem> selectableAppProtectionPwdComplexity;
    protected List<SelectItem> selectableAppProtectionMaxGracePeriod;

    protected boolean appControlConfigured;


    // -----------------------------------------------------------------
    // Scep section
    // -----------------------------------------------------------------

    protected String scepAlternativeSubjectType;
    protected List<SelectItem> selectableScepAlternativeSubjectType;
    protected boolean scepAlternativeSubjectTypeNone;
    protected String scepCaCertificate;
    protected String scepChallenge;
    protected String scepCertificateAlias;
    protected String scepSubject;
    protected String scepKeySize;
    protected String scepUrl;
    protected String scepSubjectAltName;
    protected String scepSubjectAltNtUserName;
    protected boolean scepUseForKeyEncryption;
    protected boolean scepUseDigitalSignature;

    protected List<SelectItem> profileClientCertificates;
    protected List<SelectItem> profileRootCertificates;

    protected String certificateName;
    protected String certificatePassword;
    protected String certificateContent;

    protected boolean showClientCertPasswordDialog;


    // -----------------------------------------------------------------
    // restrictions section
    // -----------------------------------------------------------------

    protected boolean restrictionsConfigured;

    protected boolean restrictionsAllowCamera;

    protected boolean restrictionsAllowScreenCapture;

    protected boolean restrictionsAllowOutGoingBeam;


    protected boolean restrictionsAllowConfigVPN;

    protected boolean restrictionsAllowConfigCredentials;

    protected boolean restrictionsAllowAppsControl;

    protected boolean restrictionsAllowCrossProfileCp;

    protected boolean restrictionsAllowFingerprint;

    protected boolean restrictionsAllowTrustAgents;

    protected boolean restrictionsAllowInstallUnknownSources;

    protected boolean restrictionsAllowShareLocation;

    protected boolean restrictionsAllowWebLinkToParent;

    protected boolean restrictionsAllowDebuggingFeatures;

    protected boolean restrictionsAllowModifyAccounts;

    protected boolean restrictionsAllowUninstallApps;

    protected String restrictionsSupportMessageShort;

    protected String restrictionSupportMessageLong;


    // -----------------------------------------------------------------
    // Exchange ActiveSync section
    // -----------------------------------------------------------------

    protected List<SelectItem> selectableEasSyncLookBacks;


    protected String easDisplayName;

    protected String easEmailAddress;

    protected String easUser;

    protected String easServerPassword;

    protected String easSyncLookback;

    protected String easSenderName;


    protected String easServerAddress;

    protected String easIdentityCertificate;

    protected boolean easUseSsl;

    protected boolean easUseTls;

    protected boolean easAcceptAllCertificates;

    // -----------------------------------------------------------------
    // App runtime permissions section
    // -----------------------------------------------------------------

    protected String permissionsDefaultPermissionPolicy;

    private List<SelectItem> selectableDefaultPermissionPolicy;

    boolean appRuntimepermissionsConfigured;

    protected ArrayList<AppRuntimePermissions> appRuntimePermissions;

    private boolean showPermissionDialog;

    protected AppRuntimePermissions tmpAppRuntimePermissions;


    public void setScepAlternativeSubjectType(final String scepAlternativeSubjectType)
    {
        this.scepAlternativeSubjectType = scepAlternativeSubjectType;
    }

    public boolean isScepAlternativeSubjectTypeNone()
    {
        return scepAlternativeSubjectTypeNone;
    }

    public void setScepAlternativeSubjectTypeNone(boolean scepAlternativeSubjectTypeNone)
    {
        this.scepAlternativeSubjectTypeNone = scepAlternativeSubjectTypeNone;
    }

    public String getScepCaCertificate()
    {
        return scepCaCertificate;
    }

    public void setScepCaCertificate(final String scepCaCertificate)
    {
        this.scepCaCertificate = scepCaCertificate;
    }

    public String getScepChallenge()
    {
        return scepChallenge;
    }

    public void setScepChallenge(final String scepChallenge)
    {
        this.scepChallenge = scepChallenge;
    }

    public String getScepCertificateAlias()
    {
        return scepCertificateAlias;
    }

    public void setScepCertificateAlias(final String scepCertificateAlias)
    {
        this.scepCertificateAlias = scepCertificateAlias;
    }

    public String getScepSubject()
    {
        return scepSubject;
    }

    public void setScepSubject(final String scepSubject)
    {
        this.scepSubject = scepSubject;
    }

    public String getScepKeySize()
    {
        return scepKeySize;
    }

    public void setScepKeySize(final String scepKeySize)
    {
        this.scepKeySize = scepKeySize;
    }

    public String getScepUrl()
    {
        return scepUrl;
    }

    public void setScepUrl(final String scepUrl)
    {
        this.scepUrl = scepUrl;
    }

    public String getScepSubjectAltName()
    {
        return scepSubjectAltName;
    }

    public void setScepSubjectAltName(final String scepSubjectAltName)
    {
        this.scepSubjectAltName = scepSubjectAltName;
    }

    public String getScepSubjectAltNtUserName()
    {
        return scepSubjectAltNtUserName;
    }

    public void setScepSubjectAltNtUserName(final String scepSubjectAltNtUserName)
    {
        this.scepSubjectAltNtUserName = scepSubjectAltNtUserName;
    }

    public boolean isScepUseForKeyEncryption()
    {
        return scepUseForKeyEncryption;
    }

    public void setScepUseForKeyEncryption(final boolean scepUseForKeyEncryption)
    {
        this.scepUseForKeyEncryption = scepUseForKeyEncryption;
    }

    public boolean isScepUseDigitalSignature()
    {
        return scepUseDigitalSignature;
    }

    public void setScepUseDigitalSignature(final boolean scepUseDigitalSignature)
    {
        this.scepUseDigitalSignature = scepUseDigitalSignature;
    }

    public List<SelectItem> getProfileClientCertificates()
    {
        return profileClientCertificates;
    }

    public void setProfileClientCertificates(final List<SelectItem> profileClientCertificates)
    {
        this.profileClientCertificates = profileClientCertificates;
    }

    public List<SelectItem> getProfileRootCertificates()
    {
        return profileRootCertificates;
    }

    public void setProfileRootCertificates(final List<SelectItem> profileRootCertificates)
    {
        this.profileRootCertificates = profileRootCertificates;
    }

    public String getCertificateName()
    {
        return certificateName;
    }

    public void setCertificateName(final String certificateName)
    {
        this.certificateName = certificateName;
    }

    public String getCertificatePassword()
    {
        return certificatePassword;
    }

    public void setCertificatePassword(final String certificatePassword)
    {
        this.certificatePassword = certificatePassword;
    }

    public String getCertificateContent()
    {
        return certificateContent;
    }

    public void setCertificateContent(final String certificateContent)
    {
        this.certificateContent = certificateContent;
    }

    public boolean isCodeConfigured()
    {
        return codeConfigured;
    }

    public List<SelectItem> getSelectablePasswordType()
    {
        return selectablePasswordType;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLength()
    {
        return selectablePasswordPolicyMinLength;
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxInactivitiy()
    {
        return selectablePasswordPolicyMaxInactivitiy;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLetters()
    {
        return selectablePasswordPolicyMinLetters;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinLowerCase()
    {
        return selectablePasswordPolicyMinLowerCase;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNonLetter()
    {
        return selectablePasswordPolicyMinNonLetter;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinNumeric()
    {
        return selectablePasswordPolicyMinNumeric;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinSymbol()
    {
        return selectablePasswordPolicyMinSymbol;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinUpperCase()
    {
        return selectablePasswordPolicyMinUpperCase;
    }

    public List<SelectItem> getSelectablePasswordPolicyMinHistoryLength()
    {
        return selectablePasswordPolicyMinHistoryLength;
    }

    public List<SelectItem> getSelectablePasswordPolicyMaxFailedAttempts()
    {
        return selectablePasswordPolicyMaxFailedAttempts;
    }

    public boolean checkShowRootCertificateTooltip(ProfileSectionExtended pse)
    {
        if(pse != null && AndroidProfileConfigType.certificate.toString().equals(pse.getType()))
        {
            if(pse.getDetails() != null)
            {
                return pse.getDetails().length() == 63 && (pse.getParameterValue("type").equals("certificate") || pse.getParameterValue("type").equals("pkcs12"));
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads the subject DN of the section's Base64-encoded X.509 or PKCS12 certificate.
     * On a certificate or key store error it navigates back to the profile list.
     */
    public String getDomainDNforCertificate(ProfileSectionExtended pse) throws IOException
    {
        String dn = "";
        String content = pse.getParameterValue("value");
        byte[] contentByte = Base64.decodeBase64(content.getBytes());

        try(InputStream inp = new ByteArrayInputStream(contentByte))
        {
            if(pse.getParameterValue("type").equals("pkcs12"))
            {
                String pw = pse.getParameterValue("password");
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(inp, pw.toCharArray());
                Enumeration<String> aliases = ks.aliases();
                Certificate cert = ks.getCertificate(aliases.nextElement());
                X509Certificate x509cert = (X509Certificate) cert;
                dn = x509cert.getSubjectX500Principal().toString();
            }
            else
            {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inp);
                dn = cert.getSubjectX500Principal().toString();
            }
        }
        catch(CertificateException ce)
        {
            LOGGER.debug("Stacktrace of caught error", ce);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }
        catch(KeyStoreException e)
        {
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }
        catch(NoSuchAlgorithmException e)
        {
            LOGGER.debug("Stacktrace of caught error", e);
            Utilities.navigateToPage("/content/profiles/android/listProfiles.xhtml");
        }

        return dn;
    }

    public boolean isShowCodeLength()
    {
        return showCodeLength;
    }

    public boolean isShowCodeComplex()
    {
        return showCodeComplex;
    }

    public boolean isAppProtectionConfigured()
    {
        return appProtectionConfigured;
    }

    public List<SelectItem> getSelectableAppProtectionPwdComplexity()
    {
        return selectableAppProtectionPwdComplexity;
    }

    public List<SelectItem> getSelectableAppProtectionMaxGracePeriod()
    {
        return selectableAppProtectionMaxGracePeriod;
    }

    public boolean isAppControlConfigured()
    {
        return appControlConfigured;
    }


    public List<SelectItem> getSelectableScepAlternativeSubjectType()
    {
        return selectableScepAlternativeSubjectType;
    }

    public boolean isShowClientCertPasswordDialog()
    {
        return showClientCertPasswordDialog;
    }

    public SmcProfileContainer getSmcProfileContainer()
    {
        return smcProfileContainer;
    }

    public boolean isRestrictionsAllowCamera()
    {
        return restrictionsAllowCamera;
    }

    public void setRestrictionsAllowCamera(final boolean restrictionsAllowCamera)
    {
        this.restrictionsAllowCamera = restrictionsAllowCamera;
    }

    public boolean isRestrictionsConfigured()
    {
        return restrictionsConfigured;
    }

    public boolean isRestrictionsAllowScreenCapture()
    {
        return restrictionsAllowScreenCapture;
    }

    public void setRestrictionsAllowScreenCapture(final boolean restrictionsAllowScreenCapture)
    {
        this.restrictionsAllowScreenCapture = restrictionsAllowScreenCapture;
    }

    public boolean isRestrictionsAllowOutGoingBeam()
    {
        return restrictionsAllowOutGoingBeam;
    }

    public void setRestrictionsAllowOutGoingBeam(final boolean restrictionsAllowOutGoingBeam)
    {
        this.restrictionsAllowOutGoingBeam = restrictionsAllowOutGoingBeam;
    }

    public boolean isRestrictionsAllowConfigVPN()
    {
        return restrictionsAllowConfigVPN;
    }

    public void setRestrictionsAllowConfigVPN(final boolean restrictionsAllowConfigVPN)
    {
        this.restrictionsAllowConfigVPN = restrictionsAllowConfigVPN;
    }

    public boolean isRestrictionsAllowConfigCredentials()
    {
        return restrictionsAllowConfigCredentials;
    }

    public void setRestrictionsAllowConfigCredentials(final boolean restrictionsAllowConfigCredentials)
    {
        this.restrictionsAllowConfigCredentials = restrictionsAllowConfigCredentials;
    }

    public boolean isRestrictionsAllowAppsControl()
    {
        return restrictionsAllowAppsControl;
    }

    public void setRestrictionsAllowAppsControl(final boolean restrictionsAllowAppsControl)
    {
        this.restrictionsAllowAppsControl = restrictionsAllowAppsControl;
    }

    public boolean isRestrictionsAllowCrossProfileCp()
    {
        return restrictionsAllowCrossProfileCp;
    }

    public void setRestrictionsAllowCrossProfileCp(final boolean restrictionsAllowCrossProfileCp)
    {
        this.restrictionsAllowCrossProfileCp = restrictionsAllowCrossProfileCp;
    }

    public boolean isRestrictionsAllowFingerprint()
    {
        return restrictionsAllowFingerprint;
    }

    public void setRestrictionsAllowFingerprint(final boolean restrictionsAllowFingerprint)
    {
        this.restrictionsAllowFingerprint = restrictionsAllowFingerprint;
    }

    public boolean isRestrictionsAllowTrustAgents()
    {
        return restrictionsAllowTrustAgents;
    }

    public void setRestrictionsAllowTrustAgents(final boolean restrictionsAllowTrustAgents)
    {
        this.restrictionsAllowTrustAgents = restrictionsAllowTrustAgents;
    }

    public boolean isRestrictionsAllowInstallUnknownSources()
    {
        return restrictionsAllowInstallUnknownSources;
    }

    public void setRestrictionsAllowInstallUnknownSources(final boolean restrictionsAllowInstallUnknownSources)
    {
        this.restrictionsAllowInstallUnknownSources = restrictionsAllowInstallUnknownSources;
    }

    public boolean isRestrictionsAllowShareLocation()
    {
        return restrictionsAllowShareLocation;
    }

    public void setRestrictionsAllowShareLocation(final boolean restrictionsAllowShareLocation)
    {
        this.restrictionsAllowShareLocation = restrictionsAllowShareLocation;
    }

    public boolean isRestrictionsAllowWebLinkToParent()
    {
        return restrictionsAllowWebLinkToParent;
    }

    public void setRestrictionsAllowWebLinkToParent(final boolean restrictionsAllowWebLinkToParent)
    {
        this.restrictionsAllowWebLinkToParent = restrictionsAllowWebLinkToParent;
    }

    public boolean isRestrictionsAllowDebuggingFeatures()
    {
        return restrictionsAllowDebuggingFeatures;
    }

    public void setRestrictionsAllowDebuggingFeatures(final boolean restrictionsAllowDebuggingFeatures)
    {
        this.restrictionsAllowDebuggingFeatures = restrictionsAllowDebuggingFeatures;
    }

    public boolean isRestrictionsAllowModifyAccounts()
    {
        return restrictionsAllowModifyAccounts;
    }

    public void setRestrictionsAllowModifyAccounts(final boolean restrictionsAllowModifyAccounts)
    {
        this.restrictionsAllowModifyAccounts = restrictionsAllowModifyAccounts;
    }

    public boolean isRestrictionsAllowUninstallApps()
    {
        return restrictionsAllowUninstallApps;
    }

    public void setRestrictionsAllowUninstallApps(final boolean restrictionsAllowUninstallApps)
    {
        this.restrictionsAllowUninstallApps = restrictionsAllowUninstallApps;
    }

    public String getRestrictionsSupportMessageShort()
    {
        return restrictionsSupportMessageShort;
    }

    public void setRestrictionsSupportMessageShort(final String restrictionsSupportMessageShort)
    {
        this.restrictionsSupportMessageShort = restrictionsSupportMessageShort;
    }

    public String getRestrictionSupportMessageLong()
    {
        return restrictionSupportMessageLong;
    }

    public void setRestrictionSupportMessageLong(final String restrictionSupportMessageLong)
    {
        this.restrictionSupportMessageLong = restrictionSupportMessageLong;
    }

    public void setRestrictionsConfigured(final boolean restrictionsConfigured)
    {
        this.restrictionsConfigured = restrictionsConfigured;
    }

    public List<SelectItem> getSelectableDefaultPermissionPolicy()
    {
        return selectableDefaultPermissionPolicy;
    }

    public String getEasDisplayName()
    {
        return easDisplayName;
    }

    public void setEasDisplayName(final String easDisplayName)
    {
        this.easDisplayName = easDisplayName;
    }

    public String getEasEmailAddress()
    {
        return easEmailAddress;
    }

    public void setEasEmailAddress(final String easEmailAddress)
    {
        this.easEmailAddress = easEmailAddress;
    }

    public String getEasUser()
    {
        return easUser;
    }

    public void setEasUser(final String easUser)
    {
        this.easUser = easUser;
    }

    public String getEasServerPassword()
    {
        return easServerPassword;
    }

    public void setEasServerPassword(final String easServerPassword)
    {
        this.easServerPassword = easServerPassword;
    }

    public String getEasSyncLookback()
    {
        return easSyncLookback;
    }

    public void setEasSyncLookback(final String easSyncLookback)
    {
        this.easSyncLookback = easSyncLookback;
    }

    public String getEasSenderName()
    {
        return easSenderName;
    }

    public void setEasSenderName(final String easSenderName)
    {
        this.easSenderName = easSenderName;
    }

    public String getEasServerAddress()
    {
        return easServerAddress;
    }

    public void setEasServerAddress(final String easServerAddress)
    {
        this.easServerAddress = easServerAddress;
    }

    public String getEasIdentityCertificate()
    {
        return easIdentityCertificate;
    }

    public void setEasIdentityCertificate(final String easIdentityCertificate)
    {
        this.easIdentityCertificate = easIdentityCertificate;
    }

    public boolean isEasUseSsl()
    {
        return easUseSsl;
    }

    public void setEasUseSsl(final boolean easUseSsl)
    {
        this.easUseSsl = easUseSsl;
    }

    public boolean isEasUseTls()
    {
        return easUseTls;
    }

    public void setEasUseTls(final boolean easUseTls)
    {
        this.easUseTls = easUseTls;
    }

    public boolean isEasAcceptAllCertificates()
    {
        return easAcceptAllCertificates;
    }

    public void setEasAcceptAllCertificates(final boolean easAcceptAllCertificates)
    {
        this.easAcceptAllCertificates = easAcceptAllCertificates;
    }

    public List<SelectItem> getSelectableEasSyncLookBacks()
    {
        return selectableEasSyncLookBacks;
    }

    public void setSelectableEasSyncLookBacks(final List<SelectItem> selectableEasSyncLookBacks)
    {
        this.selectableEasSyncLookBacks = selectableEasSyncLookBacks;
    }

    public boolean isAppRuntimepermissionsConfigured()
    {
        return appRuntimepermissionsConfigured;
    }

    public void setAppRuntimepermissionsConfigured(final boolean appRuntimepermissionsConfigured)
    {
        this.appRuntimepermissionsConfigured = appRuntimepermissionsConfigured;
    }

    public boolean isShowPermissionDialog()
    {
        return showPermissionDialog;
    }

    public void setShowPermissionDialog(final boolean showPermissionDialog)
    {
        this.showPermissionDialog = showPermissionDialog;
    }

    public AppRuntimePermissions getTmpAppRuntimePermissions()
    {
        return tmpAppRuntimePermissions;
    }

    public void setTmpAppRuntimePermissions(final AppRuntimePermissions tmpAppRuntimePermissions)
    {
        this.tmpAppRuntimePermissions = tmpAppRuntimePermissions;
    }

    public String getPermissionsDefaultPermissionPolicy()
    {
        return permissionsDefaultPermissionPolicy;
    }

    public void setPermissionsDefaultPermissionPolicy(final String permissionsDefaultPermissionPolicy)
    {
        this.permissionsDefaultPermissionPolicy = permissionsDefaultPermissionPolicy;
    }

    public List<AppRuntimePermissions> getAppRuntimePermissions()
    {
        return appRuntimePermissions;
    }

}
