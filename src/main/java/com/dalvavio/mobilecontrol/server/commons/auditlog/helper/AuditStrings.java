/*
 * Builds the text of audit log entries that describe created or updated entities, appending
 * tab-separated fragments to a caller-supplied StringBuilder. insertEntryCreator reads whitelisted
 * fields by reflection through their is/get accessors. updateEntryCreator walks parallel
 * previous/current state arrays and appends "changed from ... to ..." fragments. Both pass values
 * through appendIdReferenceOrToString, which turns known entity references into bracketed ID/name
 * summaries, and appendListItems, which wraps each list item in parentheses. When a file
 * property's checksum changes, decryptAndLogMdmFile appends that file's whitelisted fields and its
 * decrypted content. The string constants supply every literal fragment these methods emit.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRole;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.jboss.logging.Logger;

/**
 * All members are static, and being abstract the class cannot be instantiated directly;
 * getCustomerName is protected, so it is reachable from subclasses and from the same package.
 */
public abstract class AuditStrings {
    // #### Common string fragments ####
    public static final String EQUALS = "=";
    public static final String OF = " of ";
    public static final String BY = " by ";
    public static final String FOR = " for ";
    public static final String QUOTE_TO_QUOTE = "' to '";
    public static final String IS = "is";
    public static final String GET = "get";
    public static final String CHANGED_FROM_QUOTE = " changed from '";
    /**
     * Used when the previous value was null and always followed by the rendered new value and
     * QUOTE, giving for example "\tname changed from 'null' to 'abc'".
     */
    public static final String CHANGED_FORM_NULL_TO_QUOTE = " changed from 'null' to '";
    public static final String QUOTE_TO_NULL = "' to 'null'";
    public static final String TAB = "\t";
    public static final String CLOSE_BRACKETS = ")]";
    public static final String CLOSE_BRACKETS_COLON = ")]:";
    public static final String BRACKET_OPEN_ROUND = "(";
    public static final String BRACKET_OPEN_SQUARE = "[";
    public static final String BRACKET_CLOSE_ROUND = ")";
    public static final String BRACKET_CLOSE_SQUARE = "]";
    public static final String EQUALS_QUOTE = "='";
    public static final String QUOTE = "'";
    public static final String PLATFORM = "Platform=";
    public static final String VERSION = "Version=";
    public static final String NAME = "Name=";
    public static final String TYPE = "Type=";
    public static final String COMMA = ", ";
    /**
     * Logged at warn level by insertEntryCreator and at error level by decryptAndLogMdmFile when
     * one field cannot be read reflectively.
     */
    public static final String REFLECT_ERROR = "could not reflect member variables to create log entry";
    public static final String STREAM_CLOSE_ERROR = "could not close input stream";
    public static final String FILE_LOAD_ERROR = "could not load file";

    // #### Field identification section ####
    public static final String ID = "ID=";
    /**
     * Opens a quote that decryptAndLogMdmFile closes with QUOTE after the decrypted file text,
     * even when reading the file fails.
     */
    public static final String MDMFILECONTENT = "MdmFileContent='";

    // #### MdmSystemMessage fields ####
    public static final String SUBJECT = "Subject=";
    public static final String SEVERITY = "Severity=";
    public static final String VISIBLE_FOR_USERS = "VisibleForUsers=";
    public static final String VISIBLE_FOR_ADMINS = "VisibleForAdmins=";
    public static final String START_DATE = "StartDate=";
    public static final String END_DATE = "EndDate=";

    // #### Bracket section ####
    public static final String BRACKETS_ANDROIDPROFILE_ID = "[AndroidProfile(ID=";
    public static final String BRACKETS_APPREPUTATION_ID = "[AppReputation(ID=";
    public static final String BRACKETS_APP_ID = "[App(ID=";
    public static final String BRACKETS_APPLE_VPP_USER_FOR_USER_NAME = "[AppleVppUser(Username=";
    public static final String BRACKETS_ASSIGNEDOBJECT_ID = "[AssignedObject(ID=";
    public static final String BRACKETS_COMPLIANCECRITERIA_KEY = "[ComplianceCriteria(Key=";
    public static final String BRACKETS_COMPLIANCECRITERIASET_NAME = "[ComplianceCriteriaSet(Name=";
    public static final String BRACKETS_COMPLIANCECRITERIASET_ID = "[ComplianceCriteriaSet(ID=";
    public static final String BRACKETS_COMPLIANCEVIOLATIONACTION_KEY = "[ComplianceViolationAction(Key=";
    public static final String BRACKETS_CUSTOMER_ID = "[Customer(ID=";
    public static final String BRACKETS_CUSTOMERPROPERTY_KEY = "[CustomerProperty(Key=";
    public static final String BRACKETS_DEVICE_ID = "[Device(ID=";
    public static final String BRACKETS_DEVICEGROUP_ID = "[DeviceGroup(ID=";
    public static final String BRACKETS_DEVICEPROPERTY_KEY = "[DeviceProperty(Key=";
    public static final String BRACKETS_EXTERNALUSER_ID = "[ExternalUser(ID=";
    public static final String BRACKETS_INTERNALUSER_ID = "[InternalUser(ID=";
    public static final String BRACKETS_INTERNALUSERGROUP_ID = "[InternalUserGroup(ID=";
    public static final String BRACKETS_IOSPROFILE_ID = "[IosProfile(ID=";
    public static final String BRACKETS_MANAGEDDOCUMENT_ID = "[ManagedDocument(ID=";
    public static final String BRACKETS_MANAGEDOBJECT_ID = "[ManagedObject(ID=";
    public static final String BRACKETS_MANAGEDOBJECTPROPERTY_KEY = "[ManagedObjectProperty(Key=";
    public static final String BRACKETS_MANAGEDOBJECTREVISION_ID = "[ManagedObjectRevision(ID=";
    public static final String BRACKETS_MDMFILE_ID = "[MdmFile(ID=";
    public static final String BRACKETS_MDMROLE_NAME = "[MdmRole(Name=";
    public static final String BRACKETS_MDMSYSTEM_KEY = "[MdmSystem(Key=";
    public static final String BRACKETS_MDMUSER_ID = "[MdmUser(ID=";
    public static final String BRACKETS_MDMUSERPROPERTY_KEY = "[MdmUserProperty(Key=";
    public static final String BRACKETS_OS_PLATFORM = "[Os(Platform=";
    public static final String BRACKETS_SYSTEMMESSAGE_ID = "[SystemMessage(ID=";
    public static final String BRACKETS_TASKBUNDLE_ID = "[TaskBundle(ID=";
    public static final String BRACKETS_TASKBUNDLETASK_ID = "[TaskBundleTask(ID=";
    public static final String BRACKETS_TASKBUNDLETASKPROPERTY_KEY = "[TaskBundleTaskProperty(ID=";
    public static final String BRACKETS_TRANSITION_ID = "[Transition(ID=";
    public static final String BRACKETS_USER_NAME = "[User(Name=";
    public static final String BRACKETS_USERPROPERTY_KEY = "[UserProperty(Key=";
    public static final String BRACKETS_WPPROFILE_ID = "[WindowsPhoneProfile(ID=";

    // Apple DEP clases
    public static final String BRACKETS_APPLE_DEP_DEVICE_SERIAL_NUMBER = "[AppleDepDevice(SerialNumber=";
    public static final String BRACKETS_APPLE_DEP_PROFILE_ID = "[AppleDepProfile(ID=";

    // Windows Desktop profile
    public static final String BRACKETS_WDPROFILE_ID = "[WindowsDesktopProfile(ID=";

    //Third party enrollment
    public static final String BRACKETS_3RD_PARTY_ENROLLMENT_PKG_ID = "[ThirdPartyEnrollmentPackage(ID=";
    public static final String BRACKETS_3RD_PARTY_ENROLLMENT_CFG_ID = "[ThirdPartyEnrollmentConfiguration(ID=";

    public static final String BRACKETS_CHROME_POLICY_ID = "[ChromePolicy(ID=";
    public static final String BRACKETS_MAC_OS_POLICY_ID = "[MacOsPolicy(ID=";

    // #### Customer section ####
    public static final String CUSTOMER_FIELD = "customer";
    public static final String CUSTOMER_NAME_FIELD = "name";
    public static final String REFLECT_ERROR_CUSTOMER_NAME = "could not reflect member variables to read out customer name for log entry";
    public static final String UNEXPECTED_RETURN_TYPE_CUSTOMER = "unexpected return type while reading out customer for log entry";
    public static final String UNEXPECTED_RETURN_TYPE_CUSTOMER_NAME = "unexpected return type while reading out customer name for log entry";

    // #### Creation entry subcollector ####
    public static void insertEntryCreator(Class<?> clazz, Set<String> validMember, Object entity, StringBuilder logEntry, Logger logger) {
        Field[] fieldReflection = clazz.getDeclaredFields();
        for (Field field : fieldReflection) {
            if (validMember.contains(field.getName())) {
                try {
                    StringBuilder tempBuilder = new StringBuilder();
                    Object appender;

                    // Add is or get
                    if (field.getType().equals(boolean.class) || field.getClass().equals(Boolean.class)) {
                        // getMethod throws NoSuchMethodException when no matching public no-arg
                        // accessor exists, and the catch below turns that into a skipped field.
                        appender = clazz.getMethod(AuditStrings.IS + WordUtils.capitalize(field.getName())).invoke(entity);
                    } else {
                        appender = clazz.getMethod(AuditStrings.GET + WordUtils.capitalize(field.getName())).invoke(entity);
                    }
                    // Produces one fragment of the form "\tfieldName='value'".
                    tempBuilder.append(AuditStrings.TAB);
                    tempBuilder.append(field.getName());
                    tempBuilder.append(AuditStrings.EQUALS_QUOTE);
                    // Lists are expanded item by item; any other value, including null, goes
                    // through the single-value renderer.
                    if (appender instanceof List) {
                        appendListItems(tempBuilder, (List<Object>) appender);
                    } else {
                        appendIdReferenceOrToString(tempBuilder, appender);
                    }
                    tempBuilder.append(AuditStrings.QUOTE);
                    // The fragment is built separately and appended only once complete, so an
                    // exception part way through leaves logEntry without a half-written pair.
                    logEntry.append(tempBuilder.toString());
                } catch (Exception e) {
                    // The exception itself goes to debug level, while the generic message is
                    // logged at warn level.
                    logger.debug(e);
                    logger.warn(AuditStrings.REFLECT_ERROR);
                }
            }
        }
    }

    /**
     * Appends each item wrapped in round brackets with no separator, so DeviceGroups with IDs 3
     * and 7 give "(ID=3)(ID=7)". An empty list appends nothing, and a null item appends "(null)"
     * through StringBuilder.append(Object).
     */
    private static void appendListItems(StringBuilder tempBuilder, List<Object> appender) {
        for (Object item : appender) {
            tempBuilder.append(AuditStrings.BRACKET_OPEN_ROUND);
            if (item instanceof DeviceGroup) {
                tempBuilder.append(AuditStrings.ID);
                tempBuilder.append(((DeviceGroup) item).getDeviceGroupId());
            } else if (item instanceof Os) {
                tempBuilder.append(AuditStrings.PLATFORM);
                tempBuilder.append(((Os) item).getPlatform());
                tempBuilder.append(AuditStrings.COMMA);
                tempBuilder.append(AuditStrings.VERSION);
                tempBuilder.append(((Os) item).getVersion());
            } else if (item instanceof Customer) {
                tempBuilder.append(AuditStrings.ID);
                tempBuilder.append(((Customer) item).getCustomerId());
                tempBuilder.append(AuditStrings.COMMA);
                tempBuilder.append(AuditStrings.NAME);
                tempBuilder.append(((Customer) item).getName());
            } else if (item instanceof ComplianceViolationAction) {
                // Rendered as key=value, for example an action with key "lock" and value "true"
                // gives "(lock=true)".
                tempBuilder.append(((ComplianceViolationAction) item).getActionKey());
                tempBuilder.append(AuditStrings.EQUALS);
                tempBuilder.append(((ComplianceViolationAction) item).getValue());
            } else if (item instanceof InternalUserGroup) {
                tempBuilder.append(AuditStrings.ID);
                tempBuilder.append(((InternalUserGroup) item).getInternalUserGroupId());
            } else {
                // Items of any other type fall back to their toString output.
                tempBuilder.append(item);
            }
            tempBuilder.append(AuditStrings.BRACKET_CLOSE_ROUND);
        }
    }

    /**
     * Renders a value as a short bracketed reference when it is one of the listed entity types, so
     * the log shows identifiers instead of the full object. The first matching instanceof branch
     * wins, so an object matching several types is rendered by the earliest branch. A null state
     * falls through to the last branch and appends "null".
     */
    private static void appendIdReferenceOrToString(StringBuilder logEntry, Object state) {
        if (state instanceof ManagedObjectRevision) {
            logEntry.append(AuditStrings.BRACKETS_MANAGEDOBJECTREVISION_ID);
            logEntry.append(((ManagedObjectRevision) state).getManagedObjectRevisionId());
            logEntry.append(AuditStrings.COMMA);
            logEntry.append(AuditStrings.NAME);
            logEntry.append(((ManagedObjectRevision) state).getName());
            // For example, revision ID 12 named "v2" becomes "[ManagedObjectRevision(ID=12,
            // Name=v2)]".
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof Device) {
            logEntry.append(AuditStrings.BRACKETS_DEVICE_ID);
            logEntry.append(((Device) state).getDeviceId());
            logEntry.append(AuditStrings.COMMA);
            logEntry.append(AuditStrings.NAME);
            logEntry.append(((Device) state).getName());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof ManagedObject) {
            logEntry.append(AuditStrings.BRACKETS_MANAGEDOBJECT_ID);
            logEntry.append(((ManagedObject) state).getManagedObjectId());
            logEntry.append(AuditStrings.COMMA);
            logEntry.append(AuditStrings.NAME);
            logEntry.append(((ManagedObject) state).getName());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof DeviceGroup) {
            logEntry.append(AuditStrings.BRACKETS_DEVICEGROUP_ID);
            logEntry.append(((DeviceGroup) state).getDeviceGroupId());
            logEntry.append(AuditStrings.COMMA);
            logEntry.append(AuditStrings.NAME);
            logEntry.append(((DeviceGroup) state).getName());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof User) {
            // Users are identified by display name alone; no ID is written.
            logEntry.append(AuditStrings.BRACKETS_USER_NAME);
            logEntry.append(((User) state).getDisplayName());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof Os) {
            logEntry.append(AuditStrings.BRACKETS_OS_PLATFORM);
            logEntry.append(((Os) state).getPlatform());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof ComplianceCriteriaSet) {
            logEntry.append(AuditStrings.BRACKETS_COMPLIANCECRITERIASET_ID);
            logEntry.append(((ComplianceCriteriaSet) state).getComplianceCriteriaSetId());
            logEntry.append(AuditStrings.COMMA);
            logEntry.append(AuditStrings.NAME);
            logEntry.append(((ComplianceCriteriaSet) state).getName());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof InternalUserGroup) {
            logEntry.append(AuditStrings.BRACKETS_INTERNALUSERGROUP_ID);
            logEntry.append(((InternalUserGroup) state).getInternalUserGroupId());
            logEntry.append(AuditStrings.COMMA);
            logEntry.append(AuditStrings.NAME);
            logEntry.append(((InternalUserGroup) state).getName());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof MdmRole) {
            logEntry.append(AuditStrings.BRACKETS_MDMROLE_NAME);
            logEntry.append(((MdmRole) state).getName());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else if (state instanceof Customer) {
            logEntry.append(BRACKETS_CUSTOMER_ID);
            logEntry.append(((Customer) state).getCustomerId());
            logEntry.append(AuditStrings.COMMA);
            logEntry.append(AuditStrings.NAME);
            logEntry.append(((Customer) state).getName());
            logEntry.append(AuditStrings.CLOSE_BRACKETS);
        } else {
            // Values of any other type, and null, are appended through
            // StringBuilder.append(Object).
            logEntry.append(state);
        }
    }

    // ####  Update entry subcollector ####
    public static void updateEntryCreator(Set<String> validMember, Set<String> mdmFileMember, MdmSystemConfiguration config,
                                          Object entity, Object[] previousState, Object[] currentState, String[] propertyNames,
                                          StringBuilder logEntry, Logger logger) {
        // previousState, currentState and propertyNames are parallel arrays indexed alike. The
        // loop bound comes from currentState, so the other two arrays must be at least as long.
        // Each whitelisted property adds at most one fragment, or one file block when its MdmFile
        // checksum changed.
        for (int i = 0; i < currentState.length; i++) {
            if (validMember.contains(propertyNames[i])) {
                // The value was cleared; the old value is rendered and the fragment ends with "to
                // 'null'".
                if (currentState[i] == null && previousState[i] != null) {
                    logEntry.append(AuditStrings.TAB);
                    logEntry.append(propertyNames[i]);
                    logEntry.append(AuditStrings.CHANGED_FROM_QUOTE);
                    appendIdReferenceOrToString(logEntry, previousState[i]);
                    logEntry.append(AuditStrings.QUOTE_TO_NULL);
                } else if (previousState[i] == null && currentState[i] != null) {
                    logEntry.append(AuditStrings.TAB);
                    logEntry.append(propertyNames[i]);
                    logEntry.append(AuditStrings.CHANGED_FORM_NULL_TO_QUOTE);
                    appendIdReferenceOrToString(logEntry, currentState[i]);
                    logEntry.append(AuditStrings.QUOTE);
                } else if (previousState[i] != null && currentState[i] != null && !(currentState[i] instanceof MdmFile)) {
                    // A change is reported only when equals fails and, for DeviceGroup, User,
                    // ComplianceCriteriaSet and MdmRole, their IDs or role names also differ. This
                    // means two unequal instances of DeviceGroup 4 produce no change line. The
                    // previous value is cast to the same type as the current one.
                    if (!currentState[i].equals(previousState[i])
                            && (!(currentState[i] instanceof DeviceGroup) || !((DeviceGroup) currentState[i]).getDeviceGroupId().equals(((DeviceGroup) previousState[i]).getDeviceGroupId()))
                            && (!(currentState[i] instanceof User) || !((User) currentState[i]).getUserId().equals(((User) previousState[i]).getUserId()))
                            && (!(currentState[i] instanceof ComplianceCriteriaSet) || !((ComplianceCriteriaSet) currentState[i]).getComplianceCriteriaSetId().equals(((ComplianceCriteriaSet) previousState[i]).getComplianceCriteriaSetId()))
                            && (!(currentState[i] instanceof MdmRole) || !((MdmRole) currentState[i]).getName().equals(((MdmRole) previousState[i]).getName()))) {
                        logEntry.append(AuditStrings.TAB);
                        logEntry.append(propertyNames[i]);
                        logEntry.append(AuditStrings.CHANGED_FROM_QUOTE);
                        appendIdReferenceOrToString(logEntry, previousState[i]);
                        logEntry.append(AuditStrings.QUOTE_TO_QUOTE);
                        appendIdReferenceOrToString(logEntry, currentState[i]);
                        logEntry.append(AuditStrings.QUOTE);
                    } else {
                        // When no change is reported, list properties are still written in full
                        // with their current items, so every update entry includes them.
                        if (currentState[i] instanceof List) {
                            logEntry.append(AuditStrings.TAB);
                            logEntry.append(propertyNames[i]);
                            logEntry.append(AuditStrings.EQUALS_QUOTE);
                            appendListItems(logEntry, (List<Object>) currentState[i]);
                            logEntry.append(AuditStrings.QUOTE);
                        }
                    }
                } else if (currentState[i] != null) {
                    // Only a differing checksum triggers file logging; the previous value is
                    // assumed to be an MdmFile as well.
                    if (currentState[i] instanceof MdmFile && !((MdmFile) currentState[i]).getChecksum().equals(((MdmFile) previousState[i]).getChecksum())) {
                        // The file that gets logged is the one the entity itself returns, not the
                        // currentState element.
                        decryptAndLogMdmFile(logEntry, entity, mdmFileMember, config, logger);
                    }
                }
            }
        }
    }

    /**
     * Only the six profile and policy entity types are handled; for any other entity the method
     * returns without appending anything. Output has the form "\t[MdmFile(ID=9)]:" followed by
     * "\tfield='value'" pairs and "\tMdmFileContent='...'". The entity's file and customer must
     * both be non-null.
     */
    public static void decryptAndLogMdmFile(StringBuilder logEntry, Object entity, Set<String> mdmFileMember, MdmSystemConfiguration config, Logger logger) {
        MdmFile mdmFile;
        Customer customer;
        if (entity instanceof AndroidProfile) {
            mdmFile = ((AndroidProfile) entity).getMdmFile();
            customer = ((AndroidProfile) entity).getCustomer();
        } else if (entity instanceof IosProfile) {
            mdmFile = ((IosProfile) entity).getMdmFile();
            customer = ((IosProfile) entity).getCustomer();
        } else if (entity instanceof WindowsPhoneProfile) {
            mdmFile = ((WindowsPhoneProfile) entity).getMdmFile();
            customer = ((WindowsPhoneProfile) entity).getCustomer();
        } else if (entity instanceof WindowsDesktopProfile) {
            mdmFile = ((WindowsDesktopProfile) entity).getMdmFile();
            customer = ((WindowsDesktopProfile) entity).getCustomer();
        } else if (entity instanceof ChromePolicy) {
            mdmFile = ((ChromePolicy) entity).getMdmFile();
            customer = ((ChromePolicy) entity).getCustomer();
        } else if (entity instanceof MacOsPolicy) {
            mdmFile = ((MacOsPolicy) entity).getMdmFile();
            customer = ((MacOsPolicy) entity).getCustomer();
        } else {
            return;
        }

        logEntry.append(AuditStrings.TAB);
        logEntry.append(AuditStrings.BRACKETS_MDMFILE_ID);
        logEntry.append(mdmFile.getMdmFileId());
        logEntry.append(AuditStrings.CLOSE_BRACKETS_COLON);

        // This uses the same whitelist-and-reflect pattern as insertEntryCreator, but always with
        // the get prefix, so a field that only has an is-accessor fails and is logged at error
        // level.
        Field[] fieldReflection = MdmFile.class.getDeclaredFields();
        for (Field field : fieldReflection) {
            if (mdmFileMember.contains(field.getName())) {
                try {
                    StringBuilder tempBuilder = new StringBuilder();
                    tempBuilder.append(AuditStrings.TAB);
                    tempBuilder.append(field.getName());
                    tempBuilder.append(AuditStrings.EQUALS_QUOTE);
                    tempBuilder.append(MdmFile.class.getMethod(AuditStrings.GET + WordUtils.capitalize(field.getName())).invoke(mdmFile));
                    tempBuilder.append(AuditStrings.QUOTE);
                    // Each pair is appended only when fully built, so a failing field leaves no
                    // partial text behind.
                    logEntry.append(tempBuilder.toString());
                } catch (Exception e) {
                    logger.error(AuditStrings.REFLECT_ERROR, e);
                }
            }
        }
        logEntry.append(AuditStrings.TAB);
        logEntry.append(AuditStrings.MDMFILECONTENT);
        // The key is derived per customer ID from the system configuration and is passed to
        // clearByteArrays in the finally block, so that call happens whether reading succeeds or
        // fails.
        byte[] decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        // try-with-resources closes the decrypting stream on every path.
        try (MdmFileInputStream in = new MdmFileInputStream(customer, mdmFile, decryptionKey)) {
            byte[] data = IOUtils.toByteArray(in);
            // The content is appended only after the whole stream has been read, so a failure
            // leaves the quoted content empty, as in "MdmFileContent=''".
            logEntry.append(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Read or decryption failures are logged here and do not propagate; the closing quote
            // below is still appended.
            logger.error(AuditStrings.FILE_LOAD_ERROR, e);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }
        logEntry.append(AuditStrings.QUOTE);
    }

    /**
     * Calls getCustomer and then getName on the result by reflection. It returns null, after
     * logging an error, when the entity has no such accessor, when the customer is not a Customer
     * (including null), or when the name is not a String (including null). A null entity also ends
     * in the catch block and returns null.
     */
    protected static String getCustomerName(Object entity) {
        String customerName = null;
        try {
            Object customer = entity.getClass().getMethod(AuditStrings.GET + WordUtils.capitalize(AuditStrings.CUSTOMER_FIELD)).invoke(entity);
            if (customer instanceof Customer) {
                Object customerNameObj = customer.getClass().getMethod(AuditStrings.GET + WordUtils.capitalize(CUSTOMER_NAME_FIELD)).invoke(customer);
                if (customerNameObj instanceof String) {
                    // The value is already a String at this point, so String.valueOf returns it
                    // unchanged.
                    customerName = String.valueOf(customerNameObj);
                } else {
                    Logger.getLogger(AuditStrings.class).error(REFLECT_ERROR_CUSTOMER_NAME);
                }

            } else {
                Logger.getLogger(AuditStrings.class).error(REFLECT_ERROR_CUSTOMER_NAME);
            }
        } catch (Exception e) {
            Logger.getLogger(AuditStrings.class).error(REFLECT_ERROR_CUSTOMER_NAME, e);
        }

        return customerName;
    }
}
