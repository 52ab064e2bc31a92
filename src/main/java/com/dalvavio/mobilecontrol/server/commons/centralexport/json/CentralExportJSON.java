/*
 * Holds the whole payload of a central export as one Jackson-mapped bean: fifteen lists of
 * exported objects, six settings objects and six plain strings. Every list starts out as an empty
 * LinkedList, some through field initializers and the rest through the constructor, while the
 * settings objects and strings start out null. Getters and setters hand each field over directly,
 * with no copying or checks, so the JSON mapper and callers fill and read the same objects.
 * toString builds a readable summary of the parts that are filled.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.appgroup.CentralExportAppGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance.CentralExportComplianceCriteriaSetJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.devicegroup.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportAndroidProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportApprovedAfwAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportChromePolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportIosProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportMacOsPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportManagedDocumentJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportTaskbundleJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportWindesktopProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsAndroidJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsAppleJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsChromeOsJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsGeneralJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsMicrosoftJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSettingsDalvavioJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSspGroupConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSspTextTemplateJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.user.CentralExportUserJSON;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * JSON file root element for all data objects that should be exported in SMCEMM2CE
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class CentralExportJSON {

    /**
     * This list, the next four and chromePolicies are initialized at declaration, so all six are
     * non-null before the constructor body runs; the other nine lists are assigned by the
     * constructor.
     */
    private List<CentralExportDeviceGroupJSON> deviceGroups = new LinkedList<>();

    private List<CentralExportAndroidProfileJSON> androidProfiles = new LinkedList<>();

    private List<CentralExportIosProfileJSON> iosProfiles = new LinkedList<>();

    private List<CentralExportMacOsPolicyJSON> macOsPolicies = new LinkedList<>();

    private List<CentralExportWindesktopProfileJSON> windesktopProfiles = new LinkedList<>();

    /**
     * Has no initializer here; the constructor assigns an empty list, so it is non-null on any
     * instance built through the no-argument constructor.
     */
    private List<CentralExportTaskbundleJSON> taskBundles;

    private List<CentralExportAppJSON> apps;

    private List<CentralExportApprovedAfwAppJSON> afwApps;

    private List<CentralExportManagedDocumentJSON> documents;

    private List<CentralExportComplianceCriteriaSetJSON> complianceCriterias;

    private List<CentralExportAppGroupJSON> appGroups;

    /**
     * Starts null and stays null unless a setter or the JSON input supplies it, so callers reading
     * any settings object must handle null.
     */
    private CentralExportSettingsGeneralJSON settingsGeneral;

    private CentralExportSettingsAndroidJSON settingsAndroid;

    private CentralExportSettingsAppleJSON settingsApple;

    private CentralExportSettingsMicrosoftJSON settingsMicrosoft;

    private CentralExportSettingsChromeOsJSON settingsChromeOs;

    private CentralExportSettingsDalvavioJSON settingsDalvavio;

    /**
     * Although it is declared among the settings objects, it is initialized here like the first
     * five lists; toString prints it after settingsDalvavio.
     */
    private List<CentralExportChromePolicyJSON> chromePolicies = new LinkedList<>();

    private List<CentralExportSspTextTemplateJSON> sspTextTemplates;

    private List<CentralExportSspGroupConfigurationJSON> sspGroupConfigurations;

    private List<CentralExportUserJSON> users;

    /**
     * Each of the six strings below is null on a new instance and is stored exactly as given by
     * its setter, with no check on its format.
     */
    private String customerCaPw;
    private String customerCaKeystore;
    private String customerRaPw;
    private String customerRaKeystore;
    private String smcVersion;
    private String userManagementMode;

    /**
     * Runs after the field initializers, so once it returns all fifteen lists are empty
     * LinkedLists. Jackson creates instances through this no-argument constructor, so a list that
     * is absent from the input JSON stays empty rather than null.
     */
    public CentralExportJSON() {
        this.taskBundles = new LinkedList<>();
        this.apps = new LinkedList<>();
        this.documents = new LinkedList<>();
        this.complianceCriterias = new LinkedList<>();
        this.appGroups = new LinkedList<>();
        this.sspTextTemplates = new LinkedList<>();
        this.sspGroupConfigurations = new LinkedList<>();
        this.users = new LinkedList<>();
        this.afwApps = new LinkedList<>();
    }

    /**
     * Returns the stored list itself, not a copy, so elements added through the result become part
     * of this export; every list getter here works the same way.
     */
    public List<CentralExportChromePolicyJSON> getChromePolicies() {
        return chromePolicies;
    }

    /**
     * Replaces the reference as given. Passing null discards the empty default, and the getter
     * then returns null. Every list setter behaves this way.
     */
    public void setChromePolicies(List<CentralExportChromePolicyJSON> chromePolicies) {
        this.chromePolicies = chromePolicies;
    }

    public List<CentralExportAndroidProfileJSON> getAndroidProfiles() {
        return androidProfiles;
    }

    public void setAndroidProfiles(List<CentralExportAndroidProfileJSON> androidProfiles) {
        this.androidProfiles = androidProfiles;
    }

    public List<CentralExportIosProfileJSON> getIosProfiles() {
        return iosProfiles;
    }

    public void setIosProfiles(List<CentralExportIosProfileJSON> iosProfiles) {
        this.iosProfiles = iosProfiles;
    }

    public List<CentralExportMacOsPolicyJSON> getMacOsPolicies() {
        return macOsPolicies;
    }

    public void setMacOsPolicies(List<CentralExportMacOsPolicyJSON> macOsPolicies) {
        this.macOsPolicies = macOsPolicies;
    }

    public List <CentralExportWindesktopProfileJSON> getWindesktopProfiles() {
        return windesktopProfiles;
    }

    public void setWindesktopProfiles(List <CentralExportWindesktopProfileJSON> windesktopProfiles) {
        this.windesktopProfiles = windesktopProfiles;
    }

    public List<CentralExportAppGroupJSON> getAppGroups() {
        return appGroups;
    }

    public void setAppGroups(List<CentralExportAppGroupJSON> appGroups) {
        this.appGroups = appGroups;
    }

    public List<CentralExportTaskbundleJSON> getTaskBundles() {
        return taskBundles;
    }

    public void setTaskBundles(List<CentralExportTaskbundleJSON> taskBundles) {
        this.taskBundles = taskBundles;
    }

    public List<CentralExportComplianceCriteriaSetJSON> getComplianceCriterias() {
        return complianceCriterias;
    }

    public void setComplianceCriterias(List<CentralExportComplianceCriteriaSetJSON> complianceCriterias) {
        this.complianceCriterias = complianceCriterias;
    }

    public List<CentralExportDeviceGroupJSON> getDeviceGroups() {
        return deviceGroups;
    }

    public void setDeviceGroups(List<CentralExportDeviceGroupJSON> deviceGroups) {
        this.deviceGroups = deviceGroups;
    }

    public List<CentralExportAppJSON> getApps() {
        return apps;
    }

    public void setApps(List<CentralExportAppJSON> apps) {
        this.apps = apps;
    }

    public List<CentralExportManagedDocumentJSON> getDocuments() {
        return documents;
    }

    public void setDocuments(List<CentralExportManagedDocumentJSON> documents) {
        this.documents = documents;
    }

    public List<CentralExportSspTextTemplateJSON> getSspTextTemplates() {
        return sspTextTemplates;
    }

    public void setSspTextTemplates(List<CentralExportSspTextTemplateJSON> sspTextTemplates) {
        this.sspTextTemplates = sspTextTemplates;
    }

    public List<CentralExportSspGroupConfigurationJSON> getSspGroupConfigurations() {
        return sspGroupConfigurations;
    }

    public void setSspGroupConfigurations(List<CentralExportSspGroupConfigurationJSON> sspGroupConfigurations) {
        this.sspGroupConfigurations = sspGroupConfigurations;
    }

    public List<CentralExportUserJSON> getUsers() {
        return users;
    }

    public void setUsers(List<CentralExportUserJSON> users) {
        this.users = users;
    }

    public String getCustomerCaPw() {
        return customerCaPw;
    }

    public void setCustomerCaPw(String customerCaPw) {
        this.customerCaPw = customerCaPw;
    }

    public String getCustomerCaKeystore() {
        return customerCaKeystore;
    }

    public void setCustomerCaKeystore(String customerCaKeystore) {
        this.customerCaKeystore = customerCaKeystore;
    }

    public String getCustomerRaPw() {
        return customerRaPw;
    }

    public void setCustomerRaPw(String customerRaPw) {
        this.customerRaPw = customerRaPw;
    }

    public String getCustomerRaKeystore() {
        return customerRaKeystore;
    }

    public void setCustomerRaKeystore(String customerRaKeystore) {
        this.customerRaKeystore = customerRaKeystore;
    }

    /**
     * May return null, since no settings object is created by default.
     */
    public CentralExportSettingsGeneralJSON getSettingsGeneral() {
        return settingsGeneral;
    }

    public void setSettingsGeneral(CentralExportSettingsGeneralJSON settingsGeneral) {
        this.settingsGeneral = settingsGeneral;
    }

    public CentralExportSettingsAndroidJSON getSettingsAndroid() {
        return settingsAndroid;
    }

    public void setSettingsAndroid(CentralExportSettingsAndroidJSON settingsAndroid) {
        this.settingsAndroid = settingsAndroid;
    }

    public CentralExportSettingsAppleJSON getSettingsApple() {
        return settingsApple;
    }

    public void setSettingsApple(CentralExportSettingsAppleJSON settingsApple) {
        this.settingsApple = settingsApple;
    }

    public CentralExportSettingsMicrosoftJSON getSettingsMicrosoft() {
        return settingsMicrosoft;
    }

    public void setSettingsMicrosoft(CentralExportSettingsMicrosoftJSON settingsMicrosoft) {
        this.settingsMicrosoft = settingsMicrosoft;
    }

    public CentralExportSettingsChromeOsJSON getSettingsChromeOs() {
        return settingsChromeOs;
    }

    public void setSettingsChromeOs(CentralExportSettingsChromeOsJSON settingsChromeOs) {
        this.settingsChromeOs = settingsChromeOs;
    }

    public CentralExportSettingsDalvavioJSON getSettingsDalvavio() {
        return settingsDalvavio;
    }

    public void setSettingsDalvavio(CentralExportSettingsDalvavioJSON settingsDalvavio) {
        this.settingsDalvavio = settingsDalvavio;
    }

    public List<CentralExportApprovedAfwAppJSON> getAfwApps() {
        return afwApps;
    }

    public void setAfwApps(List<CentralExportApprovedAfwAppJSON> afwApps) {
        this.afwApps = afwApps;
    }

    public String getUserManagementMode() {
        return userManagementMode;
    }

    /**
     * Stored as given, with no check against any fixed set of modes.
     */
    public void setUserManagementMode(String userManagementMode) {
        this.userManagementMode = userManagementMode;
    }

    /**
     * Only non-empty lists and the Apple and Dalvavio settings are printed. Each present section
     * ends with a blank line, except afwApps, which closes the bracket directly. The other
     * settings, the key strings, smcVersion and userManagementMode never appear. When everything
     * is empty the result is "CentralExportJSON []".
     */
    @Override
    public String toString() {
        // Sections are appended in a fixed order of their own, with settingsApple and
        // settingsDalvavio placed between appGroups and chromePolicies. Example: two device groups
        // a and b plus one afwApp c give "CentralExportJSON [deviceGroups=[a, b]" followed by two
        // newlines and then "afwApps=[c]]".
        StringBuilder result = new StringBuilder();
        result.append("CentralExportJSON [");
        // CollectionUtils.isNotEmpty is false for both null and empty lists, so a list that a
        // setter set to null is skipped instead of being printed as "null".
        if ( CollectionUtils.isNotEmpty( deviceGroups ) ) {
            result.append( "deviceGroups=" );
            // Appending the list calls its toString, which calls each element's toString in turn,
            // so the output grows with the number of exported objects.
            result.append( deviceGroups );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( androidProfiles ) ) {
            result.append( "androidProfiles=" );
            result.append( androidProfiles );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( iosProfiles ) ) {
            result.append( "iosProfiles=" );
            result.append( iosProfiles );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( macOsPolicies ) ) {
            result.append( "macOsPolicies=" );
            result.append( macOsPolicies );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( windesktopProfiles ) ) {
            result.append( "windesktopProfiles=" );
            result.append( windesktopProfiles );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( taskBundles ) ) {
            result.append( "taskBundles=" );
            result.append( taskBundles );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( apps ) ) {
            result.append( "apps=" );
            result.append( apps );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( documents ) ) {
            result.append( "documents=" );
            result.append( documents );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( complianceCriterias ) ) {
            result.append( "complianceCriterias=" );
            result.append( complianceCriterias );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( appGroups ) ) {
            result.append( "appGroups=" );
            result.append( appGroups );
            result.append( "\n\n" );
        }
        // Settings are single objects, so a null check takes the place of the emptiness test used
        // for lists, and the object's own toString supplies the text.
        if ( settingsApple != null ) {
            result.append( "settingsApple=" );
            result.append( settingsApple );
            result.append( "\n\n" );
        }
        if ( settingsDalvavio != null ) {
            result.append( "settingsDalvavio=" );
            result.append( settingsDalvavio );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( chromePolicies ) ) {
            result.append( "chromePolicies=" );
            result.append( chromePolicies );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( sspTextTemplates ) ) {
            result.append( "sspTextTemplates=" );
            result.append( sspTextTemplates );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( sspGroupConfigurations ) ) {
            result.append( "sspGroupConfigurations=" );
            result.append( sspGroupConfigurations );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( users ) ) {
            result.append( "users=" );
            result.append( users );
            result.append( "\n\n" );
        }
        if ( CollectionUtils.isNotEmpty( afwApps ) ) {
            result.append( "afwApps=" );
            result.append( afwApps );
        }
        result.append( "]" );
        return result.toString();
    }

    /**
     * Plain accessor; the value is null until it is set.
     */
    public String getSmcVersion() {
        return smcVersion;
    }

    public void setSmcVersion( String smcVersion ) {
        this.smcVersion = smcVersion;
    }
}
