package com.dalvavio.mobilecontrol.server.commons.os;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * Enumeration for the types of operating systems that can be
 * managed by the MDM solution.
 *
 */
public enum OsPlatform {
    android("platform_android", "platform_android_short"),
    ios("platform_ios", "platform_ios_short"),
    windowsphone("platform_windowsphone", "platform_windowsphone_short"),
    windowsdesktop("platform_windowsdesktop", "platform_windowsdesktop_short"),
    macos("platform_macos", "platform_macos_short"),
    chrome("platform_chrome", "platform_chrome_short"),
    androidiot("platform_androidiot", "platform_androidiot_short"),
    windowsiot("platform_windowsiot", "platform_windowsiot_short"),
    unknown("general_unknown", "general_unknown");

    /**
     * Includes unknown; use the narrower lists where only real platforms apply.
     */
    public static final List<OsPlatform> ALL_PLATFORMS = Collections.unmodifiableList(Arrays.asList(OsPlatform.values()));
    public static final List<OsPlatform> FULL_MDM_PLATFORMS = Collections.unmodifiableList(Arrays.asList(android, ios, windowsphone, windowsdesktop, macos));
    public static final List<OsPlatform> SMSEC_PLATFORMS = Collections.unmodifiableList(Arrays.asList(android, ios));
    public static final List<OsPlatform> SOPHOSCONTAINER_PLATFORMS = Collections.unmodifiableList(Arrays.asList(android, ios));
    public static final List<OsPlatform> AFW_PLATFORMS = Collections.unmodifiableList(Arrays.asList(android));
    /**
     * Unlike the lists above, this one and IOS_PLATFORMS are not wrapped as unmodifiable, so set()
     * works on them.
     */
    public static final List<OsPlatform> CHROME_PLATFORMS = Arrays.asList(chrome);
    public static final List<OsPlatform> IOS_PLATFORMS = Arrays.asList(ios);

    private String messageKey;
    private String messageKeyShort;

    /**
     * Constructor
     * @param messageKey key of the string to get the human readable os-name
     * @param messageKeyShort key of the string to get the short human readable os-name
     */
    OsPlatform(String messageKey, String messageKeyShort) {
        this.messageKey = messageKey;
        this.messageKeyShort = messageKeyShort;
    }

    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Gets the short Version of the message keys.
     *
     * @return the short version of the message key.
     */
    public String getMessageKeyShort() {
        return messageKeyShort;
    }

    @JsonCreator
    public static OsPlatform getByName(String name) {
        try {
            return OsPlatform.valueOf(name);
        } catch (IllegalArgumentException e) {
            // A null name also ends here, because valueOf(null) throws NullPointerException, which
            // is not caught.
            Logger.getLogger(OsPlatform.class).debug("unsupported platform : " + name, e);
            return unknown;
        }
    }

    @JsonValue
    public String getJsonValue() {
        // Emits the constant name, so the output round-trips through getByName.
        return name();
    }
}
