/*
 * Holds one list of device ids under the deviceIdsToDelete property. The no-argument constructor
 * and setter allow bean-style filling. The list is stored and returned as the same reference, not
 * copied.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import java.util.List;

public class CentralExportCustomerUnlockJSON
{
    private List<Long> deviceIdsToDelete;

    public CentralExportCustomerUnlockJSON()
    {
    }

    public CentralExportCustomerUnlockJSON(List<Long> deviceIdsToDelete)
    {
        this.deviceIdsToDelete = deviceIdsToDelete;
    }

    public List<Long> getDeviceIdsToDelete()
    {
        return deviceIdsToDelete;
    }

    public void setDeviceIdsToDelete( final List<Long> deviceIdsToDelete )
    {
        this.deviceIdsToDelete = deviceIdsToDelete;
    }
}
