package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

/**
 * Web Clip payload. Label, URL and the icon are optional strings/data; the boolean flags are
 * written only when set, and FullScreen only when true.
 */
public class MacOsWebclip extends MacOsPayload {

    /**
     * The payload type of this payload.
     */
    public static final String PAYLOAD_TYPE = "com.apple.webClip.managed";

    protected static final String KEY_FULLSCREEN = "FullScreen";
    protected static final String KEY_ICON = "Icon";
    protected static final String KEY_ISREMOVABLE = "IsRemovable";
    protected static final String KEY_LABEL = "Label";
    protected static final String KEY_PRECOMPOSED = "Precomposed";
    protected static final String KEY_URL = "URL";

    private NSString label;
    private NSString url;
    private NSNumber fullScreen;
    private NSNumber isRemovable;
    private NSNumber precomposed;
    private NSData icon;

    public MacOsWebclip() {

        super();

        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Adds a Web Clip.");
        setPayloadOrganization("");
        setPayloadDisplayName("Web Clip");

        // Upper-case UUID; identifier equals the UUID with dashes replaced by dots.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));

    }

    /**
     * Missing keys leave fields null. Icon must be plist data and the flags plist numbers, or the
     * casts throw ClassCastException.
     */
    @Override
    protected void initFromDict(NSDictionary dict) {
        //Label
        setLabel((NSString) dict.objectForKey(KEY_LABEL));
        //URL
        setUrl((NSString) dict.objectForKey(KEY_URL));
        //FullScreen
        setFullScreen((NSNumber) dict.objectForKey(KEY_FULLSCREEN));
        //IsRemovable
        setIsRemovable((NSNumber) dict.objectForKey(KEY_ISREMOVABLE));
        //Precomposed
        setPrecomposed((NSNumber) dict.objectForKey(KEY_PRECOMPOSED));
        //Icon
        setIcon((NSData) dict.objectForKey(KEY_ICON));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {

        NSDictionary dict = new NSDictionary();

        appendBasicPropsToDict(dict);

        if (label != null) {
            dict.put(KEY_LABEL, label);
        }

        if (url != null) {
            dict.put(KEY_URL, url);
        }

        // FullScreen is written only when true; an explicit false is dropped, so after a
        // toDict/initFromDict round trip it reads back as unset rather than false.
        if (fullScreen != null && fullScreen.boolValue() == true) {
            dict.put(KEY_FULLSCREEN, fullScreen);
        }

        if (isRemovable != null) {
            dict.put(KEY_ISREMOVABLE, isRemovable);
        }

        if (precomposed != null) {
            dict.put(KEY_PRECOMPOSED, precomposed);
        }

        if (icon != null) {
            dict.put(KEY_ICON, icon);
        }

        return dict;
    }


    /**
     * PRIVATE: Sets the label parameter. Use setLabel(String) for this.
     * @param label label parameter (NSString)
     */
    private void setLabel(NSString label) {
        this.label = label;
    }

    /**
     * Sets the label parameter (Label). This is the name of the webclip.
     * @param label label parameter
     */
    public void setLabel(String label) {
        if (label == null) {
            this.label = null;
        } else {
            this.label = new NSString(label);
        }
    }

    /**
     * Gets the label parameter (Label). This is the name of the webclip.
     * @return String label
     */
    public String getLabel() {
        if (label != null) {
            return label.toString();
        }
        return null;
    }

    /**
     * PRIVATE: Sets the url parameter. Use setUrl(String) for this.
     * @param url url parameter (NSString)
     */
    private void setUrl(NSString url) {
        this.url = url;
    }

    /**
     * Sets the url parameter (URL). This is the url of the webclip.
     * @param url url parameter
     */
    public void setUrl(String url) {
        if (url == null) {
            this.url = null;
        } else {
            this.url = new NSString(url);
        }
    }

    /**
     * Gets the url parameter (URL). This is the url of the webclip.
     * @return String
     */
    public String getUrl() {
        if (url != null) {
            return url.toString();
        }
        return null;
    }

    /**
     * PRIVATE:  Method to control the fullScreen property. See also setFullScreen(boolean).
     * @param fullScreen fullScreen NSNumber
     */
    private void setFullScreen(NSNumber fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Sets the fullScreen parameter (FullScreen). Indicates whether the web clip should open in fullscreen mode.
     * @param fullScreen fullScreen parameter
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = new NSNumber(fullScreen);
    }

    /**
     * Gets the fullScreen parameter (FullScreen). Indicates whether the web clip should open in fullscreen mode.
     * @return boolean
     */
    public boolean getFullScreen() {
        if (fullScreen != null) {
            return fullScreen.boolValue();
        }
        return false;
    }


    /**
     * PRIVATE: Sets the isRemovable parameter. See also setIsRemovable(boolean). Use setIsRemovable(boolean) for all external data handling.
     * @param isRemovable isRemovable
     */
    private void setIsRemovable(NSNumber isRemovable) {
        this.isRemovable = isRemovable;
    }

    /**
     * Sets the isRemovable parameter (IsRemovable). Indicates whether this web clip is removable.
     * @param isRemovable isRemovable parameter
     */
    public void setIsRemovable(boolean isRemovable) {
        this.isRemovable = new NSNumber(isRemovable);
    }

    /**
     * Gets the isRemovable parameter (IsRemovable). Indicates whether this web clip is removable.
     * @return boolean
     */
    public boolean getIsRemovable() {
        if (isRemovable != null) {
            return isRemovable.boolValue();
        }
        return false;
    }


    /**
     * PRIVATE: Sets the precomposed parameter. See also setPrecomposed(boolean). Use setPrecomposed(boolean) for all external data handling.
     * @param precomposed precomposed NSNumber
     */
    private void setPrecomposed(NSNumber precomposed) {
        this.precomposed = precomposed;
    }

    /**
     * Sets the precomposed parameter (Precomposed). Indicates whether the icon of this web clip is precomposed.
     * @param precomposed precomposed parameter
     */
    public void setPrecomposed(boolean precomposed) {
        this.precomposed = new NSNumber(precomposed);
    }

    /**
     * Gets the precomposed parameter (Precomposed). Indicates whether the icon of this web clip is precomposed.
     * @return boolean
     */
    public boolean getPrecomposed() {
        if (precomposed != null) {
            return precomposed.boolValue();
        }
        return false;
    }


    /**
     * PRIVATE: Sets the icon parameter. See also setIcon(String). Use setIcon(String) for all external data handling.
     * @param icon the new icon (NSData).
     */
    private void setIcon(NSData icon) {
        this.icon = icon;
    }

    /**
     * Sets the the icon parameter (Icon) from a Base64 encoded icon.
     * @param base64Icon the new icon. Null resets the icon parameter.
     * @throws IOException
     */
    public void setIcon(String base64Icon) throws IOException {
        // Null clears the icon. Otherwise the string is decoded as Base64 by NSData, which throws
        // IOException on input it cannot decode.
        if (base64Icon == null) {
            // reset to null
            this.icon = null;
        } else {
            this.icon = new NSData(base64Icon);
        }
    }

    /**
     * Returns the icon parameter (Icon) as base64.
     * @return the base64 encoded icon.
     */
    public String getIcon() {
        // Re-encodes the stored bytes, so the result may differ in formatting from the string
        // passed to setIcon.
        if (icon != null) {
            return icon.getBase64EncodedData();
        }
        return null;
    }

}
