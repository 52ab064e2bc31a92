/*
 * Holds string constants for the device responses: the XML declaration, API version values, the
 * response name, attribute keys, a manufacturer name and a header name.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.tools;

/**
 * Declared abstract and holding only static constants, so it is never instantiated.
 */
public abstract class Constants {

    /**
     * Complete XML declaration text, ready to be put in front of serialised XML output.
     */
    public static final String XML_UTF_8_ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    
    /**
     * createDeviceResponse writes this value into every response it builds.
     */
    public static final String API_VERSION = "1";
    public static final String API_VERSION_2 = "2";
    
    public static final String PRODUCT_NAME = "Dalvavio Mobile";
    
    public static final String NAME_ATTRIBUTES = "attributes";
    
    /**
     * Attribute key strings, all lowercase with underscores.
     */
    public static final String ATTRIBUTE_KEY_PHONE_NUMBER = "phone_number";
    public static final String ATTRIBUTE_KEY_OS_VERSION = "os_version";
    public static final String ATTRIBUTE_KEY_SERIAL_NUMBER = "serial_number";
    public static final String ATTRIBUTE_KEY_IMEI = "imei";
    public static final String ATTRIBUTE_KEY_MEID = "meid";
    public static final String ATTRIBUTE_KEY_UDID = "udid";
    public static final String ATTRIBUTE_KEY_MODEL = "model";
    public static final String ATTRIBUTE_KEY_MANUFACTURER = "manufacturer";
    public static final String ATTRIBUTE_KEY_JAIL_BROKEN = "jail_broken";
    public static final String ATTRIBUTE_KEY_PIN_LOCK_ON = "pin_lock_on";
    public static final String ATTRIBUTE_KEY_DISK_ENCRYPTION_ON = "disk_encryption_on";
    public static final String ATTRIBUTE_KEY_COMPLIANCE = "compliance";
    public static final String ATTRIBUTE_KEY_REGISTER_STATUS = "register_status";
    
    // manufacturers
    public static final String APPLE_MANUFACTURER = "Apple";
    
    // header
    public static final String AUTH_HEADER = "Authorization";
    
}
