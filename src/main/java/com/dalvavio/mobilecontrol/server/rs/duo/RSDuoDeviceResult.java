package com.dalvavio.mobilecontrol.server.rs.duo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Simple Device BO for DUO.
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class RSDuoDeviceResult {

    /**
     * Logger for RSDuoDeviceResult class.
     */
    @JsonIgnore
    private static final Logger LOGGER = Logger.getLogger(RSDuoDeviceResult.class);

    public RSDuoDeviceResult(Device device) {
        deviceId=device.getDeviceId();
        // Device, its managed state and its OS must be non-null or this constructor throws a
        // NullPointerException.
        managedState=device.getManagedState().toString();
        // String.valueOf turns a null compliance value into the text "null" instead of failing.
        compliant=String.valueOf(device.getCompliant());
        platform=device.getOs().getPlatform().name();
        if(device.getOs().isAndroidPlatform()) {
            // On Android the build serial is preferred; the general serial number is used only
            // when that returns null.
            final String buildSerialNumber=DeviceUtils.getBuildSerialNumber(device);
            serialNumber=buildSerialNumber!=null ? buildSerialNumber : DeviceUtils.getSerialNumber(device);

            // Only Android devices get an androidId; for other platforms it stays null despite the
            // required element annotation.
            androidId=device.getPropertyValue("Android_Id");
        }else {
            serialNumber=DeviceUtils.getSerialNumber(device);
        }
    }

    /**
     * No-argument constructor for deserialization; the class has getters only, so fields are
     * filled directly by the mapper.
     */
    public RSDuoDeviceResult(){}

    /**
     * Get result for string value.
     * @param value
     * @return
     */
    public static RSDuoDeviceResult valueOf(final String value){
        RSDuoDeviceResult result;
        try {
            // Unknown JSON properties are ignored by the class annotation; malformed input becomes
            // a 400 response after logging.
            result= JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(value, RSDuoDeviceResult.class);
        } catch (IOException e) {
            LOGGER.error("could not read rs duodevice",e);
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        return result;
    }

    /**
     *  The unique identifier of this device within this server.
     */
    public Long getDeviceId() {
        return deviceId;
    }


    /**
     *  The platform of the Device (eg iOS)
     */
    public String getPlatform() {
        return platform;
    }


    /**
     *  Management state of the device.
     */
    public String getManagedState() {
        return managedState;
    }

    /**
     *  Good (compliant) or bad (non compliance) status of the device.
     */
    public String getCompliant() {
        return compliant;
    }

    /**
     *  Serial number of device.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     *  ANDROID_ID property of device.
     */
    public String getAndroidId() {
        return androidId;
    }

    @Override
    public String toString() {
        return "RSDuoDeviceResult [deviceId=" + deviceId + ", platform="+platform+", managedState=" + managedState + ", compliant=" +compliant + ", serialNumber="+serialNumber+", androidId="+androidId+ "]";
    }

    /**
     *  The unique identifier of this device within this server..
     */
    @XmlElement(required = true, nillable = false)
    protected Long deviceId;

    /**
     *  The platform of the Device (eg iOS, android, ...).
     */
    @XmlElement(required = true, nillable = false)
    protected String platform;

    /**
     *  Management state of the device.
     */
    @XmlElement(required = true, nillable = false)
    protected String managedState;

    /**
     *  Good (compliant) or bad (non compliance) status of the device.
     */
    @XmlElement(required = true, nillable = false)
    protected String compliant;

    /**
     *  Serial number of the device.
     */
    @XmlElement(required = true, nillable = false)
    protected String serialNumber;

    /**
     *  ANDROID_ID property of the device.
     */
    @XmlElement(required = true, nillable = false)
    protected String androidId;

}
