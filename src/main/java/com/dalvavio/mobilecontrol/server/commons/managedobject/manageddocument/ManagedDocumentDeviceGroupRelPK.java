/*
 * Composite key of one document to device group link, pairing the managedobjectid and
 * devicegroupid columns. equals and hashCode compare both ids, treat null as a value of its own
 * and treat any subclass as unequal, so that JPA can match key instances by value.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ManagedDocumentDeviceGroupRelPK implements Serializable {

	private static final long serialVersionUID = 8916775441378610303L;

	@Column(name = "managedobjectid")
	private Long managedObjectId;

	@Column(name = "devicegroupid")
	private Long deviceGroupId;

	public Long getManagedObjectId() {
		return managedObjectId;
	}

	public void setManagedObjectId(Long managedObjectId) {
		this.managedObjectId = managedObjectId;
	}

	public Long getDeviceGroupId() {
		return deviceGroupId;
	}

	public void setDeviceGroupId(Long deviceGroupId) {
		this.deviceGroupId = deviceGroupId;
	}

	/**
	 * Small Long values hash to themselves; with deviceGroupId 3 and managedObjectId 7 the result
	 * is 31 * (31 * 1 + 3) + 7 = 1061.
	 */
	@Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((deviceGroupId == null) ? 0 : deviceGroupId.hashCode());
        result = prime * result + ((managedObjectId == null) ? 0 : managedObjectId.hashCode());
        return result;
    }

    /**
     * Two keys are equal only when both ids are equal or both are null on each side; for example,
     * (null, 7) equals (null, 7) but not (3, 7).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ManagedDocumentDeviceGroupRelPK other = (ManagedDocumentDeviceGroupRelPK) obj;
        if (deviceGroupId == null) {
            if (other.deviceGroupId != null)
                return false;
        } else if (!deviceGroupId.equals(other.deviceGroupId))
            return false;
        if (managedObjectId == null) {
            if (other.managedObjectId != null)
                return false;
        } else if (!managedObjectId.equals(other.managedObjectId))
            return false;
        return true;
    }
}
