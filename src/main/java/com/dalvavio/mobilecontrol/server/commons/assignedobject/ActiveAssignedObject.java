/*
 * JPA entity for one row of the activeassignedobject table, keyed by an assigned object id plus a
 * component string, and pointing at the managed object revision that is active for it. The
 * assignedObject relation fills the key's assignedObjectId through MapsId, so callers set only the
 * component, via setComponent or setId, before persisting. Three named queries select rows that
 * have an active revision, bulk-delete rows by a collection of assigned object ids, and set
 * forceUpdate on rows.
 */
package com.dalvavio.mobilecontrol.server.commons.assignedobject;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

import javax.persistence.Basic;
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
import javax.persistence.Transient;

/**
 * in this table only active assigned objects are persisted
 */
@Entity
@Table(name = "activeassignedobject")
@NamedQueries({
	// In the update query, param1 is the device id and param2 the managed object id; the subquery
	// keeps the device and revision path navigation out of the UPDATE's own WHERE clause.
	@NamedQuery(name = ActiveAssignedObject.NQ_SELECT_ALL_WHERE_ACTIVE_NOT_NULL, query = "SELECT this FROM ActiveAssignedObject this WHERE this.active is not null"),
	@NamedQuery(name = ActiveAssignedObject.NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID, query = "DELETE FROM ActiveAssignedObject this WHERE this.assignedObject.assignedObjectId IN :param1"),
	@NamedQuery(name = ActiveAssignedObject.NQ_UPDATE_SET_FORCEUPDATE_TRUE_BY_DEVICEID_AND_MANAGEDOBJECTID, query = "UPDATE ActiveAssignedObject aao SET aao.forceUpdate=true WHERE aao.assignedObject.assignedObjectId IN (SELECT aao_inner.assignedObject.assignedObjectId FROM ActiveAssignedObject aao_inner WHERE aao_inner.assignedObject.device.deviceId=:param1 AND aao_inner.active.managedObjectId=:param2)") })
public class ActiveAssignedObject extends Base {
	private static final long serialVersionUID = -7649339777774917414L;

	public static final String NQ_SELECT_ALL_WHERE_ACTIVE_NOT_NULL = "ActiveAssignedObject.NQ_SELECT_ALL_WHERE_ACTIVE_NOT_NULL";
	public static final String NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID = "ActiveAssignedObject.NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID";
	public static final String NQ_UPDATE_SET_FORCEUPDATE_TRUE_BY_DEVICEID_AND_MANAGEDOBJECTID = "ActiveAssignedObject.NQ_UPDATE_SET_FORCEUPDATE_TRUE_BY_DEVICEID_AND_MANAGEDOBJECTID";

	// Composite key whose assignedObjectId part is copied from assignedObject by MapsId rather
	// than set by hand.
	@EmbeddedId
	private ActiveAssignedObjectPK id;

	// Not updatable because the same column is part of the primary key, so a row cannot be moved
	// to another assigned object.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "assignedobjectid", updatable = false)
	@MapsId("assignedObjectId")
	private AssignedObject assignedObject;

	// Revision that is active for this assigned object and component; it may be null, and the
	// select-all named query skips such rows.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "managedobjectrevisionid", nullable = true)
	private ManagedObjectRevision active;

	// Required column, stored as a String through the auto-applied
	// ActiveAssignedObjectErrorConverter.
	@Basic
	@Column(name = "error", nullable = false)
	private ActiveAssignedObjectError error;

	// Starts as false so new rows satisfy the not-null column; the bulk update query sets it to
	// true for rows of one device and managed object.
	@Column(name = "forceupdate", nullable = false)
	private Boolean forceUpdate = false;

	// Creates the key on first use, so a component can be set before any id exists; the key's
	// assignedObjectId stays null until MapsId fills it.
	@Transient
	public void setComponent(String component) {
		if (this.id == null)
			this.id = new ActiveAssignedObjectPK();

		this.id.setComponent(component);
	}

	@Transient
	public String getComponent() {
		// Returns null without creating a key, so reading never changes the entity.
		return this.id == null ? null : this.id.getComponent();
	}

	public AssignedObject getAssignedObject() {
		return assignedObject;
	}

	public void setAssignedObject(AssignedObject assignedObject) {
		this.assignedObject = assignedObject;
	}

	public ManagedObjectRevision getActive() {
		return active;
	}

	public void setActive(ManagedObjectRevision active) {
		this.active = active;
	}

	public ActiveAssignedObjectPK getId() {
		return id;
	}

	public void setId(ActiveAssignedObjectPK id) {
		this.id = id;
	}

	public ActiveAssignedObjectError getError() {
		return error;
	}

	public void setError(ActiveAssignedObjectError error) {
		this.error = error;
	}

	public Boolean getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(Boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	// Null parts are skipped, so an entity holding only forceUpdate false prints
	// "ActiveAssignedObject [forceUpdate=false" followed directly by super.toString() and "]".
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActiveAssignedObject [");
		if (this.id != null) {
			builder.append("id=");
			builder.append(this.id);
			builder.append(", ");
		}
		if (this.active != null) {
			builder.append("activeRevisionId=");
			builder.append(this.active.getManagedObjectRevisionId());
			builder.append(", ");
		}
		if (this.error != null) {
			builder.append("error=");
			builder.append(this.error);
			builder.append(", ");
		}
		if (this.forceUpdate != null) {
			builder.append("forceUpdate=");
			builder.append(this.forceUpdate);
		}
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
	
}
