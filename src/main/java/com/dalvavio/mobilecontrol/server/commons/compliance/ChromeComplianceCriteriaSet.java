/*
 * Holds the Chrome compliance criteria as flat fields (a value plus report-health, admin-mail,
 * task-bundle and type settings per criterion) and moves them to and from a ComplianceCriteriaSet.
 * initCriteria is fed one stored criterion at a time, copies its value or app reputation into the
 * matching field, and then recomputes the inherited app-list fields, picking the whitelist
 * whenever one is set and the blacklist otherwise. saveCriterias goes the other way: it splits the
 * inherited app list back into the blacklist or whitelist fields, writes the fields into the set's
 * Chrome criteria, creates any criterion that is missing, and finally checks that the minimum
 * version does not exceed the maximum. The shared "---" string marks both an unset task bundle and
 * an unset version bound.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.exception.MinMaxOsInconsistentException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.HashSet;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * The inherited appList, appListMode, appListActionSendAdminMail and
 * appListActionTransferTaskbundle fields are the state that initCriteria fills and saveCriterias
 * reads back, so both methods depend on them being kept in step.
 */
public class ChromeComplianceCriteriaSet extends PlatformComplianceCriteriaSet
{
	/**
	 * Each key string equals the prefix of one criterion's field group below, for example
	 * "minVersion" for minVersionActionSendAdminMail and minVersionActionTransferTaskbundle. The
	 * strings are passed to the inherited action helpers, which declare
	 * ReflectiveOperationException.
	 */
	private static final String WHITELISTED_APP_REPUTATION = "whitelistedAppReputation";
	private static final String MANDATORY_APP_REPUTATION = "mandatoryAppReputation";
	private static final String BLACKLISTED_APP_REPUTATION = "blacklistedAppReputation";
	/**
	 * The constant's name differs, but its value matches the nonStoreAppsAllowed field prefix,
	 * like the other keys.
	 */
	private static final String NONSTORE_APPS = "nonStoreAppsAllowed";
	private static final String MAX_EXTENSION_SYNC_GAP = "maxExtensionSyncGap";
	private static final String MIN_EXTENSION_VERSION = "minExtensionVersion";
	private static final String MAX_VERSION = "maxVersion";
	private static final String MIN_VERSION = "minVersion";
	private static final String MANAGED = "managed";
	private static final String POLICY_INTEGRITY = "policyIntegrity";
	/**
	 * Package-visible marker used as the default task bundle of every criterion, and also as the
	 * "no bound set" value for minVersion and maxVersion in the constructor and in the min/max
	 * check.
	 */
	static final String DEFAULT_TRANSFER_TASKBUNDLE = "---";
	// chrome compliance criterias
	private String managed;
	/**
	 * The managed group has report-health, admin-mail and type settings but, unlike the other
	 * criteria, no task-bundle field.
	 */
	private boolean managedActionSendAdminMail;
	private String managedActionReportHealth;
	/**
	 * Each Type field starts at the enum constant of its own criterion. Code in this class reads
	 * or changes these fields only through the accessors.
	 */
	private ComplianceCriteriaType managedType = ComplianceCriteriaType.general_managed;
	/**
	 * Like managed, this is set to the true string by the constructor and by initCriteria,
	 * whatever value the stored criterion carries.
	 */
	private String policyIntegrity;
	private String policyIntegrityActionReportHealth;
	private boolean policyIntegrityActionSendAdminMail;
	private String policyIntegrityActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType policyIntegrityType = ComplianceCriteriaType.general_policy_integrity;
	/**
	 * This field has no default. It stays null until initCriteria or the setter fills it, and
	 * saveCriterias then writes that null as the criterion value.
	 */
	private String minExtensionVersion;
	private String minExtensionVersionActionReportHealth;
	private boolean minExtensionVersionActionSendAdminMail;
	private String minExtensionVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType minExtensionVersionType = ComplianceCriteriaType.chrome_min_extension_version;
	/**
	 * minVersion and maxVersion hold version strings, or "---" for no bound. They are compared
	 * only at the end of saveCriterias, and only when both are real values.
	 */
	private String minVersion;
	private String minVersionActionReportHealth;
	private boolean minVersionActionSendAdminMail;
	private String minVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType minVersionType = ComplianceCriteriaType.general_min_osversion;
	private String maxVersion;
	private String maxVersionActionReportHealth;
	private boolean maxVersionActionSendAdminMail;
	private String maxVersionActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType maxVersionType = ComplianceCriteriaType.general_max_osversion;
	/**
	 * Kept as a string. It defaults to "-1" and is stored and written back without being parsed
	 * here.
	 */
	private String maxExtensionSyncGap;
	private String maxExtensionSyncGapActionReportHealth;
	private boolean maxExtensionSyncGapActionSendAdminMail;
	private String maxExtensionSyncGapActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType maxExtensionSyncGapType = ComplianceCriteriaType.chrome_max_extension_sync_gap;
    /**
     * Boolean kept in the string form produced by BooleanParser.parseStringNumber. The constructor
     * sets it to the true form.
     */
    private String nonStoreAppsAllowed;
    private String nonStoreAppsAllowedActionReportHealth;
    private boolean nonStoreAppsAllowedActionSendAdminMail;
    private String nonStoreAppsAllowedActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
    private ComplianceCriteriaType nonStoreAppsAllowedType = ComplianceCriteriaType.general_nonstore_apps_allowed;

	/**
	 * At the start of saveCriterias, the blacklist and whitelist reputations and their admin-mail
	 * and task-bundle settings are overwritten from the inherited app list, so values set on them
	 * directly are replaced then.
	 */
	private AppReputation blacklistedAppReputation;
	private String blacklistedAppReputationActionReportHealth;
	private boolean blacklistedAppReputationActionSendAdminMail;
	private String blacklistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType blacklistedAppReputationType = ComplianceCriteriaType.general_blacklisted_apps;
	private AppReputation whitelistedAppReputation;
	private String whitelistedAppReputationActionReportHealth;
	private boolean whitelistedAppReputationActionSendAdminMail;
	private String whitelistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;
	private ComplianceCriteriaType whitelistedAppReputationType = ComplianceCriteriaType.general_whitelisted_apps;
	/**
	 * The mandatory list is not folded into the inherited app list: it is read from and written to
	 * its own criterion only. Its task-bundle default is the same "---" literal as the constant.
	 */
	private AppReputation mandatoryAppReputation;
	private String mandatoryAppReputationActionReportHealth;
	private boolean mandatoryAppReputationActionSendAdminMail;
	private String mandatoryAppReputationActionTransferTaskbundle = "---";
	private ComplianceCriteriaType mandatoryAppReputationType = ComplianceCriteriaType.general_mandatory_apps;

	public ChromeComplianceCriteriaSet()
	{
        /**
         * sets the default values of complaince criterias for chrome
         */

        managed = BooleanParser.parseStringNumber( true );
        // Both version bounds start at the "---" marker, so a fresh instance passes the min/max
        // check in saveCriterias without anything being compared.
        minVersion = DEFAULT_TRANSFER_TASKBUNDLE;
        maxVersion = DEFAULT_TRANSFER_TASKBUNDLE;
		// Default sync gap. The value is only stored and passed through in this class.
		maxExtensionSyncGap = "-1";
		// Clearing the inherited app list and all three reputations means a fresh instance carries
		// no app rules until initCriteria or the setters supply them.
		appList = null;
        nonStoreAppsAllowed = BooleanParser.parseStringNumber( true );
        blacklistedAppReputation = null;
        whitelistedAppReputation = null;
        mandatoryAppReputation = null;
        policyIntegrity = BooleanParser.parseStringNumber( true );
	}
	
	/**
	 * Called once per stored criterion. The key selects which field receives the value, and the
	 * key name is passed with the criterion's violation actions to
	 * checkActionsForComplianceCriteria. A key not listed leaves every field unchanged but still
	 * triggers the app-list recomputation at the end. Running it for every criterion of a set
	 * before saveCriterias is what loads the inherited app list that saveCriterias later reads.
	 */
	@Override
	public void initCriteria( ComplianceCriteria crit, boolean isCentral ) throws ReflectiveOperationException
	{
		// This test stands apart from the else-if chain below, so a managed criterion is also
		// tested against that chain. The chain's keys all differ from it, so no second branch
		// runs.
		if ( ComplianceCriteriaType.general_managed.equals( crit.getCriteriaKey() ) )
		{
		    // The stored value is not read: managed is always reset to the true string here.
		    managed = BooleanParser.parseStringNumber( true );
		    checkActionsForComplianceCriteria( MANAGED, crit.getComplianceViolationActions(), isCentral );
		}

		if ( ComplianceCriteriaType.general_policy_integrity.equals( crit.getCriteriaKey() ) )
        {
            // The stored value is ignored here as well, and the field is reset to the true string.
            policyIntegrity = BooleanParser.parseStringNumber( true );
            checkActionsForComplianceCriteria( POLICY_INTEGRITY, crit.getComplianceViolationActions(), isCentral );
        }

		else if ( ComplianceCriteriaType.chrome_min_extension_version.equals( crit.getCriteriaKey() ) )
		{
			// The value is copied as stored, and null is accepted.
			minExtensionVersion = crit.getValue();
			checkActionsForComplianceCriteria( MIN_EXTENSION_VERSION, crit.getComplianceViolationActions(), isCentral );
		}

		else if ( ComplianceCriteriaType.general_min_osversion.equals( crit.getCriteriaKey() ) )
		{
			minVersion = crit.getValue();
			checkActionsForComplianceCriteria( MIN_VERSION, crit.getComplianceViolationActions(), isCentral );
		}

		else if ( ComplianceCriteriaType.general_max_osversion.equals( crit.getCriteriaKey() ) )
		{
			maxVersion = crit.getValue();
			checkActionsForComplianceCriteria( MAX_VERSION, crit.getComplianceViolationActions(), isCentral );
		}

		else if (ComplianceCriteriaType.chrome_max_extension_sync_gap.equals( crit.getCriteriaKey() ) )
		{
			maxExtensionSyncGap = crit.getValue();
			checkActionsForComplianceCriteria( MAX_EXTENSION_SYNC_GAP, crit.getComplianceViolationActions(), isCentral );
		}
        else if (ComplianceCriteriaType.general_nonstore_apps_allowed.equals( crit.getCriteriaKey() ) )
        {
            nonStoreAppsAllowed = crit.getValue();
            checkActionsForComplianceCriteria( NONSTORE_APPS, crit.getComplianceViolationActions(), isCentral );
        }

		else if ( ComplianceCriteriaType.general_blacklisted_apps.equals( crit.getCriteriaKey() ) )
		{
			// For reputation criteria the actions are checked before the reputation is copied. A
			// null reputation on the criterion clears the field.
			checkActionsForComplianceCriteria( BLACKLISTED_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral );
			blacklistedAppReputation = crit.getAppReputation();
		}

		else if ( ComplianceCriteriaType.general_mandatory_apps.equals( crit.getCriteriaKey() ) )
		{
			checkActionsForComplianceCriteria( MANDATORY_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral );
			mandatoryAppReputation = crit.getAppReputation();
		}

		else if ( ComplianceCriteriaType.general_whitelisted_apps.equals( crit.getCriteriaKey() ) )
		{
			checkActionsForComplianceCriteria( WHITELISTED_APP_REPUTATION, crit.getComplianceViolationActions(), isCentral );
			whitelistedAppReputation = crit.getAppReputation();
		}

		// This runs after every call, whatever the key, so the app-list fields always follow the
		// current reputations. Example: after a blacklist criterion with reputation R1, the list
		// is R1 in blacklist mode. Once a whitelist criterion with R2 arrives, the list becomes R2
		// in whitelist mode, and it stays there even if the blacklist criterion is fed later. A
		// whitelist criterion with a null reputation falls back to blacklist mode.
		if( whitelistedAppReputation != null )
		{
			appListMode = ComplianceCriteriaType.general_whitelisted_apps;
			appList = whitelistedAppReputation;
			// Only the admin-mail and task-bundle settings travel with the list. The report-health
			// setting is not copied.
			appListActionSendAdminMail = whitelistedAppReputationActionSendAdminMail;
			appListActionTransferTaskbundle = whitelistedAppReputationActionTransferTaskbundle;
		}
		else
		{
			// Blacklist mode is also chosen when neither list is set, which leaves appList null.
			appListMode = ComplianceCriteriaType.general_blacklisted_apps;
			appList = blacklistedAppReputation;
			appListActionSendAdminMail = blacklistedAppReputationActionSendAdminMail;
			appListActionTransferTaskbundle = blacklistedAppReputationActionTransferTaskbundle;
		}

	}

	/**
	 * Stores the entered citeria values into the given {@code ComplianceCriteriaSet}.
	 * 
	 * 
	 * A <code>MinMaxOsInconsistentException</code> is thrownm if the entered min- and max
	 * OS-values are inconsistent.
	 * 
     * @param complianceCriteriaSet
     *            the compliance criteria set.
     * @param isContainerAvailable
     * 			  whether or not the container is available for the selected apps
     *            
	 * @throws ReflectiveOperationException 
	 */
	@Override
	public void saveCriterias( ComplianceCriteriaSet complianceCriteriaSet,
	                           Boolean isContainerAvailable,
	                           Boolean isSmSecAvailable,
	                           boolean isCentral ) throws ReflectiveOperationException, InconsistentComplianceSettingException
	{
		// One flag per criterion records whether the set already holds a Chrome criterion of that
		// key. Any flag still false after the loop causes a new criterion to be created.
		boolean foundManaged = false;
		boolean foundMinExtensionVersion = false;
		boolean foundMinVersion = false;
		boolean foundMaxVersion = false;
		boolean foundMaxExtensionSyncGap = false;
		boolean foundNonStoreApps = false;
		boolean foundBlacklistedApps = false;
		boolean foundWhitelistedApps = false;
		boolean foundMandatoryApps = false;
		boolean foundPolicyIntegrity = false;

		/**
		 * clear app reputations and take them from the current app list
		 */
		blacklistedAppReputationActionSendAdminMail = false;
		blacklistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

		whitelistedAppReputationActionSendAdminMail = false;
		whitelistedAppReputationActionTransferTaskbundle = DEFAULT_TRANSFER_TASKBUNDLE;

		// The blacklist and whitelist are rebuilt from the inherited app list, so whatever
		// initCriteria or the setters left in these fields is dropped first.
		blacklistedAppReputation = null;
		whitelistedAppReputation = null;

		// Only blacklist mode restores the blacklist. Any other mode, including a null
		// appListMode, takes the whitelist branch.
		if( ComplianceCriteriaType.general_blacklisted_apps.equals( appListMode ) )
		{
			blacklistedAppReputation = appList;
			blacklistedAppReputationActionSendAdminMail = appListActionSendAdminMail;
			blacklistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
		}
		else
		{
			whitelistedAppReputation = appList;
			whitelistedAppReputationActionSendAdminMail = appListActionSendAdminMail;
			// With no list in whitelist mode, the task bundle is kept on the blacklist field
			// instead, while the admin-mail flag still goes to the whitelist. Example: mode
			// whitelist, appList null, bundle "X" gives blacklist bundle "X" and whitelist bundle
			// "---".
			if( whitelistedAppReputation == null )
			{
				blacklistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
			}
			else
			{
				whitelistedAppReputationActionTransferTaskbundle = appListActionTransferTaskbundle;
			}
		}

		// A null collection is replaced by an empty set. The loop then runs zero times and every
		// criterion is created below.
		if( complianceCriteriaSet.getComplianceCriterias() == null )
		{
			complianceCriteriaSet.setComplianceCriterias( new HashSet<>() );
		}

		for( ComplianceCriteria crit : complianceCriteriaSet.getComplianceCriterias() )
		{
			// Criteria of other platforms in the same set are left unchanged.
			if( !OsPlatform.chrome.equals( crit.getPlatform() ) )
			{
				continue;
			}

			// Every matching Chrome criterion is updated, so duplicates of a key all receive the
			// same value and no further one is added. This test also stands apart from the else-if
			// chain that follows.
			if( ComplianceCriteriaType.general_managed.equals( crit.getCriteriaKey() ) )
			{
				foundManaged = true;

				// The constant true string is written, not the managed field, so a value given to
				// setManaged does not reach the saved criterion.
				crit.setValue( BooleanParser.parseStringNumber( true ) );
				appendActionsForComplianceCritera( MANAGED, crit, isContainerAvailable, isCentral );
			}

			if( ComplianceCriteriaType.general_policy_integrity.equals( crit.getCriteriaKey() ) )
            {
                foundPolicyIntegrity = true;

                // This is likewise written as the true string, independent of the policyIntegrity
                // field.
                crit.setValue( BooleanParser.parseStringNumber( true ) );
                appendActionsForComplianceCritera( POLICY_INTEGRITY, crit, isContainerAvailable, isCentral );
            }

			else if( ComplianceCriteriaType.chrome_min_extension_version.equals( crit.getCriteriaKey() ) )
			{
				foundMinExtensionVersion = true;

				// A minExtensionVersion that was never set is written as a null value.
				crit.setValue( minExtensionVersion );
				appendActionsForComplianceCritera( MIN_EXTENSION_VERSION, crit, isContainerAvailable, isCentral );
			}

			else if( ComplianceCriteriaType.chrome_max_extension_sync_gap.equals( crit.getCriteriaKey() ) )
			{
				foundMaxExtensionSyncGap = true;

				// Written as the raw string, so the default "-1" is stored as is.
				crit.setValue( maxExtensionSyncGap );
				appendActionsForComplianceCritera( MAX_EXTENSION_SYNC_GAP, crit, isContainerAvailable, isCentral );
			}

			else if( ComplianceCriteriaType.general_min_osversion.equals( crit.getCriteriaKey() ) )
			{
				foundMinVersion = true;

				// A "---" bound is written into the criterion unchanged. Only the final check
				// treats it as unset.
				crit.setValue( minVersion );
				appendActionsForComplianceCritera( MIN_VERSION, crit, isContainerAvailable, isCentral );
			}

			else if( ComplianceCriteriaType.general_max_osversion.equals( crit.getCriteriaKey() ) )
			{
				foundMaxVersion = true;

				crit.setValue( maxVersion );
				appendActionsForComplianceCritera( MAX_VERSION, crit, isContainerAvailable, isCentral );
			}
            else if( ComplianceCriteriaType.general_nonstore_apps_allowed.equals( crit.getCriteriaKey() ) )
            {
                foundNonStoreApps = true;

                crit.setValue( nonStoreAppsAllowed );
                appendActionsForComplianceCritera( NONSTORE_APPS, crit, isContainerAvailable, isCentral );
            }

			else if( ComplianceCriteriaType.general_blacklisted_apps.equals( crit.getCriteriaKey() ) )
			{
				foundBlacklistedApps = true;
				// Reputation criteria carry their data in the AppReputation, so the plain value is
				// cleared.
				crit.setValue( null );

				appendActionsForComplianceCritera( BLACKLISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral );

				// Set after the actions are appended, the same order the creation path below uses.
				// A null reputation is stored when the list is empty.
				crit.setAppReputation( blacklistedAppReputation );
			}

			else if( ComplianceCriteriaType.general_mandatory_apps.equals( crit.getCriteriaKey() ) )
			{
				foundMandatoryApps = true;
				crit.setValue( null );

				appendActionsForComplianceCritera( MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral );

				crit.setAppReputation( mandatoryAppReputation );
			}

			else if( ComplianceCriteriaType.general_whitelisted_apps.equals( crit.getCriteriaKey() ) )
			{
				foundWhitelistedApps = true;
				crit.setValue( null );

				appendActionsForComplianceCritera( WHITELISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral );

				crit.setAppReputation( whitelistedAppReputation );
			}
		}

		// Missing criteria are created only after the loop, so the collection is not changed while
		// it is being iterated.
		if( !foundManaged )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.general_managed );
			crit.setPlatform( OsPlatform.chrome );
			crit.setValue( BooleanParser.parseStringNumber( true ) );
			appendActionsForComplianceCritera( MANAGED, crit, isContainerAvailable, isCentral );

			// Each created criterion gets the same platform, value and actions that an existing
			// one would have received in the loop.
			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		if( !foundPolicyIntegrity )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.general_policy_integrity );
			crit.setPlatform( OsPlatform.chrome );
			crit.setValue( BooleanParser.parseStringNumber( true ) );
			appendActionsForComplianceCritera( POLICY_INTEGRITY, crit, isContainerAvailable, isCentral );

			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		if( !foundMinExtensionVersion )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.chrome_min_extension_version );
			crit.setPlatform( OsPlatform.chrome );
			crit.setValue( minExtensionVersion );
			appendActionsForComplianceCritera( MIN_EXTENSION_VERSION, crit, isContainerAvailable, isCentral );

			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		if( !foundMinVersion )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.general_min_osversion );
			crit.setPlatform( OsPlatform.chrome );
			crit.setValue( minVersion );
			appendActionsForComplianceCritera( MIN_VERSION, crit, isContainerAvailable, isCentral );

			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		if( !foundMaxVersion )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.general_max_osversion );
			crit.setPlatform( OsPlatform.chrome );
			crit.setValue( maxVersion );
			appendActionsForComplianceCritera( MAX_VERSION, crit, isContainerAvailable, isCentral );

			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		if( !foundMaxExtensionSyncGap )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.chrome_max_extension_sync_gap );
			crit.setPlatform( OsPlatform.chrome );
			crit.setValue( maxExtensionSyncGap );
			appendActionsForComplianceCritera( MAX_EXTENSION_SYNC_GAP, crit, isContainerAvailable, isCentral );

			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		if( !foundNonStoreApps )
        {
		    ComplianceCriteria crit = new ComplianceCriteria();
            crit.setCriteriaKey( ComplianceCriteriaType.general_nonstore_apps_allowed );
            crit.setPlatform( OsPlatform.chrome );
            crit.setValue( nonStoreAppsAllowed );
            appendActionsForComplianceCritera( NONSTORE_APPS, crit, isContainerAvailable, isCentral );

            complianceCriteriaSet.addComplianceCritieria( crit );
        }

		// Reputation criteria created here get the null value, the actions and their AppReputation.
		if( !foundBlacklistedApps )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.general_blacklisted_apps );
			crit.setPlatform( OsPlatform.chrome );
			crit.setValue( null );
			appendActionsForComplianceCritera( BLACKLISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral );
			crit.setAppReputation( blacklistedAppReputation );

			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		if( !foundWhitelistedApps )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.general_whitelisted_apps );
			crit.setPlatform( OsPlatform.chrome );
			crit.setValue( null );
			appendActionsForComplianceCritera( WHITELISTED_APP_REPUTATION, crit, isContainerAvailable, isCentral );
			crit.setAppReputation( whitelistedAppReputation );

			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		// The mandatory criterion is created from its own field, independent of the app-list mode.
		if( !foundMandatoryApps )
		{
			ComplianceCriteria crit = new ComplianceCriteria();
			crit.setCriteriaKey( ComplianceCriteriaType.general_mandatory_apps );
			crit.setValue( null );
			crit.setPlatform( OsPlatform.chrome );
			appendActionsForComplianceCritera( MANDATORY_APP_REPUTATION, crit, isContainerAvailable, isCentral );
			crit.setAppReputation( mandatoryAppReputation );

			complianceCriteriaSet.addComplianceCritieria( crit );
		}

		// The bounds are compared only when both hold a real version. A null or "---" on either
		// side skips the check.
		if( !( minVersion == null || DEFAULT_TRANSFER_TASKBUNDLE.equals( minVersion ) ) &&
			!( maxVersion == null || DEFAULT_TRANSFER_TASKBUNDLE.equals( maxVersion ) ) )
		{
			// DefaultArtifactVersion compares version parts numerically. For example, min "9.0"
			// against max "10.1" compares 9 with 10 and passes, where a plain string comparison
			// would put "9.0" after "10.1". Equal versions also pass, since only a result above
			// zero throws.
			DefaultArtifactVersion max = new DefaultArtifactVersion( maxVersion );
			DefaultArtifactVersion min = new DefaultArtifactVersion( minVersion );

			if( min.compareTo( max ) > 0 )
			{
				// Thrown after the criteria have already been written into the set, so the
				// caller's set holds the inconsistent values when this is raised.
				throw new MinMaxOsInconsistentException( "min os and max os compliance settings are inconsistent", OsPlatform.chrome );
			}
		}
	}

	public String getManaged()
	{
		return managed;
	}

	public void setManaged( String managed )
	{
		this.managed = managed;
	}

    /**
     * This is the true string after construction or initCriteria unless the setter changed it. The
     * saved criterion is written as true either way.
     */
    public String getPolicyIntegrity()
    {
        return policyIntegrity;
    }

    public void setPolicyIntegrity( String policyIntegrity )
    {
        this.policyIntegrity = policyIntegrity;
    }

	public String getMinExtensionVersion()
	{
		return minExtensionVersion;
	}

	public void setMinExtensionVersion( String minExtensionVersion )
	{
		this.minExtensionVersion = minExtensionVersion;
	}

	/**
	 * Returns "---" when no minimum is set, which saveCriterias treats the same as null.
	 */
	public String getMinVersion()
	{
		return minVersion;
	}

	/**
	 * A value set here is checked against maxVersion only when saveCriterias runs, not on
	 * assignment.
	 */
	public void setMinVersion( String minVersion )
	{
		this.minVersion = minVersion;
	}

	public String getMinExtensionVersionActionReportHealth()
	{
		return minExtensionVersionActionReportHealth;
	}

	public void setMinExtensionVersionActionReportHealth( String minExtensionVersionActionReportHealth )
	{
		this.minExtensionVersionActionReportHealth = minExtensionVersionActionReportHealth;
	}

	public boolean isMinExtensionVersionActionSendAdminMail()
	{
		return minExtensionVersionActionSendAdminMail;
	}

	public void setMinExtensionVersionActionSendAdminMail( boolean minExtensionVersionActionSendAdminMail )
	{
		this.minExtensionVersionActionSendAdminMail = minExtensionVersionActionSendAdminMail;
	}

	public String getMinExtensionVersionActionTransferTaskbundle()
	{
		return minExtensionVersionActionTransferTaskbundle;
	}

	public void setMinExtensionVersionActionTransferTaskbundle( String minExtensionVersionActionTransferTaskbundle )
	{
		this.minExtensionVersionActionTransferTaskbundle = minExtensionVersionActionTransferTaskbundle;
	}

	public ComplianceCriteriaType getMinExtensionVersionType()
	{
		return minExtensionVersionType;
	}

	public void setMinExtensionVersionType( ComplianceCriteriaType minExtensionVersionType )
	{
		this.minExtensionVersionType = minExtensionVersionType;
	}

	/**
	 * Returns "-1" unless initCriteria or the setter replaced it.
	 */
	public String getMaxExtensionSyncGap()
	{
		return maxExtensionSyncGap;
	}

	public void setMaxExtensionSyncGap( String maxExtensionSyncGap )
	{
		this.maxExtensionSyncGap = maxExtensionSyncGap;
	}

	public boolean isMinVersionActionSendAdminMail()
	{
		return minVersionActionSendAdminMail;
	}

	public void setMinVersionActionSendAdminMail( boolean minVersionActionSendAdminMail )
	{
		this.minVersionActionSendAdminMail = minVersionActionSendAdminMail;
	}

	public boolean isMaxExtensionSyncGapActionSendAdminMail()
	{
		return maxExtensionSyncGapActionSendAdminMail;
	}

	public void setMaxExtensionSyncGapActionSendAdminMail( boolean maxExtensionSyncGapActionSendAdminMail )
	{
		this.maxExtensionSyncGapActionSendAdminMail = maxExtensionSyncGapActionSendAdminMail;
	}

	public boolean isManagedActionSendAdminMail()
	{
		return managedActionSendAdminMail;
	}

	public void setManagedActionSendAdminMail( boolean managedActionSendAdminMail )
	{
		this.managedActionSendAdminMail = managedActionSendAdminMail;
	}

    public boolean isPolicyIntegrityActionSendAdminMail()
    {
        return policyIntegrityActionSendAdminMail;
    }

    public void setPolicyIntegrityActionSendAdminMail( boolean policyIntegrityActionSendAdminMail )
    {
        this.policyIntegrityActionSendAdminMail = policyIntegrityActionSendAdminMail;
    }

	public String getMaxExtensionSyncGapActionTransferTaskbundle()
	{
		return maxExtensionSyncGapActionTransferTaskbundle;
	}

	public void setMaxExtensionSyncGapActionTransferTaskbundle( String maxExtensionSyncGapActionTransferTaskbundle )
	{
		this.maxExtensionSyncGapActionTransferTaskbundle = maxExtensionSyncGapActionTransferTaskbundle;
	}

	public String getMinVersionActionTransferTaskbundle()
	{
		return minVersionActionTransferTaskbundle;
	}

	public void setMinVersionActionTransferTaskbundle( String minVersionActionTransferTaskbundle )
	{
		this.minVersionActionTransferTaskbundle = minVersionActionTransferTaskbundle;
	}

	/**
	 * Returns "---" when no maximum is set, which skips the min/max comparison.
	 */
	public String getMaxVersion()
	{
		return maxVersion;
	}

	public void setMaxVersion( String maxVersion )
	{
		this.maxVersion = maxVersion;
	}

	public boolean isMaxVersionActionSendAdminMail()
	{
		return maxVersionActionSendAdminMail;
	}

	public void setMaxVersionActionSendAdminMail( boolean maxVersionActionSendAdminMail )
	{
		this.maxVersionActionSendAdminMail = maxVersionActionSendAdminMail;
	}

	public String getMaxVersionActionTransferTaskbundle()
	{
		return maxVersionActionTransferTaskbundle;
	}

	public void setMaxVersionActionTransferTaskbundle( String maxVersionActionTransferTaskbundle )
	{
		this.maxVersionActionTransferTaskbundle = maxVersionActionTransferTaskbundle;
	}

	/**
	 * Reflects the last initCriteria or saveCriterias call. saveCriterias overwrites it from the
	 * inherited app list.
	 */
	public AppReputation getBlacklistedAppReputation()
	{
		return blacklistedAppReputation;
	}

	/**
	 * A value set here is replaced at the start of saveCriterias. It reaches the inherited app
	 * list only when initCriteria next recomputes it, and then only if no whitelist is set.
	 */
	public void setBlacklistedAppReputation( AppReputation blacklistedAppReputation )
	{
		this.blacklistedAppReputation = blacklistedAppReputation;
	}

	public boolean isBlacklistedAppReputationActionSendAdminMail()
	{
		return blacklistedAppReputationActionSendAdminMail;
	}

	/**
	 * saveCriterias resets this flag to false and refills it from the app list only in blacklist
	 * mode.
	 */
	public void setBlacklistedAppReputationActionSendAdminMail( boolean blacklistedAppReputationActionSendAdminMail )
	{
		this.blacklistedAppReputationActionSendAdminMail = blacklistedAppReputationActionSendAdminMail;
	}

	public String getBlacklistedAppReputationActionTransferTaskbundle()
	{
		return blacklistedAppReputationActionTransferTaskbundle;
	}

	public void setBlacklistedAppReputationActionTransferTaskbundle( String blacklistedAppReputationActionTransferTaskbundle )
	{
		this.blacklistedAppReputationActionTransferTaskbundle = blacklistedAppReputationActionTransferTaskbundle;
	}

	public AppReputation getWhitelistedAppReputation()
	{
		return whitelistedAppReputation;
	}

	/**
	 * A non-null value makes the next initCriteria call switch the inherited app list to whitelist
	 * mode. saveCriterias replaces it from the app list.
	 */
	public void setWhitelistedAppReputation( AppReputation whitelistedAppReputation )
	{
		this.whitelistedAppReputation = whitelistedAppReputation;
	}

	public boolean isWhitelistedAppReputationActionSendAdminMail()
	{
		return whitelistedAppReputationActionSendAdminMail;
	}

	public void setWhitelistedAppReputationActionSendAdminMail( boolean whitelistedAppReputationActionSendAdminMail )
	{
		this.whitelistedAppReputationActionSendAdminMail = whitelistedAppReputationActionSendAdminMail;
	}

	public String getWhitelistedAppReputationActionTransferTaskbundle()
	{
		return whitelistedAppReputationActionTransferTaskbundle;
	}

	/**
	 * Overwritten by saveCriterias, which fills it from the app list only when the whitelist is
	 * non-null.
	 */
	public void setWhitelistedAppReputationActionTransferTaskbundle( String whitelistedAppReputationActionTransferTaskbundle )
	{
		this.whitelistedAppReputationActionTransferTaskbundle = whitelistedAppReputationActionTransferTaskbundle;
	}

	public AppReputation getMandatoryAppReputation()
	{
		return mandatoryAppReputation;
	}

	/**
	 * Unlike the blacklist and whitelist, this value is written by saveCriterias to the mandatory
	 * criterion as it stands.
	 */
	public void setMandatoryAppReputation( AppReputation mandatoryAppReputation )
	{
		this.mandatoryAppReputation = mandatoryAppReputation;
	}

	public boolean isMandatoryAppReputationActionSendAdminMail()
	{
		return mandatoryAppReputationActionSendAdminMail;
	}

	public void setMandatoryAppReputationActionSendAdminMail( boolean mandatoryAppReputationActionSendAdminMail )
	{
		this.mandatoryAppReputationActionSendAdminMail = mandatoryAppReputationActionSendAdminMail;
	}

	public String getMandatoryAppReputationActionTransferTaskbundle()
	{
		return mandatoryAppReputationActionTransferTaskbundle;
	}

	public void setMandatoryAppReputationActionTransferTaskbundle( String mandatoryAppReputationActionTransferTaskbundle )
	{
		this.mandatoryAppReputationActionTransferTaskbundle = mandatoryAppReputationActionTransferTaskbundle;
	}

	public String getPolicyIntegrityActionTransferTaskbundle()
	{
		return policyIntegrityActionTransferTaskbundle;
	}

	public void setPolicyIntegrityActionTransferTaskbundle( String policyIntegrityActionTransferTaskbundle )
	{
		this.policyIntegrityActionTransferTaskbundle = policyIntegrityActionTransferTaskbundle;
	}

	/**
	 * The type fields are exposed only through these accessors. initCriteria and saveCriterias
	 * match on the enum constants directly, not on these fields.
	 */
	public ComplianceCriteriaType getMinVersionType()
	{
		return minVersionType;
	}

	public void setMinVersionType( ComplianceCriteriaType minVersionType )
	{
		this.minVersionType = minVersionType;
	}

	public ComplianceCriteriaType getMaxVersionType()
	{
		return maxVersionType;
	}

	public void setMaxVersionType( ComplianceCriteriaType maxVersionType )
	{
		this.maxVersionType = maxVersionType;
	}

	public ComplianceCriteriaType getMaxExtensionSyncGapType()
	{
		return maxExtensionSyncGapType;
	}

	public void setMaxExtensionSyncGapType( ComplianceCriteriaType maxExtensionSyncGapType )
	{
		this.maxExtensionSyncGapType = maxExtensionSyncGapType;
	}

	public ComplianceCriteriaType getBlacklistedAppReputationType()
	{
		return blacklistedAppReputationType;
	}

	public void setBlacklistedAppReputationType( ComplianceCriteriaType blacklistedAppReputationType )
	{
		this.blacklistedAppReputationType = blacklistedAppReputationType;
	}

	public ComplianceCriteriaType getWhitelistedAppReputationType()
	{
		return whitelistedAppReputationType;
	}

	public void setWhitelistedAppReputationType( ComplianceCriteriaType whitelistedAppReputationType )
	{
		this.whitelistedAppReputationType = whitelistedAppReputationType;
	}

	public ComplianceCriteriaType getMandatoryAppReputationType()
	{
		return mandatoryAppReputationType;
	}

	public void setMandatoryAppReputationType( ComplianceCriteriaType mandatoryAppReputationType )
	{
		this.mandatoryAppReputationType = mandatoryAppReputationType;
	}

	public ComplianceCriteriaType getManagedType()
	{
		return managedType;
	}

	public void setManagedType( ComplianceCriteriaType managedType )
	{
		this.managedType = managedType;
	}

    public ComplianceCriteriaType getPolicyIntegrityType()
    {
        return policyIntegrityType;
    }

    public void setPolicyIntegrityType( ComplianceCriteriaType policyIntegrityType )
    {
        this.policyIntegrityType = policyIntegrityType;
    }

	public String getMinVersionActionReportHealth()
	{
		return minVersionActionReportHealth;
	}

	public void setMinVersionActionReportHealth( String minVersionActionReportHealth )
	{
		this.minVersionActionReportHealth = minVersionActionReportHealth;
	}

	public String getMaxVersionActionReportHealth()
	{
		return maxVersionActionReportHealth;
	}

	public void setMaxVersionActionReportHealth( String maxVersionActionReportHealth )
	{
		this.maxVersionActionReportHealth = maxVersionActionReportHealth;
	}

	public String getMaxExtensionSyncGapActionReportHealth()
	{
		return maxExtensionSyncGapActionReportHealth;
	}

	public void setMaxExtensionSyncGapActionReportHealth( String maxExtensionSyncGapActionReportHealth )
	{
		this.maxExtensionSyncGapActionReportHealth = maxExtensionSyncGapActionReportHealth;
	}

	/**
	 * Report-health settings are not part of the app-list hand-over in initCriteria or
	 * saveCriterias.
	 */
	public String getBlacklistedAppReputationActionReportHealth()
	{
		return blacklistedAppReputationActionReportHealth;
	}

	public void setBlacklistedAppReputationActionReportHealth( String blacklistedAppReputationActionReportHealth )
	{
		this.blacklistedAppReputationActionReportHealth = blacklistedAppReputationActionReportHealth;
	}

	public String getWhitelistedAppReputationActionReportHealth()
	{
		return whitelistedAppReputationActionReportHealth;
	}

	public void setWhitelistedAppReputationActionReportHealth( String whitelistedAppReputationActionReportHealth )
	{
		this.whitelistedAppReputationActionReportHealth = whitelistedAppReputationActionReportHealth;
	}

	public String getMandatoryAppReputationActionReportHealth()
	{
		return mandatoryAppReputationActionReportHealth;
	}

	public void setMandatoryAppReputationActionReportHealth( String mandatoryAppReputationActionReportHealth )
	{
		this.mandatoryAppReputationActionReportHealth = mandatoryAppReputationActionReportHealth;
	}

	public String getManagedActionReportHealth()
	{
		return managedActionReportHealth;
	}

	public void setManagedActionReportHealth( String managedActionReportHealth )
	{
		this.managedActionReportHealth = managedActionReportHealth;
	}

    public String getPolicyIntegrityActionReportHealth()
    {
        return policyIntegrityActionReportHealth;
    }

    public void setPolicyIntegrityActionReportHealth( String policyIntegrityActionReportHealth )
    {
        this.policyIntegrityActionReportHealth = policyIntegrityActionReportHealth;
    }

    /**
     * Holds the stored value as given, or the true string from the constructor.
     */
    public String getNonStoreAppsAllowed()
    {
        return nonStoreAppsAllowed;
    }

    /**
     * The string is not parsed here. saveCriterias writes it into the criterion exactly as set.
     */
    public void setNonStoreAppsAllowed( String nonStoreAppsAllowed )
    {
        this.nonStoreAppsAllowed = nonStoreAppsAllowed;
    }

    public String getNonStoreAppsAllowedActionReportHealth()
    {
        return nonStoreAppsAllowedActionReportHealth;
    }

    public void setNonStoreAppsAllowedActionReportHealth( String nonStoreAppsAllowedActionReportHealth )
    {
        this.nonStoreAppsAllowedActionReportHealth = nonStoreAppsAllowedActionReportHealth;
    }

    public boolean isNonStoreAppsAllowedActionSendAdminMail()
    {
        return nonStoreAppsAllowedActionSendAdminMail;
    }

    public void setNonStoreAppsAllowedActionSendAdminMail( boolean nonStoreAppsAllowedActionSendAdminMail )
    {
        this.nonStoreAppsAllowedActionSendAdminMail = nonStoreAppsAllowedActionSendAdminMail;
    }

    public String getNonStoreAppsAllowedActionTransferTaskbundle()
    {
        return nonStoreAppsAllowedActionTransferTaskbundle;
    }

    public void setNonStoreAppsAllowedActionTransferTaskbundle( String nonStoreAppsAllowedActionTransferTaskbundle )
    {
        this.nonStoreAppsAllowedActionTransferTaskbundle = nonStoreAppsAllowedActionTransferTaskbundle;
    }

    /**
     * Starts at the nonstore-apps enum constant, like the other Type fields.
     */
    public ComplianceCriteriaType getNonStoreAppsAllowedType()
    {
        return nonStoreAppsAllowedType;
    }

    public void setNonStoreAppsAllowedType( ComplianceCriteriaType nonStoreAppsAllowedType )
    {
        this.nonStoreAppsAllowedType = nonStoreAppsAllowedType;
    }
}
