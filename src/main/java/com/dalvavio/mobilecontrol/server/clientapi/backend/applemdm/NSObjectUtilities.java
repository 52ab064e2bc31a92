/*
 * Mixin of null-tolerant readers for dd-plist property list values, for classes that supply a
 * Logger. Dictionary lookups go through getElementFromNsDict, which type-checks with
 * safeNsObjectCast. The typed getters then turn a null dictionary, a missing key or a value of the
 * wrong type into the caller's default. Type mismatches are logged as warnings, while absent keys
 * are not.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public interface NSObjectUtilities {

	Logger getLogger();


    default boolean nsStringEquals(NSString nsString, String string) {
        return nsString != null && StringUtils.equals(nsString.toString(), string);
    }


    /**
     * Whitespace-only strings count as missing, so " " returns defaultValue.
     */
    default String getStringValueFromNsString(NSString nsString, String defaultValue) {
        if (nsString == null || StringUtils.isBlank(nsString.toString())) {
            return defaultValue;
        }
        return nsString.toString();
    }


    default long getLongValueFromNsNumber(NSNumber nsNumber, long defaultValue) {
        if (nsNumber == null) {
            return defaultValue;
        }
        return nsNumber.longValue();
    }


    default boolean getBooleanValueFromNsNumber(NSNumber nsNumber, boolean defaultValue) {
        if (nsNumber == null) {
            return defaultValue;
        }
        return nsNumber.boolValue();
    }


    default <T extends NSObject> T safeNsObjectCast(NSObject nsObject, Class<T> nsObjectClass) {
        // isInstance is false for null, so a null nsObject also ends up in the warning branch.
        if (nsObjectClass.isInstance(nsObject)) {
            return nsObjectClass.cast(nsObject);
        }
        getLogger().warn("could not cast " + nsObject + " to expected class " + nsObjectClass.getName());
        return null;
    }


    default <T extends NSObject> T getElementFromNsDict(NSDictionary nsDict, String key, Class<T> nsObjectClass) {
        // nsDict must be non-null here; the typed getters below check it before calling.
        NSObject nsObj = nsDict.get(key);
        if (nsObj != null) {
            return safeNsObjectCast(nsObj, nsObjectClass);
        }
        return null;
    }


    /**
     * Returns a new empty array instead of null, so callers can loop over the result without a
     * null check.
     */
    default NSObject[] getNullSafeNsObjectArray(NSArray nsArray) {
        if (nsArray == null || nsArray.getArray() == null) {
            return new NSObject[]{};
        }
        return nsArray.getArray();
    }


    default String getStringValueFromNsDictEntry(NSDictionary nsDict, String entryKey, String defaultValue) {
        if (nsDict == null) {
            return defaultValue;
        }
        NSString nsString = getElementFromNsDict(nsDict, entryKey, NSString.class);
        return getStringValueFromNsString(nsString, defaultValue);
    }


    default long getLongValueFromNsDictEntry(NSDictionary nsDict, String entryKey, long defaultValue) {
        if (nsDict == null) {
            return defaultValue;
        }
        NSNumber nsNumber = getElementFromNsDict(nsDict, entryKey, NSNumber.class);
        return getLongValueFromNsNumber(nsNumber, defaultValue);
    }


    default boolean getBooleanValueFromNsDictEntry(NSDictionary nsDict, String entryKey, boolean defaultValue) {
        if (nsDict == null) {
            return defaultValue;
        }
        NSNumber nsNumber = getElementFromNsDict(nsDict, entryKey, NSNumber.class);
        return getBooleanValueFromNsNumber(nsNumber, defaultValue);
    }


    /**
     * Boxed variant: it returns null instead of a default, so callers can tell an absent or
     * non-number entry from an explicit false.
     */
    default Boolean getBooleanValueFromNsDictEntry(NSDictionary nsDict, String entryKey) {
        if (nsDict == null) {
            return null;
        }
        NSNumber nsNumber = getElementFromNsDict(nsDict, entryKey, NSNumber.class);
        if (nsNumber == null) {
            return null;
        }
        return nsNumber.boolValue();
    }
}
