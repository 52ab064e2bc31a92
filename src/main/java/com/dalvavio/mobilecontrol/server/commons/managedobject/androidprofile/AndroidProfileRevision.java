/*
 * Maps a stored snapshot of an Android profile to the androidprofilerevision table. The copying
 * constructor captures the profile's identifier, type and MdmFile reference at that moment. It
 * also declares a bulk delete of revisions by owning customer.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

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
 * <h1>AndroidProfileRevision</h1>
 * The {@link AndroidProfileRevision} is an implementation of the abstract {@link ManagedObjectRevision}
 * that keeps a revision of an {@link AndroidProfile}.
 *
 * @see ManagedObjectRevision
 * @see AndroidProfile
 */
@Entity
@Table(name = "androidprofilerevision")
@DiscriminatorValue(value = "2")
@NamedQueries({
        /**<br />
         * Deletes all revisions which match the given customerIdList<br />
         * */
        @NamedQuery(name = AndroidProfileRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST, query = "DELETE " +
                "FROM AndroidProfileRevision mo " +
                "WHERE mo.customer.customerId IN :customerIdList"),
})
public class AndroidProfileRevision extends ManagedObjectRevision implements HasMdmFile {

    // A bulk JPQL delete, so no listeners or cascades run for the removed rows.
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "AndroidProfileRevision.deleteByCustomerIdList";

	private static final long serialVersionUID = 785682738308103806L;

	// Many-to-one because the constructor copies the profile's file reference, so several
	// revisions can point at the same MdmFile. With no cascade, saving a revision does not persist
	// a file.
	@ManyToOne(targetEntity = MdmFile.class)
	private MdmFile mdmFile;

	// The database column is not nullable, but unlike the profile there is no @NotNull
	// bean-validation check here.
	@Column(name = "androidprofileidentifier", nullable = false)
	@Size(max = 255)
	private String androidProfileIdentifier;

	// Stored by ordinal, as on AndroidProfile, so both tables depend on the same constant order.
	@Basic
	@Column(name = "androidprofiletype", nullable = false)
	private AndroidProfileType androidProfileType;

	// JPA needs this no-argument constructor to build instances from rows.
	public AndroidProfileRevision() {
		/* for deserialization */
	}

	// Copies the file reference, not the file content, so the revision shares the profile's
	// MdmFile at this moment.
	public AndroidProfileRevision(final AndroidProfile profile) {
		super(profile);

		this.androidProfileIdentifier = profile.getAndroidProfileIdentifier();
		this.androidProfileType = profile.getAndroidProfileType();
		this.mdmFile = profile.getMdmFile();
	}

	@Override
	public MdmFile getMdmFile() {
		return mdmFile;
	}

	@Override
	public void setMdmFile(MdmFile mdmFile) {
		this.mdmFile = mdmFile;
	}

	public String getAndroidProfileIdentifier() {
		return androidProfileIdentifier;
	}

	public void setAndroidProfileIdentifier(String androidProfileIdentifier) {
		this.androidProfileIdentifier = androidProfileIdentifier;
	}

	public AndroidProfileType getAndroidProfileType() {
		return androidProfileType;
	}

	public void setAndroidProfileType(AndroidProfileType androidProfileType) {
		this.androidProfileType = androidProfileType;
	}

	// Unlike the profile's toString, this leaves out androidProfileType.
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("AndroidProfileRevision [");
		builder.append(super.toString());
		if (mdmFile != null) {
			builder.append("mdmFileId=");
			builder.append(mdmFile.getMdmFileId());
			builder.append(", ");
		}
		if (androidProfileIdentifier != null) {
			builder.append("androidProfileIdentifier=");
			builder.append(androidProfileIdentifier);
		}
		builder.append("]");
		return builder.toString();
	}

	@Override
	public OsPlatform getOsPlatform() {
		return OsPlatform.android;
	}
}
