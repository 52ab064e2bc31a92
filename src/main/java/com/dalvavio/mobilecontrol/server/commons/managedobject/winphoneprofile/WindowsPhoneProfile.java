/*
 * JPA entity for a Windows Phone profile: a managed object whose XML configuration is kept in a
 * linked mdm file. It is stored in its own table under discriminator value "3", and a registered
 * listener runs before each persist and update. Its named queries limit lookups to one customer in
 * one of two ways: through the customer relation table, which covers every customer the profile is
 * assigned to, or through the owning customer field. The constructor fixes the managed object
 * type, and getOsPlatform always reports the Windows Phone platform.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile;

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
 * The WindowsPhoneProfile consists of the managed object properties and a
 * reference to an mdm file.
 */
@Entity
@EntityListeners(WindowsPhoneProfileListener.class)
@DiscriminatorValue("3")
@Table(name = "winphoneprofile")
@NamedQueries({
  // Left-join-fetches the mdm file so that listing loads each file in the same query and still
  // returns profiles that have none, sorted by name; param1 is the customer id.
  @NamedQuery(name = WindowsPhoneProfile.NQ_SELECT_ALL_FOR_CUSTOMER,
              query = "SELECT this FROM WindowsPhoneProfile this LEFT JOIN FETCH this.mdmFile"
                      + " WHERE this.managedObjectId IN (SELECT rel.id.managedObjectId"
                      + " FROM ManagedObjectCustomerRel rel WHERE rel.id.customerID=:param1)"
                      + " ORDER BY this.name"),
  @NamedQuery(name = WindowsPhoneProfile.NQ_GET,
              query = "SELECT this From WindowsPhoneProfile this where this.managedObjectId=:param1"
                      + " and this.managedObjectId in (Select rel.id.managedObjectId"
                      + " from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
  @NamedQuery(name = WindowsPhoneProfile.NQ_GET_OWNED,
              query = "SELECT this From WindowsPhoneProfile this"
                      + " where this.managedObjectId=:param1"
                      + " and this.customer.customerId=:param2"),
  @NamedQuery(name = WindowsPhoneProfile.NQ_GET_BY_NAME,
              query = "SELECT this From WindowsPhoneProfile this where this.name=:param1"
                      + " and this.managedObjectId in (Select rel.id.managedObjectId"
                      + " from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
  @NamedQuery(name = WindowsPhoneProfile.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST,
              query = "DELETE FROM WindowsPhoneProfile mo WHERE mo.customer.customerId"
                      + " IN :customerIdList") })
public class WindowsPhoneProfile extends ManagedObject implements IsProfile {

  private static final long serialVersionUID = 3260946130847591172L;

  // The DAO selects its queries by these names. NQ_GET and NQ_GET_BY_NAME match profiles assigned
  // to the customer through the relation table, while NQ_GET_OWNED matches only the owning
  // customer.
  public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "WindowsPhoneProfile.select_all_for_customer";
  public static final String NQ_GET = "WindowsPhoneProfile.get";
  public static final String NQ_GET_BY_NAME = "WindowsPhoneProfile.get_by_name";
  public static final String NQ_GET_OWNED = "WindowsPhoneProfile.get_owned";
  // This is a JPQL bulk delete by owning customer ids, so entity cascades and lifecycle listeners
  // are not applied to the deleted rows.
  public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST = "WindowsPhoneProfile.deleteByCustomerIdList";

  /**
   * Reference to the profile's mdm file containing the xml configuration data.
   */
  @OneToOne(cascade = { CascadeType.PERSIST, CascadeType.DETACH,
                        CascadeType.MERGE, CascadeType.REFRESH }, targetEntity = MdmFile.class)
  private MdmFile mdmFile;

  /**
   * Initialize with the "windows phone profile" type.
   */
  public WindowsPhoneProfile() {
    super();
    // The type is set here so that a new instance is already typed before it is persisted.
    setManagedObjectType(ManagedObjectType.winphoneProfile);
  }

  /**
   * Get the mdm file.
   *
   * @return the associated mdm file
   */
  @Override
  public MdmFile getMdmFile() {
    return this.mdmFile;
  }

  /**
   * Set the mdm file reference.
   *
   * @param mdmFile
   *          the mdm file to be associated with this managed object
   */
  @Override
  public void setMdmFile(MdmFile mdmFile) {
    this.mdmFile = mdmFile;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("WindowsPhoneProfile [");
    builder.append(super.toString());
    // The file id is appended directly after the superclass text with no separator, and only when
    // a file is linked.
    if (this.mdmFile != null) {
      builder.append("mdmFileId=");
      builder.append(this.mdmFile.getMdmFileId());
    }
    builder.append("]");

    return builder.toString();
  }

  @Override
  public OsPlatform getOsPlatform() {
    // Fixed platform value, independent of the profile's content.
    return OsPlatform.windowsphone;
  }
}
