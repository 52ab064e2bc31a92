/*
 * Maps one DEP enrollment profile row of the appledepprofile table, owned by a customer and tied
 * to a device group and optionally to a task bundle. The profile body itself is kept as a
 * serialized DepProfile string in the json column: fromJson writes it and copies the profile name,
 * and toJson reads it back, so both rely on the same JSONTools encoding. The named queries look
 * profiles up per customer, UUID or task bundle, and delete or re-point them in bulk. devicesCount
 * and newProfile are transient helpers that are never stored.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.DepProfile;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.Set;

import javax.persistence.Basic;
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
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Apple Device Enrollment Program profile class
 */
@Entity
@NamedQueries
({
	// The numbered parameter names carry no fixed meaning, so check each query text before
	// binding. For example, NQ_GET_BY_UUID takes the UUID as param1 and the customer id as param2,
	// while the UPDATE moves profiles of customer param1 from task bundle param3 to param2.
	// NQ_SELECT_ALL_BY_DEVICEGROUP returns the Customer of each matching profile, not the profile
	// itself. The bulk DELETE and UPDATE queries bypass the persistence context, so entities
	// already loaded are not refreshed by them.
	@NamedQuery(name = AppleDepProfile.NQ_GET_BY_UUID,
				query = "SELECT this FROM AppleDepProfile this WHERE this.profileUUID=:param1 AND this.customer.customerId=:param2"),
	@NamedQuery(name = AppleDepProfile.NQ_SELECT_ALL_BY_CUSTOMER,
				query = "select this from AppleDepProfile this where this.customer.customerId=:customerId order by this.profileName asc"),
	@NamedQuery(name = AppleDepProfile.NQ_SELECT_ALL_BY_DEVICEGROUP,
				query = "select this.customer from AppleDepProfile this where this.deviceGroup.deviceGroupId=:deviceGroupId"),
	@NamedQuery(name = AppleDepProfile.NQ_COUNT_BY_TASK_BUNDLE_ID,
				query = "select count(this.profileId) from AppleDepProfile this where this.taskBundle.managedObjectId=:param1"),
	@NamedQuery(name = AppleDepProfile.NQ_SELECT_ALL_BY_TASK_BUNDLE_ID,
				query = "select this from AppleDepProfile this where this.taskBundle.managedObjectId=:param1"),
	@NamedQuery(name = AppleDepProfile.NQ_DELETE_BY_CUSTOMER_ID,
				query = "DELETE FROM AppleDepProfile this WHERE this.customer.customerId=:customerId"),
	@NamedQuery(name = AppleDepProfile.NQ_DELETE_BY_CUSTOMER_ID_LIST,
				query = "DELETE FROM AppleDepProfile this WHERE this.customer.customerId IN :customerIdList"),
	@NamedQuery(name = AppleDepProfile.NQ_COUNT_BY_CUSTOMERID_AND_TASKBUNDLE_MANAGEDOBJECT_ID,
				query = "SELECT COUNT(dp) FROM AppleDepProfile dp WHERE dp.customer.customerId=:param1 AND dp.taskBundle.managedObjectId IN :param2"),
	@NamedQuery(name = AppleDepProfile.NQ_UPDATE_BY_CUSTOMERID_AND_TASKBUNDLE_MANAGEDOBJECT_ID,
				query = "UPDATE AppleDepProfile dp SET dp.taskBundle.managedObjectId=:param2 WHERE dp.customer.customerId=:param1 AND dp.taskBundle.managedObjectId=:param3")
})
@Table(name = "appledepprofile")
public class AppleDepProfile extends Base
		implements HasId
{
	/** The Constant serialVersionUID. */
	private static final long	serialVersionUID						= -8055222137168093538L;
	/** The named query to load all profiles for an customer. */
	public static final String	NQ_SELECT_ALL_BY_CUSTOMER				= "AppleDepProfile.selectAllByCustomer";
	/** The named query to load a profile for an customer by its uuid. */
	public static final String	NQ_GET_BY_UUID							= "AppleDepProfile.getByUUID";
	/** The named query to load the customers of all profiles for a device group. */
	public static final String NQ_SELECT_ALL_BY_DEVICEGROUP				= "AppleDepProfile.selectAllByDevicegroup";
	/** The named query to load all profiles for a TaskBundle id */
	public static final String NQ_SELECT_ALL_BY_TASK_BUNDLE_ID			= "AppleDepProfile.selectAllByTaskBundleId";
	/** The named query to count all profiles for a TaskBundle id */
	public static final String NQ_COUNT_BY_TASK_BUNDLE_ID				= "AppleDepDevice.countByTaskBundleId";
	/** The named query to delete by customer id */
	public static final String NQ_DELETE_BY_CUSTOMER_ID					= "AppleDepProfile.deleteByCustomerId";
	/** The named query to delete objects by customer id list */
	public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST			= "AppleDepProfile.deleteByCustomerIdList";
	/** The named query to count objects by customerid and managed object id */
	public static final String NQ_COUNT_BY_CUSTOMERID_AND_TASKBUNDLE_MANAGEDOBJECT_ID	= "AppleDepProfile.count_by_customerid_and_taskbundle_managedobject_id";
	// Names the bulk update that re-points a customer's profiles from one task bundle to another.
	// As a JPQL UPDATE it needs an active transaction and leaves profiles that are already loaded
	// stale.
	public static final String NQ_UPDATE_BY_CUSTOMERID_AND_TASKBUNDLE_MANAGEDOBJECT_ID	= "AppleDepProfile.update_by_customerid_and_taskbundle_managedobject_id";
	// The database generates the key on insert, so profileId, and with it getId, stays null until
	// the entity is persisted and flushed.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long						profileId;
	// Unique across the whole table, not only per customer, even though NQ_GET_BY_UUID also
	// filters by customer.
	@Column(name = "profileuuid", unique = true)
	private String						profileUUID;
	// With updatable = false the customer is written only on insert, so calling setCustomer on a
	// stored profile changes nothing in the database.
	@ManyToOne( fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
	private Customer					customer;
	// Inverse side of AppleDepDevice.depProfile. A device is linked by setting its depProfile, not
	// by changing this set, which is loaded only when first accessed.
	@OneToMany(mappedBy = "depProfile", fetch = FetchType.LAZY)
	private Set<AppleDepDevice>			depDevices;
	// Required and limited to 100 characters by bean validation. fromJson overwrites it with the
	// name inside the DepProfile.
	@Column(name = "name", nullable = false)
	@Size(max = 100)
	@NotNull
	private String						profileName;
	@Column(name = "description")
	@Size(max = 512)
	private String description;
	// Every profile must reference a device group, because the column is not nullable.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "devicegroupid", nullable = false, insertable = true)
	private DeviceGroup 				deviceGroup;
	// Holds the serialized DepProfile, up to 100000 characters. Read and write it through toJson
	// and fromJson, not as raw text.
	@Column(name = "json", nullable = false, length = 100000)
	@NotNull
	private String						json;
	@Column(name = "userauthentication", nullable = false)
	private boolean userAuthentication;
	@Column(name = "installclientafterenrollment", nullable = false)
	private boolean installClientAfterEnrollment;
	// Not persisted. Callers that count assigned devices fill it in, and it is 0 on a freshly
	// loaded entity.
	@Transient
	private long devicesCount;
	// Not persisted. Callers set this flag themselves; it is false by default and after every
	// load.
	@Transient
	private boolean newProfile = false;
	// Optional; null means no task bundle is linked.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "taskbundleid", nullable = true, insertable = true)
	private TaskBundle taskBundle;
	@Basic
	@Column(name = "platform")
	private OsPlatform platform;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AppleDepProfile [");
		if (profileName != null) {
			builder.append("profileName=");
			builder.append(AdditionalStringUtils.obfuscate(profileName));
			builder.append(", ");
		}
		if (profileId != null) {
			builder.append("profileId=");
			builder.append(profileId);
			builder.append(", ");
		}
		if (profileUUID != null) {
			builder.append("profileUUID=");
			builder.append(profileUUID);
			builder.append(", ");
		}
		if (customer != null) {
			builder.append("customerId=");
			builder.append(customer.getCustomerId());
			builder.append(", ");
		}
		if (deviceGroup != null) {
			builder.append("deviceGroupId=");
			builder.append(deviceGroup.getDeviceGroupId());
			builder.append(", ");
		}
		if (taskBundle != null) {
			builder.append("taskBundleId=");
			builder.append(taskBundle.getManagedObjectId());
			builder.append(", ");
		}
		builder.append("installClientAfterEnrollment=");
		builder.append(installClientAfterEnrollment);
		builder.append(", ");
		builder.append("platform=");
		builder.append(platform);
		builder.append(", ");
		builder.append("userAuthentication=");
		builder.append(userAuthentication);
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	public void setProfileUUID(final String profileUUID) {
		this.profileUUID = profileUUID;
	}
	/**
	 * @return the profileUUID
	 */
	public String getProfileUUID() {
		return this.profileUUID;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	/**
	 * Returns the DEP profile as JSON
	 * @return JSON DEP profile
	 */
	public String getJson() {
		return json;
	}

	/**
	 * Sets the DEP profile JSON
	 * @param json JSON DEP profile
	 */
	public void setJson(String json) {
		this.json = json;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	// Copies only the profile name and the serialized body. The UUID, description, device group
	// and flags keep their old values.
	public void fromJson(DepProfile json) {
		profileName = json.getProfileName();
		this.json = JSONTools.toJsonStringB64(json);
	}

	// Parses the stored json column back into a DepProfile, using the same JSONTools encoding that
	// fromJson wrote.
	public DepProfile toJson() {
		return JSONTools.fromJsonB64(json, DepProfile.class);
	}

	public Set<AppleDepDevice> getDepDevices()
	{
		return this.depDevices;
	}

	public void setDepDevices(final Set<AppleDepDevice> depDevices)
	{
		this.depDevices = depDevices;
	}

	public DeviceGroup getDeviceGroup() {
		return deviceGroup;
	}

	public void setDeviceGroup(DeviceGroup deviceGroup) {
		this.deviceGroup = deviceGroup;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUserAuthentication() {
		return userAuthentication;
	}

	public void setUserAuthentication(boolean userAuthentication) {
		this.userAuthentication = userAuthentication;
	}

	public long getDevicesCount() {
		return devicesCount;
	}

	public void setDevicesCount(long devicesCount) {
		this.devicesCount = devicesCount;
	}

	public boolean isNewProfile() {
		return newProfile;
	}

	public void setNewProfile(boolean newProfile) {
		this.newProfile = newProfile;
	}

	public boolean isInstallClientAfterEnrollment() {
		return installClientAfterEnrollment;
	}

	public void setInstallClientAfterEnrollment(boolean installClientAfterEnrollment) {
		this.installClientAfterEnrollment = installClientAfterEnrollment;
	}

	public Long getProfileId() {
		return profileId;
	}

	public void setProfileId(Long profileId) {
		this.profileId = profileId;
	}

	public TaskBundle getTaskBundle() {
		return taskBundle;
	}

	public void setTaskBundle(TaskBundle taskBundle) {
		this.taskBundle = taskBundle;
	}

	public OsPlatform getPlatform() {
		return platform;
	}

	public void setPlatform(OsPlatform platform) {
		this.platform = platform;
	}

	// Exposes profileId for HasId. It is marked @Transient so that JPA does not map getId as an
	// extra property.
	@Override
	@Transient
	public Object getId() {
		return getProfileId();
	}
}
