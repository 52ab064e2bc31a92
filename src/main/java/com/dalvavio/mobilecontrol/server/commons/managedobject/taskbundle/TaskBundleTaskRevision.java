/*
 * Persisted snapshot of one task inside a task bundle revision. The copy constructor takes a live
 * TaskBundleTask and copies its name, position and transition type, only the id of its managed
 * object, and each property as a revision property row. Properties live in a map keyed by property
 * key; setProperty adds or updates entries, and cascading plus orphan removal carry map changes
 * into the database. The named queries bulk-delete task revisions by one customer, by a list of
 * customers, or by a set of bundle revision ids given as param1.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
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
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A single task of a task bundle revision
 */
@Entity
@Table(name = "taskbundletaskrevision",
    uniqueConstraints = @UniqueConstraint(columnNames = {"position", "taskbundletaskrevisionid"}))
@NamedQueries({@NamedQuery(name = TaskBundleTaskRevision.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM TaskBundleTaskRevision tbtr "
                        + "WHERE tbtr.taskBundleRevision.managedObjectRevisionId IN"
                        + "(SELECT tbr.managedObjectRevisionId FROM TaskBundleRevision tbr "
                        + "WHERE tbr.customer.customerId=:customerId)"),
    @NamedQuery(name = TaskBundleTaskRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
        query = "DELETE FROM TaskBundleTaskRevision tbtr "
            + "WHERE tbtr.taskBundleRevision.managedObjectRevisionId IN"
            + "(SELECT tbr.managedObjectRevisionId FROM TaskBundleRevision tbr "
            + "WHERE tbr.customer.customerId IN :customerIdList)"),
    @NamedQuery(
    name = TaskBundleTaskRevision.NQ_DELETE_TASKBUNDLEREVISIONS_BY_REVISIONIDS,
    query = "DELETE FROM TaskBundleTaskRevision tbtrRelToDelete "
        + "WHERE tbtrRelToDelete.taskBundleRevision.managedObjectRevisionId IN :param1"
)
})
public class TaskBundleTaskRevision extends Base {
    private static final long serialVersionUID = -940182534720092313L;
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "TaskBundleTaskRevision.DeleteByCustomerId";
    public static final String NQ_DELETE_TASKBUNDLEREVISIONS_BY_REVISIONIDS
        = "TaskBundleTaskRevision.delete_taskbundlerevisions_by_revisionids";

    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "TaskBundleTaskRevision.DeleteByCustomerIdList";

    // Identity generation means this id stays null until the row is inserted, and property rows
    // refer to it through their composite key.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "taskbundletaskrevisionid")
    private Long taskBundleTaskRevisionId;

    @Column(name = "name")
    @Size(max = 255)
    @NotNull
    private String name;

    @Column(name = "position", nullable = false)
    private Integer position;

    /**
     * The transition type for executing this task
     */
    @Basic
    @Column(name = "transitiontype", nullable = false)
    private TransitionType transitionType;

    // Keeps only the managed object's id rather than a relationship, so the snapshot holds no
    // foreign-key link to that object; it is null when the source task had none.
    @Column(name = "managedobjectid", nullable = true)
    private Long managedObjectId;

    // Required parent revision, loaded eagerly with every task revision.
    @ManyToOne(fetch = FetchType.EAGER, targetEntity = TaskBundleRevision.class)
    @JoinColumn(name = "taskbundlerevisionid", nullable = false)
    private TaskBundleRevision taskBundleRevision;

    // Children own the relation through their taskBundleTaskRevision field, and their propertykey
    // column becomes the map key. Removing an entry deletes the row, and every entry is loaded
    // together with the task revision.
    @OneToMany(fetch = FetchType.EAGER, orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "taskBundleTaskRevision")
    @MapKeyColumn(name = "propertykey")
    private Map<String, TaskBundleTaskPropertyRevision> taskBundleTaskProperties;

    // No-argument constructor needed by JPA for instantiation.
    public TaskBundleTaskRevision() {
    }

    // The parent taskBundleRevision is not set here and must be assigned before persisting,
    // because its join column is not nullable. Each copied property is recorded as inserted by the
    // source task's insertedBy user; for example, a task with properties {a=1, b=2} yields two new
    // revision properties carrying that user.
    public TaskBundleTaskRevision(TaskBundleTask task) {
        name = task.getName();
        position = task.getPosition();
        transitionType = task.getTransitionType();

        if(task.getManagedObject() != null) {
            managedObjectId = task.getManagedObject().getManagedObjectId();
        }

        if(task.getTaskBundleTaskProperties() != null) {
            for (Map.Entry<String, TaskBundleTaskProperty> propEntry : task.getTaskBundleTaskProperties().entrySet()) {
                setProperty(propEntry.getKey(), propEntry.getValue().getValue(), task.getInsertedBy());
            }
        }
    }

    @Transient
    public void setProperty(final String propKey, final String propValue, final String modifier) {
       if (taskBundleTaskProperties == null) {
           taskBundleTaskProperties = new HashMap<String, TaskBundleTaskPropertyRevision>();
       }

       TaskBundleTaskPropertyRevision prop = taskBundleTaskProperties.get(propKey);
       if(prop != null) {
           prop.setValue(propValue);
           prop.setUpdatedBy(modifier);
           prop.setUpdateDate(new Date());
       } else {
           prop = new TaskBundleTaskPropertyRevision();
           // The back-reference must be set because the child side owns the mapping; without it,
           // no owner id would be written for the property row.
           prop.setTaskBundleTaskRevision(this);
           prop.setValue(propValue);
           // This key must match the map key used below, since on reload the map is rebuilt from
           // the stored propertykey column.
           prop.setPropertyKey(propKey);
           prop.setInsertedBy(modifier);
           taskBundleTaskProperties.put(propKey, prop);
       }
    }

    @Transient
    public String getPropertyValue(final String propKey) {
        if(taskBundleTaskProperties == null) {
            return null;
        }
        final TaskBundleTaskPropertyRevision prop = taskBundleTaskProperties.get(propKey);
        if(prop == null) {
            return null;
        }
        return prop.getValue();
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(final Integer position) {
        this.position = position;
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(final TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    public TaskBundleRevision getTaskBundleRevision() {
        return taskBundleRevision;
    }

    public void setTaskBundleRevision(final TaskBundleRevision taskBundleRevision) {
        this.taskBundleRevision = taskBundleRevision;
    }

    public Map<String, TaskBundleTaskPropertyRevision> getTaskBundleTaskProperties() {
        return taskBundleTaskProperties;
    }

    public void setTaskBundleTaskProperties(final Map<String, TaskBundleTaskPropertyRevision> taskBundleTaskProperties) {
        this.taskBundleTaskProperties = taskBundleTaskProperties;
    }

    public Long getTaskBundleTaskRevisionId() {
        return taskBundleTaskRevisionId;
    }

    public void setTaskBundleTaskRevisionId(final Long taskBundleTaskRevisionId) {
        this.taskBundleTaskRevisionId = taskBundleTaskRevisionId;
    }

    public Long getManagedObjectId() {
        return managedObjectId;
    }

    public void setManagedObjectId(final Long managedObjectId) {
        this.managedObjectId = managedObjectId;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("TaskBundleTaskRevision [");
        if (taskBundleTaskRevisionId != null) {
            builder.append("taskBundleTaskRevisionId=");
            builder.append(taskBundleTaskRevisionId);
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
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
        if (managedObjectId != null) {
            builder.append("managedObjectId=");
            builder.append(managedObjectId);
            builder.append(", ");
        }
        // Prints only the parent's managed object id, so the parent entity's own fields are not
        // rendered.
        if (taskBundleRevision != null) {
            builder.append("taskBundleRevisionId=");
            builder.append(taskBundleRevision.getManagedObjectId());
        }
        builder.append("]");
        return builder.toString();
    }

}
