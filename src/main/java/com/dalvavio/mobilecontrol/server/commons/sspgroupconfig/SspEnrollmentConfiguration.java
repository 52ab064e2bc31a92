/*
 * Maps one row of the sspenrollmentconfiguration table as a JPA entity. The row ties an
 * SspGroupConfiguration to the device group a device should join, to the enrollment package (a
 * ManagedObject) and to two optional text templates. Every association is fetched eagerly, so
 * loading one configuration also loads those related rows. The four named queries work on many
 * rows at once. Each limits itself to one customer (or a list of customers) through a subquery
 * that collects the ids of that customer's SspGroupConfiguration rows. As JPQL bulk statements
 * they run directly in the database and do not change entities already loaded in a persistence
 * context.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * Enrollment groups are special device groups.
 */
@Table( name="sspenrollmentconfiguration" )
@Entity
@NamedQueries( {
        // delete by customer id
        @NamedQuery( name=SspEnrollmentConfiguration.NQ_DELETE_BY_CUSTOMER_ID,
                query="DELETE FROM SspEnrollmentConfiguration this WHERE this.sspGroupConfiguration.sspGroupConfigurationId IN (SELECT configRel.sspGroupConfigurationId FROM SspGroupConfiguration configRel WHERE configRel.customer.customerId=:customerId)" ),
        @NamedQuery( name=SspEnrollmentConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST,
                query="DELETE FROM SspEnrollmentConfiguration this WHERE this.sspGroupConfiguration.sspGroupConfigurationId IN (SELECT configRel.sspGroupConfigurationId FROM SspGroupConfiguration configRel WHERE configRel.customer.customerId IN :idList)" ),
        // update enrollment package by customer id and old task bundle id
        @NamedQuery( name=SspEnrollmentConfiguration.NQ_UPDATE_BY_CUSTOMERID_AND_TASKBUNDLEID,
                query="UPDATE SspEnrollmentConfiguration c "
                        + "SET c.enrollmentPackage.managedObjectId=:param3 "
                        + "WHERE c.sspGroupConfiguration.sspGroupConfigurationId IN "
                        + "(SELECT configRel.sspGroupConfigurationId FROM SspGroupConfiguration configRel "
                        + "WHERE configRel.customer.customerId=:param1) "
                        + "AND c.enrollmentPackage.managedObjectId=:param2" ),
        // count by customer id and task bundle ids
        @NamedQuery( name=SspEnrollmentConfiguration.NQ_COUNT_BY_CUSTOMERID_AND_TASKBUNDLEID,
            query="SELECT COUNT(c) "
                    + "FROM SspEnrollmentConfiguration c "
                    + "WHERE c.sspGroupConfiguration.sspGroupConfigurationId IN "
                    + "(SELECT configRel.sspGroupConfigurationId FROM SspGroupConfiguration configRel "
                    + "WHERE configRel.customer.customerId=:param1) "
                    + "AND c.enrollmentPackage.managedObjectId IN :param2" )
})
public class SspEnrollmentConfiguration implements Serializable, HasId, HasName {
	// Fixed serial version for the Serializable contract; keep it stable so that previously
	// serialized instances can still be read.
	private static final long	serialVersionUID	= -2313209282684218294L;

    /** Delete enrollment configurations by customer id */
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "SspEnrollmentConfiguration.NQ_DELETE_BY_CUSTOMER_ID";
    /** Delete enrollment configurations by customer ids */
    public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "SspEnrollmentConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST";
    /** Update enrollment package by customer id and task bundle id */
    public static final String NQ_UPDATE_BY_CUSTOMERID_AND_TASKBUNDLEID = "SspEnrollmentConfiguration.UPDATE_BY_CUSTOMERID_AND_TASKBUNDLEID";
    /** Count by customer id and task bundle id */
    public static final String NQ_COUNT_BY_CUSTOMERID_AND_TASKBUNDLEID = "SspEnrollmentConfiguration.COUNT_BY_CUSTOMERID_AND_TASKBUNDLEID";

    // Primary key filled in by the database identity column when the insert runs, so it is null on
    // a new instance until the entity is persisted; getId exposes the same value.
    @Id
	@GeneratedValue( strategy=GenerationType.IDENTITY )
	@Column( name="sspenrollmentconfigurationid" )
    protected Long sspEnrollmentConfigurationId;

    // Owning group configuration, required by the column mapping and marked updatable=false, so
    // JPA writes it only on insert. Reassigning it on a persisted entity leaves the stored column
    // unchanged. Every named query reaches the customer through this link.
    @ManyToOne( fetch=FetchType.EAGER )
	@JoinColumn( name="sspgroupconfigurationid", nullable=false, insertable=true, updatable=false )
	protected SspGroupConfiguration sspGroupConfiguration;

    /**
	 * Enrollment configurations have a human readable name.
	 */
    @Column( name="name", nullable=false )
	@Size( max=100 )
	protected String name;

    /**
	 * Enrollment configurations have a description.
	 */
    @Column( name="description", nullable=true )
	@Size( max=500 )
	protected String	description;

    /**
	 * For enrollment groups, there is the ownership. E.g. corporate ownership with BYOD (bring your own device) or corporate funded.
	 */
    @Column( name="ownership", nullable=false )
    protected DeviceOwner ownership;

    /**
	 * For enrollment groups, the OS platform is important.
	 */
    @Column( name="platform", nullable=false )
    protected OsPlatform platform;

    /**
     * Reference to the device group, to which the device should be assigned.
     */
    @ManyToOne( fetch=FetchType.EAGER )
    @JoinColumn( name="devicegroupid", nullable=false )
    protected DeviceGroup deviceGroup;

    /**
     * Reference to the enrollment package, which will be assigned to DAs from the device group to which this enrollment group belongs.
     */
    @ManyToOne( fetch=FetchType.EAGER )
    @JoinColumn( name="enrollmentpackageid", nullable=false )
    protected ManagedObject enrollmentPackage;

    /**
     * Text template EULA.
     */
    @ManyToOne( fetch=FetchType.EAGER )
    @JoinColumn( name="termsofuseid", nullable=true )
    protected SspTextTemplate termsOfUse;

    /**
     * Text template for post install text.
     */
    @ManyToOne( fetch=FetchType.EAGER )
    @JoinColumn( name="postinstalltextid", nullable=true )
    protected SspTextTemplate postInstallText;

	public Long getSspEnrollmentConfigurationId() {
		return sspEnrollmentConfigurationId;
	}

	public void setSspEnrollmentConfigurationId( Long sspEnrollmentConfigurationId ){
		this.sspEnrollmentConfigurationId = sspEnrollmentConfigurationId;
	}

	public SspGroupConfiguration getSspGroupConfiguration() {
		return sspGroupConfiguration;
	}

	// Only reaches the database when called before the first persist, because of the
	// updatable=false mapping on this field.
	public void setSspGroupConfiguration( SspGroupConfiguration sspGroupConfiguration ){
		this.sspGroupConfiguration = sspGroupConfiguration;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName( String name ){
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	// Null is allowed; like name, the 500 character limit is enforced at validation time rather
	// than in this setter.
	public void setDescription( String description ){
		this.description = description;
	}

	public DeviceOwner getOwnership() {
		return ownership;
	}

	// Ownership and platform are both mapped as not-null columns, so both must be set before the
	// entity is written.
	public void setOwnership( DeviceOwner ownership ){
		this.ownership = ownership;
	}

	public OsPlatform getPlatform() {
		return platform;
	}

	public void setPlatform( OsPlatform platform ){
		this.platform = platform;
	}

	public DeviceGroup getDeviceGroup() {
		return deviceGroup;
	}

	// Target device group, required by the mapping; unlike the group configuration link, it can
	// still be changed after insert.
	public void setDeviceGroup( DeviceGroup deviceGroup ){
		this.deviceGroup = deviceGroup;
	}

	public ManagedObject getEnrollmentPackage() {
		return enrollmentPackage;
	}

	// The bulk update NQ_UPDATE_BY_CUSTOMERID_AND_TASKBUNDLEID can swap this reference in the
	// database for every configuration of a customer that points at a given package id. An
	// instance loaded before that query runs keeps the old package.
	public void setEnrollmentPackage( ManagedObject enrollmentPackage ){
		this.enrollmentPackage = enrollmentPackage;
	}

	public SspTextTemplate getTermsOfUse() {
		return termsOfUse;
	}

	// Optional; null means no terms-of-use template is linked, and toString then leaves it out.
	public void setTermsOfUse( SspTextTemplate termsOfUse ){
		this.termsOfUse = termsOfUse;
	}

	public SspTextTemplate getPostInstallText() {
		return postInstallText;
	}

	// Optional like the terms of use; null simply means no post-install template.
	public void setPostInstallText( SspTextTemplate postInstallText ){
		this.postInstallText = postInstallText;
	}

	// Satisfies HasId with the generated key returned as an Object; it is null for an entity that
	// has not been inserted yet.
	@Override
	public Object getId() {
		return sspEnrollmentConfigurationId;
	}

	// Builds a one-line summary that lists only non-null fields and prints each association by its
	// id rather than by its own toString, so it does not recurse into related entities;
	// description is never printed. Every field except the last appends a trailing separator. With
	// only id 5 set, the result is SspEnrollmentConfiguration [sspEnrollmentConfigurationId=5, ],
	// and with nothing set it is SspEnrollmentConfiguration [].
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("SspEnrollmentConfiguration [");
		if( sspEnrollmentConfigurationId != null ){
			builder.append("sspEnrollmentConfigurationId=");
			builder.append(sspEnrollmentConfigurationId);
			builder.append(", ");
		}
		if( sspGroupConfiguration != null ){
			builder.append("sspGroupConfiguration=");
			builder.append(sspGroupConfiguration.getSspGroupConfigurationId());
			builder.append(", ");
		}
		if( name != null ){
			builder.append("name=");
			// The name goes through an AdditionalStringUtils helper before it is appended, unlike
			// the ids and enum values, which are printed as they are.
			builder.append(AdditionalStringUtils.obfuscate(name));
			builder.append(", ");
		}
		if( ownership != null ){
			builder.append("ownership=");
			builder.append(ownership);
			builder.append(", ");
		}
		if( platform != null ){
			builder.append("platform=");
			builder.append(platform);
			builder.append(", ");
		}
		if( deviceGroup != null ){
			builder.append("deviceGroup=");
			builder.append(deviceGroup.getDeviceGroupId());
			builder.append(", ");
		}
		if( enrollmentPackage != null ){
			builder.append("enrollmentPackage=");
			builder.append(enrollmentPackage.getManagedObjectId());
			builder.append(", ");
		}
		if( termsOfUse != null ){
			builder.append("termsOfUse=");
			builder.append(termsOfUse.getSspTextTemplateId());
			builder.append(", ");
		}
		// Last field in the summary, so no separator follows it.
		if( postInstallText != null ){
			builder.append("postInstallText=");
			builder.append(postInstallText.getSspTextTemplateId());
		}
		builder.append("]");
		return builder.toString();
	}

}
