/*
 * Builds the text of audit log entries for a Transition when it is inserted, updated or deleted.
 * Each method writes the same header, naming the transition, its device, the device's customer and
 * the acting user. Insert and update then hand the entity to helpers inherited from AuditStrings,
 * which receive the same builder. Update entries are assembled in a private builder and copied to
 * the caller's builder only when the update helper adds text after the header.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Methods for building a log entry for entity <code>Transition</code>
 */
public class AuditTransition extends AuditStrings {

    /**
     * Passed to every inherited helper call so that their messages are logged under this class.
     */
    private final static Logger LOGGER = Logger.getLogger(AuditTransition.class);

    /**
     * empty private constructor for static use only
     */
    private AuditTransition () {
        // nothing to do here
    }

    /**
     * create insert entry for entity
     */
    public static void createInsertEntry (StringBuilder logEntry, Transition transition, Set<String> transitionMember) {
        // Writes straight into the caller's builder. StringBuilder.append writes a null ID or type
        // as the text "null", but a null device or customer throws a NullPointerException further
        // down.
        logEntry
                        .append("[Transition(ID=")
                        .append(transition.getTransitionId())
                        .append(", ")
                        .append("Name=")
                        .append(transition.getTransitionType())
                        .append(")]");

        logEntry.append(" for ");

        logEntry
                        .append("[Device(ID=")
                        .append(transition.getDevice().getDeviceId())
                        .append(", ")
                        .append("Name=")
                        .append(transition.getDevice().getName())
                        .append(")]");

        logEntry.append(" of ");

        logEntry
                        .append("[Customer(ID=")
                        .append(transition.getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(transition))
                        .append(")]");

        logEntry.append(" by ");

        // Only inserts take the actor from the inserted-by field; update and delete use
        // updated-by.
        logEntry
                        .append("[User(Name=")
                        .append(transition.getInsertedBy())
                        .append(")]:");

        // The helper gets the class, the member set and the entity, and appends into logEntry
        // after the colon.
        insertEntryCreator(Transition.class, transitionMember, transition, logEntry, LOGGER);
    }

    /**
     * create update entry for entity
     */
    public static void createUpdateEntry (StringBuilder builder, Transition transition, Object[] currentState, Object[] previousState, String[] propertyNames, Set<String> transitionMember) {
        // A separate builder lets the whole entry be dropped when the helper adds nothing. Writing
        // the header into builder directly would leave a header-only entry behind.
        StringBuilder logEntry = new StringBuilder();
        logEntry
                        .append("[Transition(ID=")
                        .append(transition.getTransitionId())
                        .append(", ")
                        .append("Name=")
                        .append(transition.getTransitionType())
                        .append(")]");

        logEntry.append(" for ");

        logEntry
                        .append("[Device(ID=")
                        .append(transition.getDevice().getDeviceId())
                        .append(", ")
                        .append("Name=")
                        .append(transition.getDevice().getName())
                        .append(")]");

        logEntry.append(" of ");

        logEntry
                        .append("[Customer(ID=")
                        .append(transition.getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(transition))
                        .append(")]");

        logEntry.append(" by ");

        logEntry
                        .append("[User(Name=")
                        .append(transition.getUpdatedBy())
                        .append(")]:");

        // This is the header length before the helper runs. The check below treats any growth past
        // it as recorded changes.
        int prefixLength = logEntry.length();

        // Passes null where the Windows profile helpers pass their MDM file member set and
        // configuration. Note that previousState comes before currentState here, the reverse of
        // this method's parameters.
        updateEntryCreator(transitionMember, null, null, transition, previousState, currentState, propertyNames, logEntry, LOGGER);

        // Say the header is 95 characters. If the helper appends nothing, the length stays 95 and
        // builder is untouched. If it appends anything, the full entry, header included, is
        // copied.
        if (logEntry.length() > prefixLength) {
            builder.append(logEntry.toString());
        }
    }

    /**
     * create delete entry for entity
     */
    public static void createDeleteEntry (StringBuilder logEntry, Transition transition) {
        // Delete entries are the header alone, with no trailing colon and no member details. The
        // actor comes from updated-by.
        logEntry
                        .append("[Transition(ID=")
                        .append(transition.getTransitionId())
                        .append(", ")
                        .append("Name=")
                        .append(transition.getTransitionType())
                        .append(")]");

        logEntry.append(" for ");

        logEntry
                        .append("[Device(ID=")
                        .append(transition.getDevice().getDeviceId())
                        .append(", ")
                        .append("Name=")
                        .append(transition.getDevice().getName())
                        .append(")]");

        logEntry.append(" of ");

        logEntry
                        .append("[Customer(ID=")
                        .append(transition.getCustomer().getCustomerId())
                        .append(", ")
                        .append("Name=")
                        .append(getCustomerName(transition))
                        .append(")]");

        logEntry.append(" by ");

        logEntry
                        .append("[User(Name=")
                        .append(transition.getUpdatedBy())
                        .append(")]");
    }

    /**
     * Qualifying with AuditStrings makes the call pick an inherited overload. An unqualified call
     * with a Transition argument would resolve to this very method and recurse without end.
     */
    public static String getCustomerName (Transition entity) {
        return AuditStrings.getCustomerName(entity);
    }
}
