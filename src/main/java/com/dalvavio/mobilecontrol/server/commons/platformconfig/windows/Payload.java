package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;

/**
 * Base of the payloads of a Windows configuration. A payload turns into OMA-DM commands that set
 * (or remove) its nodes on a device. The config name, description, details and type are for the
 * admin UI only and are not written to the XML.
 */
public abstract class Payload implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Protected because subclasses read it directly; Pkcs12Certificate builds its install node
     * path from it.
     */
    @Element(required = false)
    protected String payloadUUID;

    /**
     * Written to the XML together with the payload UUID.
     */
    @Element(required = false)
    protected Result result;

    private String configName;

    private String description;

    private String details;

    /**
     * None of the subclasses here use these UI fields or the result in equals or hashCode.
     */
    private WindowsConfigType type;

    /**
     * @param device the device the commands are for
     * @return the commands that apply this payload
     */
    public abstract List<OmaDmCommand> toOmaDmCommands(Device device);

    /**
     * @param device the device the commands are for
     * @return the commands that remove this payload
     */
    public abstract List<OmaDmCommand> toOmaDmRemoveCommands(Device device);

    public String getPayloadUUID() {
        return payloadUUID;
    }

    public void setPayloadUUID(final String payloadUUID) {
        this.payloadUUID = payloadUUID;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(final Result result) {
        this.result = result;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(final String configName) {
        this.configName = configName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(final String details) {
        this.details = details;
    }

    public WindowsConfigType getType() {
        return type;
    }

    public void setType(final WindowsConfigType type) {
        this.type = type;
    }
}
