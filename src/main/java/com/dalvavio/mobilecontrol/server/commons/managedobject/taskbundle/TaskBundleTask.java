/*
 * Persists one positioned step of a task bundle. Each step has a required parent TaskBundle, an
 * optional ManagedObject, a transition type and a map of key/value TaskBundleTaskProperty rows
 * keyed by property key. Callers read and write properties through setProperty and
 * getPropertyValue, and the map is created on the first write. Lifecycle callbacks copy the audit
 * user from the parent bundle onto the task, and the property entities copy it from the task, so a
 * bundle's updatedBy or insertedBy passes down both levels on flush. Named bulk queries delete,
 * relink and count tasks for one customer through the owning bundle.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.util.Date;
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
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;

/**
 * Entity for task bundle task.
 * <br>
 * A task bundle task may reference a managed object and carries a map of key/value properties.
 */
@Entity
@Table(name = "taskbundletask")
@NamedQueries(
{
  // Bulk JPQL deletes skip cascades, orphanRemoval and lifecycle callbacks, so this query does not
  // remove the property rows of these tasks; TaskBundleTaskProperty declares matching
  // delete-by-customer queries for them. Tasks are matched through the subquery on their bundle's
  // customer, not through a customer column of their own.
  @NamedQuery(name = TaskBundleTask.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM TaskBundleTask tbt where tbt.taskBundle.managedObjectId IN(" +
  "SELECT tb.managedObjectId FROM TaskBundle tb WHERE tb.customer.customerId=:customerId)"),
  
  @NamedQuery(name = TaskBundleTask.NQ_DELETE_BY_CUSTOMER_ID_LIST, query = "DELETE FROM TaskBundleTask tbt where tbt.taskBundle.managedObjectId IN(" +
          "SELECT tb.managedObjectId FROM TaskBundle tb WHERE tb.customer.customerId IN :customerIdList)"),
  @NamedQuery( name= TaskBundleTask.NQ_UPDATE_BY_OWNERCUSTOMER_AND_MANAGEDOBJECTID_SET_MANAGEDOBJECT,
  query = "UPDATE TaskBundleTask tbt SET tbt.managedObject=:param1 WHERE tbt.taskBundle.managedObjectId IN "+
          "(SELECT tb.managedObjectId FROM TaskBundle tb WHERE tb.customer.customerId=:param2) " +
          "AND tbt.managedObject.managedObjectId=:param3"),
  @NamedQuery( name= TaskBundleTask.NQ_COUNT_BY_OWNERCUSTOMER_AND_MANAGEDOBJECTIDS,
          query = "SELECT COUNT(tbt) FROM TaskBundleTask tbt WHERE tbt.taskBundle.managedObjectId IN "+
                  "(SELECT tb.managedObjectId FROM TaskBundle tb WHERE tb.customer.customerId=:param1) " +
                  "AND tbt.managedObject.managedObjectId IN :param2")
  
})
public class TaskBundleTask extends Base {

    private static final long serialVersionUID = 4515886894289675843L;

	public static final String NQ_DELETE_BY_CUSTOMER_ID = "TaskBundleTask.DeleteByCustomerId";
	public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "TaskBundleTask.DeleteByCustomerIdList";
	// Names the bulk update that takes every task of the customer given as param2 whose managed
	// object has id param3 and points it at the managed object passed as param1. For example,
	// param3=10 with object 11 as param1 moves all of that customer's tasks from object 10 to
	// object 11. Tasks in other customers' bundles and tasks with no managed object are left as
	// they are.
	public static final String NQ_UPDATE_BY_OWNERCUSTOMER_AND_MANAGEDOBJECTID_SET_MANAGEDOBJECT = "TaskBundleTask.update_by_ownercustomer_and_managedobjectid_set_managedobject";
	// Names the count of the tasks of customer param1 whose managed object id is in the collection
	// param2; a task without a managed object never matches the IN test.
	public static final String NQ_COUNT_BY_OWNERCUSTOMER_AND_MANAGEDOBJECTIDS = "TaskBundleTask.count_by_ownercustomer_and_managedobjectids";
	
    // The database generates this on insert, so it stays null until the entity is flushed;
    // TaskBundleTaskProperty derives the task part of its key from this value through @MapsId.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "taskbundletaskid")
    private Long taskBundleTaskId;

    @Column(name ="name")
    @SmcName
    @Size(max = 255)
    private String name;

    // Sort key used by TaskBundleTaskComparator, which calls compareTo on it directly, so it must
    // be non-null for any task being sorted.
    @Column(name ="position", nullable = false)
    private java.lang.Integer position;

    @Basic
    @Column(name ="transitiontype", nullable = false)
    private TransitionType transitionType;

    // Optional link; null means the step targets no managed object, and the named update and count
    // queries then never match the task.
    @ManyToOne(fetch = FetchType.EAGER , targetEntity = ManagedObject.class, optional = true)
    @JoinColumn(name = "managedobjectid", nullable = true)
    private ManagedObject managedObject;

    @ManyToOne(fetch = FetchType.EAGER, targetEntity = TaskBundle.class)
    @JoinColumn(name = "taskbundleid", nullable = false)
    private TaskBundle taskBundle;

    // Keyed by the propertykey column, so each map key should equal the key inside its property's
    // id. With cascade ALL and orphanRemoval, adding an entry persists that row and removing one
    // deletes it on flush. The field stays null until setProperty or the setter supplies a map.
    @OneToMany(fetch = FetchType.EAGER,
               orphanRemoval = true,
               cascade = CascadeType.ALL,
               mappedBy = "taskBundleTask")
    @MapKeyColumn(name = "propertykey")
    @BatchSize(size = 20)
    private Map <String , TaskBundleTaskProperty> taskBundleTaskProperties;


    // Updates the entry for propKey in place when it exists; otherwise it creates a new entry and
    // links it to this task, so calling twice with the same key still leaves one entry. Only the
    // update path stamps a date. The modifier written here is replaced on flush: the property's
    // PrePersist or PreUpdate callback overwrites insertedBy or updatedBy with the task's own
    // audit user.
    @Transient
    public void setProperty (String propKey, String propValue, String modifier){
        if (taskBundleTaskProperties == null){
            taskBundleTaskProperties = new HashMap<String, TaskBundleTaskProperty>();
        }
        TaskBundleTaskProperty prop = taskBundleTaskProperties.get(propKey);
        if (prop != null){
            prop.setValue(propValue);
            prop.setUpdatedBy(modifier);
            prop.setUpdateDate(new Date());
        }
        else{
            // The task part of the id is not set here; @MapsId derives it from the task reference
            // when the property is persisted.
            prop = new TaskBundleTaskProperty();
            prop.setTaskBundleTask(this);
            prop.setValue(propValue);
            prop.setPropertyKey(propKey);
            prop.setInsertedBy(modifier);
            taskBundleTaskProperties.put(propKey, prop);

        }
    }

    // Returns null when no map exists yet, when the key is absent, or when the stored value is
    // itself null, so callers cannot tell these cases apart.
    @Transient
    public String getPropertyValue(String propKey){
        if (taskBundleTaskProperties == null){
            return null;
        }

        TaskBundleTaskProperty prop = taskBundleTaskProperties.get(propKey);
        if (prop == null){
            return null;
        }
        return prop.getValue();
    }

    // Runs before update and before removal; taskBundle must be set, or the call throws
    // NullPointerException. The bundle's updatedBy is used when present and its insertedBy
    // otherwise, so a bundle created by user A and never updated marks the task as updated by A.
    @PreRemove
    @PreUpdate
    public void preUpdateTaskBundleTask (){
        if (taskBundle.getUpdatedBy() != null){
            this.updatedBy = taskBundle.getUpdatedBy();
        }
        else{
            this.updatedBy = taskBundle.getInsertedBy();
        }
    }

    // Uses the same fallback as the update callback but fills insertedBy, so a task added to a
    // bundle that was already edited is recorded as inserted by the bundle's last updater.
    @PrePersist
    public void prePersistTaskBundleTask (){
        if (taskBundle.getUpdatedBy() != null){
            this.insertedBy = taskBundle.getUpdatedBy();
        }
        else{
            this.insertedBy = taskBundle.getInsertedBy();
        }
    }
	

    public Long getTaskBundleTaskId() {
        return taskBundleTaskId;
    }

    public void setTaskBundleTaskId(Long taskBundleTaskId) {
        this.taskBundleTaskId = taskBundleTaskId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public java.lang.Integer getPosition() {
        return position;
    }

    public void setPosition(java.lang.Integer position) {
        this.position = position;
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    public ManagedObject getManagedObject() {
        return managedObject;
    }

    public void setManagedObject(ManagedObject managedObject) {
        this.managedObject = managedObject;
    }

    public TaskBundle getTaskBundle() {
        return taskBundle;
    }

    public void setTaskBundle(TaskBundle taskBundle) {
        this.taskBundle = taskBundle;
    }

    public Map<String, TaskBundleTaskProperty> getTaskBundleTaskProperties() {
        return taskBundleTaskProperties;
    }

    public void setTaskBundleTaskProperties(Map<String, TaskBundleTaskProperty> taskBundleTaskProperties) {
        this.taskBundleTaskProperties = taskBundleTaskProperties;
    }

    // Prints only the ids of related entities and leaves out the properties map. Logging a task
    // therefore does not walk the eagerly loaded graph or loop back through
    // TaskBundleTaskProperty.toString. Null fields are skipped; for example id 7, position 2 and
    // bundle 40 give "TaskBundleTask [taskBundleTaskId=7, position=2, taskBundleId=40]".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaskBundleTask [");
        if (taskBundleTaskId != null) {
            builder.append("taskBundleTaskId=");
            builder.append(taskBundleTaskId);
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            // The name goes through AdditionalStringUtils before it is appended instead of being
            // printed as stored.
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (position != null) {
            builder.append("position=");
            builder.append(position);
            builder.append(", ");
        }
        if (transitionType != null) {
            builder.append("transitionType=");
            builder.append(transitionType);
            builder.append(", ");
        }
        if (managedObject != null) {
            builder.append("managedObjectId=");
            builder.append(managedObject.getManagedObjectId());
            builder.append(", ");
        }
        if (taskBundle != null) {
            builder.append("taskBundleId=");
            builder.append(taskBundle.getManagedObjectId());
        }
        builder.append("]");
        return builder.toString();
    }
}
