package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Payload that locks the device to one app, keyed by App.Identifier, with optional Options and
 * UserEnabledOptions sub-dictionaries. Each setting is held as a nullable plist value, so "not
 * set" stays distinct from false and an unset key is left out of the output.
 */
public class AppLock extends Payload {
	public static final String PAYLOAD_TYPE = "com.apple.app.lock";
	
	//-----------------------------------------------------------------------
	// KEYS
	//-----------------------------------------------------------------------
	
	// Dictionary Keys:
	public static final String KEY_APP = "App";
	public static final String KEY_IDENTIFIER = "Identifier";
	public static final String KEY_OPTIONS_DICT = "Options";
	public static final String KEY_USERENABLEDOPTIONS_DICT = "UserEnabledOptions";
	
	// Key for the Options dictionary:
	public static final String KEY_OPTIONS_DISABLETOUCH = "DisableTouch";
	public static final String KEY_OPTIONS_DISABLEDEVICEROTATION = "DisableDeviceRotation";
	public static final String KEY_OPTIONS_DISABLEVOLUMEBUTTONS = "DisableVolumeButtons";
	public static final String KEY_OPTIONS_DISABLERINGERSWITCH = "DisableRingerSwitch";
	public static final String KEY_OPTIONS_DISABLESLEEPWAKEBUTTON = "DisableSleepWakeButton";
	public static final String KEY_OPTIONS_DISABLEAUTOLOCK = "DisableAutoLock";
	public static final String KEY_OPTIONS_ENABLEVOICEOVER = "EnableVoiceOver";
	public static final String KEY_OPTIONS_ENABLEZOOM = "EnableZoom";
	public static final String KEY_OPTIONS_ENABLEINVERTCOLORS = "EnableInvertColors";
	public static final String KEY_OPTIONS_ENABLEASSISTIVETOUCH = "EnableAssistiveTouch";
	public static final String KEY_OPTIONS_ENABLESPEAKSELECTION = "EnableSpeakSelection";
	public static final String KEY_OPTIONS_ENABLEMONOAUDIO = "EnableMonoAudio";
	public static final String KEY_OPTIONS_ENABLEVOICECONTROL = "EnableVoiceControl";
	
	// Key for the UserEnabledOptions dictionary:
	public static final String KEY_USERENABLEDOPTIONS_VOICEOVER = "VoiceOver";
	public static final String KEY_USERENABLEDOPTIONS_ZOOM = "Zoom";
	public static final String KEY_USERENABLEDOPTIONS_INVERTCOLORS = "InvertColors";
	public static final String KEY_USERENABLEDOPTIONS_ASSISTIVETOUCH = "AssistiveTouch";
	public static final String KEY_USERENABLEDOPTIONS_VOICECONTROL = "VoiceControl";
	
	//-----------------------------------------------------------------------
	// Fields
	//-----------------------------------------------------------------------
	
	// Dictionary: App 
	private NSString identifier;
	
	// Dictionary: App -> Options 
	private NSNumber optionsDisableTouch;
	private NSNumber optionsDisableDeviceRotation;
	private NSNumber optionsDisableVolumeButtons;
	private NSNumber optionsDisableRingerSwitch;
	private NSNumber optionsDisableSleepWakeButton;
	private NSNumber optionsDisableAutoLock;
	private NSNumber optionsEnableVoiceOver;
	private NSNumber optionsEnableZoom;
	private NSNumber optionsEnableInvertColors;
	private NSNumber optionsEnableAssistiveTouch;
	private NSNumber optionsEnableSpeakSelection;
	private NSNumber optionsEnableMonoAudio;
	private NSNumber optionsEnableVoiceControl;	
	
	// Dictionary: App -> UserEnabledOptions 
	private NSNumber userEnabledOptionsVoiceOver;
	private NSNumber userEnabledOptionsZoom;
	private NSNumber userEnabledOptionsInvertColors;
	private NSNumber userEnabledOptionsAssistiveTouch;
	private NSNumber userEnabledOptionsVoiceControl;	
	
	public AppLock(){
		super();
		
		setPayloadType(PAYLOAD_TYPE);
		setPayloadVersion(1);
		setPayloadDescription("Provides single app lock configuration.");
		setPayloadOrganization("");
		setPayloadDisplayName("App Lock");
		// The UUID is upper-cased before use, so the PayloadIdentifier made from it is upper case
		// as well.
		String uuid = UUID.randomUUID().toString().toUpperCase(); // Generate a UUID
		setPayloadUUID(uuid);
		// Replacing the dashes turns the UUID into a dotted identifier. For example "1A2B-3C"
		// becomes "1A2B.3C". Each new instance gets a fresh random identifier.
		setPayloadIdentifier(uuid.replaceAll("-", ".")); // Generate a unique PayloadIdentifier
	}
	
	/**
	 * Initializes this config payload instance with a given dictionary
	 * @param dict the dictionary to initialize from
	 */
	@Override
	protected void initFromDict(NSDictionary dict) {
		// The App dictionary must be present. If it is missing, appDict is null and the next line
		// throws NullPointerException. A value of the wrong plist type throws ClassCastException.
		NSDictionary appDict = (NSDictionary) dict.objectForKey(KEY_APP);
		setIdentifier((NSString) appDict.objectForKey(KEY_IDENTIFIER));
		
		// Options is optional under App; when it is missing, all Options fields stay null. A key
		// missing inside it only leaves that field null.
		NSDictionary optionsDict = (NSDictionary) appDict.objectForKey(KEY_OPTIONS_DICT);
		if(optionsDict == null) optionsDict = new NSDictionary();
		setOptionsDisableTouch((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_DISABLETOUCH));
		setOptionsDisableDeviceRotation((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_DISABLEDEVICEROTATION));
		setOptionsDisableVolumeButtons((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_DISABLEVOLUMEBUTTONS));
		setOptionsDisableRingerSwitch((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_DISABLERINGERSWITCH));
		setOptionsDisableSleepWakeButton((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_DISABLESLEEPWAKEBUTTON));
		setOptionsDisableAutoLock((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_DISABLEAUTOLOCK));
		setOptionsEnableVoiceOver((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_ENABLEVOICEOVER));
		setOptionsEnableZoom((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_ENABLEZOOM));
		setOptionsEnableInvertColors((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_ENABLEINVERTCOLORS));
		setOptionsEnableAssistiveTouch((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_ENABLEASSISTIVETOUCH));
		setOptionsEnableSpeakSelection((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_ENABLESPEAKSELECTION));
		setOptionsEnableMonoAudio((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_ENABLEMONOAUDIO));
		setOptionsEnableVoiceControl((NSNumber) optionsDict.objectForKey(KEY_OPTIONS_ENABLEVOICECONTROL));
		
		// UserEnabledOptions is optional in the same way as Options. A dictionary without it leaves
		// all UserEnabledOptions fields null.
		NSDictionary userEnabledOptionsDict = (NSDictionary) appDict.objectForKey(KEY_USERENABLEDOPTIONS_DICT);
		if(userEnabledOptionsDict == null) userEnabledOptionsDict = new NSDictionary();
		setUserEnabledOptionsVoiceOver((NSNumber) userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_VOICEOVER));
		setUserEnabledOptionsZoom((NSNumber) userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_ZOOM));
		setUserEnabledOptionsInvertColors((NSNumber) userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_INVERTCOLORS));
		setUserEnabledOptionsAssistiveTouch((NSNumber) userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_ASSISTIVETOUCH));
		setUserEnabledOptionsVoiceControl((NSNumber) userEnabledOptionsDict.objectForKey(KEY_USERENABLEDOPTIONS_VOICECONTROL));
	}

	/**
	 * Returns the payload type supported by this class.
	 */
	@Override
	protected String getSupportedPayloadType() {		
		// Tells the base class which PayloadType this class handles.
		return PAYLOAD_TYPE;
	}

	/**
	 * Returns a dictionary that represents this config payload.
	 */
	@Override
	protected NSDictionary toDict() {
		// Builds a fresh dictionary on each call, so later setter changes never alter a dictionary
		// that was already returned.
		NSDictionary dict = new NSDictionary();
		// The common payload properties are written first, and the App subtree is added
		// afterwards.
		appendBasicPropsToDict(dict);
		
		//
		// === The dictionary structure:
		//
		// .App = dict()
		//	.Identifier = string
		//	.Options = dict()
		//		.DisableTouch = boolean 
		//		.DisableDeviceRotation = boolean
		//		.DisableVolumeButtons = boolean
		//		.DisableRingerSwitch = boolean
		//		.DisableSleepWakeButton = boolean
		//		.DisableAutoLock = boolean
		//		.EnableVoiceOver = boolean
		//		.EnableZoom = boolean
		//		.EnableInvertColors = boolean
		//		.EnableAssistiveTouch = boolean
		//		.EnableSpeakSelection = boolean
		//		.EnableMonoAudio = boolean
		//		.EnableVoiceControl = boolean
		//	.UserEnabledOptions = dict()
		//		.VoiceOver = boolean
		//		.Zoom = boolean
		//		.InvertColors = boolean
		//		.AssistiveTouch = boolean
		//		.VoiceControl = boolean
		//
		
		NSDictionary appDict = new NSDictionary();
		// A null identifier leaves the key out, so the App dictionary can lack Identifier
		// entirely.
		if(identifier != null) appDict.put(KEY_IDENTIFIER, identifier);
		
		// Fill the optionsDict:
		NSDictionary optionsDict = new NSDictionary();
		if(optionsDisableTouch != null) optionsDict.put(KEY_OPTIONS_DISABLETOUCH, optionsDisableTouch);
		if(optionsDisableDeviceRotation != null) optionsDict.put(KEY_OPTIONS_DISABLEDEVICEROTATION, optionsDisableDeviceRotation);
		if(optionsDisableVolumeButtons != null) optionsDict.put(KEY_OPTIONS_DISABLEVOLUMEBUTTONS, optionsDisableVolumeButtons);
		if(optionsDisableRingerSwitch != null) optionsDict.put(KEY_OPTIONS_DISABLERINGERSWITCH, optionsDisableRingerSwitch);
		if(optionsDisableSleepWakeButton != null) optionsDict.put(KEY_OPTIONS_DISABLESLEEPWAKEBUTTON, optionsDisableSleepWakeButton);
		if(optionsDisableAutoLock != null) optionsDict.put(KEY_OPTIONS_DISABLEAUTOLOCK, optionsDisableAutoLock);
		if(optionsEnableVoiceOver != null) optionsDict.put(KEY_OPTIONS_ENABLEVOICEOVER, optionsEnableVoiceOver);
		if(optionsEnableZoom != null) optionsDict.put(KEY_OPTIONS_ENABLEZOOM, optionsEnableZoom);
		if(optionsEnableInvertColors != null) optionsDict.put(KEY_OPTIONS_ENABLEINVERTCOLORS, optionsEnableInvertColors);
		if(optionsEnableAssistiveTouch != null) optionsDict.put(KEY_OPTIONS_ENABLEASSISTIVETOUCH, optionsEnableAssistiveTouch);
		if(optionsEnableSpeakSelection != null) optionsDict.put(KEY_OPTIONS_ENABLESPEAKSELECTION, optionsEnableSpeakSelection);
		if(optionsEnableMonoAudio != null) optionsDict.put(KEY_OPTIONS_ENABLEMONOAUDIO, optionsEnableMonoAudio);
		if(optionsEnableVoiceControl != null) optionsDict.put(KEY_OPTIONS_ENABLEVOICECONTROL, optionsEnableVoiceControl);
		
		// Options is always written, even when it is empty. This keeps the structure of the
		// output the same on every call.
		appDict.put(KEY_OPTIONS_DICT, optionsDict);
		
		// Fill the userEnabledOptionsDict
		NSDictionary userEnabledOptionsDict = new NSDictionary();
		if(userEnabledOptionsVoiceOver != null) userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_VOICEOVER, userEnabledOptionsVoiceOver);
		if(userEnabledOptionsZoom != null) userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_ZOOM, userEnabledOptionsZoom);
		if(userEnabledOptionsInvertColors != null) userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_INVERTCOLORS, userEnabledOptionsInvertColors);
		if(userEnabledOptionsAssistiveTouch != null) userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_ASSISTIVETOUCH, userEnabledOptionsAssistiveTouch);
		if(userEnabledOptionsVoiceControl != null) userEnabledOptionsDict.put(KEY_USERENABLEDOPTIONS_VOICECONTROL, userEnabledOptionsVoiceControl);		
		
		// UserEnabledOptions is always written, even when empty, for the same reason as Options.
		appDict.put(KEY_USERENABLEDOPTIONS_DICT, userEnabledOptionsDict);
		
		// Finally add the appDict to full dict
		dict.put(KEY_APP, appDict);
		
		return dict;
	}
	
	/**
	 * Set the App Identifier field.
	 * @param identifier The new identifier as NSString
	 */
	private void setIdentifier(NSString identifier){
		this.identifier = identifier;
	}
	
	/**
	 * Set the App Identifier field.
	 * @param identifier The new identifier as String
	 */
	public void setIdentifier(String identifier){
		// Passing null clears the field, and toDict then leaves out the Identifier key.
		if(identifier == null) this.identifier = null;
		else this.identifier = new NSString(identifier);
	}
	
	/**
	 * Get the App Identifier field.
	 * @return null if the field is empty
	 */
	public String getIdentifier(){
		// Returns null rather than an empty string when unset, so callers can tell absent from
		// blank.
		if(identifier != null) return identifier.toString();
		
		return null;
	}
	
	/**
	 * Set the OptionsDisableTouch field.
	 * @param optionsDisableTouch The new NSNumber
	 */
	private void setOptionsDisableTouch(NSNumber optionsDisableTouch){
		this.optionsDisableTouch = optionsDisableTouch;
	}
	
	/**
	 * Set the OptionsDisableTouch field.
	 * @param optionsDisableTouch The new value
	 */
	public void setOptionsDisableTouch(boolean optionsDisableTouch){
		this.optionsDisableTouch = new NSNumber(optionsDisableTouch);
	}
	
	/**
	 * Get the OptionsDisableTouch field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsDisableTouch(){
		if(optionsDisableTouch != null) return optionsDisableTouch.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsDisableDeviceRotation field.
	 * @param optionsDisableDeviceRotation The new NSNumber
	 */
	private void setOptionsDisableDeviceRotation(NSNumber optionsDisableDeviceRotation){
		this.optionsDisableDeviceRotation = optionsDisableDeviceRotation;
	}
	
	/**
	 * Set the OptionsDisableDeviceRotation field.
	 * @param optionsDisableDeviceRotation The new value
	 */
	public void setOptionsDisableDeviceRotation(boolean optionsDisableDeviceRotation){
		this.optionsDisableDeviceRotation = new NSNumber(optionsDisableDeviceRotation);
	}
	
	/**
	 * Get the OptionsDisableDeviceRotation field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsDisableDeviceRotation(){
		if(optionsDisableDeviceRotation != null) return optionsDisableDeviceRotation.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsDisableVolumeButtons field.
	 * @param optionsDisableVolumeButtons The new NSNumber
	 */
	private void setOptionsDisableVolumeButtons(NSNumber optionsDisableVolumeButtons){
		this.optionsDisableVolumeButtons = optionsDisableVolumeButtons;
	}
	
	/**
	 * Set the OptionsDisableVolumeButtons field.
	 * @param optionsDisableVolumeButtons The new value
	 */
	public void setOptionsDisableVolumeButtons(boolean optionsDisableVolumeButtons){
		this.optionsDisableVolumeButtons = new NSNumber(optionsDisableVolumeButtons);
	}
	
	/**
	 * Get the OptionsDisableVolumeButtons field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsDisableVolumeButtons(){
		if(optionsDisableVolumeButtons != null) return optionsDisableVolumeButtons.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsDisableRingerSwitch field.
	 * @param optionsDisableRingerSwitch The new NSNumber
	 */
	private void setOptionsDisableRingerSwitch(NSNumber optionsDisableRingerSwitch){
		this.optionsDisableRingerSwitch = optionsDisableRingerSwitch;
	}
	
	/**
	 * Set the OptionsDisableRingerSwitch field.
	 * @param optionsDisableRingerSwitch The new value
	 */
	public void setOptionsDisableRingerSwitch(boolean optionsDisableRingerSwitch){
		this.optionsDisableRingerSwitch = new NSNumber(optionsDisableRingerSwitch);
	}
	
	/**
	 * Get the OptionsDisableRingerSwitch field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsDisableRingerSwitch(){
		if(optionsDisableRingerSwitch != null) return optionsDisableRingerSwitch.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsDisableSleepWakeButton field.
	 * @param optionsDisableSleepWakeButton The new NSNumber
	 */
	private void setOptionsDisableSleepWakeButton(NSNumber optionsDisableSleepWakeButton){
		this.optionsDisableSleepWakeButton = optionsDisableSleepWakeButton;
	}
	
	/**
	 * Set the OptionsDisableSleepWakeButton field.
	 * @param optionsDisableSleepWakeButton The new value
	 */
	public void setOptionsDisableSleepWakeButton(boolean optionsDisableSleepWakeButton){
		this.optionsDisableSleepWakeButton = new NSNumber(optionsDisableSleepWakeButton);
	}
	
	/**
	 * Get the OptionsDisableSleepWakeButton field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsDisableSleepWakeButton(){
		if(optionsDisableSleepWakeButton != null) return optionsDisableSleepWakeButton.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsDisableAutoLock field.
	 * @param optionsDisableAutoLock The new NSNumber
	 */
	private void setOptionsDisableAutoLock(NSNumber optionsDisableAutoLock){
		this.optionsDisableAutoLock = optionsDisableAutoLock;
	}
	
	/**
	 * Set the OptionsDisableAutoLock field.
	 * @param optionsDisableAutoLock The new value
	 */
	public void setOptionsDisableAutoLock(boolean optionsDisableAutoLock){
		this.optionsDisableAutoLock = new NSNumber(optionsDisableAutoLock);
	}
	
	/**
	 * Get the OptionsDisableAutoLock field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsDisableAutoLock(){
		if(optionsDisableAutoLock != null) return optionsDisableAutoLock.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsEnableVoiceOver field.
	 * @param optionsEnableVoiceOver The new NSNumber
	 */
	private void setOptionsEnableVoiceOver(NSNumber optionsEnableVoiceOver){
		this.optionsEnableVoiceOver = optionsEnableVoiceOver;
	}
	
	/**
	 * Set the OptionsEnableVoiceOver field.
	 * @param optionsEnableVoiceOver The new value
	 */
	public void setOptionsEnableVoiceOver(boolean optionsEnableVoiceOver){
		this.optionsEnableVoiceOver = new NSNumber(optionsEnableVoiceOver);
	}
	
	/**
	 * Get the OptionsEnableVoiceOver field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsEnableVoiceOver(){
		if(optionsEnableVoiceOver != null) return optionsEnableVoiceOver.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsEnableZoom field.
	 * @param optionsEnableZoom The new NSNumber
	 */
	private void setOptionsEnableZoom(NSNumber optionsEnableZoom){
		this.optionsEnableZoom = optionsEnableZoom;
	}
	
	/**
	 * Set the OptionsEnableZoom field.
	 * @param optionsEnableZoom The new value
	 */
	public void setOptionsEnableZoom(boolean optionsEnableZoom){
		this.optionsEnableZoom = new NSNumber(optionsEnableZoom);
	}
	
	/**
	 * Get the OptionsEnableZoom field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsEnableZoom(){
		if(optionsEnableZoom != null) return optionsEnableZoom.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsEnableInvertColors field.
	 * @param optionsEnableInvertColors The new NSNumber
	 */
	private void setOptionsEnableInvertColors(NSNumber optionsEnableInvertColors){
		this.optionsEnableInvertColors = optionsEnableInvertColors;
	}
	
	/**
	 * Set the OptionsEnableInvertColors field.
	 * @param optionsEnableInvertColors The new value
	 */
	public void setOptionsEnableInvertColors(boolean optionsEnableInvertColors){
		this.optionsEnableInvertColors = new NSNumber(optionsEnableInvertColors);
	}
	
	/**
	 * Get the OptionsEnableInvertColors field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsEnableInvertColors(){
		if(optionsEnableInvertColors != null) return optionsEnableInvertColors.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsEnableAssistiveTouch field.
	 * @param optionsEnableAssistiveTouch The new NSNumber
	 */
	private void setOptionsEnableAssistiveTouch(NSNumber optionsEnableAssistiveTouch){
		this.optionsEnableAssistiveTouch = optionsEnableAssistiveTouch;
	}
	
	/**
	 * Set the OptionsEnableAssistiveTouch field.
	 * @param optionsEnableAssistiveTouch The new value
	 */
	public void setOptionsEnableAssistiveTouch(boolean optionsEnableAssistiveTouch){
		this.optionsEnableAssistiveTouch = new NSNumber(optionsEnableAssistiveTouch);
	}
	
	/**
	 * Get the OptionsEnableAssistiveTouch field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsEnableAssistiveTouch(){
		if(optionsEnableAssistiveTouch != null) return optionsEnableAssistiveTouch.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsEnableSpeakSelection field.
	 * @param optionsEnableSpeakSelection The new NSNumber
	 */
	private void setOptionsEnableSpeakSelection(NSNumber optionsEnableSpeakSelection){
		this.optionsEnableSpeakSelection = optionsEnableSpeakSelection;
	}
	
	/**
	 * Set the OptionsEnableSpeakSelection field.
	 * @param optionsEnableSpeakSelection The new value
	 */
	public void setOptionsEnableSpeakSelection(boolean optionsEnableSpeakSelection){
		this.optionsEnableSpeakSelection = new NSNumber(optionsEnableSpeakSelection);
	}
	
	/**
	 * Get the OptionsEnableSpeakSelection field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsEnableSpeakSelection(){
		if(optionsEnableSpeakSelection != null) return optionsEnableSpeakSelection.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsEnableMonoAudio field.
	 * @param optionsEnableMonoAudio The new NSNumber
	 */
	private void setOptionsEnableMonoAudio(NSNumber optionsEnableMonoAudio){
		this.optionsEnableMonoAudio = optionsEnableMonoAudio;
	}
	
	/**
	 * Set the OptionsEnableMonoAudio field.
	 * @param optionsEnableMonoAudio The new value
	 */
	public void setOptionsEnableMonoAudio(boolean optionsEnableMonoAudio){
		this.optionsEnableMonoAudio = new NSNumber(optionsEnableMonoAudio);
	}
	
	/**
	 * Get the OptionsEnableMonoAudio field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsEnableMonoAudio(){
		if(optionsEnableMonoAudio != null) return optionsEnableMonoAudio.boolValue();
		
		return false;
	}
	
	/**
	 * Set the OptionsEnableVoiceControl field.
	 * @param optionsEnableVoiceControl The new NSNumber
	 */
	private void setOptionsEnableVoiceControl(NSNumber optionsEnableVoiceControl){
		this.optionsEnableVoiceControl = optionsEnableVoiceControl;
	}
	
	/**
	 * Set the OptionsEnableVoiceControl field.
	 * @param optionsEnableVoiceControl The new value
	 */
	public void setOptionsEnableVoiceControl(boolean optionsEnableVoiceControl){
		this.optionsEnableVoiceControl = new NSNumber(optionsEnableVoiceControl);
	}
	
	/**
	 * Get the OptionsEnableVoiceControl field.
	 * @return false if the field is empty
	 */
	public boolean getOptionsEnableVoiceControl(){
		if(optionsEnableVoiceControl != null) return optionsEnableVoiceControl.boolValue();
		
		return false;
	}
	
	/**
	 * Set the UserEnabledOptionsVoiceOver field.
	 * @param userEnabledOptionsVoiceOver The new NSNumber
	 */
	private void setUserEnabledOptionsVoiceOver(NSNumber userEnabledOptionsVoiceOver){
		this.userEnabledOptionsVoiceOver = userEnabledOptionsVoiceOver;
	}
	
	/**
	 * Set the UserEnabledOptionsVoiceOver field.
	 * @param userEnabledOptionsVoiceOver The new value
	 */
	public void setUserEnabledOptionsVoiceOver(boolean userEnabledOptionsVoiceOver){
		this.userEnabledOptionsVoiceOver = new NSNumber(userEnabledOptionsVoiceOver);
	}
	
	/**
	 * Get the UserEnabledOptionsVoiceOver field.
	 * @return false if the field is empty
	 */
	public boolean getUserEnabledOptionsVoiceOver(){
		if(userEnabledOptionsVoiceOver != null) return userEnabledOptionsVoiceOver.boolValue();
		
		return false;
	}
	
	/**
	 * Set the UserEnabledOptionsZoom field.
	 * @param userEnabledOptionsZoom The new NSNumber
	 */
	private void setUserEnabledOptionsZoom(NSNumber userEnabledOptionsZoom){
		this.userEnabledOptionsZoom = userEnabledOptionsZoom;
	}
	
	/**
	 * Set the UserEnabledOptionsZoom field.
	 * @param userEnabledOptionsZoom The new value
	 */
	public void setUserEnabledOptionsZoom(boolean userEnabledOptionsZoom){
		this.userEnabledOptionsZoom = new NSNumber(userEnabledOptionsZoom);
	}
	
	/**
	 * Get the UserEnabledOptionsZoom field.
	 * @return false if the field is empty
	 */
	public boolean getUserEnabledOptionsZoom(){
		if(userEnabledOptionsZoom != null) return userEnabledOptionsZoom.boolValue();
		
		return false;
	}
	
	/**
	 * Set the UserEnabledOptionsInvertColors field.
	 * @param userEnabledOptionsInvertColors The new NSNumber
	 */
	private void setUserEnabledOptionsInvertColors(NSNumber userEnabledOptionsInvertColors){
		this.userEnabledOptionsInvertColors = userEnabledOptionsInvertColors;
	}
	
	/**
	 * Set the UserEnabledOptionsInvertColors field.
	 * @param userEnabledOptionsInvertColors The new value
	 */
	public void setUserEnabledOptionsInvertColors(boolean userEnabledOptionsInvertColors){
		this.userEnabledOptionsInvertColors = new NSNumber(userEnabledOptionsInvertColors);
	}
	
	/**
	 * Get the UserEnabledOptionsInvertColors field.
	 * @return false if the field is empty
	 */
	public boolean getUserEnabledOptionsInvertColors(){
		if(userEnabledOptionsInvertColors != null) return userEnabledOptionsInvertColors.boolValue();
		
		return false;
	}
	
	/**
	 * Set the UserEnabledOptionsAssistiveTouch field.
	 * @param userEnabledOptionsAssistiveTouch The new NSNumber
	 */
	private void setUserEnabledOptionsAssistiveTouch(NSNumber userEnabledOptionsAssistiveTouch){
		this.userEnabledOptionsAssistiveTouch = userEnabledOptionsAssistiveTouch;
	}
	
	/**
	 * Set the UserEnabledOptionsAssistiveTouch field.
	 * @param userEnabledOptionsAssistiveTouch The new value
	 */
	public void setUserEnabledOptionsAssistiveTouch(boolean userEnabledOptionsAssistiveTouch){
		this.userEnabledOptionsAssistiveTouch = new NSNumber(userEnabledOptionsAssistiveTouch);
	}
	
	/**
	 * Get the UserEnabledOptionsAssistiveTouch field.
	 * @return false if the field is empty
	 */
	public boolean getUserEnabledOptionsAssistiveTouch(){
		if(userEnabledOptionsAssistiveTouch != null) return userEnabledOptionsAssistiveTouch.boolValue();
		
		return false;
	}	
	
	/**
	 * Set the UserEnabledOptionsVoiceControl field.
	 * @param userEnabledOptionsVoiceControl The new NSNumber
	 */
	private void setUserEnabledOptionsVoiceControl(NSNumber userEnabledOptionsVoiceControl){
		this.userEnabledOptionsVoiceControl = userEnabledOptionsVoiceControl;
	}
	
	/**
	 * Set the UserEnabledOptionsVoiceControl field.
	 * @param userEnabledOptionsVoiceControl The new value
	 */
	public void setUserEnabledOptionsVoiceControl(boolean userEnabledOptionsVoiceControl){
		this.userEnabledOptionsVoiceControl = new NSNumber(userEnabledOptionsVoiceControl);
	}
	
	/**
	 * Get the UserEnabledOptionsVoiceControl field.
	 * @return false if the field is empty
	 */
	public boolean getUserEnabledOptionsVoiceControl(){
		if(userEnabledOptionsVoiceControl != null) return userEnabledOptionsVoiceControl.boolValue();
		
		return false;
	}
}
