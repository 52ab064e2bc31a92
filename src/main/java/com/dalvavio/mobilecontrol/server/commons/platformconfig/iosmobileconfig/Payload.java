package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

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
 * Basis provider for payload data.
 */
public abstract class Payload {

	private static final Logger LOGGER = Logger.getLogger(Payload.class);
	
	/**
	 * default constants for payload data
	 */
	public static final String KEY_PAYLOAD_TYPE = "PayloadType";
	public static final String KEY_PAYLOAD_CONTENT = "PayloadContent";
	protected static final String KEY_PAYLOAD_DESCRIPTION = "PayloadDescription";
	public static final String KEY_PAYLOAD_DISPLAYNAME = "PayloadDisplayName";
	private static final String KEY_PAYLOAD_IDENTIFIER = "PayloadIdentifier";
	private static final String KEY_PAYLOAD_ORGANIZATION = "PayloadOrganization";
	private static final String KEY_PAYLOAD_UUID = "PayloadUUID";
	private static final String KEY_PAYLOAD_VERSION = "PayloadVersion";
	
	/**
	 * The value of this key should allow you to quickly identify the payload and the effects 
	 * of its removal. For instance, this string will be presented to the user in Settings and 
	 * used to identify the profile when installed. Users see it when they select Settings > 
	 * General > Profile.
	 */
	protected NSString payloadDisplayName;

	/**
	 * User visible global unique payload ID reverse-DNS style 
	 * (example: com.myCompany.appID1.GUID). Only one payload with this identifier can be 
	 * installed on a system; duplicates of the top level payload are ignored.
	 */
	protected NSString payloadIdentifier;

	/**
	 * A human-readable organization name.<br>
	 * The value of this key identifies the organization that created and signed the payload. 
	 * Users see it when they select Settings > General > Profile, or when they select 
	 * Settings > General > About > Certificate Trust Settings.
	 */
	protected NSString payloadOrganization;

	/**
	 * A GUID or UUID-like string. This string will be used to specify upgrades, and will 
	 * not typically be visible to users.
	 */
	protected NSString payloadUUID;

	/**
	 * Type of payload.<br>
	 * This value defines the payload type. This value cannot begin with com.apple.configuration.
	 */
	protected NSString payloadType;

	/**
   * Version of the configuration profile (also referred to as the "payload").<br>
   * This value indicates the version number of the configuration profile (also referred 
   * to as the "payload"). The version must be an integer. When the system imports settings 
   * from a profile installed over an existing one, it checks the version value and only 
   * imports the settings from newer profiles.
   */
	protected NSNumber payloadVersion;
	
	/**
	 * The description of the configuration profile.
	 */
	protected NSString payloadDescription;

	/**
	 * A string containing the name of the configuration profile.
	 */
	private String configName;

	/**
	 * A Description of the profile
	 */
	private String description;

	/**
	 * A Details field of the profile.
	 */
	private String details;

	/**
	 * @return the display name of the payload (the value of PayloadDisplayName).
	 */
	public String getPayloadDisplayName() {
		return payloadDisplayName != null ? payloadDisplayName.toString() : null;
	}

	/**
	 * @param payloadDisplayName
	 *          A user-friendly name for the payload.
	 */
	public void setPayloadDisplayName(String payloadDisplayName) {
		if (payloadDisplayName == null) {
			this.payloadDisplayName = null;
		} else {
			// TODO validate
			this.payloadDisplayName = new NSString(payloadDisplayName);
		}
	}

	/**
	 * @return the global unique payload ID.
	 */
	public String getPayloadIdentifier() {
		return payloadIdentifier != null ? payloadIdentifier.toString() : null;
	}

	/**
	 * @param payloadIdentifier
	 *          The global unique payload ID.
	 */
	public void setPayloadIdentifier(String payloadIdentifier) {
		if (payloadIdentifier == null) {
			this.payloadIdentifier = null;
		} else {
			// TODO validate
			this.payloadIdentifier = new NSString(payloadIdentifier);
		}
	}

	/**
	 * @return the organization name for this payload.
	 */
	public String getPayloadOrganization() {
		return payloadOrganization != null ? payloadOrganization.toString() : null;
	}

	/**
	 * @param payloadOrganization
	 *          Name of the organization for this payload.
	 */
	public void setPayloadOrganization(String payloadOrganization) {
		if (payloadOrganization == null) {
			this.payloadOrganization = null;
		} else {
			// TODO validate
			this.payloadOrganization = new NSString(payloadOrganization);
		}
	}

	/**
	 * @return the payload UUID.
	 */
	public String getPayloadUUID() {
		return payloadUUID != null ? payloadUUID.toString() : null;
	}

	/**
	 * @param payloadUUID
	 *          UUID for the payload.
	 */
	public void setPayloadUUID(String payloadUUID) {
		if (payloadUUID == null) {
			this.payloadUUID = null;
		} else {
			// TODO validate
			this.payloadUUID = new NSString(payloadUUID);
		}
	}

	/**
	 * @return the type of the payload.
	 */
	public String getPayloadType() {
		return payloadType != null ? payloadType.toString() : null;
	}

	/**
	 * @param payloadType
	 *          The type of the payload.
	 */
	protected void setPayloadType(String payloadType) {
		if (payloadType == null) {
			this.payloadType = null;
		} else {
			// TODO validate
			this.payloadType = new NSString(payloadType);
		}
	}
	
	/**
	 * @return the version of the payload.
	 */
	public Integer getPayloadVersion() {
		return payloadVersion != null ? payloadVersion.intValue() : null;
	}

	/**
	 * @param payloadVersion
	 *          The version of the payload.
	 */
	public void setPayloadVersion(Integer payloadVersion) {
		// Unlike the other setters there is no null branch; passing null does not go through a
		// null check here.
		this.payloadVersion = new NSNumber(payloadVersion);
	}
	
	/**
	 * @return the description of the payload.
	 */
	public String getPayloadDescription() {
		return payloadDescription != null ? payloadDescription.toString() : null;
	}

	/**
	 * @param payloadDescription the payload description to set
	 */
	public void setPayloadDescription(String payloadDescription) {
		if (payloadDescription == null) {
			this.payloadDescription = null;
		} else {
			// TODO validate
			this.payloadDescription = new NSString(payloadDescription);
		}
	}

	protected void setPayloadDescription(NSString payloadDescription) {
		this.payloadDescription = payloadDescription;
	}

	protected void setPayloadDisplayName(NSString payloadDisplayName) {
		this.payloadDisplayName = payloadDisplayName;
	}

	protected void setPayloadIdentifier(NSString payloadIdentifier) {
		this.payloadIdentifier = payloadIdentifier;
	}

	protected void setPayloadOrganization(NSString payloadOrganization) {
		this.payloadOrganization = payloadOrganization;
	}

	protected void setPayloadUUID(NSString payloadUUID) {
		this.payloadUUID = payloadUUID;
	}

	protected void setPayloadType(NSString payloadType) {
		this.payloadType = payloadType;
	}

	protected void setPayloadVersion(NSNumber payloadVersion) {
		this.payloadVersion = payloadVersion;
	}

	/**
	 * Convert within iOS data types saved Payloads to a simple data structure.
	 * @param dict The internal data structure of the payload.
	 */
	public void fromDict(NSDictionary dict) {
		// The type key is read first so the type check below runs before any other field is
		// overwritten; a missing type (null) skips the check and leaves the payload type null.
		setPayloadType((NSString)dict.objectForKey(KEY_PAYLOAD_TYPE));
		
		// A dictionary of another payload type fails here with IllegalArgumentException, before
		// unknown keys are logged or subclass fields are read.
		if (this.getPayloadType() != null && !this.getPayloadType().equals(this.getSupportedPayloadType())) {
			throw new IllegalArgumentException("payload type incorrect, expected \"" + this.getSupportedPayloadType() + "\", but is \"" + this.getPayloadType() + "\"");
		}
		
		// Unknown keys are only logged at debug level; they never cause a failure and are never
		// kept.
		checkForUnknownKeys(dict);
		
		// Each key absent from the dictionary sets its field to null, replacing any value set by
		// the constructor. A value of another plist type fails with ClassCastException.
		setPayloadIdentifier((NSString)dict.objectForKey(KEY_PAYLOAD_IDENTIFIER));
		setPayloadDescription((NSString)dict.objectForKey(KEY_PAYLOAD_DESCRIPTION));
		setPayloadDisplayName((NSString)dict.objectForKey(KEY_PAYLOAD_DISPLAYNAME));
		setPayloadOrganization((NSString)dict.objectForKey(KEY_PAYLOAD_ORGANIZATION));
		setPayloadUUID((NSString)dict.objectForKey(KEY_PAYLOAD_UUID));
		setPayloadVersion((NSNumber)dict.objectForKey(KEY_PAYLOAD_VERSION));
		
		// Runs last, so subclasses see the base properties already set from the same dictionary.
		initFromDict(dict);
	}
	
	/**
	 * Check for unknown payload properties.
	 * @param dict
	 */
	protected void checkForUnknownKeys(NSDictionary dict) {
		// Known keys come from every static field named KEY_... in the runtime class and all its
		// superclasses, so a new key constant is picked up here without other changes.
		String[] keys = dict.allKeys();
		List<String> knownKeys = new LinkedList<String>();
		
		getAllKnownKeys(knownKeys, this.getClass());
		
		for (String key : keys) {
			if (!knownKeys.contains(key)) {
				LOGGER.debug("key \"" + key + "\" is unknown for payload type \"" + this.getPayloadType() + "\"");
			}
		}
	}
	
	/**
	 * Get all known keys
	 * @param fields
	 * @param type
	 */
	protected void getAllKnownKeys(List<String> fields, Class<?> type) {
	  // getDeclaredFields also returns private and protected fields; field.get(this) on a private
	  // field of another class can throw, which is logged and skipped so the check goes on.
	  for (Field field : type.getDeclaredFields()) {
	    // Only the KEY_ prefix marks a key; a constant such as PAYLOAD_TYPE is not counted. A
	    // subclass may redeclare a key already in a superclass, which only adds a duplicate entry.
	    if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("KEY_")) {
	    	try{
	    		fields.add((String)field.get(this));
	    	}catch (Exception e){
	    		LOGGER.error("could get value of field \"" + field + "\"", e);
	    	}
	    }
	  }
	  // Recursion stops after Object, whose superclass is null.
	  if (type.getSuperclass() != null) {
	    getAllKnownKeys(fields, type.getSuperclass());
	  }
	}
	
	/**
	 * @return Supported payload type as string
	 */
	protected abstract String getSupportedPayloadType();

	/**
	 * @return The internal data structure of the payload as dictionary.
	 */
	protected abstract NSDictionary toDict();
	
	/**
	 * Called after basic properties are set to initialize payload type specific values.
	 * @param dict internal data structure of the payload.
	 */
	protected abstract void initFromDict(NSDictionary dict);

	/**
	 * Add all basic properties to the iOS data structure.
	 * @param dict Data structure used to save the basic properties.
	 */
	protected void appendBasicPropsToDict(NSDictionary dict) {
		// A payload with no UUID gets a fresh upper-case random UUID on first serialization, and
		// keeps it on later calls since the field is then set.
		if (payloadUUID == null) {
			setPayloadUUID(UUID.randomUUID().toString().toUpperCase());
		}
		
		// Values are put without null checks, unlike the optional subclass fields, so every basic
		// property should be set before toDict is called.
		dict.put(KEY_PAYLOAD_DESCRIPTION, payloadDescription);
		dict.put(KEY_PAYLOAD_DISPLAYNAME, payloadDisplayName);
		dict.put(KEY_PAYLOAD_IDENTIFIER, payloadIdentifier);
		dict.put(KEY_PAYLOAD_ORGANIZATION, payloadOrganization);
		dict.put(KEY_PAYLOAD_TYPE, payloadType);
		dict.put(KEY_PAYLOAD_UUID, payloadUUID);
		dict.put(KEY_PAYLOAD_VERSION, payloadVersion);
	}

	/**
	 * @return the configName
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * @param configName
	 *          the configName to set
	 */
	public void setConfigName(String configName) {
		this.configName = configName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *          the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * @param details
	 *          the details to set
	 */
	public void setDetails(String details) {
		this.details = details;
	}

}
