/*
 * JPA entity for one row of the appdevicegrouprel link table, identified by the app and device
 * group ids held in AppDeviceGroupRelPK. Its named bulk delete removes every link whose device
 * group belongs to a customer in the list param1. AppDAO runs that delete through the constant
 * query name.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@NamedQueries({
    @NamedQuery(name = AppDeviceGroupRel.NQ_DELETE_DEVICEGROUP_REL_BY_CUSTOMER_IDS, query = "DELETE FROM AppDeviceGroupRel rel WHERE rel.id.deviceGroupId IN "
            + "(SELECT dg.deviceGroupId FROM DeviceGroup dg WHERE dg.customer.customerId IN :param1)")
})
@Entity
@Table(name = "appdevicegrouprel")
public class AppDeviceGroupRel implements Serializable {

    private static final long serialVersionUID = 3861320107184076520L;
    public static final String NQ_DELETE_DEVICEGROUP_REL_BY_CUSTOMER_IDS = "AppDeviceGroupRel.delete_devicegroup_rel_by_customer_ids";

    // JPA needs a no-argument constructor to instantiate the entity when loading it.
    public AppDeviceGroupRel() {
    }

    @EmbeddedId
    private AppDeviceGroupRelPK id;

    public AppDeviceGroupRelPK getId() {
        return id;
    }

    public void setId(AppDeviceGroupRelPK id) {
        this.id = id;
    }
}
