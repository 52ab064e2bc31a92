/*
 * Wraps one ComplianceCriteriaSet and, during construction, sorts its criteria into six
 * per-platform holders: Android, Chrome, iOS, macOS, Windows Phone and Windows desktop. Callers
 * edit the holders through their getters. createComplianceCriteriaSet then saves every holder back
 * into the same wrapped set and returns it. The enabled flags and the name bypass the holders and
 * read or write the wrapped set directly. The isCentral flag given to the constructor goes to
 * every initCriteria and saveCriterias call.
 */
package com.dalvavio.mobilecontrol.server.adminui.compliance;

import com.dalvavio.mobilecontrol.server.commons.compliance.AndroidComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ChromeComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.IosComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.MacOsComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.WinDesktopComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.WinPhoneComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is a kind of facade for the ComplianceCriteriaSet class and
 * provides direct access to the ComplaincCriteriaSet class per plattform.
 */
public class ComplianceCriteriaSetContainer {
    /**
     * init reads its criteria from this set, and createComplianceCriteriaSet saves into and
     * returns this same object.
     */
    private ComplianceCriteriaSet complianceCriteriaSet;
    /**
     * Each platform holder is created fresh in init and filled only with wrapped criteria whose
     * platform matches.
     */
    private AndroidComplianceCriteriaSet androidComplianceCriteriaSet;
    private ChromeComplianceCriteriaSet chromeComplianceCriteriaSet;
    private IosComplianceCriteriaSet iosComplianceCriteriaSet;
    private MacOsComplianceCriteriaSet macOsComplianceCriteriaSet;
    private WinPhoneComplianceCriteriaSet winPhoneComplianceCriteriaSet;
    private WinDesktopComplianceCriteriaSet winDesktopComplianceCriteriaSet;
    /**
     * Set in the constructor before init runs, because init passes it on to each initCriteria
     * call.
     */
    protected boolean isCentral = false;

    /**
     * The fields must be assigned before init, which reads both; a null set makes init throw
     * NullPointerException.
     */
    public ComplianceCriteriaSetContainer(ComplianceCriteriaSet complianceCriteriaSet, boolean isCentral)
            throws ReflectiveOperationException {
        this.complianceCriteriaSet = complianceCriteriaSet;
        this.isCentral = isCentral;
        init();
    }

    /**
     * A criterion is dispatched by comparing its platform against each OsPlatform constant in
     * turn. A criterion with a null platform, or a platform not listed, is left out of every
     * holder. ReflectiveOperationException from the holders propagates to the constructor.
     */
    private void init() throws ReflectiveOperationException {
        androidComplianceCriteriaSet = new AndroidComplianceCriteriaSet();
        chromeComplianceCriteriaSet = new ChromeComplianceCriteriaSet();
        iosComplianceCriteriaSet = new IosComplianceCriteriaSet();
        macOsComplianceCriteriaSet = new MacOsComplianceCriteriaSet();
        winPhoneComplianceCriteriaSet = new WinPhoneComplianceCriteriaSet();
        winDesktopComplianceCriteriaSet = new WinDesktopComplianceCriteriaSet();
        Set<ComplianceCriteria> crits = complianceCriteriaSet.getComplianceCriterias();
        // A null criteria collection is replaced by an empty set and stored back on the wrapped
        // set, so the loop runs zero times and the wrapped set no longer holds null.
        if (crits == null) {
            crits = new HashSet<ComplianceCriteria>();
            complianceCriteriaSet.setComplianceCriterias(crits);
        }
        for (ComplianceCriteria crit : crits) {
            if (OsPlatform.android.equals(crit.getPlatform())) {
                androidComplianceCriteriaSet.initCriteria(crit, isCentral);
            } else if (OsPlatform.chrome.equals(crit.getPlatform())) {
                chromeComplianceCriteriaSet.initCriteria(crit, isCentral);
            } else if (OsPlatform.ios.equals(crit.getPlatform())) {
                iosComplianceCriteriaSet.initCriteria(crit, isCentral);
            } else if (OsPlatform.macos.equals(crit.getPlatform())) {
                macOsComplianceCriteriaSet.initCriteria(crit, isCentral);
            } else if (OsPlatform.windowsphone.equals(crit.getPlatform())) {
                winPhoneComplianceCriteriaSet.initCriteria(crit, isCentral);
            } else if (OsPlatform.windowsdesktop.equals(crit.getPlatform())) {
                winDesktopComplianceCriteriaSet.initCriteria(crit, isCentral);
            }
        }

    }

    /**
     * Platform holders write into the wrapped set in a fixed order, and the method returns that
     * object rather than a copy. In the Android expression, a null isDalvavioContainerAvailable
     * throws NullPointerException on unboxing. A null isAfwAvailable throws too, but only when the
     * first flag is false. Example: container false and AFW true gives Android true and iOS false.
     */
    public ComplianceCriteriaSet createComplianceCriteriaSet(Boolean isDalvavioContainerAvailable,
            Boolean isSmSecAvailable, Boolean isAfwAvailable) throws ReflectiveOperationException,
            InconsistentComplianceSettingException {
        // Android uses the container option when either the Dalvavio container or AFW is available,
        // and it is the only platform that takes isSmSecAvailable.
        androidComplianceCriteriaSet.saveCriterias(complianceCriteriaSet,
                isDalvavioContainerAvailable || isAfwAvailable, isSmSecAvailable,
                isCentral);
        // Chrome, macOS and both Windows platforms get neither the container nor the SMSec option,
        // so both flags are false.
        chromeComplianceCriteriaSet.saveCriterias(complianceCriteriaSet, false,
                false, isCentral);
        // iOS uses only the Dalvavio container option; SMSec is always false for it.
        iosComplianceCriteriaSet.saveCriterias(complianceCriteriaSet,
                isDalvavioContainerAvailable, false, isCentral);
        macOsComplianceCriteriaSet.saveCriterias(complianceCriteriaSet, false,
                false, isCentral);
        winPhoneComplianceCriteriaSet.saveCriterias(complianceCriteriaSet,
                false, false, isCentral);
        winDesktopComplianceCriteriaSet.saveCriterias(complianceCriteriaSet,
                false, false, isCentral);
        // The returned object is the one passed to the constructor or to setComplianceCriteriaSet,
        // now updated in place.
        return complianceCriteriaSet;
    }

    /**
     * The enabled getters and setters and the name accessors delegate straight to the wrapped set,
     * so they do not touch any platform holder.
     */
    public Boolean getAndroidEnabled() {
        return complianceCriteriaSet.getAndroidEnabled();
    }

    public Boolean getChromeEnabled() {
        return complianceCriteriaSet.getChromeEnabled();
    }

    public Boolean getIosEnabled() {
        return complianceCriteriaSet.getIosEnabled();
    }

    public Boolean getMacOsEnabled() {
        return complianceCriteriaSet.getMacOsEnabled();
    }

    public String getName() {
        return complianceCriteriaSet.getName();
    }

    public void setAndroidEnabled(Boolean enabled) {
        complianceCriteriaSet.setAndroidEnabled(enabled);
    }

    public void setChromeEnabled(Boolean enabled) {
        complianceCriteriaSet.setChromeEnabled(enabled);
    }

    public void setIosEnabled(Boolean enabled) {
        complianceCriteriaSet.setIosEnabled(enabled);
    }

    public void setMacOsEnabled(Boolean enabled) {
        complianceCriteriaSet.setMacOsEnabled(enabled);
    }

    public void setName(String name) {
        complianceCriteriaSet.setName(name);
    }

    public ComplianceCriteriaSet getComplianceCriteriaSet() {
        return complianceCriteriaSet;
    }

    /**
     * Only the wrapped set is replaced; the holders keep the criteria init read earlier, and the
     * next createComplianceCriteriaSet saves them into the new set.
     */
    public void setComplianceCriteriaSet(
            ComplianceCriteriaSet complianceCriteriaSet) {
        this.complianceCriteriaSet = complianceCriteriaSet;
    }

    /**
     * The getters return the live holders, so changes made through them are what
     * createComplianceCriteriaSet saves.
     */
    public AndroidComplianceCriteriaSet getAndroidComplianceCriteriaSet() {
        return androidComplianceCriteriaSet;
    }

    public ChromeComplianceCriteriaSet getChromeComplianceCriteriaSet() {
        return chromeComplianceCriteriaSet;
    }

    public IosComplianceCriteriaSet getIosComplianceCriteriaSet() {
        return iosComplianceCriteriaSet;
    }

    public WinPhoneComplianceCriteriaSet getWinPhoneComplianceCriteriaSet() {
        return winPhoneComplianceCriteriaSet;
    }

    /**
     * Delegates to the wrapped set's getWinphoneEnabled accessor.
     */
    public Boolean getWinPhoneEnabled() {
        return complianceCriteriaSet.getWinphoneEnabled();
    }

    public void setWinPhoneEnabled(Boolean enabled) {
        complianceCriteriaSet.setWinphoneEnabled(enabled);
    }

    public WinDesktopComplianceCriteriaSet getWinDesktopComplianceCriteriaSet() {
        return winDesktopComplianceCriteriaSet;
    }

    public Boolean getWinDesktopEnabled() {
        return complianceCriteriaSet.getWindesktopEnabled();
    }

    public void setWinDesktopEnabled(Boolean enabled) {
        complianceCriteriaSet.setWindesktopEnabled(enabled);
    }

    public MacOsComplianceCriteriaSet getMacOsComplianceCriteriaSet() {
        return macOsComplianceCriteriaSet;
    }

    /**
     * Replacing the macOS holder changes what createComplianceCriteriaSet saves for macOS; no
     * other platform holder has a setter.
     */
    public void setMacOsComplianceCriteriaSet(
            MacOsComplianceCriteriaSet macOsComplianceCriteriaSet) {
        this.macOsComplianceCriteriaSet = macOsComplianceCriteriaSet;
    }
}
