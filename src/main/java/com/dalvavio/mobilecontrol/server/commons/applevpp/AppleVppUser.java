/*
 * Persists the link between a User of a Customer and the Apple-side client user id, which serves
 * as the primary key. It also stores the invite URL, the invited flag, the invitation date and the
 * managed Apple ID. A VppUser holding the status reported by the service can be attached but is
 * not stored, and the two status checks depend on it. The named queries look up rows by user and
 * customer, list rows or client ids per customer, count devices bound to one client id and delete
 * all rows of a customer.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp;

import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUser;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

/**
 * The AppleVppUser class is the database representation of a apple business manager user.
 * It can be used to identify the user on the Apple Business Manager side.
 * The attribute clientUserIdStr is an ID to Apple, which is saved as primary key in the db
 */
@Entity
@Table(name = "applevppuser", uniqueConstraints = @UniqueConstraint(columnNames =
{ "userid", "customerid" }))
@NamedQueries(
{
	// The queries bind values through param1 and param2, except the delete query, which uses the
	// named parameter customerId.
	@NamedQuery(name = AppleVppUser.NQ_GET_BY_USERID_AND_CUSTOMERID,
				query = "SELECT this FROM AppleVppUser this WHERE this.user.userId=:param1 AND this.customer.customerId=:param2"),
	@NamedQuery(name = AppleVppUser.NQ_SELECT_ALL_BY_CUSTOMERID,
				query = "SELECT this FROM AppleVppUser this WHERE this.customer.customerId=:param1"),
	@NamedQuery(name = AppleVppUser.NQ_SELECT_CLIENTUSERIDSTR_BY_CUSTOMERID,
				query = "SELECT u.clientUserIdStr FROM AppleVppUser u WHERE u.customer.customerId=:param1"),
	@NamedQuery(name = AppleVppUser.NQ_COUNT_DEVICES_BY_APPLEVPPUSER_ID,
			query = "SELECT count(dev) FROM Device dev WHERE dev.user.appleVppUser.clientUserIdStr=:param1"),
	@NamedQuery(name = AppleVppUser.NQ_DELETE_BY_CUSTOMER_ID,
			query = "DELETE FROM AppleVppUser this WHERE this.customer.customerId=:customerId"),
})
public class AppleVppUser extends Base implements HasId
{

	private static final long serialVersionUID = 5964629762894233695L;

	public static final String NQ_GET_BY_USERID_AND_CUSTOMERID =
		"AppleVppUser.getByUserIdAndCustomerId";
	public static final String NQ_SELECT_ALL_BY_CUSTOMERID =
		"AppleVppUser.selectAllByCustomerId";
	public static final String NQ_SELECT_CLIENTUSERIDSTR_BY_CUSTOMERID =
		"AppleVppUser.select_clientuseridstr_by_customerid";
	public static final String NQ_COUNT_DEVICES_BY_APPLEVPPUSER_ID =
			"AppleVppUser.count_devices_by_applevppuser_id";
	public static final String NQ_DELETE_BY_CUSTOMER_ID =
		"AppleVppUser.deleteByCustomerId";

	// No generator is declared, so the caller must set the id with setClientUserIdStr before
	// persisting.
	@Id
	@Column(name = "clientuseridstr")
	private String clientUserIdStr;

	// The join columns are not unique on their own. The table constraint on the pair (userid,
	// customerid) still allows at most one row per user and customer.
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "userid", unique = false, nullable = false)
	private User user;

	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", unique = false, nullable = false)
	private Customer customer;

	@Column(name = "inviteurl")
	private String inviteUrl;

	// As a primitive, this field is false on a new instance until setInvited is called.
	@Column(name = "invited")
	private boolean invited;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "invitationdate")
	private Date invitationDate;

	// After loading, this field is null until setVppUser runs. isAssociated and isRegistered
	// dereference it, so setVppUser must be called before either check.
	@Transient
	private VppUser vppUser; //information from the vpp service, not persisted

	@Column(name = "managedappleid")
	private String managedAppleId;

	// Null user, customer and managed Apple ID are skipped. The managed Apple ID is passed through
	// a string helper before it is appended, and the client id, invite URL and date are left out.
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "AppleVppUser [" );
		if ( user != null )
		{
			builder.append( "userId=" );
			builder.append( user.getUserId() );
			builder.append( ", " );
		}
		if ( customer != null )
		{
			builder.append( "customerId=" );
			builder.append( customer.getCustomerId() );
			builder.append( ", " );
		}
		if( managedAppleId != null )
		{
			builder.append( "managedAppleId=" );
			builder.append( AdditionalStringUtils.obfuscate( managedAppleId ) );
			builder.append( ", " );
		}
		builder.append( "invited=" );
		builder.append( invited );
		builder.append( ", " );
		builder.append( super.toString() );
		builder.append( "]" );
		return builder.toString();
	}

	public User getUser()
	{
		return user;
	}

	public void setUser( final User user )
	{
		this.user = user;
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer( final Customer customer )
	{
		this.customer = customer;
	}

	public boolean isInvited()
	{
		return this.invited;
	}

	public void setInvited( final boolean invited )
	{
		this.invited = invited;
	}

	public String getClientUserIdStr()
	{
		return clientUserIdStr;
	}

	public Date getInvitationDate()
	{
		return invitationDate;
	}

	public void setInvitationDate( final Date invitationDate )
	{
		this.invitationDate = invitationDate;
	}

	public String getInviteUrl()
	{
		return inviteUrl;
	}

	public void setInviteUrl( final String inviteUrl )
	{
		this.inviteUrl = inviteUrl;
	}

	public void setClientUserIdStr( final String clientUserIdStr )
	{
		this.clientUserIdStr = clientUserIdStr;
	}

	public boolean isAssociated()
	{
		// The status must equal "Associated" exactly. If vppUser has not been set, this line
		// throws a NullPointerException.
		return vppUser.getStatus() .equals("Associated");
	}

	public boolean isRegistered()
	{
		return vppUser.getStatus() .equals("Registered");
	}

	public VppUser getVppUser()
	{
		return vppUser;
	}

	public void setVppUser( final VppUser vppUser )
	{
		this.vppUser = vppUser;
	}

	public String getManagedAppleId()
	{
		return managedAppleId;
	}

	public void setManagedAppleId( String managedAppleId )
	{
		this.managedAppleId = managedAppleId;
	}

	@Override
	@Transient
	public Object getId()
	{
		return getClientUserIdStr();
	}
}
