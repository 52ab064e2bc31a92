/*
 * Turns a stored compliance violation into a REST record, copying its id, info, date, type and
 * most action settings. It derives two values that the entity does not hold in this form. The NAC
 * action becomes a boolean by comparing against two report-health constants. Severity is picked by
 * looking the violation type up in two severity sets. The setters and no-argument constructor let
 * JSON or XML input rebuild the record without either derivation.
 */
package com.dalvavio.mobilecontrol.server.rs.device.attributes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetTools;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDeviceComplianceViolation {

	@XmlElement(required = true, nillable = false)
	protected Long complianceViolationId;

	@XmlElement(required = true, nillable = false)
	protected String info;

	@XmlElement(required = true, nillable = false)
	protected Date resolvedDate;

	@XmlElement(required = true, nillable = false)
	protected String type;

	@XmlElement(required = true, nillable = false)
	protected String severity;

	@XmlElement(required = true, nillable = false)
	protected String actionTransferTaskBundle;

	@XmlElement(required = true, nillable = false)
	protected Boolean actionDisallowEas;

	@XmlElement(required = true, nillable = false)
	protected Boolean actionEmailAdmin;

	@XmlElement(required = true, nillable = false)
	protected Boolean actionDisallowNac;

	@XmlElement(required = true, nillable = false)
	protected Boolean actionDisallowDocs;

	/**
	 * The type is dereferenced with toString and reused for both severity lookups, so the
	 * violation and its type must be non-null.
	 */
	public RSDeviceComplianceViolation(ComplianceViolation complianceViolation) {
		this.complianceViolationId = complianceViolation.getComplianceViolationId();
		this.info = complianceViolation.getInfo();
		this.resolvedDate = complianceViolation.getResolvedDate();
		this.type = complianceViolation.getType().toString();
		this.actionTransferTaskBundle = complianceViolation.getActionTransferTaskBundle();
		this.actionDisallowEas = complianceViolation.getActionDisallowEas();
		this.actionEmailAdmin = complianceViolation.getActionEmailAdmin();
		this.actionDisallowDocs = complianceViolation.getActionDisallowDocs();
		// True when the entity's value equals REPORT_HEALTH_RED_INT or REPORT_HEALTH_YELLOW_INT,
		// false for any other value; a value equal to the yellow constant gives true just as red
		// does.
		if (ComplianceCriteriaSetTools.REPORT_HEALTH_RED_INT == complianceViolation.getActionDisallowNac() || ComplianceCriteriaSetTools.REPORT_HEALTH_YELLOW_INT == complianceViolation.getActionDisallowNac()) {
			this.actionDisallowNac = true;
		} else {
			this.actionDisallowNac = false;
		}
		// The high set is checked before the medium set, so a type found in both reports high; a
		// type found in neither falls through to low.
		if (DeviceUtils.HIGH_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
			this.severity = ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.toString();
		} else if (DeviceUtils.MEDIUM_SEVERITY_COMPLIANCE_VIOLATIONS.contains(complianceViolation.getType())) {
			this.severity = ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.toString();
		} else {
			this.severity = ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW.toString();
		}
	}

	/**
	 * Leaves every field null, so severity and actionDisallowNac hold only what setters or
	 * deserialization put in.
	 */
	public RSDeviceComplianceViolation() {
	}

	public Long getComplianceViolationId() {
		return complianceViolationId;
	}

	public void setComplianceViolationId(Long complianceViolationId) {
		this.complianceViolationId = complianceViolationId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Date getResolvedDate() {
		return resolvedDate;
	}

	public void setResolvedDate(Date resolvedDate) {
		this.resolvedDate = resolvedDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActionTransferTaskBundle() {
		return actionTransferTaskBundle;
	}

	public void setActionTransferTaskBundle(String actionTransferTaskBundle) {
		this.actionTransferTaskBundle = actionTransferTaskBundle;
	}

	public Boolean getActionDisallowEas() {
		return actionDisallowEas;
	}

	public void setActionDisallowEas(Boolean actionDisallowEas) {
		this.actionDisallowEas = actionDisallowEas;
	}

	public Boolean getActionEmailAdmin() {
		return actionEmailAdmin;
	}

	public void setActionEmailAdmin(Boolean actionEmailAdmin) {
		this.actionEmailAdmin = actionEmailAdmin;
	}

	public Boolean getActionDisallowNac() {
		return actionDisallowNac;
	}

	/**
	 * Accepts any Boolean directly and bypasses the red/yellow comparison the constructor applies.
	 */
	public void setActionDisallowNac(Boolean actionDisallowNac) {
		this.actionDisallowNac = actionDisallowNac;
	}

	public Boolean getActionDisallowDocs() {
		return actionDisallowDocs;
	}

	public void setActionDisallowDocs(Boolean actionDisallowDocs) {
		this.actionDisallowDocs = actionDisallowDocs;
	}

	public String getSeverity() {
		return severity;
	}

	/**
	 * Stores any string as given; it is not checked against the three severity values the
	 * constructor produces.
	 */
	public void setSeverity(String severity) {
		this.severity = severity;
	}

}
