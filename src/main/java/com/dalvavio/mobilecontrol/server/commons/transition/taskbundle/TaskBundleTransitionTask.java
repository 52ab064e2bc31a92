/*
 * The join row linking a task bundle to one of its sub transitions at a given position. Its
 * composite key is made of the bundle's transition id and the position. The bundle part comes from
 * the taskBundleTransition reference through @MapsId, and the position is set with setPosition.
 * The associated transition is required and is cascaded, so it is created and removed together
 * with this row. The named queries find or bulk-delete these rows by customer, or delete them by
 * associated transition id.
 */
package com.dalvavio.mobilecontrol.server.commons.transition.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Joins a sub task to its composed task
 */
@Entity
@Table(name="taskbundletransitiontask")
@NamedQueries({
    // Matches on the associated sub transition's id, not on the bundle id.
    @NamedQuery(name = TaskBundleTransitionTask.NQ_DELETE_ALL_BY_TRANSITION_ID_LIST,
        query = "DELETE FROM TaskBundleTransitionTask this where this.associatedTransition.transitionId IN :idList"),

    @NamedQuery(name = TaskBundleTransitionTask.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST,
            query = "DELETE FROM TaskBundleTransitionTask this where this.id.taskBundleTransitionId IN " +
                    "(SELECT t.transitionId FROM TaskBundleTransition t WHERE t.customer.customerId IN :idList)"),

    @NamedQuery(name = TaskBundleTransitionTask.NQ_FIND_ALL_BY_CUSTOMER_ID_LIST,
        query = "SELECT this FROM TaskBundleTransitionTask this where this.id.taskBundleTransitionId IN " +
                "(SELECT t.transitionId FROM TaskBundleTransition t WHERE t.customer.customerId IN :idList)"),
})
public class TaskBundleTransitionTask extends Base {
	private static final long serialVersionUID = -4992456576120719391L;
	
	public static final String NQ_DELETE_ALL_BY_TRANSITION_ID_LIST = "TaskBundleTransitionTask.delete_all_by_transition_id_list";

	public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "TaskBundleTransitionTask.delete_all_by_customer_id_list";

    public static final String NQ_FIND_ALL_BY_CUSTOMER_ID_LIST = "TaskBundleTransitionTask.find_all_by_customer_id_list";

	// Stays null until setPosition or setId runs; the bundle-id part is filled from
	// taskBundleTransition.
	@EmbeddedId
	private TaskBundleTransitionTaskPK id;
	
	// The column is read-only on this mapping because @MapsId writes the same value through the
	// embedded key.
	@ManyToOne(fetch=FetchType.EAGER, targetEntity=TaskBundleTransition.class)
	@JoinColumn(name="taskbundletransitionid", insertable=false, updatable=false)
	@MapsId("taskBundleTransitionId")
	private TaskBundleTransition taskBundleTransition;

	// Required, with cascade ALL and orphan removal, so deleting or detaching this row also
	// deletes the sub transition.
	@OneToOne(optional=false, targetEntity=Transition.class, orphanRemoval=true, cascade=CascadeType.ALL)
	@JoinColumn(name="associatedtransitionid")
	private Transition associatedTransition;

	// Creates the key object on first use, so a position can be set on a new task before the
	// bundle id is known.
	@Transient
	public void setPosition(Integer position) {
		/* create the primary key only on demand */
		if (this.id == null) {
			this.id = new TaskBundleTransitionTaskPK();
		}
         
        this.id.setPosition(position);
    }

    // Returns null instead of creating a key, so reading the position does not change the entity.
    @Transient
     public Integer getPosition() {
 		// do not initiate id if there is no value in it
 		if (this.id == null) {
 			return null;
 		}

		return this.id.getPosition();
	}

	public TaskBundleTransitionTaskPK getId() {
		return id;
	}

	public void setId(TaskBundleTransitionTaskPK id) {
		this.id = id;
	}

	public TaskBundleTransition getTaskBundleTransition() {
		return taskBundleTransition;
	}

	public void setTaskBundleTransition(TaskBundleTransition taskBundleTransition) {
		this.taskBundleTransition = taskBundleTransition;
	}

	public Transition getAssociatedTransition() {
		return associatedTransition;
	}

	public void setAssociatedTransition(Transition associatedTransition) {
		this.associatedTransition = associatedTransition;
	}

	// Prints the transition ids rather than the objects. This keeps the text short and avoids
	// endless mutual recursion, because TaskBundleTransition.toString prints its current task.
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TaskBundleTransitionTask [");
		if (id != null) {
			builder.append("id=");
			builder.append(id);
			builder.append(", ");
		}
		if (taskBundleTransition != null) {
			builder.append("taskBundleTransitionId=");
			builder.append(taskBundleTransition.getTransitionId());
			builder.append(", ");
		}
		if (associatedTransition != null) {
			builder.append("associatedTransitionId=");
			builder.append(associatedTransition.getTransitionId());
		}
		builder.append("]");
		return builder.toString();
	}
}
