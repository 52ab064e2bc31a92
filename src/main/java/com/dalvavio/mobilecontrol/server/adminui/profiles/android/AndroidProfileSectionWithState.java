/*
 * Wraps a profile section for the admin UI, turning its raw type and numeric result code into
 * localized labels and wrapping each of its parameters. All derived values are computed once, in
 * the constructor: type label, status label, parameter wrappers, then a per-status count appended
 * to the status label. Labels are found reflectively, by building the name of one of the public
 * constant fields below and reading its value as a message key. The setters only replace fields
 * and never recompute anything derived from the section.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jboss.logging.Logger;

public class AndroidProfileSectionWithState {
    private static final Logger LOGGER = Logger.getLogger(AndroidProfileSectionWithState.class);

    /**
     * The type lookup appends the upper-cased raw section type to this prefix, so type "wifi"
     * resolves through MSG_KEY_TYPE_WIFI. Renaming any of these constants silently breaks that
     * lookup. Several constants share one key, so each KNOX variant shows the same label as its
     * plain counterpart.
     */
    public static final String MSG_KEY_TYPE_PREFIX = "MSG_KEY_TYPE_";
    public static final String MSG_KEY_TYPE_APPPROTECTION = "config_android_editConfiguration_generalAppProtection";
    public static final String MSG_KEY_TYPE_WIFI = "config_android_editConfiguration_generalWifi";
    public static final String MSG_KEY_TYPE_RESTRICTIONS = "config_android_editConfiguration_generalRestrictions";
    public static final String MSG_KEY_TYPE_RESTRICTIONSKNOX = "config_android_editConfiguration_generalRestrictions";
    public static final String MSG_KEY_TYPE_PASSWORDPOLICY = "config_android_editConfiguration_generalCode";
    public static final String MSG_KEY_TYPE_PASSWORDPOLICYKNOX = "config_android_editConfiguration_generalCode";
    public static final String MSG_KEY_TYPE_EXCHANGEACCOUNT = "config_android_editConfiguration_generalEas";
    public static final String MSG_KEY_TYPE_EXCHANGEACCOUNTKNOX = "config_android_editConfiguration_generalEas";
    public static final String MSG_KEY_TYPE_VPN = "config_android_editConfiguration_generalVpn";
    public static final String MSG_KEY_TYPE_CERTIFICATE = "config_android_editConfiguration_generalCertificate";
    public static final String MSG_KEY_TYPE_APPLICATIONCONTROL = "config_android_editConfiguration_generalAppControl";
    public static final String MSG_KEY_TYPE_SMSECSCANNERPOLICY = "config_android_editConfiguration_generalSmsecScannerPolicy";
    public static final String MSG_KEY_TYPE_SMSECWEBFILTERING = "config_android_editConfiguration_generalSmsecWebfiltering";
    public static final String MSG_KEY_TYPE_SCANNERPOLICY = "config_android_editConfiguration_generalSmsecScannerPolicy";
    public static final String MSG_KEY_TYPE_WEBFILTERINGPOLICY = "config_android_editConfiguration_generalSmsecWebfiltering";
    public static final String MSG_KEY_TYPE_SMENCPOLICY = "config_appleiphone_configurationGeneral_mobileEncryption";
    public static final String MSG_KEY_TYPE_PREMIUMRESTRICTIONS = "config_android_editConfiguration_generalPremiumRestrictions";
    public static final String MSG_KEY_TYPE_SCEP = "config_appleiphone_configurationGeneral_scep";
    public static final String MSG_KEY_TYPE_APN = "config_appleiphone_configurationGeneral_apn";
    public static final String MSG_KEY_TYPE_KIOSKMODE = "config_android_editConfiguration_generalKioskMode";
    public static final String MSG_KEY_TYPE_RUNTIME_PERMISSIONS = "config_android_editConfiguration_appPermissions_runtimePermissions";


    /**
     * Result code n resolves through the field MSG_KEY_STATUS_n. Only codes 0 to 10 have fields,
     * and any other code falls back to the "unknown status" text.
     */
    public static final String MSG_KEY_STATUS_PREFIX = "MSG_KEY_STATUS_";
    public static final String MSG_KEY_STATUS_0 = "config_android_result_ok";
    public static final String MSG_KEY_STATUS_1 = "config_android_result_notSupported";
    public static final String MSG_KEY_STATUS_2 = "config_android_result_notFound";
    public static final String MSG_KEY_STATUS_3 = "config_android_result_ignored";
    public static final String MSG_KEY_STATUS_4 = "config_android_result_incomplete";
    public static final String MSG_KEY_STATUS_5 = "config_android_result_failed";
    public static final String MSG_KEY_STATUS_6 = "config_android_result_invalidArgs";
    public static final String MSG_KEY_STATUS_7 = "config_android_result_denied";
    public static final String MSG_KEY_STATUS_8 = "config_android_result_unknown";
    public static final String MSG_KEY_STATUS_9 = "config_android_result_missing";
    public static final String MSG_KEY_STATUS_10 = "config_android_result_keystoreNotReady";




    private ProfileSection section;
    private String type;
    private String status;

    private List<AndroidProfileSectionParameter> params;

    /**
     * The section and its result must be non-null, since the constructor dereferences both
     * immediately.
     */
    public AndroidProfileSectionWithState(ProfileSection section) {
        this.section = section;
        this.type = getLocalizedType(section.getType());
        this.status = getLocalizedStatus(section.getResult().getCode());
        this.params = new ArrayList<>();
        Iterator<Parameter> it = section.getParameters().values().iterator();
        while (it.hasNext()) {
            Parameter parameter = it.next();
            AndroidProfileSectionParameter paramWithStatus = new AndroidProfileSectionParameter(parameter);
            this.params.add(paramWithStatus);
        }

        // Tallies how many parameters carry each status string, with duplicates merged by exact
        // string equality. For statuses "ok", "ok", "failed", the map holds ok=2 and failed=1,
        // which joins to "2 ok, 1 failed". HashMap iteration order is unspecified, so the order of
        // entries in the summary can vary.
        Map<String, Integer> statusCount = new HashMap<>();
        this.params.stream().forEach(param -> {
            String paramStatus = param.getStatus();
            int count = statusCount.containsKey(paramStatus) ? statusCount.get(paramStatus) : 0;
            statusCount.put(paramStatus, count + 1);
        });
        String statusCommaSeparated = statusCount.entrySet().stream()
                .map(entry -> String.valueOf(entry.getValue()).concat(" ").concat(entry.getKey()))
                .collect(Collectors.joining(", "));

        // The summary is always appended. A section with no parameters yields an empty join,
        // giving a status such as "label ()".
        this.status = this.status .concat(" (" + statusCommaSeparated+ ")");

    }

    /**
     * getField only finds public fields of this class. A code with no matching constant, such as
     * 11 or -1, throws inside the try; the error is logged and the fallback text is returned
     * instead of propagating. Any exception from the message lookup takes the same path.
     */
    public static String getLocalizedStatus(int status) {
        String localizedType = "unknown status " + status;
        try {
            // message keys are looked up reflectively via the constant named MSG_KEY_STATUS_<code>
            String messageKey = (String)AndroidProfileSectionWithState.class.getField(MSG_KEY_STATUS_PREFIX + status).get(AndroidProfileSectionWithState.class);
            localizedType = Utilities.getLocalizedMessage(messageKey);
        } catch (Exception e) {
            LOGGER.error("could not find message key for status " + status, e);
        }
        return localizedType;
    }

    /**
     * Reads no instance state. A null type makes toUpperCase throw inside the try, which yields
     * "unknown type null". A type without a constant, such as "foo", yields "unknown type foo".
     */
    public String getLocalizedType(String type) {
        String localizedType = "unknown type " + type;
        try {
            // message keys are looked up reflectively via the constant named MSG_KEY_TYPE_<TYPE>
            String messageKey = (String)AndroidProfileSectionWithState.class.getField(MSG_KEY_TYPE_PREFIX + type.toUpperCase()).get(AndroidProfileSectionWithState.class);
            localizedType = Utilities.getLocalizedMessage(messageKey);
        } catch (Exception e) {
            LOGGER.error("could not find message key for type " + type, e);
        }
        return localizedType;
    }


    /**
     * Compares the raw section type, not the localized label, and matches case-sensitively. Only
     * "passwordPolicy" and "restrictions" report false; every other type, including null, reports
     * true.
     */
    public boolean isNameAvailable() {
        if ("passwordPolicy".equals(this.section.getType()) || "restrictions".equals(this.section.getType()) ) {
            return false;
        }
        return true;
    }

    public ProfileSection getSection() {
        return section;
    }

    /**
     * Replacing the section does not refresh type, status or params, which still describe the
     * section given to the constructor.
     */
    public void setSection(ProfileSection section) {
        this.section = section;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the given text as the displayed label as-is, with no message-key lookup.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Overwrites the whole label, including the per-status count summary added by the constructor.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public List<AndroidProfileSectionParameter> getParams() {
        return params;
    }

    public void setParams(List<AndroidProfileSectionParameter> params) {
        this.params = params;
    }

    /**
     * Delegates to whichever section is currently set, so after setSection the name can disagree
     * with the cached type and status.
     */
    public String getName() {
        return this.section.getName();
    }
}
