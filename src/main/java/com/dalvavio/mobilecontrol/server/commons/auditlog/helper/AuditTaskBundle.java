/*
 * Builds audit log text for task bundle inserts, updates and deletes, appending to a caller's
 * StringBuilder. Every entry starts with the bundle's managed-object ID and name, then the owning
 * customer's ID and name, then the acting user. Inserts and updates add member details after a
 * colon through the inherited creators. Updates are composed in a separate buffer and copied out
 * only when member changes were written.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Helper class to create readable audit log entries
 */
public class AuditTaskBundle extends AuditStrings {

	/**
	 * Passed to the inherited creators for their own logging.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditTaskBundle.class);

	private AuditTaskBundle() {
	}

	public static void createInsertEntry(StringBuilder logEntry, TaskBundle entity,
			Set<String> taskbundleMember) {
		logEntry.append("[TaskBundle(ID=");
		logEntry.append(entity.getManagedObjectId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(entity.getName());
		logEntry.append(")]");

		logEntry.append(" of ");
		logEntry.append("[Customer(ID=");
		// getCustomer() must be non-null here and in the other two entry methods. Otherwise a
		// NullPointerException is thrown partway through the entry.
		logEntry.append(entity.getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(entity.getInsertedBy());
		logEntry.append(")]:");

		// The creator is applied twice with the same member set, first against TaskBundle and then
		// against ManagedObject. As a result, entries list the output for TaskBundle before the
		// output for ManagedObject.
		insertEntryCreator(TaskBundle.class, taskbundleMember, entity, logEntry, LOGGER);

		insertEntryCreator(ManagedObject.class, taskbundleMember, entity, logEntry, LOGGER);
	}

	public static void createUpdateEntry(StringBuilder builder, TaskBundle entity, Object[] currentState,
	                                     Object[] previousState,
	                                     String[] propertyNames, Set<String> taskbundleMember) {

		StringBuilder logEntry = new StringBuilder();

		logEntry.append("[TaskBundle(ID=");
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

		// Summary length before diffing; the entry is forwarded only if updateEntryCreator grew it
		// past this point.
		int prefixLength = logEntry.length();
		updateEntryCreator(taskbundleMember, null, null, entity, previousState, currentState, propertyNames, logEntry,
				LOGGER);
		if (logEntry.length() > prefixLength) {
			builder.append(logEntry.toString());
		}
	}

	public static void createDeleteEntry(StringBuilder logEntry, TaskBundle entity) {
		logEntry.append("[TaskBundle(ID=");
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
		// Delete entries end without a colon and name the last updater, since no member details
		// follow.
		logEntry.append(")]");
	}

	/**
	 * Delegates to the inherited getCustomerName that takes the entity itself.
	 */
	public static String getCustomerName(TaskBundle entity) {
		return AuditStrings.getCustomerName(entity);
	}
}
