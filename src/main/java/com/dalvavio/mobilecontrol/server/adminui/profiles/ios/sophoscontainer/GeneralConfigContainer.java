/*
 * Backs a JSF admin form for the general settings of an iOS container profile. It holds a working
 * copy of the configuration, the option lists for the form's drop-downs, and the state of three
 * add/edit dialogs: geofences, time windows and Wi-Fi networks. The constructor copies the given
 * configuration through setConfig, which also derives the password choice shown in the UI, and
 * fills the option lists only when that configuration exists. Each dialog runs add or edit, then
 * apply or cancel; apply and cancel both reset the dialog's item and close the dialog. Geofence
 * radii and, in 12-hour mode, time strings are converted between stored and shown form on edit and
 * apply, driven by imperialUnits, enFormat and the pm flags.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationGeneral;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationGeneralIos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

/**
 * Container for general configuration of Dalvavio-Container V3	<br>
 */
public class GeneralConfigContainer {
	private static final Logger LOGGER = Logger.getLogger(GeneralConfigContainer.class);
	/**
	 * The single %s receives "latitude,longitude"; for example, 48.1 and 11.5 give the query value
	 * 48.1,11.5.
	 */
	public static final String GOOGLE_MAPS_URL = "http://www.google.com/maps?q=%s";

	/**
	 * Working copy built by setConfig or initDefault. The dialogs add to and remove from its lists
	 * directly. It stays null when the constructor gets null.
	 */
	protected AppConfigurationGeneralIos config;

	/**
	 * True only when the constructor received a non-null configuration; initDefault leaves it as
	 * it is.
	 */
	private boolean configured;

	private boolean passwordEnable;
	/**
	 * Index into selectablePwdComplexity, 0 to 6. setPasswordRuleConfiguration derives it from the
	 * PIN flag and the minimum length.
	 */
	private Integer pwdComplexity;
	private List<SelectItem> selectablePwdComplexity;
	private List< SelectItem > selectableOfflineAccessMaxNoSyncMinutes; 
	private List< SelectItem > selectableOfflineAccessMaxNoSyncNumber;

	private boolean geoFencingItemDialog;
	private AppConfigurationGeneral.GeoFencingData geoFencingItem;
	private boolean newGeoFencingItem;
	/**
	 * Radius in metres, saved by onEditGeoFencingItem before it converts the radius. Apply or
	 * cancel writes it back.
	 */
	private int editedGeoFencingRadius;
	/**
	 * Converted radius as first shown in the dialog. Apply compares the current radius with it to
	 * tell whether the field was touched.
	 */
	private int editedGeoFencingDisplayRadius;

	private boolean timeFencingItemDialog;
	private AppConfigurationGeneral.TimeFencingData timeFencingItem;
	private boolean newTimeFencingItem;
	/**
	 * Original stored time strings, saved on edit so that cancel can undo the in-place 12-hour
	 * conversion.
	 */
	private String editedBeginTime;
	private String editedEndTime;
	private List<SelectItem> selectableDaysOfWeek;

	private boolean wifiNetworkItemDialog;
	private AppConfigurationGeneral.WifiFencingNetwork wifiNetworkItem;
	private boolean newWifiNetworkItem;

	/**
	 * When true, the time fields are typed in 12-hour form, with pmBegin and pmEnd marking PM;
	 * parseTime turns them back into 24-hour strings on apply.
	 */
	private boolean enFormat;
	private boolean pmBegin;
	private boolean pmEnd;
	/**
	 * Picks miles instead of kilometres for the radius shown in the geofence dialog. Stored radii
	 * are in metres either way.
	 */
	private boolean imperialUnits;

	/**
	 * With a null argument, config stays null, the option lists stay null and configured stays
	 * false. A caller must then use initDefault before the dialogs touch config.
	 */
	GeneralConfigContainer( AppConfigurationGeneralIos appConfig ) {
		setConfig( appConfig );

		if( config != null ) {
			initSelectables();
			this.configured = true;
		}
	}

	/**
	 * Option values are what the form submits into the bound fields; labels come from localized
	 * message keys. The list order is the display order.
	 */
	void initSelectables( ) {		

		// Selectable Password Complexities (pin, password)
		selectablePwdComplexity = new ArrayList< SelectItem >();
		// Values 0 to 6 must match the switch cases in setPasswordRuleConfiguration: 0 is none, 1
		// and 2 are PIN lengths 4 and 6, and 3 to 6 are password lengths 4, 6, 8 and 10.
		selectablePwdComplexity.add( new SelectItem( 0, Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexityNone" ) ) );
		selectablePwdComplexity.add( new SelectItem( 1, Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity4DigitPin" ) ) );
		selectablePwdComplexity.add( new SelectItem( 2, Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity6DigitPin" ) ) );
		selectablePwdComplexity.add( new SelectItem( 3, Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity4CharPassword" ) ) );
		selectablePwdComplexity.add( new SelectItem( 4, Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity6CharPassword" ) ) );
		selectablePwdComplexity.add( new SelectItem( 5, Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity8CharPassword" ) ) );
		selectablePwdComplexity.add( new SelectItem( 6, Utilities.getLocalizedMessage( "config_android_editConfiguration_appProtection_pwdComplexity10CharPassword" ) ) );

		// Selectable values for OfflineAccessMaxNoSyncMinutes
		selectableOfflineAccessMaxNoSyncMinutes = new ArrayList<>( );
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( 0, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcConfig_eachTime" ) ) );
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( 60, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneHour" ) ) );
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( 180, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_threeHours" ) ) );
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( 360, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_sixHours" ) ) );
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( 720, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_twelveHours" ) ) );
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( 1440, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneDay" ) ) );
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( 4320, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_threeDays" ) ) );
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( 10080, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_oneWeek" ) ) );
		// The minute options are plain minute counts (1440 is one day, 10080 one week); -1 is a
		// sentinel, listed last.
		selectableOfflineAccessMaxNoSyncMinutes.add( new SelectItem( -1, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncMinutes_noControl" ) ) );

		// Selectable values for OfflineAccessMaxNoSyncNumber
		selectableOfflineAccessMaxNoSyncNumber = new ArrayList<>( );
		selectableOfflineAccessMaxNoSyncNumber.add( new SelectItem( 0, "0" ) );
		selectableOfflineAccessMaxNoSyncNumber.add( new SelectItem( 1, "1" ) );
		selectableOfflineAccessMaxNoSyncNumber.add( new SelectItem( 3, "3" ) );
		selectableOfflineAccessMaxNoSyncNumber.add( new SelectItem( 5, "5" ) );
		selectableOfflineAccessMaxNoSyncNumber.add( new SelectItem( 10, "10" ) );
		selectableOfflineAccessMaxNoSyncNumber.add( new SelectItem( 20, "20" ) );
		// Numeric labels are fixed strings; only the -1 sentinel gets a localized label.
		selectableOfflineAccessMaxNoSyncNumber.add( new SelectItem( -1, Utilities.getLocalizedMessage( "config_appleiphone_editConfiguration_mobileEncryption_smcMaxNoSyncNumber_unlimited" ) ) );

		// Selectable days of week
		selectableDaysOfWeek = new ArrayList<>();
		// The submitted values are lowercase English day names, whatever language the labels are
		// in.
		selectableDaysOfWeek.add( new SelectItem( "monday", Utilities.getLocalizedMessage( "general_dayOfWeek_monday" ) ) );
		selectableDaysOfWeek.add( new SelectItem( "tuesday", Utilities.getLocalizedMessage( "general_dayOfWeek_tuesday" ) ) );
		selectableDaysOfWeek.add( new SelectItem( "wednesday", Utilities.getLocalizedMessage( "general_dayOfWeek_wednesday" ) ) );
		selectableDaysOfWeek.add( new SelectItem( "thursday", Utilities.getLocalizedMessage( "general_dayOfWeek_thursday" ) ) );
		selectableDaysOfWeek.add( new SelectItem( "friday", Utilities.getLocalizedMessage( "general_dayOfWeek_friday" ) ) );
		selectableDaysOfWeek.add( new SelectItem( "saturday", Utilities.getLocalizedMessage( "general_dayOfWeek_saturday" ) ) );
		selectableDaysOfWeek.add( new SelectItem( "sunday", Utilities.getLocalizedMessage( "general_dayOfWeek_sunday" ) ) );
	}

	/**
	 * Replaces the working copy with a fresh default one and resets all three dialog items. The
	 * option lists and configured are left untouched.
	 */
	void initDefault() {
		config = new AppConfigurationGeneralIos();

		// Default password complexity = 4-digit pin
		passwordEnable = true;
		// 1 selects the 4-digit PIN option, matching pin=true and length 4 in
		// generatePasswordRulesDefault.
		pwdComplexity = 1;
		config.setPasswordRules( generatePasswordRulesDefault() );
		config.setJailbreakOrRoot( new AppConfigurationGeneral.JailbreakOrRoot( false ) );
		// 60 minutes and 10 syncs, both present in the offline-access option lists.
		config.setOfflineAccessRules( new AppConfigurationGeneral.OfflineAccessRules( 60, 10 ) );
		config.setGeoFencing( new ArrayList<>() );
		this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
		this.geoFencingItemDialog = false;
		config.setTimeFencing( new ArrayList<>() );
		this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
		this.timeFencingItemDialog = false;
		config.setWifiFencing( new AppConfigurationGeneral.WifiFencingData( false, new ArrayList<>() ) );
		this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
		this.wifiNetworkItemDialog = false;
	}

	/**
	 * Arguments follow the order of the copy in setPasswordRuleConfiguration: PIN on, minimum
	 * length 4, grace period 5, 5 failed logins until lock, age 60, fingerprint allowed, no lock
	 * on device lock, password not hidden. Each call returns a new object.
	 */
	AppConfigurationGeneral.PasswordRules generatePasswordRulesDefault() {
		return new AppConfigurationGeneral.PasswordRules( true, 4, 5, 5, 60, true, false, false );
	}

	/**
	 * A fresh item is not in the list yet; apply appends it because newGeoFencingItem is true.
	 */
	public void onAddGeoFencingItem(){
		this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
		this.newGeoFencingItem = true;
		this.geoFencingItemDialog = true; 
	}

	/**
	 * The dialog shows the radius in miles or kilometres; it is stored back in metres, rounded up.
	 * For example 2 km gives ceil(2 / 0.001) = 2000, and 1 mile gives ceil(1 / 0.000625) = 1600.
	 * Conversion happens before the add, so a new item is stored in metres too. An edited radius
	 * left as shown keeps its stored metres.
	 */
	public void onApplyGeoFencingItem(){
		// The comparison runs on the converted value; for a new item the typed radius is always
		// treated as display units.
		if( !this.newGeoFencingItem && this.geoFencingItem.getRadius() == this.editedGeoFencingDisplayRadius ) {
			this.geoFencingItem.setRadius( this.editedGeoFencingRadius );
		} else if(imperialUnits) {
			this.geoFencingItem.setRadius( (int) Math.ceil(this.geoFencingItem.getRadius() / 0.000625) );
		} else {
			this.geoFencingItem.setRadius( (int) Math.ceil(this.geoFencingItem.getRadius() / 0.001) );
		}
		// An edited item is already in the list, because edit bound the list element itself.
		if ( this.newGeoFencingItem ){
			config.getGeoFencing().add( this.geoFencingItem );
		}
		// Drops the reference to the list element so the next dialog cannot change it by accident.
		this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
		this.geoFencingItemDialog = false;
	}

	public void onCancelGeoFencingItem(){
		// Only an edited item was converted in place; a new item was never added, so it is simply
		// discarded.
		if( !this.newGeoFencingItem ) {
			this.geoFencingItem.setRadius( this.editedGeoFencingRadius );
		}
		this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData( );
		this.geoFencingItemDialog = false;
		// Clears validation messages on the four dialog fields so that reopening the dialog shows
		// none left over.
		Utilities.removeErrorFromComponent( "iosProfileFormV3:geoFencingItemDescription" );
		Utilities.removeErrorFromComponent( "iosProfileFormV3:geoFencingItemLatitude" );
		Utilities.removeErrorFromComponent( "iosProfileFormV3:geoFencingItemLongitude" );
		Utilities.removeErrorFromComponent( "iosProfileFormV3:geoFencingItemRadius" );
	}

	/**
	 * The list element itself is edited, not a copy, and its radius is rewritten into display
	 * units right away. Until apply converts it back, the stored entry holds miles or kilometres;
	 * cancel restores the metres. Because of the ceil, 1500 m shows as 2 km; apply keeps 1500 m
	 * unless the radius shown is changed.
	 */
	public void onEditGeoFencingItem( int index ) {
		this.newGeoFencingItem = false;
		this.geoFencingItem = config.getGeoFencing().get( index );
		// Must be read before the conversion below overwrites the radius.
		this.editedGeoFencingRadius = this.geoFencingItem.getRadius();
		if(imperialUnits) {
			// For example, 1500 m gives ceil(0.9375) = 1 mile.
			this.geoFencingItem.setRadius( (int) Math.ceil(this.geoFencingItem.getRadius() * 0.000625) );
		} else {
			this.geoFencingItem.setRadius( (int) Math.ceil(this.geoFencingItem.getRadius() * 0.001) );
		}
		// Snapshot taken after conversion, for the untouched-field check in onApplyGeoFencingItem.
		this.editedGeoFencingDisplayRadius = this.geoFencingItem.getRadius();
		this.geoFencingItemDialog = true;
	}

	public void onDeleteGeoFencingItem( int index ) {
		// get throws IndexOutOfBoundsException for a bad index. remove(Object) then deletes the
		// first equal element.
		this.geoFencingItem = config.getGeoFencing().get( index );
		config.getGeoFencing().remove( this.geoFencingItem );
		this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData();
	}

	public void onShowLocation( AppConfigurationGeneral.GeoFencingData geoFencingItem ) {
		// Uses the item passed in, not the dialog's geoFencingItem.
		final String locationUrlToGMaps = String.format( GOOGLE_MAPS_URL, geoFencingItem.getLatitude() + "," + geoFencingItem.getLongitude() );
		try {
			// On success the JSF redirect sends the browser to the map page. An IOException
			// instead adds a global error message and is logged with the URL.
			FacesContext.getCurrentInstance().getExternalContext().redirect( locationUrlToGMaps );
		} catch( IOException e ) {
			Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
			LOGGER.error( "redirect to google-maps failed with URL " + locationUrlToGMaps, e );
		}
	}

	public void onAddTimeFencingItem(){
		LOGGER.debug("onAddTimeFencingItem()");

		this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
		// The day selection needs a list to bind to, so a new item starts with an empty one.
		this.timeFencingItem.setDayOfWeek( new ArrayList<>() );
		this.newTimeFencingItem = true;
		this.timeFencingItemDialog = true;
	}

	public void onApplyTimeFencingItem(){
		LOGGER.debug("onApplyTimeFencingItem()");

		// Both fields are checked before returning, so both can show an error at the same time.
		boolean valid = true;

		if ( !Utilities.checkTimeInputMatchesFormat( timeFencingItem.getBeginTime(), enFormat, false ) ) {
			Utilities.addErrorToComponent( "iosProfileFormV3:timeFencingItemBeginTime", "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid", "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid", FacesMessage.SEVERITY_ERROR );
			valid = false;
		}
		if ( !Utilities.checkTimeInputMatchesFormat( timeFencingItem.getEndTime(), enFormat, false ) ) {
			Utilities.addErrorToComponent( "iosProfileFormV3:timeFencingItemEndTime", "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid", "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid", FacesMessage.SEVERITY_ERROR );
			valid = false;
		}
		// On invalid input the dialog stays open and the item and list are unchanged.
		if ( !valid ) {
			return;
		}

		if (enFormat) {

			// Converts the typed 12-hour time to 24-hour form; isBegin is unused in this direction
			// and passed as null.
			this.timeFencingItem.setBeginTime( parseTime(
					this.timeFencingItem.getBeginTime(),
					false, this.pmBegin, null ) );
			// Resets the flag so the next dialog starts at AM unless edit sets it again.
			this.pmBegin = false;

			this.timeFencingItem.setEndTime( parseTime(
					this.timeFencingItem.getEndTime(),
					false, this.pmEnd, null ) );
			this.pmEnd = false;
		}

		// New or edited, the item reaching this point holds 24-hour times.
		if( this.newTimeFencingItem ) {
			config.getTimeFencing().add( this.timeFencingItem );
		}
		this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
		this.timeFencingItemDialog = false;
	}

	public void onCancelTimeFencingItem(){
		LOGGER.debug( "onCancelTimeFencingItem()" );

		// Puts back the original strings, since edit converted the list element in place.
		if( !this.newTimeFencingItem ) {
			this.timeFencingItem.setBeginTime( this.editedBeginTime );
			this.timeFencingItem.setEndTime( this.editedEndTime );
		}
		this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData( );
		this.timeFencingItemDialog = false;
	}

	/**
	 * As with geofencing, the stored item is converted in place into 12-hour form until apply
	 * converts it back or cancel restores it. This also sets pmBegin and pmEnd for the dialog, so
	 * isBegin picks which flag each call fills.
	 */
	public void onEditTimeFencingItem( int index ) {
		LOGGER.debug("onEditTimeFencingItem()");

		this.newTimeFencingItem = false;
		this.timeFencingItem = config.getTimeFencing().get( index );
		// Saved before any conversion, so cancel can restore the exact stored strings.
		this.editedBeginTime = this.timeFencingItem.getBeginTime();
		this.editedEndTime = this.timeFencingItem.getEndTime();

		// isEnFormat() is used both for the branch and as toEnFormat, so both calls convert to
		// 12-hour form.
		if( isEnFormat() ) {
			this.timeFencingItem.setBeginTime( parseTime(
					this.timeFencingItem.getBeginTime(),
					isEnFormat(), null, true ) );

			this.timeFencingItem.setEndTime( parseTime(
					this.timeFencingItem.getEndTime(),
					isEnFormat(), null, false ) );
		}

		this.timeFencingItemDialog = true;
	}

	public void onDeleteTimeFencingItem( int index ) {
		LOGGER.debug("onDeleteTimeFencingItem()");

		this.timeFencingItem = config.getTimeFencing().get( index );
		config.getTimeFencing().remove( this.timeFencingItem );
		this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData();
	}

	/**
	 * Converts the "HH:mm" hour between 24-hour and 12-hour form. Toward 24-hour, isPm picks the
	 * half of the day; toward 12-hour, isBegin picks whether pmBegin or pmEnd receives the PM
	 * result. Only exact two-digit hours are mapped; any other hour passes through unchanged.
	 */
	protected String parseTime( String timeString, boolean toEnFormat, Boolean isPm, Boolean isBegin ) {
		String returnTime;
		String[] timeParts = timeString.split( ":" );
		boolean tmpPm = false;

		if ( !toEnFormat ) {
			// isPm is unboxed here, so it must be non-null in this direction; the apply callers
			// pass the primitive flags.
			if ( isPm ) {
				switch ( timeParts[ 0 ] ) {
				case "01":
					returnTime = "13";
					break;
				case "02":
					returnTime = "14";
					break;
				case "03":
					returnTime = "15";
					break;
				case "04":
					returnTime = "16";
					break;
				case "05":
					returnTime = "17";
					break;
				case "06":
					returnTime = "18";
					break;
				case "07":
					returnTime = "19";
					break;
				case "08":
					returnTime = "20";
					break;
				case "09":
					returnTime = "21";
					break;
				case "10":
					returnTime = "22";
					break;
				case "11":
					returnTime = "23";
					break;
				// In PM, "12" stays 12, so "12:30" PM gives "12:30".
				default:
					returnTime = timeParts[ 0 ];
					break;
				}
				returnTime += ":" + timeParts[ 1 ];
			} else {
				// In AM, 12 is midnight: "12:05" becomes "00:05". Every other AM time is returned
				// unchanged.
				if ( "12".equals( timeParts[ 0 ] ) ) {
					returnTime = "00:" + timeParts[ 1 ];
				} else {
					returnTime = timeString;
				}
			}
		} else {
			switch ( timeParts[ 0 ] ) {
			// Midnight shows as 12 AM: "00:15" gives "12:15", with the PM flag false.
			case "00":
				returnTime = "12";
				break;
			case "12":
				returnTime = "12";
				tmpPm =  true;
				break;
			// For example, "18:45" gives "06:45" with the PM flag true.
			case "13":
				returnTime = "01";
				tmpPm =  true;
				break;
			case "14":
				returnTime = "02";
				tmpPm =  true;
				break;
			case "15":
				returnTime = "03";
				tmpPm =  true;
				break;
			case "16":
				returnTime = "04";
				tmpPm =  true;
				break;
			case "17":
				returnTime = "05";
				tmpPm =  true;
				break;
			case "18":
				returnTime = "06";
				tmpPm =  true;
				break;
			case "19":
				returnTime = "07";
				tmpPm =  true;
				break;
			case "20":
				returnTime = "08";
				tmpPm =  true;
				break;
			case "21":
				returnTime = "09";
				tmpPm =  true;
				break;
			case "22":
				returnTime = "10";
				tmpPm =  true;
				break;
			case "23":
				returnTime = "11";
				tmpPm =  true;
				break;
			default:
				returnTime = timeParts[ 0 ];
				tmpPm =  false;
				break;
			}

			// isBegin is unboxed, so it must be non-null in this direction.
			if ( isBegin ) {
				this.pmBegin = tmpPm;
			} else {
				this.pmEnd = tmpPm;
			}

			// Only the first two colon-separated parts are used, so seconds are dropped. A string
			// without a colon throws ArrayIndexOutOfBoundsException at timeParts[1].
			returnTime += ":" + timeParts[ 1 ];
		}

		return returnTime;
	}

	/**
	 * Wi-Fi networks need no unit or time conversion, so this dialog keeps no saved copy.
	 */
	public void onAddWifiNetworkItem(){
		LOGGER.debug("onAddWifiNetworkItem()");

		this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
		this.newWifiNetworkItem = true;
		this.wifiNetworkItemDialog = true;
	}

	public void onApplyWifiNetworkItem(){
		LOGGER.debug("onApplyWifiNetworkItem()");

		// Edited networks are already in the list, so only a new network is appended.
		if( this.newWifiNetworkItem ) {
			config.getWifiFencing().getCompanyNetworks().add( this.wifiNetworkItem );
		}
		this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
		this.wifiNetworkItemDialog = false;
	}

	public void onCancelWifiNetworkItem(){
		LOGGER.debug("onCancelWifiNetworkItem()");

		// There is no saved state, so changes already written into an edited list element remain.
		this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork( );
		this.wifiNetworkItemDialog = false;
	}

	public void onEditWifiNetworkItem( int index ) {
		LOGGER.debug("onEditWifiNetworkItem()");

		this.newWifiNetworkItem = false;
		// Binds the list element itself; the dialog writes into the stored network directly.
		this.wifiNetworkItem = config.getWifiFencing().getCompanyNetworks().get( index );
		this.wifiNetworkItemDialog = true;
	}

	public void onDeleteWifiNetworkItem( int index ) {
		LOGGER.debug("onDeleteWifiNetworkItem()");

		// remove(Object) deletes the first network equal to the one at this index.
		this.wifiNetworkItem = config.getWifiFencing().getCompanyNetworks().get( index );
		config.getWifiFencing().getCompanyNetworks().remove( this.wifiNetworkItem );
		this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork();
	}

	/**
	 * Returns the live working copy, including the lists that the dialog methods change.
	 */
	public AppConfigurationGeneralIos getConfig() {
		return this.config;
	}

	/**
	 * Builds a new working copy instead of keeping appConfig. Nested lists are new, but their
	 * elements are the same objects as in appConfig.
	 */
	public void setConfig( AppConfigurationGeneralIos appConfig ) {

		// Cleared first, so a null argument leaves no earlier configuration behind.
		this.config = null;
		if( appConfig != null ) {

			this.config = new AppConfigurationGeneralIos();

			// Offline rules and jailbreak setting are copied into new objects; appConfig must
			// carry both as non-null.
			this.config.setOfflineAccessRules( new AppConfigurationGeneral.OfflineAccessRules(
					appConfig.getOfflineAccessRules().getMaxNoSyncMinutes(),
					appConfig.getOfflineAccessRules().getMaxNoSyncNumber() ) );

			this.config.setJailbreakOrRoot( new AppConfigurationGeneral.JailbreakOrRoot(
					appConfig.getJailbreakOrRoot().getAllowed() ) );

			// Each helper below also resets its own dialog item, so no dialog keeps pointing into
			// an earlier configuration.
			setPasswordRuleConfiguration( appConfig );

			setGeoFencingConfiguration( appConfig );

			setTimeFencingConfiguration( appConfig );

			setWifiFencingConfiguration( appConfig );
		}
	}

	/**
	 * A missing Wi-Fi section becomes "not required" with an empty network list.
	 */
	protected void setWifiFencingConfiguration( AppConfigurationGeneralIos appConfig ) {
		if( appConfig.getWifiFencing() == null) {
			this.config.setWifiFencing( new AppConfigurationGeneral.WifiFencingData( false, new ArrayList<>() ) );
		} else {
			this.config.setWifiFencing( new AppConfigurationGeneral.WifiFencingData( appConfig.getWifiFencing().getRequired(), new ArrayList<>() ) );
			// addAll copies references, so editing a network in place also changes the object held
			// by appConfig.
			this.config.getWifiFencing().getCompanyNetworks().addAll( appConfig.getWifiFencing().getCompanyNetworks() );
		}
		this.wifiNetworkItem = new AppConfigurationGeneral.WifiFencingNetwork( );
	}

	protected void setTimeFencingConfiguration( AppConfigurationGeneralIos appConfig ) {
		if( appConfig.getTimeFencing() == null ) {
			this.config.setTimeFencing( new ArrayList<>() );
		} else {
			// A new list, so adding or removing entries leaves appConfig's list as it is, though
			// in-place edits still reach the shared elements.
			this.config.setTimeFencing( new ArrayList<>() );
			this.config.getTimeFencing().addAll( appConfig.getTimeFencing() );
		}
		this.timeFencingItem = new AppConfigurationGeneral.TimeFencingData( );
	}

	protected void setGeoFencingConfiguration( AppConfigurationGeneralIos appConfig ) {
		if( appConfig.getGeoFencing() == null ) {
			this.config.setGeoFencing( new ArrayList<>() );
		} else {
			// The same sharing applies here: onEditGeoFencingItem converts radii on the shared
			// objects.
			this.config.setGeoFencing( new ArrayList<>() );
			this.config.getGeoFencing().addAll( appConfig.getGeoFencing() );
		}
		this.geoFencingItem = new AppConfigurationGeneral.GeoFencingData( );
	}

	protected void setPasswordRuleConfiguration( AppConfigurationGeneralIos appConfig ) {
		if( appConfig.getPasswordRules() != null ) {

			// This sets the flag on appConfig's own rules object, before the copy reads it.
			if ( appConfig.getPasswordRules().getHidePassword() == null ) {
				// configurations without this flag default to not hiding the password
				appConfig.getPasswordRules().setHidePassword( Boolean.FALSE );
			}

			// create a copy
			this.config.setPasswordRules( new AppConfigurationGeneral.PasswordRules(
					appConfig.getPasswordRules().getPin(),
					appConfig.getPasswordRules().getMinimumLength(),
					appConfig.getPasswordRules().getGracePeriod(),
					appConfig.getPasswordRules().getFailedLoginsUntilLock(),
					appConfig.getPasswordRules().getAge(),
					appConfig.getPasswordRules().getAllowFingerprint(),
					appConfig.getPasswordRules().getLockOnDeviceLock(),
					appConfig.getPasswordRules().getHidePassword() ) );

			// Rules present means the password is enabled, regardless of their values.
			this.passwordEnable = true;

			// Maps minimum length to a password option, for example 6 to 4 (6-character password).
			if ( !this.config.getPasswordRules().getPin() ) {
				// determine complexity displayed in UI from parameters
				switch ( this.config.getPasswordRules().getMinimumLength() ) {
				case 0: // no complexity
					this.pwdComplexity = 0;
					break;
				case 4:
					this.pwdComplexity = 3;
					break;
				case 6:
					this.pwdComplexity = 4;
					break;
				case 8:
					this.pwdComplexity = 5;
					break;
				case 10:
					this.pwdComplexity = 6;
					break;
				// Any length without an option, say 12, shows as option 5.
				default: // 8-char password as fallback
					this.pwdComplexity = 5;
					break;
				}
			} else { // pin
				// determine complexity displayed in UI from parameters
				switch ( this.config.getPasswordRules().getMinimumLength() ) {
				case 4:
					this.pwdComplexity = 1;
					break;
				case 6:
					this.pwdComplexity = 2;
					break;
				// PIN lengths other than 4 or 6 show as option 1.
				default: // 4-digit pin as fallback
					this.pwdComplexity = 1;
					break;
				}
			}
		} else {
			// Default password complexity = 4-digit pin
			this.passwordEnable = false;
			this.pwdComplexity = 1;
			this.config.setPasswordRules( generatePasswordRulesDefault() );
		}
	}

	public boolean isConfigured() {
		return configured;
	}

	/**
	 * Only changes the flag; it neither builds a configuration nor fills the option lists.
	 */
	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public boolean isPasswordEnable() {
		return passwordEnable;
	}

	public void setPasswordEnable(boolean passwordEnable) {
		this.passwordEnable = passwordEnable;
	}

	public Integer getPwdComplexity() {
		return pwdComplexity;
	}

	public void setPwdComplexity( Integer pwdComplexity ) {
		this.pwdComplexity = pwdComplexity;
	}

	public List<SelectItem> getSelectablePwdComplexity() {
		return selectablePwdComplexity;
	}

	public void setSelectablePwdComplexity( List<SelectItem> selectablePwdComplexity ) {
		this.selectablePwdComplexity = selectablePwdComplexity;
	}

	public List<SelectItem> getSelectableOfflineAccessMaxNoSyncMinutes() {
		return selectableOfflineAccessMaxNoSyncMinutes;
	}

	public void setSelectableOfflineAccessMaxNoSyncMinutes( List<SelectItem> selectableOfflineAccessMaxNoSyncMinutes ) {
		this.selectableOfflineAccessMaxNoSyncMinutes = selectableOfflineAccessMaxNoSyncMinutes;
	}

	public List<SelectItem> getSelectableOfflineAccessMaxNoSyncNumber() {
		return selectableOfflineAccessMaxNoSyncNumber;
	}

	public void setSelectableOfflineAccessMaxNoSyncNumber( List<SelectItem> selectableOfflineAccessMaxNoSyncNumber ) {
		this.selectableOfflineAccessMaxNoSyncNumber = selectableOfflineAccessMaxNoSyncNumber;
	}

	public boolean isGeoFencingItemDialog() {
		return geoFencingItemDialog;
	}

	public void setGeoFencingItemDialog( boolean geoFencingItemDialog ) {
		this.geoFencingItemDialog = geoFencingItemDialog;
	}

	public AppConfigurationGeneral.GeoFencingData getGeoFencingItem() {
		return geoFencingItem;
	}

	public void setGeoFencingItem( AppConfigurationGeneral.GeoFencingData geoFencingItem ) {
		this.geoFencingItem = geoFencingItem;
	}

	public boolean isNewGeoFencingItem() {
		return newGeoFencingItem;
	}

	public void setNewGeoFencingItem( boolean newGeoFencingItem ) {
		this.newGeoFencingItem = newGeoFencingItem;
	}

	public boolean isTimeFencingItemDialog() {
		return timeFencingItemDialog;
	}

	public void setTimeFencingItemDialog( boolean timeFencingItemDialog ) {
		this.timeFencingItemDialog = timeFencingItemDialog;
	}

	public AppConfigurationGeneral.TimeFencingData getTimeFencingItem() {
		return timeFencingItem;
	}

	public void setTimeFencingItem( AppConfigurationGeneral.TimeFencingData timeFencingItem ) {
		this.timeFencingItem = timeFencingItem;
	}

	public boolean isNewTimeFencingItem() {
		return newTimeFencingItem;
	}

	public void setNewTimeFencingItem( boolean newTimeFencingItem ) {
		this.newTimeFencingItem = newTimeFencingItem;
	}

	public List<SelectItem> getSelectableDaysOfWeek() {
		return selectableDaysOfWeek;
	}

	public void setSelectableDaysOfWeek( List<SelectItem> selectableDaysOfWeek ) {
		this.selectableDaysOfWeek = selectableDaysOfWeek;
	}

	public boolean isWifiNetworkItemDialog() {
		return wifiNetworkItemDialog;
	}

	public void setWifiNetworkItemDialog( boolean wifiNetworkItemDialog ) {
		this.wifiNetworkItemDialog = wifiNetworkItemDialog;
	}

	public AppConfigurationGeneral.WifiFencingNetwork getWifiNetworkItem() {
		return wifiNetworkItem;
	}

	public void setWifiNetworkItem( AppConfigurationGeneral.WifiFencingNetwork wifiNetworkItem ) {
		this.wifiNetworkItem = wifiNetworkItem;
	}

	public boolean isNewWifiNetworkItem() {
		return newWifiNetworkItem;
	}

	public void setNewWifiNetworkItem( boolean newWifiNetworkItem ) {
		this.newWifiNetworkItem = newWifiNetworkItem;
	}

	public boolean isEnFormat() {
		return enFormat;
	}

	/**
	 * Read by the time dialogs at edit and at apply; changing it between the two leaves the times
	 * in the wrong form.
	 */
	public void setEnFormat( boolean enFormat ) {
		this.enFormat = enFormat;
	}

	public boolean isPmBegin() {
		return pmBegin;
	}

	/**
	 * Set by the dialog and also by parseTime when an edited time is converted to 12-hour form.
	 */
	public void setPmBegin( boolean pmBegin ) {
		this.pmBegin = pmBegin;
	}

	public boolean isPmEnd() {
		return pmEnd;
	}

	public void setPmEnd( boolean pmEnd ) {
		this.pmEnd = pmEnd;
	}

	public boolean isImperialUnits() {
		return imperialUnits;
	}

	/**
	 * onApplyGeoFencingItem reads this at apply time, so switching units while a dialog is open
	 * changes the factor used to convert back.
	 */
	public void setImperialUnits( boolean imperialUnits ) {
		this.imperialUnits = imperialUnits;
	}
}
