/*
 * Formats audit log text for third-party enrollment configurations: the configuration ID, its
 * customer's ID and name, and the acting user. Inserts and updates add member details after a
 * colon. Updates are drafted in a local buffer and appended only when updateEntryCreator adds to
 * it. The customer name goes through the inherited String-based getCustomerName rather than being
 * printed raw.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditThirdPartyEnrollmentConfiguration extends AuditStrings {

	/**
	 * Shared with the inherited creators for their logging.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditThirdPartyEnrollmentConfiguration.class);

	private AuditThirdPartyEnrollmentConfiguration() {
	}

	public static void createInsertEntry(StringBuilder logEntry, ThirdPartyEnrollmentConfiguration entity,
			Set<String> members) {
		logEntry.append("[ThirdPartyEnrollmentConfiguration(");
		logEntry.append("ID=");
		logEntry.append(entity.getThirdPartyEnrollmentConfigurationId());
		logEntry.append(")]");

		logEntry.append(" of ");

		logEntry.append("[Customer(");
		logEntry.append("ID=");
		// A configuration without a customer throws NullPointerException here, and the same
		// applies in all three entry methods.
		logEntry.append(entity.getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(");
		logEntry.append("Name=");
		logEntry.append(entity.getInsertedBy());
		logEntry.append(")]:");

		insertEntryCreator(ThirdPartyEnrollmentConfiguration.class, members, entity, logEntry, LOGGER);
	}

	public static void createUpdateEntry(StringBuilder builder, ThirdPartyEnrollmentConfiguration entity,
			Object[] currentState,
			Object[] previousState,
			String[] propertyNames,
			Set<String> members) {

		// The separate buffer keeps a no-change update from leaving a bare summary in builder.
		StringBuilder logEntry = new StringBuilder();

		logEntry.append("[ThirdPartyEnrollmentConfiguration(");
		logEntry.append("ID=");
		logEntry.append(entity.getThirdPartyEnrollmentConfigurationId());
		logEntry.append(")]");

		logEntry.append(" of ");

		logEntry.append("[Customer(");
		logEntry.append("ID=");
		logEntry.append(entity.getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(");
		logEntry.append("Name=");
		logEntry.append(entity.getUpdatedBy());
		logEntry.append(")]:");

		// Summary length is taken before the diff. For example, if it is 110 and stays 110,
		// nothing reaches builder.
		int prefixLength = logEntry.length();
		updateEntryCreator(members, null, null, entity, previousState, currentState, propertyNames, logEntry,
				LOGGER);
		if (logEntry.length() > prefixLength) {
			builder.append(logEntry.toString());
		}

	}

	public static void createDeleteEntry(StringBuilder logEntry, ThirdPartyEnrollmentConfiguration entity) {
		logEntry.append("[ThirdPartyEnrollmentConfiguration(");
		logEntry.append("ID=");
		logEntry.append(entity.getThirdPartyEnrollmentConfigurationId());
		logEntry.append(")]");

		logEntry.append(" of ");

		logEntry.append("[Customer(");
		logEntry.append("ID=");
		logEntry.append(entity.getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(");
		logEntry.append("Name=");
		// Delete entries name the last updater and have no colon, since no member details follow.
		logEntry.append(entity.getUpdatedBy());
		logEntry.append(")]");
	}

	/**
	 * Passes the raw customer name to the inherited String overload for formatting.
	 */
	public static String getCustomerName(ThirdPartyEnrollmentConfiguration entity) {
		return AuditStrings.getCustomerName(entity.getCustomer().getName());
	}
}
