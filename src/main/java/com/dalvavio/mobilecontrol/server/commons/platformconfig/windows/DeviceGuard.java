/*
 * Holds three Device Guard policy settings as a serializable payload and turns them into OMA-DM
 * commands for a Windows device. The Simple XML annotated fields carry the values. toOmaDmCommands
 * emits one Add command per setting under a shared policy node path, and toOmaDmRemoveCommands
 * emits a Delete for each of the same three paths, in the same fixed order. Neither method reads
 * its Device argument. Equality and hashing depend only on the three settings, not on the payload
 * UUID set in the constructor.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;

public class DeviceGuard extends Payload {

    private static final long serialVersionUID = 2269343704438123397L;

    /**
     * Base node path, with each setting name below appended directly, so it must end with a slash;
     * for example, the full node becomes
     * ./Device/Vendor/MSFT/Policy/Config/DeviceGuard/LsaCfgFlags.
     */
    public static final String NODE_DEVICE_GUARD                             = "./Device/Vendor/MSFT/Policy/Config/DeviceGuard/";
    public static final String NODE_DEVICE_ENABLE_VIRTUALIZATION_BASED_SECURITY = "EnableVirtualizationBasedSecurity";
    public static final String NODE_DEVICE_LSA_CFG_FLAGS = "LsaCfgFlags";
    public static final String NODE_DEVICE_REQUIRE_PLATFORM_SECURITY_FEATURES = "RequirePlatformSecurityFeatures";

    /**
     * Format sent with every Add command, so all three values go out as integers written as
     * strings.
     */
    private static final String FORMAT_INT = "int";

    /**
     * With required = true, Simple XML fails to deserialize a payload whose XML lacks this
     * element.
     */
    @Element(required = true)
    private Boolean enableVirtualizationBasedSecurity;
    
    /**
     * Kept as a String and passed unchanged as the command value, so it must already be numeric
     * text such as "0".
     */
    @Element(required = true)
    private String lsaCfgFlags;

    @Element(required = true)
    private String requirePlatformSecurityFeatures;

    
    /**
     * Gives each new instance a fresh upper-case random UUID and default values:
     * virtualization-based security off (sent as "0"), lsaCfgFlags "0" and
     * requirePlatformSecurityFeatures "1".
     */
    public DeviceGuard() {
        String uuid = UUID.randomUUID().toString().toUpperCase();

        this.setPayloadUUID(uuid);
        
        this.enableVirtualizationBasedSecurity = Boolean.FALSE;
        this.lsaCfgFlags = "0";
        this.requirePlatformSecurityFeatures = "1";
    }
    
    @Override
    public List<OmaDmCommand> toOmaDmCommands(Device device) {
        List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
        
        // The Boolean is mapped to "1" or "0" because the node takes an int; for example, TRUE
        // sends value "1" at the full EnableVirtualizationBasedSecurity path.
        commands.add(getReplaceCommand(NODE_DEVICE_GUARD + NODE_DEVICE_ENABLE_VIRTUALIZATION_BASED_SECURITY,
                this.enableVirtualizationBasedSecurity ? "1" : "0"));
        commands.add(getReplaceCommand(NODE_DEVICE_GUARD + NODE_DEVICE_LSA_CFG_FLAGS, this.lsaCfgFlags));
        commands.add(getReplaceCommand(
                NODE_DEVICE_GUARD + NODE_DEVICE_REQUIRE_PLATFORM_SECURITY_FEATURES, this.requirePlatformSecurityFeatures));
        
        return commands;
    }

    /**
     * Deletes exactly the three nodes the Add commands set, so removal needs none of the stored
     * values.
     */
    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(Device device) {
        List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
        
        commands.add(getDeleteCommand(NODE_DEVICE_GUARD + NODE_DEVICE_ENABLE_VIRTUALIZATION_BASED_SECURITY));
        commands.add(getDeleteCommand(NODE_DEVICE_GUARD + NODE_DEVICE_LSA_CFG_FLAGS));
        commands.add(getDeleteCommand(NODE_DEVICE_GUARD + NODE_DEVICE_REQUIRE_PLATFORM_SECURITY_FEATURES));
        
        return commands;
    }

    /**
     * Wraps a single Delete parameter, carrying only the node and no format or value, in a new
     * command.
     */
    private OmaDmCommand getDeleteCommand(String node) {
        OmaDmCommand cmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(node);
        params[0].setType("Delete");
        cmd.setParameter(params);
        return cmd;
    }
    
    /**
     * Builds a command with exactly one parameter of type Add, holding the node, the int format
     * and the given value.
     */
    private OmaDmCommand getReplaceCommand(String node, String value) {
        OmaDmCommand cmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
        params[0] = new OmaDmCommandParameter();
        params[0].setNode(node);
        params[0].setType("Add");
        params[0].setFormat(FORMAT_INT);
        params[0].setValue(value);
        cmd.setParameter(params);
        return cmd;
    }

    public Boolean getEnableVirtualizationBasedSecurity() {
        return enableVirtualizationBasedSecurity;
    }

    public void setEnableVirtualizationBasedSecurity(Boolean enableVirtualizationBasedSecurity) {
        this.enableVirtualizationBasedSecurity = enableVirtualizationBasedSecurity;
    }

    public String getLsaCfgFlags() {
        return lsaCfgFlags;
    }

    /**
     * No check is made here; whatever string is stored is sent as the command value.
     */
    public void setLsaCfgFlags(String lsaCfgFlags) {
        this.lsaCfgFlags = lsaCfgFlags;
    }

    public String getRequirePlatformSecurityFeatures() {
        return requirePlatformSecurityFeatures;
    }
    
    public void setRequirePlatformSecurityFeatures(String requirePlatformSecurityFeatures) {
        this.requirePlatformSecurityFeatures = requirePlatformSecurityFeatures;
    }

    /**
     * Folds the three fields together with the usual multiplier of 31, counting null as 0. These
     * are the same fields equals compares, so equal payloads get equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((enableVirtualizationBasedSecurity == null) ? 0 : enableVirtualizationBasedSecurity.hashCode());
        result = prime * result + ((lsaCfgFlags == null) ? 0 : lsaCfgFlags.hashCode());
        result = prime * result + ((requirePlatformSecurityFeatures == null) ? 0 : requirePlatformSecurityFeatures.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The getClass test means an instance of a subclass never equals a DeviceGuard, even when
        // its values match.
        if (getClass() != obj.getClass())
            return false;
        DeviceGuard other = (DeviceGuard) obj;
        // Each field is compared null-safely: two nulls count as equal, while a null against a
        // value does not.
        if (enableVirtualizationBasedSecurity == null) {
            if (other.enableVirtualizationBasedSecurity != null)
                return false;
        } else if (!enableVirtualizationBasedSecurity.equals(other.enableVirtualizationBasedSecurity))
            return false;
        if (lsaCfgFlags == null) {
            if (other.lsaCfgFlags != null)
                return false;
        } else if (!lsaCfgFlags.equals(other.lsaCfgFlags))
            return false;
        if (requirePlatformSecurityFeatures == null) {
            if (other.requirePlatformSecurityFeatures != null)
                return false;
        } else if (!requirePlatformSecurityFeatures.equals(other.requirePlatformSecurityFeatures))
            return false;
        return true;
    }
    
}
