/*
 * An AppDescription that adds a grant state for each of nine Android runtime permission groups.
 * Each state is an int field that Simple XML maps to an attribute named after its permission
 * group. Every field starts at PERMISSION_GRANT_STATE_DEFAULT. The getters and setters read and
 * write the fields directly.
 */
package com.dalvavio.mobilecontrol.android.profile;

import org.simpleframework.xml.Attribute;

public class AppRuntimePermissions extends AppDescription {
	
	private static final long serialVersionUID = 1105093230210055508L;
    public static final String APP_RUNTIME_PERMISSIONS_TYPE = "appRuntimePermissions";
	
    /**
     * These are the values 0, 1 and 2 that the grant-state fields below take. Each field starts at
     * 0.
     */
    public static final int PERMISSION_GRANT_STATE_DEFAULT		= 0;
	public static final int PERMISSION_GRANT_STATE_GRANTED 		= 1;
	public static final int PERMISSION_GRANT_STATE_DENIED 		= 2;
	
	/**
	 * required=true makes reading fail if any of the nine attributes is missing. Because the
	 * fields are primitive ints, writing always emits all nine, including those still at 0.
	 */
	@Attribute(name="android.permission-group.CALENDAR", required=true)
	private int mPermissionCalendar 		= PERMISSION_GRANT_STATE_DEFAULT;
	@Attribute(name="android.permission-group.CAMERA", required=true)
	private int mPermissionCamera 			= PERMISSION_GRANT_STATE_DEFAULT;
	@Attribute(name="android.permission-group.CONTACTS", required=true)
	private int mPermissionContacts 		= PERMISSION_GRANT_STATE_DEFAULT;
	@Attribute(name="android.permission-group.LOCATION", required=true)
	private int mPermissionLocation 		= PERMISSION_GRANT_STATE_DEFAULT;
	@Attribute(name="android.permission-group.MICROPHONE", required=true)
	private int mPermissionMicrophone 		= PERMISSION_GRANT_STATE_DEFAULT;
	@Attribute(name="android.permission-group.PHONE", required=true)
	private int mPermissionPhone			= PERMISSION_GRANT_STATE_DEFAULT;
	@Attribute(name="android.permission-group.SENSORS", required=true)
	private int mPermissionSensor 			= PERMISSION_GRANT_STATE_DEFAULT;
	@Attribute(name="android.permission-group.SMS", required=true)
	private int mPermissionSMS 			    = PERMISSION_GRANT_STATE_DEFAULT;
	@Attribute(name="android.permission-group.STORAGE", required=true)
	private int mPermissionStorage 			= PERMISSION_GRANT_STATE_DEFAULT;

	/**
	 * This is the no-argument form used when the XML framework creates the object. It passes null
	 * for both the name and the identifier to the AppDescription constructor.
	 */
	public AppRuntimePermissions() {
		this(null, null);
	}
	
	/**
	 * The name and identifier are handed straight to AppDescription. This class stores neither of
	 * them itself.
	 */
	public AppRuntimePermissions(String appName, String identifier) {
		super(appName, identifier);
	}
	
	public int getPermissionCalendar() {
		return mPermissionCalendar;
	}

	/**
	 * The value is stored as given. Nothing limits it to the three grant-state constants, and the
	 * same holds for every setter below.
	 */
	public void setPermissionCalendar(int permissionCalendar) {
		this.mPermissionCalendar = permissionCalendar;
	}

	public int getPermissionCamera() {
		return mPermissionCamera;
	}

	public void setPermissionCamera(int permissionCamera) {
		this.mPermissionCamera = permissionCamera;
	}

	public int getPermissionContacts() {
		return mPermissionContacts;
	}

	public void setPermissionContacts(int permissionContacts) {
		this.mPermissionContacts = permissionContacts;
	}

	public int getPermissionLocation() {
		return mPermissionLocation;
	}

	public void setPermissionLocation(int permissionLocation) {
		this.mPermissionLocation = permissionLocation;
	}

	public int getPermissionMicrophone() {
		return mPermissionMicrophone;
	}

	public void setPermissionMicrophone(int permissionMicrophone) {
		this.mPermissionMicrophone = permissionMicrophone;
	}

	public int getPermissionPhone() {
		return mPermissionPhone;
	}

	public void setPermissionPhone(int permissionPhone) {
		this.mPermissionPhone = permissionPhone;
	}

	public int getPermissionSensor() {
		return mPermissionSensor;
	}

	public void setPermissionSensor(int permissionSensor) {
		this.mPermissionSensor = permissionSensor;
	}

	public int getPermissionSMS() {
		return mPermissionSMS;
	}

	public void setPermissionSMS(int permissionSMS) {
		this.mPermissionSMS = permissionSMS;
	}

	public int getPermissionStorage() {
		return mPermissionStorage;
	}

	public void setPermissionStorage(int permissionStorage) {
		this.mPermissionStorage = permissionStorage;
	}

}
