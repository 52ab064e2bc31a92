/*
 * Backs the admin form for the Wi-Fi section of an Android profile. It holds the form fields, the
 * option lists and the flags that decide which input groups the page shows. initWifiFromProfile
 * copies a stored section's parameters into the fields, and onSaveWifi builds a new "wifi" section
 * from them and hands it to the profile container. onChangeWifiSecurityType sets the visibility
 * flags again when the user picks another security type. initWifiSelectables must run before
 * loading or saving, because both walk selectableWifiSecurityTypes to build the localized summary
 * and fail on a null list.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.ProfileSectionExtended;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.enterprise.context.Dependent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Dependent
public class AndroidProfileWifiBean implements Serializable
{

	private static final long serialVersionUID = 1961783478807108731L;
	/**
	 * Log entries are filed under the AndroidProfileModelManager category, not under this class.
	 */
	private final static Logger LOGGER = Logger.getLogger(AndroidProfileModelManager.class);

	/**
	 * These keys are the values of the security type options and of the stored "security"
	 * parameter, so the equality checks in loading and saving depend on them matching exactly.
	 */
	public static final String WIFI_SECURITY_TYP_NONE = "none";
	public static final String WIFI_SECURITY_TYP_WEP = "wep";
	public static final String WIFI_SECURITY_TYP_PSK = "psk";
	public static final String WIFI_SECURITY_TYP_EAP_PEAP = "eap-peap";
	public static final String WIFI_SECURITY_TYP_EAP_TLS = "eap-tls";
	public static final String WIFI_SECURITY_TYP_EAP_TTLS = "eap-ttls";


	private String wifiSSID;
	private String wifiPasswordEap;
	private String wifiAnonymousIdentity;
	private String wifiCaCertificate;
	private String wifiClientCertificate;
	private String wifiPhase2AuthType;
	private String wifiPrivateKeyForEapTls;
	private String wifiSecurityType;
	private String wifiUserIdentityForEap;
	/**
	 * Starts at "0", but initWifiDefault sets it to null. onSaveWifi writes the key id as the
	 * literal "0" and does not read this field.
	 */
	private String wifiWepKeyIndex = "0";
	/**
	 * Holds the EAP password, or for EAP-TLS the value of the "privateKey" parameter, so one form
	 * field serves both.
	 */
	private String wifiPasswordForEap;
	/**
	 * Shared by PSK and WEP: it holds the "psk" value or the "wepKey1" value, depending on the
	 * security type.
	 */
	private String wifiPassword;

	private String wifiProxyHost;
	private String wifiProxyPort;

	/**
	 * The page reads these flags to show input groups. The loading methods and
	 * onChangeWifiSecurityType set them, and initWifiDefault clears them all.
	 */
	private boolean showWifiEap = false;
	private boolean showWifiCodeForPskAndWep = false;
	private boolean showWifiPhase2 = false;
	private boolean showPhase2ForEapPeap = false;
	private boolean clientCertificateAvailable;

	/**
	 * Only the setter fills this list; initWifiDefault sets it back to null.
	 */
	private List<SelectItem> wifiCaCertificates;
	private List<SelectItem> selectableWifiSecurityTypes;
	private List<SelectItem> selectableWifiPhase2AuthType;
	private List<SelectItem> selectableWifiPhase2EapPeapAuthType;

	private AndroidProfileType androidProfileType;

	/**
	 * Builds three option lists with localized labels. The values in the first list are the
	 * WIFI_SECURITY_TYP constants, which the label lookups in initWifiFromProfile and
	 * getSelectedWifiSecurityType match against.
	 */
	public void initWifiSelectables()
	{
		LOGGER.debug( "initWifiSelectables()" );

		// wifiSecurityType
		this.selectableWifiSecurityTypes = new ArrayList<SelectItem>();
		this.selectableWifiSecurityTypes.add( new SelectItem( "none", Utilities.getLocalizedMessage( "general_none" ) ) );
		this.selectableWifiSecurityTypes.add( new SelectItem( "wep", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_wep" ) ) );
		this.selectableWifiSecurityTypes.add( new SelectItem( "psk", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_psk" ) ) );
		this.selectableWifiSecurityTypes.add( new SelectItem( "eap-peap", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapPeap" ) ) );
		this.selectableWifiSecurityTypes.add( new SelectItem( "eap-tls", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTls" ) ) );
		this.selectableWifiSecurityTypes.add( new SelectItem( "eap-ttls", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTtls" ) ) );

		// wifiPhase2AuthType
		this.selectableWifiPhase2AuthType = new ArrayList<SelectItem>();
		this.selectableWifiPhase2AuthType.add( new SelectItem( "PAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_pap" ) ) );
		this.selectableWifiPhase2AuthType.add( new SelectItem( "CHAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_chap" ) ) );
		this.selectableWifiPhase2AuthType.add( new SelectItem( "MSCHAP", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschap" ) ) );
		this.selectableWifiPhase2AuthType.add( new SelectItem( "MSCHAPV2", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschapv2" ) ) );


		// wifiPhase2AuthType for EAPPEAP (with an additional option if no Phase2 authorization is configured)
		this.selectableWifiPhase2EapPeapAuthType = new ArrayList<SelectItem>();
		// A "none" choice here makes onSaveWifi leave out the phase2 parameter for EAP-PEAP.
		this.selectableWifiPhase2EapPeapAuthType.add(new SelectItem("none", Utilities.getLocalizedMessage("config_android_noWifiPhase2Authorization")));
		this.selectableWifiPhase2EapPeapAuthType.add( new SelectItem( "MSCHAPV2", Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_mschapv2" ) ) );
	}

	/**
	 * Clears the form for a new section but leaves the option lists as they are, so the lists
	 * built earlier stay usable.
	 */
	public void initWifiDefault()
	{
		LOGGER.debug( "initWifiDefault()" );

		this.wifiSSID = null;
		this.wifiPasswordEap = null;
		this.wifiAnonymousIdentity = null;
		this.wifiCaCertificate = null;
		this.wifiClientCertificate = null;
		this.wifiPhase2AuthType = null;
		this.wifiPrivateKeyForEapTls = null;
		// With "none", onSaveWifi adds no type-specific parameters and the summary shows the label
		// of the "none" option.
		this.wifiSecurityType = "none";
		this.wifiUserIdentityForEap = null;
		this.wifiWepKeyIndex = null;
		this.wifiPasswordForEap = null;
		this.wifiPassword = null;

		this.wifiProxyHost = null;
		this.wifiProxyPort = null;

		this.showWifiEap = false;
		this.showWifiCodeForPskAndWep = false;
		this.showWifiPhase2 = false;
		this.showPhase2ForEapPeap = false;

		this.wifiCaCertificates = null;
	}

	/**
	 * Fill the model properties with profile data.
	 * If both the proxy host name & port are available then configure and display the proxy settings
	 *
	 *
	 * @param pse Wifi profile section
	 */
	public void initWifiFromProfile( ProfileSectionExtended pse )
	{
		LOGGER.debug( "initWifiFromProfile()" );

		// A field changes only when its parameter is present. An absent parameter leaves whatever
		// value the bean already held, possibly from a section edited earlier.
		if ( pse.getParameter( "ssid" ) != null )
		{
			this.wifiSSID = pse.getParameterValue( "ssid" );
		}

		if ( pse.getParameter( "security" ) != null )
		{
			this.wifiSecurityType = pse.getParameterValue( "security" );
		}

		// handle specific Security Type details
		if ( WIFI_SECURITY_TYP_PSK.equals( this.wifiSecurityType ) )
		{
			// The PSK and WEP paths only fill wifiPassword and turn on the shared code field.
			this.configureWifiSecurityTypePsk( pse );
		}
		else if ( WIFI_SECURITY_TYP_WEP.equals( this.wifiSecurityType ) )
		{
			this.configureWifiSecurityTypeWep( pse );
		}
		else if ( ! WIFI_SECURITY_TYP_NONE.equals( this.wifiSecurityType ) )
		{
			// Any value other than psk, wep or none takes the EAP path, including an unknown
			// string or a null type when the bean never received one.
			this.configureAnyEapWifiSecurityType( pse );
		}


		// Cleared before the check, so a section without a proxy does not inherit the proxy of a
		// section loaded earlier.
		this.wifiProxyHost = null;
		this.wifiProxyPort = null;

		if ( this.isWifiProxyConfigured( pse ) )
		{
			this.wifiProxyHost = pse.getParameterValue( "proxyHostName" );
			this.wifiProxyPort = pse.getParameterValue( "proxyHostPort" );
		}


		// Same lookup as getSelectedWifiSecurityType. The label stays empty when no option
		// matches. For example, a "psk" section gets the psk option's label.
		String securityType = "";
		for ( SelectItem item : this.selectableWifiSecurityTypes )
		{
			if ( item.getValue().equals( this.wifiSecurityType ) )
			{
				if ( item.getValue().equals( "eap-peap" ) )
				{
					securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapPeap" );
				}
				else if ( item.getValue().equals( "eap-tls" ) )
				{
					securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTls" );
				}
				else if ( item.getValue().equals( "eap-ttls" ) )
				{
					securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTtls" );
				}
				else
				{
					securityType = item.getLabel();
				}

				break;
			}
		}

		// The summary is written back onto the passed section itself, so the caller's object shows
		// the SSID and security label after loading.
		pse.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalWifi" ) );
		pse.setDescription( this.wifiSSID );
		pse.setDetails( Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_securityType" ) + " " + securityType );

	}


	/**
	 * Check that WiFi is Proxy configured
	 *
	 * Return false if either the proxyHostName or proxyHostPort is null or empty.
	 *
	 * Return true if neither is null or empty.
	 * @param pse profile section to check
	 * @return true if both proxy host name and port are set
	 */
	boolean isWifiProxyConfigured( ProfileSectionExtended pse )
	{
		// Checks that each parameter is present before reading its value. An empty host or port
		// counts as not configured: host "proxy" with port "" gives false. A value of only spaces
		// passes here, although isProxyConfigured rejects it on save.
		return null != pse.getParameter( "proxyHostName" ) && null != pse.getParameter( "proxyHostPort" ) &&
				StringUtils.isNotEmpty( pse.getParameterValue( "proxyHostName" ) ) && StringUtils.isNotEmpty( pse.getParameterValue( "proxyHostPort" ) );
	}

	/**
	 * Populates the Model based on the {@link ProfileSectionExtended} EAP-Type configuration
	 *
	 * @param pse ProfileSectionExtended to read EAP configuration
	 */
	void configureAnyEapWifiSecurityType( ProfileSectionExtended pse )
	{
		// All three EAP flags are set again here, so flags from an earlier section cannot remain.
		// Only TTLS and PEAP turn a phase-2 flag back on.
		this.showWifiEap = true;
		this.showWifiPhase2 = false;
		this.showPhase2ForEapPeap = false;

		// Identity, anonymous identity and both certificates apply to every EAP variant. Absent
		// parameters keep the previous field values.
		if ( pse.getParameter( "userIdentity" ) != null )
		{
			this.wifiUserIdentityForEap = pse.getParameterValue( "userIdentity" );
		}
		if ( pse.getParameter( "anonymousIdentity" ) != null )
		{
			this.wifiAnonymousIdentity = pse.getParameterValue( "anonymousIdentity" );
		}

		if ( pse.getParameter( "clientCertification" ) != null )
		{
			this.wifiClientCertificate = pse.getParameterValue( "clientCertification" );
		}

		if ( pse.getParameter( "caCertificate" ) != null )
		{
			this.wifiCaCertificate = pse.getParameterValue( "caCertificate" );
		}

		// For EAP-TLS the privateKey parameter is read into wifiPasswordForEap.
		if ( WIFI_SECURITY_TYP_EAP_TLS.equals( this.wifiSecurityType ) )
		{
			// onSaveWifi writes this field back as "privateKey" for EAP-TLS, so the value goes in
			// and out through the same field.
			if ( pse.getParameter( "privateKey" ) != null )
			{
				this.wifiPasswordForEap = pse.getParameterValue( "privateKey" );
			}
		}
		else if ( WIFI_SECURITY_TYP_EAP_TTLS.equals( this.wifiSecurityType ) )
		{
			if ( pse.getParameter( "phase2" ) != null )
			{
				this.wifiPhase2AuthType = pse.getParameterValue( "phase2" );
			}
			if ( pse.getParameter( "password" ) != null )
			{
				this.wifiPasswordForEap = pse.getParameterValue( "password" );
			}
			// TTLS uses the general phase-2 list, PAP through MSCHAPV2.
			this.showWifiPhase2 = true;
		}
		else if ( WIFI_SECURITY_TYP_EAP_PEAP.equals( this.wifiSecurityType ) )
		{
			if ( pse.getParameter( "phase2" ) != null )
			{
				this.wifiPhase2AuthType = pse.getParameterValue( "phase2" );
			}
			if ( pse.getParameter( "password" ) != null )
			{
				this.wifiPasswordForEap = pse.getParameterValue( "password" );
			}
			// PEAP uses its own phase-2 list, which offers "none" and MSCHAPV2.
			this.showPhase2ForEapPeap = true;
		}
		else
		{
			// Reached for an EAP-family type that matches none of the three known variants; only
			// the password is read.
			if ( pse.getParameter( "password" ) != null )
			{
				this.wifiPasswordForEap = pse.getParameterValue( "password" );
			}
		}
	}

	/**
	 * Fill model properties from given profileSetion for wifi security type WEP
	 * @param pse profile section
	 */
	void configureWifiSecurityTypeWep( ProfileSectionExtended pse )
	{
		// Only the first WEP key is read, matching onSaveWifi, which writes only "wepKey1".
		if ( pse.getParameter( "wepKey1" ) != null )
		{
			this.wifiPassword = pse.getParameterValue( "wepKey1" );
		}
		this.showWifiCodeForPskAndWep = true;
	}

	/**
	 * Fill model properties from given profileSection for wifi security type PSK
	 * @param pse profile section
	 */
	void configureWifiSecurityTypePsk( ProfileSectionExtended pse )
	{
		if ( pse.getParameter( "psk" ) != null )
		{
			this.wifiPassword = pse.getParameterValue( "psk" );
		}
		this.showWifiCodeForPskAndWep = true;
	}

	/**
	 * Create the appropriate WiFi parameters for the profile and add it to the
	 * SmcProfileContainer.
	 *
	 * @param pse               ProfileSectionExtended object to handle
	 * @param smcProfileContainer SmcProfileContainer object to fill
	 *
	 * @return the created element, or null if EAP-TLS is selected without a client certificate
	 */
	public ProfileSectionExtended onSaveWifi(ProfileSectionExtended pse, SmcProfileContainer smcProfileContainer  )
	{
		LOGGER.debug( "onSaveWifi()" );

		// create wifi
		if (pse !=null)
		{
			// Reusing the incoming section's UUID lets the container match the new section to the
			// one being edited. Without an incoming section a random UUID is used. Either way a
			// fresh section is built, so the caller's object is never changed.
			pse = new ProfileSectionExtended( new ProfileSection( "wifi", "1", pse.getUuid(), wifiSSID ) );
		}
		else
		{
			pse = new ProfileSectionExtended( new ProfileSection( "wifi", "1", UUID.randomUUID().toString(), wifiSSID ) );
		}
		// Values come straight from the fields, even when they are null.
		pse.addParameter( "ssid", this.wifiSSID);
		pse.addParameter( "security", wifiSecurityType );
		if ( WIFI_SECURITY_TYP_PSK.equals( wifiSecurityType ) )
		{
			pse.addParameter( "psk", this.wifiPassword);
		}
		else if ( WIFI_SECURITY_TYP_WEP.equals( wifiSecurityType ) )
		{
			// The key id is always written as "0", so only key slot 1 is ever configured.
			pse.addParameter( "wepKeyId", "0" );
			pse.addParameter( "wepKey1", this.wifiPassword);
		}
		else if ( ! WIFI_SECURITY_TYP_NONE.equals( wifiSecurityType ) )
		{
			// default configuration elements for WiFi networks that use EAP
			pse.addParameter( "userIdentity", wifiUserIdentityForEap);
			pse.addParameter( "anonymousIdentity", wifiAnonymousIdentity);
			// A certificate counts as chosen when it is non-empty and not the literal " - - - ".
			// For EAP-TLS without one, the method returns null before touching the container, so
			// nothing is saved and the caller has to handle the null.
			if(isCertificateAvailable(wifiClientCertificate))
			{
				pse.addParameter("clientCertification", wifiClientCertificate);
			}
			else if(isEAPTLS())
			{
				return null;
			}

			// A missing CA certificate is simply left out for every EAP variant.
			if(isCertificateAvailable(wifiCaCertificate))
			{
				pse.addParameter(  "caCertificate", wifiCaCertificate);
			}

			if ( WIFI_SECURITY_TYP_EAP_TLS.equals( wifiSecurityType ) )
			{
				pse.addParameter( "privateKey", this.wifiPasswordForEap);
			}
			else if ( WIFI_SECURITY_TYP_EAP_TTLS.equals( wifiSecurityType ) )
			{
				pse.addParameter( "phase2", this.wifiPhase2AuthType);
				pse.addParameter( "password", this.wifiPasswordForEap);
			}
			else if (WIFI_SECURITY_TYP_EAP_PEAP.equals(wifiSecurityType ))
			{
				// "none" leaves out phase2. A null phase-2 type does not equal "none", so it is
				// still added with a null value.
				if(!"none".equals(wifiPhase2AuthType))
				{
					pse.addParameter("phase2", this.wifiPhase2AuthType);
				}
				pse.addParameter("password", this.wifiPasswordForEap);
			}
			else
			{
				pse.addParameter( "password", this.wifiPasswordForEap);
			}
		}

		// Needs the list from initWifiSelectables; otherwise the loop throws.
		String securityType = this.getSelectedWifiSecurityType();

		// Both host and port must be non-blank, so a proxy is never stored half set.
		if(this.isProxyConfigured())
		{
			pse.addParameter( "proxyHostName", this.wifiProxyHost );
			pse.addParameter( "proxyHostPort", this.wifiProxyPort );
		}

		pse.setSectionName( Utilities.getLocalizedMessage( "config_android_editConfiguration_generalWifi" ) );
		pse.setDescription( this.wifiSSID );
		pse.setDetails( Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_securityType" ) + " " + securityType );
		// This runs only after every parameter is in place. An early return for EAP-TLS skips it.
		smcProfileContainer.addOrReplaceProfileSectionExtended( pse );
		return pse;
	}

	boolean isCertificateAvailable(String cert)
	{
		// "" or null gives false, " - - - " gives false, and any other text, such as a certificate
		// alias, gives true.
		return StringUtils.isNotEmpty( cert ) && !" - - - ".equals( cert );
	}

	boolean isProxyConfigured()
	{
		// Unlike isWifiProxyConfigured, this also rejects values made only of spaces.
		return StringUtils.isNotBlank( this.wifiProxyHost ) && StringUtils.isNotBlank( this.wifiProxyPort );
	}

	/**
	 * Get WiFi security type label (internal key id is mapped to a user friendly description text)
	 * @return wifi security type
	 */
	String getSelectedWifiSecurityType()
	{
		// Returns "" when the current type matches no option, for example when it is null or an
		// unknown key.
		String securityType = "";
		for ( SelectItem item : selectableWifiSecurityTypes )
		{
			if ( item.getValue().equals( wifiSecurityType ) )
			{
				// The three EAP labels are read again by message key. They use the same keys as
				// initWifiSelectables, so the text equals the option label.
				if ( item.getValue().equals( "eap-peap" ) )
				{
					securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapPeap" );
				}
				else if ( item.getValue().equals( "eap-tls" ) )
				{
					securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTls" );
				}
				else if ( item.getValue().equals( "eap-ttls" ) )
				{
					securityType = Utilities.getLocalizedMessage( "config_android_editConfiguration_wifi_eapTtls" );
				}
				else
				{
					securityType = item.getLabel();
				}

				break;
			}
		}
		return securityType;
	}


	/**
	 * Value-change listener for the security type selector. It only sets flags; the selected value
	 * itself reaches the bean through setWifiSecurityType.
	 */
	public void onChangeWifiSecurityType( ValueChangeEvent event )
	{
		LOGGER.debug( "onChangeWifiSecurityType()" );

		// A null event or a null new value leaves every flag as it was.
		if ( event == null )
		{
			return;
		}

		String newValue = (String) event.getNewValue();

		if ( newValue == null )
		{
			return;
		}

		// Every flag is cleared first, so at most the flags for the new type end up set.
		this.showWifiEap = false;
		this.showWifiCodeForPskAndWep = false;
		this.showWifiPhase2 = false;
		this.showPhase2ForEapPeap = false;

		// Uses substring tests. "eap-ttls" contains both "eap" and "ttls", so it shows EAP plus
		// the general phase-2 list. "eap-peap" shows the PEAP list. "eap-tls" shows only the EAP
		// fields.
		if ( newValue.contains( "eap" ) )
		{
			this.showWifiEap = true;

			if ( newValue.contains( "ttls" ) )
			{
				this.showWifiPhase2 = true;
			}
			else if ( newValue.contains( "eap-peap" ) )
			{
				this.showPhase2ForEapPeap = true;
			}
		}
		else if ( ! "none".equals(newValue) )
		{
			this.showWifiCodeForPskAndWep = true;
		}
	}

	public AndroidProfileType getAndroidProfileType()
	{
		return androidProfileType;
	}

	public void setAndroidProfileType( AndroidProfileType androidProfileType )
	{
		this.androidProfileType = androidProfileType;
	}

	public String getWifiSSID()
	{
		return wifiSSID;
	}

	public void setWifiSSID(String wifiSSID)
	{
		this.wifiSSID = wifiSSID;
	}

	public String getWifiPasswordEap()
	{
		return wifiPasswordEap;
	}

	public void setWifiPasswordEap(String wifiPasswordEap)
	{
		this.wifiPasswordEap = wifiPasswordEap;
	}

	public String getWifiAnonymousIdentity()
	{
		return wifiAnonymousIdentity;
	}

	public void setWifiAnonymousIdentity(String wifiAnonymousIdentity)
	{
		this.wifiAnonymousIdentity = wifiAnonymousIdentity;
	}

	public String getWifiCaCertificate()
	{
		return wifiCaCertificate;
	}

	public void setWifiCaCertificate(String wifiCaCertificate)
	{
		this.wifiCaCertificate = wifiCaCertificate;
	}

	public String getWifiClientCertificate()
	{
		return wifiClientCertificate;
	}

	public void setWifiClientCertificate(String wifiClientCertificate)
	{
		this.wifiClientCertificate = wifiClientCertificate;
	}

	public String getWifiPhase2AuthType()
	{
		return wifiPhase2AuthType;
	}

	public void setWifiPhase2AuthType(String wifiPhase2AuthType)
	{
		this.wifiPhase2AuthType = wifiPhase2AuthType;
	}

	public String getWifiPrivateKeyForEapTls()
	{
		return wifiPrivateKeyForEapTls;
	}

	public void setWifiPrivateKeyForEapTls(String wifiPrivateKeyForEapTls)
	{
		this.wifiPrivateKeyForEapTls = wifiPrivateKeyForEapTls;
	}

	public String getWifiSecurityType()
	{
		return wifiSecurityType;
	}

	public void setWifiSecurityType(String wifiSecurityType)
	{
		this.wifiSecurityType = wifiSecurityType;
	}

	public String getWifiUserIdentityForEap()
	{
		return wifiUserIdentityForEap;
	}

	public void setWifiUserIdentityForEap(String wifiUserIdentityForEap)
	{
		this.wifiUserIdentityForEap = wifiUserIdentityForEap;
	}

	public String getWifiWepKeyIndex()
	{
		return wifiWepKeyIndex;
	}

	public void setWifiWepKeyIndex(String wifiWepKeyIndex)
	{
		this.wifiWepKeyIndex = wifiWepKeyIndex;
	}

	public String getWifiPasswordForEap()
	{
		return wifiPasswordForEap;
	}

	public void setWifiPasswordForEap(String wifiPasswordForEap)
	{
		this.wifiPasswordForEap = wifiPasswordForEap;
	}

	public String getWifiPassword()
	{
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword)
	{
		this.wifiPassword = wifiPassword;
	}

	public List<SelectItem> getWifiCaCertificates()
	{
		return wifiCaCertificates;
	}

	public void setWifiCaCertificates(List<SelectItem> wifiCaCertificates)
	{
		this.wifiCaCertificates = wifiCaCertificates;
	}

	public List<SelectItem> getSelectableWifiSecurityTypes()
	{
		return selectableWifiSecurityTypes;
	}

	public void setSelectableWifiSecurityTypes(List<SelectItem> selectableWifiSecurityTypes)
	{
		this.selectableWifiSecurityTypes = selectableWifiSecurityTypes;
	}

	public boolean isShowWifiEap()
	{
		return showWifiEap;
	}

	public void setShowWifiEap(boolean showWifiEap)
	{
		this.showWifiEap = showWifiEap;
	}

	public boolean isShowWifiCodeForPskAndWep()
	{
		return showWifiCodeForPskAndWep;
	}

	public void setShowWifiCodeForPskAndWep(boolean showWifiCodeForPskAndWep)
	{
		this.showWifiCodeForPskAndWep = showWifiCodeForPskAndWep;
	}

	public boolean isShowWifiPhase2()
	{
		return showWifiPhase2;
	}

	public void setShowWifiPhase2(boolean showWifiPhase2)
	{
		this.showWifiPhase2 = showWifiPhase2;
	}

	public List<SelectItem> getSelectableWifiPhase2AuthType()
	{
		return selectableWifiPhase2AuthType;
	}

	public void setSelectableWifiPhase2AuthType(List<SelectItem> selectableWifiPhase2AuthType)
	{
		this.selectableWifiPhase2AuthType = selectableWifiPhase2AuthType;
	}

	public boolean isShowPhase2ForEapPeap()
	{
		return showPhase2ForEapPeap;
	}

	public void setShowPhase2ForEapPeap(boolean showPhase2ForEapPeap)
	{
		this.showPhase2ForEapPeap = showPhase2ForEapPeap;
	}

	/**
	 * Only the setter changes this flag; no method here derives it from wifiClientCertificate.
	 */
	public boolean isClientCertificateAvailable()
	{
		return clientCertificateAvailable;
	}

	public void setClientCertificateAvailable(boolean clientCertificateAvailable)
	{
		this.clientCertificateAvailable = clientCertificateAvailable;
	}

	public List<SelectItem> getSelectableWifiPhase2EapPeapAuthType()
	{
		return selectableWifiPhase2EapPeapAuthType;
	}

	public void setSelectableWifiPhase2EapPeapAuthType(List<SelectItem> selectableWifiPhase2EapPeapAuthType)
	{
		this.selectableWifiPhase2EapPeapAuthType = selectableWifiPhase2EapPeapAuthType;
	}

	public String getWifiProxyHost()
	{
		return wifiProxyHost;
	}

	public void setWifiProxyHost(String wifiProxyHost)
	{
		this.wifiProxyHost = wifiProxyHost;
	}

	public String getWifiProxyPort()
	{
		return wifiProxyPort;
	}

	public void setWifiProxyPort(String wifiProxyPort)
	{
		this.wifiProxyPort = wifiProxyPort;
	}

	/**
	 * Exact match on "eap-tls". onSaveWifi uses it to refuse EAP-TLS without a client certificate.
	 */
	public boolean isEAPTLS()
	{
		return WIFI_SECURITY_TYP_EAP_TLS.equals( this.wifiSecurityType );
	}
}
