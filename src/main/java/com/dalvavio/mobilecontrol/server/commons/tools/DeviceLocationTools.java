package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.device.Device;

import java.util.Date;

import org.jboss.logging.Logger;

/**
 * Helpers that read a device's location, locationAge and locationSyncDate properties, and build
 * the location property string.
 */
public class DeviceLocationTools {
    
    private DeviceLocationTools() {
        
    }

    public final static String GOOGLE_MAPS_URL = "http://www.google.com/maps?q=%s";
    private static final Logger LOGGER = Logger.getLogger(DeviceLocationTools.class);

    /**
     * extracts location sync date from device properties
     * @param device - device with property {@code locationSyncDate} and {@code locationAge}
     * @return date when device send location information of {@code null} if properties are not set or could not be parsed
     */
    public static Date getLocationDate(Device device) {
        String locationAgeAsString = device.getPropertyValue("locationAge");
        if (locationAgeAsString == null || locationAgeAsString.length() < 1) {
            return null;
        }
        // Both properties must parse as longs. If either is empty or malformed, no date is
        // returned at all.
        Long locationAge = null;
        try {
            locationAge = Long.parseLong(locationAgeAsString);
        } catch (NumberFormatException e) {
            LOGGER.error("could not parse location age \"" + locationAgeAsString +"\" for deviceid \"" + device.getDeviceId() + "\"");
            return null;
        }
        long timestamp = 0;
        
        Long locationSyncUnixTimestamp = null;
        String locationSyncUnixTimestampAsString = device.getPropertyValue("locationSyncDate");
        if (locationSyncUnixTimestampAsString == null || locationSyncUnixTimestampAsString.length() < 1) {
            return null;
        }
        try {
            locationSyncUnixTimestamp = Long.parseLong(locationSyncUnixTimestampAsString);
        } catch (NumberFormatException e) {
            LOGGER.error("could not parse location sync date \"" + locationSyncUnixTimestampAsString +"\" for deviceid \"" + device.getDeviceId() + "\"", e);
            return null;
        }
        Date syncDate = new Date(locationSyncUnixTimestamp);
        // The result is sync time minus age. Both values are treated as milliseconds. Example:
        // sync 1000000 and age 60000 give a location date of 940000.
        timestamp = syncDate.getTime() - locationAge;

        return new Date(timestamp);
    }

    /**
     * Creates a google-maps link to the device location
     *
     * @param device the device
     * @return the link or <code>null</code> if getLocation() returns <code>null</code>
     */
    public static String getUrlForLocation(Device device) {
        String location = getLocation(device);
        String url = null;
        if(location != null) {
            // The text is inserted unencoded. The location is read a second time here, so it
            // produces the same value as the first read.
            url = String.format(GOOGLE_MAPS_URL, DeviceLocationTools.getLocation(device));
        }
        return url;
    }

    /**
     * extracts location from device or null if property was not set
     * @param device - device with property {@code location}
     * @return the location or {@code null} if property not set
     */  
    public static String getLocation(Device device) {
        String location = device.getPropertyValue("location");
        if (location == null || location.length() < 1) {
            return null;
        }
        // A location looks like "lat,lon (+-acc)". Everything from '(' onwards is the accuracy
        // part, and it is dropped here.
        int index = location.indexOf('(');
        if(index != -1) {
            location = location.substring(0, index);
        }
        return location.trim();
    }

    /**
     * parses accuracy out of location information
     * @param device the device with property location
     * @return accuracy as string or {@code null} if property not set or contains no accuracy
     */
    public static String getLocationAccuracy(Device device) {
        String location = device.getPropertyValue("location");
        if (location == null || location.length() < 1) {
            return null;
        }
        int index = location.indexOf('(');
        if(index == -1) {
            return null;
        }
        // Only the parentheses are stripped. For "1.0,2.0 (+-5.0)" the result is "+-5.0", with the
        // sign prefix kept.
        location = location.substring(index);
        location = location.replaceAll("\\(", "");
        location = location.replaceAll("\\)", "");
        
        return location;
    }

    /**
     * Builds the location string from a location response of iOS devices (CLLocation). A negative
     * accuracy indicates an invalid location.
     *
     * @param latitude the latitude
     * @param longitude the longitude
     * @param accuracy the accuracy retrieved from horizontalAccuracy
     * @return the value that must be saved in the DeviceProperty
     */
    public static String locationStringFromIosResponse(double latitude, double longitude, double accuracy) {
        // invalid location: use a large accuracy value
        if (accuracy < 0) {
            // A negative accuracy is replaced with 10000.0 rather than rejected, so the location
            // is still stored but marked as very imprecise.
            accuracy = 1e4;
        }
        // format: latitude,longitude (+-accuracy)
        StringBuilder sb = new StringBuilder();
        // Double.toString is used, so the values may come out in exponent form, for example
        // 1.0E-4. Readers of this string must accept that form.
        sb.append(latitude);
        sb.append(",");
        sb.append(longitude);
        sb.append(" (+-");
        sb.append(accuracy);
        sb.append(")");
        return sb.toString();
    }
}
