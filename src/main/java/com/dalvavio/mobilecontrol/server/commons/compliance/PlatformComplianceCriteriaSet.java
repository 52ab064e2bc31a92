package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for per-platform compliance settings. Action flags are mapped to and from setters and
 * getters named by convention: prefix + criteriaName + action suffix, e.g. "set" + "Jailbreak" +
 * "ActionDisallowEas" gives setJailbreakActionDisallowEas.
 */
public abstract class PlatformComplianceCriteriaSet {

	//	 criteria datatypes
	protected static final String	TYPE_NAME_BOOLEAN			= "boolean";
	protected static final String	TYPE_NAME_STRING			= "java.lang.String";

	// compliance violation actions
	protected static final String	ACTION_DISALLOW_EAS			= "ActionDisallowEas";
	protected static final String	ACTION_DISALLOW_NAC			= "ActionDisallowNac";
	protected static final String	ACTION_REPORT_HEALTH		= "ActionReportHealth";
	protected static final String	ACTION_DISALLOW_SME			= "ActionDisallowSME";
	protected static final String	ACTION_SEND_ADMIN_MAIL		= "ActionSendAdminMail";
	protected static final String	ACTION_TRANSFER_TASKBUNDLE	= "ActionTransferTaskbundle";

	// property prefixes
	protected static final String	GETTER_PREFIX				= "get";
	protected static final String	BOOLEAN_GETTER_PREFIX		= "is";
	protected static final String	SETTER_PREFIX				= "set";

	/**
	 * The app list defaults to blacklist mode until a subclass or caller sets another mode.
	 */
	protected ComplianceCriteriaType appListMode				= ComplianceCriteriaType.general_blacklisted_apps;
	protected AppReputation			appList;
	protected boolean				appListActionDisallowEas;
	protected boolean				appListActionDisallowNac;
	protected String				appListActionReportHealth;
	protected boolean				appListActionDisallowSME;
	protected boolean				appListActionSendAdminMail;
	/**
	 * "---" marks that no taskbundle is transferred on violation.
	 */
	protected String				appListActionTransferTaskbundle				= "---";

	/**
	 * Saves all non-blacklist criterias for a platform
	 * 
	 * @param complianceCriterias
	 *            platform criteria set
	 * @param isDalvavioContainerAvailable
	 * @param isNacAvailable
	 * @param isCentralDevice
	 */
	public abstract void saveCriterias( final ComplianceCriteriaSet complianceCriterias,
										final Boolean isDalvavioContainerAvailable,
										final Boolean isNacAvailable,
										final boolean isCentralDevice ) throws ReflectiveOperationException,
		InconsistentComplianceSettingException;

	/**
	 * Sets the compliance criteria to default state
	 * 
	 * @param crit
	 * @param isCentralDevice
	 */
	public abstract void initCriteria( final ComplianceCriteria crit, boolean isCentralDevice )
		throws ReflectiveOperationException;

	/**
	 * Sets all actions coming from DB in corresponding property
	 * 
	 * @param criteriaName
	 * @param actions
	 * @param isCentralDevice
	 */
	protected void checkActionsForComplianceCriteria( final String criteriaName,
														Set<ComplianceViolationAction> actions,
														boolean isCentralDevice ) throws IllegalAccessException,
		InvocationTargetException {
		// Loads each action of one criteria from the stored action set into the matching subclass
		// properties. Actions absent from the set fall back to false, "0" for health, or "---" for
		// taskbundle.
		Method[] methods;

		final String setterMethodActionDisallowEas = SETTER_PREFIX + criteriaName + ACTION_DISALLOW_EAS;
		final String setterMethodActionDisallowNac = SETTER_PREFIX + criteriaName + ACTION_DISALLOW_NAC;
		final String setterMethodActionReportHealth = SETTER_PREFIX + criteriaName + ACTION_REPORT_HEALTH;
		final String setterMethodActionDisallowSME = SETTER_PREFIX + criteriaName + ACTION_DISALLOW_SME;
		final String setterMethodActionSendAdminMail = SETTER_PREFIX + criteriaName + ACTION_SEND_ADMIN_MAIL;
		final String setterMethodActionTransferTaskbundle = SETTER_PREFIX + criteriaName +
			ACTION_TRANSFER_TASKBUNDLE;

		// getDeclaredMethods covers only the concrete subclass's own methods, so setters inherited
		// from this class (such as setAppListActionDisallowEas) are never matched; the appList
		// actions must be handled by the subclass itself. Names match case-insensitively, so
		// criteriaName may differ in case from the setter name.
		methods = getClass().getDeclaredMethods();
		for ( int i = 0; i < methods.length; i++ ) {
			// checkDisallowEas
			if ( methods[i].getName().equalsIgnoreCase( setterMethodActionDisallowEas ) &&
				(methods[i].getParameterTypes().length == 1) &&
				methods[i].getParameterTypes()[0].getName().equals( TYPE_NAME_BOOLEAN ) ) {
				methods[i].invoke( this, checkDisallowEasTraffic( actions ) );

				// check email admin
			} else if ( methods[i].getName().equalsIgnoreCase( setterMethodActionSendAdminMail ) &&
				(methods[i].getParameterTypes().length == 1) &&
				methods[i].getParameterTypes()[0].getName().equals( TYPE_NAME_BOOLEAN ) ) {
				methods[i].invoke( this, checkSendAdminMail( actions ) );

				// check transfer taskbundle
			} else if ( methods[i].getName().equalsIgnoreCase( setterMethodActionTransferTaskbundle ) &&
				(methods[i].getParameterTypes().length == 1) &&
				methods[i].getParameterTypes()[0].getName().equals( TYPE_NAME_STRING ) ) {
				methods[i].invoke( this, checkTransferTaskbundle( actions ) );

				// checkDisallowNac
			} else if ( !isCentralDevice &&
				methods[i].getName().equalsIgnoreCase( setterMethodActionDisallowNac ) &&
				(methods[i].getParameterTypes().length == 1) &&
				methods[i].getParameterTypes()[0].getName().equals( TYPE_NAME_BOOLEAN ) ) {
				methods[i].invoke( this, checkDisallowNac( actions ) );

				// checkReportHealth
			} else if ( isCentralDevice &&
				methods[i].getName().equalsIgnoreCase( setterMethodActionReportHealth ) &&
				(methods[i].getParameterTypes().length == 1) &&
				methods[i].getParameterTypes()[0].getName().equals( TYPE_NAME_STRING ) ) {
				// For central devices the health report value is read from the
				// disallow_network_access action key, the same key that checkDisallowNac reads for
				// non-central devices; the two settings share one stored action and are told apart
				// only by isCentralDevice.
				methods[i].invoke( this, checkReportHealth( actions ) );

				// checkDisallowSME
			} else if ( methods[i].getName().equalsIgnoreCase( setterMethodActionDisallowSME ) &&
				(methods[i].getParameterTypes().length == 1) &&
				methods[i].getParameterTypes()[0].getName().equals( TYPE_NAME_BOOLEAN ) ) {
				// The SME setter is filled from the document access action; unlike the save path,
				// this branch does not depend on whether the container is available.
				methods[i].invoke( this, checkDisallowDocs( actions ) );
			}
		}
	}

	/**
	 * Appends actions to be stored for all criterias of the complianceCriterias set
	 * 
	 * @param criteriaName
	 * @param crit
	 * @param isDalvavioContainerAvailable
	 * @param isCentralDevice
	 */
	protected void appendActionsForComplianceCritera( final String criteriaName,
														final ComplianceCriteria crit,
														final Boolean isDalvavioContainerAvailable,
														boolean isCentralDevice ) throws IllegalArgumentException,
		IllegalAccessException, InvocationTargetException {
		// Copies the action properties of one criteria from this object into crit. Each matching
		// getter overwrites or adds its action on crit; getters that do not exist are silently
		// skipped.
		Method[] methods;

		// available methods
		final String getterMethodActionDisallowEas = BOOLEAN_GETTER_PREFIX + criteriaName + ACTION_DISALLOW_EAS;
		// Boolean getters use the "is" prefix while String ones use "get", following the JavaBeans
		// naming of the properties.
		final String getterMethodActionDisallowNac = BOOLEAN_GETTER_PREFIX + criteriaName + ACTION_DISALLOW_NAC;
		final String getterMethodActionReportHealth = GETTER_PREFIX + criteriaName + ACTION_REPORT_HEALTH;
		final String getterMethodActionDisallowSME = BOOLEAN_GETTER_PREFIX + criteriaName + ACTION_DISALLOW_SME;
		final String getterMethodActionSendAdminMail = BOOLEAN_GETTER_PREFIX + criteriaName + ACTION_SEND_ADMIN_MAIL;
		final String getterMethodActionTransfertaskbundle = GETTER_PREFIX + criteriaName +
			ACTION_TRANSFER_TASKBUNDLE;

		methods = getClass().getDeclaredMethods();
		for ( int i = 0; i < methods.length; i++ ) {

			// check disallow email
			if ( methods[i].getName().equalsIgnoreCase( getterMethodActionDisallowEas ) &&
				(methods[i].getParameterTypes().length == 0) &&
				methods[i].getReturnType().getName().equalsIgnoreCase( TYPE_NAME_BOOLEAN ) ) {
				// The cast unboxes the getter's result; a primitive boolean getter never yields
				// null, which the boolean return type check ensures.
				final boolean value = (Boolean) methods[i].invoke( this );
				crit.setComplianceViolationAction( ComplianceCriteriaAction.disallow_eas_traffic,
					BooleanParser.parseStringNumber( value ),
					isCentralDevice );

				// check disallow network access
			} else if ( !isCentralDevice &&
				methods[i].getName().equalsIgnoreCase( getterMethodActionDisallowNac ) &&
				(methods[i].getParameterTypes().length == 0) &&
				methods[i].getReturnType().getName().equalsIgnoreCase( TYPE_NAME_BOOLEAN ) ) {
				final boolean value = (Boolean) methods[i].invoke( this );
				crit.setComplianceViolationAction( ComplianceCriteriaAction.disallow_network_access,
					BooleanParser.parseStringNumber( value ),
					isCentralDevice );

				// check report health
			} else if ( isCentralDevice &&
				methods[i].getName().equalsIgnoreCase( getterMethodActionReportHealth ) &&
				(methods[i].getParameterTypes().length == 0) &&
				methods[i].getReturnType().getName().equalsIgnoreCase( TYPE_NAME_STRING ) ) {
				final String value = (String) methods[i].invoke( this );
				// Health report is written under disallow_network_access on purpose: only one of
				// the NAC and report-health branches can run for a given isCentralDevice, so they
				// never overwrite each other.
				crit.setComplianceViolationAction( ComplianceCriteriaAction.disallow_network_access,
					value,
					isCentralDevice );

				// check disallow Documents (SME mode)
			} else if ( isDalvavioContainerAvailable &&
				methods[i].getName().equalsIgnoreCase( getterMethodActionDisallowSME ) &&
				(methods[i].getParameterTypes().length == 0) &&
				methods[i].getReturnType().getName().equalsIgnoreCase( TYPE_NAME_BOOLEAN ) ) {
				final boolean value = (Boolean) methods[i].invoke( this );
				crit.setComplianceViolationAction( ComplianceCriteriaAction.disallow_document_access,
					BooleanParser.parseStringNumber( value ),
					isCentralDevice );

				// check email admin
			} else if ( methods[i].getName().equalsIgnoreCase( getterMethodActionSendAdminMail ) &&
				(methods[i].getParameterTypes().length == 0) &&
				methods[i].getReturnType().getName().equalsIgnoreCase( TYPE_NAME_BOOLEAN ) ) {
				final boolean value = (Boolean) methods[i].invoke( this );
				crit.setComplianceViolationAction( ComplianceCriteriaAction.email_admin,
					BooleanParser.parseStringNumber( value ),
					isCentralDevice );

				// transfer taskbundle
			} else if ( methods[i].getName().equalsIgnoreCase( getterMethodActionTransfertaskbundle ) &&
				(methods[i].getParameterTypes().length == 0) &&
				methods[i].getReturnType().getName().equalsIgnoreCase( TYPE_NAME_STRING ) ) {
				String value = (String) methods[i].invoke( this );
				// An empty or null taskbundle name is stored as "---", the same marker used as the
				// field default and by checkTransferTaskbundle when no action exists, so "no
				// taskbundle" always persists as "---".
				if ( StringUtils.isEmpty( value ) ) {
					value = "---";
				}
				crit.setComplianceViolationAction( ComplianceCriteriaAction.transfer_taskbundle,
					value,
					isCentralDevice );
			}
		}
	}

	/**
	 * Checks set of actions for an action for a NAC flag
	 * 
	 * @param actions
	 * @return value for disallow NAC
	 */
	protected boolean checkDisallowNac( final Set<ComplianceViolationAction> actions ) {
		// Returns the first matching action's value; a set with several entries for the same key
		// gives whichever the set's iteration order reaches first. An empty set yields false.
		boolean value = false;

		for ( final ComplianceViolationAction action : actions ) {
			if ( ComplianceCriteriaAction.disallow_network_access.equals( action.getActionKey() ) ) {
				value = BooleanParser.isValueTrue( action.getValue() );
				break;
			}
		}
		return value;
	}

	/**
	 * Checks set of actions for an action for a Health Report Action
	 * 
	 * @param actions
	 * @return value for report health
	 */
	protected String checkReportHealth( final Set<ComplianceViolationAction> actions ) {
		// "0" is the default when no matching action is stored; a stored null value is returned as
		// null.
		String value = "0";

		for ( final ComplianceViolationAction action : actions ) {
			if ( ComplianceCriteriaAction.disallow_network_access.equals( action.getActionKey() ) ) {
				value = action.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Checks set of actions for an action for a document access flag
	 * 
	 * @param actions
	 * @return value for disallow SME
	 */
	protected boolean checkDisallowDocs( final Set<ComplianceViolationAction> actions ) {
		boolean value = false;

		for ( final ComplianceViolationAction action : actions ) {
			if ( ComplianceCriteriaAction.disallow_document_access.equals( action.getActionKey() ) ) {
				value = BooleanParser.isValueTrue( action.getValue() );
				break;
			}
		}
		return value;
	}

	/**
	 * Checks set of actions for an action for an EAS flag
	 * 
	 * @param actions
	 * @return value for disallow email
	 */
	protected boolean checkDisallowEasTraffic( final Set<ComplianceViolationAction> actions ) {
		boolean value = false;

		for ( final ComplianceViolationAction action : actions ) {
			if ( ComplianceCriteriaAction.disallow_eas_traffic.equals( action.getActionKey() ) ) {
				value = BooleanParser.isValueTrue( action.getValue() );
				break;
			}
		}
		return value;
	}

	/**
	 * Checks set of actions for an action for send administrator email
	 * 
	 * @param actions
	 * @return value for email admin
	 */
	protected boolean checkSendAdminMail( final Set<ComplianceViolationAction> actions ) {
		boolean value = false;
		for ( final ComplianceViolationAction action : actions ) {
			if ( ComplianceCriteriaAction.email_admin.equals( action.getActionKey() ) ) {
				value = BooleanParser.isValueTrue( action.getValue() );
				break;
			}
		}
		return value;
	}

	/**
	 * Checks set of actions for an action for taskbundle transfer
	 * 
	 * @param actions
	 * @return transfer taskbundle string
	 */
	protected String checkTransferTaskbundle( final Set<ComplianceViolationAction> actions ) {
		// A stored action whose value is null is returned as null, not "---".
		String value = "---";

		for ( final ComplianceViolationAction action : actions ) {
			if ( ComplianceCriteriaAction.transfer_taskbundle.equals( action.getActionKey() ) ) {
				value = action.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Adds a compliance criteria to the given set of criterias
	 * 
	 * @param crit
	 * @param crits
	 * @return the extended criteria set
	 */
	protected ComplianceCriteria[] appendCriteria( final ComplianceCriteria crit,
													final ComplianceCriteria[] crits ) {

		// Builds a new array one element longer; the input array is left unchanged and crits must
		// not be null. E.g. a length 2 array yields length 3 with crit at index 2.
		final ComplianceCriteria[] tmp = new ComplianceCriteria[crits.length + 1];
		System.arraycopy( crits, 0, tmp, 0, crits.length );
		tmp[tmp.length - 1] = crit;
		return tmp;
	}

	/**
	 * Adds the action key and value for disallow network access
	 * 
	 * @param crit
	 * @param isEnabled
	 */
	protected void appendDisallowNacAction( final ComplianceCriteria crit, final boolean isEnabled ) {
		// The ternary is equivalent to parseStringNumber(isEnabled).
		apppendComplianceViolationAction( crit,
			isEnabled ? BooleanParser.parseStringNumber( true ) : BooleanParser.parseStringNumber( false ),
			ComplianceCriteriaAction.disallow_network_access );
	}

	/**
	 * Adds the action key and value for disallow documents
	 * 
	 * @param crit
	 * @param isEnabled
	 */
	protected void appendDisallowSMEAction( final ComplianceCriteria crit, final boolean isEnabled ) {
		apppendComplianceViolationAction( crit,
			isEnabled ? BooleanParser.parseStringNumber( true ) : BooleanParser.parseStringNumber( false ),
			ComplianceCriteriaAction.disallow_document_access );
	}

	/**
	 * Adds the action key and value for disallow email
	 * 
	 * @param crit
	 * @param isEnabled
	 */
	protected void appendDisallowEasAction( final ComplianceCriteria crit, final boolean isEnabled ) {
		apppendComplianceViolationAction( crit,
			isEnabled ? BooleanParser.parseStringNumber( true ) : BooleanParser.parseStringNumber( false ),
			ComplianceCriteriaAction.disallow_eas_traffic );
	}

	/**
	 * Adds the action key and value for administrator email sending on compliance violation
	 * 
	 * @param crit
	 * @param isEnabled
	 */
	protected void appendSendAdminMailAction( final ComplianceCriteria crit, final boolean isEnabled ) {
		apppendComplianceViolationAction( crit,
			isEnabled ? BooleanParser.parseStringNumber( true ) : BooleanParser.parseStringNumber( false ),
			ComplianceCriteriaAction.email_admin );
	}

	/**
	 * Adds the action key and value tansfering a taskbundle on compliance violation
	 * 
	 * @param crit
	 * @param value
	 */
	protected void appendTransferTaskbundleAction( final ComplianceCriteria crit, final String value ) {
		apppendComplianceViolationAction( crit, value, ComplianceCriteriaAction.transfer_taskbundle );
	}

	/**
	 * Generic method to add a compliance violation action
	 * 
	 * @param crit
	 * @param value
	 * @param action
	 */
	protected void apppendComplianceViolationAction( final ComplianceCriteria crit,
														final String value,
														final ComplianceCriteriaAction action ) {

		// Updates the value in place when crit already holds an action with this key, so a
		// criteria holds at most one action per key; otherwise a new action is added.
		boolean foundAction = false;

		// get existing actions for current criteria
		Set<ComplianceViolationAction> actions = crit.getComplianceViolationActions();

		// set new action value if present
		if ( actions != null ) {
			for ( final ComplianceViolationAction tmpAction : actions ) {
				if ( action.equals( tmpAction.getActionKey() ) ) {
					tmpAction.setValue( value );
					foundAction = true;
					break;
				}
			}
			// or create new action set
		} else {
			// A criteria without an action set gets a fresh one, which is written back to crit at
			// the end.
			actions = new HashSet<ComplianceViolationAction>();
		}

		// append action to set if new
		if ( !foundAction ) {
			final ComplianceViolationAction cva = new ComplianceViolationAction();
			cva.setActionKey( action );
			cva.setValue( value );
			actions.add( cva );
		}

		// Writing the set back is needed for the newly created set; for an existing set it stores
		// the same instance again.
		crit.setComplianceViolationActions( actions );
	}

	/**
	 * @return the appListMode
	 */
	public ComplianceCriteriaType getAppListMode() {
		return appListMode;
	}

	/**
	 * @param appListMode
	 *            the appListMode to set
	 */
	public void setAppListMode( final ComplianceCriteriaType appListMode ) {
		this.appListMode = appListMode;
	}

	/**
	 * @return value for disallow email
	 */
	public boolean isAppListActionDisallowEas() {
		return appListActionDisallowEas;
	}

	/**
	 * @param appListActionDisallowEas
	 *            the appListActionDisallowEas to set
	 * 
	 */
	public void setAppListActionDisallowEas( final boolean appListActionDisallowEas ) {
		this.appListActionDisallowEas = appListActionDisallowEas;
	}

	/**
	 * @return the appListActionSendAdminMail
	 */
	public boolean isAppListActionSendAdminMail() {
		return appListActionSendAdminMail;
	}

	/**
	 * @param appListActionSendAdminMail
	 *            the appListActionSendAdminMail to set
	 */
	public void setAppListActionSendAdminMail( final boolean appListActionSendAdminMail ) {
		this.appListActionSendAdminMail = appListActionSendAdminMail;
	}

	/**
	 * @return the appListActionTransferTaskbundle
	 */
	public String getAppListActionTransferTaskbundle() {
		return appListActionTransferTaskbundle;
	}

	/**
	 * @param appListActionTransferTaskbundle
	 *            the appListActionTransferTaskbundle to set
	 */
	public void setAppListActionTransferTaskbundle( final String appListActionTransferTaskbundle ) {
		this.appListActionTransferTaskbundle = appListActionTransferTaskbundle;
	}

	/**
	 * @return the appListActionDisallowNac
	 */
	public boolean isAppListActionDisallowNac() {
		return appListActionDisallowNac;
	}

	/**
	 * @param appListActionDisallowNac
	 *            the appListActionDisallowNac to set
	 */
	public void setAppListActionDisallowNac( final boolean appListActionDisallowNac ) {
		this.appListActionDisallowNac = appListActionDisallowNac;
	}

	/**
	 * @return value for disallow SME
	 */
	public boolean isAppListActionDisallowSME() {
		return appListActionDisallowSME;
	}

	/**
	 * @param appListActionDisallowSME
	 *            the appListActionDisallowSME to set
	 */
	public void setAppListActionDisallowSME( final boolean appListActionDisallowSME ) {
		this.appListActionDisallowSME = appListActionDisallowSME;
	}

	/**
	 * @return the appList
	 */
	public AppReputation getAppList() {
		return appList;
	}

	/**
	 * @param appList
	 *            the appList to set
	 */
	public void setAppList( final AppReputation appList ) {
		this.appList = appList;
	}

	/**
	 * @return the appListActionReportHealth
	 */
	public String getAppListActionReportHealth() {
		return appListActionReportHealth;
	}

	/**
	 * @param appListActionReportHealth
	 *            the appListActionReportHealth to set
	 */
	public void setAppListActionReportHealth( final String appListActionReportHealth ) {
		this.appListActionReportHealth = appListActionReportHealth;
	}
}
