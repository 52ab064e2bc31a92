/*
 * Stores a snapshot of a Windows IoT policy in windowsiotpolicyrevision under the discriminator
 * "9", matching the policy's own discriminator. The copying constructor lets the superclass copy
 * the common fields, then points the revision at the policy's current MdmFile by reference. The
 * named bulk delete removes all revisions owned by a list of customers.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "windowsiotpolicyrevision")
@DiscriminatorValue("9")
@NamedQueries({
        // A bulk DELETE bypasses entity callbacks and leaves revisions already loaded in memory
        // unchanged.
        @NamedQuery(name = WindowsIotPolicyRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
                    query = "DELETE "
                            + "FROM WindowsIotPolicyRevision mo "
                            + "WHERE mo.customer.customerId IN :customerIdList"
        )
})
public class WindowsIotPolicyRevision extends ManagedObjectRevision {

    private static final long serialVersionUID = 3185188830609760598L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "WindowsIotPolicyRevision.deleteByCustomerIdList";

    // Many-to-one without cascade, so the policy and its revisions can share one file, which must
    // already be persisted.
    @ManyToOne(targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    public WindowsIotPolicyRevision() {
        // Default constructor
    }

    // super(profile) runs first, and only then is the file reference taken from the profile.
    public WindowsIotPolicyRevision(final WindowsIotPolicy profile) {
        super(profile);

        mdmFile = profile.getMdmFile();
    }

    public MdmFile getMdmFile() {
        return mdmFile;
    }

    public void setMdmFile(final MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Unlike the policy's toString, this appends the file's own toString rather than its ID.
        builder.append("WindowsIotPolicyRevision [");
        builder.append(super.toString());
        if (mdmFile != null) {
            builder.append("mdmFile=");
            builder.append(mdmFile);
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public OsPlatform getOsPlatform() {
        // Returns the same fixed platform tag as WindowsIotPolicy.
        return OsPlatform.windowsiot;
    }

}
