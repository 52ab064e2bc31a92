package com.dalvavio.mobilecontrol.server.adminui.profiles.android;
import com.dalvavio.mobilecontrol.server.adminui.profiles.HasScepRenewalBean;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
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
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;
import org.primefaces.model.file.UploadedFile;

/**
 * View-scoped JSF backing bean for the Android profile editor. It exposes one flat set of
 * properties to the pages. Some of these it stores itself, such as app control, VPN display flags,
 * certificate lists and the certificate upload form. The restriction, Wi-Fi and Exchange
 * ActiveSync properties are passed through to the injected helper beans. It implements
 * Serializable because a view-scoped bean is passivation-capable and must be serializable.
 */
@Named("androidProfileModelManager")
@ViewScoped
public class AndroidProfileModelManager extends AndroidProfileBaseBean implements Serializable, HasScepRenewalBean, PageTitle {

	/**
	 * Caught certificate errors are logged at debug level only, so they do not appear at default
	 * log levels.
	 */
	private static final Logger LOGGER = Logger.getLogger(AndroidProfileModelManager.class);

	/**
	 * The restrictions helper holds all standard and premium restriction flags, the storage
	 * encryption flag and the selected KNOX list.
	 */
	@Inject
	private AndroidProfileRestrictionsBean restrictionsBean;
	@Inject
	private AndroidProfileWifiBean wifiBean;
	@Inject
	private AndroidProfileEasBean easBean;

	/**
	 * The fields below are stored on this bean itself and stay for the lifetime of the view.
	 */
	protected boolean appControlConfigured;
	protected String appControlApp;
	protected List<SelectItem> selectableVpnCiscoCertTypes;
	protected String vpnCiscoCertType;
	protected boolean showVpnUsername;
	protected boolean showVpnIpsecPsk;
	protected List<SelectItem> profileClientCertificates;
	protected List<SelectItem> profileRootCertificates;

	/**
	 * The upload fields hold the pending certificate file, name, password and content between
	 * requests within the same view.
	 */
	protected UploadedFile uploadedFile;
	protected String certificateName;
	protected String certificatePassword;
	protected String certificateContent;
	/**
	 * Controls whether the client certificate password dialog is shown. This is a local field even
	 * though its accessors sit among the delegating ones.
	 */
	protected boolean showClientCertPasswordDialog;

	public void setShowVpnUsername(boolean showVpnUsername) {
		this.showVpnUsername = showVpnUsername;
	}

	public boolean isShowVpnIpsecPsk() {
		return showVpnIpsecPsk;
	}

	/**
	 * True only for a section of the certificate config type whose details are exactly 63
	 * characters long and whose "type" parameter is "certificate" or "pkcs12". A null section, a
	 * null details value or any other section type gives false.
	 */
	public boolean checkShowRootCertificateTooltip(ProfileSectionExtended pse) {
		if (pse != null && AndroidProfileConfigType.certificate.toString().equals(pse.getType())) {
			if (pse.getDetails() != null) {
				return ((pse.getDetails().length() == 63) && (pse.getParameterValue("type").equals("certificate") ||
						pse.getParameterValue("type").equals("pkcs12")));
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Reads the certificate stored Base64-encoded in the section's "value" parameter and returns
	 * its subject distinguished name. A "pkcs12" type is opened as a PKCS12 keystore with the
	 * section's "password" parameter; any other type is parsed as a single X.509 certificate.
	 * Certificate, keystore and algorithm errors are logged, the user is sent back to the Android
	 * profile list, and the method returns an empty string. IOException is not caught and reaches
	 * the caller; KeyStore.load also reports a wrong password this way.
	 */
	public String getDomainDNforCertificate(ProfileSectionExtended pse) throws IOException {
		String dn = "";
		String content = pse.getParameterValue("value");
		// The content is decoded from its bytes with commons-codec, so the stored value must be
		// Base64 text.
		byte[] contentByte = Base64.decodeBase64(content.getBytes());

		// Try-with-resources closes the stream on every path, including the caught exceptions.
		try (InputStream inp = new ByteArrayInputStream(contentByte);) {
			if (pse.getParameterValue("type").equals("pkcs12")) {
				String pw = pse.getParameterValue("password");
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(inp, pw.toCharArray());
				// Only the first alias the keystore enumerates is used, so the keystore must hold
				// at least one entry. In a store with several entries, the DN comes from whichever
				// one it lists first.
				Enumeration<String> aliases = ks.aliases();
				Certificate cert = ks.getCertificate(aliases.nextElement());
				// The cast assumes the entry holds an X.509 certificate, which is the usual case
				// for PKCS12.
				X509Certificate x509cert = (X509Certificate) cert;
				dn = x509cert.getSubjectX500Principal().toString();
			} else {
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				// generateCertificate reads just one certificate from the stream. If the stream
				// holds more, the ones after it are ignored.
				X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inp);
				dn = cert.getSubjectX500Principal().toString();
			}
		} catch (CertificateException ce) {
			LOGGER.debug("Stacktrace of caught error", ce);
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

	public void setShowVpnIpsecPsk(boolean showVpnIpsecPsk) {
		this.showVpnIpsecPsk = showVpnIpsecPsk;
	}

	public String getVpnCiscoCertType() {
		return vpnCiscoCertType;
	}

	public void setVpnCiscoCertType(String vpnCiscoCertType) {
		this.vpnCiscoCertType = vpnCiscoCertType;
	}

	public List<SelectItem> getSelectableVpnCiscoCertTypes() {
		return selectableVpnCiscoCertTypes;
	}

	public void setSelectableVpnCiscoCertTypes(List<SelectItem> selectableVpnCiscoCertTypes) {
		this.selectableVpnCiscoCertTypes = selectableVpnCiscoCertTypes;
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

	// CHECKSTYLE:OFF
	// Most of the following methods delegate to the helper beans.

	public boolean isAppControlConfigured() {
		// App control state is kept here and is not delegated, unlike the properties that follow.
		return appControlConfigured;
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
	 * Restriction accessors keep no state here. Each read and write goes to restrictionsBean, so
	 * both beans always see the same value.
	 */
	public boolean isRestrictionsAllowOTAUpgrade() {
		return restrictionsBean.isRestrictionsAllowOTAUpgrade();
	}

	public void setRestrictionsAllowOTAUpgrade(boolean restrictionsAllowOTAUpgrade) {
		restrictionsBean.setRestrictionsAllowOTAUpgrade(restrictionsAllowOTAUpgrade);
	}

	public boolean isRestrictionsAllowVideoRecording() {
		return restrictionsBean.isRestrictionsAllowVideoRecording();
	}

	public void setRestrictionsAllowVideoRecording(boolean restrictionsAllowVideoRecording) {
		restrictionsBean.setRestrictionsAllowVideoRecording(restrictionsAllowVideoRecording);
	}

	public boolean isRestrictionsAllowActivationLock() {
		return restrictionsBean.isRestrictionsAllowActivationLock();
	}

	public void setRestrictionsAllowActivationLock(boolean restrictionsAllowActivationLock) {
		restrictionsBean.setRestrictionsAllowActivationLock(restrictionsAllowActivationLock);
	}

	public boolean isRestrictionsAllowAirplaneMode() {
		return restrictionsBean.isRestrictionsAllowAirplaneMode();
	}

	public void setRestrictionsAllowAirplaneMode(boolean restrictionsAllowAirplaneMode) {
		restrictionsBean.setRestrictionsAllowAirplaneMode(restrictionsAllowAirplaneMode);
	}

	public boolean isRestrictionsAllowAndroidBeam() {
		return restrictionsBean.isRestrictionsAllowAndroidBeam();
	}

	public void setRestrictionsAllowAndroidBeam(boolean restrictionsAllowAndroidBeam) {
		restrictionsBean.setRestrictionsAllowAndroidBeam(restrictionsAllowAndroidBeam);
	}

	public boolean isRestrictionsAllowAudioRecording() {
		return restrictionsBean.isRestrictionsAllowAudioRecording();
	}

	public void setRestrictionsAllowAudioRecording(boolean restrictionsAllowAudioRecording) {
		restrictionsBean.setRestrictionsAllowAudioRecording(restrictionsAllowAudioRecording);
	}

	public boolean isRestrictionsAllowDeveloperMode() {
		return restrictionsBean.isRestrictionsAllowDeveloperMode();
	}

	public void setRestrictionsAllowDeveloperMode(boolean restrictionsAllowDeveloperMode) {
		restrictionsBean.setRestrictionsAllowDeveloperMode(restrictionsAllowDeveloperMode);
	}

	public boolean isRestrictionsAllowFastEncryption() {
		return restrictionsBean.isRestrictionsAllowFastEncryption();
	}

	public void setRestrictionsAllowFastEncryption(boolean restrictionsAllowFastEncryption) {
		restrictionsBean.setRestrictionsAllowFastEncryption(restrictionsAllowFastEncryption);
	}

	public boolean isRestrictionsAllowFirmwareRecovery() {
		return restrictionsBean.isRestrictionsAllowFirmwareRecovery();
	}

	public void setRestrictionsAllowFirmwareRecovery(boolean restrictionsAllowFirmwareRecovery) {
		restrictionsBean.setRestrictionsAllowFirmwareRecovery(restrictionsAllowFirmwareRecovery);
	}

	public boolean isRestrictionsAllowGoogleAccountsAutoSync() {
		return restrictionsBean.isRestrictionsAllowGoogleAccountsAutoSync();
	}

	public void setRestrictionsAllowGoogleAccountsAutoSync(boolean restrictionsAllowGoogleAccountsAutoSync) {
		restrictionsBean.setRestrictionsAllowGoogleAccountsAutoSync(restrictionsAllowGoogleAccountsAutoSync);
	}

	public boolean isRestrictionsAllowSBeam() {
		return restrictionsBean.isRestrictionsAllowSBeam();
	}

	public void setRestrictionsAllowSBeam(boolean restrictionsAllowSBeam) {
		restrictionsBean.setRestrictionsAllowSBeam(restrictionsAllowSBeam);
	}

	public boolean isRestrictionsAllowSDCardMove() {
		return restrictionsBean.isRestrictionsAllowSDCardMove();
	}

	public void setRestrictionsAllowSDCardMove(boolean restrictionsAllowSDCardMove) {
		restrictionsBean.setRestrictionsAllowSDCardMove(restrictionsAllowSDCardMove);
	}

	public boolean isRestrictionsAllowSDCardWrite() {
		return restrictionsBean.isRestrictionsAllowSDCardWrite();
	}

	public void setRestrictionsAllowSDCardWrite(boolean restrictionsAllowSDCardWrite) {
		restrictionsBean.setRestrictionsAllowSDCardWrite(restrictionsAllowSDCardWrite);
	}

	public boolean isRestrictionsAllowSVoice() {
		return restrictionsBean.isRestrictionsAllowSVoice();
	}

	public void setRestrictionsAllowSVoice(boolean restrictionsAllowSVoice) {
		restrictionsBean.setRestrictionsAllowSVoice(restrictionsAllowSVoice);
	}

	public boolean isRestrictionsAllowShareList() {
		return restrictionsBean.isRestrictionsAllowShareList();
	}

	public void setRestrictionsAllowShareList(boolean restrictionsAllowShareList) {
		restrictionsBean.setRestrictionsAllowShareList(restrictionsAllowShareList);
	}

	public boolean isRestrictionsAllowUserMobileDataLimit() {
		return restrictionsBean.isRestrictionsAllowUserMobileDataLimit();
	}

	public void setRestrictionsAllowUserMobileDataLimit(boolean restrictionsAllowUserMobileDataLimit) {
		restrictionsBean.setRestrictionsAllowUserMobileDataLimit(restrictionsAllowUserMobileDataLimit);
	}

	public boolean isRestrictionsAllowVpn() {
		return restrictionsBean.isRestrictionsAllowVpn();
	}

	public void setRestrictionsAllowVpn(boolean restrictionsAllowVpn) {
		restrictionsBean.setRestrictionsAllowVpn(restrictionsAllowVpn);
	}

	public boolean isRestrictionsAllowWallpaperChange() {
		return restrictionsBean.isRestrictionsAllowWallpaperChange();
	}

	public void setRestrictionsAllowWallpaperChange(boolean restrictionsAllowWallpaperChange) {
		restrictionsBean.setRestrictionsAllowWallpaperChange(restrictionsAllowWallpaperChange);
	}

	public boolean isRestrictionsAllowWifiDirect() {
		return restrictionsBean.isRestrictionsAllowWifiDirect();
	}

	public void setRestrictionsAllowWifiDirect(boolean restrictionsAllowWifiDirect) {
		restrictionsBean.setRestrictionsAllowWifiDirect(restrictionsAllowWifiDirect);
	}

	public boolean isRestrictionsAllowMicrophone() {
		return restrictionsBean.isRestrictionsAllowMicrophone();
	}

	public void setRestrictionsAllowMicrophone(boolean restrictionsAllowMicrophone) {
		restrictionsBean.setRestrictionsAllowMicrophone(restrictionsAllowMicrophone);
	}

	public boolean isRestrictionsAllowMockLocation() {
		return restrictionsBean.isRestrictionsAllowMockLocation();
	}

	public void setRestrictionsAllowMockLocation(boolean restrictionsAllowMockLocation) {
		restrictionsBean.setRestrictionsAllowMockLocation(restrictionsAllowMockLocation);
	}

	public boolean isRestrictionsAllowTethering() {
		return restrictionsBean.isRestrictionsAllowTethering();
	}

	public void setRestrictionsAllowTethering(boolean restrictionsAllowTethering) {
		restrictionsBean.setRestrictionsAllowTethering(restrictionsAllowTethering);
	}

	public boolean isRestrictionsAllowUsbMediaPlayer() {
		return restrictionsBean.isRestrictionsAllowUsbMediaPlayer();
	}

	public void setRestrictionsAllowUsbMediaPlayer(boolean restrictionsAllowUsbMediaPlayer) {
		restrictionsBean.setRestrictionsAllowUsbMediaPlayer(restrictionsAllowUsbMediaPlayer);
	}

	public boolean isRestrictionsEnforceKeypad() {
		return restrictionsBean.isRestrictionsEnforceKeypad();
	}

	public void setRestrictionsEnforceKeypad(boolean restrictionsEnforceKeypad) {
		restrictionsBean.setRestrictionsEnforceKeypad(restrictionsEnforceKeypad);
	}

	public boolean isRestrictionsAllowAccountAddition() {
		return restrictionsBean.isRestrictionsAllowAccountAddition();
	}

	public void setRestrictionsAllowAccountAddition(boolean restrictionsAllowAccountAddition) {
		restrictionsBean.setRestrictionsAllowAccountAddition(restrictionsAllowAccountAddition);
	}

	/**
	 * Exchange ActiveSync accessors read and write easBean directly. The attachment size is
	 * handled as a String, matching the helper's type.
	 */
	public boolean isEasAllowEmailForwarding() {
		return easBean.isEasAllowEmailForwarding();
	}

	public void setEasAllowEmailForwarding(boolean easAllowEmailForwarding) {
		easBean.setEasAllowEmailForwarding(easAllowEmailForwarding);
	}

	public boolean isEasAllowHtmlEmail() {
		return easBean.isEasAllowHtmlEmail();
	}

	public void setEasAllowHtmlEmail(boolean easAllowHtmlEmail) {
		easBean.setEasAllowHtmlEmail(easAllowHtmlEmail);
	}

	public boolean isEasSyncCalendar() {
		return easBean.isEasSyncCalendar();
	}

	public void setEasSyncCalendar(boolean easSyncCalendar) {
		easBean.setEasSyncCalendar(easSyncCalendar);
	}

	public boolean isEasSyncContacts() {
		return easBean.isEasSyncContacts();
	}

	public void setEasSyncContacts(boolean easSyncContacts) {
		easBean.setEasSyncContacts(easSyncContacts);
	}

	public boolean isEasSyncTasks() {
		return easBean.isEasSyncTasks();
	}

	public void setEasSyncTasks(boolean easSyncTasks) {
		easBean.setEasSyncTasks(easSyncTasks);
	}

	public boolean isEasSyncNotes() {
		return easBean.isEasSyncNotes();
	}

	public void setEasSyncNotes(boolean easSyncNotes) {
		easBean.setEasSyncNotes(easSyncNotes);
	}

	public String getEasIncomingAttachmentSize() {
		return easBean.getEasIncomingAttachmentSize();
	}

	public void setEasIncomingAttachmentSize(String easIncomingAttachmentSize) {
		easBean.setEasIncomingAttachmentSize(easIncomingAttachmentSize);
	}

	/**
	 * The selectable option lists also belong to easBean. Setting them here replaces that bean's
	 * list.
	 */
	public List<SelectItem> getSelectableEasIncomingAttachmentSize() {
		return easBean.getSelectableEasIncomingAttachmentSize();
	}

	public void setSelectableEasIncomingAttachmentSize(List<SelectItem> selectableEasIncomingAttachmentSize) {
		easBean.setSelectableEasIncomingAttachmentSize(selectableEasIncomingAttachmentSize);
	}

	public List<SelectItem> getSelectableEasMaxCalendarAgeFilter() {
		return easBean.getSelectableEasMaxCalendarAgeFilter();
	}

	public void setSelectableEasMaxCalendarAgeFilter(List<SelectItem> selectableEasMaxCalendarAgeFilter) {
		easBean.setSelectableEasMaxCalendarAgeFilter(selectableEasMaxCalendarAgeFilter);
	}

	public List<SelectItem> getSelectableEasMaxEmailAgeFilter() {
		return easBean.getSelectableEasMaxEmailAgeFilter();
	}

	public void setSelectableEasMaxEmailAgeFilter(List<SelectItem> selectableEasMaxEmailAgeFilter) {
		easBean.setSelectableEasMaxEmailAgeFilter(selectableEasMaxEmailAgeFilter);
	}

	public List<SelectItem> getSelectableEasPastDaysToSync() {
		return easBean.getSelectableEasPastDaysToSync();
	}

	public void setSelectableEasPastDaysToSync(List<SelectItem> selectableEasPastDaysToSync) {
		easBean.setSelectableEasPastDaysToSync(selectableEasPastDaysToSync);
	}

	/**
	 * Wi-Fi accessors read and write wifiBean directly. This includes the client certificate
	 * availability flag and the PEAP phase 2 options.
	 */
	public boolean isShowPhase2ForEapPeap() {
		return wifiBean.isShowPhase2ForEapPeap();
	}

	public void setShowPhase2ForEapPeap(boolean showPhase2ForEapPeap) {
		wifiBean.setShowPhase2ForEapPeap(showPhase2ForEapPeap);
	}

	public boolean isClientCertificateAvailable() {
		return wifiBean.isClientCertificateAvailable();
	}

	public void setClientCertificateAvailable(boolean clientCertificateAvailable) {
		wifiBean.setClientCertificateAvailable(clientCertificateAvailable);
	}

	public List<SelectItem> getSelectableWifiPhase2EapPeapAuthType() {
		return wifiBean.getSelectableWifiPhase2EapPeapAuthType();
	}

	public void setSelectableWifiPhase2EapPeapAuthType(List<SelectItem> selectableWifiPhase2EapPeapAuthType) {
		wifiBean.setSelectableWifiPhase2EapPeapAuthType(selectableWifiPhase2EapPeapAuthType);
	}

	/**
	 * KNOX delegation methods
	 **/

	public boolean isPremiumRestrictionsConfigured() {
		// The premium restriction flags live in restrictionsBean alongside the standard
		// restrictions. This bean holds no copy of them.
		return restrictionsBean.isPremiumRestrictionsConfigured();
	}

	public void setPremiumRestrictionsConfigured(boolean premiumRestrictionsConfigured) {
		restrictionsBean.setPremiumRestrictionsConfigured(premiumRestrictionsConfigured);
	}

	public boolean isPremiumRestrictionsAllowFirmwareAutoUpdate() {
		return restrictionsBean.isPremiumRestrictionsAllowFirmwareAutoUpdate();
	}

	public void setPremiumRestrictionsAllowFirmwareAutoUpdate(boolean premiumRestrictionsAllowFirmwareAutoUpdate) {
		restrictionsBean.setPremiumRestrictionsAllowFirmwareAutoUpdate(premiumRestrictionsAllowFirmwareAutoUpdate);
	}

	public boolean isPremiumRestrictionsEnableODETrustedBootVerification() {
		return restrictionsBean.isPremiumRestrictionsEnableODETrustedBootVerification();
	}

	public void setPremiumRestrictionsEnableODETrustedBootVerification(boolean premiumRestrictionsEnableODETrustedBootVerification) {
		restrictionsBean.setPremiumRestrictionsEnableODETrustedBootVerification(premiumRestrictionsEnableODETrustedBootVerification);
	}

	public boolean isPremiumRestrictionsPreventAdminInstallation() {
		return restrictionsBean.isPremiumRestrictionsPreventAdminInstallation();
	}

	public void setPremiumRestrictionsPreventAdminInstallation(boolean premiumRestrictionsPreventAdminInstallation) {
		restrictionsBean.setPremiumRestrictionsPreventAdminInstallation(premiumRestrictionsPreventAdminInstallation);
	}

	public boolean isPremiumRestrictionsPreventAdminActivation() {
		return restrictionsBean.isPremiumRestrictionsPreventAdminActivation();
	}

	public void setPremiumRestrictionsPreventAdminActivation(boolean premiumRestrictionsPreventAdminActivation) {
		restrictionsBean.setPremiumRestrictionsPreventAdminActivation(premiumRestrictionsPreventAdminActivation);
	}

	public boolean isPremiumRestrictionsSetCCMode() {
		return restrictionsBean.isPremiumRestrictionsSetCCMode();
	}

	public void setPremiumRestrictionsSetCCMode(boolean premiumRestrictionsSetCCMode) {
		restrictionsBean.setPremiumRestrictionsSetCCMode(premiumRestrictionsSetCCMode);
	}

	/**
	 * Storage encryption is grouped with the premium accessors but is stored in restrictionsBean
	 * under the standard restrictions name.
	 */
	public boolean isRestrictionsSetStorageEncryption() {
		return restrictionsBean.isRestrictionsSetStorageEncryption();
	}

	public void setRestrictionsSetStorageEncryption(boolean restrictionsSetStorageEncryption) {
		restrictionsBean.setRestrictionsSetStorageEncryption(restrictionsSetStorageEncryption);
	}

	public boolean isShowClientCertPasswordDialog() {
		return showClientCertPasswordDialog;
	}

	public void setShowClientCertPasswordDialog(boolean showClientCertPasswordDialog) {
		this.showClientCertPasswordDialog = showClientCertPasswordDialog;
	}

	/**
	 * The selected KNOX list is a String held by restrictionsBean. This bean passes it through
	 * unchanged.
	 */
	public String getSelectedKnoxList() {
		return restrictionsBean.getSelectedKnoxList();
	}

	public void setSelectedKnoxList(String selectedKnoxList) {
		restrictionsBean.setSelectedKnoxList(selectedKnoxList);
	}

	// CHECKSTYLE:ON

}
