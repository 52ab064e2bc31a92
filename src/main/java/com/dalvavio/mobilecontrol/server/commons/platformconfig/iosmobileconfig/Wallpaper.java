/*
 * Models a managed wallpaper payload made up of an image and a number that selects the target
 * screen, both stored at the top level of the payload dictionary. toDict appends the base
 * properties and then adds Image and Where only when they are set. initFromDict reads the two keys
 * back and stores null for either one that is absent. At the public boundary the image travels as
 * Base64 text and the screen choice as a numeric string.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Sets a managed wallpaper image.<br/>
 */
public class Wallpaper extends Payload {

    public static final String PAYLOAD_TYPE = "com.apple.wallpaper.managed";

    protected static final String KEY_IMAGE = "Image";
    protected static final String KEY_WHERE = "Where";

    /**
     * The screen choices are strings because setWhere parses them into an NSNumber, and 3 selects
     * both the lock screen and the home screen.
     */
    public static final String VALUE_WHERE_LOCK_SCREEN = "1";
    public static final String VALUE_WHERE_HOME_SCREEN = "2";
    public static final String VALUE_WHERE_LOCK_AND_HOME_SCREEN = "3";


    private NSData image;
    private NSNumber where;

    public Wallpaper () {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures background wallpaper.");
        setPayloadOrganization("");
        setPayloadDisplayName("Wallpaper");

        final String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected NSDictionary toDict() {
        final NSDictionary dict = new NSDictionary();
        appendBasicPropsToDict(dict);
        if (image != null)
            dict.put(KEY_IMAGE, image);
        if (where != null)
            dict.put(KEY_WHERE, where);

        return dict;
    }

    @Override
    protected void initFromDict(final NSDictionary dict) {
        setImage((NSData) dict.objectForKey(KEY_IMAGE));
        setWhere((NSNumber) dict.objectForKey(KEY_WHERE));
    }

    private void setWhere(NSNumber where) {
        this.where = where;
    }

    /**
     * Null or blank input is ignored and the previous value kept, so this setter cannot clear
     * Where; "2" is stored as the number 2.
     */
    public void setWhere(String where) {
        if (StringUtils.isNotBlank(where)) {
            this.where = new NSNumber(where);
        }
    }

    /**
     * Returns the number's text form, or null when unset.
     */
    public String getWhere() {
        if (where != null)
            return where.toString();
        return null;
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    private void setImage(NSData image) {
        this.image = image;
    }

    /**
     * The argument is parsed as Base64 by NSData, which is where the declared IOException comes
     * from.
     */
    public void setImage(final String imageB64) throws IOException {
        this.image = new NSData(imageB64);
    }

    /**
     * Encodes the stored bytes back to Base64, matching the form setImage accepts.
     */
    public String getImage() {
        if (this.image != null) {
            return this.image.getBase64EncodedData();
        }
        return null;
    }
}
