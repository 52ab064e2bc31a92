/*
 * Stores a read-only snapshot of an Android IoT policy as a row in androidiotpolicyrevision, told
 * apart from other revision subtypes by the discriminator "8". The copying constructor lets the
 * superclass copy the common managed-object fields first, then takes the policy identifier and the
 * file reference from the live AndroidIotPolicy. The revision points at the same MdmFile entity as
 * the policy instead of copying its bytes. A named bulk delete removes every revision owned by a
 * given list of customers.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "androidiotpolicyrevision")
@DiscriminatorValue("8")
@NamedQueries({
        // A JPQL bulk DELETE runs straight against the database, so entity listeners do not fire
        // and revisions already loaded in a persistence context are not updated; the caller binds
        // customerIdList as a collection of customer IDs.
        @NamedQuery(name = AndroidIotPolicyRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
                    query = "DELETE " +
                            "FROM AndroidIotPolicyRevision mo "
                            + "WHERE mo.customer.customerId IN :customerIdList"
        )
})
public class AndroidIotPolicyRevision extends ManagedObjectRevision {

    private static final long serialVersionUID = 785682738308103806L;

    // Callers pass this constant to createNamedQuery, so it must stay equal to the name in the
    // annotation above.
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "AndroidIotPolicyRevision.deleteByCustomerIdList";

    // Many-to-one lets the policy and all of its revisions point at one stored file; with no
    // cascade, the file must already be persisted when a revision is saved.
    @ManyToOne(targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    // Must be non-null and at most 255 characters; bean validation enforces this before insert,
    // and the column itself is NOT NULL.
    @NotNull
    @Size(max = 255)
    @Column(name = "androidiotpolicyidentifier", nullable = false)
    private String androidIotPolicyIdentifier;

    // JPA needs a no-argument constructor to build instances when it loads rows.
    public AndroidIotPolicyRevision() {
        // Default constructor
    }

    // super(profile) must run first to fill the base fields; the two subtype fields are then
    // copied by reference from the profile.
    public AndroidIotPolicyRevision(final AndroidIotPolicy profile) {
        super(profile);

        androidIotPolicyIdentifier = profile.getAndroidIotPolicyIdentifier();
        mdmFile = profile.getMdmFile();
    }

    public MdmFile getMdmFile() {
        return mdmFile;
    }

    public void setMdmFile(final MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    public String getAndroidIotPolicyIdentifier() {
        return androidIotPolicyIdentifier;
    }

    public void setAndroidIotPolicyIdentifier(String androidIotPolicyIdentifier) {
        this.androidIotPolicyIdentifier = androidIotPolicyIdentifier;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Prints only the file ID, not the whole file; for file 5 and identifier "abc" the tail is
        // "mdmFileId=5, androidIotPolicyIdentifier=abc]".
        builder.append("AndroidProfile [");
        builder.append(super.toString());
        if (mdmFile != null) {
            builder.append("mdmFileId=");
            builder.append(mdmFile.getMdmFileId());
            builder.append(", ");
        }
        if (androidIotPolicyIdentifier != null) {
            builder.append("androidIotPolicyIdentifier=");
            builder.append(androidIotPolicyIdentifier);
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public OsPlatform getOsPlatform() {
        // Returns a fixed platform tag, independent of the stored data.
        return OsPlatform.androidiot;
    }

}
