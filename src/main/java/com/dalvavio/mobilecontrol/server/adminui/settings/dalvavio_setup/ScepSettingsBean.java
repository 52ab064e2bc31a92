/*
 * Backs the view-scoped admin page where a customer's SCEP server settings are viewed, edited and
 * deleted. refreshScep fills the fields from customer properties, using defaults where a property
 * is absent, and reads the stored challenge password with a key derived for that customer.
 * onSaveSCEPSettings trims and checks both URLs and probes each server, importing untrusted HTTPS
 * certificates into the customer truststore first; only then does it encrypt the password and
 * write every property in one save. Deletion takes two steps through the dialog flag, then reloads
 * the fields and redirects back to the SCEP tab.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.x509.CertImporter;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * One instance lives per view, so values the user edits stay in these fields across postbacks
 * until the user saves or leaves the page.
 */
@ViewScoped
@Named("scepSettingsBean")
public class ScepSettingsBean extends AbstractSettingsBean implements Serializable {

    private static final long serialVersionUID = -3834261840055915568L;

    private static final Logger LOGGER = Logger.getLogger( ScepSettingsBean.class );

    /**
     * doesServerUrlStartWithHttpOrHttps compares both prefixes against the lowercased URL, but
     * isSCEPServerAvailable compares HTTPS against the URL as it was typed.
     */
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    /**
     * Appended to the alias of each certificate imported during the availability check, so an
     * alias "root" is stored as "root-scep".
     */
    private static final String ALIAS_SUFFIX = "-scep";

    // IDs for component finding
    private static final String CMP_SCEP_CHALLENGE_URL = "dalvavioSettingsForm:dalvavioSetupTabView:settingsSystemSetupScepChallengeUrl";
    /**
     * Client IDs of the two URL inputs, so a prefix error is shown next to the field that failed.
     */
    private static final String CMP_SCEP_SERVER_URL = "dalvavioSettingsForm:dalvavioSetupTabView:settingsSystemSetupScepServerUrl";

    // defaults if no SCEP values are stored
    protected static final String SCEP_CHALLENGE_LENGTH_DEFAULT = "16";
    /**
     * Used by refreshScep when the customer has no stored value; the value is kept as a string,
     * like the length default above.
     */
    protected static final String SCEP_CHALLENGE_CHARACTERS_DEFAULT = "[0-9A-F]";
    /**
     * A customer with no stored proxy flag is treated as using the HTTP proxy.
     */
    protected static final boolean SCEP_USE_HTTP_PROXY_DEFAULT = true;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private CertImporter certImporter;

    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    private String scepServerUrl;
    private String scepServerChallengeUrl;
    private String scepChallengeUser;
    /**
     * Holds the password as read by refreshScep. During a save it is replaced by the encoded
     * ciphertext and then set to null.
     */
    private String scepChallengePwd;
    private String scepChallengeLength;
    private String scepChallengeCharacters;
    private boolean scepUseProxy;
    /**
     * Comes from the system configuration on every refresh, not from customer properties, and is
     * never saved.
     */
    private boolean scepShowUseProxy;
    protected boolean showScepDeleteDialog;


    // for drop down select items
    private List<SelectItem> scepChallengeCharactersItems;

    @Override
    @PostConstruct
    public void init() {

        LOGGER.debug("init()");

        // The base initialization runs before refreshScep reads customer properties through
        // customerProvider.
        super.init();

        scepChallengeCharactersItems = Utilities.generateScepChallengeCharacterItems();

        refreshScep();
    }

    public void refreshScep() {

        LOGGER.debug("refreshScep()");

        // Empty defaults make an unset URL show as blank; a blank URL later fails the prefix check
        // in onSaveSCEPSettings.
        scepServerUrl = customerProvider.getPropertyValueOrDefault( "scep.serverURL", "" );
        scepServerChallengeUrl = customerProvider.getPropertyValueOrDefault( "scep.serverChallengeURL", "" );
        scepChallengeUser = customerProvider.getPropertyValueOrDefault( "scep.challengeUsr", "" );
        scepChallengeLength = customerProvider.getPropertyValueOrDefault( "scep.challengeLength", SCEP_CHALLENGE_LENGTH_DEFAULT );
        scepChallengeCharacters = customerProvider.getPropertyValueOrDefault( "scep.challengeCharacters", SCEP_CHALLENGE_CHARACTERS_DEFAULT );
        scepUseProxy = customerProvider.isValueTrueOrDefault( "scep.useHttpProxy", SCEP_USE_HTTP_PROXY_DEFAULT );
        scepShowUseProxy = mdmSystemConfiguration.getCoreHttpProxyActive();

        // A fresh key is derived on each call and wiped in the finally block, whether or not
        // reading the password succeeds.
        byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey( customerProvider.getCustomerId() );

        try {
            // A failure is only logged, so scepChallengePwd keeps its previous value, which is
            // null on first init.
            scepChallengePwd = CustomerUtils.getSCEPPassword( customerProvider.get(), aesKey );
        } catch (Exception e) {
            LOGGER.error("could not get SCEP password", e);
        } finally {
            CommonUtilities.clearByteArrays( aesKey );
        }
    }

    public void onSaveSCEPSettings() {

        LOGGER.trace("onSaveSCEPSettings");

        // Trimmed before the checks so that surrounding spaces neither fail the prefix check nor
        // get stored.
        scepServerUrl = StringUtils.trim(scepServerUrl);
        scepServerChallengeUrl = StringUtils.trim(scepServerChallengeUrl);

        if ( !doesServerUrlStartWithHttpOrHttps( scepServerUrl ) ) {
            Utilities.addErrorToComponent( CMP_SCEP_SERVER_URL, "url_prefix_invalid_start", FacesMessage.SEVERITY_ERROR );
            return;
        }

        if ( !doesServerUrlStartWithHttpOrHttps( scepServerChallengeUrl ) ) {
            Utilities.addErrorToComponent( CMP_SCEP_CHALLENGE_URL, "url_prefix_invalid_start", FacesMessage.SEVERITY_ERROR );
            return;
        }

        // The network probes run only after both prefixes are valid. Either unreachable server
        // gives the same global message.
        if ( !isSCEPServerAvailable(scepServerUrl) ) {
            Utilities.addGlobalMessageToContext("user_settings_scep_could_not_connect", FacesMessage.SEVERITY_ERROR);
            return;
        }

        if ( !isSCEPServerAvailable(scepServerChallengeUrl) ) {
            Utilities.addGlobalMessageToContext("user_settings_scep_could_not_connect", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // A null password is stored as an empty string. Any other value is encrypted immediately
        // before the save.
        if ( scepChallengePwd != null ) {

            byte[] aesKey = mdmSystemConfiguration.generateCustomerSpecificKey( customerProvider.getCustomerId() );
            try {
                // If encryption fails, the field still holds the plaintext, an error is shown and
                // nothing is saved.
                scepChallengePwd = AES.encryptAndEncode(scepChallengePwd.getBytes(StandardCharsets.UTF_8), aesKey);
            } catch (EncryptionException e) {
                LOGGER.error("could not encrypt scepChallengePwd", e);
                Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
                return;
            } finally {
                CommonUtilities.clearByteArrays( aesKey );
            }
        } else {
            scepChallengePwd = "";
        }


        // All seven properties are set inside a single save callback, and the proxy flag is
        // converted to a string by BooleanParser.
        customerProvider.save( false, customer -> {

            customer.setProperty( "scep.serverURL", scepServerUrl);
            customer.setProperty( "scep.serverChallengeURL", scepServerChallengeUrl);
            customer.setProperty( "scep.challengeUsr", scepChallengeUser);
            customer.setProperty( "scep.challengePwd", scepChallengePwd);
            customer.setProperty( "scep.challengeLength", scepChallengeLength );
            customer.setProperty( "scep.challengeCharacters", scepChallengeCharacters );
            customer.setProperty( "scep.useHttpProxy", BooleanParser.parseStringNumber( scepUseProxy ) );
        } );

        // Cleared so that the encoded value is never encrypted a second time. A further save on
        // the same view therefore stores an empty password unless one is entered again.
        scepChallengePwd = null;
    }

    protected boolean doesServerUrlStartWithHttpOrHttps( String serverUrl ) {
        return serverUrl.toLowerCase().startsWith(HTTP) || serverUrl.toLowerCase().startsWith(HTTPS);
    }

    /**
     * Returns true only when the server answers 200 or 401. Any parse, certificate or connection
     * exception logs the problem and returns false.
     */
    protected boolean isSCEPServerAvailable(String urlString ) {

        HttpURLConnection connection = null;
        URL url = null;
        int port = 443;
        if (urlString.startsWith(HTTPS)) {
            try {
                url = new URL( urlString );
            } catch (Exception e) {
                LOGGER.error("could not parse URL " + urlString, e);
                return false;
            }
            try {
                KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customerProvider.get(), mdmSystemConfiguration);
                if (url.getPort() != -1) {
                    port = url.getPort();
                }
                // The proxy flag is passed unchanged here but is negated for the connection
                // factory below.
                CertImporter.X509CertificateInfo[] certs = certImporter.getCertDetails(url.getHost(), port, sslTrustStore, scepUseProxy);
                for (CertImporter.X509CertificateInfo certInfo : certs) {
                    // Certificates that are already trusted are skipped. Each untrusted one is
                    // added to the customer truststore before the connection below opens with that
                    // truststore.
                    if( !certInfo.isTrusted() ) {
                        certImporter.addCertIntoCustomerTruststore(certInfo.getCertificate(),
                                certInfo.getAlias() + ALIAS_SUFFIX, sslTrustStore, customerProvider.get());
                    }
                }
            } catch (Exception e) {
                LOGGER.error("could not check or trust SSL certificates", e);
                return false;
            }
        }

        try {

            // The connection is opened for every scheme, using the customer truststore and the
            // negated proxy flag.
            connection = httpConnectionFactory.openHttpConnectionWithCustomerTruststore(urlString, true, customerProvider.get(), !scepUseProxy );
            List<Integer> allowedResponses = new ArrayList<>();
            allowedResponses.add( HttpURLConnection.HTTP_OK );
            // A 401 still counts as available, because the server answered even though it requires
            // credentials.
            allowedResponses.add( HttpURLConnection.HTTP_UNAUTHORIZED );
            int responseCode = connection.getResponseCode();
            if( allowedResponses.contains( responseCode ) ) {
                return true;
            } else {
                LOGGER.warn("connection check for SCEP server failed with response code " + responseCode);
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("could not connect to URL " + urlString, e);
            return false;
        } finally {

            // Runs on every outcome, including exceptions, so the connection is always released
            // once it has been opened.
            if( connection != null ) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only opens the confirmation dialog; nothing is deleted until onConfirmDeleteScepSettings
     * runs.
     */
    public void onDeleteScepSettings() {
        showScepDeleteDialog = true;
    }

    public void onCancelDeleteScepSettings(){
        showScepDeleteDialog = false;
    }

    public String onConfirmDeleteScepSettings() {

        showScepDeleteDialog = false;

        // Removes the same seven properties that onSaveSCEPSettings writes.
        customerProvider.save( customer -> {
            customer.deleteProperty("scep.serverURL");
            customer.deleteProperty("scep.serverChallengeURL");
            customer.deleteProperty("scep.challengeUsr");
            customer.deleteProperty("scep.challengePwd");
            customer.deleteProperty("scep.challengeLength");
            customer.deleteProperty("scep.challengeCharacters");
            customer.deleteProperty("scep.useHttpProxy");
        } );

        // Reloads after deletion, so the fields fall back to their defaults: empty URLs, length
        // "16", the default characters and proxy on.
        refreshScep();

        // The faces-redirect parameter makes JSF send a client redirect that reopens the settings
        // page on the SCEP tab.
        RequestUrlBuilder rub = new RequestUrlBuilder( "/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml");
        rub.addParameter( "tab", DalvavioSetupTabsBean.DalvavioSetupTabs.SCEP.getUrlParam() );
        rub.addParameter( "faces-redirect", "true" );
        return rub.buildUrl();
    }

    /**
     * Checks the persisted server URL rather than the edited field, so delete is offered only once
     * a non-blank URL has been saved.
     */
    public boolean checkDeleteScepSettings(boolean methodCallByUi) {
        String serverUrl = customerProvider.getPropertyValueOrDefault( "scep.serverURL", "" );
        return checkUpdateScepTab(methodCallByUi) && StringUtils.isNotBlank( serverUrl );
    }

    public boolean checkUpdateScepTab(boolean methodCallByUi) {
        // Because of short-circuit evaluation, the tab check runs only when the rights check
        // passes.
        return SecurityUtilities.hasUserSufficientRights( "UPDATE_SCEP_SETTINGS", methodCallByUi ) && checkShowScepTab();
    }

    public boolean checkShowScepTab() {

        // The tab is shown only outside the MTA-account case, when SMC is available, and when at
        // least one platform is both available and currently selected.
        return !sessionInformation.isMtaWorkingInMtaAccount() &&
                userBean.isSmcAvailable() &&
                ((isPlatformIosAvailable() && isPlatformIos()) ||
                        (isPlatformAndroidAvailable() && isPlatformAndroid()) ||
                        (isPlatformWinPhoneAvailable() && isPlatformWinPhone()) ||
                        (isPlatformMacOsAvailable() && isPlatformMacOs()));
    }

    public String getScepServerUrl() {
        return scepServerUrl;
    }
    public void setScepServerUrl(String scepServerUrl) {
        this.scepServerUrl = scepServerUrl;
    }

    public String getScepServerChallengeUrl() {
        return scepServerChallengeUrl;
    }
    public void setScepServerChallengeUrl(String scepServerChallengeUrl) {
        this.scepServerChallengeUrl = scepServerChallengeUrl;
    }

    public String getScepChallengeUser() {
        return scepChallengeUser;
    }
    public void setScepChallengeUser(String scepChallengeUser) {
        this.scepChallengeUser = scepChallengeUser;
    }

    /**
     * Returns the plaintext after a refresh and null after a completed save.
     */
    public String getScepChallengePwd() {
        return scepChallengePwd;
    }
    public void setScepChallengePwd(String scepChallengePwd) {
        this.scepChallengePwd = scepChallengePwd;
    }

    public String getScepChallengeLength() {
        return scepChallengeLength;
    }
    public void setScepChallengeLength(String scepChallengeLength) {
        this.scepChallengeLength = scepChallengeLength;
    }

    public String getScepChallengeCharacters() {
        return scepChallengeCharacters;
    }
    public void setScepChallengeCharacters(String scepChallengeCharacters) {
        this.scepChallengeCharacters = scepChallengeCharacters;
    }

    public boolean isScepUseProxy() {
        return scepUseProxy;
    }
    public void setScepUseProxy(boolean scepUseProxy) {
        this.scepUseProxy = scepUseProxy;
    }

    public boolean isScepShowUseProxy() {
        return scepShowUseProxy;
    }
    /**
     * Changes only the view state; refreshScep overwrites it from the system configuration.
     */
    public void setScepShowUseProxy(boolean scepShowUseProxy) {
        this.scepShowUseProxy = scepShowUseProxy;
    }

    public List<SelectItem> getScepChallengeCharactersItems() {
        return scepChallengeCharactersItems;
    }

    public boolean isShowScepDeleteDialog() {
        return showScepDeleteDialog;
    }

    public void setShowScepDeleteDialog(boolean showScepDeleteDialog) {
        this.showScepDeleteDialog = showScepDeleteDialog;
    }
}
