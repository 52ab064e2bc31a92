/*
 * Builds audit log text for task bundle task properties. Each property is identified by its key
 * and placed inside its task's ID and transition type, plus the customer reached through the
 * task's bundle. Insert entries follow the summary with member details from insertEntryCreator.
 * Update entries run updateEntryCreator in a scratch buffer and copy the result to the caller only
 * when it grew. Delete entries stop after the user, who is the inserter for inserts and the last
 * updater for updates and deletes.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTaskProperty;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditTaskBundleTaskProperty extends AuditStrings {

	/**
	 * Passed to the inherited creators for their logging.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditTaskBundleTaskProperty.class);

	private AuditTaskBundleTaskProperty() {
	}

	public static void createDeleteEntry(StringBuilder logEntry, TaskBundleTaskProperty entity) {
		logEntry.append("[TaskBundleTaskProperty(ID=");
		// The property key fills the ID slot. The same key under two different tasks is therefore
		// told apart only by the task ID that follows.
		logEntry.append(entity.getPropertyKey());
		logEntry.append(")]");
		logEntry.append(" for ");
		logEntry.append("[TaskBundleTask(ID=");
		logEntry.append(entity.getTaskBundleTask().getTaskBundleTaskId());
		logEntry.append(", ");

		logEntry.append("Type=");
		logEntry.append(entity.getTaskBundleTask().getTransitionType());
		logEntry.append(")]");

		logEntry.append(" of ");
		logEntry.append("[Customer(ID=");
		// This lookup goes three links deep. A null task, bundle or customer raises
		// NullPointerException with the entry half built.
		logEntry.append(entity.getTaskBundleTask().getTaskBundle().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(entity.getUpdatedBy());
		logEntry.append(")]");
	}

	public static void createInsertEntry(StringBuilder logEntry, TaskBundleTaskProperty entity,
			Set<String> taskBundleTaskPropertyMember) {
		logEntry.append("[TaskBundleTaskProperty(ID=");
		logEntry.append(entity.getPropertyKey());
		logEntry.append(")]");
		logEntry.append(" for ");
		logEntry.append("[TaskBundleTask(ID=");
		logEntry.append(entity.getTaskBundleTask().getTaskBundleTaskId());
		logEntry.append(", ");

		logEntry.append("Type=");
		logEntry.append(entity.getTaskBundleTask().getTransitionType());
		logEntry.append(")]");

		logEntry.append(" of ");
		logEntry.append("[Customer(ID=");
		logEntry.append(entity.getTaskBundleTask().getTaskBundle().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(entity.getInsertedBy());
		// The colon marks where insertEntryCreator's member list begins.
		logEntry.append(")]:");

		insertEntryCreator(TaskBundleTaskProperty.class, taskBundleTaskPropertyMember, entity, logEntry, LOGGER);
	}

	public static void createUpdateEntry(StringBuilder builder, TaskBundleTaskProperty entity, Object[] currentState,
			Object[] previousState, String[] propertyNames, Set<String> taskBundleTaskPropertyMember) {

		StringBuilder logEntry = new StringBuilder();

		logEntry.append("[TaskBundleTaskProperty(ID=");
		logEntry.append(entity.getPropertyKey());
		logEntry.append(")]");
		logEntry.append(" for ");
		logEntry.append("[TaskBundleTask(ID=");
		logEntry.append(entity.getTaskBundleTask().getTaskBundleTaskId());
		logEntry.append(", ");

		logEntry.append("Type=");
		logEntry.append(entity.getTaskBundleTask().getTransitionType());
		logEntry.append(")]");

		logEntry.append(" of ");
		logEntry.append("[Customer(ID=");
		logEntry.append(entity.getTaskBundleTask().getTaskBundle().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(entity.getUpdatedBy());
		logEntry.append(")]:");

		// Summary length is recorded so that an update which changes no tracked member leaves the
		// caller's builder unchanged.
		int prefixLength = logEntry.length();
		updateEntryCreator(taskBundleTaskPropertyMember, null, null, entity, previousState, currentState, propertyNames,
				logEntry, LOGGER);
		if (logEntry.length() > prefixLength) {
			builder.append(logEntry.toString());
		}
	}

	public static String getCustomerName(TaskBundleTaskProperty entity) {
		// Follows the same task, bundle and customer path as the ID lookups and returns the name
		// without formatting.
		return entity.getTaskBundleTask().getTaskBundle().getCustomer().getName();
	}
}
