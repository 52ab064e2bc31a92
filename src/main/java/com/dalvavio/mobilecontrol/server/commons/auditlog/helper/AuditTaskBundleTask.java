/*
 * Produces audit log text for task bundle task inserts, updates and deletes. Each entry names the
 * task by ID and transition type, reaches the customer through the task's bundle, and ends with
 * the acting user. Inserts and updates then list member details after a colon. An update is
 * appended to the caller's builder only when its member diff produced output.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;

import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Helper class to create readable audit log entries
 */
public class AuditTaskBundleTask extends AuditStrings {

	/**
	 * Given to the inherited creators for their logging.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditTaskBundleTask.class);

	private AuditTaskBundleTask() {
	}

	public static void createInsertEntry(StringBuilder logEntry, TaskBundleTask entity,
			Set<String> taskbundleTaskMember) {
		logEntry.append("[TaskBundleTask(ID=");
		logEntry.append(entity.getTaskBundleTaskId());
		logEntry.append(", ");

		logEntry.append("Type=");
		logEntry.append(entity.getTransitionType());
		logEntry.append(")]");

		logEntry.append(" of ");
		logEntry.append("[Customer(ID=");
		// Navigates from task to bundle to customer. A null link at any step throws
		// NullPointerException after part of the entry has been written.
		logEntry.append(entity.getTaskBundle().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(entity.getInsertedBy());
		logEntry.append(")]:");

		// Only TaskBundleTask is passed as the class, so there is no second pass against
		// ManagedObject as in the bundle helper.
		insertEntryCreator(TaskBundleTask.class, taskbundleTaskMember, entity, logEntry, LOGGER);
	}

	public static void createUpdateEntry(StringBuilder builder, TaskBundleTask entity, Object[] currentState,
	                                     Object[] previousState,
	                                     String[] propertyNames, Set<String> taskbundleTaskMember) {

		// Update text goes into a scratch buffer so that an entry with no changed members can be
		// discarded whole.
		StringBuilder logEntry = new StringBuilder();

		logEntry.append("[TaskBundleTask(ID=");
		logEntry.append(entity.getTaskBundleTaskId());
		logEntry.append(", ");

		logEntry.append("Type=");
		logEntry.append(entity.getTransitionType());
		logEntry.append(")]");

		logEntry.append(" of ");
		logEntry.append("[Customer(ID=");
		logEntry.append(entity.getTaskBundle().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(entity.getUpdatedBy());
		logEntry.append(")]:");

		// For example, a summary of 95 characters that is still 95 after the call means no member
		// line was written, and nothing is appended.
		int prefixLength = logEntry.length();
		updateEntryCreator(taskbundleTaskMember, null, null, entity, previousState, currentState, propertyNames,
				logEntry, LOGGER);
		if (logEntry.length() > prefixLength) {
			builder.append(logEntry.toString());
		}
	}

	public static void createDeleteEntry(StringBuilder logEntry, TaskBundleTask entity) {
		logEntry.append("[TaskBundleTask(ID=");
		logEntry.append(entity.getTaskBundleTaskId());
		logEntry.append(", ");

		logEntry.append("Type=");
		logEntry.append(entity.getTransitionType());
		logEntry.append(")]");

		logEntry.append(" of ");
		logEntry.append("[Customer(ID=");
		logEntry.append(entity.getTaskBundle().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(entity.getUpdatedBy());
		logEntry.append(")]");
	}

	/**
	 * Reads the name straight from the customer, with no further formatting.
	 */
	public static String getCustomerName(TaskBundleTask entity) {
		return entity.getTaskBundle().getCustomer().getName();
	}
}
