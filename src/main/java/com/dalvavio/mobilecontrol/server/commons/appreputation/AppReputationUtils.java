package com.dalvavio.mobilecontrol.server.commons.appreputation;

import com.dalvavio.mobilecontrol.android.profile.AppDescription;
import com.dalvavio.mobilecontrol.android.profile.AppList;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.WhiteOrBlackListApps;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AppRestrictions;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * some utility methods to process app reputation
 */
public class AppReputationUtils {

    private final static Logger LOGGER = Logger.getLogger(AppReputationUtils.class);

    private AppReputationUtils() {
    }

    /**
     * loads the app list of the specified app reputation into an instance of {@link AppReputationListJson}
     * <p>
     * The method does not throw an exception just because the entity is null or the
     * app list property is not set - in this case it's just a no-op and null will be returned. So if this
     * method returns null the corresponding app reputation instance may need further checks to figure out
     * whether the app list is actually set or not.</p>
     *
     * @param appRep app reputaion instance to load app list from (may be <code>null</code>)
     * @return the app list of the specified app reputation instance or <code>null</code> if the entity provides no app list
     */
    public static AppReputationListJson loadAppReputationListJson(AppReputation appRep) {
        AppReputationListJson returner = null;

        if (appRep != null && StringUtils.isNotEmpty(appRep.getAppList())) {
            try {
                returner = AppReputationListJson.readFromBytes(Base64.decodeBase64(appRep.getAppList().getBytes(StandardCharsets.UTF_8)));
            } catch (ParseException e) {
                LOGGER.error("could not read app reputation app list", e);
            }
        } else {
            LOGGER.debug("app reputation has not been set");
        }

        return returner;
    }

    /**
     * adds an app reputation list at an already initialized extended profile section (see
     * {@link ProfileSectionExtended} as a {@link com.dalvavio.mobilecontrol.android.profile.AppList} containing a list of
     * {@link com.dalvavio.mobilecontrol.android.profile.AppDescription} entries.
     * <p>
     * Intitializing the extended profile section with the corresponding meta data (like section name and section version)
     * must be done before invocation of this method. Otherwise a potential written domain json document will be invalid!</p>
     *
     * @param appRepListJson app reputation list to be added in a section of the extended profile section (as app description list)
     * @param pse            extended profile section into which the app reputation list will be written
     * @param appListKey     the key of the app list instance containing the specified app reputation list at the extended profile section
     */
    public static void addAppReputationListAsAppDescriptionListToExtendedProfileSection(AppReputationListJson appRepListJson, ProfileSectionExtended pse, String appListKey) {
        AppList appList = new AppList(appListKey, String.valueOf(appRepListJson.getApps().size()));

        ArrayList<AppDescription> appDescriptions = new ArrayList<>();
        for (AppReputationJson appRepJson : appRepListJson.getApps()) {
            appDescriptions.add(new AppDescription(appRepJson.getName(), appRepJson.getIdentifier()));
        }

        appList.setAppDescriptions(appDescriptions);

        pse.addParameter(appList);
    }

    /**
     * adds an {@link AppReputationListJson} to a {@link SmSecScanner.SmSecConfiguration}
     *
     * @param appRepListJson Appreputation List
     * @param allowList      AllowList in {@link SmSecScanner.SmSecConfiguration}
     */
    public static void addAppReputationListToSmSecConfiguration(AppReputationListJson appRepListJson, List<SmSecScanner.SmSecAllowListEntry> allowList) {
        for (AppReputationJson appRepJson : appRepListJson.getApps()) {
            allowList.add(new SmSecScanner.SmSecAllowListEntry(appRepJson.getName(), appRepJson.getIdentifier()));
        }
    }

    /**
     * Writes the apps as the JSON form of WhiteOrBlackListApps under sectionParamKey, using the
     * same name and identifier pairs as the other converters.
     */
    public static void addAppReputationListAsWhiteBlackListJsonToExtendedProfileSection(AppReputationListJson appRepListJson, ProfileSectionExtended pse, String sectionParamKey) {
        WhiteOrBlackListApps whiteOrBlackListApps = new WhiteOrBlackListApps();
        List<WhiteOrBlackListApps.AndroidApp> androidAppsConverted = new ArrayList<>();
        for (AppReputationJson appReputationJson : appRepListJson.getApps()) {
            androidAppsConverted.add(new WhiteOrBlackListApps.AndroidApp(appReputationJson.getName(), appReputationJson.getIdentifier()));
        }
        whiteOrBlackListApps.setApps(androidAppsConverted);
        pse.addParameter(sectionParamKey, whiteOrBlackListApps.toJson());
    }

    /**
     * Only identifiers are written, names are dropped. Any existing guids in ar are replaced, not
     * merged.
     */
    public static void addAppReputationListAsAppRestrictions(AppReputationListJson appRepListJson, AppRestrictions ar) {
        List<String> guids = new ArrayList<>();

        for (AppReputationJson appRepJson : appRepListJson.getApps()) {
            guids.add(appRepJson.getIdentifier());
        }

        ar.setGuids(guids);
    }

    /**
     * Keeps list order and may include null identifiers. With two apps the result has length 2.
     */
    public static String[] getAppidentifiersAsArray(AppReputationListJson appRepListJson) {
        String[] tmpArray = new String[appRepListJson.getApps().size()];

        for (int i = 0; i < appRepListJson.getApps().size(); i++) {
            tmpArray[i] = appRepListJson.getApps().get(i).getIdentifier();
        }

        return tmpArray;
    }

    /**
     * Gives lowercase hex SHA-256 of the UTF-8 bytes, always 64 characters long. It is fed the
     * same text in every place, so equal input yields an equal checksum for the applistChecksum
     * lookup.
     */
    public static String generateChecksum(String data) {
        return DigestUtils.sha256Hex(data);
    }
}
