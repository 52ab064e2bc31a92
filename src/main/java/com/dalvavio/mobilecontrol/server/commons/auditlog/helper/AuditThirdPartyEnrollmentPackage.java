/*
 * Builds audit log text for third-party enrollment packages, led by the package ID. The customer
 * ID and name, and the acting user, are all read through the package's enrollment configuration
 * rather than from the package. Inserts and updates append member details after a colon through
 * the inherited creators. Updates are drafted in a scratch buffer and kept only if member output
 * was added.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog.helper;

import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;

import java.util.Set;

import org.jboss.logging.Logger;

public class AuditThirdPartyEnrollmentPackage extends AuditStrings {

	/**
	 * Passed to the inherited creators for their logging.
	 */
	private static final Logger LOGGER = Logger.getLogger(AuditThirdPartyEnrollmentPackage.class);

	private AuditThirdPartyEnrollmentPackage() {
	}

	public static void createInsertEntry(StringBuilder logEntry, ThirdPartyEnrollmentPackage entity,
			Set<String> members) {
		logEntry.append("[ThirdPartyEnrollmentPackage(");
		logEntry.append("ID=");
		logEntry.append(entity.getThirdPartyEnrollmentPackageId());
		logEntry.append(")]");

		logEntry.append(" of ");

		logEntry.append("[Customer(");
		logEntry.append("ID=");
		// A null configuration or customer throws NullPointerException after the package part is
		// already in the entry.
		logEntry.append(entity.getThirdPartyEnrollmentConfiguration().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(");
		logEntry.append("Name=");
		// The inserted-by user is the configuration's value, not one read from the package.
		logEntry.append(entity.getThirdPartyEnrollmentConfiguration().getInsertedBy());
		logEntry.append(")]:");

		insertEntryCreator(ThirdPartyEnrollmentPackage.class, members, entity, logEntry, LOGGER);
	}

	public static void createUpdateEntry(StringBuilder builder, ThirdPartyEnrollmentPackage entity,
			Object[] currentState,
			Object[] previousState,
			String[] propertyNames,
			Set<String> members) {

		StringBuilder logEntry = new StringBuilder();

		logEntry.append("[ThirdPartyEnrollmentPackage(");
		logEntry.append("ID=");
		logEntry.append(entity.getThirdPartyEnrollmentPackageId());
		logEntry.append(")]");

		logEntry.append(" of ");

		logEntry.append("[Customer(");
		logEntry.append("ID=");
		logEntry.append(entity.getThirdPartyEnrollmentConfiguration().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(");
		logEntry.append("Name=");
		// Likewise, the updater shown is the configuration's updatedBy, and this is the same in
		// update and delete entries.
		logEntry.append(entity.getThirdPartyEnrollmentConfiguration().getUpdatedBy());
		logEntry.append(")]:");

		// Entry length before the diff; only growth past this point sends the entry to builder.
		int prefixLength = logEntry.length();
		updateEntryCreator(members, null, null, entity, previousState, currentState, propertyNames, logEntry, LOGGER);
		if (logEntry.length() > prefixLength) {
			builder.append(logEntry.toString());
		}
	}

	public static void createDeleteEntry(StringBuilder logEntry, ThirdPartyEnrollmentPackage entity) {
		logEntry.append("[ThirdPartyEnrollmentPackage(");
		logEntry.append("ID=");
		logEntry.append(entity.getThirdPartyEnrollmentPackageId());
		logEntry.append(")]");

		logEntry.append(" of ");

		logEntry.append("[Customer(");
		logEntry.append("ID=");
		logEntry.append(entity.getThirdPartyEnrollmentConfiguration().getCustomer().getCustomerId());
		logEntry.append(", ");

		logEntry.append("Name=");
		logEntry.append(getCustomerName(entity));
		logEntry.append(")]");

		logEntry.append(" by ");
		logEntry.append("[User(");
		logEntry.append("Name=");
		logEntry.append(entity.getThirdPartyEnrollmentConfiguration().getUpdatedBy());
		logEntry.append(")]");
	}

	public static String getCustomerName(ThirdPartyEnrollmentPackage entity) {
		// Follows the same path as the ID lookup, then the inherited String overload formats the
		// name.
		return AuditStrings.getCustomerName(entity.getThirdPartyEnrollmentConfiguration().getCustomer().getName());
	}
}
