/*
 * Embeddable composite primary key of ActiveAssignedObject, made of a component name of at most
 * 255 characters and an assigned object id. equals and hashCode compare both parts by value and
 * treat two nulls as equal, so keys can serve in hash-based and persistence-context lookups.
 */
package com.dalvavio.mobilecontrol.server.commons.assignedobject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Embeddable
public class ActiveAssignedObjectPK implements Serializable {

	private static final long serialVersionUID = 6982831685610977350L;

	@Column(nullable = false, name = "component", length = 255)
	@NotNull
	@Size(max = 255)
	private String component;

	/**
	 * Filled from the owning entity's assignedObject through MapsId.
	 */
	@Column(name = "assignedobjectid")
	private Long assignedObjectId;

	public String getComponent() {
		return this.component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public Long getAssignedObjectId() {
		return assignedObjectId;
	}

	public void setAssignedObjectId(Long assignedObjectId) {
		this.assignedObjectId = assignedObjectId;
	}

	/**
	 * Example: id 5 and component "a" give 31 * (31 * 1 + 5) + 97 = 31 * 36 + 97 = 1213.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.assignedObjectId == null) ? 0 : this.assignedObjectId.hashCode());
		result = prime * result + ((this.component == null) ? 0 : this.component.hashCode());
		return result;
	}

	/**
	 * The getClass comparison means an instance of a subclass never equals a plain key.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActiveAssignedObjectPK other = (ActiveAssignedObjectPK) obj;
		if (this.assignedObjectId == null) {
			if (other.assignedObjectId != null)
				return false;
		} else if (!this.assignedObjectId.equals(other.assignedObjectId))
			return false;
		if (this.component == null) {
			if (other.component != null)
				return false;
		} else if (!this.component.equals(other.component))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActiveAssignedObjectPK [");
		if (this.component != null) {
			builder.append("component=");
			builder.append(this.component);
			builder.append(", ");
		}
		if (this.assignedObjectId != null) {
			builder.append("assignedObjectId=");
			builder.append(this.assignedObjectId);
		}
		builder.append("]");
		return builder.toString();
	}
}
