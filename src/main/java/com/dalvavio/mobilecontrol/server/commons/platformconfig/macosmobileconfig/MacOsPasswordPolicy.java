/*
 * Models the password policy payload of a configuration profile as ten optional settings, each
 * held as a property-list number. A new instance already carries the payload type, version 1, a
 * description, an empty organization, a display name, a fresh upper-case random UUID, an
 * identifier built from that UUID, and forcePIN set to true. The base class's fromDict reads the
 * common keys and then calls initFromDict here, which copies all ten settings. toDict writes the
 * common keys and then only the settings that are set. Getters turn an unset setting into a
 * fallback value: 0, false, or -1 for the grace period.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.UUID;

/**
 * Passcode policy payload of an Apple configuration profile.
 */
public class MacOsPasswordPolicy extends MacOsPayload {
    /**
     * Used by the constructor and returned by getSupportedPayloadType, so fromDict throws
     * IllegalArgumentException when a dictionary's PayloadType is any other string.
     */
    public static final String PAYLOAD_TYPE = "com.apple.mobiledevice.passwordpolicy";

    /**
     * These constants are static and start with KEY_, so the base class's getAllKnownKeys finds
     * them by reflection and treats their values as known keys. A key constant without that prefix
     * would make its key show up in the unknown-key debug log.
     */
    protected static final String KEY_FORCEPIN = "forcePIN";
    protected static final String KEY_MAXFAILEDATTEMPTS = "maxFailedAttempts";
    protected static final String KEY_MAXGRACEPERIOD = "maxGracePeriod";
    protected static final String KEY_MAXINACTIVITY = "maxInactivity";
    protected static final String KEY_ALLOWSIMPLE = "allowSimple";
    protected static final String KEY_MINLENGTH = "minLength";
    protected static final String KEY_MINCOMPLEXCHARS = "minComplexChars";
    protected static final String KEY_MAXPINAGEINDAYS = "maxPINAgeInDays";
    protected static final String KEY_REQUIREALPHANUMERIC = "requireAlphanumeric";
    protected static final String KEY_PINHISTORY = "pinHistory";

    /**
     * Null means the setting is unset, and toDict then leaves its key out of the output.
     */
    private NSNumber forcePin;
    private NSNumber maxFailedAttempts;
    private NSNumber maxGracePeriod;
    private NSNumber maxInactivity;
    private NSNumber allowSimple;
    private NSNumber minLength;
    private NSNumber minComplexChars;
    private NSNumber maxPinAgeInDays;
    private NSNumber requireAlphanumeric;
    private NSNumber pinHistory;

    /**
     * forcePIN is the only policy setting given a default here. The other nine stay null until a
     * setter or initFromDict fills them.
     */
    public MacOsPasswordPolicy() {
        // set defaults
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures security-related items.");
        setPayloadOrganization("");
        setPayloadDisplayName("Passcode");
        // Replacing the dashes gives an identifier with the same five groups joined by dots.
        // Payload UUID and identifier therefore start out derived from one value.
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
        // set defaults
        setForcePin(new NSNumber(true));
    }

    @Override
    protected void initFromDict(final NSDictionary dict) {
        // A key missing from the dictionary yields null, which also clears the constructor's
        // forcePIN default of true. A value of another plist type makes the cast throw
        // ClassCastException.
        setForcePin((NSNumber) dict.objectForKey(KEY_FORCEPIN));
        setMaxFailedAttempts((NSNumber) dict.objectForKey(KEY_MAXFAILEDATTEMPTS));
        setMaxGracePeriod((NSNumber) dict.objectForKey(KEY_MAXGRACEPERIOD));
        setMaxInactivity((NSNumber) dict.objectForKey(KEY_MAXINACTIVITY));
        setMaxPinAgeInDays((NSNumber) dict.objectForKey(KEY_MAXPINAGEINDAYS));
        setAllowSimple((NSNumber) dict.objectForKey(KEY_ALLOWSIMPLE));
        setMinComplexChars((NSNumber) dict.objectForKey(KEY_MINCOMPLEXCHARS));
        setMinLength((NSNumber) dict.objectForKey(KEY_MINLENGTH));
        setPinHistory((NSNumber) dict.objectForKey(KEY_PINHISTORY));
        setRequireAlphanumeric((NSNumber) dict.objectForKey(KEY_REQUIREALPHANUMERIC));
    }

    @Override
    protected NSDictionary toDict() {
        final NSDictionary d = new NSDictionary();
        // The common Payload* keys go in first, and a UUID is generated there if none is set. The
        // policy keys are added after them.
        appendBasicPropsToDict(d);
        // Each setting is written only when non-null, so an unset setting is absent from the
        // output rather than written as zero or false.
        if (forcePin != null) d.put(KEY_FORCEPIN, forcePin);
        if (allowSimple != null) d.put(KEY_ALLOWSIMPLE, allowSimple);
        if (maxFailedAttempts != null) d.put(KEY_MAXFAILEDATTEMPTS, maxFailedAttempts);
        if (maxGracePeriod != null) d.put(KEY_MAXGRACEPERIOD, maxGracePeriod);
        if (maxInactivity != null) d.put(KEY_MAXINACTIVITY, maxInactivity);
        if (maxPinAgeInDays != null) d.put(KEY_MAXPINAGEINDAYS, maxPinAgeInDays);
        if (minComplexChars != null) d.put(KEY_MINCOMPLEXCHARS, minComplexChars);
        if (minLength != null) d.put(KEY_MINLENGTH, minLength);
        if (pinHistory != null) d.put(KEY_PINHISTORY, pinHistory);
        if (requireAlphanumeric != null) d.put(KEY_REQUIREALPHANUMERIC, requireAlphanumeric);
        return d;
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Private, and there is no getter, so forcePIN can only be changed through the constructor
     * default or initFromDict.
     */
    private void setForcePin(final NSNumber forcePin) {
        this.forcePin = forcePin;
    }

    public void setMaxFailedAttempts(final NSNumber maxFailedAttempts) {
        this.maxFailedAttempts = maxFailedAttempts;
    }

    /**
     * Each int or boolean overload wraps its value in a new NSNumber. The matching NSNumber
     * overload stores its argument as given, and passing null there removes the key from toDict
     * output.
     */
    public void setMaxFailedAttempts(final int maxFailedAttempts) {
        this.maxFailedAttempts = new NSNumber(maxFailedAttempts);
    }

    /**
     * Returns 0 when unset, so a caller cannot tell an unset limit from an explicit 0.
     */
    public int getMaxFailedAttempts() {
        if (maxFailedAttempts != null) return maxFailedAttempts.intValue();
        return 0;
    }

    public void setMaxGracePeriod(final NSNumber maxGracePeriod) {
        this.maxGracePeriod = maxGracePeriod;
    }

    public void setMaxGracePeriod(final int maxGracePeriod) {
        this.maxGracePeriod = new NSNumber(maxGracePeriod);
    }

    /**
     * Unlike the other integer getters, this one falls back to -1. An unset grace period is
     * therefore distinguishable from a stored 0.
     */
    public int getMaxGracePeriod() {
        if (maxGracePeriod != null) return maxGracePeriod.intValue();
        return -1;
    }

    public void setMaxInactivity(final NSNumber maxInactivity) {
        this.maxInactivity = maxInactivity;
    }

    public void setMaxInactivity(final int maxInactivity) {
        this.maxInactivity = new NSNumber(maxInactivity);
    }

    public int getMaxInactivity() {
        if (maxInactivity != null) return maxInactivity.intValue();
        return 0;
    }

    /**
     * Private NSNumber overload, called by initFromDict. Outside code sets this value through the
     * boolean overload below.
     */
    private void setAllowSimple(final NSNumber allowSimple) {
        this.allowSimple = allowSimple;
    }

    public void setAllowSimple(final boolean allowSimple) {
        this.allowSimple = new NSNumber(allowSimple);
    }

    /**
     * Returns false when unset, the same result as an explicit false.
     */
    public boolean getAllowSimple() {
        if (allowSimple != null) return allowSimple.boolValue();
        return false;
    }

    public void setMinLength(final NSNumber minLength) {
        this.minLength = minLength;
    }

    public void setMinLength(final int minLength) {
        this.minLength = new NSNumber(minLength);
    }

    public int getMinLength() {
        if (minLength != null) return minLength.intValue();
        return 0;
    }

    public void setMinComplexChars(final NSNumber minComplexChars) {
        this.minComplexChars = minComplexChars;
    }

    public void setMinComplexChars(final int minComplexChars) {
        this.minComplexChars = new NSNumber(minComplexChars);
    }

    public int getMinComplexChars() {
        if (minComplexChars != null) return minComplexChars.intValue();
        return 0;
    }

    public void setMaxPinAgeInDays(final NSNumber maxPinAgeInDays) {
        this.maxPinAgeInDays = maxPinAgeInDays;
    }

    public void setMaxPinAgeInDays(final int maxPinAgeInDays) {
        this.maxPinAgeInDays = new NSNumber(maxPinAgeInDays);
    }

    public int getMaxPinAgeInDays() {
        if (maxPinAgeInDays != null) return maxPinAgeInDays.intValue();
        return 0;
    }

    public void setRequireAlphanumeric(final NSNumber requireAlphanumeric) {
        this.requireAlphanumeric = requireAlphanumeric;
    }

    public void setRequireAlphanumeric(final boolean requireAlphanumeric) {
        this.requireAlphanumeric = new NSNumber(requireAlphanumeric);
    }

    /**
     * Returns false when unset, so requireAlphanumeric is treated as off unless it was stored.
     */
    public boolean getRequireAlphanumeric() {
        if (requireAlphanumeric != null) return requireAlphanumeric.boolValue();
        return false;
    }

    public void setPinHistory(final NSNumber pinHistory) {
        this.pinHistory = pinHistory;
    }

    public void setPinHistory(final int pinHistory) {
        this.pinHistory = new NSNumber(pinHistory);
    }

    public int getPinHistory() {
        if (pinHistory != null) return pinHistory.intValue();
        return 0;
    }
}
