/*
 * Builds audit log text for a WindowsPhoneProfile on insert, update and delete. Each entry opens
 * with the profile's managed object ID and name, its customer, and the acting user. Inserts run
 * the inherited insert helper for the profile class and then for ManagedObject, and finish with
 * decryptAndLogMdmFile, which receives the MDM file member set and configuration. Updates give the
 * same set and configuration to the inherited update helper. An update reaches the caller's
 * builder only if that helper extends the header. Deletes write just the header.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Methods for building a log entry for entity <code>WindowsPhoneProfile</code>
 */
public class AuditWindowsPhoneProfile extends AuditStrings {

    /**
     * Passed to the inherited helpers so that their messages are logged under this class.
     */
    private final static Logger LOGGER = Logger.getLogger(AuditWindowsPhoneProfile.class);

    /**
     * empty private constructor for static use only
     */
    private AuditWindowsPhoneProfile () {
        // nothing to do here
    }

    /**
     * create insert entry for entity
     */
    public static void createInsertEntry (StringBuilder logEntry, WindowsPhoneProfile winphoneProfile, Set<String> winphoneProfileMember, Set<String> mdmFileMember, MdmSystemConfiguration config) {
        logEntry
                        .append("[WindowsPhoneProfile(ID=")
                        .append(winphoneProfile.getManagedObjectId())
                        .append(", ")
                        .append("Name=")
                        .append(winphoneProfile.getName())
                        .append(")]");

        logEntry.append(" of ");

        // A null customer makes this chain throw a NullPointerException.
        logEntry
                        .append("[Customer(ID=")
                        .append(winphoneProfile.getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(winphoneProfile))
                        .append(")]");

        logEntry.append(" by ");

        // The actor comes from inserted-by here, and from updated-by in update and delete.
        logEntry
                        .append("[User(Name=")
                        .append(winphoneProfile.getInsertedBy())
                        .append(")]:");

        // This is the first of two passes sharing the member set: profile class first, then
        // ManagedObject. Reordering them reorders their output.
        insertEntryCreator(WindowsPhoneProfile.class, winphoneProfileMember, winphoneProfile, logEntry, LOGGER);
        insertEntryCreator(ManagedObject.class, winphoneProfileMember, winphoneProfile, logEntry, LOGGER);
        // Called last, so its output ends the insert entry.
        decryptAndLogMdmFile(logEntry, winphoneProfile, mdmFileMember, config, LOGGER);
    }

    /**
     * create update entry for entity
     */
    public static void createUpdateEntry (StringBuilder builder, WindowsPhoneProfile winphoneProfile, Object[] currentState, Object[] previousState, String[] propertyNames, Set<String> winphoneProfileMember, Set<String> mdmFileMember, MdmSystemConfiguration config) {
        // The header goes into a private builder first, so an update that adds nothing leaves
        // builder untouched.
        StringBuilder logEntry = new StringBuilder();

        logEntry
                        .append("[WindowsPhoneProfile(ID=")
                        .append(winphoneProfile.getManagedObjectId())
                        .append(", ")
                        .append("Name=")
                        .append(winphoneProfile.getName())
                        .append(")]");

        logEntry.append(" of ");

        logEntry
                        .append("[Customer(ID=")
                        .append(winphoneProfile.getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(winphoneProfile))
                        .append(")]");

        logEntry.append(" by ");

        logEntry
                        .append("[User(Name=")
                        .append(winphoneProfile.getUpdatedBy())
                        .append(")]:");

        // Say the header is 110 characters. The check below keeps the entry only if the helper
        // pushes the length above 110.
        int prefixLength = logEntry.length();

        // Passes previousState before currentState, the reverse of this method's parameters,
        // together with the MDM file member set and configuration.
        updateEntryCreator(winphoneProfileMember, mdmFileMember, config, winphoneProfile, previousState, currentState, propertyNames, logEntry, LOGGER);

        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    /**
     * create delete entry for entity
     */
    public static void createDeleteEntry (StringBuilder logEntry, WindowsPhoneProfile winphoneProfile) {
        // Deletes end at the header, without a colon or member details.
        logEntry
                        .append("[WindowsPhoneProfile(ID=")
                        .append(winphoneProfile.getManagedObjectId())
                        .append(", ")
                        .append("Name=")
                        .append(winphoneProfile.getName())
                        .append(")]");

        logEntry.append(" of ");

        logEntry
                        .append("[Customer(ID=")
                        .append(winphoneProfile.getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(winphoneProfile))
                        .append(")]");

        logEntry.append(" by ");

        logEntry
                        .append("[User(Name=")
                        .append(winphoneProfile.getUpdatedBy())
                        .append(")]");
    }

    /**
     * Qualified with AuditStrings so that the call does not resolve to this same overload and
     * recurse.
     */
    public static String getCustomerName (WindowsPhoneProfile entity) {
        return AuditStrings.getCustomerName(entity);
    }
}
