/*
 * Maps one app reported on one device to the installedapp table and declares the named JPQL
 * queries that read these rows back. Each query is looked up through an NQ_ constant and takes its
 * arguments as param1 to param4. The report-style queries use constructor expressions, so they
 * return detached summary objects built by the non-default constructors. These carry only the
 * grouped columns, not managed rows. Two setters normalise their input: setIdentifier keeps the
 * lower-case identifier column in step with identifier, and setStatus lower-cases the status,
 * which the case-insensitive lookups depend on.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedapp;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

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

import org.apache.commons.lang3.StringUtils;

/**
 * Each query filters through the device association, reaching group, customer, OS platform and
 * management type by path navigation. Callers therefore need no explicit joins, but only apps with
 * a device that has those links can match.
 */
@Entity
@Table(name = "installedapp")
@NamedQueries({
        // The five count queries group by name, identifier, version and status, so each result is
        // one distinct combination across all matching devices. For example, the same app at
        // version 2.0 with status "installed" on three devices yields one row. The count is passed
        // into the five-argument constructor, which discards it. The removable and WD queries
        // group by identifier alone and use max() on name (and status) to pick a single value per
        // identifier.
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_BY_PLATFORM, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(count(this.installedAppId), this.name, this.identifier, this.version, this.status)" +
                "from InstalledApp this " +
                "where this.device.deviceGroup.customer.customerId=:param1 and this.device.os.platform=:param2 " +
                "group by this.name, this.identifier, this.version, this.status " +
                "order by this.name asc"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_MTA_BY_PLATFORM, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(count(this.installedAppId), this.name, this.identifier, this.version, this.status) " +
                "from InstalledApp this " +
                "where this.device.os.platform=:param1 " +
                "group by this.name, this.identifier, this.version, this.status " +
                "order by this.name asc"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_APPS_BY_DEVICE_IDS, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(this.identifier, max(this.name)) " +
                "from InstalledApp this " +
                "where (this.status is null or (this.status <> '" + InstalledApp.INSTALLED_APP_STATUS_SYSTEM + "' AND this.status <> 'containernonremovable')) and this.device.deviceId in :param1 " +
                "and this.device.deviceGroup.customer.customerId=:param2 " +
                "and this.device.os.platform=:param3  " +
                "and this.device.managementType='FULL_MDM' " +
                "group by this.identifier"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_APPS_BY_DEVICE_GROUP_IDS, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(this.identifier, max(this.name)) " +
                "from InstalledApp this " +
                "where (this.status is null or (this.status <> '" + InstalledApp.INSTALLED_APP_STATUS_SYSTEM + "' AND this.status <> 'containernonremovable')) and this.device.deviceGroup.deviceGroupId in :param1 " +
                "and this.device.deviceGroup.customer.customerId=:param2 " +
                "and this.device.os.platform=:param3  " +
                "and this.device.managementType='FULL_MDM' " +
                "group by this.identifier"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_AFW_APPS_BY_DEVICE_IDS, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(this.identifier, max(this.name)) " +
                "from InstalledApp this " +
                "where this.status = '" + InstalledApp.INSTALLED_APP_STATUS_USER + "' and this.device.deviceId in :param1 " +
                "and this.device.deviceGroup.customer.customerId=:param2 " +
                "and this.device.os.platform=:param3 " +
                "and this.device.managementType IN('AFW_PROFILE_OWNED','AFW_DEVICE_OWNED') " +
                "group by this.identifier"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_AFW_APPS_BY_DEVICE_GROUP_IDS, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(this.identifier, max(this.name)) " +
                "from InstalledApp this " +
                "where this.status = '" + InstalledApp.INSTALLED_APP_STATUS_USER + "' and this.device.deviceGroup.deviceGroupId in :param1 " +
                "and this.device.deviceGroup.customer.customerId=:param2 " +
                "and this.device.os.platform=:param3 " +
                "and this.device.managementType IN('AFW_PROFILE_OWNED','AFW_DEVICE_OWNED') " +
                "group by this.identifier"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_IOS_APPS_BY_DEVICE_IDS, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(this.identifier, max(this.name)) " +
                "from InstalledApp this " +
                "where this.status = 'managed' and this.device.deviceId in :param1 " +
                "and this.device.deviceGroup.customer.customerId=:param2 " +
                "and this.device.os.platform=:param3 " +
                "group by this.identifier"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_REMOVABLE_IOS_APPS_BY_DEVICE_GROUP_IDS, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(this.identifier, max(this.name)) " +
                "from InstalledApp this " +
                "where this.status = 'managed' and this.device.deviceGroup.deviceGroupId in :param1 " +
                "and this.device.deviceGroup.customer.customerId=:param2 " +
                "and this.device.os.platform=:param3 " +
                "group by this.identifier"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_WD_APPS_BY_DEVICE_IDS_AND_MANAGEMENT_FLAG, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(this.identifier, max(this.name), max(this.status)) " +
                "from InstalledApp this " +
                "where this.managementFlags=:param4 " +
                "and this.device.deviceId in :param1 " +
                "and this.device.deviceGroup.customer.customerId=:param2 " +
                "and this.device.os.platform=:param3 " +
                "group by this.identifier"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_WD_APPS_BY_DEVICE_GROUP_IDS_AND_MANAGEMENT_FLAG, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(this.identifier, max(this.name), max(this.status)) " +
                "from InstalledApp this " +
                "where this.managementFlags=:param4 " +
                "and this.device.deviceGroup.deviceGroupId in :param1 " +
                "and this.device.deviceGroup.customer.customerId=:param2 " +
                "and this.device.os.platform=:param3 " +
                "group by this.identifier"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_ALL_BY_DEVICE_AND_STATUS, query = "select this from InstalledApp this " +
                "where this.device.deviceId=:param1 and this.status=lower(:param2) order by this.name asc"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_ALL_BY_DEVICE_AND_STATUS_LIST, query = "select this from InstalledApp this " +
                "where this.device.deviceId=:param1 and this.status in :param2 order by this.name asc"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_BY_DEVICE_AND_IDENTIFIER, query = "select this from InstalledApp this " +
                "where this.device.deviceId=:param1 and this.identifierLowerCase=lower(:param2)"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_AFW_BY_CUSTOMER_ID, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(count(this.installedAppId), this.name, this.identifier, this.version, this.status)" +
                "from InstalledApp this " +
                "where this.device.deviceGroup.customer.customerId=:param1 and this.device.managementType in('AFW_PROFILE_OWNED', 'AFW_DEVICE_OWNED') " +
                "group by this.name, this.identifier, this.version, this.status " +
                "order by this.name asc"),
        @NamedQuery(name = InstalledApp.NQ_SELECT_UNIQUE_AFW_FOR_MTA, query = "select new com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp(count(this.installedAppId), this.name, this.identifier, this.version, this.status)" +
                "from InstalledApp this " +
                "where this.device.managementType in('AFW_PROFILE_OWNED', 'AFW_DEVICE_OWNED') " +
                "group by this.name, this.identifier, this.version, this.status " +
                "order by this.name asc")
})
public class InstalledApp extends Base {

    // Serialization identity of the entity class.
    private static final long serialVersionUID = -8680295455208440830L;
    // Names handed to the entity manager's named-query lookup. Each must equal the name attribute
    // of its @NamedQuery above, which reads the same constant.
    public static final String NQ_SELECT_UNIQUE_BY_PLATFORM = "InstalledApp.select_unique_by_platform";
    public static final String NQ_SELECT_UNIQUE_MTA_BY_PLATFORM = "InstalledApp.select_unique_mta_by_platform";
    public static final String NQ_SELECT_ALL_BY_DEVICE_AND_STATUS = "InstalledApp.select_all_by_device_and_status";
    public static final String NQ_SELECT_ALL_BY_DEVICE_AND_STATUS_LIST = "InstalledApp.select_all_by_device_and_status_list";
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_APPS_BY_DEVICE_IDS = "InstalledApp.select_unique_removable_android_apps_by_device_ids";
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_APPS_BY_DEVICE_GROUP_IDS = "InstalledApp.select_unique_removable_android_apps_by_device_groups_ids";
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_AFW_APPS_BY_DEVICE_IDS = "InstalledApp.select_unique_removable_android_afw_apps_by_device_ids";
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_ANDROID_AFW_APPS_BY_DEVICE_GROUP_IDS = "InstalledApp.select_unique_removable_android_afw_apps_by_device_groups_ids";
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_IOS_APPS_BY_DEVICE_IDS = "InstalledApp.select_unique_removable_ios_apps_by_device_ids";
    public static final String NQ_SELECT_UNIQUE_REMOVABLE_IOS_APPS_BY_DEVICE_GROUP_IDS = "InstalledApp.select_unique_removable_ios_apps_by_device_group_ids";
    public static final String NQ_SELECT_UNIQUE_WD_APPS_BY_DEVICE_IDS_AND_MANAGEMENT_FLAG = "InstalledApp.select_unique_wd_apps_by_device_ids_and_management_flag";
    public static final String NQ_SELECT_UNIQUE_WD_APPS_BY_DEVICE_GROUP_IDS_AND_MANAGEMENT_FLAG = "InstalledApp.select_unique_wd_apps_by_device_group_ids_and_management_flag";
    public static final String NQ_SELECT_BY_DEVICE_AND_IDENTIFIER = "InstalledApp.select_by_device_and_identifier";
    public static final String NQ_SELECT_UNIQUE_AFW_BY_CUSTOMER_ID = "InstalledApp.select_unique_afw_by_customer_id";
    public static final String NQ_SELECT_UNIQUE_AFW_FOR_MTA = "InstalledApp.select_unique_afw_for_mta";

    // Known values of the status column. setStatus lower-cases its argument, so a value passed
    // through it is stored in lower case. For example, INSTALLED_APP_STATUS_CONTAINER_SYSTEM is
    // stored as "containernonremovable", the form the removable-app queries compare against.
    public static final String INSTALLED_APP_STATUS_SYSTEM = "system";
    public static final String INSTALLED_APP_STATUS_USER = "installed";
    public static final String INSTALLED_APP_STATUS_INSTALLED_FROM_APK = "installedfromapk";
    public static final String INSTALLED_APP_STATUS_CONTAINER = "container";
    public static final String INSTALLED_APP_STATUS_CONTAINER_SYSTEM = "containerNonRemovable";
    public static final String INSTALLED_APP_STATUS_WIN32 = "win32";
    public static final String INSTALLED_APP_STATUS_NON_STORE = "nonstore";
    public static final String INSTALLED_APP_STATUS_STORE = "store";

    // Values of managementFlags; the WD queries match this column for equality against param4.
    public static final Integer INSTALLED_APP_MANAGEMENT_FLAG_NOT_REMOVABLE = 0;
    public static final Integer INSTALLED_APP_MANAGEMENT_FLAG_REMOVABLE = 1;

    // Assigned by the database identity column on insert, so it stays null on a new instance until
    // it is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "installedappid")
    private Long installedAppId;

    @Column(name = "identifier")
    private String identifier;

    // Derived copy of identifier kept in step by setIdentifier. NQ_SELECT_BY_DEVICE_AND_IDENTIFIER
    // compares it with lower(:param2), which makes the identifier lookup case-insensitive without
    // lowering the column at query time.
    @Column(name = "identifierlowercase")
    private String identifierLowerCase;

    @Column(name = "name")
    private String name;

    @Column(name = "version")
    private String version;

    @Column(name = "appsize")
    private Long appSize;

    @Column(name = "datasize")
    private Long dataSize;

    // Compared with INSTALLED_APP_MANAGEMENT_FLAG_NOT_REMOVABLE or
    // INSTALLED_APP_MANAGEMENT_FLAG_REMOVABLE by the WD queries.
    @Column(name = "managementflags")
    private Integer managementFlags;

    // Expected in lower case: NQ_SELECT_ALL_BY_DEVICE_AND_STATUS lowers only its parameter, so a
    // mixed-case stored value would not match.
    @Column(name = "status")
    private String status;

    // Loaded together with the app. Because the join column is not updatable, the owning device is
    // fixed at insert; calling setDevice later changes the object but not the stored deviceid.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "deviceid", updatable = false)
    private Device device;

    @Column(name = "updateavailable")
    private Boolean updateAvailable;

    @Column(name = "appsource")
    private AppSource appSource;

    // The count argument is only needed to match the aggregate constructor expression in the queries.
    public InstalledApp(final Long countUnused, final String name, final String identifier, final String version, final String status) {

        // Constructor-expression target for the count queries; the count argument is dropped. The
        // identifier goes through setIdentifier so the lower-case copy is filled. Status is
        // assigned directly, so it keeps whatever case the database returned.
        this.name = name;
        this.setIdentifier(identifier);
        this.version = version;
        this.status = status;
    }

    // Target for the removable-app queries: one instance per distinct identifier. The name is the
    // alphabetically greatest name among that identifier's rows, as chosen by max(this.name).
    public InstalledApp(final String identifier, final String name) {
        this.name = name;
        this.setIdentifier(identifier);
    }

    // Target for the WD queries. Besides the identifier and its greatest name, it carries
    // max(this.status), i.e. the alphabetically greatest status seen for that identifier.
    public InstalledApp(final String identifier, final String name, final String status) {
        this.name = name;
        this.setIdentifier(identifier);
        this.status = status;
    }

    // No-argument constructor the persistence provider uses when loading full entity rows.
    public InstalledApp() {
    }

    /**
     * @return the installedAppId
     */
    public Long getInstalledAppId() {
        return this.installedAppId;
    }

    /**
     * @param installedAppId
     *            the installedAppId to set
     */
    public void setInstalledAppId(final Long installedAppId) {
        this.installedAppId = installedAppId;
    }

    /**
     * @return the identifier
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * @param identifier
     *            the identifier to set
     */
    public void setIdentifier(final String identifier) {
        // The lower-case copy is derived first, then the original is kept unchanged. For example,
        // "com.Example.App" stores identifier "com.Example.App" and identifierLowerCase
        // "com.example.app". StringUtils.lowerCase returns null for null, so a null identifier
        // leaves both fields null.
        this.setIdentifierLowerCase(StringUtils.lowerCase(identifier));
        this.identifier = identifier;
    }

    /**
     * @return the identifierLowerCase
     */
    public String getIdentifierLowerCase() {
        return identifierLowerCase;
    }

    /**
     * @param identifierLowerCase
     *            the identifierLowerCase to set
     */
    public void setIdentifierLowerCase(String identifierLowerCase) {
        // Overwrites only the derived copy; a following setIdentifier call replaces it again.
        this.identifierLowerCase = identifierLowerCase;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * @return the appSize
     */
    public Long getAppSize() {
        return this.appSize;
    }

    /**
     * @param appSize
     *            the appSize to set
     */
    public void setAppSize(final Long appSize) {
        this.appSize = appSize;
    }

    /**
     * @return the dataSize
     */
    public Long getDataSize() {
        return this.dataSize;
    }

    /**
     * @param dataSize
     *            the dataSize to set
     */
    public void setDataSize(final Long dataSize) {
        this.dataSize = dataSize;
    }

    /**
     * @return the managementFlags
     */
    public Integer getManagementFlags() {
        return this.managementFlags;
    }

    /**
     * @param managementFlags
     *            the managementFlags to set
     */
    public void setManagementFlags(final Integer managementFlags) {
        this.managementFlags = managementFlags;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(final String status) {
        // Lower-cases the value, e.g. "Installed" becomes "installed", matching the status
        // constants; null stays null. Setting the field directly, as the constructors do, skips
        // this step.
        this.status = StringUtils.lowerCase(status);
    }

    /**
     * @return the device
     */
    public Device getDevice() {
        return device;
    }

    /**
     * @param device
     *            the device to set
     */
    public void setDevice(Device device) {
        // Only effective for persistence before the first insert, since deviceid is excluded from
        // updates.
        this.device = device;
    }

    public Boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(Boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public AppSource getAppSource() {
        return appSource;
    }

    public void setAppSource(AppSource appSource) {
        this.appSource = appSource;
    }

    @Override
    public String toString() {
        // Builds a one-line summary that lists only non-null fields, each followed by ", ". The
        // device is shown by its id alone, so its own fields are not printed.
        final StringBuilder builder = new StringBuilder();
        builder.append("InstalledApp [");
        if (installedAppId != null) {
            builder.append("installedAppId=");
            builder.append(installedAppId);
            builder.append(", ");
        }
        if (identifier != null) {
            builder.append("identifier=");
            builder.append(identifier);
            builder.append(", ");
        }
        if (version != null) {
            builder.append("version=");
            builder.append(version);
            builder.append(", ");
        }
        if (appSize != null) {
            builder.append("appSize=");
            builder.append(appSize);
            builder.append(", ");
        }
        if (dataSize != null) {
            builder.append("dataSize=");
            builder.append(dataSize);
            builder.append(", ");
        }
        if (managementFlags != null) {
            builder.append("managementFlags=");
            builder.append(managementFlags);
            builder.append(", ");
        }
        if (status != null) {
            builder.append("status=");
            builder.append(status);
            builder.append(", ");
        }
        if (device != null) {
            builder.append("deviceId=");
            builder.append(device.getDeviceId());
            builder.append(", ");
        }
        // tan, updateDate, insertDate, insertedBy and updatedBy are not declared here and come
        // from Base. tan is printed even when null, appearing as "tan=null".
        builder.append("tan=");
        builder.append(this.tan);
        builder.append(", ");
        if (updateDate != null) {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }
        if (insertDate != null) {
            builder.append("insertDate=");
            builder.append(insertDate);
            builder.append(", ");
        }
        if (insertedBy != null) {
            builder.append("insertedby=");
            builder.append(insertedBy);
            builder.append(", ");
        }
        // updatedBy is written last and gets no trailing separator before the closing bracket.
        if (updatedBy != null) {
            builder.append("updatedby=");
            builder.append(updatedBy);
        }
        builder.append("]");
        return builder.toString();
    }
}
