/*
 * A Transition subtype made of an ordered list of sub tasks, each held by a
 * TaskBundleTransitionTask join row, plus a pointer to the task currently being worked on. The
 * list is built in memory with addTaskBundleTask and, through cascade, is persisted and removed
 * together with the bundle. The named queries bulk-delete bundles by transition id or by customer
 * id, and clear the current-task columns for a customer's bundles.
 */
package com.dalvavio.mobilecontrol.server.commons.transition.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Represents a composed task
 */
@Entity
@Table(name="taskbundletransition")
@NamedQueries({
    // A JPQL bulk delete does not run entity cascades, so the task rows have to be removed by
    // their own queries.
    @NamedQuery(name = TaskBundleTransition.NQ_DELETE_ALL_BY_TRANSITION_ID_LIST,
        query = "DELETE FROM TaskBundleTransition this where this.transitionId IN :idList"),

    @NamedQuery(name = TaskBundleTransition.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST,
        query = "DELETE FROM TaskBundleTransition this where this.transitionId IN " +
        		"(SELECT t.transitionId FROM TaskBundleTransition t WHERE t.customer.customerId IN :idList)"),

    @NamedQuery(name = TaskBundleTransition.NQ_UPDATE_SET_TASK_BUNDLE_TASK_TO_NULL_BY_CUSTOMER_ID_LIST,
        query="UPDATE TaskBundleTransition t set t.currentTask.id.position=null,t.currentTask.id.taskBundleTransitionId=null WHERE t.customer.customerId in :idList"),
})
public class TaskBundleTransition extends Transition {
	private static final long serialVersionUID = 2343522387937937247L;
	
	public static final String NQ_DELETE_ALL_BY_TRANSITION_ID_LIST = "TaskBundleTransition.delete_all_by_transition_id_list";

	public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "TaskBundleTransition.delete_all_by_customer_id_list";

    public static final String NQ_UPDATE_SET_TASK_BUNDLE_TASK_TO_NULL_BY_CUSTOMER_ID_LIST = "TaskBundleTransition.update_set_tb_task_to_null_by_customer_id_list";

	// Joined by the two columns of the task's composite key (bundle id and position), so it points
	// at one row of this bundle's own task list. Setting it does not add the task to tasks.
	@OneToOne(optional=true, cascade=CascadeType.ALL, targetEntity=TaskBundleTransitionTask.class)
	@JoinColumns({
        @JoinColumn(name="currenttaskbundleid", referencedColumnName="taskbundletransitionid"),
        @JoinColumn(name="currenttaskposition", referencedColumnName="position")
    })
	private TaskBundleTransitionTask currentTask;
	
	// The task side owns the relation through its taskBundleTransition field. Removing a task from
	// this list deletes its row, and the associated transition goes with it through that task's
	// own orphan removal.
	@OneToMany(mappedBy="taskBundleTransition", fetch=FetchType.LAZY, orphanRemoval=true,
			cascade=CascadeType.ALL, targetEntity=TaskBundleTransitionTask.class)
	@OrderBy("position ASC")
	private List<TaskBundleTransitionTask> tasks;
	
	// The position is not assigned here, so the caller has to call setPosition on the task to give
	// it its key and its place in the ordering.
	@Transient
	public void addTaskBundleTask(TaskBundleTransitionTask task) {
				
		/* init on demand */
		if (tasks == null) {
			tasks = new ArrayList<>();
		}

        // Because the relation is mapped by the task, this back reference is what gets written,
        // and the @MapsId key on the task takes the bundle id from it.
        task.setTaskBundleTransition(this);
        tasks.add(task);
    }

	public TaskBundleTransitionTask getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(TaskBundleTransitionTask currentTask) {
		this.currentTask = currentTask;
	}

	public List<TaskBundleTransitionTask> getTasks() {
		return tasks;
	}

	public void setTasks(List<TaskBundleTransitionTask> tasks) {
		this.tasks = tasks;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TaskBundleTransition [");
		builder.append(super.toString());
		// The current task is appended right after the parent's text with no separator, and only
		// when one is set.
		if (currentTask != null) {
			builder.append("currentTask=");
			builder.append(currentTask);
		}
		builder.append("]");
		return builder.toString();
	}
}
