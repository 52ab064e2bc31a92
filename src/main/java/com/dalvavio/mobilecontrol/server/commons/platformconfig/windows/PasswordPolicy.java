/*
 * Turns a set of optional password settings into OMA-DM Replace commands under a base node chosen
 * from the device's OS version, and turns them back into Delete commands. toOmaDmCommands always
 * sends DevicePasswordEnabled first, then one command per setting that is not null, with the
 * Boolean settings mapped to 0 or 1 by toInt. toOmaDmRemoveCommands reuses that list to learn
 * which nodes were set, except when the base is a DeviceLock provider node, which it deletes
 * whole. Every value is written in the int format through add and command.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.simpleframework.xml.Element;

/**
 * Device password policy. Windows 10 gets the DeviceLock area of the Policy CSP, Windows Phone 8.1
 * the DeviceLock area of the PolicyManager CSP and Windows Phone 8.0 the DeviceLock CSP of the
 * enrolled provider (OmaDmServerId). All values are ints; the password is always enabled.
 */
public class PasswordPolicy extends Payload {

    private static final long serialVersionUID = 1L;

    /**
     * The trailing slashes on these bases let node names be appended directly.
     */
    static final String NODE_POLICY_CONFIG_DEVICELOCK = "./Device/Vendor/MSFT/Policy/Config/DeviceLock/";

    static final String NODE_POLICYMANAGER_DEVICELOCK = "./Vendor/MSFT/PolicyManager/My/DeviceLock/";

    /**
     * getBaseNode appends the OmaDmServerId device property and a slash to this base.
     */
    static final String NODE_DEVICELOCK_PROVIDER = "./Vendor/MSFT/DeviceLock/Provider/";

    private static final String FORMAT_INT = "int";

    /**
     * An Integer, unlike the two Boolean settings, so it is sent as the number given.
     */
    @Element(required = false)
    private Integer alphanumericDevicePasswordRequired;

    /**
     * The Boolean settings go through toInt: true sends 1, false sends 0, and null sends nothing.
     */
    @Element(required = false)
    private Boolean allowSimpleDevicePassword;

    @Element(required = false)
    private Boolean allowIdleReturnWithoutPassword;

    @Element(required = false)
    private Integer minDevicePasswordLength;

    @Element(required = false)
    private Integer minDevicePasswordComplexCharacters;

    @Element(required = false)
    private Integer maxDevicePasswordFailedAttempts;

    @Element(required = false)
    private Integer maxInactivityTimeDeviceLock;

    @Element(required = false)
    private Integer devicePasswordHistory;

    @Element(required = false)
    private Integer devicePasswordExpiration;

    /**
     * equals and hashCode leave the UUID out, so two payloads with the same settings compare
     * equal.
     */
    public PasswordPolicy() {
        setPayloadUUID(UUID.randomUUID().toString().toUpperCase());
    }

    @Override
    public List<OmaDmCommand> toOmaDmCommands(final Device device) {
        // The base is read once and shared by every command, so all nodes land in the same CSP
        // area.
        final String base = getBaseNode(device);
        final List<OmaDmCommand> commands = new ArrayList<>();
        // 0 enables the device password
        add(commands, base, "DevicePasswordEnabled", 0);
        // Commands come out in this fixed order; a null setting produces no command, not an empty
        // one.
        add(commands, base, "AllowSimpleDevicePassword", toInt(allowSimpleDevicePassword));
        add(commands, base, "AlphanumericDevicePasswordRequired", alphanumericDevicePasswordRequired);
        // No range check is made here; the Integer is sent exactly as given.
        add(commands, base, "MinDevicePasswordLength", minDevicePasswordLength);
        add(commands, base, "MinDevicePasswordComplexCharacters", minDevicePasswordComplexCharacters);
        add(commands, base, "MaxDevicePasswordFailedAttempts", maxDevicePasswordFailedAttempts);
        add(commands, base, "MaxInactivityTimeDeviceLock", maxInactivityTimeDeviceLock);
        add(commands, base, "DevicePasswordHistory", devicePasswordHistory);
        add(commands, base, "DevicePasswordExpiration", devicePasswordExpiration);
        add(commands, base, "AllowIdleReturnWithoutPassword", toInt(allowIdleReturnWithoutPassword));
        return commands;
    }

    /**
     * Deletes the nodes that toOmaDmCommands sets; on Windows Phone 8.0 the whole provider node.
     */
    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(final Device device) {
        final List<OmaDmCommand> commands = new ArrayList<>();
        final String base = getBaseNode(device);
        // Only the Windows Phone 8.0 branch of getBaseNode yields a base with this prefix.
        if (base.startsWith(NODE_DEVICELOCK_PROVIDER)) {
            // Dropping the trailing slash names the provider node itself, e.g.
            // "./Vendor/MSFT/DeviceLock/Provider/X/" becomes
            // "./Vendor/MSFT/DeviceLock/Provider/X".
            commands.add(command(base.substring(0, base.length() - 1), null, null, "Delete"));
            return commands;
        }
        // Rebuilding the apply commands gives exactly the nodes that the current settings set,
        // DevicePasswordEnabled included; a setting that is null gets no Delete.
        for (final OmaDmCommand cmd : toOmaDmCommands(device)) {
            commands.add(command(cmd.getParameter()[0].getNode(), null, null, "Delete"));
        }
        return commands;
    }

    /**
     * The checks run from most to least specific: "8.0.x" picks the provider node, any other "8."
     * version such as "8.1" picks PolicyManager, and "10.0" or a null version falls through to the
     * Policy CSP. The 8.0 test must come first, because "8.0" also starts with "8.".
     */
    static String getBaseNode(final Device device) {
        // The device and its OS object are dereferenced here, so neither may be null; only a null
        // version is handled below.
        final String version = device.getOs().getVersion();
        if (version != null && version.startsWith("8.0")) {
            return NODE_DEVICELOCK_PROVIDER + device.getPropertyValue("OmaDmServerId") + "/";
        }
        if (version != null && version.startsWith("8.")) {
            return NODE_POLICYMANAGER_DEVICELOCK;
        }
        return NODE_POLICY_CONFIG_DEVICELOCK;
    }

    /**
     * Null maps to null so that add skips the setting.
     */
    private static Integer toInt(final Boolean value) {
        return value == null ? null : (value ? 1 : 0);
    }

    /**
     * The value is sent as its decimal string, e.g. 6 becomes "6".
     */
    private static void add(final List<OmaDmCommand> commands, final String base, final String name, final Integer value) {
        if (value != null) {
            commands.add(command(base + name, value.toString(), FORMAT_INT, "Replace"));
        }
    }

    /**
     * Builds a one-parameter command; the Delete callers pass null for both value and format.
     */
    private static OmaDmCommand command(final String node, final String value, final String format, final String type) {
        final OmaDmCommandParameter param = new OmaDmCommandParameter();
        param.setNode(node);
        param.setValue(value);
        param.setFormat(format);
        param.setType(type);
        final OmaDmCommand cmd = new OmaDmCommand();
        cmd.setParameter(new OmaDmCommandParameter[] {param});
        return cmd;
    }

    public Integer getAlphanumericDevicePasswordRequired() {
        return alphanumericDevicePasswordRequired;
    }

    public void setAlphanumericDevicePasswordRequired(final Integer alphanumericDevicePasswordRequired) {
        this.alphanumericDevicePasswordRequired = alphanumericDevicePasswordRequired;
    }

    public Boolean getAllowSimpleDevicePassword() {
        return allowSimpleDevicePassword;
    }

    public void setAllowSimpleDevicePassword(final Boolean allowSimpleDevicePassword) {
        this.allowSimpleDevicePassword = allowSimpleDevicePassword;
    }

    public Boolean getAllowIdleReturnWithoutPassword() {
        return allowIdleReturnWithoutPassword;
    }

    public void setAllowIdleReturnWithoutPassword(final Boolean allowIdleReturnWithoutPassword) {
        this.allowIdleReturnWithoutPassword = allowIdleReturnWithoutPassword;
    }

    public Integer getMinDevicePasswordLength() {
        return minDevicePasswordLength;
    }

    public void setMinDevicePasswordLength(final Integer minDevicePasswordLength) {
        this.minDevicePasswordLength = minDevicePasswordLength;
    }

    public Integer getMinDevicePasswordComplexCharacters() {
        return minDevicePasswordComplexCharacters;
    }

    public void setMinDevicePasswordComplexCharacters(final Integer minDevicePasswordComplexCharacters) {
        this.minDevicePasswordComplexCharacters = minDevicePasswordComplexCharacters;
    }

    public Integer getMaxDevicePasswordFailedAttempts() {
        return maxDevicePasswordFailedAttempts;
    }

    public void setMaxDevicePasswordFailedAttempts(final Integer maxDevicePasswordFailedAttempts) {
        this.maxDevicePasswordFailedAttempts = maxDevicePasswordFailedAttempts;
    }

    public Integer getMaxInactivityTimeDeviceLock() {
        return maxInactivityTimeDeviceLock;
    }

    public void setMaxInactivityTimeDeviceLock(final Integer maxInactivityTimeDeviceLock) {
        this.maxInactivityTimeDeviceLock = maxInactivityTimeDeviceLock;
    }

    public Integer getDevicePasswordHistory() {
        return devicePasswordHistory;
    }

    public void setDevicePasswordHistory(final Integer devicePasswordHistory) {
        this.devicePasswordHistory = devicePasswordHistory;
    }

    public Integer getDevicePasswordExpiration() {
        return devicePasswordExpiration;
    }

    public void setDevicePasswordExpiration(final Integer devicePasswordExpiration) {
        this.devicePasswordExpiration = devicePasswordExpiration;
    }

    /**
     * Hashes the same nine settings that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(alphanumericDevicePasswordRequired, allowSimpleDevicePassword, allowIdleReturnWithoutPassword,
                minDevicePasswordLength, minDevicePasswordComplexCharacters, maxDevicePasswordFailedAttempts,
                maxInactivityTimeDeviceLock, devicePasswordHistory, devicePasswordExpiration);
    }

    /**
     * Equal when all settings are equal; the payload UUID does not count.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final PasswordPolicy other = (PasswordPolicy) obj;
        return Objects.equals(alphanumericDevicePasswordRequired, other.alphanumericDevicePasswordRequired)
                && Objects.equals(allowSimpleDevicePassword, other.allowSimpleDevicePassword)
                && Objects.equals(allowIdleReturnWithoutPassword, other.allowIdleReturnWithoutPassword)
                && Objects.equals(minDevicePasswordLength, other.minDevicePasswordLength)
                && Objects.equals(minDevicePasswordComplexCharacters, other.minDevicePasswordComplexCharacters)
                && Objects.equals(maxDevicePasswordFailedAttempts, other.maxDevicePasswordFailedAttempts)
                && Objects.equals(maxInactivityTimeDeviceLock, other.maxInactivityTimeDeviceLock)
                && Objects.equals(devicePasswordHistory, other.devicePasswordHistory)
                && Objects.equals(devicePasswordExpiration, other.devicePasswordExpiration);
    }
}
