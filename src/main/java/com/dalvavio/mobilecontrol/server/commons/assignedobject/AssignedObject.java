/*
 * Maps one assignment of a managed object to a device as a JPA entity, with one active-revision
 * record per component string. Each record lives in a map keyed by component. The map is cascaded
 * and orphan-removed, so records live and die with this entity. setActiveRevision is the path for
 * adding or updating a record: it creates the map and the record on demand and wires the
 * back-reference. The named queries give callers bulk operations over assignments scoped by
 * customer, by managed object, or by id lists.
 */
package com.dalvavio.mobilecontrol.server.commons.assignedobject;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Every named query binds its inputs as :param1, :param2 and :param3. Callers must set them under
 * exactly those names. The IN parameters expect a collection.
 */
@Entity
@Table(name = "assignedobject")
@NamedQueries( {
  // This query walks device, then device group, then customer. It returns one customer id per
  // matching assignment, so the same customer repeats once for each of its devices holding the
  // object.
  @NamedQuery(name = AssignedObject.NQ_SELECT_ALL_CUSTOMERS_WITH_ASSIGNED_PROFILES_IN_DEVICES,
              query = "SELECT this.device.deviceGroup.customer.customerId " +
                      "From AssignedObject this " +
                      "WHERE this.assigned.managedObjectId = :param1"),
  @NamedQuery(name = AssignedObject.NQ_SELECT_ALL_CUSTOMERS_WITH_ASSIGNED_TASKBUNDLES,
              query = "SELECT this.taskBundle.customer.customerId " +
                      "From TaskBundleTask this " +
                      "WHERE this.managedObject.managedObjectId = :param1"),
  @NamedQuery(name = AssignedObject.NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID,
              query = "DELETE FROM AssignedObject this WHERE this.assignedObjectId IN :param1"),
  @NamedQuery(name = AssignedObject.NQ_SELECT_ALL_IDS_BY_CUSTOMERID,
              query = "SELECT this.assignedObjectId FROM AssignedObject this WHERE this.device.deviceGroup.customer.customerId=:param1"),
  @NamedQuery(name = AssignedObject.NQ_SELECT_ALL_IDS_BY_CUSTOMERID_LIST,
              query = "SELECT this.assignedObjectId FROM AssignedObject this WHERE this.device.deviceGroup.customer.customerId IN :param1"),
  @NamedQuery(
    name = AssignedObject.NQ_COUNT_ALL_BY_MANAGED_OBJECT_ID_AND_CUSTOMER_ID,
    query = "SELECT COUNT(this.assignedObjectId) FROM AssignedObject this WHERE this.assigned.managedObjectId = :param1 AND this.assigned.customer.customerId=:param2"),
  @NamedQuery(
    name = AssignedObject.NQ_UPDATE_BY_CUSTOMERID_AND_ASSIGNED,
    query = "UPDATE AssignedObject ao SET ao.assigned.managedObjectId=:param2 WHERE ao.device.deviceId IN (SELECT d.deviceId FROM Device d WHERE d.deviceGroup.customer.customerId=:param1) AND ao.assigned.managedObjectId=:param3"),
  @NamedQuery(
    name = AssignedObject.NQ_COUNT_BY_CUSTOMERID_AND_ASSIGNED,
    query = "SELECT COUNT(ao) FROM AssignedObject ao WHERE ao.device.deviceId IN (SELECT d.deviceId FROM Device d WHERE d.deviceGroup.customer.customerId=:param1"
            +
            ") AND ao.assigned.managedObjectId IN :param2") } )
public class AssignedObject extends Base {


  // The named-query constants below are the lookup keys for the queries declared above. Renaming
  // one changes the name the persistence unit registers.
  private static final long serialVersionUID = -3822623141075102088L;
  public static final String NQ_SELECT_ALL_CUSTOMERS_WITH_ASSIGNED_PROFILES_IN_DEVICES = "AssignedObject.select_all_customers_with_assigned_profiles_in_devices";
  public static final String NQ_SELECT_ALL_CUSTOMERS_WITH_ASSIGNED_TASKBUNDLES = "AssignedObject.select_all_customers_with_assigned_taskbundles";
  public static final String NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID = "AssignedObject.NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID";
  public static final String NQ_SELECT_ALL_IDS_BY_CUSTOMERID = "AssignedObject.NQ_SELECT_ALL_IDS_BY_CUSTOMERID"  ;
  public static final String NQ_SELECT_ALL_IDS_BY_CUSTOMERID_LIST = "AssignedObject.NQ_SELECT_ALL_IDS_BY_CUSTOMERID_LIST";
  public static final String NQ_COUNT_ALL_BY_MANAGED_OBJECT_ID_AND_CUSTOMER_ID = "ManagedObject.NQ_COUNT_ALL_BY_MANAGED_OBJECT_ID_AND_CUSTOMER_ID";
  public static final String NQ_UPDATE_BY_CUSTOMERID_AND_ASSIGNED = "AssignedObject.NQ_UPDATE_BY_CUSTOMERID_AND_ASSIGNED";
  public static final String NQ_COUNT_BY_CUSTOMERID_AND_ASSIGNED = "AssignedObject.NQ_COUNT_BY_CUSTOMERID_AND_ASSIGNED";

  // With IDENTITY generation the database assigns this id on insert. It stays null on a new
  // instance until the entity is persisted and flushed.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "assignedobjectid")
  private Long assignedObjectId;

  // The assignment always belongs to exactly one device, since the column is non-nullable. The
  // device is loaded together with the assignment.
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "deviceid", nullable = false)
  private Device device;
  
  @Basic
  @Column(name = "managedobjecttype", nullable = false)
  protected ManagedObjectType managedObjectType;
  
  // Unlike device, the assigned managed object may be null at the database level.
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "managedobjectid", nullable = true)
  private ManagedObject assigned;

  // The key of each entry is the component string, stored in the "component" column of the child
  // table. Each child row is owned by the field "assignedObject" in ActiveAssignedObject. Removing
  // an entry from this map deletes that row, and persisting or merging this entity cascades to
  // every entry.
  @OneToMany(mappedBy = "assignedObject", fetch = FetchType.EAGER, orphanRemoval = true, cascade = CascadeType.ALL)
  @MapKeyColumn(name = "component")
  private Map<String,ActiveAssignedObject> activeAssignedObjects;
  
  @Transient
  public void setActiveRevision(String component, ManagedObjectRevision activeRevision) {
    // Delegates with NO_ERROR, so using this overload clears any error previously recorded for the
    // component.
    setActiveRevision(component, activeRevision, ActiveAssignedObjectError.NO_ERROR);
  }
  
  @Transient
  public void setActiveRevision(String component, ManagedObjectRevision activeRevision, ActiveAssignedObjectError error) {
    // Starts from null on a fresh instance, so the map is created here on first use instead of
    // failing with a NullPointerException.
    if (activeAssignedObjects == null) {
      activeAssignedObjects = new HashMap<String, ActiveAssignedObject>();
    }
    // At most one record exists per component. Calling again with the same component updates that
    // record, for example replacing revision A with B, rather than adding a second one.
    ActiveAssignedObject active = activeAssignedObjects.get(component);
    if (active == null) {
      active = new ActiveAssignedObject();
      // The back-reference must be set because the child side owns the relationship. Without it
      // the child row would be written with no parent.
      active.setAssignedObject(this);
      active.setComponent(component);
      active.setActive(activeRevision);
      active.setError(error);
      activeAssignedObjects.put(component, active);
    }
    // These two lines also run for an existing record, so both the revision and the error are
    // always overwritten with the given values.
    active.setActive(activeRevision);
    active.setError(error);
  }

  // Returns the live map, so changes made through it are persisted by the cascade. It is null
  // until set or until setActiveRevision first runs.
  public Map<String,ActiveAssignedObject> getActiveAssignedObjects() {
    return activeAssignedObjects;
  }

  public void setActiveAssignedObjects(Map<String,ActiveAssignedObject> activeAssignedObjects) {
    this.activeAssignedObjects = activeAssignedObjects;
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public ManagedObject getAssigned() {
    return assigned;
  }

  public void setAssigned(ManagedObject assigned) {
    this.assigned = assigned;
  }

  public Long getAssignedObjectId() {
    return assignedObjectId;
  }

  public void setAssignedObjectId(Long assignedObjectId) {
    this.assignedObjectId = assignedObjectId;
  }

  public ManagedObjectType getManagedObjectType() {
    return managedObjectType;
  }

  public void setManagedObjectType(ManagedObjectType managedObjectType) {
    this.managedObjectType = managedObjectType;
  }

  /***
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Only non-null parts are appended, and related entities appear only by id or by size. For id
    // 5, device 7 and an empty map, the output starts "AssignedObject [assignedObjectId=5,
    // deviceId=7, activeAssignedObjectsSize=0, " and then super.toString() follows.
    final StringBuilder builder = new StringBuilder();
    builder.append("AssignedObject [");
    if (assignedObjectId != null) {
      builder.append("assignedObjectId=");
      builder.append(assignedObjectId);
      builder.append(", ");
    }
    if (device != null) {
      builder.append("deviceId=");
      builder.append(device.getDeviceId());
      builder.append(", ");
    }
    if (assigned != null) {
      builder.append("assignedManagedObjectId=");
      builder.append(assigned.getManagedObjectId());
      builder.append(", ");
    }
    if (activeAssignedObjects != null) {
      builder.append("activeAssignedObjectsSize=");
      builder.append(activeAssignedObjects.size());
      builder.append(", ");
    }
    if (managedObjectType != null) {
      builder.append("managedObjectType=");
      builder.append(managedObjectType);
      builder.append(", ");
    }

    builder.append(super.toString());
    builder.append("]");
    return builder.toString();
  }

 
}
