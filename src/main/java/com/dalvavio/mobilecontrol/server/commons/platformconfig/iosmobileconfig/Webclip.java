/*
 * Maps a managed web clip payload between its property-list dictionary and typed getters and
 * setters. initFromDict reads the six keys into plist-typed fields, and toDict writes back the
 * ones that are set, after the inherited payload properties. Public setters take Java types, and
 * private overloads take the plist objects that initFromDict passes in. The icon is held as raw
 * bytes and passed in and out as Base64 text.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.io.IOException;
import java.util.UUID;

public class Webclip extends Payload {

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

    public Webclip() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Adds a Web Clip.");
        setPayloadOrganization("");
        setPayloadDisplayName("Web Clip");
        // The upper-cased random UUID is used as is for PayloadUUID and, with its hyphens turned
        // into dots, as PayloadIdentifier.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary dict) {
        // Missing keys leave their fields null, and a value of the wrong plist type throws
        // ClassCastException at its cast.
        setLabel((NSString) dict.objectForKey(KEY_LABEL));
        setUrl((NSString) dict.objectForKey(KEY_URL));
        setFullScreen((NSNumber) dict.objectForKey(KEY_FULLSCREEN));
        setIsRemovable((NSNumber) dict.objectForKey(KEY_ISREMOVABLE));
        setPrecomposed((NSNumber) dict.objectForKey(KEY_PRECOMPOSED));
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
        // FullScreen is written only when true, so an explicit false and an unset value both
        // produce a dictionary without the key.
        if (fullScreen != null && fullScreen.boolValue()) {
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

    private void setLabel(NSString label) {
        this.label = label;
    }

    public void setLabel(String label) {
        if (label == null) {
            this.label = null;
        } else {
            this.label = new NSString(label);
        }
    }

    public String getLabel() {
        if (label != null) {
            return label.toString();
        } else {
            return null;
        }
    }

    private void setUrl(NSString url) {
        this.url = url;
    }

    public void setUrl(String url) {
        if (url == null) {
            this.url = null;
        } else {
            this.url = new NSString(url);
        }
    }

    public String getUrl() {
        if (url != null) {
            return url.toString();
        } else {
            return null;
        }
    }

    private void setFullScreen(NSNumber fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = new NSNumber(fullScreen);
    }

    public boolean getFullScreen() {
        if (fullScreen != null) {
            return fullScreen.boolValue();
        } else {
            return false;
        }
    }

    private void setIsRemovable(NSNumber isRemovable) {
        this.isRemovable = isRemovable;
    }

    public void setIsRemovable(boolean isRemovable) {
        this.isRemovable = new NSNumber(isRemovable);
    }

    /**
     * Unset reads as false, which cannot be told apart from an explicit false, while toDict still
     * omits the unset key.
     */
    public boolean getIsRemovable() {
        if (isRemovable != null) {
            return isRemovable.boolValue();
        } else {
            return false;
        }
    }

    private void setPrecomposed(NSNumber precomposed) {
        this.precomposed = precomposed;
    }

    public void setPrecomposed(boolean precomposed) {
        this.precomposed = new NSNumber(precomposed);
    }

    /**
     * Unlike the other boolean getters, this returns null when unset rather than false.
     */
    public Boolean getPrecomposed() {
        if (precomposed != null) {
            return precomposed.boolValue();
        } else {
            return null;
        }
    }

    private void setIcon(NSData icon) {
        this.icon = icon;
    }

    /**
     * The NSData constructor decodes the Base64 text into bytes and throws IOException if the text
     * cannot be decoded; null clears the icon.
     */
    public void setIcon(String base64Icon) throws IOException {
        if (base64Icon == null) {
            this.icon = null;
        } else {
            this.icon = new NSData(base64Icon);
        }
    }

    /**
     * Re-encodes the stored bytes as Base64, so a value read from a dictionary comes back as text.
     */
    public String getIcon() {
        if (icon != null) {
            return icon.getBase64EncodedData();
        } else {
            return null;
        }
    }
}
