package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

/**
 * Payload for the sub key Identity of com.apple.TCC.configuration-profile-policy<br>
 * 
 * As this is not a regular payload some convenience functions of the base payload (MacOsPayload) won't work, as things
 * like the UUID etc are not encapsulated but contained in the outer part of the plist.<br>
 * 
 * Also note, that there is no payload type for this payload.
 */
public class MacOsPrivacyPreferencesPolicyControlIdentity extends MacOsPayload {
    
    public static final String KEY_IDENTIFIER = "Identifier";
    public static final String KEY_IDENTIFIERTYPE = "IdentifierType";
    public static final String KEY_CODEREQUIREMENT = "CodeRequirement";
    public static final String KEY_STATICCODE = "StaticCode";
    public static final String KEY_ALLOWED = "Allowed";
    public static final String KEY_AERECEIVERIDENTIFIER = "AEReceiverIdentifier";
    public static final String KEY_AERECEIVERIDENTIFIERTYPE = "AEReceiverIdentifierType";
    public static final String KEY_AERECEIVERCODEREQUIREMENT = "AEReceiverCodeRequirement";
    public static final String KEY_COMMENT = "Comment";

    public static final String IDENTIFIERTYPE_BUNDLEID = "bundleID";
    public static final String IDENTIFIERTYPE_PATH = "path";
    /**
     * Same literal values as the identifier types; kept separate so each key family has its own
     * constants.
     */
    public static final String AERECEIVERIDENTIFIERTYPE_BUNDLEID = "bundleID";
    public static final String AERECEIVERIDENTIFIERTYPE_PATH = "path";

    /**
     * Bundle identifier or binary path
     */
    private NSString identifier;
    /**
     * Specifies if the identifier is "bundleID" or "path"
     */
    private NSString identifierType;
    /**
     * Code requirement string for the identity; stored and returned as given, with no check of its
     * syntax.
     */
    private NSString codeRequirement;
    /**
     * Bundle identifier vs. static code. When set to false, the check is done dynamically by identifying the process
     * based on its audit token. When set to true, the check is done statically by considering the bundle as a whole.
     * It is strongly recommended to set this to "false" for system processes.
     */
    private NSNumber staticCode;
    /**
     * If true the app is allowed, if false the app is denied.
     */
    private NSNumber allowed;
    /**
     * Bundle identifier or binary path
     */
    private NSString aeReceiverIdentifier;
    /**
     * Specifies if the identifier is "bundleID" or "path"
     */
    private NSString aeReceiverIdentifierType;
    /**
     * Code requirement for the Apple Events receiver; written only when set, independent of the
     * receiver identifier fields.
     */
    private NSString aeReceiverCodeRequirement;
    /**
     * this comment will be displayed in the summary pane
     */
    private NSString comment;

    @Override
    protected void initFromDict(NSDictionary dict) {
        // Each key is cast to the expected plist type; a key present with a different type fails
        // with ClassCastException, while a missing key just leaves the field null.
        setIdentifier((NSString) dict.objectForKey(KEY_IDENTIFIER));
        setIdentifierType((NSString) dict.objectForKey(KEY_IDENTIFIERTYPE));
        setCodeRequirement((NSString) dict.objectForKey(KEY_CODEREQUIREMENT));
        setStaticCode((NSNumber) dict.objectForKey(KEY_STATICCODE));
        setAllowed((NSNumber) dict.objectForKey(KEY_ALLOWED));
        setAeReceiverIdentifier((NSString) dict.objectForKey(KEY_AERECEIVERIDENTIFIER));
        setAeReceiverIdentifierType((NSString) dict.objectForKey(KEY_AERECEIVERIDENTIFIERTYPE));
        setAeReceiverCodeRequirement((NSString) dict.objectForKey(KEY_AERECEIVERCODEREQUIREMENT));
        setComment((NSString) dict.objectForKey(KEY_COMMENT));
    }

    @Override
    protected String getSupportedPayloadType() {
        // Returns null because this dictionary has no PayloadType of its own; any base-class logic
        // that compares against the supported type must tolerate null here.
        return null;
    }

    @Override
    protected NSDictionary toDict() {
        // Holds only this identity's keys; appendBasicPropsToDict is not called, so no UUID,
        // version or display name is written, as those live in the enclosing policy plist.
        NSDictionary dict = new NSDictionary();
        // Unset fields are left out of the dictionary rather than written as empty values, so a
        // round trip through initFromDict keeps absent keys absent.
        if (identifier != null) {
            dict.put(KEY_IDENTIFIER, identifier);
        }
        if (identifierType != null) {
            dict.put(KEY_IDENTIFIERTYPE, identifierType);
        }
        if (codeRequirement != null) {
            dict.put(KEY_CODEREQUIREMENT, codeRequirement);
        }
        if (staticCode != null) {
            dict.put(KEY_STATICCODE, staticCode);
        }
        if (allowed != null) {
            dict.put(KEY_ALLOWED, allowed);
        }
        if (aeReceiverIdentifier != null) {
            dict.put(KEY_AERECEIVERIDENTIFIER, aeReceiverIdentifier);
        }
        if (aeReceiverIdentifierType != null) {
            dict.put(KEY_AERECEIVERIDENTIFIERTYPE, aeReceiverIdentifierType);
        }
        if (aeReceiverCodeRequirement != null) {
            dict.put(KEY_AERECEIVERCODEREQUIREMENT, aeReceiverCodeRequirement);
        }
        if (comment != null) {
            dict.put(KEY_COMMENT, comment);
        }
        return dict;
    }

    public String getIdentifier() {
        if (identifier != null) {
            return identifier.toString();
        }
        return null;
    }

    /**
     * Private overload used by initFromDict to keep the parsed NSString object as is; the public
     * String overload wraps a new one.
     */
    private void setIdentifier(NSString identifier) {
        this.identifier = identifier;
    }

    /**
     * Bundle identifier or binary path (as specified in identifierType)
     * @param identifier
     */
    public void setIdentifier(String identifier) {
        if (identifier != null) {
            this.identifier = new NSString(identifier);
        } else {
            this.identifier = null;
        }
    }

    public String getIdentifierType() {
        if (identifierType != null) {
            return identifierType.toString();
        }
        return null;
    }

    private void setIdentifierType(NSString identifierType) {
        this.identifierType = identifierType;
    }

    /**
     * Specifies if identifier is a bundle identifier or a binary path
     * @param identifierType
     */
    public void setIdentifierType(String identifierType) {
        if (identifierType != null) {
            this.identifierType = new NSString(identifierType);
        } else {
            this.identifierType = null;
        }
    }

    public String getCodeRequirement() {
        if (codeRequirement != null) {
            return codeRequirement.toString();
        }
        return null;
    }

    private void setCodeRequirement(NSString codeRequirement) {
        this.codeRequirement = codeRequirement;
    }

    public void setCodeRequirement(String codeRequirement) {
        if (codeRequirement != null) {
            this.codeRequirement = new NSString(codeRequirement);
        } else {
            this.codeRequirement = null;
        }
    }

    /**
     * A missing StaticCode reads as false, so callers cannot tell "unset" from "false"; toDict
     * still omits the key when it was never set.
     */
    public boolean getStaticCode() {
        if (staticCode != null) {
            return staticCode.boolValue();
        }
        return false;
    }

    private void setStaticCode(NSNumber staticCode) {
        this.staticCode = staticCode;
    }

    /**
     * Bundle identifier vs. static code. <br>
     * When set to false, the check is done dynamically by identifying the process based on its audit token.<br>
     * When set to true, the check is done statically by considering the bundle as a whole.<br>
     * It is strongly recommended to set this to "false" for system processes.
     * @param staticCode
     */
    public void setStaticCode(boolean staticCode) {
        // A primitive parameter means this setter can only set the value, never clear it; only
        // initFromDict can restore null.
        this.staticCode = new NSNumber(staticCode);
    }

    /**
     * A missing Allowed value reads as false (denied), though the key is left out of the output
     * until a setter is called.
     */
    public boolean getAllowed() {
        if (allowed != null) {
            return allowed.boolValue();
        }
        return false;
    }

    private void setAllowed(NSNumber allowed) {
        this.allowed = allowed;
    }

    /**
     * If true the app is allowed, if false the app is denied.
     * @param allowed
     */
    public void setAllowed(boolean allowed) {
        this.allowed = new NSNumber(allowed);
    }

    public String getAeReceiverIdentifier() {
        if (aeReceiverIdentifier != null) {
            return aeReceiverIdentifier.toString();
        }
        return null;
    }

    private void setAeReceiverIdentifier(NSString aeReceiverIdentifier) {
        this.aeReceiverIdentifier = aeReceiverIdentifier;
    }

    /**
     * Bundle identifier or binary path (as specified in aeReceiverIdentifierType)
     * @param aeReceiverIdentifier
     */
    public void setAeReceiverIdentifier(String aeReceiverIdentifier) {
        if (aeReceiverIdentifier != null ) {
            this.aeReceiverIdentifier = new NSString(aeReceiverIdentifier);
        } else {
            this.aeReceiverIdentifier = null;
        }
    }

    public String getAeReceiverIdentifierType() {
        if (aeReceiverIdentifierType != null) {
            return aeReceiverIdentifierType.toString();
        }
        return null;
    }

    private void setAeReceiverIdentifierType(NSString aeReceiverIdentifierType) {
        this.aeReceiverIdentifierType = aeReceiverIdentifierType;
    }

    /**
     * Specifies if identifier is a bundle identifier or a binary path
     * @param aeReceiverIdentifierType
     */
    public void setAeReceiverIdentifierType(String aeReceiverIdentifierType) {
        if (aeReceiverIdentifierType != null) {
            this.aeReceiverIdentifierType = new NSString(aeReceiverIdentifierType);
        } else {
            this.aeReceiverIdentifierType = null;
        }
    }

    public String getAeReceiverCodeRequirement() {
        if (aeReceiverCodeRequirement != null) {
            return aeReceiverCodeRequirement.toString();
        }
        return null;
    }

    private void setAeReceiverCodeRequirement(NSString aeReceiverCodeRequirement) {
        this.aeReceiverCodeRequirement = aeReceiverCodeRequirement;
    }

    public void setAeReceiverCodeRequirement(String aeReceiverCodeRequirement) {
        if (aeReceiverCodeRequirement != null) {
            this.aeReceiverCodeRequirement = new NSString(aeReceiverCodeRequirement);
        } else {
            this.aeReceiverCodeRequirement = null;
        }
    }

    public String getComment() {
        if (comment != null) {
            return comment.toString();
        }
        return null;
    }

    private void setComment(NSString comment) {
        this.comment = comment;
    }

    /**
     * this comment will be displayed in the summary pane
     * @param comment
     */
    public void setComment(String comment) {
        if (comment != null) {
            this.comment = new NSString(comment);
        } else {
            this.comment = null;
        }
    }

}
