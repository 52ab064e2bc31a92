/*
 * Maps the sspgroup table as a JPA entity that links one SspGroupConfiguration to a user group.
 * The user group can be named in three ways: an LDAP group distinguished name, an
 * InternalUserGroup row, or a cloud group id. These are separate nullable columns, and nothing in
 * this class ensures that only one of them is filled. The named queries list or bulk delete the
 * groups of one customer, or of a list of customers, by matching the configuration id against a
 * subquery over SspGroupConfiguration. The bulk deletes do not touch instances already loaded in
 * memory.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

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
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * An SspGroup connects an ssp group configuration with a user group.
 */
@Entity
@Table( name="sspgroup" )
@NamedQueries( {
    // delete all sspgroups related by customer id
    @NamedQuery( name=SspGroup.NQ_DELETE_BY_CUSTOMER_ID, query="DELETE FROM SspGroup this WHERE this.sspGroupConfiguration.sspGroupConfigurationId IN (SELECT configRel.sspGroupConfigurationId FROM SspGroupConfiguration configRel WHERE configRel.customer.customerId=:customerId)" ),
    @NamedQuery( name=SspGroup.NQ_LIST_ALL_BY_CUSTOMER_ID, query="SELECT this FROM SspGroup this WHERE this.sspGroupConfiguration.sspGroupConfigurationId IN (SELECT configRel.sspGroupConfigurationId FROM SspGroupConfiguration configRel WHERE configRel.customer.customerId=:customerId)" ),
    @NamedQuery( name=SspGroup.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST, query="DELETE FROM SspGroup this WHERE this.sspGroupConfiguration.sspGroupConfigurationId IN (SELECT configRel.sspGroupConfigurationId FROM SspGroupConfiguration configRel WHERE configRel.customer.customerId IN :idList)" )
} )
public class SspGroup implements Serializable {
    /** Serial id */
    private static final long serialVersionUID = -8382632516009960111L;

    /** Delete ssp groups by customer id */
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "SspGroup.NQ_DELETE_BY_CUSTOMER_ID";
    /** Delete ssp groups by customer id list */
    public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "SspGroup.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST";
    /** List all ssp groups by customer id */
    public static final String NQ_LIST_ALL_BY_CUSTOMER_ID = "SspGroup.NQ_LIST_ALL_BY_CUSTOMER_ID";

    // Database identity key; it is null until the row is inserted.
    @Id
	@GeneratedValue( strategy=GenerationType.IDENTITY )
	@Column( name="sspgroupid" )
    protected Long sspGroupId;

    // Written only on insert because of updatable=false, so the configuration must be set before
    // persisting. This link is also what ties every named query to a customer.
    @ManyToOne( fetch=FetchType.EAGER )
	@JoinColumn( name="sspgroupconfigurationid", updatable=false )
	protected SspGroupConfiguration sspGroupConfiguration;

    /**
     * LDAP users: group distinguished name from LDAP server
     */
    @Column( name="externalusergroupdn", nullable=true, length=255 )
    @Size( max=255 )
    protected String externalUserGroupDn;

    /**
     * Internal users: group from user table
     */
    @OneToOne( fetch=FetchType.EAGER )
    @JoinColumn( name="internalusergroupid", nullable=true )
    protected InternalUserGroup internalUserGroup;

    /**
     * Cloud users: external id of user group from the cloud
     */
    @Column( name="cloudusergroupid", nullable=true, length=255 )
    @Size( max=255 )
    protected String cloudUserGroupId;

	public Long getSspGroupId() {
		return sspGroupId;
	}

	public void setSspGroupId( Long sspGroupId ){
		this.sspGroupId = sspGroupId;
	}

	public SspGroupConfiguration getSspGroupConfiguration() {
		return sspGroupConfiguration;
	}

	public void setSspGroupConfiguration( SspGroupConfiguration sspGroupConfiguration ){
		this.sspGroupConfiguration = sspGroupConfiguration;
	}

	public InternalUserGroup getInternalUserGroup() {
		return internalUserGroup;
	}

	// Optional internal group, loaded eagerly together with this entity.
	public void setInternalUserGroup( InternalUserGroup internalUserGroup ){
		this.internalUserGroup = internalUserGroup;
	}

	public String getCloudUserGroupId() {
		return cloudUserGroupId;
	}

	// Cloud group identifier of up to 255 characters, enforced by Bean Validation and the column
	// length rather than by this setter.
	public void setCloudUserGroupId( String cloudUserGroupId ){
		this.cloudUserGroupId = cloudUserGroupId;
	}

	// Lists only non-null fields, with associations shown by their ids. Every field appends a
	// trailing separator, so a group with only sspGroupId 7 prints SspGroup [sspGroupId=7, ], and
	// an empty one prints SspGroup [].
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("SspGroup [");
		if( sspGroupId != null ){
			builder.append("sspGroupId=");
			builder.append(sspGroupId);
			builder.append(", ");
		}
		if( sspGroupConfiguration != null ){
			builder.append("sspGroupConfiguration=");
			builder.append(sspGroupConfiguration.getSspGroupConfigurationId());
			builder.append(", ");
		}
		if( externalUserGroupDn != null ){
			builder.append("externalUserGroupDn=");
			// The DN passes through an AdditionalStringUtils helper before it is appended, while
			// the cloud group id below is printed as stored.
			builder.append(AdditionalStringUtils.obfuscate(externalUserGroupDn));
			builder.append(", ");
		}
		if( internalUserGroup != null ){
			builder.append("internalUserGroup=");
			builder.append(internalUserGroup.getInternalUserGroupId());
			builder.append(", ");
		}
		if( cloudUserGroupId != null ){
			builder.append("cloudUserGroupId=");
			builder.append(cloudUserGroupId);
			builder.append(", ");
		}
		builder.append("]");
		return builder.toString();
	}

	public String getExternalUserGroupDn() {
		return externalUserGroupDn;
	}

	// LDAP group DN, limited to 255 characters by the same validation rules as the cloud id.
	public void setExternalUserGroupDn( String externalUserGroupDn ){
		this.externalUserGroupDn = externalUserGroupDn;
	}

}
