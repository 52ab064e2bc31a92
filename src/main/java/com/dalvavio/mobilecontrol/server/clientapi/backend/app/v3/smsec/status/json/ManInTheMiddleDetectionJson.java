/*
 * Carries one man-in-the-middle detection reported by an SMSEC client: the Wi-Fi network's SSID
 * and BSSID, the age of the attack, the attack types and an optional nested location. Jackson
 * fills instances through the no-argument constructor and the annotated fields. The all-argument
 * constructor lets server code build the same structure for output. LocationJson is nested as the
 * location field and follows the same pattern.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.status.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ManInTheMiddleAttackingType;

import java.util.List;

/**
 * this class represents the JSON data sent by a SMSEC application for a detected man-in-the-middle attack
 *
 * <pre>
 *          <b>Example:</b>
 *          "ssid": "example_wifi",
 *           "bssid": "00:00:5e:00:53:01",
 *           "attackAge": "12345",
 *           "attackingTypes": [...],
 *           "location": {
 *               "locationCoordinates": "0.0000000000000 +-14",
 *               "locationAge": "23",
 *               "locationAccuracy": "14"
 *            }
 * </pre>
 */
@JsonIgnoreProperties
public class ManInTheMiddleDetectionJson
{
    /**
     * Jackson checks required only for creator properties, and this class binds through a
     * no-argument constructor, so a missing ssid leaves the field null rather than failing.
     */
    @JsonProperty(value = "ssid", required = true)
    private String ssid;

    @JsonProperty(value = "bssid", required = true)
    private String bssid;

    /**
     * A primitive long, so a missing key leaves 0. The class example sends it as a string such as
     * "12345", which Jackson coerces to a number by default.
     */
    @JsonProperty(value = "attackAge", required = true)
    private long attackAge;

    @JsonProperty(value = "attackingTypes", required = true)
    private List<ManInTheMiddleAttackingType> attackingTypes;

    /**
     * The only field not marked required; it stays null when the client sends no location.
     */
    @JsonProperty(value = "location")
    private LocationJson location;


    /**
     * public constructor for JSON transformator
     */
    public ManInTheMiddleDetectionJson()
    {
    }

    /**
     * constructor for server-internal use cases to create the json representation of the object
     *
     * @param ssid - SSID of the scanned wifi router
     * @param bssid - bssid of the scanned wifi router
     * @param attackAge - age of the attack
     * @param attackingTypes - detected types of the attack
     * @param location - optional gps location of the attack
     */
    public ManInTheMiddleDetectionJson(
        String ssid, String bssid, long attackAge, List<ManInTheMiddleAttackingType> attackingTypes,
        LocationJson location)
    {
        // Fields are plain assignments, so the attackingTypes list and the location object are
        // stored by reference, and later changes by the caller show through.
        this.ssid = ssid;
        this.bssid = bssid;
        this.attackAge = attackAge;
        this.attackingTypes = attackingTypes;
        this.location = location;
    }

    /**
     * The location is printed through its own toString; a null list or location prints as "null".
     */
    @Override
    public String toString()
    {
        return "ManInTheMiddleDetectionJson [ssid=" + ssid
               + ", bssid=" + bssid
               + ", attackAge=" + attackAge
               + ", attackingTypes=" + attackingTypes
               + ", location=" + location + "]";
    }

    public String getSsid()
    {
        return ssid;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public void setBssid(String bssid)
    {
        this.bssid = bssid;
    }

    public List<ManInTheMiddleAttackingType> getAttackingTypes()
    {
        return attackingTypes;
    }

    public void setAttackingTypes(List<ManInTheMiddleAttackingType> attackingTypes)
    {
        this.attackingTypes = attackingTypes;
    }

    public long getAttackAge()
    {
        return attackAge;
    }

    public void setAttackAge(long attackAge)
    {
        this.attackAge = attackAge;
    }

    public LocationJson getLocation()
    {
        return location;
    }

    public void setLocation(LocationJson location)
    {
        this.location = location;
    }

    /**
     * Unknown keys inside the location object are skipped during parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LocationJson
    {
        /**
         * Kept as the raw string, for example "0.0000000000000 +-14", and not parsed into numbers
         * here.
         */
        @JsonProperty(value = "locationCoordinates", required = true)
        private String locationCoordinates;

        /**
         * A primitive long, so a missing locationAge reads as 0; the example sends it as a string
         * such as "23".
         */
        @JsonProperty(value = "locationAge", required = true)
        private long locationAge;

        /**
         * Stored as a string, so the accuracy is not checked as a number.
         */
        @JsonProperty(value = "locationAccuracy", required = true)
        private String locationAccuracy;

        /**
         * public constructor for JSON transformator
         */
        public LocationJson()
        {

        }

        /**
         * Server-side constructor that sets the same three values the JSON would.
         */
        public LocationJson(String locationCoordinates, long locationAge, String locationAccuracy)
        {
            this.locationCoordinates = locationCoordinates;
            this.locationAge = locationAge;
            this.locationAccuracy = locationAccuracy;
        }

        @Override
        public String toString()
        {
            return "LocationJson [locationCoordinates=" + locationCoordinates
                   + ", locationAge=" + locationAge + ", locationAccuracy=" + locationAccuracy + "]";
        }

        public String getLocationCoordinates()
        {
            return locationCoordinates;
        }

        public void setLocationCoordinates(String locationCoordinates)
        {
            this.locationCoordinates = locationCoordinates;
        }

        public long getLocationAge()
        {
            return locationAge;
        }

        public void setLocationAge(long locationAge)
        {
            this.locationAge = locationAge;
        }

        public String getLocationAccuracy()
        {
            return locationAccuracy;
        }

        public void setLocationAccuracy(String locationAccuracy)
        {
            this.locationAccuracy = locationAccuracy;
        }

    }
}
