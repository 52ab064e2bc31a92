/*
 * Maps the document-specific part of a managed-object revision. The base class snapshots the
 * shared fields, and this subclass adds the document's category and a reference to its MdmFile,
 * both filled from a ManagedDocument by the copying constructor. Its rows sit in their own table,
 * joined to the base revision table and picked out by discriminator value 5.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.commons.managedobject.HasMdmFile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "manageddocumentrevision")
@DiscriminatorValue(value = "5")
@NamedQueries(
        {
                // Bulk delete for a collection of customer ids bound as :customerIdList. As a JPQL
                // bulk statement, it runs without loading the entities or applying any cascades.
                @NamedQuery(name = ManagedDocumentRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST, query = "DELETE FROM ManagedDocumentRevision mo WHERE mo.customer.customerId IN :customerIdList")
        })
public class ManagedDocumentRevision extends ManagedObjectRevision implements HasMdmFile
{

    private static final long   serialVersionUID = -2693264305978542415L;
    
    public static final String  NQ_DELETE_BY_CUSTOMER_ID_LIST = "ManagedDocumentRevision.deleteByCustomerIdList";
    
    /**
     * Category, optional, type String (max. 255 chars)
     */
    @Column(name = "category", nullable = true)
    @Size(max = 255)
    private String              category;

    /**
     * The associated MDM file
     */
    @ManyToOne(targetEntity = MdmFile.class)
    private MdmFile             mdmFile;

    // No-argument constructor that JPA uses when it loads rows.
    public ManagedDocumentRevision()
    {
        super();
    }

    /**
     * Creates a revision from a ManagedDocument
     * @param target
     */
    public ManagedDocumentRevision(ManagedDocument target)
    {
        // The base constructor first copies name, version, checksum, revision number, customer and
        // properties, which leaves only the two document fields to copy here.
        super(target);
        this.category = target.getCategory();
        // Shares the document's MdmFile reference rather than copying the file, so the document
        // and the revision point at the same row.
        this.mdmFile = target.getMdmFile();
    }

    /**
     * return the category of this document
     * @return the category
     */
    public String getCategory()
    {
        return category;
    }

    /**
     * set the category
     * @param category the category to set
     */
    public void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * Returns the associated MdmFile
     * @return
     */
    @Override
    public MdmFile getMdmFile()
    {
        return mdmFile;
    }

    /**
     * Sets the associated MdmFile
     * @param mdmFile
     */
    @Override
    public void setMdmFile(MdmFile mdmFile)
    {
        this.mdmFile = mdmFile;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ManagedDocumentRevision [");
        // Embeds the base output, which ends with ']'. A revision with only revision=2 set, in
        // category Manuals, prints as ManagedDocumentRevision [ManagedObjectRevision [revision=2,
        // ]category=Manuals]. The mdmFile is left out.
        builder.append(super.toString());
        if (category != null)
        {
            builder.append("category=");
            builder.append(category);
        }
        builder.append("]");
        return builder.toString();
    }

}
