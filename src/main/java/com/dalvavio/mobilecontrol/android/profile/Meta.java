/*
 * Holds profile-level parameters keyed by name in a map, and bridges that map to Simple XML, which
 * binds the inline Parameter list instead. On reading, the framework fills the list and commit
 * moves its entries into the map. On writing, persist first rebuilds the list from the map's
 * values.
 */
package com.dalvavio.mobilecontrol.android.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.core.Persist;

public class Meta implements Serializable {
	
	private static final long serialVersionUID = 9144977561262867753L;
	
	@ElementList(entry="Parameter", required = false, inline=true)
	private ArrayList<Parameter> internalParameterList;
	
	/**
	 * This field is not annotated, so the framework neither reads nor writes it. It is the working
	 * copy that every accessor uses.
	 */
	private Map<String, Parameter> parameters;
	
	public Meta() {
		parameters = new HashMap<String, Parameter>();
	}
	
	@Commit
    protected void commit() {
        // A Meta with no Parameter children leaves the map as the constructor created it. For
        // duplicate keys the later entry wins: two entries keyed comment leave only the second.
        if (internalParameterList != null) {
            for (Parameter param : internalParameterList) {
            	parameters.put(param.getKey(), param);
            }
            internalParameterList = null;
        }
    }
    
    @Persist
    protected void persist() {
        // Entry order in the output follows HashMap iteration rather than insertion order.
        internalParameterList = new ArrayList<Parameter>(parameters.values());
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
	 * The key comes from parameter.getKey(). An existing key is replaced, and a null key is stored
	 * under null.
	 */
	public void addParameter(Parameter parameter) {
		parameters.put(parameter.getKey(), parameter);
	}
	
	public void addParameter(String key, String value) {
		parameters.put(key, new Parameter(key, value));
	}
	
}
