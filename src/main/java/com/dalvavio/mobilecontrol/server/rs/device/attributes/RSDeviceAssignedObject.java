package com.dalvavio.mobilecontrol.server.rs.device.attributes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST view of an object assigned to a device, with a per-component rollout state.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSDeviceAssignedObject {

	public static final String STATE_UNKNOWN = "unknown";
	public static final String STATE_INSTALL = "install";
	public static final String STATE_UPDATE = "update";
	public static final String STATE_DELETE = "delete";
	public static final String STATE_ACTIVE = "active";

	public static final String MANAGED_OBJECT_TYPE_UNKNOWN = "unknown";

	public static final String NAME_UNKNOWN = "unknown";

	@XmlElement(required = false, nillable = true)
	protected Date updateDate;

	@XmlElement(required = true, nillable = false)
	protected Date insertDate;

	@XmlElement(required = false, nillable = true)
	protected String updatedBy;

	/**
	 * Maps component name to one of STATE_INSTALL, STATE_UPDATE, STATE_DELETE or STATE_ACTIVE; the
	 * constructor always fills a map, which may be empty.
	 */
	@XmlElement(required = false, nillable = true)
	protected Map<String, String> state;

	@XmlElement(required = false, nillable = true)
	protected String insertedBy;
  
	/**
	 * Omitted from JSON, not written as null, when the object no longer exists.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@XmlElement(required = false, nillable = true)
	protected Long managedObject;


	@XmlElement(required = true, nillable = false)
	protected String name;

	@XmlElement(required = true, nillable = true)
	protected String managedObjectType;

	/**
	 * Derives the state of each component by comparing what is assigned with what is active on it.
	 */
	public RSDeviceAssignedObject(AssignedObject assignedObject) {
		updateDate = assignedObject.getUpdateDate();
		insertDate = assignedObject.getInsertDate();
		updatedBy = assignedObject.getUpdatedBy();
		insertedBy = assignedObject.getInsertedBy();
		state = new HashMap<String, String>();
		managedObjectType = assignedObject.getManagedObjectType().toString();
		if (assignedObject.getAssigned() != null) {
			this.managedObject = assignedObject.getAssigned().getManagedObjectId();
		}
		// Kept when the object is deleted and no component still has an active copy.
		name = NAME_UNKNOWN;

		// Deleted but still installed somewhere: every component holding a copy is marked for
		// deletion.
		if (assignedObject.getAssigned() == null) {
            // the assigned object is deleted, but it is still active on components
            for (ActiveAssignedObject activeAssignedObject : assignedObject.getActiveAssignedObjects().values()) {
                if (activeAssignedObject.getActive() != null) {
                    // If several components hold copies, the name of the last one iterated wins.
                    name = activeAssignedObject.getActive().getName();
                    state.put(activeAssignedObject.getComponent(), RSDeviceAssignedObject.STATE_DELETE);
                }
            }
		} else {
            // Still assigned: a component with no active copy needs install, a matching checksum
            // means active, anything else needs update.
            name = assignedObject.getAssigned().getName();
            // the object is still assigned
            for (ActiveAssignedObject activeAssignedObject : assignedObject.getActiveAssignedObjects().values()) {
                // A null active checksum throws here; an equal checksum on both sides is what
                // counts as up to date.
                if (activeAssignedObject.getActive() == null) {
                    // the object is not installed
                    state.put(activeAssignedObject.getComponent(), RSDeviceAssignedObject.STATE_INSTALL);
                } else if (activeAssignedObject.getActive().getChecksum().equals(assignedObject.getAssigned().getChecksum())) {
                    // the object is installed and up to date
                    state.put(activeAssignedObject.getComponent(), RSDeviceAssignedObject.STATE_ACTIVE);
                } else {
                    // the active object needs an update
                    state.put(activeAssignedObject.getComponent(), RSDeviceAssignedObject.STATE_UPDATE);
                }
            }
		}
	}

	/**
	 * Needed by JAXB and Jackson; leaves state null until set.
	 */
	public RSDeviceAssignedObject() {
	}

	/**
	 * @return the updateDate
	 */
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * @param updateDate the updateDate to set
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * @return the insertDate
	 */
	public Date getInsertDate() {
		return insertDate;
	}

	/**
	 * @param insertDate the insertDate to set
	 */
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/**
	 * @return the updatedBy
	 */
	public String getUpdatedBy() {
		return updatedBy;
	}

	/**
	 * @param updatedBy the updatedBy to set
	 */
	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	/**
	 * @return the insertedBy
	 */
	public String getInsertedBy() {
		return insertedBy;
	}

	/**
	 * @param insertedBy the insertedBy to set
	 */
	public void setInsertedBy(String insertedBy) {
		this.insertedBy = insertedBy;
	}

	/**
	 * @return the managedObject
	 */
	public Long getManagedObject() {
		return managedObject;
	}

	/**
	 * @param managedObject the managedObject to set
	 */
	public void setManagedObject(Long managedObject) {
		this.managedObject = managedObject;
	}

	/**
	 * @return the state
	 */
	public Map<String, String> getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(Map<String, String> state) {
		this.state = state;
	}

	/**
     * @return the managed object type
     */
    public String getManagedObjectType() {
        return managedObjectType;
    }

    /**
     * @param managedObjectType the managed object type to set
     */
    public void setManagedObjectType(String managedObjectType) {
        this.managedObjectType = managedObjectType;
    }


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
