/*
 * Turns Hibernate entity inserts, updates and deletes into audit log records and hands them to an
 * AuditLogger bean found through JNDI. onSave only remembers new entities, and postFlush later
 * formats an insert entry for each whitelisted one. onFlushDirty and onDelete format update and
 * delete entries while the flush runs and buffer them until postFlush queues them after the
 * inserts. Formatting is handed to one helper class per entity type, driven by static whitelists
 * of class names, member names, property keys and device property types that
 * createWhiteListEntries builds from the MdmSystemConfiguration bean. The whitelists and the two
 * looked-up beans are static and shared by every interceptor instance, while the buffers belong to
 * one instance, and nothing is logged until createWhiteListEntries has run with auditing enabled.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditAndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditApp;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditAppReputation;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditAppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditAppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditAppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditCustomer;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditCustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditDevice;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditDeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditDeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditExternalUser;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditInternalUser;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditInternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditIosProfile;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditMacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditMdmSystem;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditMdmUser;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditMdmUserProperty;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditSystemMessage;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditTaskBundle;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditTaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditTaskBundleTaskProperty;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditTransition;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditUserProperty;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditWindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.auditlog.helper.AuditWindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ChainingHibernateInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTaskProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserProperty;
import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessage;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.user.UserProperty;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;
import org.jboss.logging.Logger;

/**
 * Extends EmptyInterceptor, so every Hibernate callback not overridden here keeps its no-op
 * default; only onSave, onFlushDirty, onDelete and postFlush take part in auditing, and
 * isCloudEnabled answers the chaining interface.
 */
public class AuditLogHibernateInterceptor extends EmptyInterceptor implements ChainingHibernateInterceptor.IsCloudEnabled {

    private static final long serialVersionUID = -784894546616670566L;
    private static final Logger LOGGER = Logger.getLogger( AuditLogHibernateInterceptor.class );
    /**
     * Placeholder user name, stored when the entity carries no inserting or updating user, or when
     * the entity does not extend Base at all.
     */
    private static final String USER_NAME_UNKNOWN = "---";
    /**
     * Action names written into each AuditLog: Insert entries are built in postFlush, Update
     * entries in onFlushDirty and Delete entries in onDelete.
     */
    private static final String ACTION_UPDATE = "Update";
    private static final String ACTION_INSERT = "Insert";
    private static final String ACTION_DELETE = "Delete";
    /**
     * Placeholder customer name, returned by getCustomerName whenever the helper class or its
     * method cannot be found or called, or the helper returns null.
     */
    private static final String CUSTOMER_UNKOWN = "---";

    /**
     * Filled lazily by getSynchronizedHandler; it stays null after a failed lookup, so the lookup
     * is tried again on the next call.
     */
    private static AuditLogger handler;
    /**
     * Filled lazily by getConfig; read when createWhiteListEntries builds the whitelists and
     * passed to the profile and policy helpers while formatting entries.
     */
    private static MdmSystemConfiguration mdmSystemConfig;
    /**
     * Becomes true at the end of createWhiteListEntries whether or not auditing is enabled, and
     * until then every callback skips auditing. Because it is volatile and written after the sets,
     * a thread that reads true also sees the sets assigned before that write.
     */
    private static volatile boolean setsLoaded = false;
    /**
     * Copied from the configuration by createWhiteListEntries. When it is false the whitelist sets
     * are not built, and every callback tests it before any set is read.
     */
    private static volatile boolean auditLogEnabled = false;

    /**
     * Simple class names, without package, whose entities are audited at all. An entity whose
     * class name is absent is skipped before any helper runs, even if its type has a branch in the
     * dispatch chains.
     */
    private static Set<String> classes;
    /**
     * Each set named after an entity type with the suffix Member holds the member names given to
     * that type's helper; how the names are applied is decided inside the helper.
     */
    private static Set<String> androidProfileMember;
    private static Set<String> appMember;
    private static Set<String> appleVppUserMember;
    private static Set<String> appReputationMember;
    private static Set<String> assignedObjectMember;
    private static Set<String> complianceCriteriaMember;
    private static Set<String> complianceCriteriaSetMember;
    private static Set<String> complianceViolationActionMember;
    private static Set<String> customerMember;
    private static Set<String> customerPropertyMember;
    /**
     * Property keys of CustomerProperty rows that are audited. A row with any other key produces
     * no entry in any of the three callbacks, because its helper is never called.
     */
    private static Set<String> customerPropertyKeys;
    private static Set<String> deviceMember;
    private static Set<String> deviceGroupMember;
    private static Set<String> devicePropertyMember;
    private static Set<String> externalUserMember;
    private static Set<String> internalUserMember;
    private static Set<String> internalUserGroupMember;
    private static Set<String> iosProfileMember;
    private static Set<String> managedDocumentMember;
    private static Set<String> managedObjectPropertyMember;
    /**
     * Not tied to one entity type: passed, together with the configuration bean, to the Android,
     * iOS, Windows phone, Windows desktop, Chrome and macOS helpers in addition to their own
     * member set.
     */
    private static Set<String> mdmFileMember;
    private static Set<String> mdmSystemMember;
    /**
     * Parameter keys of MdmSystem rows that are audited, compared against getParamKey in all three
     * callbacks.
     */
    private static Set<String> mdmSystemPropertyKeys;
    private static Set<String> mdmUserMember;
    private static Set<String> mdmUserPropertyMember;
    private static Set<String> systemMessageMember;
    private static Set<String> taskbundleMember;
    private static Set<String> taskbundleTaskMember;
    private static Set<String> taskbundleTaskPropertyMember;
    private static Set<String> transitionMember;
    private static Set<String> userPropertyMember;
    private static Set<String> winphoneProfileMember;
    private static Set<String> windesktopProfileMember;
    private static Set<String> appleDepDeviceMember;
    private static Set<String> appleDepProfileMember;
    private static Set<String> thirdPartyEnrollmentConfigurationMember;
    private static Set<String> thirdPartyEnrollmentPackageMember;
    private static Set<String> chromePolicyMember;
    private static Set<String> macOsPolicyMember;
    /**
     * Names of DeviceProperty types that are audited, compared against getType().name(), so
     * configured entries must match the enum constant names exactly, including case.
     */
    private static Set<String> devicePropertyTypes;


    /**
     * Update and delete entries built during the flush. They are held by this instance and sent
     * only when postFlush runs, not while the flush is still in progress.
     */
    private List<AuditLog> deletedOrUpdatedLogEntries = new ArrayList<>();
    /**
     * Entities passed to onSave since the last postFlush, with membership following the entities'
     * equals and hashCode. It is filled even when auditing is off and emptied at the end of every
     * postFlush.
     */
    private Set<Object> savedEntities = new HashSet<>();
    /**
     * Entities for which an update entry has already been buffered; onFlushDirty skips any entity
     * found here. Entries are added after a logged update, and no method of this class removes
     * them.
     */
    private Set<Object> updatedEntities = new HashSet<>();

    /**
     * Returns the shared AuditLogger, looking it up in JNDI on first use. The method is
     * synchronized on the class, so concurrent first calls make a single lookup. On a
     * NamingException it logs the error and returns null.
     */
    private static synchronized AuditLogger getSynchronizedHandler() {
        if( handler == null ) {
            try {
                InitialContext initialContext = new InitialContext();
                handler = (AuditLogger) initialContext.lookup( "java:app/smc-commons/AuditLogger" );
            } catch( NamingException e ) {
                LOGGER.error( "java:app/smc-commons/AuditLogger lookup failed. ", e );
                // Leaving the field null keeps the lazy check true, so a later call repeats the
                // lookup instead of caching the failure.
                handler = null;
            }
        }
        return handler;
    }

    /**
     * Same lazy JNDI lookup for the configuration bean. It shares the class lock with
     * getSynchronizedHandler and createWhiteListEntries, so none of these three static methods
     * overlaps another.
     */
    private static synchronized MdmSystemConfiguration getConfig() {
        if( mdmSystemConfig == null ) {
            try {
                InitialContext initialContext = new InitialContext();
                mdmSystemConfig = (MdmSystemConfiguration) initialContext.lookup( "java:app/smc-commons/MdmSystemConfiguration" );
            } catch( NamingException e ) {
                LOGGER.error( "java:app/smc-commons/MdmSystemConfiguration lookup failed. ", e );
                mdmSystemConfig = null;
            }
        }
        return mdmSystemConfig;
    }

    /**
     * Runs after Hibernate finishes a flush. With auditing active, it first builds and queues an
     * insert entry for each saved entity whose class is whitelisted and whose helper wrote text,
     * then queues the buffered update and delete entries. Insert entries are built from the entity
     * objects as they stand after the flush, not from the state array onSave received.
     */
    public void postFlush( Iterator entities ) {

        // Both flags must be true. When auditing is disabled the sets may never have been built,
        // and this check keeps them from being read.
        if( setsLoaded && auditLogEnabled ) {

            // savedEntities is a HashSet, so the order of insert entries across entities need not
            // follow the order of the save calls.
            for( Object entity : savedEntities ) {

                // The name comparison is exact and case-sensitive, since the whitelist is a set of
                // strings taken verbatim from the configuration.
                if( classes.contains( entity.getClass().getSimpleName() ) ) {

                    // The builder starts empty, so prefixLength is 0 and the later length check
                    // only asks whether the helper appended anything.
                    StringBuilder logData = new StringBuilder();
                    int prefixLength = logData.length();
                    // The instanceof chain picks the helper for the entity's type, and the first
                    // matching branch wins, so a subtype of an earlier-tested type would be
                    // formatted by that earlier helper. A whitelisted class with no branch leaves
                    // the builder empty and produces no entry.
                    if( entity instanceof AndroidProfile ) {
                        // Profile and policy helpers also receive mdmFileMember and the
                        // configuration bean, which getConfig returns from its cache after the
                        // first successful lookup.
                        AuditAndroidProfile.createInsertEntry( logData, (AndroidProfile) entity, androidProfileMember, mdmFileMember, getConfig() );
                    } else if( entity instanceof App ) {
                        AuditApp.createInsertEntry( logData, (App) entity, appMember );
                    } else if( entity instanceof AppleVppUser ) {
                        AuditAppleVppUser.createInsertEntry( logData, (AppleVppUser) entity, appleVppUserMember );
                    } else if( entity instanceof AppReputation ) {
                        AuditAppReputation.createInsertEntry( logData, (AppReputation) entity, appReputationMember );
                    } else if( entity instanceof AssignedObject ) {
                        AuditAssignedObject.createInsertEntry( logData, (AssignedObject) entity, assignedObjectMember );
                    } else if( entity instanceof ComplianceCriteria ) {
                        AuditComplianceCriteria.createInsertEntry( logData, (ComplianceCriteria) entity, complianceCriteriaMember );
                    } else if( entity instanceof ComplianceCriteriaSet ) {
                        AuditComplianceCriteriaSet.createInsertEntry( logData, (ComplianceCriteriaSet) entity, complianceCriteriaSetMember );
                    } else if( entity instanceof ComplianceViolationAction ) {
                        AuditComplianceViolationAction.createInsertEntry( logData, (ComplianceViolationAction) entity,
                                                                          complianceViolationActionMember );
                    } else if( entity instanceof Customer ) {
                        AuditCustomer.createInsertEntry( logData, (Customer) entity, customerMember );
                    } else if( entity instanceof CustomerProperty ) {
                        // Only whitelisted property keys are formatted. Any other key leaves
                        // logData empty, so the length check below drops the entity without
                        // logging it.
                        if( customerPropertyKeys.contains( ((CustomerProperty) entity).getPropertyKey() ) ) {
                            AuditCustomerProperty.createInsertEntry( logData, (CustomerProperty) entity, customerPropertyMember );
                        }
                    } else if( entity instanceof Device ) {
                        AuditDevice.createInsertEntry( logData, (Device) entity, deviceMember );
                    } else if( entity instanceof DeviceGroup ) {
                        AuditDeviceGroup.createInsertEntry( logData, (DeviceGroup) entity, deviceGroupMember );
                    } else if( entity instanceof DeviceProperty ) {
                        // The type's enum constant name is matched against devicePropertyTypes,
                        // and a non-matching type produces no entry.
                        if( devicePropertyTypes.contains( ((DeviceProperty) entity).getType().name() ) ) {
                            AuditDeviceProperty.createInsertEntry( logData, (DeviceProperty) entity, devicePropertyMember );
                        }
                    } else if( entity instanceof ExternalUser ) {
                        AuditExternalUser.createInsertEntry( logData, (ExternalUser) entity, externalUserMember );
                    } else if( entity instanceof InternalUser ) {
                        AuditInternalUser.createInsertEntry( logData, (InternalUser) entity, internalUserMember );
                    } else if( entity instanceof InternalUserGroup ) {
                        AuditInternalUserGroup.createInsertEntry( logData, (InternalUserGroup) entity, internalUserGroupMember );
                    } else if( entity instanceof IosProfile ) {
                        AuditIosProfile.createInsertEntry( logData, (IosProfile) entity, iosProfileMember, mdmFileMember, getConfig() );
                    } else if( entity instanceof ManagedDocument ) {
                        AuditManagedDocument.createInsertEntry( logData, (ManagedDocument) entity, managedDocumentMember );
                    } else if( entity instanceof ManagedObjectProperty ) {
                        AuditManagedObjectProperty.createInsertEntry( logData, (ManagedObjectProperty) entity, managedObjectPropertyMember );
                    } else if( entity instanceof MdmSystem ) {
                        // Same key filter for MdmSystem rows, using getParamKey against
                        // mdmSystemPropertyKeys.
                        if( mdmSystemPropertyKeys.contains( ((MdmSystem) entity).getParamKey() ) ) {
                            AuditMdmSystem.createInsertEntry( logData, (MdmSystem) entity, mdmSystemMember );
                        }
                    } else if( entity instanceof MdmUser ) {
                        AuditMdmUser.createInsertEntry( logData, (MdmUser) entity, mdmUserMember );
                    } else if( entity instanceof MdmUserProperty ) {
                        AuditMdmUserProperty.createInsertEntry( logData, (MdmUserProperty) entity, mdmUserPropertyMember );
                    } else if( entity instanceof SystemMessage ) {
                        AuditSystemMessage.createInsertEntry( logData, (SystemMessage) entity, systemMessageMember );
                    } else if( entity instanceof TaskBundle ) {
                        AuditTaskBundle.createInsertEntry( logData, (TaskBundle) entity, taskbundleMember );
                    } else if( entity instanceof TaskBundleTask ) {
                        AuditTaskBundleTask.createInsertEntry( logData, (TaskBundleTask) entity, taskbundleTaskMember );
                    } else if( entity instanceof TaskBundleTaskProperty ) {
                        AuditTaskBundleTaskProperty.createInsertEntry( logData, (TaskBundleTaskProperty) entity, taskbundleTaskPropertyMember );
                    } else if( entity instanceof Transition ) {
                        AuditTransition.createInsertEntry( logData, (Transition) entity, transitionMember );
                    } else if( entity instanceof UserProperty ) {
                        AuditUserProperty.createInsertEntry( logData, (UserProperty) entity, userPropertyMember );
                    } else if( entity instanceof WindowsPhoneProfile ) {
                        AuditWindowsPhoneProfile.createInsertEntry( logData, (WindowsPhoneProfile) entity, winphoneProfileMember, mdmFileMember, getConfig() );
                    } else if( entity instanceof WindowsDesktopProfile ) {
                        AuditWindowsDesktopProfile
                                .createInsertEntry( logData, (WindowsDesktopProfile) entity, windesktopProfileMember, mdmFileMember, getConfig() );
                    } else if( entity instanceof AppleDepDevice ) {
                        AuditAppleDepDevice.createInsertEntry( logData, (AppleDepDevice) entity, appleDepDeviceMember );
                    } else if( entity instanceof AppleDepProfile ) {
                        AuditAppleDepProfile.createInsertEntry( logData, (AppleDepProfile) entity, appleDepProfileMember );
                    } else if( entity instanceof ThirdPartyEnrollmentConfiguration ) {
                        AuditThirdPartyEnrollmentConfiguration.createInsertEntry( logData, (ThirdPartyEnrollmentConfiguration) entity,
                                                                                  thirdPartyEnrollmentConfigurationMember );
                    } else if( entity instanceof ThirdPartyEnrollmentPackage ) {
                        AuditThirdPartyEnrollmentPackage.createInsertEntry( logData, (ThirdPartyEnrollmentPackage) entity,
                                                                            thirdPartyEnrollmentPackageMember );
                    } else if( entity instanceof ChromePolicy ) {
                        AuditChromePolicy.createInsertEntry( logData, (ChromePolicy) entity, chromePolicyMember, mdmFileMember, getConfig() );
                    } else if( entity instanceof MacOsPolicy ) {
                        AuditMacOsPolicy.createInsertEntry( logData, (MacOsPolicy) entity, macOsPolicyMember, mdmFileMember, getConfig() );
                    }

                    // An entry is created only if the helper appended text. The true flag makes
                    // generateAuditLogEntry take the user name from getInsertedBy.
                    if( logData.length() > prefixLength ) {
                        AuditLog logEntry = generateAuditLogEntry( entity, logData, ACTION_INSERT, true );
                        // Insert entries go straight to the AuditLogger queue here, rather than
                        // into deletedOrUpdatedLogEntries like updates and deletes.
                        getSynchronizedHandler().addToQueue( logEntry );
                    }

                }
            }

            // Update and delete entries gathered by onFlushDirty and onDelete since the last
            // postFlush are queued after this flush's inserts, in the order they were recorded.
            for( AuditLog entry : deletedOrUpdatedLogEntries ) {
                getSynchronizedHandler().addToQueue( entry );
            }
            // Emptied only inside the guard, so entries buffered while auditing was active are
            // kept until a postFlush runs with both flags true.
            deletedOrUpdatedLogEntries.clear();
        }
        // Cleared on every flush so saved entities are handled only by the flush that wrote them.
        savedEntities.clear();
    }

    /**
     * Wraps formatted text into an AuditLog stamped with the current time in milliseconds.
     * initalOperation chooses the user name source, a missing user becomes the placeholder, and
     * the customer is resolved through the entity's helper class.
     */
    public AuditLog generateAuditLogEntry( Object entity, StringBuilder logData, String actionName, boolean initalOperation ) {
        AuditLog logEntry = new AuditLog();
        // The text is copied out of the builder here, so later appends to logData would not change
        // this entry.
        logEntry.setLogData( logData.toString() );
        logEntry.setActionName( actionName );
        logEntry.setActionDate( System.currentTimeMillis() );
        if( entity instanceof Base ) {
            Base baseEntity = (Base) entity;
            // Inserts pass true and take the inserting user. Updates and deletes pass false, so a
            // delete is attributed to whoever last updated the entity.
            if( initalOperation ) {
                logEntry.setUserName( baseEntity.getInsertedBy() );
            } else {
                logEntry.setUserName( baseEntity.getUpdatedBy() );
            }

            // A missing user name is not treated as an error: a warning names the entity class and
            // the placeholder is stored instead.
            if( logEntry.getUserName() == null ) {
                LOGGER.warn( "Logging an entity, which has not set an username in the appropriate attribute. Entity-Class: " + entity.getClass()
                                                                                                                                      .getSimpleName() );
                logEntry.setUserName( USER_NAME_UNKNOWN );
            }

        } else {
            // An entity that does not extend Base gets the same placeholder user, but the event is
            // logged at fatal level.
            LOGGER.fatal(
                    "Logging an entity, which does is does not extend \"Base\" entity. That should never be the case. Entity-Class: " + entity.getClass()
                                                                                                                                            .getSimpleName() );
            logEntry.setUserName( USER_NAME_UNKNOWN );
        }
        // Resolved reflectively through the entity's helper class. Lookup or call failures yield
        // the unknown-customer placeholder instead of propagating.
        logEntry.setCustomer( getCustomerName( entity ) );
        // Node name and counter get fixed defaults here; nothing in this class sets any other
        // value.
        logEntry.setNodeName( "" );
        logEntry.setCounter( 0L );
        return logEntry;
    }

    /**
     * Derives the helper class name from the entity's simple class name, so an entity of class
     * Device maps to helper.AuditDevice. It then calls that class's public getCustomerName whose
     * single parameter type is exactly the entity's runtime class. getMethod matches parameter
     * types exactly, so a method declared with a supertype parameter would not be found and the
     * placeholder is returned.
     */
    public String getCustomerName( Object entity ) {
        try {
            Class<?> auditEntityClass = Class.forName( "com.dalvavio.mobilecontrol.server.commons.auditlog.helper.Audit" + entity.getClass().getSimpleName() );
            try {
                Method method = auditEntityClass.getMethod( "getCustomerName", entity.getClass() );
                // The Class object is passed as the invocation target, which reflection ignores
                // when the method is static. The result is cast to String.
                String name = (String) method.invoke( auditEntityClass, entity );
                // A null name becomes the placeholder, so every entry carries a non-null customer.
                if( name == null ) {
                    return CUSTOMER_UNKOWN;
                }
                return name;
            } catch( NoSuchMethodException e ) {
                // A missing method, a failed call and a missing helper class each log a warning
                // and return the placeholder, so these failures never abort entry creation.
                LOGGER.warn( "could not find method getCustomerName in audit log entity class " + entity.getClass().getName() );
                return CUSTOMER_UNKOWN;
            } catch( InvocationTargetException | IllegalAccessException e ) {
                LOGGER.warn( "could not call getCustomerName in audit log entity class " + entity.getClass().getName(), e );
                return CUSTOMER_UNKOWN;
            }
        } catch( ClassNotFoundException e ) {
            LOGGER.warn( "could not find audit log entity class for class " + entity.getClass().getName() );
            return CUSTOMER_UNKOWN;
        }
    }

    /**
     * Only records the entity; its insert entry is built later in postFlush. Recording happens
     * regardless of the audit flags. Returning false tells Hibernate that the state array was not
     * modified.
     */
    @Override
    public boolean onSave( Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types ) {
        savedEntities.add( entity );
        return false;
    }

    /**
     * Called during a flush for each dirty entity. With auditing active, an entity that is
     * whitelisted and not already in updatedEntities is handed to its type's helper with the
     * current and previous state arrays, the property names and the type's member whitelist.
     * Returns false because the state is not modified.
     */
    @Override
    public boolean onFlushDirty( Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types ) {

        if( setsLoaded && auditLogEnabled ) {
            // an entity already logged as updated by this interceptor is not logged again
            if( !updatedEntities.contains( entity ) && classes.contains( entity.getClass().getSimpleName() ) ) {
                // Same empty-builder technique as in postFlush: prefixLength is 0, so any appended
                // text means the helper produced an entry.
                StringBuilder logData = new StringBuilder();
                int prefixLength = logData.length();
                // Branch order, first-match rule and the extra arguments for profile and policy
                // helpers mirror postFlush.
                if( entity instanceof AndroidProfile ) {
                    AuditAndroidProfile.createUpdateEntry( logData, (AndroidProfile) entity, currentState, previousState, propertyNames, androidProfileMember,
                                                           mdmFileMember, getConfig() );
                } else if( entity instanceof App ) {
                    AuditApp.createUpdateEntry( logData, (App) entity, currentState, previousState, propertyNames, appMember );
                } else if( entity instanceof AppleVppUser ) {
                    AuditAppleVppUser
                            .createUpdateEntry( logData, (AppleVppUser) entity, currentState, previousState, propertyNames, appleVppUserMember );
                } else if( entity instanceof AppReputation ) {
                    AuditAppReputation
                            .createUpdateEntry( logData, (AppReputation) entity, currentState, previousState, propertyNames, appReputationMember );
                } else if( entity instanceof AssignedObject ) {
                    AuditAssignedObject
                            .createUpdateEntry( logData, (AssignedObject) entity, currentState, previousState, propertyNames, assignedObjectMember );
                } else if( entity instanceof ComplianceCriteria ) {
                    AuditComplianceCriteria
                            .createUpdateEntry( logData, (ComplianceCriteria) entity, currentState, previousState, propertyNames,
                                                complianceCriteriaMember );
                } else if( entity instanceof ComplianceCriteriaSet ) {
                    AuditComplianceCriteriaSet
                            .createUpdateEntry( logData, (ComplianceCriteriaSet) entity, currentState, previousState, propertyNames,
                                                complianceCriteriaSetMember );
                } else if( entity instanceof ComplianceViolationAction ) {
                    AuditComplianceViolationAction
                            .createUpdateEntry( logData, (ComplianceViolationAction) entity, currentState, previousState, propertyNames,
                                                complianceViolationActionMember );
                } else if( entity instanceof Customer ) {
                    AuditCustomer.createUpdateEntry( logData, (Customer) entity, currentState, previousState, propertyNames, customerMember );
                } else if( entity instanceof CustomerProperty ) {
                    // The key and type filters apply to updates exactly as to inserts, so a
                    // CustomerProperty, DeviceProperty or MdmSystem row outside its whitelist is
                    // never logged as updated.
                    if( customerPropertyKeys.contains( ((CustomerProperty) entity).getPropertyKey() ) ) {
                        AuditCustomerProperty
                                .createUpdateEntry( logData, (CustomerProperty) entity, currentState, previousState, propertyNames, customerPropertyMember );
                    }
                } else if( entity instanceof Device ) {
                    AuditDevice.createUpdateEntry( logData, (Device) entity, currentState, previousState, propertyNames, deviceMember );
                } else if( entity instanceof DeviceGroup ) {
                    AuditDeviceGroup.createUpdateEntry( logData, (DeviceGroup) entity, currentState, previousState, propertyNames, deviceGroupMember );
                } else if( entity instanceof DeviceProperty ) {
                    if( devicePropertyTypes.contains( ((DeviceProperty) entity).getType().name() ) ) {
                        AuditDeviceProperty
                                .createUpdateEntry( logData, (DeviceProperty) entity, currentState, previousState, propertyNames, devicePropertyMember );
                    }
                } else if( entity instanceof ExternalUser ) {
                    AuditExternalUser.createUpdateEntry( logData, (ExternalUser) entity, currentState, previousState, propertyNames, externalUserMember );
                } else if( entity instanceof InternalUser ) {
                    AuditInternalUser.createUpdateEntry( logData, (InternalUser) entity, currentState, previousState, propertyNames, internalUserMember );
                } else if( entity instanceof InternalUserGroup ) {
                    AuditInternalUserGroup
                            .createUpdateEntry( logData, (InternalUserGroup) entity, currentState, previousState, propertyNames, internalUserGroupMember );
                } else if( entity instanceof IosProfile ) {
                    AuditIosProfile
                            .createUpdateEntry( logData, (IosProfile) entity, currentState, previousState, propertyNames, iosProfileMember, mdmFileMember,
                                                getConfig() );
                } else if( entity instanceof ManagedDocument ) {
                    AuditManagedDocument
                            .createUpdateEntry( logData, (ManagedDocument) entity, currentState, previousState, propertyNames, managedDocumentMember );
                } else if( entity instanceof ManagedObjectProperty ) {
                    AuditManagedObjectProperty
                            .createUpdateEntry( logData, (ManagedObjectProperty) entity, currentState, previousState, propertyNames,
                                                managedObjectPropertyMember );
                } else if( entity instanceof MdmSystem ) {
                    if( mdmSystemPropertyKeys.contains( ((MdmSystem) entity).getParamKey() ) ) {
                        AuditMdmSystem.createUpdateEntry( logData, (MdmSystem) entity, currentState, previousState, propertyNames, mdmSystemMember );
                    }
                } else if( entity instanceof MdmUser ) {
                    AuditMdmUser.createUpdateEntry( logData, (MdmUser) entity, currentState, previousState, propertyNames, mdmUserMember );
                } else if( entity instanceof MdmUserProperty ) {
                    AuditMdmUserProperty
                            .createUpdateEntry( logData, (MdmUserProperty) entity, currentState, previousState, propertyNames, mdmUserPropertyMember );
                } else if( entity instanceof SystemMessage ) {
                    AuditSystemMessage.createUpdateEntry( logData, (SystemMessage) entity, currentState, previousState, propertyNames, systemMessageMember );
                } else if( entity instanceof TaskBundle ) {
                    AuditTaskBundle.createUpdateEntry( logData, (TaskBundle) entity, currentState, previousState, propertyNames, taskbundleMember );
                } else if( entity instanceof TaskBundleTask ) {
                    AuditTaskBundleTask.createUpdateEntry( logData, (TaskBundleTask) entity, currentState, previousState, propertyNames, taskbundleTaskMember );
                } else if( entity instanceof TaskBundleTaskProperty ) {
                    AuditTaskBundleTaskProperty
                            .createUpdateEntry( logData, (TaskBundleTaskProperty) entity, currentState, previousState, propertyNames,
                                                taskbundleTaskPropertyMember );
                } else if( entity instanceof Transition ) {
                    AuditTransition.createUpdateEntry( logData, (Transition) entity, currentState, previousState, propertyNames, transitionMember );
                } else if( entity instanceof UserProperty ) {
                    AuditUserProperty.createUpdateEntry( logData, (UserProperty) entity, currentState, previousState, propertyNames, userPropertyMember );
                } else if( entity instanceof WindowsPhoneProfile ) {
                    AuditWindowsPhoneProfile
                            .createUpdateEntry( logData, (WindowsPhoneProfile) entity, currentState, previousState, propertyNames, winphoneProfileMember,
                                                mdmFileMember, getConfig() );
                } else if( entity instanceof WindowsDesktopProfile ) {
                    AuditWindowsDesktopProfile
                            .createUpdateEntry( logData, (WindowsDesktopProfile) entity, currentState, previousState, propertyNames,
                                                windesktopProfileMember, mdmFileMember, getConfig() );
                } else if( entity instanceof AppleDepDevice ) {
                    AuditAppleDepDevice
                            .createUpdateEntry( logData, (AppleDepDevice) entity, currentState, previousState, propertyNames, appleDepDeviceMember );
                } else if( entity instanceof AppleDepProfile ) {
                    AuditAppleDepProfile
                            .createUpdateEntry( logData, (AppleDepProfile) entity, currentState, previousState, propertyNames, appleDepProfileMember );
                } else if( entity instanceof ThirdPartyEnrollmentConfiguration ) {
                    AuditThirdPartyEnrollmentConfiguration
                            .createUpdateEntry( logData, (ThirdPartyEnrollmentConfiguration) entity, currentState, previousState, propertyNames,
                                                thirdPartyEnrollmentConfigurationMember );
                } else if( entity instanceof ThirdPartyEnrollmentPackage ) {
                    AuditThirdPartyEnrollmentPackage
                            .createUpdateEntry( logData, (ThirdPartyEnrollmentPackage) entity, currentState, previousState, propertyNames,
                                                thirdPartyEnrollmentPackageMember );
                } else if( entity instanceof ChromePolicy ) {
                    AuditChromePolicy
                            .createUpdateEntry( logData, (ChromePolicy) entity, currentState, previousState, propertyNames, chromePolicyMember,
                                                mdmFileMember, getConfig() );
                } else if( entity instanceof MacOsPolicy ) {
                    AuditMacOsPolicy
                            .createUpdateEntry( logData, (MacOsPolicy) entity, currentState, previousState, propertyNames, macOsPolicyMember, mdmFileMember,
                                                getConfig() );
                }

                // Only when text was appended is the entry buffered and the entity marked. An
                // update that produced no text leaves the entity eligible for a later onFlushDirty
                // call.
                if( logData.length() > prefixLength ) {

                    // Passing false takes the user name from getUpdatedBy.
                    AuditLog logEntry = generateAuditLogEntry( entity, logData, ACTION_UPDATE, false );
                    // Buffered rather than queued: postFlush sends it after that flush's insert
                    // entries.
                    deletedOrUpdatedLogEntries.add( logEntry );
                    updatedEntities.add( entity );
                }
            }
        }
        return false;

    }

    /**
     * Builds a delete entry for a whitelisted entity and buffers it until postFlush. Delete
     * helpers receive only the entity, with no state arrays and no member whitelist, yet the same
     * key and type filters still apply to CustomerProperty, DeviceProperty and MdmSystem.
     */
    @Override
    public void onDelete( Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types ) {

        if( setsLoaded && auditLogEnabled ) {
            if( classes.contains( entity.getClass().getSimpleName() ) ) {
                StringBuilder logData = new StringBuilder();
                int prefixLength = logData.length();
                // The first matching branch wins, as in the other two callbacks, and a whitelisted
                // class with no branch produces no entry.
                if( entity instanceof AndroidProfile ) {
                    AuditAndroidProfile.createDeleteEntry( logData, (AndroidProfile) entity );
                } else if( entity instanceof App ) {
                    AuditApp.createDeleteEntry( logData, (App) entity );
                } else if( entity instanceof AppleVppUser ) {
                    AuditAppleVppUser.createDeleteEntry( logData, (AppleVppUser) entity );
                } else if( entity instanceof AppReputation ) {
                    AuditAppReputation.createDeleteEntry( logData, (AppReputation) entity );
                } else if( entity instanceof AssignedObject ) {
                    AuditAssignedObject.createDeleteEntry( logData, (AssignedObject) entity );
                } else if( entity instanceof ComplianceCriteria ) {
                    AuditComplianceCriteria.createDeleteEntry( logData, (ComplianceCriteria) entity );
                } else if( entity instanceof ComplianceCriteriaSet ) {
                    AuditComplianceCriteriaSet.createDeleteEntry( logData, (ComplianceCriteriaSet) entity );
                } else if( entity instanceof ComplianceViolationAction ) {
                    AuditComplianceViolationAction.createDeleteEntry( logData, (ComplianceViolationAction) entity );
                } else if( entity instanceof Customer ) {
                    AuditCustomer.createDeleteEntry( logData, (Customer) entity );
                } else if( entity instanceof CustomerProperty ) {
                    // Without a whitelisted key the delete helper is not called, logData stays
                    // empty and no delete entry is buffered.
                    if( customerPropertyKeys.contains( ((CustomerProperty) entity).getPropertyKey() ) ) {
                        AuditCustomerProperty.createDeleteEntry( logData, (CustomerProperty) entity );
                    }
                } else if( entity instanceof Device ) {
                    AuditDevice.createDeleteEntry( logData, (Device) entity );
                } else if( entity instanceof DeviceGroup ) {
                    AuditDeviceGroup.createDeleteEntry( logData, (DeviceGroup) entity );
                } else if( entity instanceof DeviceProperty ) {
                    if( devicePropertyTypes.contains( ((DeviceProperty) entity).getType().name() ) ) {
                        AuditDeviceProperty.createDeleteEntry( logData, (DeviceProperty) entity );
                    }
                } else if( entity instanceof ExternalUser ) {
                    AuditExternalUser.createDeleteEntry( logData, (ExternalUser) entity );
                } else if( entity instanceof InternalUser ) {
                    AuditInternalUser.createDeleteEntry( logData, (InternalUser) entity );
                } else if( entity instanceof InternalUserGroup ) {
                    AuditInternalUserGroup.createDeleteEntry( logData, (InternalUserGroup) entity );
                } else if( entity instanceof IosProfile ) {
                    AuditIosProfile.createDeleteEntry( logData, (IosProfile) entity );
                } else if( entity instanceof ManagedDocument ) {
                    AuditManagedDocument.createDeleteEntry( logData, (ManagedDocument) entity );
                } else if( entity instanceof ManagedObjectProperty ) {
                    AuditManagedObjectProperty.createDeleteEntry( logData, (ManagedObjectProperty) entity );
                } else if( entity instanceof MdmSystem ) {
                    if( mdmSystemPropertyKeys.contains( ((MdmSystem) entity).getParamKey() ) ) {
                        AuditMdmSystem.createDeleteEntry( logData, (MdmSystem) entity );
                    }
                } else if( entity instanceof MdmUser ) {
                    AuditMdmUser.createDeleteEntry( logData, (MdmUser) entity );
                } else if( entity instanceof MdmUserProperty ) {
                    AuditMdmUserProperty.createDeleteEntry( logData, (MdmUserProperty) entity );
                } else if( entity instanceof SystemMessage ) {
                    AuditSystemMessage.createDeleteEntry( logData, (SystemMessage) entity );
                } else if( entity instanceof TaskBundle ) {
                    AuditTaskBundle.createDeleteEntry( logData, (TaskBundle) entity );
                } else if( entity instanceof TaskBundleTask ) {
                    AuditTaskBundleTask.createDeleteEntry( logData, (TaskBundleTask) entity );
                } else if( entity instanceof TaskBundleTaskProperty ) {
                    AuditTaskBundleTaskProperty.createDeleteEntry( logData, (TaskBundleTaskProperty) entity );
                } else if( entity instanceof Transition ) {
                    AuditTransition.createDeleteEntry( logData, (Transition) entity );
                } else if( entity instanceof UserProperty ) {
                    AuditUserProperty.createDeleteEntry( logData, (UserProperty) entity );
                } else if( entity instanceof WindowsPhoneProfile ) {
                    AuditWindowsPhoneProfile.createDeleteEntry( logData, (WindowsPhoneProfile) entity );
                } else if( entity instanceof WindowsDesktopProfile ) {
                    AuditWindowsDesktopProfile.createDeleteEntry( logData, (WindowsDesktopProfile) entity );
                } else if( entity instanceof AppleDepDevice ) {
                    AuditAppleDepDevice.createDeleteEntry( logData, (AppleDepDevice) entity );
                } else if( entity instanceof AppleDepProfile ) {
                    AuditAppleDepProfile.createDeleteEntry( logData, (AppleDepProfile) entity );
                } else if( entity instanceof ThirdPartyEnrollmentConfiguration ) {
                    AuditThirdPartyEnrollmentConfiguration.createDeleteEntry( logData, (ThirdPartyEnrollmentConfiguration) entity );
                } else if( entity instanceof ThirdPartyEnrollmentPackage ) {
                    AuditThirdPartyEnrollmentPackage.createDeleteEntry( logData, (ThirdPartyEnrollmentPackage) entity );
                } else if( entity instanceof ChromePolicy ) {
                    AuditChromePolicy.createDeleteEntry( logData, (ChromePolicy) entity );
                } else if( entity instanceof MacOsPolicy ) {
                    AuditMacOsPolicy.createDeleteEntry( logData, (MacOsPolicy) entity );
                }

                // A delete entry takes its user from getUpdatedBy and waits in
                // deletedOrUpdatedLogEntries; deleted entities are not added to updatedEntities.
                if( logData.length() > prefixLength ) {
                    AuditLog logEntry = generateAuditLogEntry( entity, logData, ACTION_DELETE, false );
                    deletedOrUpdatedLogEntries.add( logEntry );
                }
            }
        }
    }

    /**
     * Loads the audit switch and all whitelists from the configuration bean. When auditing is
     * enabled, every set is replaced by a new HashSet filled from its semicolon-separated
     * configuration string; when disabled, the sets keep their earlier contents and only the flag
     * changes. setsLoaded is written last, after the sets.
     */
    public static synchronized void createWhiteListEntries() {
        // The bean is used without a null check, so this method requires the JNDI lookup in
        // getConfig to succeed.
        MdmSystemConfiguration config = getConfig();

        auditLogEnabled = config.isAuditLogEnabled();
        if( auditLogEnabled ) {
            // Each whitelist follows the same two steps, assign a fresh set and then fill it from
            // the matching configuration string, so a reload replaces rather than extends earlier
            // contents.
            classes = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogClassList(), classes );
            androidProfileMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogAndroidProfileMember(), androidProfileMember );
            appMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogAppMember(), appMember );
            appleVppUserMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogAppleVppUserMember(), appleVppUserMember );
            appReputationMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogAppReputationMember(), appReputationMember );
            assignedObjectMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogAssignedObjectMember(), assignedObjectMember );
            complianceCriteriaMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogComplianceCriteriaMember(), complianceCriteriaMember );
            complianceCriteriaSetMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogComplianceCriteriaSetMember(), complianceCriteriaSetMember );
            complianceViolationActionMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogComplianceViolationActionMember(), complianceViolationActionMember );
            customerMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogCustomerMember(), customerMember );
            customerPropertyMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogCustomerPropertyMember(), customerPropertyMember );
            customerPropertyKeys = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogCustomerPropertyKeys(), customerPropertyKeys );
            deviceMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogDeviceMember(), deviceMember );
            deviceGroupMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogDeviceGroupMember(), deviceGroupMember );
            devicePropertyMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogDevicePropertyMember(), devicePropertyMember );
            externalUserMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogExternalUserMember(), externalUserMember );
            internalUserMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogInternalUserMember(), internalUserMember );
            internalUserGroupMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogInternalUserGroupMember(), internalUserGroupMember );
            iosProfileMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogIosProfileMember(), iosProfileMember );
            managedDocumentMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogManagedDocumentMember(), managedDocumentMember );
            managedObjectPropertyMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogManagedObjectPropertyMember(), managedObjectPropertyMember );
            // mdmFileMember is filled like the others but serves all profile and policy helpers
            // rather than a single entity type.
            mdmFileMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogMdmFileMember(), mdmFileMember );
            mdmSystemMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogMdmSystemMember(), mdmSystemMember );
            mdmSystemPropertyKeys = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogMdmSystemPropertyKeys(), mdmSystemPropertyKeys );
            mdmUserMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogMdmUserMember(), mdmUserMember );
            mdmUserPropertyMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogMdmUserPropertyMember(), mdmUserPropertyMember );
            systemMessageMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogSystemMessageMember(), systemMessageMember );
            taskbundleMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogTaskbundleMember(), taskbundleMember );
            taskbundleTaskMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogTaskbundleTaskMember(), taskbundleTaskMember );
            taskbundleTaskPropertyMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogTaskbundleTaskPropertyMember(), taskbundleTaskPropertyMember );
            transitionMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogTransitionMember(), transitionMember );
            userPropertyMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogUserPropertyMember(), userPropertyMember );
            winphoneProfileMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogWinphoneProfileMember(), winphoneProfileMember );
            windesktopProfileMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogWindesktopProfileMember(), windesktopProfileMember );
            // Device property types are stored as plain strings and compared with enum constant
            // names in the callbacks.
            devicePropertyTypes = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogDevicePropertyTypes(), devicePropertyTypes );
            appleDepDeviceMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogAppleDepDeviceMember(), appleDepDeviceMember );
            appleDepProfileMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogAppleDepProfileMember(), appleDepProfileMember );
            thirdPartyEnrollmentConfigurationMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogThirdPartyEnrollmentConfigurationMember(), thirdPartyEnrollmentConfigurationMember );
            thirdPartyEnrollmentPackageMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogThirdPartyEnrollmentPackageMember(), thirdPartyEnrollmentPackageMember );
            chromePolicyMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogChromePolicyMember(), chromePolicyMember );
            macOsPolicyMember = new HashSet<>();
            createWhitelistSet( config.getCoreAuditLogMacOsPolicyMember(), macOsPolicyMember );
        }
        // Set even when auditing is disabled, marking the configuration as read; the callbacks
        // still do nothing because auditLogEnabled is false.
        setsLoaded = true;
    }

    /**
     * Splits tokens on ';' and adds each piece. StringTokenizer skips empty pieces and does not
     * trim, so "Device;;App; Customer" yields Device, App and " Customer" with its leading space,
     * which would not match the class name Customer. Duplicates collapse in the set. tokens must
     * not be null, because the tokenizer reads its length when constructed.
     */
    private static void createWhitelistSet( String tokens, Set<String> setToCreate ) {
        StringTokenizer stringTokenizer = new StringTokenizer( tokens, ";" );
        while( stringTokenizer.hasMoreTokens() ) {
            String element = stringTokenizer.nextToken();
            setToCreate.add( element );
        }
    }

    /**
     * Always answers false for the ChainingHibernateInterceptor.IsCloudEnabled contract; how that
     * answer is used is decided by the chaining code.
     */
    @Override
    public boolean isCloudEnabled() {
        return false;
    }

}
