/*
 * Holds the edit state for the directory service payload of a macOS profile and the option lists
 * its form offers. initDefault builds four select lists whose values are the label constants and
 * whose texts are localized messages, and the form edits tmpDirectoryService through its getter.
 * onSave hands that object to the shared MacOsMobileConfig and sets its description. The static
 * removeDirectoryService clears the payload by setting it to null.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsDirectoryService;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.ArrayList;

import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

public class DirectoryServicePayload {

    private static Logger LOGGER = Logger.getLogger(DirectoryServicePayload.class);

    /**
     * Option values stored in the payload when chosen; allow, disable and require serve both
     * packet modes, while ssl appears only in the encryption list.
     */
    protected static final String LABEL_ALLOW = "allow";
    protected static final String LABEL_DISABLE = "disable";
    protected static final String LABEL_REQUIRE = "require";
    protected static final String LABEL_SSL = "ssl";
    /**
     * Mount style values, offered with smb first and afp second.
     */
    protected static final String LABEL_MOUNTSTYLE_SMB = "smb";
    protected static final String LABEL_MOUNTSTYLE_AFP = "afp";
    /**
     * Values for the domain or forest namespace choice.
     */
    protected static final String LABEL_NAMESPACE_DOMAIN = "domain";
    protected static final String LABEL_NAMESPACE_FOREST = "forest";

    /**
     * Shared config; onSave sets its directory service rather than adding to a list.
     */
    protected MacOsMobileConfig mobileConfig;

    /**
     * Object bound to the form and handed to the config by onSave.
     */
    protected MacOsDirectoryService tmpDirectoryService;

    /**
     * This and the three lists below stay null until initDefault runs, so the form needs
     * initDefault first.
     */
    protected ArrayList<SelectItem> selectableMountStyles;

    protected ArrayList<SelectItem> selectableNamespaces;

    protected ArrayList<SelectItem> selectablePacketEncryptModes;

    protected ArrayList<SelectItem> selectablePacketSigningModes;

    public DirectoryServicePayload(MacOsMobileConfig mobileConfig, MacOsDirectoryService directoryService) {
        this.mobileConfig = mobileConfig;
        this.tmpDirectoryService = directoryService;
    }

    /**
     * Creates all four lists anew on each call, so repeated calls do not duplicate entries; labels
     * are looked up through Utilities at call time.
     */
    public void initDefault() {
        // set mount styles
        selectableMountStyles = new ArrayList<SelectItem>();
        selectableMountStyles.add(new SelectItem(LABEL_MOUNTSTYLE_SMB, Utilities
                .getLocalizedMessage("config_macos_editConfiguration_directoryservice_mountStyleSmbLabel")));
        selectableMountStyles.add(new SelectItem(LABEL_MOUNTSTYLE_AFP, Utilities
                .getLocalizedMessage("config_macos_editConfiguration_directoryservice_mountStyleAfpLabel")));

        // set namespaces
        selectableNamespaces = new ArrayList<SelectItem>();
        selectableNamespaces.add(new SelectItem(LABEL_NAMESPACE_DOMAIN, Utilities
                .getLocalizedMessage("config_macos_editConfiguration_directoryservice_namespaceDomainLabel")));
        selectableNamespaces.add(new SelectItem(LABEL_NAMESPACE_FOREST, Utilities
                .getLocalizedMessage("config_macos_editConfiguration_directoryservice_namespaceForestLabel")));

        // set packet encryption mode
        selectablePacketEncryptModes = new ArrayList<SelectItem>();
        // Encryption offers four modes, including ssl.
        selectablePacketEncryptModes.add(new SelectItem(LABEL_ALLOW,
                Utilities.getLocalizedMessage("config_macos_editConfiguration_directoryservice_general_allowLabel")));
        selectablePacketEncryptModes.add(new SelectItem(LABEL_DISABLE,
                Utilities.getLocalizedMessage("config_macos_editConfiguration_directoryservice_general_disableLabel")));
        selectablePacketEncryptModes.add(new SelectItem(LABEL_REQUIRE,
                Utilities.getLocalizedMessage("config_macos_editConfiguration_directoryservice_general_requireLabel")));
        selectablePacketEncryptModes.add(new SelectItem(LABEL_SSL,
                Utilities.getLocalizedMessage("config_macos_editConfiguration_directoryservice_general_sslLabel")));

        // set packet signing mode
        selectablePacketSigningModes = new ArrayList<SelectItem>();
        // Signing offers the same modes without ssl.
        selectablePacketSigningModes.add(new SelectItem(LABEL_ALLOW,
                Utilities.getLocalizedMessage("config_macos_editConfiguration_directoryservice_general_allowLabel")));
        selectablePacketSigningModes.add(new SelectItem(LABEL_DISABLE,
                Utilities.getLocalizedMessage("config_macos_editConfiguration_directoryservice_general_disableLabel")));
        selectablePacketSigningModes.add(new SelectItem(LABEL_REQUIRE,
                Utilities.getLocalizedMessage("config_macos_editConfiguration_directoryservice_general_requireLabel")));
    }

    public void onSave() {
        LOGGER.debug("onSave()");

        // The config receives this instance, and MacOsPolicyUtils then sets its description;
        // nothing is validated here.
        this.mobileConfig.setDirectoryService(tmpDirectoryService);
        MacOsPolicyUtils.setDescriptionForDirectoryService(tmpDirectoryService);
    }

    public static void removeDirectoryService(MacOsMobileConfig mobileConfig) {
        // Removal takes no UUID because the config holds a single directory service.
        mobileConfig.setDirectoryService(null);
    }

    public MacOsDirectoryService getTmpDirectoryService() {
        return tmpDirectoryService;
    }

    public void setTmpDirectoryService(MacOsDirectoryService tmpDirectoryService) {
        this.tmpDirectoryService = tmpDirectoryService;
    }

    public ArrayList<SelectItem> getSelectableMountStyles() {
        return selectableMountStyles;
    }

    public void setSelectableMountStyles(ArrayList<SelectItem> selectableMountStyles) {
        this.selectableMountStyles = selectableMountStyles;
    }

    public ArrayList<SelectItem> getSelectableNamespaces() {
        return selectableNamespaces;
    }

    public void setSelectableNamespaces(ArrayList<SelectItem> selectableNamespaces) {
        this.selectableNamespaces = selectableNamespaces;
    }

    public ArrayList<SelectItem> getSelectablePacketEncryptModes() {
        return selectablePacketEncryptModes;
    }

    public void setSelectablePacketEncryptModes(ArrayList<SelectItem> selectablePacketEncryptModes) {
        this.selectablePacketEncryptModes = selectablePacketEncryptModes;
    }

    public ArrayList<SelectItem> getSelectablePacketSigningModes() {
        return selectablePacketSigningModes;
    }

    public void setSelectablePacketSigningModes(ArrayList<SelectItem> selectablePacketSigningModes) {
        this.selectablePacketSigningModes = selectablePacketSigningModes;
    }
}
