/*
 * Holds one MDM command's name, result, optional error description and execution date. Jackson
 * fills these fields through their annotations and skips unknown JSON properties. Results sort by
 * execution date in ascending order, with undated results last, and ties on the date are broken by
 * the command name ignoring case. equals and hashCode follow that ordering.
 */
package com.dalvavio.mobilecontrol.server.commons.iosmdm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * This class is the representation of an individual iOS MDM command result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IOSMDMCommandResult implements Comparable<IOSMDMCommandResult> {
	
	@JsonProperty("commandName")
	private String commandName;
	@JsonProperty("result")
	private String result;
	@JsonProperty(value = "errorDescription",
		      required = false)
	private String errorDescription;
	@JsonProperty("executionDate")
	private Date executionDate;
	
	IOSMDMCommandResult() {
	}
	
	public IOSMDMCommandResult(String commandName, String result, String errorDescription, Date executionDate) {
		this.commandName = commandName;
		this.result = result;
		this.errorDescription = errorDescription;
		this.executionDate = executionDate;
	}

	public IOSMDMCommandResult(String commandName, String result, Date executionDate) {
		this.commandName = commandName;
		this.result = result;
		this.errorDescription = null;
		this.executionDate = executionDate;
	}

	public String getCommandName() {
		return this.commandName;
	}

	public String getResult() {
		return this.result;
	}

	public String getErrorDescription() {
		return this.errorDescription;
	}

	public Date getExecutionDate() {
		return this.executionDate;
	}
	
	@Override
	public int hashCode() {
		// Only the date is hashed, since results with null dates are equal whatever their names.
		return this.executionDate == null ? 0 : this.executionDate.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// A null argument or an object of another class falls through to Object identity equality,
		// so null yields false.
		if (o != null && this.getClass().equals(o.getClass())) {
			return this.compareTo((IOSMDMCommandResult) o) == 0;
		}
		return super.equals(o);
	}

	@Override
	public int compareTo(IOSMDMCommandResult o) {

		// Null dates sort after any dated result: results dated 10:00, null and 09:00 sort as
		// 09:00, 10:00, null.
		if (this.getExecutionDate() == null && o.getExecutionDate() != null) {
			return 1;
		} else if (o.getExecutionDate() == null && this.getExecutionDate() != null) {
			return -1;
		} else if (this.getExecutionDate() == null && o.getExecutionDate() == null) {
			return 0;
		} else {
			int tmpResult = this.getExecutionDate().compareTo(o.getExecutionDate());
			if (tmpResult == 0) {
				// On the same date "InstallApplication" and "installapplication" compare as 0.
				// Dated results need a non-null commandName, or this call throws
				// NullPointerException.
				tmpResult = this.getCommandName().compareToIgnoreCase(o.getCommandName());
			}
			return tmpResult;
		}
	}
	
}
