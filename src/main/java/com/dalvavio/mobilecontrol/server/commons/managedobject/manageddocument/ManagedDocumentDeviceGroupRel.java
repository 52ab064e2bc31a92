/*
 * Maps each row of the manageddocdevicegrouprel join table, the table behind
 * ManagedDocument.assignedDeviceGroups, as its own entity keyed by document id plus device group
 * id. It hosts the bulk delete that ManagedDocumentDAO.deleteDeviceGroupRelByCustomerIds runs.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@NamedQueries(
		{
				// Removes every link whose device group belongs to any customer id in list param1,
				// whichever document it points to.
				@NamedQuery(name = ManagedDocumentDeviceGroupRel.NQ_DELETE_DEVICEGROUP_REL_BY_CUSTOMER_IDS,
						query = "DELETE FROM ManagedDocumentDeviceGroupRel rel WHERE rel.id.deviceGroupId " +
								"IN (SELECT dg.deviceGroupId FROM DeviceGroup dg WHERE dg" +
								".customer.customerId IN " +
								":param1)")
		}
)
@Entity
@Table(name = "manageddocdevicegrouprel")
public class ManagedDocumentDeviceGroupRel implements Serializable {

	private static final long serialVersionUID = -904599369721712212L;

	public static final String NQ_DELETE_DEVICEGROUP_REL_BY_CUSTOMER_IDS =
			"ManagedDocumentDeviceGroupRel" +
					".delete_devicegroup_rel_by_customer_ids";

    @EmbeddedId
    private ManagedDocumentDeviceGroupRelPK id;

	public ManagedDocumentDeviceGroupRelPK getId() {
		return id;
	}

	public void setId(ManagedDocumentDeviceGroupRelPK id) {
		this.id = id;
	}

}
