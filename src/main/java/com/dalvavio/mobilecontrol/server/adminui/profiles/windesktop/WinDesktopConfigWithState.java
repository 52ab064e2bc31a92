/*
 * Wraps one Windows configuration payload as a display entry: a Config built from a localized type
 * label, the payload UUID, a fixed detail page path and one type-specific detail value, paired
 * with a localized status text. Each constructor takes one payload kind and turns the payload's
 * result code into text through getLocalizedStatus. That method finds the message key by
 * reflection, reading the public MSG_KEY_STATUS_n constant whose suffix is the code. The getters
 * and setters let callers read or replace the config, type and status afterwards.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.windesktop;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AssignedAccess;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Config;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.DeviceGuard;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Imap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;

import org.jboss.logging.Logger;

public class WinDesktopConfigWithState
{
    private static final Logger LOGGER = Logger.getLogger(WinDesktopConfigWithState.class);

    public static final String MSG_KEY_TYPE_SCEP = "config_windowsphone_configurationGeneral_scep";
    public static final String MSG_KEY_TYPE_RESTRICTIONS = "config_windowsphone_configurationGeneral_restrictions";
    public static final String MSG_KEY_TYPE_PASSWORDPOLICY = "config_windowsphone_configurationGeneral_code";
    public static final String MSG_KEY_TYPE_EXCHANGEACCOUNT = "config_windowsphone_configurationGeneral_eas";
    public static final String MSG_KEY_TYPE_CLIENTCERTIFICATE = "general_clientCertificate";
    public static final String MSG_KEY_TYPE_WIFI = "config_appleiphone_configurationGeneral_wifi";
    public static final String MSG_KEY_TYPE_ROOTCERTIFICATE = "general_rootCertificate";
    public static final String MSG_KEY_TYPE_APP_RESTRICTIONS = "config_windowsphone_configurationGeneral_appRestrictions";
    public static final String MSG_KEY_TYPE_ASSIGNEDACCESS = "config_windowsphone_configurationGeneral_assignedAccess";
    public static final String MSG_KEY_TYPE_DEVICEGUARD = "config_windowsphone_configurationGeneral_deviceGuard";

    /**
     * getLocalizedStatus appends the numeric result code to this prefix to build a field name, so
     * renaming the prefix or the constants below breaks every status lookup.
     */
    public static final String MSG_KEY_STATUS_PREFIX = "MSG_KEY_STATUS_";

    /**
     * Class.getField only finds public fields, so these constants must stay public and keep the
     * exact MSG_KEY_STATUS_<code> naming; codes 0 to 9 are covered, and any other code falls back
     * to the raw text.
     */
    public static final String MSG_KEY_STATUS_0 = "config_windowsphone_result_ok";
    public static final String MSG_KEY_STATUS_1 = "config_windowsphone_result_notSupported";
    public static final String MSG_KEY_STATUS_2 = "config_windowsphone_result_notFound";
    public static final String MSG_KEY_STATUS_3 = "config_windowsphone_result_ignored";
    public static final String MSG_KEY_STATUS_4 = "config_windowsphone_result_incomplete";
    public static final String MSG_KEY_STATUS_5 = "config_windowsphone_result_failed";
    public static final String MSG_KEY_STATUS_6 = "config_windowsphone_result_invalidArgs";
    public static final String MSG_KEY_STATUS_7 = "config_windowsphone_result_denied";
    public static final String MSG_KEY_STATUS_8 = "config_windowsphone_result_unknown";
    public static final String MSG_KEY_STATUS_9 = "config_windowsphone_result_missing";


    /**
     * Every constructor passes this same page path to Config, whatever the payload type.
     */
    private static final String WINPHONE_CONFIG_PAGE =
            "/content/inv_management/devices/installesWinPhoneProfiles/showWinPhoneConfig.jsp";

    private Config config;
    private String type;
    /**
     * Holds localized text, not the numeric code, so callers cannot recover the code from it.
     */
    private String status;

    public WinDesktopConfigWithState(final PasswordPolicy pwdPolicy)
    {
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_PASSWORDPOLICY), pwdPolicy.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, "", "", "");
        // Only this constructor guards a missing result; a null result is shown as code 8, whose
        // key is config_windowsphone_result_unknown.
        if (pwdPolicy.getResult() == null)
        {
            status = getLocalizedStatus(8); // unknown
        }
        else
        {
            status = getLocalizedStatus(pwdPolicy.getResult().getCode());
        }
    }

    public WinDesktopConfigWithState(final Restrictions restrictions)
    {
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_RESTRICTIONS), restrictions.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, "", "", "");
        status = getLocalizedStatus(restrictions.getResult().getCode());
    }

    public WinDesktopConfigWithState(final AssignedAccess assignedAccess)
    {
        // The app identifier from getAumid is passed as the type-specific detail value; most other
        // types pass a name, and the password policy, restrictions and device guard entries pass
        // an empty string.
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_ASSIGNEDACCESS), assignedAccess.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, assignedAccess.getAumid(), "", "");
        status = getLocalizedStatus(assignedAccess.getResult().getCode());
    }

    public WinDesktopConfigWithState(final DeviceGuard deviceGuard)
    {
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_DEVICEGUARD), deviceGuard.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, "", "", "");
        status = getLocalizedStatus(deviceGuard.getResult().getCode());
    }

    public WinDesktopConfigWithState(final Wifi wifi)
    {
        String ssid = null;
        // A WLAN profile built in the UI supplies its name; otherwise the SSID comes from the
        // uploaded WLAN profile.
        if (wifi.getWlanProfile() != null)
        {
            ssid = wifi.getWlanProfile().getName();
        }
        else
        {
            ssid = wifi.getUploadedWLANProfile().getSsid();
        }


        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_WIFI), wifi.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, ssid, "", "");
        status = getLocalizedStatus(wifi.getResult().getCode());
    }

    public WinDesktopConfigWithState(final RootCertificate rootCert)
    {
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_ROOTCERTIFICATE), rootCert.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, rootCert.getCertificateName(), "", "");
        status = getLocalizedStatus(rootCert.getResult().getCode());
    }

    public WinDesktopConfigWithState(final Pkcs12Certificate pkcs12Cert)
    {
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_CLIENTCERTIFICATE), pkcs12Cert.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, pkcs12Cert.getCertificateName(), "", "");
        status = getLocalizedStatus(pkcs12Cert.getResult().getCode());
    }

    public WinDesktopConfigWithState(final EasAccount eas)
    {
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_EXCHANGEACCOUNT), eas.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, eas.getAccountName(), "", "");
        status = getLocalizedStatus(eas.getResult().getCode());
    }

    public WinDesktopConfigWithState(final Imap imap)
    {
        // IMAP entries use the same type label key as Exchange accounts, with the authentication
        // name as the detail value.
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_EXCHANGEACCOUNT), imap.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, imap.getAuthName(), "", "");
        status = getLocalizedStatus(imap.getResult().getCode());
    }

    public WinDesktopConfigWithState(final Scep scep)
    {
        config = new Config(Utilities.getLocalizedMessage(MSG_KEY_TYPE_SCEP), scep.getPayloadUUID(),
                WINPHONE_CONFIG_PAGE, scep.getDisplayName(), "", "");
        status = getLocalizedStatus(scep.getResult().getCode());
    }

    public Config getConfig()
    {
        return config;
    }

    public void setConfig(final Config config)
    {
        this.config = config;
    }

    /**
     * No constructor assigns type, so it stays null until setType is called.
     */
    public String getType()
    {
        return type;
    }

    public void setType(final String type)
    {
        this.type = type;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(final String status)
    {
        this.status = status;
    }


    /**
     * The lookup works on any int. For example, a status of 5 reads field MSG_KEY_STATUS_5, giving
     * key config_windowsphone_result_failed, which is then localized. A status of 12, or of -1,
     * names no field, so the lookup throws, the error is logged and "unknown status 12" is
     * returned.
     */
    public static String getLocalizedStatus(final int status)
    {
        // Set before the lookup so that any failure inside the try still returns readable text
        // instead of null.
        String localizedStatus = "unknown status " + status; // fallback
        try
        {
            // The field is static, so the object passed to get is ignored; the cast assumes the
            // matched field holds a String.
            final String messageKey =
                    (String) WinDesktopConfigWithState.class.getField(MSG_KEY_STATUS_PREFIX + status)
                            .get(WinDesktopConfigWithState.class);

            localizedStatus = Utilities.getLocalizedMessage(messageKey);
        }
        catch (final Exception e)
        {
            // Catching Exception covers a missing field, an access failure and any exception
            // thrown by the localization call, so this method never throws.
            LOGGER.error("could not find message key for status " + status, e);
        }
        return localizedStatus;
    }

}
