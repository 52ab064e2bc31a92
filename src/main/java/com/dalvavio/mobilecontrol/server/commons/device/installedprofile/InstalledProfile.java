/*
 * Stores one installed profile of a device, along with the named JPQL queries that other code runs
 * against it. Each row belongs to one Device, which is fetched eagerly and joined through the
 * non-null, non-updatable deviceid column. The queries reach the owning customer through
 * device.deviceGroup.customer. Each query returns full entities, device ids, or
 * InstalledProfileWithoutPayloadDTO rows that leave out the large payload column. Callers pick a
 * query by its name constant and bind the parameters param1 and param2.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedprofile;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * These three indexes are declared for schema generation. idx_identifier_deviceid leads with
 * identifier, the column the two identifier queries filter with LIKE. idx_provisioningprofile_name
 * pairs the provisioning flag with name, the column the flag queries sort by.
 */
@Entity
@Table(name = "installedprofile", indexes={
		@Index(name="idx_name", columnList="name"),
		@Index(name="idx_provisioningprofile_name", columnList="provisioningprofile,name"),
		@Index(name="idx_identifier_deviceid",columnList="identifier,deviceid")
})
@NamedQueries({
		// query by platform
		@NamedQuery(name=InstalledProfile.NQ_SELECT_ALL_MTA_BY_PLATFORM,
				query="select new com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO(this.installedProfileId,this.uuid,this.identifier,this.name,this.version,this.description,this.expiryDate,this.provisioningProfile,this.isManaged,this.encrypted,this.hasRemovalPasscode,this.containerProfile,this.device) from InstalledProfile this where this.device.os.platform=:param1 order by this.name asc" ),
		@NamedQuery(name=InstalledProfile.NQ_SELECT_ALL_BY_PLATFORM,
				query="select new com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO(this.installedProfileId,this.uuid,this.identifier,this.name,this.version,this.description,this.expiryDate,this.provisioningProfile,this.isManaged,this.encrypted,this.hasRemovalPasscode,this.containerProfile,this.device) from InstalledProfile this where this.device.deviceGroup.customer.customerId=:param1 and this.device.os.platform=:param2 order by this.name asc" ),
		// query by provisioning profile flag
		@NamedQuery(name=InstalledProfile.NQ_SELECT_ALL_MTA_IOS_PROVISIONING_PROFILES,
				query="select new com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO(this.installedProfileId,this.uuid,this.identifier,this.name,this.version,this.description,this.expiryDate,this.provisioningProfile,this.isManaged,this.encrypted,this.hasRemovalPasscode,this.containerProfile,this.device) from InstalledProfile this where this.provisioningProfile=:param1 order by this.name asc" ),
		@NamedQuery(name=InstalledProfile.NQ_SELECT_ALL_IOS_PROVISIONING_PROFILES,
				query="select new com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO(this.installedProfileId,this.uuid,this.identifier,this.name,this.version,this.description,this.expiryDate,this.provisioningProfile,this.isManaged,this.encrypted,this.hasRemovalPasscode,this.containerProfile,this.device) from InstalledProfile this where this.device.deviceGroup.customer.customerId=:param1 and this.provisioningProfile=:param2 order by this.name asc" ),
		// query all managed devices for specified identifier
		@NamedQuery(name=InstalledProfile.NQ_SELECT_ALL_DEVICES_BY_IDENTIFIER,
				query="select this.device.deviceId from InstalledProfile this where this.identifier like :param1 and this.device.managedState=com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed and this.device.deviceGroup.customer.customerId=:param2" ),
		// select all profiles of managed devices with certain identifier
		@NamedQuery(name=InstalledProfile.NQ_SELECT_ALL_BY_IDENTIFIER,
				query="select this from InstalledProfile this where this.identifier like :param1 and this.device.managedState=com.dalvavio.mobilecontrol.server.commons.device.ManagedState.managed and this.device.deviceGroup.customer.customerId=:param2" ),
		// query by id, restricted to the customer
		@NamedQuery(name=InstalledProfile.NQ_SELECT_BY_ID_AND_CUSTOMER,
				query="SELECT ip FROM InstalledProfile ip " +
						"WHERE ip.installedProfileId=:param1 " +
						"AND ip.device.deviceGroup.customer.customerId=:param2" ),
})
public class InstalledProfile extends Base {

	private static final long serialVersionUID = -2431211299081428351L;

	// Binds param1 to a platform value. Returns DTOs for every customer's devices on that
	// platform, ordered by name. The thirteen constructor arguments must stay in step with the
	// InstalledProfileWithoutPayloadDTO constructor.
	public static final String NQ_SELECT_ALL_MTA_BY_PLATFORM = "InstalledProfile.select_all_mta_by_platform";
	// Works like the query above but is limited to one customer. param1 is the customerId and
	// param2 is the platform.
	public static final String NQ_SELECT_ALL_BY_PLATFORM = "InstalledProfile.select_all_by_platform";
	// param1 is the customerId and param2 is the provisioningProfile flag. Passing true, for
	// example, returns that customer's provisioning profiles as name-ordered DTOs.
	public static final String NQ_SELECT_ALL_IOS_PROVISIONING_PROFILES = "InstalledProfile.select_all_ios_provisioning_profiles";
	// Has the same filter as the query above without the customer limit, so param1 alone is the
	// flag.
	public static final String NQ_SELECT_ALL_MTA_IOS_PROVISIONING_PROFILES = "InstalledProfile.select_all_mta_ios_provisioning_profiles";
	// Returns only device ids, not profiles. param1 is a LIKE pattern, so % and _ in it act as
	// wildcards, and param2 is the customerId. Only devices in the managed state match. There is
	// no distinct, so a device with two matching profiles appears twice.
	public static final String NQ_SELECT_ALL_DEVICES_BY_IDENTIFIER = "InstalledProfile.select_all_devices_by_identifier";
	// Has the same filter as the device-id query but returns full entities, payload included.
	public static final String NQ_SELECT_ALL_BY_IDENTIFIER = "InstalledProfile.select_all_by_identifier";
	// param1 is the profile id and param2 is the customerId. An id that belongs to another
	// customer's device gives an empty result rather than the row.
	public static final String NQ_SELECT_BY_ID_AND_CUSTOMER = "InstalledProfile.select_by_id_and_customer";

	// IDENTITY means the database assigns the id on insert, so it stays null until the entity is
	// persisted and flushed.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "installedprofileid")
	private Long installedProfileId;

	// UUID from the profile
	@Column(name = "uuid")
	private String uuid;

	// Matched with LIKE in the identifier queries, not with equality.
	@Column(name = "identifier")
	private String identifier;

	@Column(name = "name")
	private String name;

	@Column(name = "version")
	private String version;

	@Column(name = "description")
	private String description;

	// This item is related in the M:1 relation
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "deviceid", updatable=false, nullable = false)
	private Device device;

	// Flag to mark iOS Provisioning Profiles
	@Column(name = "provisioningprofile", nullable = true)
	private Boolean provisioningProfile;

	// Boxed and nullable like the other flags, so a flag can be true, false or unset. toString
	// skips it when unset.
	@Column(name = "ismanaged", nullable = true)
	private Boolean isManaged;
	
	@Column(name = "expirydate", nullable = true)
	private Date expiryDate;
	
	// The length of 100000 only sizes the column for schema generation. The DTO queries exclude
	// this field, so listing profiles does not load it.
	@Column(name = "payload", nullable = true, length = 100000)
	private String payload;

	// whether the profile is encrypted
	@Column(name = "encrypted", nullable = true)
	private Boolean encrypted;

	// whether the profile has a removal passcode
	@Column(name = "hasremovalpasscode", nullable = true)
	private Boolean hasRemovalPasscode;

	// Signals if a profile is a container profile.
	@Column(name = "containerprofile", nullable = true)
	private Boolean containerProfile;


	public Long getInstalledProfileId() {
		return installedProfileId;
	}

	public void setInstalledProfileId(Long installedProfileId) {
		this.installedProfileId = installedProfileId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Device getDevice() {
		return device;
	}

	// The deviceid join column is marked updatable=false, so after a profile is persisted a new
	// device set here is not written by an UPDATE.
	public void setDevice(Device device) {
		this.device = device;
	}

	public Boolean getProvisioningProfile() {
		return provisioningProfile;
	}

	public void setProvisioningProfile(Boolean provisioningProfile) {
		this.provisioningProfile = provisioningProfile;
	}

	public Boolean getIsManaged() {
		return isManaged;
	}

	public void setIsManaged(Boolean isManaged) {
		this.isManaged = isManaged;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public Boolean getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}

	public Boolean getHasRemovalPasscode() {
		return hasRemovalPasscode;
	}

	public void setHasRemovalPasscode(Boolean hasRemovalPasscode) {
		this.hasRemovalPasscode = hasRemovalPasscode;
	}

	public Boolean getContainerProfile() {
		return containerProfile;
	}

	public void setContainerProfile(Boolean containerProfile) {
		this.containerProfile = containerProfile;
	}

	// Prints only the non-null fields among id, uuid, identifier, name, version, description,
	// provisioning flag, device id and isManaged. The payload, expiry date and the other flags are
	// never printed. For example, with only id 5 and name Wifi set, the output is
	// "InstalledProfile [installedProfileId=5, name=Wifi, ]", because each field but isManaged
	// adds ", " after itself.
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InstalledProfile [");
		if (installedProfileId != null) {
			builder.append("installedProfileId=");
			builder.append(installedProfileId);
			builder.append(", ");
		}
		if (uuid != null) {
			builder.append("uuid=");
			builder.append(uuid);
			builder.append(", ");
		}
		if (identifier != null) {
			builder.append("identifier=");
			builder.append(identifier);
			builder.append(", ");
		}
		if (name != null) {
			builder.append("name=");
			builder.append(name);
			builder.append(", ");
		}
		if (version != null) {
			builder.append("version=");
			builder.append(version);
			builder.append(", ");
		}
		if (description != null) {
			builder.append("description=");
			builder.append(description);
			builder.append(", ");
		}
		if (provisioningProfile != null) {
			builder.append("provisioningProfile=");
			builder.append(provisioningProfile);
			builder.append(", ");
		}
		// Prints only the device id, not the Device's own toString. This keeps the output short.
		if (device != null) {
			builder.append("deviceId=");
			builder.append(device.getDeviceId());
			builder.append(", ");
		}
		if (isManaged != null) {
			builder.append("isManaged=");
			builder.append(isManaged);
		}
		builder.append("]");
		return builder.toString();
	}

}
