/*
 * Stores one key/value property of a TaskBundleTask, identified by a composite key made of the
 * property key and the owning task id. The task part of that key is derived from the
 * taskBundleTask association through @MapsId. The key part is set through setPropertyKey, which
 * creates the embedded id when it is missing. Lifecycle callbacks copy the audit user from the
 * owning task, which took it from its bundle.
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
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * Entity for task bundle task properties.
 * <br>
 * Holds a key/value pair belonging to a task bundle task.
 */
@Entity
@Table(name = "taskbundletaskproperty")
@NamedQueries(
{
  // Matches properties through task, then bundle, then customer. Being bulk JPQL, these deletes
  // run without callbacks and do not change property maps already loaded into the persistence
  // context.
  @NamedQuery(name = TaskBundleTaskProperty.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM TaskBundleTaskProperty tbtp WHERE tbtp.taskBundleTask.taskBundleTaskId IN("+
  "SELECT tbt.taskBundleTaskId FROM TaskBundleTask tbt WHERE tbt.taskBundle.customer.customerId=:customerId)"),
  @NamedQuery(name = TaskBundleTaskProperty.NQ_DELETE_BY_CUSTOMER_ID_LIST , query = "DELETE FROM TaskBundleTaskProperty tbtp WHERE tbtp.taskBundleTask.taskBundleTaskId IN("+
          "SELECT tbt.taskBundleTaskId FROM TaskBundleTask tbt WHERE tbt.taskBundle.customer.customerId IN :customerIdList)")
})
public class TaskBundleTaskProperty extends  Base {
    private static final long serialVersionUID = 3243505997741388716L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "TaskBundleTaskProperty.DeleteByCustomerId";
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "TaskBundleTaskProperty.DeleteByCustomerIdList";

    @EmbeddedId
    private TaskBundleTaskPropertyPK id;

    @Column(name = "value")
    private String value;

    // Shares the taskbundletaskid column with the embedded id; updatable=false keeps that column
    // out of UPDATE statements, so changing this reference later is not written.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "taskbundletaskid", updatable = false)
    @MapsId("taskBundleTaskId")
    private TaskBundleTask taskBundleTask;

    
    public TaskBundleTaskPropertyPK getId() {
        return id;
    }

    public void setId(TaskBundleTaskPropertyPK id) {
        this.id = id;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public TaskBundleTask getTaskBundleTask() {
        return taskBundleTask;
    }
    
    public void setTaskBundleTask(TaskBundleTask taskBundleTask) {
        this.taskBundleTask = taskBundleTask;
    }
    
    public String getPropertyKey(){
        if (id == null){
            return null;
        }
        else {
            return id.getPropertyKey();
        }
    }
    
    // Creates the embedded id when it is absent, so the key and the task id can be set in either
    // order; an earlier key is overwritten.
    public void setPropertyKey(String propertyKey){
        if (id == null){
            id = new TaskBundleTaskPropertyPK();
        }
        id.setPropertyKey(propertyKey);
    }
    
    public Long getTaskBundleTaskId(){
        if (id == null){
            return null;
        }
        else {
            return id.getTaskBundleTaskId();
        }
    }
    
    // Sets the task part directly. With @MapsId the provider fills it from taskBundleTask at
    // persist, which is why TaskBundleTask.setProperty never calls this.
    public void setTaskBundleTaskId(Long taskBundleTaskId){
        if (id == null){
            id = new TaskBundleTaskPropertyPK();
        }
        id.setTaskBundleTaskId(taskBundleTaskId);
    }
    
    // Requires taskBundleTask to be set. Any updatedBy the caller assigned, such as the modifier
    // in TaskBundleTask.setProperty, is replaced with the task's updatedBy, or with its insertedBy
    // when that is null.
    @PreRemove
    @PreUpdate
    public void preUpdateTaskBundleTaskProperty (){
        if (taskBundleTask.getUpdatedBy() != null){
            this.updatedBy = taskBundleTask.getUpdatedBy();
        }
        else{
            this.updatedBy = taskBundleTask.getInsertedBy();
        }
    }
    
    // Replaces insertedBy in the same way, so the modifier given when the property was created is
    // not the value that gets stored.
    @PrePersist
    public void prePersistTaskBundleTaskProperty (){
        if (taskBundleTask.getUpdatedBy() != null){
            this.insertedBy = taskBundleTask.getUpdatedBy();
        }
        else{
            this.insertedBy = taskBundleTask.getInsertedBy();
        }
    }


    // Prints the whole owning task through its toString, which lists only ids, so the output does
    // not loop back to the properties.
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
        if (taskBundleTask != null) {
            builder.append("taskBundleTask=");
            builder.append(taskBundleTask);
        }
        builder.append("]");
        return builder.toString();
    }
}
