package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.HasMdmFile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * Persistent revision of an iosprofile, holding a copy of the profile's
 * values at the time the revision was created.
 * 
 */
@Entity
@Table(name = "iosprofilerevision")
@DiscriminatorValue("1")
@NamedQueries({
        // A bulk JPQL delete bypasses entity listeners and the persistence context, so loaded
        // revisions of these customers can go stale.
        @NamedQuery(name = IosProfileRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
                query = "DELETE FROM IosProfileRevision mo WHERE mo.customer.customerId IN :customerIdList")
})
public class IosProfileRevision extends ManagedObjectRevision implements HasMdmFile {
    
    private static final long serialVersionUID = -3645033068086272027L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "IosProfileRevision.deleteByCustomerIdList";
    
    /**
     * the corresponding mdmfile.
     */
    @ManyToOne(targetEntity = MdmFile.class)
    private MdmFile mdmFile;
    
    /**
     * the profile identifier required to identify the iOS profile.
     */
    @Column(name = "iosprofileidentifier", nullable = false)
    @Size(max = 255)
    private String iosProfileIdentifier;
    
    /**
     * the profile type of the iOS profile.
     */
    @Basic
    @Column(name = "iosprofiletype", nullable = false)
    private IosProfileType iosProfileType;
    
    // No-argument constructor needed by JPA to build instances when loading rows.
    public IosProfileRevision() {
        super();
    }
    
    /**
     * Revision of an IosProfile storing its current values.
     */
    public IosProfileRevision(final IosProfile mo) {
        // The base constructor copies the common managed object values; only the iOS specific
        // fields are copied below.
        super(mo);
        iosProfileIdentifier = mo.getIosProfileIdentifier();
        iosProfileType = mo.getIosProfileType();
        // The mdm file is shared by reference, not copied, so the revision points to the same
        // MdmFile row as the profile at that time.
        mdmFile = mo.getMdmFile();
    }
    
    /**
     * gets the mdmfile.
     */
    @Override
    public MdmFile getMdmFile() {
        return mdmFile;
    }
    
    /**
     * sets the mdmfile.
     */
    @Override
    public void setMdmFile(final MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }
    
    /**
     * gets the ios profile identifier.
     */
    public String getIosProfileIdentifier() {
        return iosProfileIdentifier;
    }
    
    /**
     * sets the ios profile identifier.
     */
    public void setIosProfileIdentifier(final String iosProfileIdentifier) {
        this.iosProfileIdentifier = iosProfileIdentifier;
    }
    
    /**
     * gets the ios profile type.
     */
    public IosProfileType getIosProfileType() {
        return iosProfileType;
    }
    
    /**
     * sets the ios profile type.
     */
    public void setIosProfileType(final IosProfileType iosProfileType) {
        this.iosProfileType = iosProfileType;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("IosProfileRevision [");
        // The base text comes straight after the opening bracket, so its own separator decides how
        // the fields below are joined.
        builder.append(super.toString());
        if (mdmFile != null) {
            builder.append("mdmFileId=");
            builder.append(mdmFile.getMdmFileId());
            builder.append(", ");
        }
        if (iosProfileIdentifier != null) {
            builder.append("iosProfileIdentifier=");
            builder.append(iosProfileIdentifier);
            builder.append(", ");
        }
        // The type is the last field, so it is not followed by a separator; a null type leaves a
        // trailing ", " before the bracket.
        if (iosProfileType != null) {
            builder.append("iosProfileType=");
            builder.append(iosProfileType);
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public OsPlatform getOsPlatform() {
        // Revisions of iOS profiles always report the iOS platform, whatever their stored values.
        return OsPlatform.ios;
    }
}
