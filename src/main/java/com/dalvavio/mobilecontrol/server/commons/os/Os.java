/*
 * Persistent record of one operating system version on one platform, with a display name, stored
 * in table os. The named queries find rows by platform, by platform and version, the default row
 * whose version is DEFAULT_OS_VERSION, and the baseline rows whose versions are the HIPAA_PCI
 * constants below; OsDAO runs them by their NQ_ names. OS_NAME_MAPPING gives the name prefix used
 * when a row is built for a platform, and the is*Platform checks let callers branch on the
 * platform.
 */
package com.dalvavio.mobilecontrol.server.commons.os;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "os")
@NamedQueries({
    // Version is a string column, so this order is textual rather than numeric, for example "10.0"
    // sorts before "5.0"; OsUtils.sort and sortDesc give a version-aware order instead.
    @NamedQuery(name = Os.NQ_LIST_FOR_PLATFORM, query = "Select this From Os this where this.platform=:param1 order by this.version asc"),
    @NamedQuery(name = Os.NQ_SELECT_DEFAULT_OS, query = "Select this From Os this where this.platform=:param1 and this.version='---'"),
    @NamedQuery(name = Os.NQ_SELECT_BY_VERSION_AND_PLATFORM, query = "Select this From Os this where this.platform=:param1 and this.version=:param2"),
    @NamedQuery(name = Os.NQ_SELECT_ALL_OS, query = "Select this From Os this order by this.name asc"),
    @NamedQuery(name = Os.NQ_SELECT_DEFUALT_PCI_HIPAA, query
    = "SELECT this FROM Os this WHERE "
    + "   (this.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.android"
    + "           AND this.version=com.dalvavio.mobilecontrol.server.commons.os.Os.HIPAA_PCI_DEFAULT_OS_VERSION_ANDROID)"
    + "OR (this.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.ios"
    + "               AND this.version=com.dalvavio.mobilecontrol.server.commons.os.Os.HIPAA_PCI_DEFAULT_OS_VERSION_IOS)"
    + "OR (this.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.windowsphone"
    + "      AND this.version=com.dalvavio.mobilecontrol.server.commons.os.Os.HIPAA_PCI_DEFAULT_OS_VERSION_WINDOWSPHONE)"
    + "OR (this.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.windowsdesktop"
    + "    AND this.version=com.dalvavio.mobilecontrol.server.commons.os.Os.HIPAA_PCI_DEFAULT_OS_VERSION_WINDOWSDESKTOP)"),})
public class Os extends Base implements HasId {

    private static final long serialVersionUID = 3124235257577134982L;

    // These four versions decide which rows the baseline query finds;
    // OsDAO.createDefaultPciHipaaOss creates a row for each platform whose baseline row is
    // missing, so a changed value leads to a new row rather than an update of the old one.
    public static final String HIPAA_PCI_DEFAULT_OS_VERSION_ANDROID = "5.0";
    public static final String HIPAA_PCI_DEFAULT_OS_VERSION_IOS = "10.0";
    public static final String HIPAA_PCI_DEFAULT_OS_VERSION_WINDOWSPHONE = "10.0";
    public static final String HIPAA_PCI_DEFAULT_OS_VERSION_WINDOWSDESKTOP = "10.0";

    // Each NQ_ string is both the name a query above is registered under and the key OsDAO passes
    // to createNamedQuery, so the two must stay identical.
    public static final String NQ_LIST_FOR_PLATFORM = "Os.selectAllForPlatform";
    public static final String NQ_SELECT_DEFAULT_OS = "OS.selectDefaultOs";
    public static final String NQ_SELECT_ALL_OS = "Os.selectAllOs";
    public static final String NQ_SELECT_BY_VERSION_AND_PLATFORM = "Os.selectByVersionAndPlatform";
    public static final String NQ_SELECT_DEFUALT_PCI_HIPAA = "Os.select_defualt_pci_hipaa";

    // Marks the per-platform default row; the literal '---' in NQ_SELECT_DEFAULT_OS and
    // OsUtils.DEFAULT_VERSION repeat this value and must change with it.
    public static final String DEFAULT_OS_VERSION = "---";

    public static final String OS_VERSION_PREFIX_ANDROID = "Android";
    public static final String OS_VERSION_PREFIX_IOS = "iOS";
    public static final String OS_VERSION_PREFIX_MACOS = "macOS";
    public static final String OS_VERSION_PREFIX_WINDOWS_GENERIC = "Windows";
    public static final String OS_VERSION_PREFIX_WINDOWS_PHONE = "Windows Phone";
    public static final String OS_VERSION_PREFIX_WINDOWS_MOBILE = "Windows Mobile";
    public static final String OS_VERSION_PREFIX_WINDOWS_DESKTOP = "Windows";
    public static final String OS_VERSION_PREFIX_CHROME = "Chrome";

    // Built once at class load from an EnumMap and wrapped read-only; androidiot, windowsiot and
    // unknown have no entry, so get returns null for them and OsDAO.createOsForMigration throws
    // IllegalStateException. windowsphone maps to the "Windows Mobile" prefix, so migrating
    // windowsphone with "10.0" yields the name Windows Mobile 10.0.
    public static final Map<OsPlatform, String> OS_NAME_MAPPING = Collections.unmodifiableMap(createOsNameMapping());

    private static Map<OsPlatform, String> createOsNameMapping() {
        Map<OsPlatform, String> map = new EnumMap<>(OsPlatform.class);
        map.put(OsPlatform.android, OS_VERSION_PREFIX_ANDROID);
        map.put(OsPlatform.ios, OS_VERSION_PREFIX_IOS);
        map.put(OsPlatform.macos, OS_VERSION_PREFIX_MACOS);
        map.put(OsPlatform.windowsphone, OS_VERSION_PREFIX_WINDOWS_MOBILE);
        map.put(OsPlatform.windowsdesktop, OS_VERSION_PREFIX_WINDOWS_DESKTOP);
        map.put(OsPlatform.chrome, OS_VERSION_PREFIX_CHROME);
        return map;
    }

    // Each check calls equals on the constant, so a null platform gives false instead of a
    // NullPointerException; @Transient keeps these derived values out of the mapping.
    @Transient
    public boolean isAndroidPlatform() {
        return OsPlatform.android.equals(platform);
    }

    @Transient
    public boolean isIosPlatform() {
        return OsPlatform.ios.equals(platform);
    }

    @Transient
    public boolean isWinPhonePlatform() {
        return OsPlatform.windowsphone.equals(platform);
    }

    @Transient
    public boolean isWinDesktopPlatform() {
        return OsPlatform.windowsdesktop.equals(platform);
    }

    @Transient
    public boolean isMacOsPlatform() {
        return OsPlatform.macos.equals(platform);
    }

    @Transient
    public boolean isChromePlatform() {
        return OsPlatform.chrome.equals(platform);
    }

    @Transient
    public boolean isAndroidIotPlatform() {
        return OsPlatform.androidiot.equals(platform);
    }

    @Transient
    public boolean isWinIotPlatform() {
        return OsPlatform.windowsiot.equals(platform);
    }

    /**
     * id
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "osid")
    private Long osId;

    /**
     * Version of the OS
     */
    @Column(name = "version", nullable = false)
    @Size(max = 255)
    @NotNull
    private String version;

    /**
     * display name of the os
     */
    @Column(name = "name", nullable = false)
    @Size(max = 255)
    @NotNull
    private String name;

    /**
     * Platform of the OS
     */
    @Basic
    @Column(name = "platform", nullable = false)
    private OsPlatform platform;

    /**
     * Generated primary key of the Os.
     *
     * @return id of this object
     */
    public Long getOsId() {
        return osId;
    }

    /**
     * Setter for the primary key of the Os.
     *
     * @param osId
     */
    public void setOsId(Long osId) {
        this.osId = osId;
    }

    /**
     * Getter for the version of the OS
     *
     * @return
     */
    public String getVersion() {
        return version;
    }

    /**
     * Setter for the version of the os.
     *
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Getter for the platform of the os (Windows / Android)
     *
     * @return the platform of the os
     */
    public OsPlatform getPlatform() {
        return platform;
    }

    /**
     * Setter for the platform of the os (Windows / Android)
     */
    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    /**
     *
     * @return true if this entity contains the default version. This one matches every version/revision of the given OS-Type.
     */
    @Transient
    public boolean isDefaultOs() {
        // Compares from the constant side, so a null version counts as not default.
        return Os.DEFAULT_OS_VERSION.equals(version);
    }

    // Null id, version, platform, update date and insert date are left out, while tan is always
    // printed and name never is; every part but the insert date ends with ", ", so a null
    // insertDate leaves a trailing separator, for example Os [osId=3, tan=null, ].
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Os [");
        if (osId != null) {
            builder.append("osId=");
            builder.append(osId);
            builder.append(", ");
        }

        if (version != null) {
            builder.append("version=");
            builder.append(version);
            builder.append(", ");
        }

        if (platform != null) {
            builder.append("platform=");
            builder.append(platform);
            builder.append(", ");
        }

        builder.append("tan=");
        builder.append(tan);
        builder.append(", ");

        if (updateDate != null) {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }

        if (insertDate != null) {
            builder.append("insertDate=");
            builder.append(insertDate);
        }

        builder.append("]");
        return builder.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Satisfies HasId with the generated key, which stays null until the entity is persisted.
    @Override
    public Object getId() {
        return osId;
    }
}
