/*
 * Models a custom plist payload with three optional on/off flags: voice roaming, data roaming and
 * personal hotspot. Each flag is held as an NSNumber that stays null until it is set, either by
 * the public boolean setters or by initFromDict reading it from a dictionary. toDict writes the
 * base payload properties through appendBasicPropsToDict, then adds only the flags that are
 * non-null. The getters report an unset flag as false, so callers cannot tell unset from false.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.UUID;

public class ExtendedConfiguration extends Payload {
    public static final String PAYLOAD_TYPE = "com.dalvavio.extendedconfig";
    protected static final String KEY_VOICEROAMING = "voiceRoaming";
    protected static final String KEY_DATAROAMING = "dataRoaming";
    protected static final String KEY_PERSONALHOTSPOT = "personalHotspot";
    private NSNumber voiceRoaming;
    private NSNumber dataRoaming;
    private NSNumber personalHotspot;

    public ExtendedConfiguration() {
        this.setPayloadType(PAYLOAD_TYPE);
        this.setPayloadVersion(1);
        this.setPayloadDescription("Extended iOS configuration");
        this.setPayloadOrganization("");
        this.setPayloadDisplayName("Extended iOS configuration");
        // The random UUID is uppercased and used twice: as is for the UUID, and with dashes turned
        // into dots for the identifier, so "AB12-CD34" becomes "AB12.CD34".
        String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);
        this.setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(final NSDictionary dict) {
        // A missing key yields null and leaves that flag unset; a present key holding anything
        // other than an NSNumber throws ClassCastException here.
        this.setVoiceRoaming((NSNumber) dict.objectForKey(KEY_VOICEROAMING));
        this.setDataRoaming((NSNumber) dict.objectForKey(KEY_DATAROAMING));
        this.setPersonalHotspot((NSNumber) dict.objectForKey(KEY_PERSONALHOTSPOT));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();
        super.appendBasicPropsToDict(dict);

        // Null flags are skipped, so an unset flag is left out of the dictionary rather than
        // written as false.
        if (this.dataRoaming != null) {
            dict.put(KEY_DATAROAMING, this.dataRoaming);
        }

        if (this.voiceRoaming != null) {
            dict.put(KEY_VOICEROAMING, this.voiceRoaming);
        }

        if (this.personalHotspot != null) {
            dict.put(KEY_PERSONALHOTSPOT, this.personalHotspot);
        }

        return dict;
    }

    private void setVoiceRoaming(NSNumber voiceRoaming) {
        this.voiceRoaming = voiceRoaming;
    }

    public void setVoiceRoaming(final boolean voiceRoaming) {
        this.voiceRoaming = new NSNumber(voiceRoaming);
    }

    public boolean getVoiceRoaming() {
        // An unset flag reads as false, the same as an explicit false.
        if (this.voiceRoaming != null) {
            return this.voiceRoaming.boolValue();
        } else {
            return false;
        }
    }

    private void setDataRoaming(NSNumber dataRoaming) {
        this.dataRoaming = dataRoaming;
    }

    public void setDataRoaming(final boolean dataRoaming) {
        this.dataRoaming = new NSNumber(dataRoaming);
    }

    public boolean getDataRoaming() {
        if (this.dataRoaming != null) {
            return this.dataRoaming.boolValue();
        } else {
            return false;
        }
    }

    /**
     * A null argument clears the flag, so toDict leaves its key out.
     */
    public void setPersonalHotspot(final NSNumber personalHotspot) {
        this.personalHotspot = personalHotspot;
    }

    public void setPersonalHotspot(final boolean personalHotspot) {
        this.personalHotspot = new NSNumber(personalHotspot);
    }

    public boolean getPersonalHotspot() {
        if (this.personalHotspot != null) {
            return this.personalHotspot.boolValue();
        } else {
            return false;
        }
    }
}
