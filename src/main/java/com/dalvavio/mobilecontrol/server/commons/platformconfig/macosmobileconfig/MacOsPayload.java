/*
 * Forms the abstract base for configuration-profile payloads: it holds the common Payload* fields
 * as property-list objects and converts them to and from an NSDictionary. fromDict reads
 * PayloadType and rejects a mismatch with the subclass's type. It then logs at debug level any key
 * not declared by a static KEY_ constant in the class chain, copies the common keys, and finally
 * calls the subclass's initFromDict. On output, a subclass's toDict calls appendBasicPropsToDict,
 * which supplies a UUID when none is set. Public setters wrap String or Integer values; protected
 * overloads store plist objects as given. configName, description and details are plain strings
 * that never enter a dictionary.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jboss.logging.Logger;

/**
 * Base class for the payloads of an Apple configuration profile for Mac OS X.
 */
public abstract class MacOsPayload {
    /**
     * Receives the debug message for each unknown key and the error raised when a KEY_ field
     * cannot be read by reflection.
     */
    private static final Logger LOGGER = Logger.getLogger(MacOsPayload.class);

    /**
     * string : type of the payload
     */
    protected static final String KEY_PAYLOAD_TYPE = "PayloadType";

    /**
     * array of dicts : One or more payload dicts
     */
    protected static final String KEY_PAYLOAD_CONTENT = "PayloadContent";

    /**
     * string (optional) : Description of this profile.
     */
    protected static final String KEY_PAYLOAD_DESCRIPTION = "PayloadDescription";

    /**
     * string (required) : display name of the configuration.
     */
    protected static final String KEY_PAYLOAD_DISPLAYNAME = "PayloadDisplayName";

    /**
     * string (required) : This is a reverse-DNS style identifier (com.example.myprofile), used to determine whether a new profile should replace an existing one or should be added.
     */
    protected static final String KEY_PAYLOAD_IDENTIFIER = "PayloadIdentifier";

    /**
     * string (optional) : Description of the organization that provided the profile.
     */
    protected static final String KEY_PAYLOAD_ORGANIZATION = "PayloadOrganization";

    /**
     * string (required) : a UUID.
     */
    protected static final String KEY_PAYLOAD_UUID = "PayloadUUID";

    /**
     * integer (required) : version of the payload.
     */
    protected static final String KEY_PAYLOAD_VERSION = "PayloadVersion";

    /**
     * string : “User” or “System”.
     * This value specifies whether the item is deployed at the user level or at the system level.
     */
    protected static final String KEY_PAYLOAD_SCOPE = "PayloadScope";

    /**
     * boolean (optional) : Whether or not to disallow removal of a profile.
     */
    protected static final String KEY_PAYLOAD_REMOVAL_DISALLOWED = "PayloadRemovalDisallowed";

    /**
     * Intended values for setPayloadScope. Neither setter checks that the scope is one of them.
     */
    public static final String PAYLOAD_SCOPE_SYSTEM = "System";
    public static final String PAYLOAD_SCOPE_USER = "User";


    /**
     * Stored as plist objects so appendBasicPropsToDict can put them into a dictionary directly.
     * Null means unset.
     */
    protected NSString payloadDescription;
    protected NSString payloadDisplayName;
    protected NSString payloadIdentifier;
    protected NSString payloadOrganization;
    protected NSString payloadUUID;
    protected NSString payloadType;
    protected NSNumber payloadVersion;
    protected NSString payloadScope;
    protected NSNumber payloadRemovalDisallowed;
    /**
     * Plain Java strings, not read by fromDict or written by appendBasicPropsToDict.
     */
    private String configName;
    private String description;
    private String details;

    /**
     * Called last by fromDict, after the type check and the common fields, so the subclass only
     * has to read its own keys.
     */
    protected abstract void initFromDict(NSDictionary dict);

    /**
     * Compared with the dictionary's PayloadType in fromDict.
     */
    protected abstract String getSupportedPayloadType();

    /**
     * Each implementation in this package builds a new dictionary, calls appendBasicPropsToDict,
     * and then adds its own non-null values.
     */
    protected abstract NSDictionary toDict();

    /**
     * Every common field is overwritten from the dictionary. A missing key sets the field to null,
     * which also drops the type, UUID, identifier and version defaults set by a subclass
     * constructor.
     */
    public void fromDict(final NSDictionary dict) {
        setPayloadType((NSString) dict.objectForKey(KEY_PAYLOAD_TYPE));
        // The check runs only when PayloadType is present; a dictionary without it passes and
        // leaves payloadType null. For example, MacOsPasswordPolicy given
        // "com.apple.security.pkcs12" throws IllegalArgumentException before any field is copied.
        if(getPayloadType() != null && !getPayloadType().equals(getSupportedPayloadType())) {
            throw new IllegalArgumentException("payload type incorrect, expected \"" + getSupportedPayloadType() + "\"," +
                    " but is \"" + getPayloadType() +"\"");
        }

        // check for unknown keys
        checkForUnknownKeys(dict);


        setPayloadIdentifier((NSString) dict.objectForKey(KEY_PAYLOAD_IDENTIFIER));
        setPayloadDescription((NSString) dict.objectForKey(KEY_PAYLOAD_DESCRIPTION));
        setPayloadDisplayName((NSString) dict.objectForKey(KEY_PAYLOAD_DISPLAYNAME));
        setPayloadOrganization((NSString) dict.objectForKey(KEY_PAYLOAD_ORGANIZATION));
        setPayloadUUID((NSString) dict.objectForKey(KEY_PAYLOAD_UUID));
        // The NSNumber cast selects the protected overload, which stores null as is. The Integer
        // overload would throw NullPointerException on a missing version.
        setPayloadVersion((NSNumber) dict.objectForKey(KEY_PAYLOAD_VERSION));
        setPayloadScope((NSString) dict.objectForKey(KEY_PAYLOAD_SCOPE));
        setPayloadRemovalDisallowed((NSNumber) dict.objectForKey(KEY_PAYLOAD_REMOVAL_DISALLOWED));

        // Runs after the common keys, so initFromDict can rely on them already being set.
        initFromDict(dict);
    }

    /**
     * Only logs unknown keys and never rejects the dictionary, so extra keys are silently dropped
     * by fromDict.
     */
    protected void checkForUnknownKeys(final NSDictionary dict) {
        final String[] keys = dict.allKeys();

        final List<String> knownKeys = new LinkedList<>();
        // getClass() is the runtime subclass, so both its own KEY_ constants and those inherited
        // from this class count as known.
        getAllKnownKeys(knownKeys, getClass());

        for (final String key : keys) {
            if(!knownKeys.contains(key)) {
                LOGGER.debug("key \"" + key + "\" is unknown for payload type \"" + getPayloadType() + "\"");
            }
        }
    }

    /**
     * Walks from the given class up through each superclass, adding the value of every static
     * field whose name starts with KEY_. Because the fields are static, the instance passed to
     * field.get is ignored. Duplicate values, such as two constants holding "PayloadContent", are
     * simply added twice, which does not affect the contains check.
     */
    protected void getAllKnownKeys(List<String> fields, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            final int modifiers = field.getModifiers();

            if (Modifier.isStatic(modifiers) && field.getName().startsWith("KEY_")) {
                try {
                    fields.add((String) field.get(this));
                } catch (Exception e) {
                    // Any failure to read a field, whether access or a non-String value, is logged
                    // and that field is skipped. The scan then continues with the remaining
                    // fields.
                    LOGGER.error("could get value of field \"" + field + "\"", e);
                }
            }
        }
        // Recursion stops at Object, whose superclass is null.
        if(type.getSuperclass() != null) {
            getAllKnownKeys(fields, type.getSuperclass());
        }
    }

    /**
     * Adds all nine common keys without checking them for null, unlike the subclasses' own keys.
     */
    protected void appendBasicPropsToDict(final NSDictionary d) {
        // The generated UUID is stored in the field, so later calls reuse it. The identifier is
        // not regenerated here.
        if (payloadUUID == null) {
            // generate UUID, if none exists
            setPayloadUUID(UUID.randomUUID().toString().toUpperCase());
        }
        d.put(KEY_PAYLOAD_DESCRIPTION, payloadDescription);
        d.put(KEY_PAYLOAD_DISPLAYNAME, payloadDisplayName);
        d.put(KEY_PAYLOAD_IDENTIFIER, payloadIdentifier);
        d.put(KEY_PAYLOAD_ORGANIZATION, payloadOrganization);
        d.put(KEY_PAYLOAD_TYPE, payloadType);
        d.put(KEY_PAYLOAD_UUID, payloadUUID);
        d.put(KEY_PAYLOAD_VERSION, payloadVersion);
        d.put(KEY_PAYLOAD_SCOPE, payloadScope);
        d.put(KEY_PAYLOAD_REMOVAL_DISALLOWED, payloadRemovalDisallowed);
    }

    /**
     * Each String getter returns null when the field is unset and otherwise the wrapped text.
     */
    public String getPayloadDescription() {
        if (payloadDescription != null) return payloadDescription.toString();
        return null;
    }

    /**
     * Each String setter maps null to null and otherwise wraps the value in a new NSString.
     */
    public void setPayloadDescription(final String payloadDescription) {
        if(payloadDescription == null) {
            this.payloadDescription = null;
        } else {
            this.payloadDescription = new NSString(payloadDescription);
        }
    }

    public String getPayloadDisplayName() {
        if (payloadDisplayName != null) return payloadDisplayName.toString();
        return null;
    }

    public void setPayloadDisplayName(final String payloadDisplayName) {
        if(payloadDisplayName == null) {
            this.payloadDisplayName = null;
        } else {
            this.payloadDisplayName = new NSString(payloadDisplayName);
        }
    }

    public String getPayloadIdentifier() {
        if (payloadIdentifier != null) return payloadIdentifier.toString();
        return null;
    }

    public void setPayloadIdentifier(final String payloadIdentifier) {
        if(payloadIdentifier == null) {
            this.payloadIdentifier = null;
        } else {
            this.payloadIdentifier = new NSString(payloadIdentifier);
        }
    }

    public String getPayloadOrganization() {
        if (payloadOrganization != null) return payloadOrganization.toString();
        return null;
    }

    public void setPayloadOrganization(final String payloadOrganization) {
        if(payloadOrganization == null) {
            this.payloadOrganization = null;
        } else {
            this.payloadOrganization = new NSString(payloadOrganization);
        }
    }

    public String getPayloadUUID() {
        if (payloadUUID != null) return payloadUUID.toString();
        return null;
    }

    public void setPayloadUUID(final String payloadUUID) {
        if(payloadUUID == null) {
            this.payloadUUID = null;
        } else {
            this.payloadUUID = new NSString(payloadUUID);
        }
    }

    public String getPayloadType() {
        if (payloadType != null) return payloadType.toString();
        return null;
    }

    public void setPayloadScope(final String payloadScope) {
        if(payloadScope == null) {
            this.payloadScope = null;
        } else {
            this.payloadScope = new NSString(payloadScope);
        }
    }

    /**
     * Protected, so only subclasses choose the type. The base class supplies no default.
     */
    protected void setPayloadType(final String payloadType) {
        if(payloadType == null) {
            this.payloadType = null;
        } else {
            this.payloadType = new NSString(payloadType);
        }
    }

    /**
     * Returns null when unset, unlike the subclass getters that fall back to a number.
     */
    public Integer getPayloadVersion() {
        if (payloadVersion != null) return payloadVersion.intValue();
        return null;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException. To clear the version, use
     * the NSNumber overload with null.
     */
    public void setPayloadVersion(final Integer payloadVersion) {
        this.payloadVersion = new NSNumber(payloadVersion.intValue());
    }

    /**
     * This and the following protected setters store the plist object as given, null included.
     * fromDict uses them after casting each dictionary value.
     */
    protected void setPayloadDescription(final NSString payloadDescription) {
        this.payloadDescription = payloadDescription;
    }

    protected void setPayloadDisplayName(final NSString payloadDisplayName) {
        this.payloadDisplayName = payloadDisplayName;
    }

    protected void setPayloadIdentifier(final NSString payloadIdentifier) {
        this.payloadIdentifier = payloadIdentifier;
    }

    protected void setPayloadOrganization(final NSString payloadOrganization) {
        this.payloadOrganization = payloadOrganization;
    }

    protected void setPayloadUUID(final NSString payloadUUID) {
        this.payloadUUID = payloadUUID;
    }

    protected void setPayloadType(final NSString payloadType) {
        this.payloadType = payloadType;
    }

    protected void setPayloadVersion(final NSNumber payloadVersion) {
        this.payloadVersion = payloadVersion;
    }

    /**
     * Unlike the other getters, this one is protected and returns the NSString itself rather than
     * a String.
     */
    protected NSString getPayloadScope() {
        return payloadScope;
    }

    protected void setPayloadScope(final NSString payloadScope) {
        this.payloadScope = payloadScope;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(final String configName) {
        this.configName = configName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(final String details) {
        this.details = details;
    }

    /**
     * Returns the stored NSNumber, or null when unset.
     */
    public NSNumber getPayloadRemovalDisallowed() {
        return payloadRemovalDisallowed;
    }

    public void setPayloadRemovalDisallowed(final NSNumber payloadRemovalDisallowed) {
        this.payloadRemovalDisallowed = payloadRemovalDisallowed;
    }

    /**
     * Convenience overload that wraps the flag in a new NSNumber.
     */
    public void setPayloadRemovalDisallowed(final boolean payloadRemovalDisallowed) {
        this.payloadRemovalDisallowed = new NSNumber(payloadRemovalDisallowed);
    }

}
