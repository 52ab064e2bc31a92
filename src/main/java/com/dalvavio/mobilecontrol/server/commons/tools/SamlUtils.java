package com.dalvavio.mobilecontrol.server.commons.tools;

import com.onelogin.saml2.settings.Saml2Settings;
import com.onelogin.saml2.settings.SettingsBuilder;

import java.util.Map;

public final class SamlUtils
{
    private SamlUtils()
    {
        // prevent instantiation of utility class
    }

    /**
     * Builds OneLogin SAML settings from a key/value map; strict mode is forced on regardless of
     * what the map requests.
     */
    public static Saml2Settings settingsFromMap(final Map<String, Object> settingsMap)
    {
        final Saml2Settings settings = new SettingsBuilder().fromValues(settingsMap).build();

        // always set to true to enable stricter validations / checks
        settings.setStrict(true);

        return settings;
    }
}
