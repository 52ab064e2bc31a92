/*
 * Describes one section of a profile: type, format version, uuid and an optional name as XML
 * attributes, plus an optional Result, a Meta and named parameters. As in Meta, parameters live in
 * a map for lookup, while Simple XML reads and writes them through an inline Parameter list.
 * commit copies the read list into the map, and persist rebuilds the list from the map just before
 * writing. Parameter subclasses such as AppList sit in the same map and come back typed as
 * Parameter.
 */
package com.dalvavio.mobilecontrol.android.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.core.Persist;

public class ProfileSection implements Serializable {

	private static final long serialVersionUID = -8963362628061371669L;

	/**
	 * type, formatVersion and uuid must be present when reading, so a section element missing any
	 * of them fails to deserialize. name may be absent and then stays null.
	 */
	@Attribute(name="type", required = true)
	private String type;
	
	@Attribute(name="formatVersion", required = true)
	private String formatVersion;
	
	@Attribute(name="uuid", required=true)
	private String uuid;
	
	@Attribute(name="name", required=false)
	private String name;
	
	@Element(name ="Result", required = false)
	private Result result;
	
	@Element(name ="Meta", required=false)
	private Meta meta;
	
	@ElementList(entry="Parameter", required = false, inline=true)
	private ArrayList<Parameter> internalParameterList;
	
	private Map<String, Parameter> parameters;
	
	/**
	 * This is the all-null form used by the framework. It still creates an empty map and a fresh
	 * Meta.
	 */
	public ProfileSection(){
		this(null, null, null, null);
	}
	
	public ProfileSection(String type, String formatVersion, String uuid){
		this(type, formatVersion, uuid, null);
	}
	
	public ProfileSection(String type, String formatVersion, String uuid, String name){
		this.type = type;
		this.formatVersion = formatVersion;
		this.uuid = uuid;
		this.name = name;
		parameters = new HashMap<String, Parameter>();
		meta = new Meta();
	}
	
	@Commit
    protected void commit() {
        // Unlike Meta.commit, this replaces the map first. Anything in it before reading is
        // discarded, and a section with no Parameter children ends with an empty map, not a null
        // one.
        parameters = new HashMap<String, Parameter>();
        if (internalParameterList != null) {
            for (Parameter param : internalParameterList) {
            	parameters.put(param.getKey(), param);
            }
            internalParameterList = null;
        }
    }
    
    @Persist
    protected void persist() {
        // Any Result or Meta is written through its own annotated field. Only the map needs
        // copying here.
        internalParameterList = new ArrayList<Parameter>(parameters.values());
    }

    public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getFormatVersion() {
		return formatVersion;
	}

	public void setFormatVersion(String formatVersion) {
		this.formatVersion = formatVersion;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public Meta getMeta() {
		return meta;
	}
	
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
	
	public Map<String, Parameter> getParameters() {
		return parameters;
	}
	
	public void setParameters(Map<String, Parameter> parameters) {
		this.parameters = parameters;
	}
	
	public Parameter getParameter(String key){
		return parameters.get(key);
	}

    /**
     * Returns null both when no parameter has the key and when that parameter's value is null.
     * Callers cannot tell these two cases apart from the result.
     */
    public String getParameterValue(String key){
        Parameter tmp = getParameter(key);
        if(tmp != null){
            return tmp.getValue();
        }else{
            return null;
        }
    }
	
	/**
	 * Same key overwrites: adding ap_mode twice keeps only the second Parameter.
	 */
	public void addParameter(Parameter parameter) {
		parameters.put(parameter.getKey(), parameter);
	}
	
	public void addParameter(String key, String value) {
		parameters.put(key, new Parameter(key, value));
	}
	
}
