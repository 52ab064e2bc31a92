package com.dalvavio.mobilecontrol.server.rs.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

/**
 * Internal data structure for mac os mobile configs, containing the policy identifier and the data
 */
public class MacOsMobileConfig {

    /**
     * Holds the payload identifier read from the uploaded plist, not the policy's database id.
     */
    private String policyIdentifier;

    /**
     * Already encrypted with the customer specific key when built by
     * createMobileConfigFromMultipartDataInput.
     */
    private MdmFile mdmFile;

    /**
     * Rich constructor
     * 
     * @param policyIdentifier
     *            The policy identifier
     * @param mdmFile
     *            the mdm file
     */
    public MacOsMobileConfig(final String policyIdentifier, final MdmFile mdmFile) {
        this.policyIdentifier = policyIdentifier;
        this.mdmFile = mdmFile;
    }

    /**
     * @return the policyIdentifier
     */
    public String getPolicyIdentifier() {
        return policyIdentifier;
    }

    /**
     * @return the mdmFile
     */
    public MdmFile getMdmFile() {
        return mdmFile;
    }

}
