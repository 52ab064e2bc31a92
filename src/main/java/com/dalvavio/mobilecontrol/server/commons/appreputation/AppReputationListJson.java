package com.dalvavio.mobilecontrol.server.commons.appreputation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Json representation for the list of reputation. Used as value
 * for the <code>appList</code> field of the {@link com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation}
 * entity.</p>
 *
 * <p>Example:</p>
 *
 * <pre>
 *
 *     {
 *         "apps": [
 *             {"name":"lookout","identifier":"com.lookout"},
 *             {"name":"sogo","identifier":"com.sogo"},
 *             {"name":"dalvavio mobile control - intune connector","identifier":"com.dalvavio.smcintuneconnectorapp"},
 *             {"name":"dalvavio mobile control - exchange connector","identifier":"com.dalvavio.smcpowershellconnectorapp"}
 *         ]
 *     }
 * </pre>
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppReputationListJson {

    /**
     * Jackson enforces required on creator properties, so plain field deserialization does not
     * reliably reject a document that lacks apps. apps may then keep its default empty list.
     */
    @XmlElement(required = true, nillable = false)
    @JsonProperty(required = true)
    private List<AppReputationJson> apps;

    /**
     * Starts with an empty list so that serializing a new instance writes an empty apps array.
     */
    public AppReputationListJson() {
        this.apps = new ArrayList<>();
    }

    /**
     * deserialize app reputation list from json data
     *
     * @param bytes json data
     * @return the deserialized app reputation list
     * @throws ParseException if could not read from json
     */
    public static AppReputationListJson readFromBytes(byte[] bytes) throws ParseException {
        AppReputationListJson returner;
        try {
            returner = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(bytes, AppReputationListJson.class);
        } catch (Exception e) {
            throw new ParseException("could not read app reputation list from json", e);
        }

        return returner;
    }

    /**
     * serialize this object as a json string
     *
     * @return json as a string
     * @throws UnknownException if could not write json string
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

    /**
     * create an app reputation list from a json string
     *
     * @param s json string
     * @return the app reputation list
     * @throws ParseException if could not read app reputation list from json string
     */
    public static AppReputationListJson valueOf(final String s) throws ParseException {
        AppReputationListJson returner;
        try {
            returner = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(s, AppReputationListJson.class);
        } catch (IOException e) {
            throw new ParseException("could not read app reputation list from json", e);
        }

        return returner;
    }

    public List<AppReputationJson> getApps() {
        return apps;
    }

    public void setApps(List<AppReputationJson> apps) {
        this.apps = apps;
    }

}
