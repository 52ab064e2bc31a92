/*
 * Composite primary key of a task bundle task property: the property key plus the id of the owning
 * task. Equality and hashing cover both fields and handle nulls, so two keys match only when both
 * parts match, which the persistence context relies on to find a property it has already loaded.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Primary Key of an entry in the taskbundletaskproperty table
 */
@Embeddable
public class TaskBundleTaskPropertyPK implements Serializable{

    private static final long serialVersionUID = 8854807747461812127L;


    /**
     * Required and at most 255 characters; the same string serves as the key in TaskBundleTask's
     * property map.
     */
    @Column(name ="propertykey" , nullable = false)
    @NotNull
    @Size(max = 255)
    private String propertyKey;

    @Column(name ="taskbundletaskid")
    private Long taskBundleTaskId;

    public String getPropertyKey() {
        return this.propertyKey;
    }


    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }


    public Long getTaskBundleTaskId() {
        return this.taskBundleTaskId;
    }


    public void setTaskBundleTaskId(Long taskBundleTaskId) {
        this.taskBundleTaskId = taskBundleTaskId;
    }

    /**
     * Combines both fields with multiplier 31, counting a null field as 0; for example key "a"
     * (hash 97) and id 5 give 31*1+97=128, then 31*128+5=3973.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + (propertyKey == null ? 0 : propertyKey.hashCode());
        result = prime * result + (taskBundleTaskId == null ? 0 : taskBundleTaskId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        TaskBundleTaskPropertyPK other = (TaskBundleTaskPropertyPK) obj;
        if (propertyKey == null) {
            if (other.propertyKey != null) {
                return false;
            }
        }
        else if (!propertyKey.equals(other.propertyKey)) {
            return false;
        }
        if (taskBundleTaskId == null) {
            if (other.taskBundleTaskId != null) {
                return false;
            }
        }
        else if (!taskBundleTaskId.equals(other.taskBundleTaskId)) {
            return false;
        }
        return true;
    }

    /**
     * Null parts are left out of the printed text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaskBundleTaskPropertyPK [");
        if (propertyKey != null) {
            builder.append("propertyKey=");
            builder.append(propertyKey);
            builder.append(", ");
        }
        if (taskBundleTaskId != null) {
            builder.append("taskBundleTaskId=");
            builder.append(taskBundleTaskId);
        }
        builder.append("]");
        return builder.toString();
    }
}
