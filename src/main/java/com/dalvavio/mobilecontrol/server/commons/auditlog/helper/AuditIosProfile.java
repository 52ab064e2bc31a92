/*
 * Builds audit-log text for an iOS profile that is inserted, updated or deleted, identifying it by
 * managed-object ID and name, then its customer and the acting user. An insert runs
 * insertEntryCreator for IosProfile and then for ManagedObject with the same member set, and
 * finally passes the MDM file member set and system configuration to decryptAndLogMdmFile. An
 * update is the only one among these helpers that passes that member set and configuration to
 * updateEntryCreator. Its header is kept only if the helper appended text. Every method calls
 * getCustomer(), so a profile without a customer throws NullPointerException.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditIosProfile extends AuditStrings {
    private static final Logger LOGGER = Logger.getLogger(AuditIosProfile.class);

    private AuditIosProfile() {
    }

    /**
     * mdmFileMember and config are used only by the final decryptAndLogMdmFile step, after both
     * field passes.
     */
    public static void createInsertEntry(StringBuilder logEntry, IosProfile entity, Set<String> iosProfileMember,
                                         Set<String> mdmFileMember, MdmSystemConfiguration config) {
        logEntry.append("[IosProfile(ID=");
        logEntry.append(entity.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(Name=");
        logEntry.append(entity.getInsertedBy());
        logEntry.append(")]:");

        // Order matters for the output: IosProfile fields come first, then inherited ManagedObject
        // fields, then the MDM file text.
        insertEntryCreator(IosProfile.class, iosProfileMember, entity, logEntry, LOGGER);
        insertEntryCreator(ManagedObject.class, iosProfileMember, entity, logEntry, LOGGER);
        decryptAndLogMdmFile(logEntry, entity, mdmFileMember, config, LOGGER);
    }

    public static void createUpdateEntry(StringBuilder builder, IosProfile entity, Object[] currentState,
                                         Object[] previousState, String[] propertyNames, Set<String> iosProfileMember,
                                         Set<String> mdmFileMember, MdmSystemConfiguration config) {
        // Staging buffer, so that an update with no recorded changes leaves builder as it was.
        StringBuilder logEntry = new StringBuilder();
        logEntry.append("[IosProfile(ID=");
        logEntry.append(entity.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]:");

        // Header length. Growth past this value, from field changes or MDM file text, is what
        // keeps the entry.
        int prefixLength = logEntry.length();
        
        // Unlike the other helpers, this passes the real MDM file member set and configuration
        // instead of nulls.
        updateEntryCreator(iosProfileMember, mdmFileMember, config, entity, previousState, currentState, propertyNames,
                           logEntry, LOGGER);

        // only keep the entry if at least one change was recorded
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    /**
     * For example, profile 20 "Wifi" of customer 3 "Main", updated by admin, gives
     * "[IosProfile(ID=20, Name=Wifi)] of [Customer(ID=3, Name=Main)] by [User(Name=admin)]", with
     * no trailing colon.
     */
    public static void createDeleteEntry(StringBuilder logEntry, IosProfile entity) {
        logEntry.append("[IosProfile(ID=");
        logEntry.append(entity.getManagedObjectId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(entity.getName());
        logEntry.append(")]");
        logEntry.append(" of ");
        logEntry.append("[Customer(ID=");
        logEntry.append(entity.getCustomer().getCustomerId());
        logEntry.append(", ");
        logEntry.append("Name=");
        logEntry.append(getCustomerName(entity));
        logEntry.append(")]");
        logEntry.append(" by ");
        logEntry.append("[User(Name=");
        logEntry.append(entity.getUpdatedBy());
        logEntry.append(")]");
    }

    public static String getCustomerName(IosProfile entity) {
        // The AuditStrings qualifier selects the parent's overload, so the call cannot loop back
        // into this method.
        return AuditStrings.getCustomerName(entity);
    }
}
