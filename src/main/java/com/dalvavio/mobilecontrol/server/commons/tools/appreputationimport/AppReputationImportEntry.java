/*
 * Mutable record for one row of an app reputation import. The constructor fixes the row number,
 * setters fill the parsed name, identifier and file URL, and the error code is set once the row
 * has been checked.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.appreputationimport;

import java.io.Serializable;

// One line of an app reputation import file with the result of its checks (error code, 0 = ok).
public class AppReputationImportEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no setter, so this keeps the value passed to the constructor.
     */
    private int lineNumber;

    /**
     * Starts at 0, the ok value, until a check sets another code.
     */
    private int errorCode;

    private String name;

    private String identifier;

    private String fileUrl;

    public AppReputationImportEntry(int lineNumber) {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public String toString() {
        return "AppReputationImportEntry [lineNumber=" + lineNumber + ", errorCode=" + errorCode + ", name=" + name + ", identifier=" + identifier + ", fileUrl=" + fileUrl + "]";
    }
}

