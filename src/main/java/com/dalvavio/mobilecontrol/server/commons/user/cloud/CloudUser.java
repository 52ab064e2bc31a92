/*
 * Maps cloud users as a JPA entity subtype of User, stored in the clouduser table and marked by
 * discriminator value 2. It adds a cloud identifier, an exchange login, an external-directory flag
 * and a central update timestamp kept as text. The named queries declared on the class are
 * referenced through the NQ_ string constants, which CloudUserDAO passes to createNamedQuery and
 * binds as param1 and param2. Most queries are scoped by customer id, and the metamodel CloudUser_
 * lets criteria queries refer to these four fields by type.
 */
package com.dalvavio.mobilecontrol.server.commons.user.cloud;

import com.dalvavio.mobilecontrol.server.commons.central.SortFieldMapping;
import com.dalvavio.mobilecontrol.server.commons.central.SortFieldMappingType;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@DiscriminatorValue("2")
@Table(name = "clouduser")
@NamedQueries({

// Parameter order differs between queries: the two cloud-id queries with a customer check take the
// cloud id as param1 and the customer id as param2, while the others take the customer id as
// param1 and a value or collection as param2. The integrity-list query returns Object[] rows of
// cloudId then centralUpdateDate. The AFW query joins UserProperty to CloudUser on userId, keeps
// only non-null, non-empty google_user_id values, and builds one AfwGoogleIdContainer per row from
// the value, the user's email and the exchange login.
@NamedQuery(name = CloudUser.NQ_COUNT_BY_CLOUD_ID, query = "SELECT count(this) from CloudUser this WHERE this.cloudId=:param1 AND this.customer.customerId=:param2"),

@NamedQuery(name = CloudUser.NQ_GET_BY_CLOUD_ID, query = "SELECT this FROM CloudUser this WHERE this.cloudId=:param1 AND this.customer.customerId=:param2"),

@NamedQuery(name = CloudUser.NQ_GET_BY_CLOUD_ID_WITHOUT_CUSTOMER_CHECK, query = "SELECT this FROM CloudUser this WHERE this.cloudId=:param1"),

@NamedQuery(name = CloudUser.NQ_SELECT_ALL, query = "SELECT this FROM CloudUser this WHERE this.customer.customerId=:param1 ORDER BY this.displayName ASC"),

@NamedQuery(name = CloudUser.NQ_SELECT_ALL_FOR_INTEGRITY_LIST, query = "SELECT this.cloudId, this.centralUpdateDate FROM CloudUser this WHERE this.customer.customerId=:param1"),

@NamedQuery(name = CloudUser.NQ_SELECT_BY_NAME_IN_DISPLAY_NAMES, query = "SELECT c FROM CloudUser c WHERE c.customer.customerId=:param1 AND c.displayName IN :param2"),

@NamedQuery(name = CloudUser.NQ_GET_BY_DISPLAY_NAME, query = "SELECT this FROM CloudUser this WHERE this.customer.customerId=:param1 AND this.displayName=:param2"),

@NamedQuery(name = CloudUser.NQ_SELECT_BY_CUSTOMER_AND_IN_USER_IDS, query = "SELECT c FROM CloudUser c WHERE c.customer.customerId=:param1 AND c.userId IN :param2"),

@NamedQuery(name = CloudUser.NQ_SELECT_BY_CUSTOMER_AND_IN_CLOUD_USER_IDS, query = "SELECT c FROM CloudUser c WHERE c.customer.customerId=:param1 AND c.cloudId IN :param2"),

@NamedQuery(name = CloudUser.NQ_SELECT_ALL_WITHOUT_DEVICES, query = "SELECT this FROM CloudUser this WHERE this.customer.customerId=:param1 and this.devices IS EMPTY"),

@NamedQuery(name = CloudUser.NQ_COUNT_BY_CUSTOMER, query = "SELECT count(this) from CloudUser this WHERE this.customer.customerId=:param1"),

// select the non-empty google_user_id properties of the customer's cloud users
@NamedQuery(name = CloudUser.NQ_SELECT_AFW_GOOGLE_ID_BY_CUSTOMER_FOR_CENTRAL, query =
		"SELECT new com.dalvavio.mobilecontrol.server.commons.user.AfwGoogleIdContainer(up.value, up.user.email, cu.exchangeLogin)" +
		"FROM UserProperty up, CloudUser cu " +
		"WHERE up.user.customer.customerId=:param1 " +
		"AND up.id.propertyKey='google_user_id' " +
		"AND up.value IS NOT NULL " +
		"AND up.value <> '' " +
		"AND up.user.userId=cu.userId"),


})
public class CloudUser extends User {

	private static final long serialVersionUID = -965469661178423873L;

	/** <code>this.cloudId=:param1 AND this.customer.customerId=:param2</code> */
	public static final String NQ_COUNT_BY_CLOUD_ID = "CloudUser.countByCloudId";

	/** <code>this.cloudId=:param1 AND this.customer.customerId=:param2</code> */
	public static final String NQ_GET_BY_CLOUD_ID ="CloudUser.getByCloudId";

	/** <code>this.cloudId=:param1</code> */
	public static final String NQ_GET_BY_CLOUD_ID_WITHOUT_CUSTOMER_CHECK ="CloudUser.getByCloudIdWithoutCustomerCheck";

	/** <code>this.customer.customerId=:param1 ORDER BY this.displayName ASC</code> */
	public static final String NQ_SELECT_ALL ="CloudUser.selectAll";

	/** <code>this.customer.customerId=:param1</code> */
	public static final String NQ_SELECT_ALL_FOR_INTEGRITY_LIST ="CloudUser.select_all_for_integrity_list";

	/** <code>c.customer.customerId=:param1 AND c.displayName IN :param2</code> */
	public static final String NQ_SELECT_BY_NAME_IN_DISPLAY_NAMES ="CloudUser.selectByNameInDisplayNames";

	/** <code>this.customer.customerId=:param1 AND this.displayName=:param2</code> */
	public static final String NQ_GET_BY_DISPLAY_NAME ="CloudUser.getByDisplayName";

	/** <code>c.customer.customerId=:param1 AND c.userId IN :param2</code> */
	public static final String NQ_SELECT_BY_CUSTOMER_AND_IN_USER_IDS = "CloudUser.select_by_customer_and_in_user_ids";

	/** <code>c.customer.customerId=:param1 AND c.cloudId IN :param2</code> */
	public static final String NQ_SELECT_BY_CUSTOMER_AND_IN_CLOUD_USER_IDS = "CloudUser.select_by_customer_and_in_cloud_user_ids";

	// Counts every cloud user whose customer id equals param1; like the other count query it
	// returns a single Long.
	public static final String NQ_COUNT_BY_CUSTOMER = "CloudUser.countByCustomer";

	/**
	 * {@code this.customer.customerId=:param1 and this.devices IS EMPTY}
	 */
	public static final String NQ_SELECT_ALL_WITHOUT_DEVICES = "CloudUser.select_all_without_devices";

	/**
	 * gets all AFW user ids by Customer.
	 *
	 * The customerId has to be set in {@code :param1}
	 * <br>
	 * The query returns a typed Value of
	 * {@link com.dalvavio.mobilecontrol.server.commons.user.AfwGoogleIdContainer}
	 *
	 */
	public static final String NQ_SELECT_AFW_GOOGLE_ID_BY_CUSTOMER_FOR_CENTRAL = "CloudUser.selectAfwUserByCustomerForCentral";

	// Required on both layers: the column is non-nullable, and bean validation rejects null or
	// values longer than 255 characters.
	@SortFieldMapping(SortFieldMappingType.CLOUD_ID)
	@Column(name="cloudid", nullable=false)
	@Size(max=255)
	@NotNull
	private String cloudId;

	@SortFieldMapping(SortFieldMappingType.EXCHANGE_LOGIN)
	@Column(name="exchangelogin")
	@Size(max=255)
	private String exchangeLogin;

	// Starts as false so a new instance already meets the non-nullable column; toString still
	// checks for null because the setter accepts any Boolean.
	@SortFieldMapping(SortFieldMappingType.FROM_EXTERNAL_DIRECTORY)
	@Column(name="externaldirectory", nullable=false)
	private Boolean externalDirectory =false;

	// Kept as a string of at most 50 characters rather than a date type, so the filter-text search
	// in CloudUserDAO matches it with LIKE as plain text.
	@SortFieldMapping(SortFieldMappingType.UPDATED_AT)
	@Column(name="centralupdatedate")
	@Size(max=50)
	private String centralUpdateDate;

    public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getExchangeLogin() {
		return exchangeLogin;
	}

	public void setExchangeLogin(String exchangeLogin) {
		this.exchangeLogin = exchangeLogin;
	}

	public Boolean getExternalDirectory() {
		return externalDirectory;
	}

	public void setExternalDirectory(Boolean externalDirectory) {
		this.externalDirectory = externalDirectory;
	}

	/* (non-Javadoc)
	 * @see com.dalvavio.mobilecontrol.server.commons.user.User#toString()
	 */
	@Override
	public String toString() {
		// Each non-null field is appended as name=value followed by a comma and space, except
		// centralUpdateDate, which comes last with no separator; null fields are left out
		// entirely. Example: cloudId abc, externalDirectory false and the rest null give CloudUser
		// [ then the User text, then cloudId=abc, externalDirectory=false, ].
		final StringBuilder builder = new StringBuilder();
		builder.append("CloudUser [");
		builder.append(super.toString());
		if (cloudId != null) {
			builder.append("cloudId=");
			builder.append(cloudId);
			builder.append(", ");
		}
		if (exchangeLogin != null) {
			builder.append("exchangeLogin=");
			// Unlike the other fields, the exchange login is passed through AdditionalStringUtils
			// before it goes into the text.
			builder.append(AdditionalStringUtils.obfuscate(exchangeLogin));
			builder.append(", ");
		}
		if (externalDirectory != null) {
			builder.append("externalDirectory=");
			builder.append(externalDirectory);
			builder.append(", ");
		}
		if (centralUpdateDate != null) {
			builder.append("centralUpdateDate=");
			builder.append(centralUpdateDate);
		}
		builder.append("]");
		return builder.toString();
	}
	public String getCentralUpdateDate() {
		return centralUpdateDate;
	}
	public void setCentralUpdateDate(String centralUpdateDate) {
		this.centralUpdateDate = centralUpdateDate;
	}


}
