/*
 * Holds the name, MAC address and password of an AirPlay target and converts it to and from JSON
 * with a shared Jackson mapper. readFromBytes and toJsonString wrap every failure in the project's
 * ParseException or UnknownException. Unknown JSON properties are skipped when reading, so extra
 * fields do not cause a failure.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.airplay;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.StringWriter;

/**
 * An AirPlay destination an iOS device can mirror to; stored as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IOSAirPlayDestination {

    private String deviceName;

    private String macAddress;

    private String password;

    /**
     * Any exception, including malformed JSON, is rethrown as ParseException with the cause kept.
     */
    public static IOSAirPlayDestination readFromBytes(byte[] bytes) throws ParseException {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(bytes, IOSAirPlayDestination.class);
        } catch (Exception e) {
            throw new ParseException("could not read airplay destination from json", e);
        }
    }

    /**
     * The mapper writes into a StringWriter. Any exception it throws becomes UnknownException, so
     * callers never get partial text.
     */
    public String toJsonString() throws UnknownException {
        StringWriter sw = new StringWriter();
        try {
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, this);
        } catch (Exception e) {
            throw new UnknownException("could not write json string", e);
        }
        return sw.toString();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // the password is not printed
    @Override
    public String toString() {
        return "IOSAirPlayDestination [deviceName=" + deviceName + ", macAddress=" + macAddress + "]";
    }
}
