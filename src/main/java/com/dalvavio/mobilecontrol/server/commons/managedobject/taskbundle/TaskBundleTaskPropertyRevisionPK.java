/*
 * Composite primary key for a task property revision, made of the property key and the id of the
 * task revision that owns it. It is embedded in the owning entity and compared by value. equals
 * and hashCode both cover the two fields and accept nulls, so keys stay consistent when used in
 * hash-based collections or as persistence identity.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Embeddable
public class TaskBundleTaskPropertyRevisionPK implements Serializable {

    private static final long serialVersionUID = 8071240289105056525L;
    
    /**
     * Required key of at most 255 characters; bean validation rejects null or longer values before
     * they reach the database.
     */
    @Column(name = "propertykey", nullable = false)
    @NotNull
    @Size(max = 255)
    private String propertyKey;

    @Column(name = "taskbundletaskrevisionid")
    private Long taskBundleTaskRevisionId;

    public String getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(final String propertyKey) {
        this.propertyKey = propertyKey;
    }

    public Long getTaskBundleTaskRevisionId() {
        return taskBundleTaskRevisionId;
    }

    public void setTaskBundleTaskRevisionId(final Long taskBundleTaskRevisionId) {
        this.taskBundleTaskRevisionId = taskBundleTaskRevisionId;
    }

    /**
     * Combines both fields with the usual 31-multiplier scheme, counting a null field as 0; with
     * both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.propertyKey == null) ? 0 : this.propertyKey.hashCode());
        result = prime * result + ((this.taskBundleTaskRevisionId == null) ? 0 : this.taskBundleTaskRevisionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass is never equal to a
        // plain key.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final TaskBundleTaskPropertyRevisionPK other = (TaskBundleTaskPropertyRevisionPK) obj;
        if (this.propertyKey == null) {
            if (other.propertyKey != null) {
                return false;
            }
        } else if (!this.propertyKey.equals(other.propertyKey)) {
            return false;
        }
        if (this.taskBundleTaskRevisionId == null) {
            if (other.taskBundleTaskRevisionId != null) {
                return false;
            }
        } else if (!this.taskBundleTaskRevisionId.equals(other.taskBundleTaskRevisionId)) {
            return false;
        }
        return true;
    }

    /**
     * Leaves out null fields; with only the key set, for example "a", the output is
     * "TaskBundleTaskPropertyPK [propertyKey=a, ]".
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("TaskBundleTaskPropertyPK [");
        if (this.propertyKey != null) {
            builder.append("propertyKey=");
            builder.append(this.propertyKey);
            builder.append(", ");
        }
        if (this.taskBundleTaskRevisionId != null) {
            builder.append("taskBundleTaskRevisionId=");
            builder.append(this.taskBundleTaskRevisionId);
        }
        builder.append("]");
        return builder.toString();
    }
}
