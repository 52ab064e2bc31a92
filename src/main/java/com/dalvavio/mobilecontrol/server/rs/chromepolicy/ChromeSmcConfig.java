/*
 * Holds one configured Chrome policy as a plain mutable value: its MdmFile, the policy identifier
 * string and its ChromePolicyType. The constructor fills all three fields, each field has a getter
 * and setter, and no input is checked or copied.
 */
package com.dalvavio.mobilecontrol.server.rs.chromepolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

public class ChromeSmcConfig {

    /**
     * Chrome policy JSON file with additional information.
     */
    private MdmFile mdmFile;

    /**
     * typespec of the configured policy.
     */
    private String policyIdentifier;

    /**
     * Type of chrome policy (user/device).
     */
    private ChromePolicyType policyType;

    /**
     * The argument order differs from the field order: identifier first, then file, then type.
     * Nulls are stored as given.
     */
    public ChromeSmcConfig(String policyIdentifier, MdmFile mdmFile, ChromePolicyType policyType) {
        this.mdmFile = mdmFile;
        this.policyIdentifier = policyIdentifier;
        this.policyType = policyType;
    }

    public MdmFile getMdmFile() {
        return mdmFile;
    }

    /**
     * Setters change this instance in place, so every holder of the same reference sees the new
     * value.
     */
    public void setMdmFile(MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    public String getPolicyIdentifier() {
        return policyIdentifier;
    }

    public void setPolicyIdentifier(String policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }

    public ChromePolicyType getPolicyType() {
        return policyType;
    }

    public void setPolicyType(ChromePolicyType policyType) {
        this.policyType = policyType;
    }
}
