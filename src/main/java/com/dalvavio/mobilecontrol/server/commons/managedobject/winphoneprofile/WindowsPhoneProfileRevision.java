/*
 * JPA entity that records a snapshot of a Windows Phone profile, stored in its own table with the
 * same discriminator "3" as the profile. The copy constructor lets the superclass copy the
 * managed-object fields and then refers to the profile's own MdmFile instance instead of a copy.
 * The many-to-one mapping therefore lets several revisions share one file row. A bulk JPQL delete
 * removes revisions by owning customer ids.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile;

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
 * A revision of a windows phone profile.
 * 
 */
@Entity
@Table(name = "winphoneprofilerevision")
@DiscriminatorValue("3")
@NamedQueries({ @NamedQuery(name = WindowsPhoneProfileRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
                             query = "DELETE FROM WindowsPhoneProfileRevision mo WHERE mo.customer.customerId"
                                     + " IN :customerIdList") })
public class WindowsPhoneProfileRevision extends ManagedObjectRevision implements HasMdmFile {

  private static final long serialVersionUID = 635968359588159026L;

  public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "WindowsPhoneProfileRevision.deleteByCustomerIdList";

  // The mapping has no cascade, so saving a revision does not persist its file; the file must
  // already be stored.
  @ManyToOne(targetEntity = MdmFile.class)
  private MdmFile mdmFile;

  /**
   * Default constructor.
   */
  public WindowsPhoneProfileRevision() {
  }

  /**
   * Construct a profile revision from a profile.
   * 
   * @param profile
   *          profile to be copied.
   */
  public WindowsPhoneProfileRevision(WindowsPhoneProfile profile) {
    super(profile);
    // Shares the profile's current file, so later profile edits that replace the file leave this
    // revision pointing at the old one.
    mdmFile = profile.getMdmFile();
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
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("WindowsPhoneProfileRevision [");
    builder.append(super.toString());
    // Prints the whole mdm file object, whereas the profile's toString prints only the file id.
    if (mdmFile != null) {
      builder.append("mdmFile=");
      builder.append(mdmFile);
    }
    builder.append("]");

    return builder.toString();
  }

  @Override
  public OsPlatform getOsPlatform() {
    return OsPlatform.windowsphone;
  }
}
