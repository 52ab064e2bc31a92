/*
 * Stores one Android auto-enrollment configuration row that links a required customer and device
 * group to up to two optional task bundles, held in taskBundleForAfw and taskBundleNonAfw. The
 * named queries declared here are looked up by the string constants below, and the DAO in this
 * package runs them by name, binding param1 and param2. Every task-bundle query matches a row when
 * the bundle sits in either of the two bundle columns. The type column is written through the
 * auto-applied AndroidAutoEnrollmentTypeConverter, and isKME and isZeroTouch test its value.
 */
package com.dalvavio.mobilecontrol.server.commons.autoenrollment.android;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@NamedQueries({
    // param2 is compared with both bundle columns, so a row matches if the given bundle is either
    // of its bundles; for example bundle 42 held only in taskBundleNonAfw still returns that row.
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_SELECT_ALL_BY_CUSTOMER_AND_BY_TASK_BUNDLE_ID,
            query = "select this from AndroidAutoEnrollmentSettings this where this.customer.customerId=:param1 and (this.taskBundleForAfw.managedObjectId=:param2 or this.taskBundleNonAfw.managedObjectId=:param2)"),
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_SELECT_CUSTOMERS_BY_DEVICEGROUP,
            query = "select this.customer from AndroidAutoEnrollmentSettings this where this.deviceGroup.deviceGroupId=:param1"),
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_SELECT_ALL_BY_TASK_BUNDLE_ID,
            query = "select this from AndroidAutoEnrollmentSettings this where this.taskBundleForAfw.managedObjectId=:param1 or this.taskBundleNonAfw.managedObjectId=:param1"),
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_SELECT_CUSTOMERS_BY_TYPE_AND_TASK_BUNDLE_ID,
            query = "select this.customer from AndroidAutoEnrollmentSettings this where this.type=:param1 and (this.taskBundleForAfw.managedObjectId=:param2 or this.taskBundleNonAfw.managedObjectId=:param2)"),
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_SELECT_ALL_BY_CUSTOMER_AND_TYPE,
            query = "select this from AndroidAutoEnrollmentSettings this where this.customer.customerId=:param1 and this.type=:param2"),
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_DELETE_BY_CUSTOMER,
            query = "delete from AndroidAutoEnrollmentSettings this where this.customer.customerId=:param1"),
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_DELETE_BY_CUSTOMER_ID_LIST,
            query = "DELETE FROM AndroidAutoEnrollmentSettings this WHERE this.customer.customerId IN :customerIdList"),
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_COUNT_BY_TYPE,
            query = "select count(this.identifier) from AndroidAutoEnrollmentSettings this where this.type=:param1"),
    @NamedQuery(name = AndroidAutoEnrollmentSettings.NQ_SELECT_ALL_BY_CUSTOMER,
            query = "SELECT this FROM AndroidAutoEnrollmentSettings this WHERE this.customer.customerId=:param1")
})
@Table(name = "androidautoenrollmentsettings")
public class AndroidAutoEnrollmentSettings extends Base implements HasId
{
    private static final long serialVersionUID = -8364383308883734029L;

    // Each constant is both the name of one @NamedQuery above and the key callers pass to
    // createNamedQuery, so a query's name is kept in one place.
    public static final String NQ_SELECT_ALL_BY_CUSTOMER_AND_BY_TASK_BUNDLE_ID = "AndroidAutoEnrollmentSettings.selectAllByCustomerAndTaskBundleId";

    public static final String NQ_SELECT_CUSTOMERS_BY_DEVICEGROUP = "AndroidAutoEnrollmentSettings.selectAllByDevicegroup";

    public static final String NQ_SELECT_ALL_BY_TASK_BUNDLE_ID = "AndroidAutoEnrollmentSettings.selectAllByTaskBundleId";

    public static final String NQ_SELECT_CUSTOMERS_BY_TYPE_AND_TASK_BUNDLE_ID = "AndroidAutoEnrollmentSettings.selectAllByTaskBundleIdAndType";

    public static final String NQ_SELECT_ALL_BY_CUSTOMER_AND_TYPE = "AndroidAutoEnrollmentSettings.selectAllByCustomerAndType";

    public static final String NQ_DELETE_BY_CUSTOMER = "AndroidAutoEnrollmentSettings.deleteByCustomer";

    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "AndroidAutoEnrollmentSettings.deleteByCustomerIdList";

    public static final String NQ_COUNT_BY_TYPE = "AndroidAutoEnrollmentSettings.countByType";

    public static final String NQ_SELECT_ALL_BY_CUSTOMER = "AndroidAutoEnrollmentSettings.selectAllByCustomer";

    // Primary key, a UUID in a 16-byte column; the DAO looks the row up by it before choosing
    // insert or merge, so callers set it before saving.
    @Id
    @Column(name = "identifier",
            nullable = false,
            length = 16)
    @GenericGenerator(
            name = "uuid2",
            strategy = "uuid2"
    )
    private UUID identifier;

    // Boxed Boolean, but the column is not nullable, so a null here fails when the row is written.
    @Column(
            name = "requireuserauthentication",
            nullable = false)
    private Boolean requireUserAuthentication;

    // Required text of up to 100000 characters; this class does not interpret its format.
    @Column(
            name = "payload",
            nullable = false,
            length = 100000)
    private String payload;

    // There is no @Enumerated, so the auto-applied converter stores the enum in its String form.
    @Column(
            name = "type",
            nullable = false)
    private AndroidAutoEnrollmentType type;

    // Eagerly fetched and required; NQ_SELECT_CUSTOMERS_BY_DEVICEGROUP searches by its id.
    @ManyToOne( fetch = FetchType.EAGER )
    @JoinColumn(
            name = "devicegroupid",
            nullable = false)
    private DeviceGroup deviceGroup;


    // Owning customer, required; persistOrMerge in the DAO refuses to save over a stored row whose
    // customer id differs.
    @ManyToOne( fetch = FetchType.EAGER )
    @JoinColumn(
            name = "customerid",
            nullable = false)
    private Customer customer;

    // Optional bundle; cleanUpKmeAndZeroTouchOnAfwUnbind sets it to null on a customer's
    // KNOX_MOBILE_ENROLLMENT row.
    @ManyToOne( fetch = FetchType.EAGER )
    @JoinColumn(
            name = "taskbundleafwid",
            nullable = true)
    private TaskBundle taskBundleForAfw;

    // Optional second bundle, searched together with taskBundleForAfw by every task-bundle query.
    @ManyToOne( fetch = FetchType.EAGER )
    @JoinColumn(
            name = "taskbundlenonafwid",
            nullable = true)
    private TaskBundle taskBundleNonAfw;

    @Override
    public String toString()
    {
        // Leaves out payload, device group and bundles; the customer is printed through its own
        // toString.
        return "AndroidAutoEnrollmentSettings [identifier=" + identifier + ", customer=" + customer + ", type=" + type + "]";
    }

    @Override
    public Object getId()
    {
        // Satisfies HasId with the UUID key.
        return getIdentifier();
    }

    public boolean isKME()
    {
        // An unset type reads as false rather than failing.
        return type != null && AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT.equals(type);
    }

    public boolean isZeroTouch()
    {
        return type != null && AndroidAutoEnrollmentType.ZERO_TOUCH.equals(type);
    }

    public UUID getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier( UUID identifier )
    {
        this.identifier = identifier;
    }

    public DeviceGroup getDeviceGroup()
    {
        return deviceGroup;
    }

    public void setDeviceGroup( DeviceGroup deviceGroup )
    {
        this.deviceGroup = deviceGroup;
    }

    public TaskBundle getTaskBundleForAfw()
    {
        return taskBundleForAfw;
    }

    public void setTaskBundleForAfw( TaskBundle taskBundleForAfw )
    {
        this.taskBundleForAfw = taskBundleForAfw;
    }

    public TaskBundle getTaskBundleNonAfw()
    {
        return taskBundleNonAfw;
    }

    public void setTaskBundleNonAfw( TaskBundle taskBundleNonAfw )
    {
        this.taskBundleNonAfw = taskBundleNonAfw;
    }

    public Boolean getRequireUserAuthentication()
    {
        return requireUserAuthentication;
    }

    public void setRequireUserAuthentication( Boolean requireUserAuthentication )
    {
        this.requireUserAuthentication = requireUserAuthentication;
    }

    public String getPayload()
    {
        return payload;
    }

    public void setPayload( String payload )
    {
        this.payload = payload;
    }

    public AndroidAutoEnrollmentType getType()
    {
        return type;
    }

    public void setType( AndroidAutoEnrollmentType type )
    {
        this.type = type;
    }

    public Customer getCustomer()
    {
        return customer;
    }

    public void setCustomer( Customer customer )
    {
        this.customer = customer;
    }
}
