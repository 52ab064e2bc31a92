/*
 * Serves as a plain Jackson bean: callers fill it through the setters and the message map, and
 * each field annotation gives the JSON key written for that property, such as apiKey going out as
 * apikey.
 */
package com.dalvavio.mobilecontrol.server.worker.androidnotify.baidu.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * A Baidu push request for one device channel (fields named as in Baidu's single device push);
 * unset fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaiduMessage {

    @JsonProperty("apikey")
    private String apiKey;

    @JsonProperty("channel_id")
    private String channelId;

    /**
     * Integer rather than int, so an unset device type stays null and is dropped from the output;
     * the same holds for messageType and messageExpires.
     */
    @JsonProperty("device_type")
    private Integer deviceType;

    @JsonProperty("msg_type")
    private Integer messageType;

    /**
     * Starts as an empty map and stays non-null unless setMessage(null) is called, so msg is
     * written even with no entries, as {}; getMessage returns this same instance, so entries put
     * there are serialized.
     */
    @JsonProperty("msg")
    private Map<String, Object> message = new HashMap<>();

    @JsonProperty("msg_expires")
    private Long messageExpires;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public Map<String, Object> getMessage() {
        return message;
    }

    public void setMessage(Map<String, Object> message) {
        this.message = message;
    }

    public Long getMessageExpires() {
        return messageExpires;
    }

    public void setMessageExpires(Long messageExpires) {
        this.messageExpires = messageExpires;
    }
}
