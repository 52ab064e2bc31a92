/*
 * Copies a compliance violation's action flags, info, type and resolved date into its export form.
 * It also turns the stored transfer-task-bundle action, a digit string holding a managed object
 * id, into the export migration flag value of the matching bundle. The matching bundle is looked
 * up in the list the caller supplies. An id with no bundle in that list aborts the conversion with
 * CentralExportUnresolvedReferenceException. A null, empty or non-digit action leaves the UUID
 * field null.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.device;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUnresolvedReferenceException;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.math.NumberUtils;

public class CentralExportComplianceViolationJSON
{
    private String info;
    private Date resolvedDate;
    private ComplianceCriteriaType type;
    /**
     * Holds the bundle's export migration flag value, not the raw managed object id stored on the
     * violation.
     */
    private String actionTransferTaskBundleUUID;
    private Boolean actionDisallowEas;
    private Boolean actionEmailAdmin;
    /**
     * Copied as an Integer, unlike the other action fields, which are Booleans.
     */
    private Integer actionDisallowNac;
    private Boolean actionDisallowDocs;

    /**
     * The list must hold every task bundle a violation may reference; any id it lacks makes the
     * whole conversion throw.
     */
    public static CentralExportComplianceViolationJSON fromEntity( final Customer customer, ComplianceViolation
            complianceViolation, final List<TaskBundle> taskBundlesForViolationActions )
    {
        CentralExportComplianceViolationJSON violationJSON = new CentralExportComplianceViolationJSON();

        violationJSON.setInfo( complianceViolation.getInfo() );
        violationJSON.setActionDisallowDocs( complianceViolation.getActionDisallowDocs() );
        violationJSON.setActionDisallowEas( complianceViolation.getActionDisallowEas() );
        violationJSON.setActionDisallowNac( complianceViolation.getActionDisallowNac() );
        violationJSON.setActionEmailAdmin( complianceViolation.getActionEmailAdmin() );
        violationJSON.setResolvedDate( complianceViolation.getResolvedDate() );
        violationJSON.setType( complianceViolation.getType() );

        // The transfer action holds the managed object id of the task bundle
        String taskBundleAction = complianceViolation.getActionTransferTaskBundle();
        // commons-lang3 isDigits is false for null, empty, signed or decimal strings, so "42"
        // enters the branch while "-42" or "" skip it.
        if( NumberUtils.isDigits( taskBundleAction ) )
        {
            // A digit string longer than the long range makes Long.valueOf throw
            // NumberFormatException here.
            Long taskBundleActionId = Long.valueOf( taskBundleAction );
            // Compares boxed Longs by value; if several bundles share the id, findFirst keeps the
            // first in list order. For "42", the bundle whose managed object id is 42 is selected.
            Optional<TaskBundle> taskBundle = taskBundlesForViolationActions.stream()
                                                                            .filter( tb -> tb.getManagedObjectId()
                                                                                             .equals( taskBundleActionId ) )
                                                                            .findFirst();

            if( !taskBundle.isPresent() )
            {
                // Throws instead of leaving the field null, so a dangling bundle reference stops
                // this violation's export rather than exporting it without its transfer action.
                throw new CentralExportUnresolvedReferenceException(
                        customer,
                        complianceViolation,
                        "Taskbundle not found for complianceviolation",
                        taskBundleAction );
            }

            // Uses the same customer-based flag lookup as the assignment export, so the exported
            // UUID matches the one written for the bundle itself.
            String taskBundleUUID = ManagedObjectUtils.getExportMigrationFlagValue( customer.getCustomerId(),
                                                                                    taskBundle.get() );
            violationJSON.setActionTransferTaskBundleUUID( taskBundleUUID );
        }

        return violationJSON;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo( String info )
    {
        this.info = info;
    }

    public Date getResolvedDate()
    {
        return resolvedDate;
    }

    public void setResolvedDate( Date resolvedDate )
    {
        this.resolvedDate = resolvedDate;
    }

    public ComplianceCriteriaType getType()
    {
        return type;
    }

    public void setType( ComplianceCriteriaType type )
    {
        this.type = type;
    }

    public String getActionTransferTaskBundleUUID()
    {
        return actionTransferTaskBundleUUID;
    }

    public void setActionTransferTaskBundleUUID( String actionTransferTaskBundleUUID )
    {
        this.actionTransferTaskBundleUUID = actionTransferTaskBundleUUID;
    }

    public Boolean getActionDisallowEas()
    {
        return actionDisallowEas;
    }

    public void setActionDisallowEas( Boolean actionDisallowEas )
    {
        this.actionDisallowEas = actionDisallowEas;
    }

    public Boolean getActionEmailAdmin()
    {
        return actionEmailAdmin;
    }

    public void setActionEmailAdmin( Boolean actionEmailAdmin )
    {
        this.actionEmailAdmin = actionEmailAdmin;
    }

    public Integer getActionDisallowNac()
    {
        return actionDisallowNac;
    }

    public void setActionDisallowNac( Integer actionDisallowNac )
    {
        this.actionDisallowNac = actionDisallowNac;
    }

    public Boolean getActionDisallowDocs()
    {
        return actionDisallowDocs;
    }

    public void setActionDisallowDocs( Boolean actionDisallowDocs )
    {
        this.actionDisallowDocs = actionDisallowDocs;
    }
}
