/*
 * Maps a managed document as a subtype of ManagedObject, with its own columns in the
 * manageddocument table: a category, a linked MdmFile, three nullable dlp flags and a lazily
 * loaded set of assigned device groups. The named queries declared here are looked up through the
 * NQ_ constants, mostly by ManagedDocumentDAO, and take their inputs as param1, param2 and so on,
 * so callers must bind each value under the name the query text expects. Customer scoping comes in
 * two forms: some queries filter through a ManagedObjectCustomerRel subquery, others join the
 * assignedCustomers collection.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * Rows of this subtype carry discriminator value 5 in the inheritance mapping of ManagedObject.
 */
@Entity
@Table(name = "manageddocument")
@DiscriminatorValue(value = "5")
@NamedQueries({
								// Parameter layout of the queries below: SELECT_ALL_FOR_CUSTOMER
								// and SELECT_ALL_CATEGORY_FOR_CUSTOMER take a customer id as
								// param1; GET takes the document id as param1 and the customer id
								// as param2; GET_BY_NAME takes the name as param1 and the customer
								// id as param2; the device group queries take a DeviceGroup
								// entity, matched with MEMBER OF against assignedDeviceGroups and
								// not scoped to a customer. The queries over assignedCustomers
								// take the customer id as param1.
								@NamedQuery(name = ManagedDocument.NQ_SELECT_ALL_FOR_CUSTOMER,
										query = "Select this from ManagedDocument this where " +
												"this.managedObjectId in (" +
												"Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel" +
												".id" +
												".customerID=:param1) order by this.name"),
								@NamedQuery(name = ManagedDocument.NQ_GET,
										query = "SELECT this from ManagedDocument this where " +
												"this.managedObjectId=:param1 " +
												"and " +
												"this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel" +
												".id" +
												".customerID=:param2)"),
								@NamedQuery(name = ManagedDocument.NQ_GET_BY_NAME_AND_DEVICE_GROUP,
										query = "Select this from ManagedDocument this where this.name=:param1 and " +
												":param2 member of this.assignedDeviceGroups"),
								@NamedQuery(name = ManagedDocument.NQ_SELECT_ALL_CATEGORY_FOR_CUSTOMER,
										query = "Select distinct(this.category) from ManagedDocument this where this" +
												".managedObjectId in (" +
												"Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel" +
												".id" +
												".customerID=:param1)" +
												" and this.category is not null order by this.category"),
								@NamedQuery(name = ManagedDocument.NQ_SELECT_ALL_FOR_DEVICE_GROUP,
										query = "Select this from ManagedDocument this where :param1 member of this.assignedDeviceGroups"),
								@NamedQuery(name = ManagedDocument.NQ_GET_BY_NAME,
										query = "Select this from ManagedDocument this where " +
												"this.name=:param1 " +
												"and " +
												"this.managedObjectId in (" +
												"Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel" +
												".id" +
												".customerID=:param2)"),
								@NamedQuery(name = ManagedDocument.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST,
										query = "DELETE FROM ManagedDocument mo WHERE mo.customer.customerId IN :customerIdList"),

								@NamedQuery(name = ManagedDocument.NQ_SELECT_ID_NAME_BY_ASSIGNEDCUSTOMERS,
										query = "SELECT DISTINCT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(md.managedObjectId, md.name) FROM ManagedDocument md " +
												"LEFT JOIN md.assignedCustomers ac WHERE ac.customerId=:param1 ORDER BY md.name"),
								@NamedQuery(name = ManagedDocument.NQ_SELECT_NAME_BY_ASSIGNEDCUSTOMERS,
										query = "SELECT DISTINCT md.name FROM ManagedDocument md " +
												"LEFT JOIN md.assignedCustomers ac WHERE ac.customerId=:param1"),
								@NamedQuery(name = ManagedDocument.NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_NAMES,
										query = "SELECT DISTINCT new com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO(md.name, md.customer.customerId) FROM ManagedDocument md " +
												"LEFT JOIN md.assignedCustomers ac WHERE ac.customerId=:param1 " +
												"AND md.name IN :param2"),
								@NamedQuery(name = ManagedDocument.NQ_COUNT_BY_ASSIGNEDCUSTOMERS,
										query = "SELECT COUNT(md) FROM ManagedDocument md " +
												"LEFT JOIN md.assignedCustomers ac WHERE ac.customerId=:param1"),

								@NamedQuery(name = ManagedDocument.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_EXIST,
										query = "SELECT DISTINCT md FROM ManagedDocument md " +
												"LEFT JOIN md.assignedCustomers ac " +
												"LEFT JOIN FETCH md.managedObjectProperties p " +
												"WHERE ac.customerId=:param1 " +
												"AND EXISTS (SELECT prop.id.propertyKey FROM ManagedObjectProperty prop WHERE " +
												"prop.managedObject=md AND prop.id.propertyKey=:param2)"),

								@NamedQuery(name = ManagedDocument.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_AND_VALUE,
										query = "SELECT DISTINCT md FROM ManagedDocument md " +
												"LEFT JOIN md.assignedCustomers ac " +
												"LEFT JOIN md.managedObjectProperties prop " +
												"WHERE ac.customerId=:param1 " +
												"AND prop.id.propertyKey=:param2 " +
												"AND prop.value=:param3")
})
public class ManagedDocument extends ManagedObject {


	// Each constant is used both as the name attribute above and by the DAO, so the two always
	// stay in sync; a rename still changes the query name for every caller.
	public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "ManagedDocument" +
			".select_all_for_customer";
	public static final String NQ_SELECT_ALL_CATEGORY_FOR_CUSTOMER = "ManagedDocument" +
			".select_all_category_for_customer";
	// The query's param1 is a DeviceGroup entity, not an id.
	public static final String NQ_SELECT_ALL_FOR_DEVICE_GROUP = "ManagedDocument.select_all_for_group";
	public static final String NQ_GET = "ManagedDocument.get";
	// Matches on name and device group only, so documents with the same name under other customers
	// can also match if assigned to that group.
	public static final String NQ_GET_BY_NAME_AND_DEVICE_GROUP = "ManagedDocument" +
			".get_by_name_and_group";
	// ManagedDocumentDAO.listByName runs this query, and save uses it for the per-customer name
	// check.
	public static final String NQ_GET_BY_NAME = "ManagedDocument.get_by_name";

	// Runs as a JPQL bulk delete, which skips entity cascades and does not update entities already
	// loaded in the persistence context.
	public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST =
			"ManagedDocument.deleteByCustomerIdList";

	public static final String NQ_SELECT_ID_NAME_BY_ASSIGNEDCUSTOMERS = "ManagedDocument" +
			".select_id_name_by_customer_id";
	public static final String NQ_SELECT_NAME_BY_ASSIGNEDCUSTOMERS = "ManagedDocument" +
			".select_name_by_customer_id";
	// Returns the name and owning customer id of each document that is assigned to customer param1
	// and whose name is in list param2; the DAO returns early on an empty list so this never runs
	// with an empty IN list.
	public static final String NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_NAMES =
			"ManagedDocument" +
					".select_name_customerid_by_assignedcustomers_and_names";
	public static final String NQ_COUNT_BY_ASSIGNEDCUSTOMERS = "ManagedDocument" +
			".count_by_assignedcustomers";
	// The fetch join loads each document's properties eagerly, and DISTINCT collapses the repeated
	// root rows that join produces; the EXISTS clause keeps only documents that have property key
	// param2.
	public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_EXIST =
			"ManagedDocument." +
					"select_by_propertykey_exist";

	// The DAO reads this with getSingleResult, so at most one document should match a given
	// customer, key and value.
	public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_AND_VALUE =
			"ManagedDocument" +
					".select_by_assignedcustomers_and_propertykey_and_value";

	private static final long serialVersionUID = 1799427488617362370L;

	// Optional; values longer than 255 characters fail bean validation, and null categories are
	// left out of the distinct category list.
	@Column(name = "category", nullable = true)
	@Size(max = 255)
	private String category;

	// Cascades persist, merge, detach and refresh but not remove, so deleting a document does not
	// delete its MdmFile through this mapping.
	@OneToOne(cascade = {CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE,
			CascadeType
					.REFRESH}, targetEntity = MdmFile.class)
	private MdmFile mdmFile;
	// The dlp flags are nullable Booleans: null means no value was stored, and toString skips any
	// flag that is null.
	@Column(name = "dlptakeoffline")
	private Boolean dlpTakeOffline;
	@Column(name = "dlpshare")
	private Boolean dlpShare;
	@Column(name = "dlpcopycontent")
	private Boolean dlpCopyContent;

	// Backed by the manageddocdevicegrouprel join table, which ManagedDocumentDeviceGroupRel also
	// maps as an entity so it can be cleared in bulk; being lazy, the set must be read while the
	// entity is still managed.
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(
			name = "manageddocdevicegrouprel",
			joinColumns = @JoinColumn(name = "managedobjectid", referencedColumnName =
					"managedobjectid"),
			inverseJoinColumns = @JoinColumn(name = "devicegroupid", referencedColumnName =
					"devicegroupid"))
	protected Set<DeviceGroup> assignedDeviceGroups;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public MdmFile getMdmFile() {
		return mdmFile;
	}

	public void setMdmFile(MdmFile mdmFile) {
		this.mdmFile = mdmFile;
	}

	public Boolean getDlpTakeOffline() {
		return dlpTakeOffline;
	}

	public void setDlpTakeOffline(Boolean dlpTakeOffline) {
		this.dlpTakeOffline = dlpTakeOffline;
	}

	public Boolean getDlpShare() {
		return dlpShare;
	}

	public void setDlpShare(Boolean dlpShare) {
		this.dlpShare = dlpShare;
	}

	public Boolean getDlpCopyContent() {
		return dlpCopyContent;
	}

	public void setDlpCopyContent(Boolean dlpCopyContent) {
		this.dlpCopyContent = dlpCopyContent;
	}

	// Returns the field itself, so changes to the set on a managed entity are written to the join
	// table.
	public Set<DeviceGroup> getAssignedDeviceGroups() {
		return assignedDeviceGroups;
	}

	public void setAssignedDeviceGroups(Set<DeviceGroup> assignedDeviceGroups) {
		this.assignedDeviceGroups = assignedDeviceGroups;
	}

	// Appends only non-null fields after the superclass text; for example, with category "HR" and
	// dlpCopyContent true and the other flags null, the output is "ManagedDocument [" + super text
	// + "category=HR, dlpCopyContent=true]".
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ManagedDocument [");
		builder.append(super.toString());
		if (category != null) {
			builder.append("category=");
			builder.append(category);
			builder.append(", ");
		}
		if (dlpTakeOffline != null) {
			builder.append("dlpTakeOffline=");
			builder.append(dlpTakeOffline);
			builder.append(", ");
		}
		if (dlpShare != null) {
			builder.append("dlpShare=");
			builder.append(dlpShare);
			builder.append(", ");
		}
		if (dlpCopyContent != null) {
			builder.append("dlpCopyContent=");
			builder.append(dlpCopyContent);
		}
		builder.append("]");
		return builder.toString();
	}

}
