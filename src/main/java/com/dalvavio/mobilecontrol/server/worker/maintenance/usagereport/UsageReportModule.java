/*
 * Holds one module's usage figures as a plain bean that UsageReport keeps in its module list and
 * serializes with Jackson through the getters, so each getter name becomes a JSON property name.
 * The name and device count are fixed by the constructor; every other figure is filled through its
 * setter by whoever builds the report, and keeps its Java default when it is never set. No method
 * computes or checks anything apart from the null handling of the device count.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.usagereport;

import java.util.Map;
import java.util.SortedMap;

/**
 * Usage figures of one product module in the usage report: its name and device count and, for the
 * SMC module, the server, license, customer, device, OS and database figures.
 */
public class UsageReportModule {

    /**
     * Module name, fixed at construction with no setter, written to the JSON as "name".
     */
    private final String name;
    /**
     * Primitive long so the report always carries a number; the constructor turns a null count
     * into 0.
     */
    private final long devices;
    /**
     * Null until setServerOsName is called; the string goes into the report exactly as given.
     */
    private String serverOsName;
    /**
     * serverNodes and usedLicenses are int and start at 0, so a figure that is never set reads
     * exactly like a real count of zero.
     */
    private int serverNodes;
    private String version;
    /**
     * false unless setTrial(true) is called; Jackson names the property "trial" after the isTrial
     * getter.
     */
    private boolean trial;
    private int usedLicenses;
    /**
     * Total customer count, set from outside; nothing here relates it to the per-feature customer
     * counts that follow.
     */
    private long customers;
    /**
     * Customer counts per feature, each set independently; nothing checks that any of them stays
     * at or below customers.
     */
    private long vppCustomers;
    private long depCustomers;
    private long sgnCustomers;
    private long afwCustomers;
    private long knoxPremiumCustomers;
    private long azureMamCustomers;
    private long kmeCustomers;
    private long zeroTouchCustomers;
    private long thirdPartySmsecEnrollmentCustomers;
    private long azureMtdCustomers;
    private long teamViewerCustomers;
    private long baiduPushCustomers;
    /**
     * Device counts per feature or enrollment kind, each independent of the others and of devices.
     */
    private long supervisedDevices;
    private long knoxCapableDevices;
    private long knoxActivatedDevices;
    private long sswDevices;
    private long smsecDevices;
    private long sseDevices;
    private long sgnKeyringUsers;
    private long afwDevices;
    private long sspDevices;
    private long iosUserEnrolledDevices;
    /**
     * Device counts per platform; they are not summed into devices, which only the constructor
     * sets.
     */
    private long androidDevices;
    private long iosDevices;
    private long wpDevices;
    private long wdDevices;
    private long macOsDevices;
    private long chromeDevices;
    /**
     * Version-to-count maps per platform. Jackson writes map entries in iteration order, so with
     * natural String order a map holding "9"->4 and "10"->2 comes out with "10" first, because
     * keys compare character by character.
     */
    private SortedMap<String, Long> androidOs;
    private SortedMap<String, Long> iosOs;
    private SortedMap<String, Long> winPhoneOs;
    private SortedMap<String, Long> winDesktopOs;
    private SortedMap<String, Long> macOsOs;
    private SortedMap<String, Long> chromeOsOs;
    /**
     * Plain Map rather than SortedMap, so its JSON order follows whatever map the caller passes
     * in.
     */
    private Map<String, Long> directoryTypeCustomers;
    /**
     * Null until set, like the other String fields.
     */
    private String databaseProductName;
    /**
     * Starts at 0.0; the value is reported exactly as the caller sets it.
     */
    private double databaseSchemaSize;
    /**
     * false unless set; written as "auditLog", after the isAuditLog getter.
     */
    private boolean auditLog;
    /**
     * Migration counts, each set separately and starting at 0; nothing here checks how they
     * relate, for example whether migrated devices exceed initial devices.
     */
    private long centralMigrationStuckCustomers;
    private long centralMigrationInitialDevices;
    private long centralMigrationRedirectedDevicesLastMonth;
    private long centralMigrationMigratingCustomers;
    private long centralMigrationFinishedCustomers;
    private long centralMigrationMigratedDevices;
    private long centralMigrationFailedCustomers;

    /**
     * Accepts any Number so that a count coming back as Long, Integer or BigInteger can be passed
     * unchanged; longValue drops any fraction, so Integer 42 gives 42, a BigDecimal 7.9 gives 7
     * and null gives 0.
     */
    public UsageReportModule(final String name, final Number devices) {
        this.name = name;
        this.devices = devices == null ? 0L : devices.longValue();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the count fixed in the constructor; there is no setter for it.
     */
    public long getDevices() {
        return devices;
    }

    public String getServerOsName() {
        return serverOsName;
    }

    public void setServerOsName(String serverOsName) {
        this.serverOsName = serverOsName;
    }

    public int getServerNodes() {
        return serverNodes;
    }

    public void setServerNodes(int serverNodes) {
        this.serverNodes = serverNodes;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Boolean getter with the is prefix, which is how Jackson finds the trial property.
     */
    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    /**
     * int rather than long, unlike the other counts here.
     */
    public int getUsedLicenses() {
        return usedLicenses;
    }

    public void setUsedLicenses(int usedLicenses) {
        this.usedLicenses = usedLicenses;
    }

    public long getCustomers() {
        return customers;
    }

    public void setCustomers(long customers) {
        this.customers = customers;
    }

    public long getVppCustomers() {
        return vppCustomers;
    }

    public void setVppCustomers(long vppCustomers) {
        this.vppCustomers = vppCustomers;
    }

    public long getDepCustomers() {
        return depCustomers;
    }

    public void setDepCustomers(long depCustomers) {
        this.depCustomers = depCustomers;
    }

    public long getSgnCustomers() {
        return sgnCustomers;
    }

    public void setSgnCustomers(long sgnCustomers) {
        this.sgnCustomers = sgnCustomers;
    }

    public long getAfwCustomers() {
        return afwCustomers;
    }

    public void setAfwCustomers(long afwCustomers) {
        this.afwCustomers = afwCustomers;
    }

    public long getKnoxPremiumCustomers() {
        return knoxPremiumCustomers;
    }

    public void setKnoxPremiumCustomers(long knoxPremiumCustomers) {
        this.knoxPremiumCustomers = knoxPremiumCustomers;
    }

    public long getAzureMamCustomers() {
        return azureMamCustomers;
    }

    public void setAzureMamCustomers(long azureMamCustomers) {
        this.azureMamCustomers = azureMamCustomers;
    }

    public long getKmeCustomers() {
        return kmeCustomers;
    }

    public void setKmeCustomers(long kmeCustomers) {
        this.kmeCustomers = kmeCustomers;
    }

    public long getZeroTouchCustomers() {
        return zeroTouchCustomers;
    }

    public void setZeroTouchCustomers(long zeroTouchCustomers) {
        this.zeroTouchCustomers = zeroTouchCustomers;
    }

    public long getThirdPartySmsecEnrollmentCustomers() {
        return thirdPartySmsecEnrollmentCustomers;
    }

    public void setThirdPartySmsecEnrollmentCustomers(long thirdPartySmsecEnrollmentCustomers) {
        this.thirdPartySmsecEnrollmentCustomers = thirdPartySmsecEnrollmentCustomers;
    }

    public long getAzureMtdCustomers() {
        return azureMtdCustomers;
    }

    public void setAzureMtdCustomers(long azureMtdCustomers) {
        this.azureMtdCustomers = azureMtdCustomers;
    }

    public long getTeamViewerCustomers() {
        return teamViewerCustomers;
    }

    public void setTeamViewerCustomers(long teamViewerCustomers) {
        this.teamViewerCustomers = teamViewerCustomers;
    }

    public long getBaiduPushCustomers() {
        return baiduPushCustomers;
    }

    public void setBaiduPushCustomers(long baiduPushCustomers) {
        this.baiduPushCustomers = baiduPushCustomers;
    }

    public long getSupervisedDevices() {
        return supervisedDevices;
    }

    public void setSupervisedDevices(long supervisedDevices) {
        this.supervisedDevices = supervisedDevices;
    }

    public long getKnoxCapableDevices() {
        return knoxCapableDevices;
    }

    public void setKnoxCapableDevices(long knoxCapableDevices) {
        this.knoxCapableDevices = knoxCapableDevices;
    }

    public long getKnoxActivatedDevices() {
        return knoxActivatedDevices;
    }

    public void setKnoxActivatedDevices(long knoxActivatedDevices) {
        this.knoxActivatedDevices = knoxActivatedDevices;
    }

    public long getSswDevices() {
        return sswDevices;
    }

    public void setSswDevices(long sswDevices) {
        this.sswDevices = sswDevices;
    }

    public long getSmsecDevices() {
        return smsecDevices;
    }

    public void setSmsecDevices(long smsecDevices) {
        this.smsecDevices = smsecDevices;
    }

    public long getSseDevices() {
        return sseDevices;
    }

    public void setSseDevices(long sseDevices) {
        this.sseDevices = sseDevices;
    }

    public long getSgnKeyringUsers() {
        return sgnKeyringUsers;
    }

    public void setSgnKeyringUsers(long sgnKeyringUsers) {
        this.sgnKeyringUsers = sgnKeyringUsers;
    }

    public long getAfwDevices() {
        return afwDevices;
    }

    public void setAfwDevices(long afwDevices) {
        this.afwDevices = afwDevices;
    }

    public long getSspDevices() {
        return sspDevices;
    }

    public void setSspDevices(long sspDevices) {
        this.sspDevices = sspDevices;
    }

    public long getIosUserEnrolledDevices() {
        return iosUserEnrolledDevices;
    }

    public void setIosUserEnrolledDevices(long iosUserEnrolledDevices) {
        this.iosUserEnrolledDevices = iosUserEnrolledDevices;
    }

    public long getAndroidDevices() {
        return androidDevices;
    }

    public void setAndroidDevices(long androidDevices) {
        this.androidDevices = androidDevices;
    }

    public long getIosDevices() {
        return iosDevices;
    }

    public void setIosDevices(long iosDevices) {
        this.iosDevices = iosDevices;
    }

    public long getWpDevices() {
        return wpDevices;
    }

    public void setWpDevices(long wpDevices) {
        this.wpDevices = wpDevices;
    }

    public long getWdDevices() {
        return wdDevices;
    }

    public void setWdDevices(long wdDevices) {
        this.wdDevices = wdDevices;
    }

    public long getMacOsDevices() {
        return macOsDevices;
    }

    public void setMacOsDevices(long macOsDevices) {
        this.macOsDevices = macOsDevices;
    }

    public long getChromeDevices() {
        return chromeDevices;
    }

    public void setChromeDevices(long chromeDevices) {
        this.chromeDevices = chromeDevices;
    }

    /**
     * Returns the stored map itself, so entries a caller changes through it also change the
     * report.
     */
    public SortedMap<String, Long> getAndroidOs() {
        return androidOs;
    }

    /**
     * Keeps the given map as it is; passing null leaves the property null.
     */
    public void setAndroidOs(SortedMap<String, Long> androidOs) {
        this.androidOs = androidOs;
    }

    public SortedMap<String, Long> getIosOs() {
        return iosOs;
    }

    public void setIosOs(SortedMap<String, Long> iosOs) {
        this.iosOs = iosOs;
    }

    public SortedMap<String, Long> getWinPhoneOs() {
        return winPhoneOs;
    }

    public void setWinPhoneOs(SortedMap<String, Long> winPhoneOs) {
        this.winPhoneOs = winPhoneOs;
    }

    public SortedMap<String, Long> getWinDesktopOs() {
        return winDesktopOs;
    }

    public void setWinDesktopOs(SortedMap<String, Long> winDesktopOs) {
        this.winDesktopOs = winDesktopOs;
    }

    public SortedMap<String, Long> getMacOsOs() {
        return macOsOs;
    }

    public void setMacOsOs(SortedMap<String, Long> macOsOs) {
        this.macOsOs = macOsOs;
    }

    public SortedMap<String, Long> getChromeOsOs() {
        return chromeOsOs;
    }

    public void setChromeOsOs(SortedMap<String, Long> chromeOsOs) {
        this.chromeOsOs = chromeOsOs;
    }

    /**
     * Like the OS maps, returns the stored map without copying it.
     */
    public Map<String, Long> getDirectoryTypeCustomers() {
        return directoryTypeCustomers;
    }

    public void setDirectoryTypeCustomers(Map<String, Long> directoryTypeCustomers) {
        this.directoryTypeCustomers = directoryTypeCustomers;
    }

    public String getDatabaseProductName() {
        return databaseProductName;
    }

    public void setDatabaseProductName(String databaseProductName) {
        this.databaseProductName = databaseProductName;
    }

    /**
     * Reports the size as a double, in whatever unit the caller used when setting it.
     */
    public double getDatabaseSchemaSize() {
        return databaseSchemaSize;
    }

    public void setDatabaseSchemaSize(double databaseSchemaSize) {
        this.databaseSchemaSize = databaseSchemaSize;
    }

    /**
     * Written as "auditLog", since Jackson strips the is prefix.
     */
    public boolean isAuditLog() {
        return auditLog;
    }

    public void setAuditLog(boolean auditLog) {
        this.auditLog = auditLog;
    }

    public long getCentralMigrationStuckCustomers() {
        return centralMigrationStuckCustomers;
    }

    public void setCentralMigrationStuckCustomers(long centralMigrationStuckCustomers) {
        this.centralMigrationStuckCustomers = centralMigrationStuckCustomers;
    }

    public long getCentralMigrationInitialDevices() {
        return centralMigrationInitialDevices;
    }

    public void setCentralMigrationInitialDevices(long centralMigrationInitialDevices) {
        this.centralMigrationInitialDevices = centralMigrationInitialDevices;
    }

    /**
     * Nothing in this class limits the period to a month; the setter stores whatever count the
     * caller gathered.
     */
    public long getCentralMigrationRedirectedDevicesLastMonth() {
        return centralMigrationRedirectedDevicesLastMonth;
    }

    public void setCentralMigrationRedirectedDevicesLastMonth(long centralMigrationRedirectedDevicesLastMonth) {
        this.centralMigrationRedirectedDevicesLastMonth = centralMigrationRedirectedDevicesLastMonth;
    }

    public long getCentralMigrationMigratingCustomers() {
        return centralMigrationMigratingCustomers;
    }

    public void setCentralMigrationMigratingCustomers(long centralMigrationMigratingCustomers) {
        this.centralMigrationMigratingCustomers = centralMigrationMigratingCustomers;
    }

    public long getCentralMigrationFinishedCustomers() {
        return centralMigrationFinishedCustomers;
    }

    public void setCentralMigrationFinishedCustomers(long centralMigrationFinishedCustomers) {
        this.centralMigrationFinishedCustomers = centralMigrationFinishedCustomers;
    }

    public long getCentralMigrationMigratedDevices() {
        return centralMigrationMigratedDevices;
    }

    public void setCentralMigrationMigratedDevices(long centralMigrationMigratedDevices) {
        this.centralMigrationMigratedDevices = centralMigrationMigratedDevices;
    }

    /**
     * Last of the migration figures; like the others, it reads 0 when never set.
     */
    public long getCentralMigrationFailedCustomers() {
        return centralMigrationFailedCustomers;
    }

    public void setCentralMigrationFailedCustomers(long centralMigrationFailedCustomers) {
        this.centralMigrationFailedCustomers = centralMigrationFailedCustomers;
    }
}
