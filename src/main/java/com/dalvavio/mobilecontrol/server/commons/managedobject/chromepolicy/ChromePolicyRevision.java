/*
 * JPA entity for a stored snapshot of a ChromePolicy, in its own table and using the same
 * discriminator value as the policy. The copy constructor takes the identifier, type and file
 * reference from a policy, with the base class copying the common managed-object fields. Like the
 * policy, it always reports the chrome platform.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy;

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
@Table( name = "chromepolicyrevision" )
@DiscriminatorValue( "11" )
public class ChromePolicyRevision extends ManagedObjectRevision implements HasMdmFile{

    private static final long serialVersionUID = 7104539552347826801L;

    /**
     * ManyToOne, unlike the policy's OneToOne, so several revisions can point to the same MdmFile;
     * no cascade is declared.
     */
    @ManyToOne( targetEntity = MdmFile.class )
    private MdmFile mdmFile;

    @Column( name = "chromepolicyidentifier", nullable = false )
    @Size( max = 255 )
    private String chromePolicyIdentifier;

    /**
     * Non-nullable, so a revision cannot be stored from a policy whose type is null.
     */
    @Basic
    @Column( name = "chromepolicytype", nullable = false )
    private ChromePolicyType chromePolicyType;

    /**
     * No-argument constructor needed by JPA when it loads rows.
     */
    public ChromePolicyRevision() {}

    /**
     * The revision shares the policy's MdmFile object rather than copying its content, so both
     * refer to the same file row.
     */
    public ChromePolicyRevision( ChromePolicy policy ) {
        super( policy );
        this.chromePolicyIdentifier = policy.getChromePolicyIdentifier();
        this.chromePolicyType = policy.getChromePolicyType();
        this.mdmFile = policy.getMdmFile();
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
        return OsPlatform.chrome;
    }

    public String getChromePolicyIdentifier() {
        return chromePolicyIdentifier;
    }

    public void setChromePolicyIdentifier( String chromePolicyIdentifier ) {
        this.chromePolicyIdentifier = chromePolicyIdentifier;
    }

    public ChromePolicyType getChromePolicyType() {
        return chromePolicyType;
    }

    public void setChromePolicyType( ChromePolicyType chromePolicyType ) {
        this.chromePolicyType = chromePolicyType;
    }

    /**
     * Null fields are left out; the rest are separated by ", ".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChromePolicyRevision [");
        if ( mdmFile != null ) {
            builder.append("mdmFile=").append(mdmFile).append(", ");
        }
        if ( chromePolicyIdentifier != null ) {
            builder.append("chromePolicyIdentifier=").append(chromePolicyIdentifier).append(", ");
        }
        if ( chromePolicyType != null ) {
            builder.append("chromePolicyType=").append(chromePolicyType);
        }
        builder.append("]");
        return builder.toString();
    }

}
