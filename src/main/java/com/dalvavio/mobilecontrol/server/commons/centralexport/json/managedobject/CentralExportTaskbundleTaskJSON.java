/*
 * Holds one task of an exported task bundle as a JSON bean: a name, its position in the bundle, a
 * transition type, the managed object it refers to by UUID, and its property list, all read and
 * written through plain getters and setters.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CentralExportTaskbundleTaskJSON {
	private String name;
	private Integer position;
	private TransitionType transitionType;
	private String managedObjectUuid;
	private List<CentralExportPropertyJSON> properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public TransitionType getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(TransitionType transitionType) {
		this.transitionType = transitionType;
	}

	public String getManagedObjectUuid() {
		return managedObjectUuid;
	}

	public void setManagedObjectUuid(String managedObjectUuid) {
		this.managedObjectUuid = managedObjectUuid;
	}

	public List<CentralExportPropertyJSON> getProperties() {
		return properties;
	}

	public void setProperties(List<CentralExportPropertyJSON> properties) {
		this.properties = properties;
	}


	@Override
	public String toString() {
	    // Only a task that refers to a managed object gets a full description; with a null or
	    // empty managedObjectUuid, for example "", toString returns just "[]".
	    if (StringUtils.isNotEmpty(managedObjectUuid)) {
            // The name goes through AdditionalStringUtils before it is printed, while the other
            // fields are printed as they are; the property list is left out of the text.
            return "CentralExportTaskbundleTaskJSON [name=" + AdditionalStringUtils.obfuscate(name) + ", position="
                    + position + ", transitionType=" + transitionType + ", managedObjectUuid="
                    + managedObjectUuid + "]";
	    } else {
	        return "[]";
	    }
	}

}
