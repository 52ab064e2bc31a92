/*
 * Maps a stored revision of a Windows Desktop profile in the windesktopprofilerevision table,
 * under discriminator value 6, with a many-to-one reference to the MdmFile the profile held when
 * the revision was made. The profile constructor fills the base fields through the superclass and
 * then takes the profile's file reference. A named query deletes every revision owned by any
 * customer in a given list.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.HasMdmFile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Windows Desktop profile revision managed object.
 */
@Entity
@Table(name = "windesktopprofilerevision")
@DiscriminatorValue(value = "6")
@NamedQueries(
        @NamedQuery(name = WindowsDesktopProfileRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
                query = "DELETE FROM WindowsDesktopProfileRevision mo WHERE mo.customer.customerId IN :customerIdList"))
public class WindowsDesktopProfileRevision extends ManagedObjectRevision implements HasMdmFile {
    /** Serial version UID. */
    private static final long serialVersionUID = 3410253723553332577L;

    /**
     * Named query to delete windesktop profile revision by customer ID list.
     */
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST =
            "WindowsDesktopProfileRevision.deleteByCustomerIdList";

    /**
     * Many-to-one, so several revisions can reference one MdmFile row; no cascade is declared, so
     * saving a revision does not save the file.
     */
    @ManyToOne(targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    /**
     * Default constructor.
     */
    public WindowsDesktopProfileRevision() {
        super();
    }

    /**
     * Constructor.
     *
     * @param profile
     *        The windows profile object to store a revision of
     */
    public WindowsDesktopProfileRevision(final WindowsDesktopProfile profile) {
        super(profile);
        // The reference is taken as is, not copied, so the revision and the profile point at the
        // same MdmFile until the profile's file is replaced.
        mdmFile = profile.getMdmFile();
    }

    @Override
    public MdmFile getMdmFile() {
        return mdmFile;
    }

    @Override
    public void setMdmFile(final MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("WindowsDesktopProfileRevision [");
        builder.append(super.toString());
        // Unlike the profile's toString, this appends the whole MdmFile through its own toString
        // rather than only its id.
        if (mdmFile != null) {
            builder.append("mdmFile=");
            builder.append(mdmFile);
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public OsPlatform getOsPlatform() {
        return OsPlatform.windowsdesktop;
    }

}
