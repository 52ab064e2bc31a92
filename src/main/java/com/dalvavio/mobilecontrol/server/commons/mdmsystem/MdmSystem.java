/*
 * JPA entity for the mdm_system table, one row per configuration parameter: a unique text key and
 * its value, stored as a large text object. Audit fields such as tan, insertedBy, updatedBy and
 * the insert and update dates come from Base. The getByName query finds the row for a key; the
 * configuration cache bean uses it both to read values and to load a row before updating it.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmsystem;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "mdm_system")
@NamedQueries({
        // selectAll returns every row; getByName binds :param1 to paramKey, and the unique
        // paramkey column keeps its result to at most one row.
        @NamedQuery(name = MdmSystem.NQ_SELECT_ALL, query = "Select this from MdmSystem this"),
        @NamedQuery(name = MdmSystem.NQ_GET_BY_NAME, query = "Select this from MdmSystem this where this.paramKey=:param1") })
public class MdmSystem extends Base {

    private static final long serialVersionUID = 1441401097745829809L;

    public static final String NQ_SELECT_ALL = "MdmSystem.selectAll";
    public static final String NQ_GET_BY_NAME = "MdmSystem.getByName";

    // @formatter:off
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "paramid")
    private Long paramId;

    // Unique and at most 100 characters, so the database rejects a second row with the same key.
    @Column(name = "paramkey", nullable = false, length = 100, unique = true)
    private String paramKey;

    // Every parameter type is stored here as text; readers parse Long and Boolean values from it,
    // and encrypted parameters keep their encrypted form.
    @Column(name = "value", nullable = true, length = 100000)
    @Lob
    @Size(max = 500000)
    private String value;
    // @formatter:on

    public MdmSystem() {
        super();
    }

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Skips null fields but always prints tan, and prints the value in full; with only paramKey
    // and tan set the result looks like "MdmSystem [paramKey=k, tan=..., ]".
    @SuppressWarnings("nls")
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MdmSystem [");
        if (this.paramId != null) {
            builder.append("paramId=");
            builder.append(this.paramId);
            builder.append(", ");
        }
        if (this.paramKey != null) {
            builder.append("paramKey=");
            builder.append(this.paramKey);
            builder.append(", ");
        }
        if (this.value != null) {
            builder.append("value=");
            builder.append(this.value);
            builder.append(", ");
        }
        builder.append("tan=");
        builder.append(this.tan);
        builder.append(", ");
        if (this.updateDate != null) {
            builder.append("updateDate=");
            builder.append(this.updateDate);
            builder.append(", ");
        }
        if (this.insertDate != null) {
            builder.append("insertDate=");
            builder.append(this.insertDate);
            builder.append(", ");
        }
        if (this.insertedBy != null) {
            builder.append("insertedby=");
            builder.append(this.insertedBy);
            builder.append(", ");
        }
        if (this.updatedBy != null) {
            builder.append("updatedby=");
            builder.append(this.updatedBy);
        }
        builder.append("]");
        return builder.toString();
    }
}
