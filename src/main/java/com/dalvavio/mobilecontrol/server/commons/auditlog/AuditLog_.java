package com.dalvavio.mobilecontrol.server.commons.auditlog;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

//@formatter:off
/**
 * Metaclass annotation for {@link AuditLog}
 *
 */
@StaticMetamodel(AuditLog.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AuditLog_ {

	/**
	 * ID of the entry
	 */
	public static volatile SingularAttribute<AuditLog, Long> entryId;

	// system(server)-Time as UTC in milliseconds
	public static volatile SingularAttribute<AuditLog, Long> insertDate;

	// User-provided time as UTC, time of action execution
	public static volatile SingularAttribute<AuditLog, Long> actionDate;

	// Identifier which describes the type of entry action
	public static volatile SingularAttribute<AuditLog, String> actionName;
	// Name of the user
	public static volatile SingularAttribute<AuditLog, String> userName;

	// Customer id
	public static volatile SingularAttribute<AuditLog, String> customer;

	// Name of the node where log-entry was inserted
	public static volatile SingularAttribute<AuditLog, String> nodeName;
	// Counter/Index based on node
	public static volatile SingularAttribute<AuditLog, Long> counter;

	// This field gets (turned in) printed data and stored here
	public static volatile SingularAttribute<AuditLog, String> logData;

	//Checksum String of this log entry
	public static volatile SingularAttribute<AuditLog, String> checksum;

}
//@formatter:on
