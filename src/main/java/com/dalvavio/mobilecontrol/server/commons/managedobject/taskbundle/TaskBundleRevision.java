/*
 * Holds an archived snapshot of a TaskBundle in table taskbundlerevision, with copies of its
 * platform, compliance flag and tasks. The copying constructor takes the live bundle and a
 * modifier name and passes the inherited part to ManagedObjectRevision. It then turns each
 * TaskBundleTask into a TaskBundleTaskRevision linked back to this revision. Task copies cascade
 * with their parent and are removed as orphans, and a bulk query deletes every revision owned by a
 * set of customers.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * Represents a bundle of task objects. This is for archiving.
 */
@Entity
@Table(name = "taskbundlerevision")
@DiscriminatorValue("4")
@NamedQueries(@NamedQuery(name = TaskBundleRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
    query = "DELETE FROM TaskBundleRevision mo " +
        "WHERE mo.customer.customerId IN :customerIdList"))
public class TaskBundleRevision extends ManagedObjectRevision {
    private static final long serialVersionUID = -7150271975942682479L;
    /**
     * This is a bulk JPQL delete of revisions owned by any customer in customerIdList. Like any
     * JPA bulk delete, it does not cascade to the task revision rows.
     */
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "TaskBundleRevision.deleteByCustomerIdList";

    /**
     * Task copies load eagerly with each revision. TaskBundleTaskRevision.taskBundleRevision holds
     * the link, which is why the constructor sets it on each copy.
     */
    @OneToMany(fetch = FetchType.EAGER, orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "taskBundleRevision")
    @OrderBy(value = "position")
    private Set<TaskBundleTaskRevision> taskBundleTaskRevisions;

    @Basic
    @Column(name = "usableascomplianceaction", nullable = false)
    private Boolean usableAsComplianceAction;

    @Basic
    @Column(name = "platform", nullable = false)
    private OsPlatform platform;

    /**
     * Default constructor for internal usage.
     */
    public TaskBundleRevision() {

    }

    /**
     * Constructs a new revision from a source TaskBundle.
     *
     * @param source the TaskBundle for the revision
     * @param modifier who created the revision.
     */
    public TaskBundleRevision(final TaskBundle source, final String modifier) {
        super(source);

        // Boolean and enum values are immutable, so they can be shared with the source. Both
        // columns are non-null, so the source must have them set.
        usableAsComplianceAction = source.getUsableAsComplianceAction();
        platform = source.getPlatform();

        /* initialize other collections */
        if (source.takeTaskBundleTasksList() != null) {
            // takeTaskBundleTasksList never returns null, so this set is always created, empty for
            // a bundle without tasks. The call also gives the source an empty list if it had none,
            // and it loads the source's lazy tasks, so the source must still be attached to an
            // open session.
            taskBundleTaskRevisions = new HashSet<>();
            for(final TaskBundleTask bundleTask : source.takeTaskBundleTasksList()) {
                TaskBundleTaskRevision revision = new TaskBundleTaskRevision(bundleTask);
                revision.setTaskBundleRevision(this);
                // The modifier name is used only here, on each task copy.
                revision.setInsertedBy(modifier);
                // A freshly built revision keeps its task copies in a HashSet, so their iteration
                // order does not follow position.
                taskBundleTaskRevisions.add(revision);
            }
        }
    }

    /**
     * @return the taskBundleTaskRevisions
     */
    public Set<TaskBundleTaskRevision> getTaskBundleTaskRevisions() {
        return taskBundleTaskRevisions;
    }

    /**
     * @param taskBundleTaskRevisions the taskBundleTaskRevisions to set
     */
    public void setTaskBundleTaskRevisions(Set<TaskBundleTaskRevision> taskBundleTaskRevisions) {
        this.taskBundleTaskRevisions = taskBundleTaskRevisions;
    }

    /**
     * @return the usableAsComplianceAction
     */
    public Boolean getUsableAsComplianceAction() {
        return usableAsComplianceAction;
    }

    /**
     * @param usableAsComplianceAction the usableAsComplianceAction to set
     */
    public void setUsableAsComplianceAction(Boolean usableAsComplianceAction) {
        this.usableAsComplianceAction = usableAsComplianceAction;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaskBundleRevision [");
        builder.append(super.toString());
        // Prints every task revision through the set's own toString.
        if (taskBundleTaskRevisions != null) {
            builder.append("taskBundleTaskRevisions=");
            builder.append(taskBundleTaskRevisions);
            builder.append(", ");
        }
        if (usableAsComplianceAction != null) {
            builder.append("usableAsComplianceAction=");
            builder.append(usableAsComplianceAction);
        }
        if (platform != null) {
            builder.append("platform=");
            builder.append(platform);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * @return the platform
     */
    public OsPlatform getPlatform() {
        return platform;
    }

    /**
     * @param platform the platform to set
     */
    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    @Override
    public OsPlatform getOsPlatform() {
        return platform;
    }

}
