/*
 * Gives every mapped entity an optimistic-lock version and audit columns, and fills them through
 * JPA lifecycle callbacks. prePersistBase stamps the insert date and resets the version before an
 * insert. preUpdateBase stamps the update date before each update unless a subclass turns that
 * off. AbstractDAO sets the modifier names and dates, but these callbacks run afterwards, so they
 * decide the final dates.
 */
package com.dalvavio.mobilecontrol.server.commons.jpa;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@MappedSuperclass
public abstract class Base implements Serializable
{
    private static final long serialVersionUID = 8306088042294307046L;
    
    public static final String UPDATED_BY_SYSTEM = "system";
    public static final String UPDATED_BY_LIGHTNING = "lightning";

    /**
     * JPA increments this on every update and compares it on write, so a stale copy fails with an
     * optimistic lock error instead of overwriting newer data.
     */
    @Version()
    @Column(name = "tan")
    protected long tan;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updatedate")
    protected Date updateDate;
    /**
     * updatable=false means changes made after the insert are never written to this column.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "insertdate", updatable = false)
    @NotNull
    protected Date insertDate;
    /**
     * Defaults to "---" so that the NotNull constraint holds even if no modifier was set; like
     * insertDate it is written only on insert.
     */
    @Column(name = "insertedby", nullable = true, length = 128, updatable = false)
    @NotNull
    @Size(max = 128)
    protected String insertedBy = "---";
    @Column(name = "updatedby", nullable = true, length = 128)
    @Size(max = 128)
    protected String updatedBy;

    @Transient
    protected boolean isSetUpdateDateInPreUpdatePhase()
    {
        return true;
    }

    @PreUpdate
    public void preUpdateBase()
    {
        if (isSetUpdateDateInPreUpdatePhase()) {
            this.updateDate = new Date();
        }
    }

    @PrePersist
    public void prePersistBase()
    {
        // Overwrites any insert date set earlier, such as by AbstractDAO.setInsertInfo, so the
        // stored value is the time of this callback.
        this.insertDate = new Date();
        this.tan = 0;
    }

    public long getTan()
    {
        return tan;
    }

    public void setTan(long tan)
    {
        this.tan = tan;
    }

    public Date getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate)
    {
        this.updateDate = updateDate;
    }

    public Date getInsertDate()
    {
        return insertDate;
    }

    public void setInsertDate(Date insertDate)
    {
        this.insertDate = insertDate;
    }

    public String getInsertedBy()
    {
        return insertedBy;
    }

    public void setInsertedBy(String insertedby)
    {
        this.insertedBy = insertedby;
    }

    public String getUpdatedBy()
    {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedby)
    {
        this.updatedBy = updatedby;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Base [tan=");
        builder.append(tan);
        if (updateDate != null) {
            builder.append(", ");
            builder.append("updateDate=");
            builder.append(updateDate);
        }
        if (insertDate != null) {
            builder.append(", ");
            builder.append("insertDate=");
            builder.append(insertDate);
        }
        if (updatedBy != null) {
            builder.append(", ");
            builder.append("updatedby=");
            builder.append(AdditionalStringUtils.obfuscate(updatedBy));
        }
        if (insertedBy != null) {
            builder.append(", ");
            builder.append("insertedby=");
            builder.append(AdditionalStringUtils.obfuscate(insertedBy));
        }
        builder.append("]");
        return builder.toString();
    }
}
