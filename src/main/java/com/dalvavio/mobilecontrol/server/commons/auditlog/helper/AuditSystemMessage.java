/*
 * Formats audit log text for system message inserts, updates and deletes by appending to a
 * caller's StringBuilder. Each method writes the same bracketed summary of ID, subject, severity,
 * both visibility flags, and the start and end dates, then the acting user. Insert entries end in
 * a colon and are followed by member details from insertEntryCreator. Update entries do the same
 * through updateEntryCreator, but are built in a private buffer first. Delete entries carry the
 * summary only.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessage;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditSystemMessage extends AuditStrings {

	/**
	 * Handed to the inherited entry creators so that their messages are attributed to this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditSystemMessage.class);

	/**
	 * The class holds only static helpers, and the private constructor prevents instances.
	 */
	private AuditSystemMessage() {
	}

	/**
	 * Writes the summary with no trailing colon, since no member details follow. The user shown
	 * comes from getUpdatedBy, not an inserted-by value. Null fields print as the text null
	 * through StringBuilder.append. A null systemMessage throws NullPointerException after the
	 * opening bracket has already been written.
	 */
	public static void createDeleteEntry(StringBuilder logEntry, SystemMessage systemMessage) {
		logEntry.append("[SystemMessage(ID=");
		logEntry.append(systemMessage.getSystemmessageId());
		logEntry.append(", ");

		logEntry.append("Subject=");
		logEntry.append(systemMessage.getSubject());
		logEntry.append(", ");

		logEntry.append("Severity=");
		logEntry.append(systemMessage.getSeverity());
		logEntry.append(", ");

		logEntry.append("VisibleForUsers=");
		logEntry.append(systemMessage.getVisibleForUsers());
		logEntry.append(", ");

		logEntry.append("VisibleForAdmins=");
		logEntry.append(systemMessage.getVisibleForAdmins());
		logEntry.append(", ");

		logEntry.append("StartDate=");
		logEntry.append(systemMessage.getStartDate());
		logEntry.append(", ");

		logEntry.append("EndDate=");
		logEntry.append(systemMessage.getEndDate());
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(systemMessage.getUpdatedBy());
		logEntry.append(")]");
	}

	public static void createInsertEntry(StringBuilder logEntry, SystemMessage systemMessage,
			Set<String> systemMessageMember) {
		logEntry.append("[SystemMessage(ID=");
		logEntry.append(systemMessage.getSystemmessageId());
		logEntry.append(", ");

		logEntry.append("Subject=");
		logEntry.append(systemMessage.getSubject());
		logEntry.append(", ");

		logEntry.append("Severity=");
		logEntry.append(systemMessage.getSeverity());
		logEntry.append(", ");

		logEntry.append("VisibleForUsers=");
		logEntry.append(systemMessage.getVisibleForUsers());
		logEntry.append(", ");

		logEntry.append("VisibleForAdmins=");
		logEntry.append(systemMessage.getVisibleForAdmins());
		logEntry.append(", ");

		logEntry.append("StartDate=");
		logEntry.append(systemMessage.getStartDate());
		logEntry.append(", ");

		logEntry.append("EndDate=");
		logEntry.append(systemMessage.getEndDate());
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(systemMessage.getInsertedBy());
		// The trailing colon separates the summary from the member list that insertEntryCreator
		// appends next.
		logEntry.append(")]:");

		insertEntryCreator(SystemMessage.class, systemMessageMember, systemMessage, logEntry, LOGGER);
	}

	public static void createUpdateEntry(StringBuilder builder, SystemMessage systemMessage, Object[] currentState,
			Object[] previousState, String[] propertyNames, Set<String> systemMessageMember) {
		// A private buffer lets the method drop the whole entry when nothing changed.
		StringBuilder logEntry = new StringBuilder();

		logEntry.append("[SystemMessage(ID=");
		logEntry.append(systemMessage.getSystemmessageId());
		logEntry.append(", ");

		logEntry.append("Subject=");
		logEntry.append(systemMessage.getSubject());
		logEntry.append(", ");

		logEntry.append("Severity=");
		logEntry.append(systemMessage.getSeverity());
		logEntry.append(", ");

		logEntry.append("VisibleForUsers=");
		logEntry.append(systemMessage.getVisibleForUsers());
		logEntry.append(", ");

		logEntry.append("VisibleForAdmins=");
		logEntry.append(systemMessage.getVisibleForAdmins());
		logEntry.append(", ");

		logEntry.append("StartDate=");
		logEntry.append(systemMessage.getStartDate());
		logEntry.append(", ");

		logEntry.append("EndDate=");
		logEntry.append(systemMessage.getEndDate());
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(Name=");
		logEntry.append(systemMessage.getUpdatedBy());
		logEntry.append(")]:");

		// This is the length of the summary alone, say 120 characters. If updateEntryCreator
		// leaves it at 120, no member line was added and the caller's builder stays untouched.
		int prefixLength = logEntry.length();
		updateEntryCreator(systemMessageMember, null, null, systemMessage, previousState, currentState, propertyNames,
				logEntry, LOGGER);
		if (logEntry.length() > prefixLength) {
			builder.append(logEntry.toString());
		}
	}

	/**
	 * Returns null for every message; the argument is not read.
	 */
	public static String getCustomerName(SystemMessage entity) {
		return null;
	}
}
