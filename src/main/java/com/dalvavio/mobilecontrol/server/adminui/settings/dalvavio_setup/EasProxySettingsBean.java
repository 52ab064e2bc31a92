/*
 * Backs a view-scoped settings page for the internal EAS URL, its SSL and EWS flags, the SSE-only
 * flag and a list of REAP certificates kept as numbered customer properties. init reads deployment
 * and migration flags, then refreshReap loads the stored URL, flags and certificates into fields.
 * Upload and remove change only the in-memory certificate list. onSaveReapSettings normalises and
 * probes the URL, imports untrusted server certificates into the EAS trust store, writes system
 * settings, then rewrites the certificate properties inside one customerProvider.save call. Each
 * editing action first passes checkEditEasTab.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportProgressState;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.mdmsystem.MdmSystemConfigurationService;
import com.dalvavio.mobilecontrol.server.session.service.x509.CertImporter;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;

/**
 * Fields keep unsaved edits across the requests of one view until onSaveReapSettings writes them,
 * or until refreshReap reloads stored values and discards those edits.
 */
@ViewScoped
@Named("easProxySettingsBean")
public class EasProxySettingsBean extends AbstractSettingsBean implements Serializable {

  private static final long serialVersionUID = -4611836854240651435L;
  private static final Logger LOGGER = Logger.getLogger(EasProxySettingsBean.class);

  /**
   * Required in the issuer of an uploaded certificate; it is checked with contains, so it may
   * appear anywhere in the issuer, not only at its start.
   */
  private static final String PREFIX_EASPX = "EASPX";
  /**
   * Client id of the internal URL input; required and path errors from save and from the
   * connection check are attached to it.
   */
  private static final String CMP_REAP_INTERNAL_URL = "dalvavioSettingsForm:dalvavioSetupTabView:settingsSystemSetupReapInternalUrl";
  private static final String HTTP = "http://";
  private static final String HTTPS = "https://";
  private static final String MICROSOFT_SERVER_ACTIVE_SYNC = "/Microsoft-Server-ActiveSync";
  private static final String LOG_COULD_NOT_CONNECT = "could not connect to URL ";

  /**
   * Prepended to a certificate fingerprint to build the string-cache key that setupCertificates
   * removes on save.
   */
  private static final String REAP_CACHE_PREFIX = "reap";

  @Inject
  private CacheContainer cacheContainer;
  @Inject
  private MdmSystemConfiguration mdmSystemConfiguration;
  @Inject
  private MdmSystemConfigurationService configService;
  @Inject
  private SessionInformation sessionInformation;
  @Inject
  private CertImporter certImporter;

  @Inject
  private CentralExportDAO centralExportDAO;

  /**
   * Set only in init and only when not SMCaaS: true when at least one central export is in a state
   * from getStatesForEasAllowTraffic; it gates whether save writes allowAllTraffic.
   */
  boolean migrationActive;
  boolean allowAllTraffic;

  /**
   * Pairs a parsed certificate with the needsUpdate flag shown in the list; stored entries get it
   * from remoteEasProxyUseOldProto, new uploads get false.
   */
  public static class ReapCertContainer implements Serializable {

    private static final long serialVersionUID = -4047823594150011168L;

    private CertInfo info;
    private boolean needsUpdate;

    public ReapCertContainer(CertInfo info, boolean needsUpdate) {
      this.setInfo(info);
      this.setNeedsUpdate(needsUpdate);
    }

    public CertInfo getInfo() {
      return info;
    }

    public void setInfo(CertInfo info) {
      this.info = info;
    }

    public boolean isNeedsUpdate() {
      return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
      this.needsUpdate = needsUpdate;
    }

  }

  /**
   * Holds the URL as typed until prepareEasUrl rewrites it in place, so after a save or UI check
   * it holds the normalised form.
   */
  private String internalEasUrl;
  private boolean internalEasSsl;
  /**
   * Drives the validity shown on the URL input; prepareEasUrl clears it for a rejected path and
   * onCheckEasConnection clears it for an empty URL.
   */
  private boolean internalEasUrlValid;
  private boolean internalEasEws;

  private boolean generalAllowSSEOnly;

  /**
   * List order is the index used for the numbered properties when setupCertificates writes them.
   */
  private List<ReapCertContainer> reapCertificates;
  private String reapDomainToDisplay;

  /**
   * Set true by remoteEasProxyUseOldProto and never reset within this class, so once on it stays
   * on for the bean's life.
   */
  boolean showUpdateEasProxyHint;

  private boolean smcaas;
  private boolean advancedLicenseActive;

  @Override
  @PostConstruct
  public void init() {
    LOGGER.debug("init()");
    super.init();

    internalEasUrlValid = true;

    smcaas = mdmSystemConfiguration.getCoreSMCaaS();
    advancedLicenseActive = CustomerUtils.hasAdvancedFeatures(customerProvider.get());

    if (!mdmSystemConfiguration.getCoreSMCaaS()) {
      final List<CentralExportProgressState> states = CentralExportProgressState.getStatesForEasAllowTraffic();
      migrationActive = centralExportDAO.countByStates(states) > 0;
      allowAllTraffic = mdmSystemConfiguration.isAllowAllEasTrafficForCentralMigration();
    }

    refreshReap();
  }

  /**
   * Reloads all page state from stored configuration and rebuilds the certificate list, which
   * discards any uploads or removals not yet saved.
   */
  public void refreshReap() {
    LOGGER.debug("refreshReap()");

    CustomerProperty allowSSEOnlyProperty = customerProvider.getProperty("reap.general.allowSSEOnly");
    // Only the exact value "1" enables the flag; a missing property or any other value gives
    // false.
    if (allowSSEOnlyProperty != null && allowSSEOnlyProperty.getValue().equals("1")) {
      generalAllowSSEOnly = true;
    } else {
      generalAllowSSEOnly = false;
    }

    internalEasUrlValid = true;
    // In SMCaaS the URL is null, so SSL ends up false, and internalEasEws keeps whatever value it
    // already had.
    if (isSmcaaS()) {
      internalEasUrl = null;
    } else {
      internalEasUrl = mdmSystemConfiguration.getEasExchangeUrl();
      internalEasEws = mdmSystemConfiguration.getEasEwsEnabled();
    }
    internalEasSsl = false;
    if (StringUtils.isNotEmpty(internalEasUrl) && internalEasUrl.startsWith(HTTPS)) {
      internalEasSsl = true;
    }

    reapDomainToDisplay = mdmSystemConfiguration.getCustomerizedServerUrl(customerProvider.get());
    reapCertificates = new ArrayList<>();

    // Reads reap.cert.b64data.0, .1, … until the first empty value, so a gap in the numbering ends
    // the list. Any entry that fails to parse clears the whole list and adds a global error, so
    // the page shows no certificates rather than a partial list.
    int index = 0;
    String certData = customerProvider.getPropertyValue("reap.cert.b64data." + index);
    while (!StringUtils.isEmpty(certData)) {
      certData = customerProvider.getPropertyValue("reap.cert.b64data." + index);
      try {
        CertInfo info = CertInfo.readCertificate(certData);
        ReapCertContainer certContainer = new ReapCertContainer(info, remoteEasProxyUseOldProto(info));
        reapCertificates.add(certContainer);
      } catch (Exception e) {
        LOGGER.error("could not read remote eas proxy certificate (index=" + index + ")", e);
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        reapCertificates.clear();
        break;
      }

      index++;
      certData = customerProvider.getPropertyValue("reap.cert.b64data." + index);
    }
  }

  /**
   * Looks up reap.version.<fingerprint>; any value other than "3", including a missing one, marks
   * the certificate as needing an update and also turns on the bean-wide hint.
   */
  public boolean remoteEasProxyUseOldProto(CertInfo info) {
    boolean needsUpdate = false;
    String fingerprint = customerProvider.getPropertyValue("reap.version." + info.getFingerprint());
    if (!"3".equals(fingerprint)) {
      needsUpdate = true;
      showUpdateEasProxyHint = true;
    }

    return needsUpdate;
  }

  /**
   * Adds to the in-memory list only; nothing is stored until onSaveReapSettings, and the info
   * message asks the user to save.
   */
  public void onUploadReapCertificate(FileUploadEvent event) {
    LOGGER.debug("onUploadReapCertificate()");

    if (!checkEditEasTab(false)) {
      return;
    }

    if (event.getFile() == null) {
      LOGGER.error("onUploadReapCertificate() - uploadedFile is null");
      return;
    }

    // check file size
    if (event.getFile().getSize() == 0) {
      Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
      return;
    }

    try (InputStream in = event.getFile().getInputStream()) {
      // An empty Optional means the bytes did not parse as a certificate and leads to
      // x509_cert_not_readable.
      Optional<CertInfo> optionalCertInfo = CertTools.readUploadedCertificate(event.getFile().getSize(), in);
      CertInfo info = null;
      if (optionalCertInfo.isPresent()) {

        info = optionalCertInfo.get();

        // check certificate issuer
        if (!info.getIssuer().contains(PREFIX_EASPX)) {
          LOGGER.warn("certificate issuer does not starts with \"" + PREFIX_EASPX + "\"");
          Utilities.addGlobalMessageToContext("x509_cert_not_start_with_easpx", FacesMessage.SEVERITY_ERROR);
          return;
        }

        // check if certificate does already exist
        boolean exists = false;
        ReapCertContainer tmp;

        for (Iterator<ReapCertContainer> iterator = reapCertificates.iterator(); iterator.hasNext(); ) {
          tmp = iterator.next();
          if (tmp.getInfo().getFingerprint().equals(info.getFingerprint())) {
            exists = true;
            break;
          }
        }

        if (exists) {
          Utilities.addGlobalMessageToContext("certificate_alreadyExists", FacesMessage.SEVERITY_ERROR);
          return;
        } else {
          reapCertificates.add(new ReapCertContainer(info, false));
          Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
        }

      } else {
        Utilities.addGlobalMessageToContext("x509_cert_not_readable", FacesMessage.SEVERITY_ERROR);
      }
    } catch (Exception e) {
      LOGGER.error("onUploadReapCertificate() - Exception occurred:", e);
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
    }
  }

  /**
   * Order: permission, username property, URL checks, connection probe, certificate import, system
   * settings, migration flag, customer properties, then userBean.refresh.
   */
  public void onSaveReapSettings() {
    LOGGER.debug("onSaveReapSettings()");

    if (!checkEditEasTab(false)) {
      return;
    }

    // When the configured username property is "sAMAccountName", it is written back explicitly
    // along with the logged-in user's name.
    if ("sAMAccountName".equals(mdmSystemConfiguration.getEasActiveSyncUsernameProperty())) {
      mdmSystemConfiguration.setConfiguration("config.eas.activeSyncUsernameProperty", "sAMAccountName", sessionInformation.getLoggedInUserName());
    }

    // SSL chosen with no URL: the input gets a required error and the save stops before anything
    // is written.
    if (StringUtils.isEmpty(internalEasUrl) && internalEasSsl) {
      Utilities.addErrorToComponent(CMP_REAP_INTERNAL_URL, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
      internalEasUrlValid = true;
      return;
    }

    if (StringUtils.isNotEmpty(internalEasUrl)) {
      // prepareEasUrl normalises the URL first. The probe runs with ui=false, so its exceptions
      // are only logged, though a non-200/401 response still adds an error. Its outcome does not
      // stop the save.
      if (prepareEasUrl()) {
        onCheckEasConnection(false);
      } else {
        Utilities.addErrorToComponent(CMP_REAP_INTERNAL_URL, "user_settings_reap_internal_error", FacesMessage.SEVERITY_ERROR);
        return;
      }
    } else {
      // An empty URL is stored as "" with SSL off.
      internalEasUrl = "";
      internalEasSsl = false;
      internalEasUrlValid = true;
    }

    // Server certificates are imported only for an HTTPS URL; prepareEasUrl has already aligned
    // the scheme with the flag.
    if (StringUtils.isNotEmpty(internalEasUrl) && internalEasSsl) {
      importCertificates();
    }

    // The system-wide URL and EWS flag are written only in the second deployment shape of
    // checkShowEasTab.
    if (!isSmcaaS() && !userBean.isSmcInCloud() && sessionInformation.isMtaWorkingInMtaAccount()) {
      configService.setEasEwsEnabled(internalEasEws);
      configService.setEasExchangeUrl(internalEasUrl);
    }

    if (migrationActive) {
      mdmSystemConfiguration.setAllowAllEasTrafficForCentralMigration(allowAllTraffic, sessionInformation.getCurrentCustomerName());
    }

    // Both writes run inside one save callback, certificates first.
    customerProvider.save(customer -> {
      setupCertificates(customer);
      saveGeneralEasSettings(customer);
    });

    userBean.refresh();
  }

  /**
   * An explicit port wins; otherwise http gives 80 and https gives 443. For example, a URL with
   * ":8443" uses 8443, and an https URL without a port uses 443. Server certificates not trusted
   * by the EAS trust store are added to it. Failures are only logged, so the save continues.
   */
  private void importCertificates() {
    try {
      final URL tmpUrl = new URL(internalEasUrl);
      int port = 80;
      if (tmpUrl.getPort() != -1) {
        port = tmpUrl.getPort();
      } else if ("http".equals(tmpUrl.getProtocol())) {
        port = 80;
      } else if ("https".equals(tmpUrl.getProtocol())) {
        port = 443;
      }
      KeyStore sslTrustStore = mdmSystemConfiguration.getEasSslTruststoreKeystore();
      final CertImporter.X509CertificateInfo[] certs = certImporter.getCertDetails(tmpUrl.getHost(), port, sslTrustStore, false);
      for (final CertImporter.X509CertificateInfo certInfo : certs) {
        if (!certInfo.isTrusted()) {
          certImporter.addEasCert(certInfo.getCertificate(), certInfo.getAlias(), sslTrustStore);
        }
      }
    } catch (Exception e) {
      LOGGER.warn("could not check or trust SSL certificates", e);
    }
  }

  /**
   * Writes "1" or "0" explicitly, matching the exact "1" test in refreshReap.
   */
  private void saveGeneralEasSettings(Customer customer) {
    if (generalAllowSSEOnly) {
      customer.setProperty("reap.general.allowSSEOnly", "1");
    } else {
      customer.setProperty("reap.general.allowSSEOnly", "0");
    }
  }

  /**
   * Writes list entries to indices 0..n-1, then deletes old entries from index n upward while
   * b64data exists. For example, with three stored and two in the list, it writes 0 and 1, deletes
   * the three keys at index 2, and stops at empty index 3.
   */
  private void setupCertificates(Customer customer) {
    // go through list and add new entries
    int index = 0;
    index = 0;
    for (ReapCertContainer cert : reapCertificates) {

      customer.setProperty("reap.cert.v2.fingerprint." + index, cert.getInfo().getFingerprint());
      customer.setProperty("reap.cert.b64data." + index, cert.getInfo().getB64ASN1DER());

      // clear corresponding cache values
      cacheContainer.getCache("mdmSystemConfigStringCache", String.class).remove(REAP_CACHE_PREFIX + cert.getInfo().getFingerprint());
      index++;
    }

    // delete all old entries
    String certData = customer.getPropertyValue("reap.cert.b64data." + index);
    while (!StringUtils.isEmpty(certData)) {
      customer.deleteProperty("reap.cert.fingerprint." + index);
      customer.deleteProperty("reap.cert.v2.fingerprint." + index);
      customer.deleteProperty("reap.cert.b64data." + index);
      index++;
      certData = customer.getPropertyValue("reap.cert.b64data." + index);
    }

  }

  /**
   * A null or true ui means a UI call: the URL is normalised here first, error messages are shown
   * and success is reported. False is used by save, which has already normalised the URL.
   */
  public void onCheckEasConnection(Boolean ui) {
    LOGGER.debug("onCheckEasConnection()");

    if (!checkEditEasTab(false)) {
      return;
    }

    if (StringUtils.isEmpty(internalEasUrl)) {
      Utilities.addErrorToComponent(CMP_REAP_INTERNAL_URL, "javax.faces.component.UIInput.REQUIRED", FacesMessage.SEVERITY_ERROR);
      internalEasUrlValid = false;
      return;
    }

    // a null ui flag is treated as a call from the UI
    boolean showError = false;
    // A null flag is a UI call, matching the comment above.
    if (ui == null) {
      showError = true;
    } else {
      showError = ui.booleanValue();
    }

    if (showError) {
      if (!prepareEasUrl()) {
        Utilities.addErrorToComponent(CMP_REAP_INTERNAL_URL, "user_settings_reap_internal_error", FacesMessage.SEVERITY_ERROR);
        return;
      }
    }

    HttpURLConnection connection = null;
    URL url = null;

    // For HTTPS: parse the URL, add any untrusted server certificates to the EAS trust store, then
    // send an OPTIONS request using that store.
    if (internalEasSsl) {
      try {
        url = new URL(internalEasUrl);
      } catch (Exception e) {
        LOGGER.error(LOG_COULD_NOT_CONNECT + internalEasUrl, e);
        if (showError) {
          Utilities.addGlobalMessageToContext("user_settings_reap_internal_couldNotConnect", FacesMessage.SEVERITY_ERROR);
        }
        return;
      }

      try {
        final KeyStore easTrustStore = mdmSystemConfiguration.getEasSslTruststoreKeystore();
        // Uses 443 unless the URL gives an explicit port.
        int port = 443;
        if (url.getPort() != -1) {
          port = url.getPort();
        }
        final CertImporter.X509CertificateInfo[] certs = certImporter.getCertDetails(url.getHost(), port, easTrustStore, false);
        for (final CertImporter.X509CertificateInfo certInfo : certs) {
          if (!certInfo.isTrusted()) {
            certImporter.addEasCert(certInfo.getCertificate(), certInfo.getAlias(), easTrustStore);
          }
        }
      } catch (Exception e) {
        LOGGER.error("could not check or trust SSL certificates", e);
        if (showError) {
          Utilities.addGlobalMessageToContext("user_settings_reap_internal_couldNotGetCert", FacesMessage.SEVERITY_ERROR);
          return;
        }
        // if failed - try direct connect
      }

      try {
        // open connection using the EAS trust store
        KeyStore sslTrustStore = mdmSystemConfiguration.getEasSslTruststoreKeystore();
        char[] sslTrustStorePwd = mdmSystemConfiguration.getEasSslTruststorePwd();

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(sslTrustStore, sslTrustStorePwd);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
        trustManagerFactory.init(sslTrustStore);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), ManagedSecureRandom.getInstance());

        connection = (HttpsURLConnection) url.openConnection();

        // Marks the probe with a test-request header; only the HTTPS probe sends it.
        connection.setRequestProperty("X-SMC-REQUEST", "testRequest");

        ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
        ((HttpsURLConnection) connection).setHostnameVerifier((hostName, session) -> true);
        connection.setRequestMethod("OPTIONS");
        int responseCode = connection.getResponseCode();

        // 200 or 401 counts as success: a server that asks for authentication has still answered
        // at this URL.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
          // success
        } else {
          // Any other status adds an error whatever showError is.
          LOGGER.error("Failed connecting to " + internalEasUrl + " : Responsecode is " + responseCode);

          Utilities.addGlobalMessageToContext("user_settings_reap_internal_couldNotConnect", FacesMessage.SEVERITY_ERROR);
          return;
        }
      } catch (Exception e) {
        LOGGER.error(LOG_COULD_NOT_CONNECT + internalEasUrl, e);
        if (showError) {
          Utilities.addGlobalMessageToContext("user_settings_reap_internal_couldNotConnect", FacesMessage.SEVERITY_ERROR);
        }
        return;
      } finally {
        // The connection is disconnected on every path once it has been opened.
        if (connection != null) {
          connection.disconnect();
        }
      }
    } else {
      try {
        url = new URL(internalEasUrl);
        connection = (HttpURLConnection) url.openConnection();
        int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
          // success
        } else {
          Utilities.addGlobalMessageToContext("user_settings_reap_internal_couldNotConnect", FacesMessage.SEVERITY_ERROR);
          return;
        }

      } catch (Exception e) {
        LOGGER.error(LOG_COULD_NOT_CONNECT + internalEasUrl, e);
        if (showError) {
          Utilities.addGlobalMessageToContext("user_settings_reap_internal_couldNotConnect", FacesMessage.SEVERITY_ERROR);
        }
        return;
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }

    // The success message is shown only in UI mode.
    if (showError) {
      Utilities.addGlobalMessageToContext("user_settings_reap_internal_connectionSuccessful", FacesMessage.SEVERITY_INFO);
    }
  }

  private boolean prepareEasUrl() {
    // add protocol prefix if not set
    internalEasUrlValid = false;
    if (internalEasSsl) {
      if (internalEasUrl.startsWith(HTTP)) {
        internalEasUrl = internalEasUrl.replace(HTTP, HTTPS);
      } else if (!internalEasUrl.startsWith(HTTPS)) {
        internalEasUrl = HTTPS + internalEasUrl;
      }
    } else {
      if (internalEasUrl.startsWith(HTTPS)) {
        internalEasUrl = internalEasUrl.replace(HTTPS, HTTP);
      } else if (!internalEasUrl.startsWith(HTTP)) {
        internalEasUrl = HTTP + internalEasUrl;
      }
    }
    // delete trailing '/'
    if (internalEasUrl.endsWith("/")) {
      internalEasUrl = internalEasUrl.substring(0, internalEasUrl.length() - 1);
    }
    // validate URL
    URL easUrl = null;
    try {
      easUrl = new URL(internalEasUrl);
      if ("/traveler/Microsoft-Server-ActiveSync".equals(easUrl.getPath()) ||
          "/servlet/traveler/Microsoft-Server-ActiveSync".equals(easUrl.getPath()) ||
          "/traveler".equals(easUrl.getPath()) ||
          "/servlet/traveler".equals(easUrl.getPath()) ||
          MICROSOFT_SERVER_ACTIVE_SYNC.equals(easUrl.getPath()) ||
          "".equals(easUrl.getPath())) {
        internalEasUrlValid = true;
        if (!MICROSOFT_SERVER_ACTIVE_SYNC.equals(easUrl.getPath()) && !easUrl.getPath().endsWith(MICROSOFT_SERVER_ACTIVE_SYNC)) {
          // add EAS Path
          internalEasUrl = internalEasUrl + MICROSOFT_SERVER_ACTIVE_SYNC;
        }
      }
    } catch (MalformedURLException e) {
      LOGGER.error("could not parse URL " + internalEasUrl + " : " + e.getMessage());
    }

    return internalEasUrlValid;
  }

  /**
   * Needs the EDIT_EAS_SETTINGS right and tab visibility; every action in this class passes false
   * for methodCallByUi.
   */
  public boolean checkEditEasTab(boolean methodCallByUi) {
    return SecurityUtilities.hasUserSufficientRights("EDIT_EAS_SETTINGS", methodCallByUi) &&
            checkShowEasTab();
  }

  /**
   * Requires SMC to be available plus one of two shapes: SMCaaS or SMC in cloud while not an MTA
   * working in its own account, or neither of them while it is. Because && binds tighter than ||,
   * the shapes are grouped as A && (B || C).
   */
  public boolean checkShowEasTab() {
    return userBean.isSmcAvailable() &&
            ((isSmcaaS() || userBean.isSmcInCloud()) && !sessionInformation.isMtaWorkingInMtaAccount()
            || !isSmcaaS() && !userBean.isSmcInCloud() && sessionInformation.isMtaWorkingInMtaAccount());
  }

  /**
   * The index is a position in the in-memory list; a null index is ignored. The removal is only
   * persisted on save, whose cleanup deletes the leftover trailing properties.
   */
  public void onRemoveReapCertificate(Integer index) {
    LOGGER.debug("onRemoveReapCertificate()");

    if (!checkEditEasTab(false)) {
      return;
    }

    if (index == null) {
      return;
    }

    // intValue selects remove(int), so removal is by position; an out-of-range index throws
    // IndexOutOfBoundsException.
    reapCertificates.remove(index.intValue());
    Utilities.addGlobalMessageToContext("new_value_set_please_save", FacesMessage.SEVERITY_INFO);
  }

  public List<ReapCertContainer> getReapCertificates() {
    return reapCertificates;
  }

  public String getReapDomainToDisplay() {
    return reapDomainToDisplay;
  }

  /**
   * Replaces the whole list; save writes whatever list is held here.
   */
  public void setReapCertificates(List<ReapCertContainer> reapCertificates) {
    this.reapCertificates = reapCertificates;
  }

  public String getInternalEasUrl() {
    return internalEasUrl;
  }

  /**
   * Stores the raw input; only prepareEasUrl normalises it.
   */
  public void setInternalEasUrl(String internalEasUrl) {
    this.internalEasUrl = internalEasUrl;
  }

  public boolean isInternalEasSsl() {
    return internalEasSsl;
  }

  public void setInternalEasSsl(boolean internalEasSsl) {
    this.internalEasSsl = internalEasSsl;
  }

  public boolean isInternalEasUrlValid() {
    return internalEasUrlValid;
  }

  public void setInternalEasUrlValid(boolean internalEasUrlValid) {
    this.internalEasUrlValid = internalEasUrlValid;
  }

  public boolean isInternalEasEws() {
    return internalEasEws;
  }

  public void setInternalEasEws(boolean internalEasEws) {
    this.internalEasEws = internalEasEws;
  }

  public boolean isShowUpdateEasProxyHint() {
    return showUpdateEasProxyHint;
  }

  public boolean isGeneralAllowSSEOnly() {
    return generalAllowSSEOnly;
  }

  public void setGeneralAllowSSEOnly(boolean generalAllowSSEOnly) {
    this.generalAllowSSEOnly = generalAllowSSEOnly;
  }

  /**
   * Returns the value cached in init, not a fresh configuration read.
   */
  public boolean isSmcaaS() {
    return smcaas;
  }

  public boolean isAdvancedLicenseActive() {
    return advancedLicenseActive;
  }

  public boolean isAllowAllTraffic() {
    return allowAllTraffic;
  }

  /**
   * This value is persisted only when migrationActive is true.
   */
  public void setAllowAllTraffic(boolean allowAllTraffic) {
    this.allowAllTraffic = allowAllTraffic;
  }

  public boolean isMigrationActive() {
    return migrationActive;
  }

}
