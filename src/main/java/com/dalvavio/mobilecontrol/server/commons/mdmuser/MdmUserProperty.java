/*
 * JPA entity for one key/value property of an MdmUser, stored in mdm_user_property under an
 * embedded id of user id and property key. Its lifecycle callbacks copy the owning user's audit
 * name into the row. The named delete removes all properties of one customer's users.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import java.io.Serializable;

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

@Entity
@Table(name = "mdm_user_property")
@NamedQueries(
    value = {
        @NamedQuery(name = MdmUserProperty.NQ_DELETE_BY_CUSTOMER_ID,
                    query = "DELETE FROM MdmUserProperty this WHERE this.id.userId in (SELECT mdmusersel.userId FROM MdmUser mdmusersel WHERE mdmusersel.customer.customerId=:customerId)")
})
public class MdmUserProperty extends Base implements Serializable {

  private static final long serialVersionUID = 3417145758996509921L;

  public static final String NQ_DELETE_BY_CUSTOMER_ID = "MdmUserProperty.deleteByCustomerId";

  @EmbeddedId
  private MdmUserPropertyPK id;

  // The value may be null and holds at most 4000 characters.
  @Column(name = "value", nullable = true, length = 4000)
  private String value;

  // @MapsId fills the userId part of the id from mdmUser, and the join column is read-only. The
  // property therefore needs its user set before it is persisted.
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "userid", insertable = false, updatable = false)
  @MapsId("userId")
  private MdmUser mdmUser;

  public MdmUserPropertyPK getId() {
    return id;
  }

  public void setId(MdmUserPropertyPK id) {
    this.id = id;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getPropertyKey() {
    if(id == null) {
      return null;
    }
    return id.getPropertyKey();
  }

  // The id is created on demand, so a key can be set before the user is attached.
  public void setPropertyKey(String propertyKey) {
    if(id == null) {
      id = new MdmUserPropertyPK();
    }
    id.setPropertyKey(propertyKey);
  }

  public MdmUser getMdmUser() {
    return mdmUser;
  }

  public void setMdmUser(MdmUser mdmUser) {
    this.mdmUser = mdmUser;
  }

  @PreRemove
  @PreUpdate
  public void preUpdateMdmUserProperty() {
    if(mdmUser.getUpdatedBy() != null) {
      this.updatedBy = mdmUser.getUpdatedBy();
    } else {
      this.updatedBy = mdmUser.getInsertedBy();
    }
  }

  @PrePersist
  public void prePersistMdmUserProperty() {
    if(mdmUser.getUpdatedBy() != null) {
      this.insertedBy = mdmUser.getUpdatedBy();
    } else {
      this.insertedBy = mdmUser.getInsertedBy();
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("CustomerProperty [");
    if(id != null) {
      builder.append("id=");
      builder.append(id);
      builder.append(", ");
    }
    if(value != null) {
      builder.append("value=");
      builder.append(value);
      builder.append(", ");
    }
    builder.append(super.toString());
    builder.append("]");
    return builder.toString();
  }


}
