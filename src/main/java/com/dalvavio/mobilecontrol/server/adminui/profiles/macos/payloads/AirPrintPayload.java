package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsAirPrint;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsAirPrintEntry;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import org.jboss.logging.Logger;

/**
 * This class represents a AirPrint payload with AirPrintEntries
 */
public class AirPrintPayload {
    private static final Logger LOGGER = Logger.getLogger(AirPrintPayload.class);

    protected MacOsMobileConfig mobileConfig;
    protected MacOsAirPrint tmpAirPrint;
    protected boolean showAirPrintEntry;
    protected boolean modifyExistingAirPrintEntry;
    protected MacOsAirPrintEntry tmpAirPrintEntry;
    protected MacOsAirPrintEntry oldAirPrintEntry;

    public AirPrintPayload(MacOsMobileConfig mobileConfig, MacOsAirPrint dAirPrint) {
        this.mobileConfig = mobileConfig;
        this.tmpAirPrint = dAirPrint;
        tmpAirPrintEntry = new MacOsAirPrintEntry();
    }

    /**
     * Saves the AirPrint to the mobile config, or removes it if it has no entries
     */
    public void onSave() {
        LOGGER.debug("onSave()");
        // A null or empty entry list drops the AirPrint payload from the config entirely instead
        // of saving an empty one.
        if (tmpAirPrint.getAirPrintEntries() == null || tmpAirPrint.getAirPrintEntries().isEmpty()) {
            mobileConfig.setAirPrint(null);
        } else {
            // The description is set on the payload before it is attached, so the config always
            // receives it already described.
            MacOsPolicyUtils.setDescriptionForAirPrint(tmpAirPrint);
            mobileConfig.setAirPrint(tmpAirPrint);
        }
    }

    /**
     * Adds the temporary AirPrintEntry to the current AirPrint payload and hides the entry popup.
     *
     * @see #tmpAirPrintEntry
     */
    public void onAddAirPrintEntry() {
        LOGGER.debug("onAddAirPrintEntry");
        // When editing, the original entry is taken out first so the edited copy replaces it
        // rather than being added beside it.
        if (modifyExistingAirPrintEntry) {
            tmpAirPrint.removeAirPrintEntry(oldAirPrintEntry);
            // Cleared so a later add cannot remove the same entry again.
            oldAirPrintEntry = null;
        }
        // After onCancelAirPrintEntry this adds null unless a show method has run since, because
        // cancel clears the temporary entry.
        tmpAirPrint.addAirPrintEntry(tmpAirPrintEntry);
        showAirPrintEntry = false;
    }

    /**
     * Displays the AirPrintEntry modify popup
     *
     * @param tmpAirPrintEntry the AirPrint configuration to display in the popup
     */
    public void onShowAirPrintEntry(MacOsAirPrintEntry tmpAirPrintEntry) {
        LOGGER.debug("onShowAirPrintEntry(airPrintEntry)");
        showAirPrintEntry = true;
        // The entry shown for editing is the same object as the one in the list, so popup edits
        // change the list entry directly.
        this.tmpAirPrintEntry = tmpAirPrintEntry;
        modifyExistingAirPrintEntry = true;
        oldAirPrintEntry = tmpAirPrintEntry;
    }

    /**
     * Displays the AirPrintEntry add popup
     */
    public void onShowAirPrintEntry() {
        LOGGER.debug("onShowAirPrintEntry()");
        showAirPrintEntry = true;
        // A fresh entry each time keeps an earlier add from sharing its object with the new one.
        tmpAirPrintEntry = new MacOsAirPrintEntry();
        modifyExistingAirPrintEntry = false;
    }

    /**
     * Deletes the selected AirPrint config from the current AirPrint payload
     *
     * @param macOsAirPrintEntry for delete from list
     */
    public void onDeleteAirPrintEntry(MacOsAirPrintEntry macOsAirPrintEntry) {
        LOGGER.debug("onDeletAirPrintEntry");
        tmpAirPrint.removeAirPrintEntry(macOsAirPrintEntry);
    }

    /**
     * Cancels adding an AirPrintEntry and hides the popup
     */
    public void onCancelAirPrintEntry() {
        LOGGER.debug("onCancelAirPrintEntry()");
        // Only the popup state is reset; oldAirPrintEntry and the modify flag keep their values
        // until the next show call.
        tmpAirPrintEntry = null;
        showAirPrintEntry = false;
    }

    public MacOsAirPrint getTmpAirPrint() {
        return tmpAirPrint;
    }

    public void setTmpAirPrint(MacOsAirPrint tmpAirPrint) {
        this.tmpAirPrint = tmpAirPrint;
    }

    public boolean isShowAirPrintEntry() {
        return showAirPrintEntry;
    }

    public void setShowAirPrintEntry(boolean showAirPrintEntry) {
        this.showAirPrintEntry = showAirPrintEntry;
    }

    public boolean isModifyExistingAirPrintEntry() {
        return modifyExistingAirPrintEntry;
    }

    public void setModifyExistingAirPrintEntry(boolean modifyExistingAirPrintEntry) {
        this.modifyExistingAirPrintEntry = modifyExistingAirPrintEntry;
    }

    public MacOsAirPrintEntry getTmpAirPrintEntry() {
        return tmpAirPrintEntry;
    }

    public void setTmpAirPrintEntry(MacOsAirPrintEntry tmpAirPrintEntry) {
        this.tmpAirPrintEntry = tmpAirPrintEntry;
    }

    public MacOsAirPrintEntry getOldAirPrintEntry() {
        return oldAirPrintEntry;
    }

    public void setOldAirPrintEntry(MacOsAirPrintEntry oldAirPrintEntry) {
        this.oldAirPrintEntry = oldAirPrintEntry;
    }
}
