/*
 * JPA entity that stores one snapshot of a macOS policy in its own table, marked with
 * discriminator value 10 within the revision hierarchy. The copy constructor lets the parent class
 * take the base revision fields, then copies the policy's identifier, type and file reference; the
 * revision points at the same file object and does not copy it.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.HasMdmFile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "macospolicyrevision")
@DiscriminatorValue("10")
public class MacOsPolicyRevision extends ManagedObjectRevision implements HasMdmFile {

    private static final long serialVersionUID = -3645033068086272027L;

    /**
     * Many revisions can point at the same stored file.
     */
    @ManyToOne(targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    @Column(name = "macospolicyidentifier", nullable = false)
    @Size(max = 255)
    private String macOsPolicyIdentifier;

    /**
     * Stored as a string through the auto-applied MacOsPolicyTypeConverter.
     */
    @Basic
    @Column(name = "macospolicytype", nullable = false)
    private MacOsPolicyType macOsPolicyType;

    /**
     * No-argument constructor that the persistence provider uses when it loads rows.
     */
    public MacOsPolicyRevision() {
        super();
    }

    public MacOsPolicyRevision(final MacOsPolicy policy) {
        super(policy);
        macOsPolicyIdentifier = policy.getMacOsPolicyIdentifier();
        macOsPolicyType = policy.getMacOsPolicyType();
        mdmFile = policy.getMdmFile();
    }

    @Override
    public MdmFile getMdmFile() {
        return mdmFile;
    }

    @Override
    public void setMdmFile(MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    @Override
    public OsPlatform getOsPlatform() {
        return OsPlatform.macos;
    }

    public String getMacOsPolicyIdentifier() {
        return macOsPolicyIdentifier;
    }

    public void setMacOsPolicyIdentifier(String macOsPolicyIdentifier) {
        this.macOsPolicyIdentifier = macOsPolicyIdentifier;
    }

    public MacOsPolicyType getMacOsPolicyType() {
        return macOsPolicyType;
    }

    public void setMacOsPolicyType(MacOsPolicyType macOsPolicyType) {
        this.macOsPolicyType = macOsPolicyType;
    }

    /**
     * Null fields are left out, e.g. a revision with only a type prints "MacOsPolicyRevision
     * [<base fields>macOsPolicyType=device]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MacOsPolicyRevision [");
        builder.append(super.toString());
        if (mdmFile != null) {
            builder.append("mdmFileId=");
            builder.append(mdmFile.getMdmFileId());
            builder.append(", ");
        }
        if (macOsPolicyIdentifier != null) {
            builder.append("macOsPolicyIdentifier=");
            builder.append(macOsPolicyIdentifier);
            builder.append(", ");
        }
        if (macOsPolicyType != null) {
            builder.append("macOsPolicyType=");
            builder.append(macOsPolicyType);
        }
        builder.append("]");
        return builder.toString();
    }

}
