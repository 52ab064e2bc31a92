/*
 * Holds passcode rules for a payload of type com.apple.mobiledevice.passwordpolicy as NSNumber
 * fields and converts them to and from an NSDictionary. The constructor sets forcePIN to true, and
 * initFromDict replaces all ten fields from a parsed dictionary. toDict writes only the fields
 * that are set, after the common properties from appendBasicPropsToDict. Integer and boolean
 * overloads let callers set values, and getters map an unset value to 0, false or, for the grace
 * period, -1. forcePIN has no public accessor, so it stays true unless a parsed dictionary changes
 * it.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.UUID;

/**
 * Configuration profile payload for the password policy.
 */
public class PasswordPolicy extends Payload
{
    public static final String PAYLOAD_TYPE = "com.apple.mobiledevice.passwordpolicy";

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
     * Each field is null when unset, and toDict writes a key only for a non-null field.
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
     * forcePIN starts as true, so a new policy writes forcePIN true even when no other rule is
     * set.
     */
    public PasswordPolicy()
    {
        setPayloadType( PAYLOAD_TYPE );
        setPayloadVersion( 1 );
        setPayloadDescription( "Configures security-related items." );
        setPayloadOrganization( "" );
        setPayloadDisplayName( "Passcode" );
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID( uuid );
        setPayloadIdentifier( uuid.replaceAll( "-", "." ) );
        setForcePin( new NSNumber( true ) );

    }

    /**
     * Every field is replaced, and a key absent from dict gives null. So the true forcePin set by
     * the constructor is lost when dict has no forcePIN. A value of the wrong plist type makes the
     * cast throw ClassCastException.
     */
    @Override
    protected void initFromDict( NSDictionary dict )
    {
        // set no default value
        setForcePin( (NSNumber)dict.objectForKey( KEY_FORCEPIN ) );
        setMaxFailedAttempts( (NSNumber)dict.objectForKey( KEY_MAXFAILEDATTEMPTS ) );
        setMaxGracePeriod( (NSNumber)dict.objectForKey( KEY_MAXGRACEPERIOD ) );
        setMaxInactivity( (NSNumber)dict.objectForKey( KEY_MAXINACTIVITY ) );
        setMaxPinAgeInDays( (NSNumber)dict.objectForKey( KEY_MAXPINAGEINDAYS ) );
        setAllowSimple( (NSNumber)dict.objectForKey( KEY_ALLOWSIMPLE ) );
        setMinComplexChars( (NSNumber)dict.objectForKey( KEY_MINCOMPLEXCHARS ) );
        setMinLength( (NSNumber)dict.objectForKey( KEY_MINLENGTH ) );
        setPinHistory( (NSNumber)dict.objectForKey( KEY_PINHISTORY ) );
        setRequireAlphanumeric( (NSNumber)dict.objectForKey( KEY_REQUIREALPHANUMERIC ) );
    }

    /**
     * A stored 0 or false is still written; only null fields are skipped.
     */
    @Override
    protected NSDictionary toDict()
    {
        NSDictionary dict = new NSDictionary();
        appendBasicPropsToDict( dict );
        if( forcePin != null )
        {
            dict.put( KEY_FORCEPIN, forcePin );
        }
        if( allowSimple != null )
        {
            dict.put( KEY_ALLOWSIMPLE, allowSimple );
        }
        if( maxFailedAttempts != null )
        {
            dict.put( KEY_MAXFAILEDATTEMPTS, maxFailedAttempts );
        }
        if( maxGracePeriod != null )
        {
            dict.put( KEY_MAXGRACEPERIOD, maxGracePeriod );
        }
        if( maxInactivity != null )
        {
            dict.put( KEY_MAXINACTIVITY, maxInactivity );
        }
        if( maxPinAgeInDays != null )
        {
            dict.put( KEY_MAXPINAGEINDAYS, maxPinAgeInDays );
        }
        if( minComplexChars != null )
        {
            dict.put( KEY_MINCOMPLEXCHARS, minComplexChars );
        }
        if( minLength != null )
        {
            dict.put( KEY_MINLENGTH, minLength );
        }
        if( pinHistory != null )
        {
            dict.put( KEY_PINHISTORY, pinHistory );
        }
        if( requireAlphanumeric != null )
        {
            dict.put( KEY_REQUIREALPHANUMERIC, requireAlphanumeric );
        }
        return dict;
    }

    @Override
    protected String getSupportedPayloadType()
    {
        return PAYLOAD_TYPE;
    }

    /**
     * Private, so forcePin changes only through the constructor and initFromDict, and toDict is
     * the only place that reads it.
     */
    private void setForcePin( NSNumber forcePin )
    {
        this.forcePin = forcePin;
    }

    public void setMaxFailedAttempts( NSNumber maxFailedAttempts )
    {
        this.maxFailedAttempts = maxFailedAttempts;
    }

    /**
     * The int overload always stores a value; only the NSNumber overload with null can clear it.
     */
    public void setMaxFailedAttempts( int maxFailedAttempts )
    {
        this.maxFailedAttempts = new NSNumber( maxFailedAttempts );
    }

    /**
     * Unset reads as 0, the same as a stored 0, though only the stored value reaches toDict.
     */
    public int getMaxFailedAttempts()
    {
        if( maxFailedAttempts != null )
        {
            return maxFailedAttempts.intValue();
        }
        else
        {
            return 0;
        }
    }

    public void setMaxGracePeriod( NSNumber maxGracePeriod )
    {
        this.maxGracePeriod = maxGracePeriod;
    }

    public void setMaxGracePeriod( int maxGracePeriod )
    {
        this.maxGracePeriod = new NSNumber( maxGracePeriod );
    }

    /**
     * When unset this returns -1, unlike the other integer getters, which return 0. A stored 0 can
     * therefore be told apart from no value here.
     */
    public int getMaxGracePeriod()
    {
        if( maxGracePeriod != null )
        {
            return maxGracePeriod.intValue();
        }
        else
        {
            return -1;
        }
    }

    public void setMaxInactivity( NSNumber maxInactivity )
    {
        this.maxInactivity = maxInactivity;
    }

    public void setMaxInactivity( int maxInactivity )
    {
        this.maxInactivity = new NSNumber( maxInactivity );
    }

    /**
     * Unset reads as 0.
     */
    public int getMaxInactivity()
    {
        if( maxInactivity != null )
        {
            return maxInactivity.intValue();
        }
        else
        {
            return 0;
        }
    }

    /**
     * The NSNumber overload is private, so outside code can only set allowSimple to true or false
     * and cannot clear it. Parsing can still set it to null.
     */
    private void setAllowSimple( NSNumber allowSimple )
    {
        this.allowSimple = allowSimple;
    }

    public void setAllowSimple( boolean allowSimple )
    {
        this.allowSimple = new NSNumber( allowSimple );
    }

    /**
     * Returns false when unset, the same as a stored false.
     */
    public boolean getAllowSimple()
    {
        if( allowSimple != null )
        {
            return allowSimple.boolValue();
        }
        else
        {
            return false;
        }
    }

    public void setMinLength( NSNumber minLength )
    {
        this.minLength = minLength;
    }

    /**
     * No range check is made; any int, including a negative one, is stored as given.
     */
    public void setMinLength( int minLength )
    {
        this.minLength = new NSNumber( minLength );
    }

    public int getMinLength()
    {
        if( minLength != null )
        {
            return minLength.intValue();
        }
        else
        {
            return 0;
        }
    }

    public void setMinComplexChars( NSNumber minComplexChars )
    {
        this.minComplexChars = minComplexChars;
    }

    public void setMinComplexChars( int minComplexChars )
    {
        this.minComplexChars = new NSNumber( minComplexChars );
    }

    /**
     * Unset reads as 0.
     */
    public int getMinComplexChars()
    {
        if( minComplexChars != null )
        {
            return minComplexChars.intValue();
        }
        else
        {
            return 0;
        }
    }

    public void setMaxPinAgeInDays( NSNumber maxPinAgeInDays )
    {
        this.maxPinAgeInDays = maxPinAgeInDays;
    }

    /**
     * The int is stored without any check that it is positive.
     */
    public void setMaxPinAgeInDays( int maxPinAgeInDays )
    {
        this.maxPinAgeInDays = new NSNumber( maxPinAgeInDays );
    }

    /**
     * Unset reads as 0, the same as a stored 0.
     */
    public int getMaxPinAgeInDays()
    {
        if( maxPinAgeInDays != null )
        {
            return maxPinAgeInDays.intValue();
        }
        else
        {
            return 0;
        }
    }

    public void setRequireAlphanumeric( NSNumber requireAlphanumeric )
    {
        this.requireAlphanumeric = requireAlphanumeric;
    }

    public void setRequireAlphanumeric( boolean requireAlphanumeric )
    {
        this.requireAlphanumeric = new NSNumber( requireAlphanumeric );
    }

    /**
     * Returns false when unset.
     */
    public boolean getRequireAlphanumeric()
    {
        if( requireAlphanumeric != null )
        {
            return requireAlphanumeric.boolValue();
        }
        else
        {
            return false;
        }
    }

    public void setPinHistory( NSNumber pinHistory )
    {
        this.pinHistory = pinHistory;
    }

    /**
     * The int is stored as given; there is no upper or lower bound.
     */
    public void setPinHistory( int pinHistory )
    {
        this.pinHistory = new NSNumber( pinHistory );
    }

    /**
     * Unset reads as 0.
     */
    public int getPinHistory()
    {
        if( pinHistory != null )
        {
            return pinHistory.intValue();
        }
        else
        {
            return 0;
        }
    }
}
