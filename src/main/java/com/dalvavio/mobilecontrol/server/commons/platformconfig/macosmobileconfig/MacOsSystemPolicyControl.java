package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.UUID;

/**
 *
 * Payload for specifying System Policy Control configuration for macOS.
 */
public class MacOsSystemPolicyControl extends MacOsPayload {

    /**
     * The payload type of this payload.
     */
    public static final String PAYLOAD_TYPE = "com.apple.systempolicy.control";

    protected static final String KEY_ENABLE_ASSESSMENT = "EnableAssessment";
    protected static final String KEY_ALLOWIDENTIFIEDDEVELOPERS = "AllowIdentifiedDevelopers";

    private NSNumber enableAssessment;
    private NSNumber allowIdentifiedDevelopers;

    public MacOsSystemPolicyControl() {

        super();

        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures system policies for device.");
        setPayloadOrganization("");
        setPayloadDisplayName("");

        // UUID is upper-cased, and the identifier is the same UUID with dashes swapped for dots,
        // e.g. "AB12-CD34" becomes "AB12.CD34". Each new instance gets a fresh pair.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));


    }

    /**
     * Absent keys leave the fields null, so toDict later omits them. A value of another plist type
     * makes the cast throw ClassCastException.
     */
    @Override
    protected void initFromDict(NSDictionary dict) {
        //EnableAssessment
        setEnableAssessment((NSNumber) dict.objectForKey(KEY_ENABLE_ASSESSMENT));
        //AllowIdentifiedDevelopers
        setAllowIdentifiedDevelopers((NSNumber) dict.objectForKey(KEY_ALLOWIDENTIFIEDDEVELOPERS));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {

        NSDictionary dict = new NSDictionary();

        appendBasicPropsToDict(dict);

        // Unset flags are left out of the dictionary rather than written as false, so "not set"
        // and "false" stay distinct on the wire even though the getters report both as false.
        if (enableAssessment != null) {
            dict.put(KEY_ENABLE_ASSESSMENT, enableAssessment);
        }

        if (allowIdentifiedDevelopers != null) {
            dict.put(KEY_ALLOWIDENTIFIEDDEVELOPERS, allowIdentifiedDevelopers);
        }

        return dict;
    }

    /**
     * PRIVATE! Only use setEnableAssessment(boolean). Sets the enableAssessment parameter. This parameter specifies if associated system policies will be enabled or not.
     * @param enableAssessment enableAssessment parameter (NSNumber)
     */
    private void setEnableAssessment(NSNumber enableAssessment) {
        this.enableAssessment = enableAssessment;
    }

    /**
     * Sets the enableAssessment parameter (EnableAssessment). This parameter specifies if associated system policies will be enabled or not.
     * @param enableAssessment enableAssessment parameter
     */
    public void setEnableAssessment(boolean enableAssessment) {
        this.enableAssessment = new NSNumber(enableAssessment);
    }

    /**
     * Gets the enableAssessment parameter. This parameter specifies if associated system policies will be enabled or not.
     * @return boolean, false if not set
     */
    public boolean getEnableAssessment() {
        // Null (never set, or missing from the input dictionary) reads as false.
        if (enableAssessment != null) {
            return enableAssessment.boolValue();
        }
        return false;
    }

    /**
     * PRIVATE! Only use setAllowIdentifiedDevelopers(boolean). Sets the allowIdentifiedDevelopers parameter.
     * @param allowIdentifiedDevelopers allowIdentifiedDevelopers parameter (NSNumber)
     */
    private void setAllowIdentifiedDevelopers(NSNumber allowIdentifiedDevelopers) {
        this.allowIdentifiedDevelopers = allowIdentifiedDevelopers;
    }

    /**
     * Sets the allowIdentifiedDevelopers parameter (AllowIdentifiedDevelopers).
     * @param allowIdentifiedDevelopers allowIdentifiedDevelopers parameter
     */
    public void setAllowIdentifiedDevelopers(boolean allowIdentifiedDevelopers) {
        this.allowIdentifiedDevelopers = new NSNumber(allowIdentifiedDevelopers);
    }

    /**
     * Gets the allowIdentifiedDevelopers parameter.
     * @return boolean, false if not set
     */
    public boolean getAllowIdentifiedDevelopers() {
        if (allowIdentifiedDevelopers != null) {
            return allowIdentifiedDevelopers.boolValue();
        }
        return false;
    }

    /**
     * The copy is made by serializing to a dictionary and parsing it back, so the clone shares the
     * NSNumber objects with this instance and gets the basic properties carried by that
     * dictionary.
     */
    public MacOsSystemPolicyControl getClone() {
        NSDictionary dictionary = this.toDict();
        MacOsSystemPolicyControl clone = new MacOsSystemPolicyControl();
        clone.fromDict(dictionary);
        return clone;
    }

}
