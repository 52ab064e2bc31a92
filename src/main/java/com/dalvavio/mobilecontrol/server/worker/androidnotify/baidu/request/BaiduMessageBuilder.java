/*
 * Assembles a Baidu push request as a BaiduMessage and serializes it to JSON. The constructor
 * presets the Android device type, the passthrough message type and the default expiry. Each
 * fluent setter writes straight into the single held message and returns the builder for chaining.
 * buildBaiduMessageJson serializes whatever state exists when it is called, through a static
 * Jackson mapper, so later changes appear only in a later build.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.baidu.request;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.io.StringWriter;

import javax.json.stream.JsonGenerationException;

import org.apache.commons.io.IOUtils;

public class BaiduMessageBuilder {

    protected BaiduMessage baiduMessage = new BaiduMessage();

    public final static int DEVICE_TYPE_ANDROID = 3;
    public final static int MESSAGE_TYPE_PASSTHROUGH = 0;
    public final static int MESSAGE_TYPE_NOTIFICATION = 1;
    public final static long DEFAULT_MESSAGE_EXPIRES = 172800;

    public BaiduMessageBuilder() {
        this.deviceType( DEVICE_TYPE_ANDROID);
        this.messageType( MESSAGE_TYPE_PASSTHROUGH);
        messageExpires( DEFAULT_MESSAGE_EXPIRES);
    }

    public BaiduMessageBuilder messageExpires( Long messageExpires) {
        baiduMessage.setMessageExpires( messageExpires);
        return this;
    }

    public BaiduMessageBuilder apiKey( String apiKey) {
        baiduMessage.setApiKey( apiKey);
        return this;
    }

    public BaiduMessageBuilder channelId( String channelId) {
        baiduMessage.setChannelId( channelId);
        return this;
    }

    public BaiduMessageBuilder deviceType( Integer deviceType) {
        baiduMessage.setDeviceType( deviceType);
        return this;
    }

    public BaiduMessageBuilder messageType( Integer messageType) {
        baiduMessage.setMessageType( messageType);
        return this;
    }

    public BaiduMessageBuilder addMessageData( String key, Object value) {
        baiduMessage.getMessage().put( key, value);
        return this;
    }

    /**
     * Returns the live instance rather than a copy, so changes made through it also reach later
     * JSON builds.
     */
    public BaiduMessage getBaiduMessage() {
        return baiduMessage;
    }

    public String buildBaiduMessageJson() throws JsonGenerationException {
        StringWriter sw = new StringWriter();
        try {
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue( sw, baiduMessage);
        } catch ( IOException e) {
            throw new JsonGenerationException( "could not write baidu message json", e);
        } finally {
            // Closing a StringWriter leaves its buffer readable, so toString still returns the
            // written JSON afterwards.
            IOUtils.closeQuietly( sw);
        }
        return sw.toString();
    }

}
