/*
 * Persists a transition, which is a unit of work scheduled for one device of one customer. It
 * holds a numeric status and error code, scheduled and execution dates, the node that executes it,
 * string-keyed properties, a list of history rows and an optional link to a task bundle task. The
 * named queries let callers find transitions by device, customer, status set, executor node,
 * dates, property values or task bundle membership. updateTransitionState is the state-change
 * path: it records each real change of status or error code as a new history row and fires a
 * performance event for three specific states. The history list and property map are created
 * lazily on first write and cascade with the transition when it is saved.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEventType;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.commons.tools.PropertyValidator;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Joined inheritance means any subclass entity keeps its own columns in a separate table joined to
 * "transition" by the primary key, so these queries also return subclass rows.
 */
@Entity
@Table(name = "transition")
@Inheritance(strategy = InheritanceType.JOINED)
@NamedQueries(
	{
		// The "in" parameters expect collections. The executor-exclusion queries state
		// "executorNode is not null" explicitly, so unassigned rows are left to the
		// without-any-executor query. The enrollment query compares token and email
		// case-insensitively through lower(). The first-task query picks the task with the
		// smallest position among those whose associated transition status is not in statusList;
		// for positions 0, 1, 2 where task 0 is excluded, it returns task 1.
		@NamedQuery(name = Transition.NQ_FIND_ALL_FOR_CUSTOMER, query = "select this from Transition this where this.customer.customerId=:param1"),
		@NamedQuery(name = Transition.NQ_FIND_ALL_FOR_DEVICE_WITH_STATUS, query = "select this from Transition this where this.device.deviceId=:param1 and this.customer.customerId=:param2 and this.status in :param3"),
		@NamedQuery(name = Transition.NQ_FIND_ALL_FOR_DEVICE_WITH_STATUS_AND_TYPES, query = "select this from Transition this where this.device.deviceId=:param1 and this.transitionType in :param2 and this.status in :param3"),
		@NamedQuery(name = Transition.NQ_FIND_ALL_FOR_DEVICEID, query = "select this from Transition this where this.device.deviceId=:param1 and this.customer.customerId=:param2"),
		@NamedQuery(name = Transition.NQ_SELECT_ALL_WITHOUT_GIVEN_EXECUTOR, query = "select this from Transition this where this.status in :param1 and (this.executorNode is not null and this.executorNode not in (:param2)) and this.insertDate <= :param3"),
		@NamedQuery(name = Transition.NQ_COUNT_ALL_WITHOUT_GIVEN_EXECUTOR, query = "select count(this.transitionId) from Transition this where this.status in :param1 and (this.executorNode is not null and this.executorNode not in (:param2)) and this.insertDate <= :param3"),
		@NamedQuery(name = Transition.NQ_SELECT_ALL_WITHOUT_ANY_EXECUTOR, query = "select this from Transition this where this.status in :param1 and this.executorNode is null and this.insertDate <= :param2"),
		@NamedQuery(name = Transition.NQ_SELECT_ALL_BY_STATUS_EXECUTOR_SCHEDULED_DATE_AND_TYPE, query = "select this from Transition this where this.status in :param1 and this.executorNode=:param2 and this.scheduledDate <= :param3 and this.transitionType=:param4 order by this.scheduledDate"),
		@NamedQuery(name = Transition.NQ_SELECT_TASKBUNDLES_WITH_ENROLLMENT_BY_STATUS_EXECUTOR_SCHEDULED_DATE, query = "select this from Transition this, Transition et where this.status in :param1 and this.executorNode=:param2 and this.scheduledDate <= :param3 and this.transitionType=com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.taskbundle and et.associatedTaskBundleTask.id.taskBundleTransitionId=this.transitionId and et.status=12 and et.transitionType=com.dalvavio.mobilecontrol.server.commons.transition.TransitionType.enroll order by this.scheduledDate"),
		@NamedQuery(name = Transition.NQ_SELECT_ALL_BY_STATUS_EXECUTOR_SCHEDULED_DATE, query = "select this from Transition this where this.status in :param1 and this.executorNode=:param2 and this.scheduledDate <= :param3 order by this.scheduledDate"),
		@NamedQuery(name = Transition.NQ_SELECT_ALL_BY_STATUS_EXECUTOR_SCHEDULED_DATE_AND_NOT_IN, query = "select this from Transition this where this.status in :param1 and this.executorNode=:param2 and this.scheduledDate <= :param3 and this.transitionId not in :param4 order by this.scheduledDate"),
		@NamedQuery(name = Transition.NQ_SELECT_ALL_BY_STATUS_EXECUTOR_UPDATE_DATE, query = "select this from Transition this where this.status in :param1 and this.executorNode=:param2 and this.updateDate <= :param3"),
		@NamedQuery(name = Transition.NQ_COUNT_ALL_BY_STATUS_EXECUTOR_WITH_UPDATE_DATE_LOWER_EQUAL_THAN, query = "select count(this.transitionId) from Transition this where this.status in :param1 and this.executorNode=:param2 and this.updateDate <= :param3"),
		@NamedQuery(name = Transition.NQ_SELECT_ALL_WITH_PROPS, query = "select this.transition from TransitionProperty this where this.id.propertyKey=:param1 and this.value=:param2"),
		@NamedQuery(name = Transition.NQ_SELECT_ENROLLMENT, query = "select trans from Transition trans inner join trans.transitionProperties tp1 left outer join trans.transitionProperties tp2 where "
				+ "tp1.id.propertyKey='enrollmentToken' and lower(tp1.value)=lower(:paramToken) and tp2.id.propertyKey='enrollmentEmail' and lower(tp2.value)=lower(:paramEmail)"),
		@NamedQuery(name = Transition.NQ_SELECT_BY_TWO_PROPERTIES_CUSTOMERNAME, query = "select trans from Transition trans inner join trans.transitionProperties tp1"
				+ " left outer join trans.transitionProperties tp2"
				+ " where tp1.id.propertyKey=:propKey1 and tp1.value=:propValue1 and tp2.id.propertyKey=:propKey2 and tp2.value=:propValue2 and trans.device.deviceGroup.customer.name=:customerName"),
		@NamedQuery(name = Transition.NQ_SELECT_BY_TWO_PROPERTIES, query = "select trans from Transition trans inner join trans.transitionProperties tp1"
				+ " left outer join trans.transitionProperties tp2"
				+ " where tp1.id.propertyKey=:propKey1 and tp1.value=:propValue1 and tp2.id.propertyKey=:propKey2 and tp2.value=:propValue2"),
		@NamedQuery(name = Transition.NQ_SELECT_BY_DEVICE_AND_TYPE_AND_STATUS, query = "select this from Transition this where this.device.deviceId=:param1 and this.transitionType=:param2 and this.status in :param3") ,
		@NamedQuery(name = Transition.NQ_SELECT_BY_EXECUTOR_AND_TYPE_AND_STATUS, query = "select this from Transition this where this.executorNode=:param1 and this.transitionType=:param2 and this.status in :param3"),
		@NamedQuery(name = Transition.NQ_COUNT_BY_EXECUTOR_AND_STATUS, query = "select count(this.transitionId) from Transition this where this.executorNode=:param1 and this.status in :param2"),
		@NamedQuery(name = Transition.NQ_SELECT_BY_DEVICE_AND_STATUS, query = "select this from Transition this where this.device.deviceId=:param1 and this.status in :param2 order by this.scheduledDate asc"),
		@NamedQuery(name = Transition.NQ_SELECT_BY_DEVICE_AND_TYPE_ORDERED_BY_SCHEDULED_DATE, query = "select this from Transition this where this.device.deviceId=:param1 and this.customer.customerId=:param2 and this.transitionType=:param3 order by this.scheduledDate desc"),
		@NamedQuery(name = Transition.NQ_LIST_WHERE_REVISION_IS_NOT_NULL, query = "select this from Transition this where this.managedObjectRevision IS NOT NULL"),
		@NamedQuery(name = Transition.NQ_SELECT_FINAL_STATE_AND_NOT_PART_OF_TASKBUNDLE_AND_EXECUTION_DATE_BEFORE_GIVEN_DATE, query = "select this from Transition this where this.status in :param1 and this.executionDate < :param2 and this.associatedTaskBundleTask is null"),
		@NamedQuery(name = Transition.NQ_COUNT_BY_DEVICE_AND_STATUS_WHICH_ARE_NOT_PART_OF_TASKBUNDLE, query = "select count(this.transitionId) from Transition this where this.device.deviceId=:param1 and this.status in :param2 and this.associatedTaskBundleTask is null"),
		@NamedQuery(name = Transition.NQ_SELECT_TASKBUNDLETRANSITIONTASKS_BY_TASKBUNDLETRANSITIONID, query = "SELECT tbtt FROM TaskBundleTransitionTask tbtt WHERE tbtt.taskBundleTransition.transitionId=:param1"),
		@NamedQuery(name = Transition.NQ_COUNT_TASKBUNDLETRANSITIONTASKS_BY_TASKBUNDLETRANSITIONID, query = "SELECT count(tbtt) FROM TaskBundleTransitionTask tbtt WHERE tbtt.taskBundleTransition.transitionId=:param1 and tbtt.associatedTransition.status not in (:statusList)"),
		@NamedQuery(name = Transition.NQ_SELECT_FIRST_TASKBUNDLETRANSITIONTASK_BY_TASKBUNDLETRANSITIONID, query = "SELECT tbtt FROM TaskBundleTransitionTask tbtt WHERE tbtt.taskBundleTransition.transitionId=:param1 "
				+ "AND tbtt.id.position = (SELECT MIN(refTbtt.id.position) FROM TaskBundleTransitionTask refTbtt WHERE refTbtt.taskBundleTransition = tbtt.taskBundleTransition "
				+ "AND refTbtt.associatedTransition.status not in (:statusList))"),
		@NamedQuery(name = Transition.NQ_SELECT_BY_ID_AND_DEVICE_AND_STATUS_ANDEXECUTION_DATE_IS_GREATER, query = "SELECT this FROM Transition this WHERE this.transitionId=:param1 AND this.device.deviceId=:param2 AND this.device.deviceGroup.customer.customerId=this.customer.customerId AND this.status IN :param3 AND (this.executionDate IS null OR this.executionDate > :param4)"),
		@NamedQuery(name = Transition.NQ_GET_BY_TRANSITION_ID_DEVICE_ID_AND_STATES, query = "SELECT t FROM Transition t WHERE t.transitionId=:param1 AND t.device.deviceId=:param2 AND t.status IN :param3"),
		@NamedQuery(name = Transition.NQ_DELETE_ALL_BY_ID_LIST, query = "DELETE FROM Transition this where this.transitionId IN :idList"),
		@NamedQuery(name = Transition.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST, query = "DELETE FROM Transition this where this.customer.customerId IN :idList"),
		@NamedQuery(name = Transition.NQ_UPDATE_SET_TASK_BUNDLE_TASK_TO_NULL_BY_CUSTOMER_ID_LIST, query = "UPDATE Transition t set t.associatedTaskBundleTask.id.position=null,"
				+ "t.associatedTaskBundleTask.id.taskBundleTransitionId=null WHERE t.customer.customerId in :idList"),
		@NamedQuery(name = Transition.NQ_COUNT_BY_CUSTOMER_ID_AND_DEVICE_AND_TYPE_AND_STATE, query = "SELECT COUNT(t) FROM Transition t WHERE t.device.deviceGroup.customer.customerId=:param1 AND t.device.deviceId=:param2 AND t.transitionType=:param3 AND t.status IN :param4"),
		@NamedQuery(name = Transition.NQ_COUNT_BY_DEVICE_AND_TASKBUNLDE_TASK_IS_NULL_AND_STATE_NOT_IN, query = "SELECT COUNT(this) FROM Transition this WHERE this.device.deviceId=:param1 AND this.associatedTaskBundleTask is null AND this.status not in :param2"),
		@NamedQuery(name = Transition.NQ_SELECT_UPLOAD_TRANSITION, query = "select trans from Transition trans inner join trans.transitionProperties tp1"
				+ " where tp1.id.propertyKey='collectLogFilesUploadToken' and lower(tp1.value)=lower(:paramToken) and trans.device.deviceId=:paramDeviceId"),
		@NamedQuery(name = Transition.NQ_FIND_ALL_BY_ID_AND_DEVICE_WITH_STATES_AND_TYPE_AND_PLATFORM, query = "SELECT this FROM Transition this WHERE this.transitionId = :transitionId AND this.device.deviceId=:deviceId AND this.device.deviceGroup.customer.customerId=this.customer.customerId AND this.device.os.platform = :osPlatform AND this.transitionType = :transitionType AND this.status in :transitionStates")

	})
public class Transition extends Base implements HasId, HasOwner
{
	public final static String TYPE_TASKBUNDLE = "1";

	private static final long serialVersionUID = 5566399792509091654L;

	// Each NQ_ constant must match the name in its @NamedQuery annotation exactly, because callers
	// look up the query by this string.
	public static final String NQ_FIND_ALL_FOR_CUSTOMER = "Transition.find_all_for_customer";

	public static final String NQ_FIND_ALL_FOR_DEVICE_WITH_STATUS = "Transition.find_all_for_device_with_status";

	public static final String NQ_FIND_ALL_FOR_DEVICE_WITH_STATUS_AND_TYPES = "Transition.find_all_for_device_with_status_and_types";

	public static final String NQ_FIND_ALL_FOR_DEVICEID = "Transition.find_all_for_deviceId";

	// Shares its where clause with NQ_COUNT_ALL_WITHOUT_GIVEN_EXECUTOR, so the count equals the
	// size of this select for the same parameters.
	public static final String NQ_SELECT_ALL_WITHOUT_GIVEN_EXECUTOR = "Transition.select_all_without_given_executor";

	public static final String NQ_COUNT_ALL_WITHOUT_GIVEN_EXECUTOR = "Transition.count_all_without_given_executor";

	public static final String NQ_SELECT_ALL_WITHOUT_ANY_EXECUTOR = "Transition.select_all_without_any_executor";

	// Sorted by ascending scheduledDate, so the earliest due transitions come first.
	public static final String NQ_SELECT_ALL_BY_STATUS_EXECUTOR_SCHEDULED_DATE_AND_TYPE = "Transition.select_all_by_status_executor_scheduled_date_and_type";

	public static final String NQ_SELECT_ALL_BY_STATUS_EXECUTOR_SCHEDULED_DATE = "Transition.select_all_by_status_executor_scheduled_date";

	public static final String NQ_SELECT_ALL_BY_STATUS_EXECUTOR_SCHEDULED_DATE_AND_NOT_IN = "Transition.select_all_by_status_executor_scheduled_date_and_not_in";

	public static final String NQ_SELECT_TASKBUNDLES_WITH_ENROLLMENT_BY_STATUS_EXECUTOR_SCHEDULED_DATE = "Transition.select_all_taskbundles_with_enrollment_by_status_executor_scheduled_date";

	public static final String NQ_SELECT_ALL_BY_STATUS_EXECUTOR_UPDATE_DATE = "Transition.select_all_by_status_executor_update_date";

	// Mirrors NQ_SELECT_ALL_BY_STATUS_EXECUTOR_UPDATE_DATE, so both must be changed together to
	// stay consistent.
	public static final String NQ_COUNT_ALL_BY_STATUS_EXECUTOR_WITH_UPDATE_DATE_LOWER_EQUAL_THAN = "Transition.count_all_by_status_executor_with_update_date_lower_equal_than";

	// Selects from TransitionProperty and returns the owning transition, once per matching
	// property row.
	public static final String NQ_SELECT_ALL_WITH_PROPS = "Transition.selectAllWithProps";

	public static final String NQ_SELECT_ENROLLMENT = "Transition.selectEnrollment";

	public static final String NQ_SELECT_BY_TWO_PROPERTIES = "Transition.selectByTwoProperties";

	public static final String NQ_SELECT_BY_TWO_PROPERTIES_CUSTOMERNAME = "Transition.selectByTwoPropertiesAndCustomerName";

	public static final String NQ_SELECT_BY_DEVICE_AND_TYPE_AND_STATUS = "Transition.selectByDeviceAndTypeAndStatus";

	public static final String NQ_COUNT_BY_EXECUTOR_AND_STATUS = "Transition.countByExecuterAndStatus";

	public static final String NQ_SELECT_BY_EXECUTOR_AND_TYPE_AND_STATUS = "Transition.selectByExecuterAndTypeAndStatus";

	public static final String NQ_SELECT_BY_DEVICE_AND_STATUS = "Transition.selectByDeviceAndStatus";

	public static final String NQ_SELECT_BY_DEVICE_AND_TYPE_ORDERED_BY_SCHEDULED_DATE = "Transition.selectByDeviceAndType";

	public static final String NQ_COUNT_BY_DEVICE_AND_STATUS_WHICH_ARE_NOT_PART_OF_TASKBUNDLE = "Transition.countByDeviceAndStatusWhichAreNotPartOfTaskbundle";

	public static final String NQ_SELECT_TASKBUNDLETRANSITIONTASKS_BY_TASKBUNDLETRANSITIONID = "Transition.select_taskbundletransitiontasks_by_taskbundletransitionid";

	public static final String NQ_COUNT_TASKBUNDLETRANSITIONTASKS_BY_TASKBUNDLETRANSITIONID = "Transition.count_taskbundletransitiontasks_by_taskbundletransitionid";

	public static final String NQ_SELECT_FIRST_TASKBUNDLETRANSITIONTASK_BY_TASKBUNDLETRANSITIONID = "Transition.select_first_taskbundletransitiontask_by_taskbundletransitionid";

	public static final String NQ_GET_BY_TRANSITION_ID_DEVICE_ID_AND_STATES = "Transition.get_by_transition_id_device_id_and_states";

	public static final String NQ_LIST_WHERE_REVISION_IS_NOT_NULL = "Transition.listWhereRevisionIsNotNull";

	public static final String NQ_SELECT_FINAL_STATE_AND_NOT_PART_OF_TASKBUNDLE_AND_EXECUTION_DATE_BEFORE_GIVEN_DATE = "Transition.selectFinalStateNotPartOfTaskBundleExecutionDateBeforeGivenDate";

	public static final String NQ_SELECT_BY_ID_AND_DEVICE_AND_STATUS_ANDEXECUTION_DATE_IS_GREATER = "Transition.select_by_id_and_device_and_status_and_executiondate_is_greater";

	public static final String NQ_DELETE_ALL_BY_ID_LIST = "Transition.delete_all_by_id_list";

	public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "Transition.delete_all_by_customer_id_list";

	public static final String NQ_UPDATE_SET_TASK_BUNDLE_TASK_TO_NULL_BY_CUSTOMER_ID_LIST = "Transition.update_set_tb_task_to_null_by_customer_id_list";

	public static final String NQ_COUNT_BY_CUSTOMER_ID_AND_DEVICE_AND_TYPE_AND_STATE = "Transition.select_by_customer_id_and_device_and_type_and_state";

	public static final String NQ_COUNT_BY_DEVICE_AND_TASKBUNLDE_TASK_IS_NULL_AND_STATE_NOT_IN = "Transition.count_by_device_id_and_taskbundle_task_is_null_and_state_not_in";

	public static final String NQ_SELECT_UPLOAD_TRANSITION = "Transition.selectUploadTransition";

	public static final String NQ_FIND_ALL_BY_ID_AND_DEVICE_WITH_STATES_AND_TYPE_AND_PLATFORM = "Transition.find_all_for_device_with_states_and_type_and_platform";

	// Assigned by the database identity column, so it stays null on a new instance until the row
	// is inserted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "transitionid")
	private Long transitionId;

	// Required and not updatable, so the owning customer is fixed at insert; it is fetched eagerly
	// with every transition.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
	protected Customer customer;

	// Also required and fixed at insert; many queries filter on device.deviceId.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "deviceid", nullable = false, updatable = false)
	private Device device;

	// Not updatable, so the type chosen at creation is permanent in the database.
	@Basic
	@Column(name = "transitiontype", nullable = false, updatable = false)
	private TransitionType transitionType;

	@Column(name = "name")
	private String name;

	// Compared against TransitionState constants in updateTransitionState and matched against
	// status lists in the queries.
	@Column(name = "status")
	private Integer status;

	@Column(name = "errorcode")
	private Integer errorCode;

	// Queries filter with "scheduledDate <= :param", and in SQL a null never satisfies that
	// comparison, so an unscheduled transition is not returned by them.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "scheduleddate", nullable = true)
	private Date scheduledDate;

	// NQ_SELECT_BY_ID_AND_DEVICE_AND_STATUS_ANDEXECUTION_DATE_IS_GREATER treats a null execution
	// date as a match; the cleanup query using "executionDate <" does not.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "executiondate", nullable = true)
	private Date executionDate;

	// Null means no node has taken the transition; queries split on null versus a specific node
	// name.
	@Column(name = "executornode", nullable = true)
	private String executorNode;

	@Basic
	@Column(name = "transitioncreator", nullable = false, updatable = false)
	private TransitionCreator transitionCreator;

	// Loaded lazily, so it has to be read while the persistence context is still open.
	@ManyToOne(fetch = FetchType.LAZY, optional = true)
	@JoinColumn(name = "managedobjectrevisionid", nullable = true)
	private ManagedObjectRevision managedObjectRevision;

	// With cascade ALL and orphanRemoval, history rows added here are persisted with the
	// transition, and rows removed from the list are deleted.
	@OneToMany(mappedBy = "transition", fetch = FetchType.LAZY, orphanRemoval = true, cascade = { CascadeType.ALL })
	private List<TransitionHistory> transitionHistories;

	// The map key is read from the property row's propertykey column, so each map key must equal
	// that property's own key.
	@OneToMany(mappedBy = "transition", fetch = FetchType.LAZY, orphanRemoval = true, cascade = { CascadeType.ALL })
	@MapKeyColumn(name = "propertykey")
	private Map<String, TransitionProperty> transitionProperties;

	// Composite foreign key made of the bundle transition id and the task position. orphanRemoval
	// is false, so clearing this field leaves the task row in place.
	@OneToOne(optional = true, targetEntity = TaskBundleTransitionTask.class, orphanRemoval = false)
	@JoinColumns(
		{ @JoinColumn(name = "associatedtaskbundleid", referencedColumnName = "taskbundletransitionid"),
				@JoinColumn(name = "associatedtaskbundletaskposition", referencedColumnName = "position") })
	private TaskBundleTransitionTask associatedTaskBundleTask;

	// Callers pass a non-null status, since it is unboxed for comparison and for event selection.
	// The error code is unboxed only when stored status and error code are both set and the stored
	// status equals the new one.
	@Transient
	public void updateTransitionState(Integer status, Integer errorCode, String modifier, Event<TransitionPerformanceEvent> events)
	{
		// A change is recorded when either stored value is null or differs. Example: stored status
		// 3 and error code 0; a call with (3, 0) adds no history, while a call with (3, 1) updates
		// the fields and appends one history row.
		if ((this.status == null) || (this.status.intValue() != status.intValue()) || (this.errorCode == null) || (this.errorCode.intValue() != errorCode.intValue()))
		{
			// Records the modifier on the transition itself, and the same modifier goes on the new
			// history row as its inserter.
			setUpdatedBy(modifier);
			this.status = status;
			this.errorCode = errorCode;
			// A new transition, or one whose list was never set, has no list yet, so one is
			// created before the add.
			if (this.transitionHistories == null)
				this.transitionHistories = new ArrayList<>();
			TransitionHistory th = new TransitionHistory();
			// The back-reference is needed because the history side owns the foreign key (mappedBy
			// = "transition"); without it the row would have no parent.
			th.setTransition(this);
			th.setErrorCode(errorCode);
			th.setStatus(status);
			th.setInsertedBy(modifier);
			this.transitionHistories.add(th);
		}
		// Runs even when nothing changed above, so repeating a call with the started state fires
		// another STARTED event.
		if (events != null)
		{
			TransitionPerformanceEvent event = null;
			// Only the started, successful and completely failed states map to events; any other
			// status leaves event null and nothing is fired.
			if (TransitionState.STATE_STARTED == status.intValue())
			{
				event = new TransitionPerformanceEvent(TransitionPerformanceEventType.STARTED, this.transitionType);
			}
			else if (TransitionState.STATE_RESULT_SUCCESSFUL == status.intValue())
			{
				event = new TransitionPerformanceEvent(TransitionPerformanceEventType.SUCCESSFUL, this.transitionType);
			}
			else if (TransitionState.STATE_COMPLETELY_FAILED == status.intValue())
			{
				event = new TransitionPerformanceEvent(TransitionPerformanceEventType.FAILED, this.transitionType);
			}
			if (event != null)
				events.fire(event);
		}
	}

	// Validation runs before the map is touched, so a rejected key or value leaves the properties
	// unchanged.
	@Transient
	public void setProperty(String propKey, String propValue)
	{
		PropertyValidator.validate(TransitionPropertyKeys.class, propKey, propValue, LengthValidationConstants.MAX_DEFAULT_CLOB_LARGE);
		if (this.transitionProperties == null)
			this.transitionProperties = new HashMap<>();
		TransitionProperty prop = this.transitionProperties.get(propKey);
		// An existing entry is updated in place, which keeps the same persisted row instead of
		// replacing it through orphan removal.
		if (prop != null)
		{
			prop.setValue(propValue);
		}
		else
		{
			// A new property gets the back-reference and its key, because the key column also
			// serves as the map key when the map is reloaded.
			prop = new TransitionProperty();
			prop.setTransition(this);
			prop.setValue(propValue);
			prop.setPropertyKey(propKey);
			this.transitionProperties.put(propKey, prop);
		}
	}

	// Returns null both when the key is absent and when the stored value is null; callers cannot
	// tell the two apart.
	@Transient
	public String getPropertyValue(String propKey)
	{
		if (this.transitionProperties == null)
			return null;
		TransitionProperty prop = this.transitionProperties.get(propKey);
		if (prop == null)
			return null;
		return prop.getValue();
	}

	public Long getTransitionId()
	{
		return this.transitionId;
	}

	public void setTransitionId(Long transitionId)
	{
		this.transitionId = transitionId;
	}

	// Implements HasOwner by returning the customer set at insert.
	@Override
	public Customer getCustomer()
	{
		return this.customer;
	}

	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}

	public Device getDevice()
	{
		return this.device;
	}

	public void setDevice(Device device)
	{
		this.device = device;
	}

	public ManagedObjectRevision getManagedObjectRevision()
	{
		return this.managedObjectRevision;
	}

	public void setManagedObjectRevision(ManagedObjectRevision managedObjectRevision)
	{
		this.managedObjectRevision = managedObjectRevision;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Integer getStatus()
	{
		return this.status;
	}

	public void setStatus(Integer status)
	{
		this.status = status;
	}

	public Integer getErrorCode()
	{
		return this.errorCode;
	}

	public void setErrorCode(Integer errorCode)
	{
		this.errorCode = errorCode;
	}

	// Returns the live list, which may be null; adding to it directly bypasses the history logic
	// in updateTransitionState.
	public List<TransitionHistory> getTransitionHistories()
	{
		return this.transitionHistories;
	}

	public void setTransitionHistories(List<TransitionHistory> transitionHistories)
	{
		this.transitionHistories = transitionHistories;
	}

	public Date getScheduledDate()
	{
		return this.scheduledDate;
	}

	public void setScheduledDate(Date scheduledDate)
	{
		this.scheduledDate = scheduledDate;
	}

	public Date getExecutionDate()
	{
		return this.executionDate;
	}

	public void setExecutionDate(Date executionDate)
	{
		this.executionDate = executionDate;
	}

	public String getExecutorNode()
	{
		return this.executorNode;
	}

	public void setExecutorNode(String executorNode)
	{
		this.executorNode = executorNode;
	}

	// Returns the live map, which may be null; entries added directly skip PropertyValidator.
	public Map<String, TransitionProperty> getTransitionProperties()
	{
		return this.transitionProperties;
	}

	public void setTransitionProperties(Map<String, TransitionProperty> transitionProperties)
	{
		this.transitionProperties = transitionProperties;
	}

	public TransitionType getTransitionType()
	{
		return this.transitionType;
	}

	public void setTransitionType(TransitionType transitionType)
	{
		this.transitionType = transitionType;
	}

	public TaskBundleTransitionTask getAssociatedTaskBundleTask()
	{
		return this.associatedTaskBundleTask;
	}

	public void setAssociatedTaskBundleTask(TaskBundleTransitionTask associatedTaskBundleTask)
	{
		this.associatedTaskBundleTask = associatedTaskBundleTask;
	}

	// Appends only non-null fields and reduces related entities to their ids. Example: id 5,
	// status 2, executor "n1" and everything else null gives "Transition [transitionId=5,
	// status=2, executorNode=n1]".
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Transition [");
		if (this.transitionId != null)
		{
			builder.append("transitionId=");
			builder.append(this.transitionId);
			builder.append(", ");
		}
		if (this.customer != null)
		{
			builder.append("customerId=");
			// Reads only the customer id, so the printout does not include the customer entity's
			// own toString.
			builder.append(this.customer.getCustomerId());
			builder.append(", ");
		}
		if (this.device != null)
		{
			builder.append("deviceId=");
			builder.append(this.device.getDeviceId());
			builder.append(", ");
		}
		if (this.transitionType != null)
		{
			builder.append("transitionType=");
			builder.append(this.transitionType);
			builder.append(", ");
		}
		if (this.name != null)
		{
			builder.append("name=");
			builder.append(this.name);
			builder.append(", ");
		}
		if (this.associatedTaskBundleTask != null)
		{
			builder.append("associatedTaskBundleTaskId=");
			// Prints the task's id value rather than the whole task.
			builder.append(this.associatedTaskBundleTask.getId());
			builder.append(", ");
		}
		if (this.status != null)
		{
			builder.append("status=");
			builder.append(this.status);
			builder.append(", ");
		}
		if (this.errorCode != null)
		{
			builder.append("errorCode=");
			builder.append(this.errorCode);
			builder.append(", ");
		}
		if (this.scheduledDate != null)
		{
			builder.append("scheduledDate=");
			builder.append(this.scheduledDate);
			builder.append(", ");
		}
		if (this.executionDate != null)
		{
			builder.append("executionDate=");
			builder.append(this.executionDate);
			builder.append(", ");
		}
		// Executor node comes last, so no separator is appended after it.
		if (this.executorNode != null)
		{
			builder.append("executorNode=");
			builder.append(this.executorNode);
		}
		builder.append("]");
		return builder.toString();
	}

	public TransitionCreator getTransitionCreator()
	{
		return this.transitionCreator;
	}

	public void setTransitionCreator(TransitionCreator transitionCreator)
	{
		this.transitionCreator = transitionCreator;
	}

	// Implements HasId by returning the generated transition id, which is null before insert.
	@Override
	public Object getId()
	{
		return getTransitionId();
	}
}
