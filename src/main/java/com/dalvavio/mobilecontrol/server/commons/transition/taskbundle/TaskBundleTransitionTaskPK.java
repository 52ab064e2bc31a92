/*
 * Composite key embedded in a task bundle transition task entity: the position and
 * taskbundletransitionid columns, both not null, so a position can repeat across bundle
 * transitions but occurs at most once within one.
 */
package com.dalvavio.mobilecontrol.server.commons.transition.taskbundle;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a task in a task bundle transition: its position within the bundle transition.
 */
@Embeddable
public class TaskBundleTransitionTaskPK implements Serializable {

    private static final long serialVersionUID = 5130118478018109776L;

    /**
     * Boxed Integer and Long are compared by value in equals, so separately boxed equal numbers
     * still give equal keys.
     */
    @Column(name = "position", nullable = false)
    private Integer position;

    @Column(name = "taskbundletransitionid", nullable = false)
    private Long taskBundleTransitionId;

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getTaskBundleTransitionId() {
        return taskBundleTransitionId;
    }

    public void setTaskBundleTransitionId(Long taskBundleTransitionId) {
        this.taskBundleTransitionId = taskBundleTransitionId;
    }

    @Override
    public int hashCode() {
        // Objects.hash folds fields in order starting from 1 with factor 31; position 2 and
        // transition id 7 give 31*(31*1+2)+7 = 1030, matching any equal key as equals requires.
        return Objects.hash(position, taskBundleTransitionId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TaskBundleTransitionTaskPK other = (TaskBundleTransitionTaskPK) obj;
        return Objects.equals(position, other.position)
                && Objects.equals(taskBundleTransitionId, other.taskBundleTransitionId);
    }

    @Override
    public String toString() {
        return "TaskBundleTransitionTaskPK [position=" + position + ", taskBundleTransitionId=" + taskBundleTransitionId + "]";
    }
}
