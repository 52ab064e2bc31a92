/*
 * Converts a User into its export form. fromEntity copies the display, first and last names, email
 * and last login date, and flattens the user's property map into key/value pairs. The uuid is not
 * taken from the user but generated at random on every call.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CentralExportUserJSON {

    private String uuid;
    private String displayName;
    private String firstName;
    private String lastName;
    private String email;
    private Date lastLoginDate;
    private List<CentralExportPropertyJSON> userProperties;

    public static CentralExportUserJSON fromEntity( User user ) {
        CentralExportUserJSON userJSON = new CentralExportUserJSON();
        // A new random UUID on each call, so exporting the same user twice yields two different
        // uuids with nothing here tying them back to the user.
        userJSON.setUuid(UUID.randomUUID().toString());
        userJSON.setDisplayName( user.getDisplayName() );
        userJSON.setFirstName( user.getFirstName() );
        userJSON.setLastName( user.getLastName() );
        userJSON.setEmail( user.getEmail() );
        userJSON.setLastLoginDate( user.getLastLoginDate() );
        // Each property becomes a key/value pair built with setters, in the map's iteration order;
        // a user with no properties gets an empty list, not null.
        List<CentralExportPropertyJSON> userProperties = new ArrayList<>();
        for ( Map.Entry<String, UserProperty> propEntry : user.getUserProperties().entrySet() ) {
            CentralExportPropertyJSON propertyJSON = new CentralExportPropertyJSON();
            propertyJSON.setKey( propEntry.getKey() );
            propertyJSON.setValue( propEntry.getValue().getValue() );
            userProperties.add( propertyJSON );
        }
        userJSON.setUserProperties( userProperties );
        return userJSON;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName( String displayName ) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName( String firstName ) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName( String lastName ) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( String email ) {
        this.email = email;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate( Date lastLoginDate ) {
        this.lastLoginDate = lastLoginDate;
    }

    public List<CentralExportPropertyJSON> getUserProperties() {
        return userProperties;
    }

    public void setUserProperties( List<CentralExportPropertyJSON> userProperties ) {
        this.userProperties = userProperties;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
}
