/*
 * Composite key embedded in AppDeviceGroupRel, made of the app's managed object id and the device
 * group id and mapped to the managedobjectid and devicegroupid columns. equals and hashCode both
 * use exactly these two fields and treat null as a value, so two keys with the same ids are equal
 * and hash alike, which JPA relies on for entity identity.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class AppDeviceGroupRelPK implements Serializable {

    private static final long serialVersionUID = 341919352275610059L;
    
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

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Example: deviceGroupId 5 and managedObjectId 7 give 31*1+5 = 36, then 31*36+7 = 1123; a
        // null field counts as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceGroupId==null) ? 0: deviceGroupId.hashCode());
        result = prime * result + ((managedObjectId==null) ? 0: managedObjectId.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if(this==obj)
            return true;
        if(obj==null)
            return false;
        // Because the classes are compared with getClass, an instance of a subclass never equals
        // an AppDeviceGroupRelPK.
        if(getClass()!=obj.getClass())
            return false;
        AppDeviceGroupRelPK other = (AppDeviceGroupRelPK) obj;
        if(deviceGroupId==null) {
            if(other.deviceGroupId!=null)
                return false;
        } else if(!deviceGroupId.equals(other.deviceGroupId))
            return false;
        if(managedObjectId==null) {
            if(other.managedObjectId!=null)
                return false;
        } else if(!managedObjectId.equals(other.managedObjectId))
            return false;
        return true;
    }

}
