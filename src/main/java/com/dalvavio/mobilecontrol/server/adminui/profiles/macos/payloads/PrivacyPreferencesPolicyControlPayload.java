/*
 * Keeps a fixed set of six bundle-ID identities in the all-files access identity list of a macOS
 * privacy preferences policy. The constructor derives a boolean flag from whether all six
 * identifiers are already in the list. The page can flip that flag through its setter. onSave then
 * either writes the six entries as fresh allowed entries or strips every entry carrying one of
 * those identifiers. After that it sets the policy description and hands the policy to the mobile
 * config. Entries for other identifiers are never touched, and the policy object is changed in
 * place.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPrivacyPreferencesPolicyControl;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPrivacyPreferencesPolicyControlIdentity;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * Java Beans Class is responsible for a Privacy-Preferences-Policy-Control-Payload
 * inside a macOS Profile
 *
 */
public class PrivacyPreferencesPolicyControlPayload{

    private static final Logger LOGGER = Logger.getLogger( PrivacyPreferencesPolicyControlPayload.class );

    /**
     * Each identifier constant is paired with a code requirement string that names the same
     * identifier. Adding writes the pair together, while the contains and remove checks match on
     * the identifier alone.
     */
    private static final String SOPHOSAV_IDENTIFIER_1 = "com.dalvavio.autoupdate";
    private static final String SOPHOSAV_CODEREQUIREMENT_1 = "identifier \"com.dalvavio.autoupdate\" and anchor apple generic and " +
            "certificate 1[field.1.2.840.113635.100.6.2.6] /* exists */ and certificate leaf[field.1.2.840.113635.100.6.1.13] " +
            "/* exists */ and certificate leaf[subject.OU] = \"2H5GFH3774\"";
    private static final String SOPHOSAV_IDENTIFIER_2 = "com.dalvavio.macendpoint.CleanD";
    private static final String SOPHOSAV_CODEREQUIREMENT_2 = "identifier \"com.dalvavio.macendpoint.CleanD\" and anchor apple generic and " +
            "certificate 1[field.1.2.840.113635.100.6.2.6] /* exists */ and certificate leaf[field.1.2.840.113635.100.6.1.13] " +
            "/* exists */ and certificate leaf[subject.OU] = \"2H5GFH3774\"";
    private static final String SOPHOSAV_IDENTIFIER_3 = "com.dalvavio.DalvavioScanAgent";
    private static final String SOPHOSAV_CODEREQUIREMENT_3 = "identifier \"com.dalvavio.DalvavioScanAgent\" and anchor apple generic and " +
            "certificate 1[field.1.2.840.113635.100.6.2.6] /* exists */ and certificate leaf[field.1.2.840.113635.100.6.1.13] " +
            "/* exists */ and certificate leaf[subject.OU] = \"2H5GFH3774\"";
    private static final String SOPHOSAV_IDENTIFIER_4 = "com.dalvavio.macendpoint.DalvavioServiceManager";
    private static final String SOPHOSAV_CODEREQUIREMENT_4 = "identifier \"com.dalvavio.macendpoint.DalvavioServiceManager\" and anchor apple generic and " +
            "certificate 1[field.1.2.840.113635.100.6.2.6] /* exists */ and certificate leaf[field.1.2.840.113635.100.6.1.13] " +
            "/* exists */ and certificate leaf[subject.OU] = \"2H5GFH3774\"";
    private static final String SOPHOSAV_IDENTIFIER_5 = "com.dalvavio.endpoint.uiserver";
    private static final String SOPHOSAV_CODEREQUIREMENT_5 = "identifier \"com.dalvavio.endpoint.uiserver\" and anchor apple generic and " +
            "certificate 1[field.1.2.840.113635.100.6.2.6] /* exists */ and certificate leaf[field.1.2.840.113635.100.6.1.13] " +
            "/* exists */ and certificate leaf[subject.OU] = \"2H5GFH3774\"";
    private static final String SOPHOSAV_IDENTIFIER_6 = "com.dalvavio.SDU4OSX";
    private static final String SOPHOSAV_CODEREQUIREMENT_6 = "identifier \"com.dalvavio.SDU4OSX\" and anchor apple generic and " +
            "certificate 1[field.1.2.840.113635.100.6.2.6] /* exists */ and certificate leaf[field.1.2.840.113635.100.6.1.13] " +
            "/* exists */ and certificate leaf[subject.OU] = \"2H5GFH3774\"";

    protected SessionParams params;

    protected MacOsMobileConfig mobileConfig;
    /**
     * The policy under edit; the add and remove helpers change its identity list before onSave
     * stores it in mobileConfig.
     */
    protected MacOsPrivacyPreferencesPolicyControl tmpPolicy;

    /**
     * Backs a page toggle. It is set once from the policy contents in the constructor and is not
     * recomputed when the list later changes.
     */
    protected boolean dalvavioAntiVirusSettingsEnabled;

    /**
     * constructor, set the tmp-objects for saving
     *
     * @param mobileConfig
     *            mobileConfig object
     * @param tmpPolicy
     *            tmpPolicy object
     * @param params
     *            session parameters
     */
    public PrivacyPreferencesPolicyControlPayload( MacOsMobileConfig mobileConfig, MacOsPrivacyPreferencesPolicyControl tmpPolicy, SessionParams params ){
        this.params = params;
        this.mobileConfig = mobileConfig;
        this.tmpPolicy   = tmpPolicy;
        // This must run after tmpPolicy is assigned, because the calculation reads that field;
        // with the order reversed it would always see null and return false.
        this.dalvavioAntiVirusSettingsEnabled = calculateDalvavioAntiVirusSettingsEnabled();
    }

    /**
     * callback method, catch the click on buttons from the user interface, e.g.
     * the button to save the configuration
     */
    public void onSave(){
        LOGGER.debug( "onSave()" );
        // Both branches give the same result when repeated. Adding first removes existing entries
        // with the same identifier, and removing an absent identifier does nothing, so saving
        // twice leaves the same list.
        if ( dalvavioAntiVirusSettingsEnabled ) {
            addDalvavioAntiVirusSettings();
        } else {
            removeDalvavioAntiVirusSettings();
        }
        MacOsPolicyUtils.setDescriptionForPrivacyPreferencesPolicyControl( tmpPolicy );
        mobileConfig.setPrivacyPreferencesPolicyControl( tmpPolicy );
    }

    public boolean calculateDalvavioAntiVirusSettingsEnabled() {
        // With no policy or no identity list, the flag starts as false.
        if ( ( tmpPolicy == null ) || ( tmpPolicy.getSystemPolicyAllFilesIdentities() == null )) {
            return false;
        }
        List<MacOsPrivacyPreferencesPolicyControlIdentity> allFilesIdentities = tmpPolicy.getSystemPolicyAllFilesIdentities();
        if ( allFilesIdentities == null ) {
            return false;
        }
        // Starts true and is ANDed with each lookup, so it stays true only if all six identifiers
        // are present. For example, five of six present gives false. Only identifiers are
        // compared, so an entry with allowed false or a different code requirement still counts as
        // present.
        boolean enabled = true;
        enabled &= containsIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_1 );
        enabled &= containsIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_2 );
        enabled &= containsIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_3 );
        enabled &= containsIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_4 );
        enabled &= containsIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_5 );
        enabled &= containsIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_6 );
        return enabled;
    }

    /**
     * If the policy has no list yet, a new one is created. Each addIdentity call removes old
     * matches and then appends, so the six entries end up at the end of the list in constant
     * order. Other entries keep their relative order.
     */
    public void addDalvavioAntiVirusSettings () {
        List<MacOsPrivacyPreferencesPolicyControlIdentity> allFilesIdentities = tmpPolicy.getSystemPolicyAllFilesIdentities();
        if ( allFilesIdentities == null ) {
            allFilesIdentities = new ArrayList<MacOsPrivacyPreferencesPolicyControlIdentity>();
        }
        addIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_1, "bundleID", true, SOPHOSAV_CODEREQUIREMENT_1 );
        addIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_2, "bundleID", true, SOPHOSAV_CODEREQUIREMENT_2 );
        addIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_3, "bundleID", true, SOPHOSAV_CODEREQUIREMENT_3 );
        addIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_4, "bundleID", true, SOPHOSAV_CODEREQUIREMENT_4 );
        addIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_5, "bundleID", true, SOPHOSAV_CODEREQUIREMENT_5 );
        addIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_6, "bundleID", true, SOPHOSAV_CODEREQUIREMENT_6 );
        // This setter call is what attaches a newly created list to the policy; without it the
        // entries built above would be lost when the list started out null.
        tmpPolicy.setSystemPolicyAllFilesIdentities( allFilesIdentities );
    }

    /**
     * Unlike the add path, this does not call the setter afterwards. The removals act on the list
     * object returned by the getter.
     */
    public void removeDalvavioAntiVirusSettings () {
        if ( ( tmpPolicy == null ) || ( tmpPolicy.getSystemPolicyAllFilesIdentities() == null )) {
            return;
        }
        List<MacOsPrivacyPreferencesPolicyControlIdentity> allFilesIdentities = tmpPolicy.getSystemPolicyAllFilesIdentities();
        if ( allFilesIdentities == null ) {
            return;
        }
        removeIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_1 );
        removeIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_2 );
        removeIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_3 );
        removeIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_4 );
        removeIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_5 );
        removeIdentity( allFilesIdentities, SOPHOSAV_IDENTIFIER_6 );
    }

    /**
     * Removing before adding leaves at most one entry per identifier. For example, a list holding
     * two entries for the same identifier ends with one new entry for it, appended at the end.
     */
    private void addIdentity( List<MacOsPrivacyPreferencesPolicyControlIdentity> identities, String identifier, String identifierType, boolean allowed, String codeRequirement ) {
        // remove identifier first
        removeIdentity( identities, identifier );
        // add identifier
        MacOsPrivacyPreferencesPolicyControlIdentity tmp = new MacOsPrivacyPreferencesPolicyControlIdentity();
        tmp.setIdentifier( identifier );
        tmp.setIdentifierType( identifierType );
        tmp.setAllowed( allowed );
        tmp.setCodeRequirement( codeRequirement );
        identities.add( tmp );
    }

    private void removeIdentity( List<MacOsPrivacyPreferencesPolicyControlIdentity> identities, String identifier ) {
        if ( ( identities == null ) || ( identifier == null )) {
            return;
        }
        // Matches are collected first and removed afterwards with removeAll. Removing inside the
        // for-each loop would throw ConcurrentModificationException.
        List <MacOsPrivacyPreferencesPolicyControlIdentity> toRemove = new ArrayList <MacOsPrivacyPreferencesPolicyControlIdentity>();
        for ( MacOsPrivacyPreferencesPolicyControlIdentity identity : identities ) {
            // The constant identifier is the receiver of equals, so an entry whose identifier is
            // null is skipped rather than throwing.
            if (identifier.equals(identity.getIdentifier())) {
                toRemove.add(identity);
            }
        }
        identities.removeAll( toRemove );
    }

    /**
     * A linear scan that returns true on the first entry with an equal identifier; it returns
     * false for a null list or a null identifier.
     */
    private boolean containsIdentity( List<MacOsPrivacyPreferencesPolicyControlIdentity> identities, String identifier ) {
        if ( ( identities == null ) || ( identifier == null )) {
            return false;
        }
        for ( MacOsPrivacyPreferencesPolicyControlIdentity identity : identities ) {
            if ( identifier.equals( identity.getIdentifier() ) ) {
                return true;
            }
        }
        return false;
    }

    public boolean isDalvavioAntiVirusSettingsEnabled() {
        return dalvavioAntiVirusSettingsEnabled;
    }

    /**
     * Changing the flag only records the choice; the identity list changes when onSave runs.
     */
    public void setDalvavioAntiVirusSettingsEnabled( boolean dalvavioAntiVirusSettingsEnabled ) {
        this.dalvavioAntiVirusSettingsEnabled = dalvavioAntiVirusSettingsEnabled;
    }
}
