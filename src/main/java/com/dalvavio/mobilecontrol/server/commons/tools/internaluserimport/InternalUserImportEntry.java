/*
 * Mutable record for one row of an internal user import. The constructor fixes the row number.
 * Login name, first and last name, email address and up to three group names are filled through
 * setters, and the error code carries the result of the checks. Nothing is validated here; any
 * string or null is stored as given.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport;

import java.io.Serializable;

// One line of an internal user import file with the result of its checks (error code, 0 = ok).
public class InternalUserImportEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no setter, so this keeps the value passed to the constructor.
     */
    private int lineNumber;

    /**
     * Starts at 0, the ok value, so an entry that has not been checked reads as ok.
     */
    private int errorCode;

    private String loginName;

    private String firstName;

    private String lastName;

    private String emailAddress;

    /**
     * Three separate group columns rather than a list; any unused one stays null.
     */
    private String group1;

    private String group2;

    private String group3;

    public InternalUserImportEntry(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getGroup1() {
        return group1;
    }

    public void setGroup1(String group1) {
        this.group1 = group1;
    }

    public String getGroup2() {
        return group2;
    }

    public void setGroup2(String group2) {
        this.group2 = group2;
    }

    public String getGroup3() {
        return group3;
    }

    public void setGroup3(String group3) {
        this.group3 = group3;
    }

    @Override
    public String toString() {
        return "InternalUserImportEntry [lineNumber=" + lineNumber + ", errorCode=" + errorCode + ", loginName=" + loginName + ", firstName=" + firstName + ", lastName=" + lastName + ", emailAddress=" + emailAddress + ", group1=" + group1 + ", group2=" + group2 + ", group3=" + group3 + "]";
    }
}

