/*
 * Stores one key/value property of a task bundle task revision, keyed by a composite id of
 * property key and task revision id. The revision part of that id comes from the
 * taskBundleTaskRevision association through @MapsId, and the key and id accessors create the
 * embedded id when it is missing. Unlike TaskBundleTaskProperty, it declares no lifecycle
 * callbacks, so its audit fields are not copied from the parent here. Named bulk deletes remove
 * these rows by customer or by task bundle revision.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Revision entity for task bundle task properties.
 * <br>
 * Holds a key/value pair belonging to a task bundle task revision.
 */
@Entity
@Table(name = "taskbundletaskpropertyrevision")
@NamedQueries(
{
  // Filters on the revision part of the id, which holds the TaskBundleTaskRevision id, and reaches
  // the customer through that task revision's bundle revision.
  @NamedQuery(name = TaskBundleTaskPropertyRevision.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM TaskBundleTaskPropertyRevision tbtpr WHERE tbtpr.id.taskBundleTaskRevisionId IN("+
  "SELECT tbr.taskBundleTaskRevisionId FROM TaskBundleTaskRevision tbr WHERE tbr.taskBundleRevision.customer.customerId=:customerId)"),
  @NamedQuery(name = TaskBundleTaskPropertyRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST, query = "DELETE FROM TaskBundleTaskPropertyRevision tbtpr WHERE tbtpr.id.taskBundleTaskRevisionId IN("+
          "SELECT tbr.taskBundleTaskRevisionId FROM TaskBundleTaskRevision tbr WHERE tbr.taskBundleRevision.customer.customerId IN :customerIdList)"),
  @NamedQuery(name = TaskBundleTaskPropertyRevision.NQ_DELETE_TASKBUNDLETASKPROPERTYREVISIONS_BY_REVISIONIDS, query = "DELETE FROM TaskBundleTaskPropertyRevision tbtprRelToDelete " + 
      "WHERE (SELECT tbr.managedObjectRevisionId FROM TaskBundleRevision tbr WHERE tbr.managedObjectRevisionId=tbtprRelToDelete.taskBundleTaskRevision.taskBundleRevision.managedObjectRevisionId) " +
      "IN :param1") 
})
public class TaskBundleTaskPropertyRevision extends  Base {
    private static final long serialVersionUID = 2684262575833526722L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "TaskBundleTaskPropertyRevision.DeleteByCustomerId";
    // Names the delete of every property revision whose bundle revision has an id in the
    // collection param1. For each row, the correlated subquery looks up the
    // managedObjectRevisionId of the bundle revision reached through the task revision. For
    // example, param1 = [3, 8] removes the property rows of all task revisions belonging to bundle
    // revisions 3 and 8.
    public static final String NQ_DELETE_TASKBUNDLETASKPROPERTYREVISIONS_BY_REVISIONIDS = "TaskBundleTaskPropertyRevision.delete_taskbundletaskpropertyrevisions_by_revisionids";
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "TaskBundleTaskPropertyRevision.DeleteByCustomerIdList";

    @EmbeddedId
    private TaskBundleTaskPropertyRevisionPK id;

    @Column(name = "value")
    private String value;

    // Mapped to the taskbundletaskid column, which through @MapsId also holds the task revision
    // part of the embedded key; updatable=false keeps the column out of updates.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "taskbundletaskid", updatable = false)
    @MapsId("taskBundleTaskRevisionId")
    private TaskBundleTaskRevision taskBundleTaskRevision;

    
    public TaskBundleTaskPropertyRevisionPK getId() {
        return id;
    }

    public void setId(TaskBundleTaskPropertyRevisionPK id) {
        this.id = id;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public TaskBundleTaskRevision getTaskBundleTaskRevision() {
        return taskBundleTaskRevision;
    }
    
    public void setTaskBundleTaskRevision(TaskBundleTaskRevision taskBundleTaskRevision) {
        this.taskBundleTaskRevision = taskBundleTaskRevision;
    }
    
    public String getPropertyKey(){
        if (id == null){
            return null;
        }
        else {
            return id.getPropertyKey();
        }
    }
    
    public void setPropertyKey(String propertyKey){
        if (id == null){
            id = new TaskBundleTaskPropertyRevisionPK();
        }
        id.setPropertyKey(propertyKey);
    }
    
    // Returns the task revision id held in the embedded key, or null when no key exists yet.
    public Long getTaskBundleTaskId(){
        if (id == null){
            return null;
        }
        else {
            return id.getTaskBundleTaskRevisionId();
        }
    }
    
    // Stores the argument as the task revision part of the key, creating the key first when
    // needed.
    public void setTaskBundleTaskId(Long taskBundleTaskRevisionId){
        if (id == null){
            id = new TaskBundleTaskPropertyRevisionPK();
        }
        id.setTaskBundleTaskRevisionId(taskBundleTaskRevisionId);
    }
    
    // After the id and the value, prints the nested task revision through its own toString,
    // skipping any null part.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaskBundleTaskProperty [");
        if (id != null) {
            builder.append("id=");
            builder.append(id);
            builder.append(", ");
        }
        if (value != null) {
            builder.append("value=");
            builder.append(value);
            builder.append(", ");
        }
        if (taskBundleTaskRevision != null) {
            builder.append("taskBundleTaskRevision=");
            builder.append(taskBundleTaskRevision);
        }
        builder.append("]");
        return builder.toString();
    }
}
