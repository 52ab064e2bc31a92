/*
 * Represents an Exchange ActiveSync account payload of an iOS configuration profile as
 * property-list values, and converts it to and from an NSDictionary. Each setting is held as an
 * NSString or NSNumber field, and null means the setting is absent. initFromDict fills the fields
 * through the private NSString/NSNumber setters. toDict writes the inherited basic properties
 * first, then only the non-null fields. The public setters and getters convert between these
 * fields and plain Java types. getClone copies an instance by serialising it with toDict and
 * feeding the result to a fresh instance's inherited fromDict.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Plugs into Payload by implementing three hooks: initFromDict reads a dictionary, toDict builds
 * one, and getSupportedPayloadType reports the type string.
 */
public class EasAccount extends Payload
{
	/**
	 * Set as the payload type by the constructor and returned by getSupportedPayloadType, so both
	 * sides of a round trip agree on it.
	 */
	public final static String	PAYLOAD_TYPE						= "com.apple.eas.account";

	/**
	 * Each protected key below is used twice: once when reading in initFromDict and once when
	 * writing in toDict. Changing a key's text therefore changes both the accepted input and the
	 * produced output.
	 */
	protected final static String	KEY_HOST							= "Host";
	protected final static String	KEY_SSL							= "SSL";

	protected final static String	KEY_EMAILADDRESS				= "EmailAddress";
	protected final static String	KEY_USERNAME					= "UserName";
	protected final static String	KEY_PASSWORD					= "Password";
	protected final static String	KEY_OAUTH						= "OAuth";

	protected final static String	KEY_MAILNUMBEROFPASTDAYSTOSYNC	= "MailNumberOfPastDaysToSync";
	protected final static String	KEY_PREVENTAPPSHEET 			= "PreventAppSheet";
	protected final static String	KEY_PREVENTMOVE                 = "PreventMove";
	
	protected final static String	KEY_SMIMEENABLED						= "SMIMEEnabled";
	protected final static String	KEY_PAYLOADCERTIFICATEUUID				= "PayloadCertificateUUID";
	protected final static String	KEY_SMIMEENCRYPTIONCERTIFICATEUUID		= "SMIMEEncryptionCertificateUUID";
	protected final static String	KEY_SMIMESIGNINGCERTIFICATEUUID			= "SMIMESigningCertificateUUID";
	protected final static String	KEY_SMIME_ENABLE_PER_MESSAGE_SWITCH 	=  "SMIMEEnablePerMessageSwitch";
	protected final static String	KEY_DISABLEMAILRECENTSSYNCING 			= "disableMailRecentsSyncing";
	
	public final static String	KEY_HEADERMAGIC          		= "HeaderMagic";
	// Sync
    protected final static String KEY_ENABLECALENDARS 				= "EnableCalendars";
    protected final static String KEY_ENABLECALENDARSOVERRIDE 		= "EnableCalendarsUserOverridable";
    protected final static String KEY_ENABLECONTACTS 				= "EnableContacts";
    protected final static String KEY_ENABLECONTACTSOVERRIDE 		= "EnableContactsUserOverridable";
    protected final static String KEY_ENABLEMAIL 					= "EnableMail";
    protected final static String KEY_ENABLEMAILOVERRIDE 			= "EnableMailUserOverridable";
    protected final static String KEY_ENABLENOTES 					= "EnableNotes";
    protected final static String KEY_ENABLENOTESOVERRIDE 			= "EnableNotesUserOverridable";
    protected final static String KEY_ENABLEREMINDERS 				= "EnableReminders";
    protected final static String KEY_ENABLEREMINDERSOVERRIDE 		= "EnableRemindersUserOverridable";
	//OAuth
    protected final static String KEY_OAUTHTOKEN 					= "OAuthTokenRequestURL";
    protected final static String KEY_OAUTHSIGNIN 					= "OAuthSignInURL";

	/**
	 * A null in any of these fields means the key is left out of toDict's output. Once a
	 * dictionary is read, null also means the key was missing from it.
	 */
	private NSString host;
	private NSString eMailAddress;
	private NSString userName;
	private NSString password;
	/**
	 * Unlike the other NSNumber fields, toDict writes this one only when it holds true.
	 */
	private NSNumber oauth;
	
	private NSNumber ssl;
	
	/**
	 * Read back as an int through intValue, and as 0 when the field is unset.
	 */
	private NSNumber mailNumberOfPastDaysToSync;
	private NSNumber preventAppSheet;
	private NSNumber preventMove;
	
	private NSNumber smimeEnabled;
	private NSString payloadCertificateUUID;
	private NSString smimeEncryptionCertificateUUID;
	private NSString smimeSigningCertificateUUID;
	/**
	 * The only flag here with a tri-state public API (true, false, or null for unset); see its
	 * Boolean setter and getter.
	 */
	private NSNumber smimeEnablePerMessageSwitch;
	
	private NSNumber disableMailRecentsSyncing;
    private NSNumber enableCalendars;
    private NSNumber enableCalendarsUserOverridable;
    private NSNumber enableContacts;
    private NSNumber enableContactsUserOverridable;
    private NSNumber enableMail;
    private NSNumber enableMailUserOverridable;
    private NSNumber enableNotes;
    private NSNumber enableNotesUserOverridable;
    private NSNumber enableReminders;
    private NSNumber enableRemindersUserOverridable;
	
    //OAuth
    private NSString oAuthSignInURL;
    private NSString oAuthTokenRequestURL;
	
	
	/**
	 * Every new instance gets a fixed type, version 1 and a description, empty organization and
	 * display name, and a freshly generated UUID. getClone relies on this constructor too, before
	 * fromDict fills the clone's fields.
	 */
	public EasAccount()
	{
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(Integer.valueOf(1));
		setPayloadDescription("Configures device for use with Microsoft Exchange account services.");

		setPayloadOrganization("");

		setPayloadDisplayName("");

		// create payload identifier
		String uuid = UUID.randomUUID().toString().toUpperCase();
		setPayloadUUID(uuid);
		setPayloadIdentifier(uuid.replaceAll("-", "."));
	}

	/**
	 * Each cast to NSString or NSNumber makes Java pick the private NSObject overload of the
	 * setter instead of the public String or boolean one. This holds even when objectForKey
	 * returns null for a missing key, so a missing key clears the field rather than failing. A
	 * value of the wrong plist type under a key, such as a string under SSL, throws
	 * ClassCastException at the cast.
	 */
	@Override
	protected void initFromDict(NSDictionary dict)
	{
		setHost		(	(NSString)dict.objectForKey(KEY_HOST));

		setEMailAddress((NSString)dict.objectForKey(KEY_EMAILADDRESS));
		setUserName	((NSString)dict.objectForKey(KEY_USERNAME));
		setPassword	((NSString)dict.objectForKey(KEY_PASSWORD));
		// Stores whatever NSNumber is present, including false, even though toDict later writes
		// this key back only when it is true.
		setOauth		((NSNumber)dict.objectForKey(KEY_OAUTH));
		
		setSsl		(	(NSNumber)dict.objectForKey(KEY_SSL));
		
		setMailNumberOfPastDaysToSync(	(NSNumber)dict.objectForKey(KEY_MAILNUMBEROFPASTDAYSTOSYNC));
		setPreventAppSheet	(	(NSNumber)dict.objectForKey(KEY_PREVENTAPPSHEET));
		setPreventMove(	(NSNumber)dict.objectForKey(KEY_PREVENTMOVE));
		
		setSmimeEnabled((NSNumber)dict.objectForKey(KEY_SMIMEENABLED));
		setPayloadCertificateUUID((NSString)dict.objectForKey(KEY_PAYLOADCERTIFICATEUUID));
		setSmimeEncryptionCertificateUUID((NSString)dict.objectForKey(KEY_SMIMEENCRYPTIONCERTIFICATEUUID));
		setSmimeSigningCertificateUUID((NSString)dict.objectForKey(KEY_SMIMESIGNINGCERTIFICATEUUID));
		setSmimeEnablePerMessageSwitch((NSNumber)dict.objectForKey(KEY_SMIME_ENABLE_PER_MESSAGE_SWITCH));
		setDisableMailRecentsSyncing((NSNumber)dict.objectForKey(KEY_DISABLEMAILRECENTSSYNCING));
		//Sync
		setEnableCalendars((NSNumber)dict.objectForKey(KEY_ENABLECALENDARS));
	    setEnableCalendarsUserOverridable((NSNumber)dict.objectForKey(KEY_ENABLECALENDARSOVERRIDE));
	    setEnableContacts((NSNumber)dict.objectForKey(KEY_ENABLECONTACTS));
	    setEnableContactsUserOverridable((NSNumber)dict.objectForKey(KEY_ENABLECONTACTSOVERRIDE));
	    setEnableMail((NSNumber)dict.objectForKey(KEY_ENABLEMAIL));
	    setEnableMailUserOverridable((NSNumber)dict.objectForKey(KEY_ENABLEMAILOVERRIDE));
	    setEnableNotes((NSNumber)dict.objectForKey(KEY_ENABLENOTES));
	    setEnableNotesUserOverridable((NSNumber)dict.objectForKey(KEY_ENABLENOTESOVERRIDE));
	    setEnableReminders((NSNumber)dict.objectForKey(KEY_ENABLEREMINDERS));
	    setEnableRemindersUserOverridable((NSNumber)dict.objectForKey(KEY_ENABLEREMINDERSOVERRIDE));
	    //OAuth
	    setoAuthSignInURL((NSString)dict.objectForKey(KEY_OAUTHSIGNIN));
	    setoAuthTokenRequestURL((NSString)dict.objectForKey(KEY_OAUTHTOKEN));
	    
	}

	@Override
	protected String getSupportedPayloadType()
	{
		return PAYLOAD_TYPE;
	}

	/**
	 * Builds a new dictionary on every call, so changing the returned dictionary has no effect on
	 * this instance's fields. Keys are added only for non-null fields, so a freshly constructed
	 * instance yields just the basic properties.
	 */
	@Override
	protected NSDictionary toDict()
	{
		NSDictionary dict = new NSDictionary();

		// need to create basic dictionary
		appendBasicPropsToDict(dict);

		// add custom data
		if (host != null)
		{
			dict.put(KEY_HOST, host);
		}

		if (eMailAddress != null)
		{
			dict.put(KEY_EMAILADDRESS, eMailAddress);
		}
		
		if (userName != null)
		{
			dict.put(KEY_USERNAME, userName);
		}

		if (password != null)
		{
			dict.put(KEY_PASSWORD, password);
		}
		
		// False and null are both left out here. A dictionary built from an instance with oauth
		// set to false therefore reads back as null, and getOauth reports false in both cases.
		if (oauth != null && oauth.boolValue())
		{
			dict.put(KEY_OAUTH, oauth);
		}

		if (ssl != null)
		{
			dict.put(KEY_SSL, ssl);
		}
		
		if (mailNumberOfPastDaysToSync != null)
		{
			dict.put(KEY_MAILNUMBEROFPASTDAYSTOSYNC, mailNumberOfPastDaysToSync);
		}

		if (preventAppSheet != null)
		{
			dict.put(KEY_PREVENTAPPSHEET, preventAppSheet);
		}

		if (preventMove != null)
		{
			dict.put(KEY_PREVENTMOVE, preventMove);
		}

		if (smimeEnabled != null)
		{
			dict.put(KEY_SMIMEENABLED, smimeEnabled);
		}

		if (payloadCertificateUUID != null)
		{
			dict.put(KEY_PAYLOADCERTIFICATEUUID, payloadCertificateUUID);
		}

		if (smimeEncryptionCertificateUUID != null)
		{
			dict.put(KEY_SMIMEENCRYPTIONCERTIFICATEUUID, smimeEncryptionCertificateUUID);
		}

		if (smimeSigningCertificateUUID != null)
		{
			dict.put(KEY_SMIMESIGNINGCERTIFICATEUUID, smimeSigningCertificateUUID);
		}

		if (smimeEnablePerMessageSwitch != null)
		{
			dict.put(KEY_SMIME_ENABLE_PER_MESSAGE_SWITCH, smimeEnablePerMessageSwitch);
		}

		if (disableMailRecentsSyncing != null)
		{
			dict.put(KEY_DISABLEMAILRECENTSSYNCING, disableMailRecentsSyncing);
		}	
		//Sync
        if (enableCalendars != null)
        {
        	dict.put(KEY_ENABLECALENDARS, enableCalendars);
        }
        if (enableCalendarsUserOverridable != null)
        {
        	dict.put(KEY_ENABLECALENDARSOVERRIDE, enableCalendarsUserOverridable);
        }
        if (enableMail != null)
        {
        	dict.put(KEY_ENABLEMAIL, enableMail);
        }
        if (enableMailUserOverridable != null)
        {
        	dict.put(KEY_ENABLEMAILOVERRIDE, enableMailUserOverridable);
        }
        if (enableContacts != null)
        {
        	dict.put(KEY_ENABLECONTACTS, enableContacts);
        }
        if (enableContactsUserOverridable != null)
        {
        	dict.put(KEY_ENABLECONTACTSOVERRIDE, enableContactsUserOverridable);
        }
        if (enableNotes != null)
        {
        	dict.put(KEY_ENABLENOTES, enableNotes);
        }
        if (enableNotesUserOverridable != null)
        {
        	dict.put(KEY_ENABLENOTESOVERRIDE, enableNotesUserOverridable);
        }
        if (enableReminders != null)
        {
        	dict.put(KEY_ENABLEREMINDERS, enableReminders);
        }
        if (enableRemindersUserOverridable != null)
        {
        	dict.put(KEY_ENABLEREMINDERSOVERRIDE, enableRemindersUserOverridable);
        }
        //OAuth
        if (oAuthSignInURL 	!= null) {
        	dict.put(KEY_OAUTHSIGNIN, oAuthSignInURL);
        }
        if (oAuthTokenRequestURL 	!= null) {
        	dict.put(KEY_OAUTHTOKEN ,oAuthTokenRequestURL);
        }
        
		return dict;
	}

	/**
	 * Keeps the given NSString reference as is. Only initFromDict calls this overload.
	 */
	private void setHost(NSString host)
	{
		this.host = host;
	}

	/**
	 * Wraps the text in a new NSString. Passing null clears the field, so toDict then omits the
	 * host key.
	 */
	public void setHost(String host)
	{
		if (host == null)
		{
			this.host = null;
		}
		else
		{
			this.host = new NSString(host);
		}
	}

	/**
	 * Returns null, not an empty string, when no host is set.
	 */
	public String getHost()
	{
		if (host != null)
		{
			return host.toString();
		}
		return null;
	}

	private void setEMailAddress(NSString eMailAddress)
	{
		this.eMailAddress = eMailAddress;
	}

	public void setEMailAddress(String eMailAddress)
	{
		if (eMailAddress == null)
		{
			this.eMailAddress = null;
		}
		else
		{
			this.eMailAddress = new NSString(eMailAddress);
		}
	}

	public String getEMailAddress()
	{
		if (eMailAddress != null)
		{
			return eMailAddress.toString();
		}
		return null;
	}

	private void setUserName(NSString userName)
	{
		this.userName = userName;
	}

	public void setUserName(String userName)
	{
		if (userName == null)
		{
			this.userName = null;
		}
		else
		{
			this.userName = new NSString(userName);
		}
	}

	public String getUserName()
	{
		if (userName != null)
		{
			return userName.toString();
		}
		return null;
	}

	
	private void setSsl(NSNumber ssl)
	{
		this.ssl = ssl;
	}
	
	/**
	 * Takes a primitive boolean, so this public setter always stores a value. Once set through it,
	 * SSL can only be cleared again by reading a dictionary that lacks the key.
	 */
	public void setSsl(boolean ssl)
	{
		this.ssl = new NSNumber(ssl);
	}


	/**
	 * An unset field and an explicit false both yield false. Callers cannot tell whether the SSL
	 * key will appear in toDict's output.
	 */
	public boolean getSsl()
	{
		if (ssl != null)
		{
			return ssl.boolValue();
		}
		return false;
	}

	private void setMailNumberOfPastDaysToSync(NSNumber mailNumberOfPastDaysToSync)
	{
		this.mailNumberOfPastDaysToSync = mailNumberOfPastDaysToSync;
	}

	/**
	 * Any int is wrapped unchecked, including 0 and negative values.
	 */
	public void setMailNumberOfPastDaysToSync(int mailNumberOfPastDaysToSync)
	{
		this.mailNumberOfPastDaysToSync = new NSNumber(mailNumberOfPastDaysToSync);
	}

	/**
	 * Returns 0 both when the key is unset and when it is explicitly 0.
	 */
	public int getMailNumberOfPastDaysToSync()
	{
		if (mailNumberOfPastDaysToSync != null)
		{
			return mailNumberOfPastDaysToSync.intValue();
		}
		return 0;
	}

	private void setPreventAppSheet(NSNumber preventAppSheet)
	{
		this.preventAppSheet = preventAppSheet;
	}

	/**
	 * Like the other boolean flags, always creates an NSNumber, so toDict will emit the key from
	 * then on.
	 */
	public void setPreventAppSheet(boolean preventAppSheet)
	{
		this.preventAppSheet = new NSNumber(preventAppSheet);
	}

	public boolean getPreventAppSheet()
	{
		if (this.preventAppSheet != null)
		{
			return preventAppSheet.boolValue();
		}
		return false;
	}

	private void setPreventMove(NSNumber preventMove)
	{
		this.preventMove = preventMove;
	}

	public void setPreventMove(boolean preventMove)
	{
		this.preventMove = new NSNumber(preventMove);
	}

	public boolean getPreventMove()
	{
		if (this.preventMove != null)
		{
			return preventMove.boolValue();
		}
		return false;
	}

	
	private void setSmimeEnabled(NSNumber smimeEnabled)
	{
		this.smimeEnabled = smimeEnabled;
	}
	
	public void setSmimeEnabled(boolean smimeEnabled)
	{
		this.smimeEnabled = new NSNumber(smimeEnabled);
	}


	public boolean getSmimeEnabled()
	{
		if (smimeEnabled != null)
		{
			return smimeEnabled.boolValue();
		}
		return false;
	}

	/**
	 * Used only by initFromDict. The parameter name differs from the field, but it assigns
	 * payloadCertificateUUID.
	 */
	private void setPayloadCertificateUUID(NSString certificateUUID)
	{
		this.payloadCertificateUUID = certificateUUID;
	}

	/**
	 * Stores the text as given. No check is made that it has UUID form or matches any certificate
	 * payload.
	 */
	public void setPayloadCertificateUUID(String payloadCertificateUUID)
	{
		if (payloadCertificateUUID == null)
		{
			this.payloadCertificateUUID = null;
		}
		else
		{
			this.payloadCertificateUUID = new NSString(payloadCertificateUUID);
		}
	}

	public String getPayloadCertificateUUID()
	{
		if (this.payloadCertificateUUID != null)
		{
			return this.payloadCertificateUUID.toString();
		}
		return null;
	}

	private void setPassword(NSString password)
	{
		this.password = password;
	}

	/**
	 * The password is kept as a plain NSString and written by toDict whenever it is non-null.
	 */
	public void setPassword(String password)
	{
		if (password == null)
		{
			this.password = null;
		}
		else
		{
			this.password = new NSString(password);
		}
	}

	/**
	 * Returns null when no password is set, and the stored text otherwise.
	 */
	public String getPassword()
	{
		if (password != null)
		{
			return password.toString();
		}
		return null;
	}



	private void setSmimeEncryptionCertificateUUID(NSString certificateUUID)
	{
		this.smimeEncryptionCertificateUUID = certificateUUID;
	}

	/**
	 * Passing null removes the key from toDict's output. Any other string is wrapped in a new
	 * NSString.
	 */
	public void setSmimeEncryptionCertificateUUID(String smimeEncryptionCertificateUUID)
	{
		if (smimeEncryptionCertificateUUID == null)
		{
			this.smimeEncryptionCertificateUUID = null;
		}
		else
		{
			this.smimeEncryptionCertificateUUID = new NSString(smimeEncryptionCertificateUUID);
		}
	}

	public String getSmimeEncryptionCertificateUUID()
	{
		if (smimeEncryptionCertificateUUID != null)
		{
			return this.smimeEncryptionCertificateUUID.toString();
		}
		return null;
	}

	private void setSmimeSigningCertificateUUID(NSString certificateUUID)
	{
		this.smimeSigningCertificateUUID = certificateUUID;
	}

	/**
	 * Same convention as the encryption certificate setter: null clears the field, and other text
	 * is wrapped.
	 */
	public void setSmimeSigningCertificateUUID(String smimeSigningCertificateUUID)
	{
		if (smimeSigningCertificateUUID == null)
		{
			this.smimeSigningCertificateUUID = null;
		}
		else
		{
			this.smimeSigningCertificateUUID = new NSString(smimeSigningCertificateUUID);
		}
	}

	public String getSmimeSigningCertificateUUID()
	{
		if (smimeSigningCertificateUUID != null)
		{
			return this.smimeSigningCertificateUUID.toString();
		}
		return null;
	}


	private void setDisableMailRecentsSyncing(NSNumber disableMailRecentsSyncing)
	{
		this.disableMailRecentsSyncing = disableMailRecentsSyncing;
	}

	/**
	 * Once this is called, toDict always writes disableMailRecentsSyncing, including when the
	 * value is false.
	 */
	public void setDisableMailRecentsSyncing(boolean disableMailRecentsSyncing)
	{
		this.disableMailRecentsSyncing = new NSNumber(disableMailRecentsSyncing);
	}

	public boolean getDisableMailRecentsSyncing()
	{
		if ( this.disableMailRecentsSyncing != null)
		{
			return disableMailRecentsSyncing.boolValue();
		}
		return false;
	}

	private void setSmimeEnablePerMessageSwitch(NSNumber enablePerMessageSwitch)
	{
		this.smimeEnablePerMessageSwitch = enablePerMessageSwitch;
	}

	/**
	 * A null Boolean clears the field. Otherwise it is unboxed into a new NSNumber, so this flag
	 * can be reset to absent through the public API.
	 */
	public void setSmimeEnablePerMessageSwitch(Boolean smimeEnablePerMessageSwitch)
	{
		this.smimeEnablePerMessageSwitch = smimeEnablePerMessageSwitch == null ? null : new NSNumber(smimeEnablePerMessageSwitch);
	}

	/**
	 * Returns null when the key was never set or was missing from the dictionary read, so callers
	 * must handle three states.
	 */
	public Boolean getSmimeEnablePerMessageSwitch()
	{
		if (this.smimeEnablePerMessageSwitch != null)
		{
			return this.smimeEnablePerMessageSwitch.boolValue();
		}
		return null;
	}
	
	private void setOauth(NSNumber oauth)
	{
		this.oauth = oauth;
	}
	
	/**
	 * Setting false still stores an NSNumber, but toDict leaves the key out because it writes
	 * OAuth only when true.
	 */
	public void setOauth(boolean oauth)
	{
		this.oauth = new NSNumber(oauth);
	}
	
	public boolean getOauth()
	{
		if (this.oauth != null)
		{
			return this.oauth.boolValue();
		}
		return false;
	}
	
	/**
	 * Copies by serialising this instance with toDict and passing the result to a new instance's
	 * fromDict. The new instance's constructor first generates its own UUID. Which fields end up
	 * in the copy depends on what toDict emits; for example, an oauth of false comes back as
	 * unset.
	 */
	public EasAccount getClone() 
	{
		NSDictionary dictionary = this.toDict();
		EasAccount clone = new EasAccount();
		clone.fromDict(dictionary);
		return clone;
	}
	
	/**
	 * Returns the raw NSString stored in the same field that getEMailAddress reads, or null. The
	 * two differ only in the case of the letter after "get".
	 */
	public NSString geteMailAddress() {
		return eMailAddress;
	}

	/**
	 * A public counterpart to the private setEMailAddress(NSString), whose name differs only by
	 * letter case. It stores the given reference directly.
	 */
	public void seteMailAddress(NSString eMailAddress) {
		this.eMailAddress = eMailAddress;
	}	
	
	
	    /**
	     * Returns false when unset, so an absent EnableCalendars key and an explicit false look
	     * the same to callers.
	     */
	    public boolean getEnableCalendars() {
	        return enableCalendars != null ? enableCalendars.boolValue() : false;
	    }

	    public void setEnableCalendars(boolean enableCalendars) {
	        this.enableCalendars = new NSNumber(enableCalendars);
	    }
	     /**
	      * Used by initFromDict. Accepts null, which removes the key from later toDict output.
	      */
	     private void setEnableCalendars(NSNumber enableCalendars){
	        this.enableCalendars =enableCalendars;
	    }
	    /**
	     * The user-overridable flags follow the same pattern: a public boolean setter, a private
	     * NSNumber setter for dictionary input, and a getter that defaults to false.
	     */
	    public boolean getEnableCalendarsUserOverridable() {
	        return enableCalendarsUserOverridable != null ? enableCalendarsUserOverridable.boolValue() : false;
	    }

	    public void setEnableCalendarsUserOverridable(boolean enableCalendarsUserOverridable) {
	        this.enableCalendarsUserOverridable = new NSNumber(enableCalendarsUserOverridable);
	    }
	    
	    private void setEnableCalendarsUserOverridable(NSNumber enableCalendarsUserOverridable){
	        this.enableCalendarsUserOverridable =enableCalendarsUserOverridable;
	    }


	    /**
	     * Returns false when EnableContacts is unset.
	     */
	    public boolean getEnableContacts() {
	        return enableContacts != null ? enableContacts.boolValue() : false;
	    }

	    public void setEnableContacts(boolean enableContacts) {
	        this.enableContacts = new NSNumber(enableContacts);
	    }
	    
	    private void setEnableContacts(NSNumber enableContacts){
	        this.enableContacts =enableContacts;
	    }
	    
	    public boolean getEnableContactsUserOverridable() {
	        return enableContactsUserOverridable != null ? enableContactsUserOverridable.boolValue() : false;
	    }

	    public void setEnableContactsUserOverridable(boolean enableContactsUserOverridable) {
	        this.enableContactsUserOverridable = new NSNumber(enableContactsUserOverridable);
	    }
	    
	    private void setEnableContactsUserOverridable(NSNumber enableContactsUserOverridable){
	        this.enableContactsUserOverridable =enableContactsUserOverridable;
	    }
	    
	    
	    /**
	     * Returns false when EnableMailUserOverridable is unset, independently of the EnableMail
	     * flag.
	     */
	    public boolean getEnableMailUserOverridable() {
	        return enableMailUserOverridable != null ? enableMailUserOverridable.boolValue() : false;
	    }

	    public void setEnableMailUserOverridable(boolean enableMailUserOverridable) {
	        this.enableMailUserOverridable = new NSNumber(enableMailUserOverridable);
	    }
	    
	    private void setEnableMailUserOverridable(NSNumber enableMailUserOverridable){
	        this.enableMailUserOverridable =enableMailUserOverridable;
	    }
	    
	    
	    /**
	     * Returns false when EnableNotes is unset.
	     */
	    public boolean getEnableNotes() {
	        return enableNotes != null ? enableNotes.boolValue() : false;
	    }

	    public void setEnableNotes(boolean enableNotes) {
	        this.enableNotes = new NSNumber(enableNotes);
	    }
	    
	    private void setEnableNotes(NSNumber enableNotes){
	       this.enableNotes = enableNotes;
	    }
	    
	    
	    /**
	     * Returns false when EnableNotesUserOverridable is unset.
	     */
	    public boolean getEnableNotesUserOverridable() {
	        return enableNotesUserOverridable != null ? enableNotesUserOverridable.boolValue() : false;
	    }
	    
	    private void setEnableNotesUserOverridable(NSNumber enableNotesUserOverridable){
	        this.enableNotesUserOverridable =enableNotesUserOverridable;
	    }


	    public void setEnableNotesUserOverridable(boolean enableNotesUserOverridable) {
	        this.enableNotesUserOverridable = new NSNumber(enableNotesUserOverridable);
	    }
	    
	    /**
	     * Returns false when EnableReminders is unset.
	     */
	    public boolean getEnableReminders() {
	        return enableReminders != null ? enableReminders.boolValue() : false;
	    }

	    private void setEnableReminders(NSNumber enableReminders){
	       this.enableReminders = enableReminders;
	    }
	    public void setEnableReminders(boolean enableReminders) {
	        this.enableReminders = new NSNumber(enableReminders);
	    }
	    
	   
	    
	    /**
	     * Returns false when EnableRemindersUserOverridable is unset.
	     */
	    public boolean getEnableRemindersUserOverridable() {
	        return enableRemindersUserOverridable != null ? enableRemindersUserOverridable.boolValue() : false;
	    }
	    
	    private void setEnableRemindersUserOverridable(NSNumber enableRemindersUserOverridable){
	        this.enableRemindersUserOverridable =enableRemindersUserOverridable;
	    }


	    public void setEnableRemindersUserOverridable(boolean enableRemindersUserOverridable) {
	        this.enableRemindersUserOverridable = new NSNumber(enableRemindersUserOverridable);
	    }
	    /**
	     * Used by initFromDict and keeps the NSString reference read from the dictionary.
	     */
	    private void setoAuthSignInURL(NSString oAuthSignInURL){
	    	this.oAuthSignInURL=oAuthSignInURL;
	    }
	    public String getoAuthSignInURL(){
	    		return oAuthSignInURL != null? oAuthSignInURL.toString():null;
	    }
	    /**
	     * Null clears the sign-in URL, so toDict omits it. Any other text is stored unchecked.
	     */
	    public void setoAuthSignInURL(String oAuthSignInURL){
	    	if(oAuthSignInURL==null){
	    		this.oAuthSignInURL=null;
	    	}
	    	else{
	    		this.oAuthSignInURL= new NSString(oAuthSignInURL);
	    	}
	    }
	    
	    /**
	     * Returns null when unset, and the stored text otherwise.
	     */
	    public String getoAuthTokenRequestURL(){
    		return oAuthTokenRequestURL != null? oAuthTokenRequestURL.toString():null;
	    }
	    
	    private void setoAuthTokenRequestURL(NSString oAuthTokenRequestURL){
	    	this.oAuthTokenRequestURL=oAuthTokenRequestURL;
	    }
	    /**
	     * Same null-clears and otherwise-wraps rule as the sign-in URL setter.
	     */
	    public void setoAuthTokenRequestURL(String oAuthTokenRequestURL){
	    	if(oAuthTokenRequestURL==null){
	    		this.oAuthTokenRequestURL=null;
	    	}
	    	else{
	    		this.oAuthTokenRequestURL= new NSString(oAuthTokenRequestURL);
	    	}
	    }
	    
	   
	    /**
	     * Returns false when EnableMail is unset, even though the key may then be missing from
	     * toDict's output.
	     */
	    public boolean getEnableMail() {
	        return enableMail != null ? enableMail.boolValue() : false;
	    }

	    /**
	     * The private overload used by initFromDict. A missing EnableMail key leaves the field
	     * null.
	     */
	    private void setEnableMail(NSNumber enableMail) {
	        this.enableMail = enableMail;
	    }
	    public void setEnableMail(boolean enableMail) {
	        this.enableMail = new NSNumber(enableMail);
	    }
	

}
