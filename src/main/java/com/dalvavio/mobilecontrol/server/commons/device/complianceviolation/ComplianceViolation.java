/*
 * Maps one row of the complianceviolation table to a JPA entity that records a failed compliance
 * check for a device, together with the follow-up actions stored for it. Two named queries act on
 * these rows per customer: one counts violations whose task bundle is in a given set, the other
 * bulk-rewrites the task bundle value. The audit fields insertDate, tan, updateDate and the user
 * fields come from Base. The three-argument constructor stamps insertDate, while JPA uses the
 * empty constructor and fills the fields itself.
 */
package com.dalvavio.mobilecontrol.server.commons.device.complianceviolation;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Represents a compliance violation that occurred for a specific device.
 */

@Entity
@Table(name = "complianceviolation")
@NamedQueries(
{
    // The count query binds param1 to a customer ID and param2 to a collection of task bundle
    // values. It walks device, device group and customer, so a violation is counted only if its
    // device belongs to that customer.
    @NamedQuery(
        name = ComplianceViolation.NQ_COUNT_BY_CUSTOMERID_AND_TASKBUNDLEIDS,
        query = "SELECT COUNT(cv) FROM ComplianceViolation cv"
            + " WHERE cv.device.deviceGroup.customer.customerId=:param1"
            + " AND cv.actionTransferTaskBundle IN :param2"
    ),
    @NamedQuery(
        name = ComplianceViolation.NQ_UPDATE_TASKBUNDLE_BY_CUSTOMERID_AND_TASKBUNDLEIDS,
        query = "UPDATE ComplianceViolation cv SET cv.actionTransferTaskBundle=:param1"
            + " WHERE cv.actionTransferTaskBundle=:param3"
            + " AND cv.device IN (SELECT d FROM Device d WHERE d.deviceGroup.customer.customerId=:param2)"
    )
})
public class ComplianceViolation extends Base implements HasId
{
    private static final long serialVersionUID = -8152848321346311106L;

    // Key for createNamedQuery; the annotation above uses this same constant as its name, so the
    // two cannot drift apart.
    public static final String NQ_COUNT_BY_CUSTOMERID_AND_TASKBUNDLEIDS =
        "ComplianceViolation.count_by_customerid_and_taskbundleids";

    // The update's parameters are not numbered in order of use: param1 is the new bundle value,
    // param2 the customer ID and param3 the current bundle value. For example, moving customer 7's
    // violations from bundle "A" to "B" binds param1="B", param2=7 and param3="A". As a JPQL bulk
    // update it writes straight to the database, so instances already loaded in a persistence
    // context keep the old value until refreshed.
    public static final String NQ_UPDATE_TASKBUNDLE_BY_CUSTOMERID_AND_TASKBUNDLEIDS =
        "ComplianceViolation.update_taskbundle_by_customerid_and_taskbundleids";

    // Assigned by the database when the row is inserted (IDENTITY), so it is null on a freshly
    // constructed violation.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "complianceviolationid")
    private Long complianceViolationId;

    // Required and eagerly loaded. Because of updatable=false, calling setDevice on a persisted
    // violation is not written back, so the owning device is fixed once inserted.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "deviceid", nullable = false, insertable = true, updatable = false)
    private Device device;

    @Column(name = "info")
    private String info;

    // Kept with both date and time of day.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "resolveddate")
    private Date resolvedDate;

    @Column(name = "type")
    private ComplianceCriteriaType type;

    @Column(name = "actiontransfertaskbundle")
    private String actionTransferTaskBundle;

    @Column(name = "actiondisalloweas")
    private Boolean actionDisallowEas;

    @Column(name = "actionemailadmin")
    private Boolean actionEmailAdmin;

    // Unlike the other action fields this is an Integer, so it holds a number rather than a flag;
    // null means nothing was stored.
    @Column(name = "actiondisallownac")
    private Integer actionDisallowNac;

    @Column(name = "actiondisallowdocs")
    private Boolean actionDisallowDocs;

    public ComplianceViolation()
    {
        // used by JPA
    }

    // Builds a violation that is not yet persisted; insertDate is taken from the current time
    // here, while the ID stays null until the insert.
    public ComplianceViolation(final Device device, final ComplianceCriteriaType type, final String info)
    {
        this.device = device;
        this.type = type;
        this.info = info;
        insertDate = new Date();
    }

    public Long getComplianceViolationId()
    {
        return complianceViolationId;
    }

    public void setComplianceViolationId(final Long complianceViolationId)
    {
        this.complianceViolationId = complianceViolationId;
    }

    // Returns the same value as getComplianceViolationId, for code that handles entities through
    // HasId.
    @Override
    public Object getId()
    {
        return complianceViolationId;
    }

    public Device getDevice()
    {
        return device;
    }

    public void setDevice(final Device device)
    {
        this.device = device;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(final String info)
    {
        this.info = info;
    }

    public Date getResolvedDate()
    {
        return resolvedDate;
    }

    public void setResolvedDate(final Date resolvedDate)
    {
        this.resolvedDate = resolvedDate;
    }

    public ComplianceCriteriaType getType()
    {
        return type;
    }

    public void setType(final ComplianceCriteriaType type)
    {
        this.type = type;
    }

    public String getActionTransferTaskBundle()
    {
        return actionTransferTaskBundle;
    }

    public void setActionTransferTaskBundle(String actionTransferTaskBundle)
    {
        this.actionTransferTaskBundle = actionTransferTaskBundle;
    }

    public Boolean getActionDisallowEas()
    {
        return actionDisallowEas;
    }

    public void setActionDisallowEas(Boolean actionDisallowEas)
    {
        this.actionDisallowEas = actionDisallowEas;
    }

    public Boolean getActionEmailAdmin()
    {
        return actionEmailAdmin;
    }

    public void setActionEmailAdmin(Boolean actionEmailAdmin)
    {
        this.actionEmailAdmin = actionEmailAdmin;
    }

    public Integer getActionDisallowNac()
    {
        return actionDisallowNac;
    }

    public void setActionDisallowNac(Integer actionDisallowNac)
    {
        this.actionDisallowNac = actionDisallowNac;
    }

    public Boolean getActionDisallowDocs()
    {
        return actionDisallowDocs;
    }

    public void setActionDisallowDocs(Boolean actionDisallowDocs)
    {
        this.actionDisallowDocs = actionDisallowDocs;
    }

    @Override
    public String toString()
    {
        // Leaves out each null field, so only set values appear; the device is shown only by its
        // ID, and the user fields pass through AdditionalStringUtils before being appended.
        StringBuilder builder = new StringBuilder();
        builder.append("ComplianceViolation [");
        if (complianceViolationId != null)
        {
            builder.append("complianceViolationId=");
            builder.append(complianceViolationId);
            builder.append(", ");
        }
        if (device != null)
        {
            builder.append("deviceId=");
            builder.append(device.getDeviceId());
            builder.append(", ");
        }
        if (info != null)
        {
            builder.append("info=");
            builder.append(info);
            builder.append(", ");
        }
        if (resolvedDate != null)
        {
            builder.append("resolvedDate=");
            builder.append(resolvedDate);
            builder.append(", ");
        }
        if (type != null)
        {
            builder.append("type=");
            builder.append(type);
            builder.append(", ");
        }
        if (actionTransferTaskBundle != null)
        {
            builder.append("actionTransferTaskBundle=");
            builder.append(actionTransferTaskBundle);
            builder.append(", ");
        }
        if (actionDisallowEas != null)
        {
            builder.append("actionDisallowEas=");
            builder.append(actionDisallowEas);
            builder.append(", ");
        }
        if (actionEmailAdmin != null)
        {
            builder.append("actionEmailAdmin=");
            builder.append(actionEmailAdmin);
            builder.append(", ");
        }
        if (actionDisallowNac != null)
        {
            builder.append("actionDisallowNac=");
            builder.append(actionDisallowNac);
            builder.append(", ");
        }
        if (actionDisallowDocs != null)
        {
            // The label here is actionDisallowDocuments, not the field name actionDisallowDocs,
            // which matters when searching log output.
            builder.append("actionDisallowDocuments=");
            builder.append(actionDisallowDocs);
            builder.append(", ");
        }
        // Appended without a null check, so an unset tan prints as tan=null.
        builder.append("tan=");
        builder.append(tan);
        builder.append(", ");
        if (updateDate != null)
        {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }
        if (insertDate != null)
        {
            builder.append("insertDate=");
            builder.append(insertDate);
            builder.append(", ");
        }
        if (insertedBy != null)
        {
            builder.append("insertedby=");
            builder.append(AdditionalStringUtils.obfuscate(insertedBy));
            builder.append(", ");
        }
        if (updatedBy != null)
        {
            builder.append("updatedby=");
            builder.append(AdditionalStringUtils.obfuscate(updatedBy));
        }

        builder.append("]");
        return builder.toString();
    }
}
