/*
 * Defines the persistent task bundle, stored in table taskbundle: an ordered list of
 * TaskBundleTask children it owns, plus a required platform and compliance flag. Callers add
 * children through addTaskBundleTask or addTaskBundleTasks, which set each child's back-reference
 * because the child side owns the link. Most named queries limit results to one customer, through
 * ManagedObjectCustomerRel rows or the assignedCustomers relation. TaskBundleListener receives its
 * lifecycle events, and TaskBundleRevision copies a bundle and its tasks into archive rows.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.BatchSize;

/**
 * Represents a bundle of task objects.
 */
@NamedQueries(value = {
@NamedQuery(name = TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this " +
    "From TaskBundle this " +
    "where this.managedObjectId in " +
    "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel " +
    "where rel.id.customerID=:param1) order by this.name"),
@NamedQuery(name = TaskBundle.NQ_GET, query = "SELECT this " +
    "From TaskBundle this " +
    "where this.managedObjectId=:param1 and " +
    "this.managedObjectId in " +
    "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel " +
    "where rel.id.customerID=:param2)"),
@NamedQuery(name = TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM, query = "SELECT this " +
    "from TaskBundle this " +
    "where this.managedObjectId in " +
    "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1)" +
    " and this.platform=:param2 " +
    "order by this.name"),
@NamedQuery(name = TaskBundle.NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM_FOR_COMPLIANCE, query = "SELECT this " +
    "from TaskBundle this " +
    "where this.managedObjectId in " +
    "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1)" +
    " and this.platform=:param2" +
    " and this.usableAsComplianceAction=:param3 " +
    "order by this.name"),
@NamedQuery(name = TaskBundle.NQ_SELECT_TASKBUNDLES_BY_NAME_PLATFORM, query = "SELECT this " +
    "From TaskBundle this " +
    "where this.name=:param1 and " +
    "this.platform=:param2 and " +
    "this.managedObjectId in " +
    "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel " +
    "where rel.id.customerID=:param3)"),
@NamedQuery(name = TaskBundle.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST, query = "DELETE FROM TaskBundle mo " +
    "WHERE mo.customer.customerId IN :customerIdList"),
@NamedQuery(name = TaskBundle.NQ_SELECT_ID_NAME_CUSTOMER_ID_BY_ASSIGNED_CUSTOMER_ID_AND_OSPLATFORM,
    query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO" +
        "(tb.managedObjectId, tb.name, tb.customer.customerId) " +
        "FROM TaskBundle tb " +
        "LEFT OUTER JOIN tb.assignedCustomers ac " +
        "WHERE ac.customerId=:param1 " +
        "AND tb.platform=:param2 " +
        "ORDER BY tb.name"),
@NamedQuery(name = TaskBundle.NQ_SELECT_NAME_BY_ASSIGNED_CUSTOMER_ID_AND_OSPLATFORM,
    query = "SELECT tb.name " +
        "FROM TaskBundle tb " +
        "LEFT OUTER JOIN tb.assignedCustomers ac " +
        "WHERE ac.customerId=:param1 " +
        "AND tb.platform=:param2"),
@NamedQuery(name = TaskBundle.NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNED_CUSTOMER_AND_OSPLATFORM_AND_NAMES,
    query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO" +
        "(tb.name, tb.customer.customerId) " +
        "FROM TaskBundle tb " +
        "LEFT OUTER JOIN tb.assignedCustomers ac " +
        "WHERE ac.customerId=:param1 " +
        "AND tb.platform=:param2 " +
        "AND tb.name IN :param3"),
@NamedQuery(name = TaskBundle.NQ_SELECT_BY_CUSTOMER_ID_AND_NAME_AND_PLATFORM,
    query = "SELECT tb " +
        "FROM TaskBundle tb " +
        "LEFT OUTER JOIN tb.assignedCustomers ac " +
        "WHERE ac.customerId=:param1 " +
        "AND tb.name=:param2 " +
        "AND tb.platform=:param3"),
@NamedQuery(name = TaskBundle.NQ_SELECT_TASKBUNDLEID_AND_PROFILENAME_BY_TASKBUNDLETASK_WHERE_TASKBUNDLE_IS_MTAOBJECT_AND_REFERENCED_PROFILE_NOT_ASSIGNED,
        query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO" +
        "(tb.managedObjectId, mo.name) " +
        "FROM TaskBundle tb " +
        "LEFT JOIN tb.taskBundleTasks tbt " +
        "LEFT JOIN tbt.managedObject mo " +
        "WHERE tb.customer.customerId=:mtaCustomerId " +
        "AND mo.customer.customerId=:mtaCustomerId " +
        "AND tb.managedObjectId IN :param1 " +
        "AND tb.platform=:param2 " +
        "AND NOT EXISTS (SELECT rel.id.customerID " +
        "FROM ManagedObjectCustomerRel rel " +
        "WHERE rel.id.customerID=:param3 " +
        "AND rel.id.managedObjectId=mo.managedObjectId) "),
@NamedQuery(name = TaskBundle.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_TASKBUNDLE_IDS,
        query = "SELECT tb " +
                "FROM TaskBundle tb " +
                "LEFT OUTER JOIN tb.assignedCustomers ac " +
                "WHERE ac.customerId=:param1 " +
                "AND tb.managedObjectId IN :param2")
})
@Entity
@EntityListeners(value = {TaskBundleListener.class})
@Table(name = "taskbundle")
@DiscriminatorValue("4")
public class TaskBundle extends ManagedObject {
    private static final long serialVersionUID = -4497891440474826729L;
    // The annotations above use these same constants as query names, so callers should look
    // queries up through them. This query returns every bundle linked to customer param1 by a
    // ManagedObjectCustomerRel row, sorted by name.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "TaskBundle.select_all_for_customer";
    // Fetches one bundle by id param1 only if it is also linked to customer param2, so a bundle of
    // another customer gives an empty result instead of a row.
    public static final String NQ_GET = "TaskBundle.get";
    public static final String NQ_GET_WITH_RELATIONS = "TaskBundle.getWithRelations";
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM = "TaskBundle.select_all_for_customer_by_platform";
    // Adds a third parameter to the platform-filtered list: a Boolean compared with
    // usableAsComplianceAction.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_PLATFORM_FOR_COMPLIANCE = "TaskBundle.select_all_for_customer_by_platform_forcompliance";
    // The parameter order here is name param1, platform param2 and customer param3, unlike the
    // queries above, where the customer comes first.
    public static final String NQ_SELECT_TASKBUNDLES_BY_NAME_PLATFORM = "TaskBundle.select_profiles_by_name_platform";
    // This is a JPQL bulk delete of bundles owned by any customer in customerIdList. Per JPA, bulk
    // deletes neither cascade to related rows nor run entity listeners.
    public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST = "TaskBundle.deleteByCustomerIdList";
    // Projects id, name and owning customer id into ObjectIdNameCustomerIdDTO for bundles on
    // platform param2. The condition on ac.customerId keeps only bundles assigned to customer
    // param1.
    public static final String NQ_SELECT_ID_NAME_CUSTOMER_ID_BY_ASSIGNED_CUSTOMER_ID_AND_OSPLATFORM = "TaskBundle.select_id_name_by_assigned_customer_id_and_osplatform";
    public static final String NQ_SELECT_NAME_BY_ASSIGNED_CUSTOMER_ID_AND_OSPLATFORM = "TaskBundle.select_name_by_assigned_customer_id_and_osplatform";
    // For a collection of names in param3, returns the name and owning customer id of each one
    // found among bundles assigned to param1 on platform param2.
    public static final String NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNED_CUSTOMER_AND_OSPLATFORM_AND_NAMES = "TaskBundle.select_name_customerid_by_assigned_customer_and_osplatform_and_names";
    public static final String NQ_SELECT_BY_CUSTOMER_ID_AND_NAME_AND_PLATFORM = "TaskBundle.select_by_customer_id_and_name_and_platform";
    // Pairs each bundle id in param1 with the name of every object its tasks reference. Bundle and
    // object must both belong to mtaCustomerId, the bundle must be on platform param2, and the
    // object must have no ManagedObjectCustomerRel row for customer param3. Its registered name
    // starts with lowercase taskbundle, so look it up only through this constant.
    public static final String NQ_SELECT_TASKBUNDLEID_AND_PROFILENAME_BY_TASKBUNDLETASK_WHERE_TASKBUNDLE_IS_MTAOBJECT_AND_REFERENCED_PROFILE_NOT_ASSIGNED = "taskbundle.select_taskbundleid_and_profilename_by_taskbundletask_where_taskbundle_is_mtaobject_and_referenced_profile_not_assigned";
    // Returns the bundles assigned to customer param1 whose ids are in the collection param2.
    public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_TASKBUNDLE_IDS = "TaskBundle.select_by_customerid_and_taskbundle_ids";

    // The bundle owns its tasks: every operation cascades, and removing an element from the list
    // deletes its row. Because mappedBy names taskBundle, each task needs setTaskBundle before
    // saving. Loaded lists are sorted by position, and Hibernate fills these lists for up to 20
    // bundles in one query.
    @OneToMany(fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "taskBundle")
    @OrderBy(value = "position")
    @BatchSize(size = 20)
    private List<TaskBundleTask> taskBundleTasks;

    // The column is not nullable, so the flag must be set before the bundle is persisted. The
    // compliance query filters on it.
    @Basic
    @Column(name = "usableascomplianceaction", nullable = false)
    private Boolean usableAsComplianceAction;

    // Also required. Every platform-filtered query above matches on it, and getOsPlatform returns
    // it.
    @Basic
    @Column(name = "platform", nullable = false)
    private OsPlatform platform;

    /**
     * Adds a new TaskBundleTask to the TaskBundle.
     *
     * @param bundleTask a new TaskBundleTask
     */
    @Transient
    public void addTaskBundleTask(final TaskBundleTask bundleTask) {
        // A new bundle has no list until a task is added, so the list is created on first use.
        if (taskBundleTasks == null) {
            taskBundleTasks = new ArrayList<>();
        }
        // The link is set before the task is added so that both sides agree. Without it, the
        // owning side would hold no reference to this bundle.
        bundleTask.setTaskBundle(this);
        taskBundleTasks.add(bundleTask);
    }

    /**
     * Adds one or more new TaskBundleTasks to the TaskBundle.
     *
     * @param taskBundleTasks one or more new TaskBundleTasks
     */
    @Transient
    public void addTaskBundleTasks(final TaskBundleTask... taskBundleTasks) {
        // Each element goes through addTaskBundleTask, so every task gets the back-reference and
        // is appended in argument order. A null array throws NullPointerException.
        for (TaskBundleTask task : taskBundleTasks) {
            addTaskBundleTask(task);
        }
    }

    /**
     * Default constructor for internal usage.
     */
    public TaskBundle() {
    	super();
        setManagedObjectType(ManagedObjectType.taskbundle);
    }

    /**
     * @return the taskBundleTasks to manipulate
     */
    public List<TaskBundleTask> takeTaskBundleTasksList() {
        // Unlike getTaskBundleTasks, which may return null, this stores an empty list when none
        // exists, so items callers add to the result stay on the entity.
        if (taskBundleTasks == null) {
            taskBundleTasks = new ArrayList<>();
        }
        return taskBundleTasks;
    }

    /**
     * @return the taskBundleTasks
     */
    public List<TaskBundleTask> getTaskBundleTasks() {
        return taskBundleTasks;
    }

    /**
     * @param taskBundleTasks the taskBundleTasks to set
     */
    public void setTaskBundleTasks(List<TaskBundleTask> taskBundleTasks) {
        // Replaces the collection as given. Unlike addTaskBundleTask, it does not call
        // setTaskBundle on the elements.
        this.taskBundleTasks = taskBundleTasks;
    }

    /**
     * @return the usableAsComplianceAction
     */
    public Boolean getUsableAsComplianceAction() {
        return usableAsComplianceAction;
    }

    /**
     * @param usableAsComplianceAction the usableAsComplianceAction to set
     */
    public void setUsableAsComplianceAction(Boolean usableAsComplianceAction) {
        this.usableAsComplianceAction = usableAsComplianceAction;
    }

    /**
     * @return the platform
     */
    public OsPlatform getPlatform() {
        return platform;
    }

    /**
     * @param platform the platform to set
     */
    public void setPlatform(OsPlatform platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TaskBundle [");
        builder.append(super.toString());
        // The compliance flag is printed only when set. Platform is always printed, and shows null
        // when unset.
        if (usableAsComplianceAction != null) {
            builder.append("usableAsComplianceAction=");
            builder.append(usableAsComplianceAction);
        }
        builder.append(", platform=");
        builder.append(platform);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public OsPlatform getOsPlatform() {
        return platform;
    }

}
