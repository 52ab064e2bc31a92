/*
 * Maps a Windows Desktop profile as a JPA entity in the windesktopprofile table, stored under
 * discriminator value 6 of the ManagedObject hierarchy, with a one-to-one link to the MdmFile that
 * carries its configuration. Its named queries find profiles either through the
 * ManagedObjectCustomerRel assignment table or through the owning customer field, and a listener
 * class is attached for persist and update callbacks. The constructor sets the managed object
 * type, and getOsPlatform always reports the Windows desktop platform, so every instance is typed
 * the same way before a DAO handles it.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Windows Desktop policy managed object.
 */
@Entity
@EntityListeners(WindowsDesktopProfileListener.class)
@DiscriminatorValue(value = "6")
@Table(name = "windesktopprofile")
@NamedQueries({
        // Three queries (list, get, get by name) match profiles assigned to a customer via
        // ManagedObjectCustomerRel, while the owned and delete queries match only the profile's
        // own customer field; callers must bind param1 and param2 by these names. The list query
        // fetch-joins mdmFile so each row arrives with its file loaded, and results are ordered by
        // name.
        @NamedQuery(name = WindowsDesktopProfile.NQ_SELECT_ALL_FOR_CUSTOMER,
                query = "SELECT this FROM WindowsDesktopProfile this LEFT JOIN FETCH this.mdmFile " +
                        "WHERE this.managedObjectId in " +
                        "(SELECT rel.id.managedObjectId FROM ManagedObjectCustomerRel rel " +
                        "WHERE rel.id.customerID=:param1) " +
                        "ORDER BY this.name"),
        @NamedQuery(name = WindowsDesktopProfile.NQ_GET,
                query = "SELECT this From WindowsDesktopProfile this " +
                        "where this.managedObjectId=:param1 " +
                        "and this.managedObjectId in " +
                        "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel " +
                        "where rel.id.customerID=:param2)"),
        @NamedQuery(name = WindowsDesktopProfile.NQ_GET_OWNED,
                query = "SELECT this From WindowsDesktopProfile this " +
                        "where this.managedObjectId=:param1 " +
                        "and this.customer.customerId=:param2"),
        @NamedQuery(name = WindowsDesktopProfile.NQ_GET_BY_NAME,
                query = "SELECT this From WindowsDesktopProfile this where this.name=:param1 " +
                        "and this.managedObjectId in " +
                        "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel " +
                        "where rel.id.customerID=:param2)"),
        @NamedQuery(name = WindowsDesktopProfile.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST,
                query = "DELETE FROM WindowsDesktopProfile mo WHERE mo.customer.customerId IN :customerIdList")
})


public class WindowsDesktopProfile extends ManagedObject implements IsProfile {

    /** Serial version UID. */
    private static final long serialVersionUID = -6009824653973197244L;

    /** Named query to select all windesktop profiles for a specific customer. */
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "WindowsDesktopProfile.select_all_for_customer";

    /** Named query to receive windesktop profile by id an customerId. */
    public static final String NQ_GET = "WindowsDesktopProfile.get";

    /** Named query to receive windesktop profile by name and customerId. */
    public static final String NQ_GET_BY_NAME = "WindowsDesktopProfile.get_by_name";

    /** Named query to receive windesktop profile by id and customerId. */
    public static final String NQ_GET_OWNED = "WindowsDesktopProfile.get_owned";

    /**
     * Named query for deleting windesktop profile by customer ID list.
     */
    public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST =
            "WindowsDesktopProfile.deleteByCustomerIdList";

    /**
     * MDM file containing the configuration of the profile.
     */
    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH},
            targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    /**
     * Constructor that sets the managed object type
     */
    public WindowsDesktopProfile() {
        // Set here so every new profile, including the copies built by the DAO, carries the
        // windesktopProfile type before any other field is filled.
        setManagedObjectType(ManagedObjectType.windesktopProfile);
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
        builder.append("WindowsDesktopProfile [");
        builder.append(super.toString());
        // The file id is appended only when a file is linked, so a profile with no configuration
        // yet prints without it instead of failing on null.
        if (mdmFile != null) {
            builder.append("mdmFileId=");
            builder.append(mdmFile.getMdmFileId());
        }
        builder.append("]");
        return builder.toString();
    }

    // Returns the fixed Windows desktop platform whatever the profile's contents or file.
    @Override
    public OsPlatform getOsPlatform() {
        return OsPlatform.windowsdesktop;
    }

}
