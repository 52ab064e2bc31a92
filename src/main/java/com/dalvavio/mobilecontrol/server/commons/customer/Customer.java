/*
 * JPA entity for one customer (tenant) row, plus the named JPQL queries that select, count, update
 * or delete customers, mostly through their key/value rows in CustomerProperty. Properties are
 * held in a map keyed by property key; setProperty and deleteProperty keep that map and a
 * transient map of deleted entries in step, so a key deleted and set again in the same session
 * reuses its earlier CustomerProperty object. Child collections are lazy, and their cascade and
 * orphan settings decide what is written or deleted along with the customer. The customer with id
 * 0 is treated apart: most queries filter it out with customerId > 0.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEvent;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.commons.tools.PropertyValidator;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.usercertificate.UserCertificate;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;

/**
 * Jpa entity class, mapped to database table customer, encapsulates
 * the data of a customer.
 */
@NamedQueries({
        // Event-history mail query: each result row holds the customer id, the name, the
        // recipients value, then the default-language, personal-name and severity values from
        // correlated subselects, which are null where that property is missing. A customer is
        // returned only if its recipients property is non-null and not '' and its timetable
        // property value matches the LIKE pattern in param1.
        @NamedQuery(name = Customer.NQ_SELECT_CUSTOMER_FOR_EVENT_HISTORY_MAIL, query = "SELECT c.customerId,c.name, cpRecipient.value, (SELECT cpLocale.value FROM CustomerProperty cpLocale WHERE cpLocale.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.EMAIL_SETTINGS_DEFAULT_LANGUAGE AND cpLocale.id.customerId=c.customerId), (SELECT cpPersonalName.value FROM CustomerProperty cpPersonalName WHERE cpPersonalName.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.EMAIL_SETTINGS_PERSONALNAME AND cpPersonalName.id.customerId=c.customerId), (SELECT alertEmailSeverity.value FROM CustomerProperty alertEmailSeverity WHERE alertEmailSeverity.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_SEVERITY AND alertEmailSeverity.id.customerId=c.customerId) FROM Customer c LEFT JOIN c.customerProperties cp, CustomerProperty cpRecipient WHERE cpRecipient.id.customerId=c.customerId AND cpRecipient.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_RECIPIENTS AND cpRecipient.value IS NOT NULL AND cpRecipient.value <> '' AND cp.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.EMAIL_SETTINGS_EVENTHISTORY_ADMINMAIL_TIMETABLE AND cp.value LIKE :param1 "),
        @NamedQuery(name = Customer.NQ_SELECT_BY_NAME_EQUALS, query = "select this from Customer this where lower(this.name)=lower(:param1)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL, query = "select this from Customer this order by this.name asc"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_NON_MTA, query = "select this from Customer this where this.customerId > 0 order by this.name asc"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_WHERE_EXISTS_PROPERTY_KEY, query = "SELECT c from Customer c WHERE EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=:param1 AND p.value IS NOT NULL AND p.value <> '')"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_WHERE_PROPERTY_KEY_NOT_EXISTS, query = "SELECT c from Customer c WHERE c.customerId > 0 AND NOT EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=:param1)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_CUSTOMER_IDS_NO_NAME_SORT, query = "select this.customerId from Customer this"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_CUSTOMER_IDS_WHERE_PROPERTY_KEY_NOT_EXISTS, query = "SELECT c.customerId from Customer c WHERE c.customerId > 0 AND NOT EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=:param1)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_CUSTOMER_IDS_WHERE_PROPERTY_KEY_EXISTS_ORDER_BY_UPDATE_DATE_ASC, query = "SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId > 0 AND p.id.propertyKey=:param1 ORDER BY p.updateDate ASC"),
        @NamedQuery(name = Customer.NQ_COUNT_ALL_CUSTOMER_IDS_WHERE_PROPERTY_KEY_EXISTS, query = "SELECT count(p.id.customerId) FROM CustomerProperty p WHERE p.id.customerId > 0 AND p.id.propertyKey=:param1"),
        @NamedQuery(name = Customer.NQ_COUNT_ALL_CUSTOMER_IDS_WHERE_PROPERTY_KEY_NOT_EXISTS, query = "SELECT count(c) from Customer c WHERE c.customerId > 0 AND NOT EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=:param1)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_NON_MTA_IDS_WITH_VALID_APNS_SETTINGS, query = "SELECT c.customerId FROM Customer c WHERE  EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.APPLE_PUSHSERVER_PKCS12_KEYSTORE AND p.value IS NOT NULL AND p.value <> '') AND (EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.APNS_EXPIRY_DATE                 AND (p.value IS NULL OR CAST(p.value AS long) > :param1)) OR       NOT EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.APNS_EXPIRY_DATE))      AND (EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.APNS_REVOKED                     AND (p.value IS NULL OR LOWER(p.value) IN (                                                                                                                          com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser.STRING_VALUE_0,                                                                                                                           com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser.STRING_VALUE_FALSE)                                                                                                               )) OR       NOT EXISTS (SELECT p.id.customerId FROM CustomerProperty p WHERE p.id.customerId=c.customerId AND p.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.APNS_REVOKED)) AND c.customerId > 0"),
        @NamedQuery(name = Customer.NQ_COUNT_ALL, query = "select COUNT(this.customerId) from Customer this"),
        @NamedQuery(name = Customer.NQ_FIND_BY_CLOUDID, query = "select cust from Customer cust where cust.customerId in (select prop.id.customerId From CustomerProperty prop where "
                + "prop.id.customerId=cust.customerId and prop.id.propertyKey=com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys.CLOUD_CUSTOMER_ID and prop.value=:param1)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_BY_PROPERTY, query = "select cust from Customer cust where cust.customerId in (select prop.customer.customerId FROM CustomerProperty prop WHERE prop.id.propertyKey=:param1 and prop.value=:param2)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_BY_PROPERTY_VALUE, query = "select cust from Customer cust where cust.customerId in (select prop.customer.customerId FROM CustomerProperty prop WHERE prop.value=:param1)"),
        @NamedQuery(name = Customer.NQ_COUNT_ALL_BY_PROPERTY, query = "select count(theCustomer.customerId) from Customer theCustomer where theCustomer.customerId in (select prop.customer from CustomerProperty prop where prop.id.propertyKey=:param1 and prop.value=:param2)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_BY_PROPERTY_NOT_EMPTY, query = "select prop.customer from CustomerProperty prop where prop.id.propertyKey=:param1 and prop.value <> ''"),
        @NamedQuery(name = Customer.NQ_COUNT_ALL_BY_PROPERTY_NOT_EMPTY, query = "select count(this.customerId) from Customer this where this.customerId in (select prop.customer from CustomerProperty prop where prop.id.propertyKey=:param1 and prop.value <> '')"),
        @NamedQuery(name = Customer.NQ_COUNT_ALL_BY_PROPERTY_VALUE, query = "select count(this.customerId) from Customer this where this.customerId in (select prop.customer from CustomerProperty prop where prop.id.propertyKey=:param1 and prop.value=:param2)"),
        @NamedQuery(name = Customer.NQ_GET_ENTITY_VERSION, query = "select this.tan from Customer this where this.customerId=:param1"),
        @NamedQuery(name = Customer.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM Customer c WHERE c.customerId=:param1"),
        @NamedQuery(name = Customer.NQ_SELECT_BY_LEGACY_NAC_FINGERPRINT_V1, query = "select prop.id.customerId from CustomerProperty prop where prop.value=:param1 and prop.id.propertyKey like 'nac.cert.fingerprint.%'"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_NON_MTA_EXTENDED, query = "" +
                "select " +
                "c.customerId," +
                "c.name," +
                "c.disabled," +
                "c.validUntil," +
                "c.smcLicenses, " +
                "(select sum(case when d.os.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.android then 1 else 0 end) from Device d left join d.deviceGroup dg where dg.customer=c ), " +
                "(select sum(case when d.os.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.ios then 1 else 0 end) from Device d left join d.deviceGroup dg where dg.customer=c ), " +
                "(select sum(case when d.os.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.windowsphone then 1 else 0 end) from Device d left join d.deviceGroup dg where dg.customer=c ), " +
                "(select sum(case when d.os.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.macos then 1 else 0 end) from Device d left join d.deviceGroup dg where dg.customer=c ), " +
                "(select prop.value from CustomerProperty prop where prop.customer=c AND prop.id.propertyKey='general.usermanagement.mode'), " +
                "(select count(d) from Device d left join d.deviceGroup dg where dg.customer=c ), " +
                "(select sum(case when d.os.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.windowsdesktop then 1 else 0 end) from Device d left join d.deviceGroup dg where dg.customer=c )," +
                "(select sum(case when d.os.platform=com.dalvavio.mobilecontrol.server.commons.os.OsPlatform.chrome then 1 else 0 end) from Device d left join d.deviceGroup dg where dg.customer=c ), " +
                "(select prop.id.propertyKey from CustomerProperty prop where prop.customer=c AND prop.id.propertyKey='cloud.feature.f_mob' AND (prop.value='1' OR prop.value='true'))," +
                "(select prop.id.propertyKey from CustomerProperty prop where prop.customer=c AND prop.id.propertyKey='cloud.feature.f_smsec' AND (prop.value='1' OR prop.value='true'))," +
                "(select prop.id.propertyKey from CustomerProperty prop where prop.customer=c AND prop.id.propertyKey='cloud.feature.f_mob_container_browser' AND (prop.value='1' OR prop.value='true'))," +
                "(select prop.id.propertyKey from CustomerProperty prop where prop.customer=c AND prop.id.propertyKey='cloud.feature.f_mob_container_docs' AND (prop.value='1' OR prop.value='true'))," +
                "(select prop.id.propertyKey from CustomerProperty prop where prop.customer=c AND prop.id.propertyKey='cloud.feature.f_mob_container_email' AND (prop.value='1' OR prop.value='true'))," +
                "(select prop.id.propertyKey from CustomerProperty prop where prop.customer=c AND prop.id.propertyKey='cloud.feature.f_mob_container_mcm' AND (prop.value='1' OR prop.value='true'))" +
                "from Customer c where c.customerId > 0 group by c.customerId,c.name,c.disabled,c.validUntil,c.smcLicenses order by c.name asc" +
                ""),
        @NamedQuery(name = Customer.NQ_SELECT_APP_UPLOAD_FILE_SIZE_ANDROID, query = "" +
                "select (select case when sum(app_file.size) is null then 0L else sum(app_file.size) end from App app left join app.customer customer left join app.mdmFiles files, MdmFile app_file where app.appType=com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType.androidFile " +
                "and app_file.mdmFileId in (files.mdmFileId) and customer=c) from Customer c where c.customerId=:customerId"),
        @NamedQuery(name = Customer.NQ_SELECT_APP_UPLOAD_FILE_SIZE_IOS, query = "" +
                "select (select case when sum(app_file.size) is null then 0L else sum(app_file.size) end from App app left join app.customer customer left join app.mdmFiles files, MdmFile app_file where app.appType=com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType.iosFile " +
                "and app_file.mdmFileId in (files.mdmFileId) and customer=c) from Customer c where c.customerId=:customerId"),
        @NamedQuery(name = Customer.NQ_SELECT_APP_UPLOAD_FILE_SIZE_MACOS, query = "" +
                "select (select case when sum(app_file.size) is null then 0L else sum(app_file.size) end from App app left join app.customer customer left join app.mdmFiles files, MdmFile app_file where app.appType=com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType.macosPkgFile " +
                "and app_file.mdmFileId in (files.mdmFileId) and customer=c) from Customer c where c.customerId=:customerId"),
        @NamedQuery(name = Customer.NQ_SELECT_DOCS_UPLOAD_FILE_SIZE, query = "" +
                "select (select case when sum(doc_file.size) is null then 0l else sum(doc_file.size) end from ManagedDocument doc left join doc.mdmFile doc_file where doc.customer=c) from Customer c where c.customerId=:customerId"),
        @NamedQuery(name = Customer.NQ_SELECT_BY_PROPKEY_AND_LIKE_PROPVALUE, query = "select cp.customer from CustomerProperty cp where cp.id.propertyKey=:param1 and cp.value like :param2"),
        @NamedQuery(name = Customer.NQ_SELECT_BY_NAC_FINGERPRINT_V2, query = "select prop.id.customerId from CustomerProperty prop where prop.value=:param1 and prop.id.propertyKey like 'nac.cert.v2.fingerprint.%'"),
        @NamedQuery(name = Customer.NQ_UPDATE_SET_DISABLED, query = "UPDATE Customer this SET this.disabled=true WHERE this.customerId=:customerId"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_BY_PROPERTY_AND_NAME_EQUALS, query = "select cust from Customer cust where cust.customerId in (select prop.customer.customerId FROM CustomerProperty prop WHERE prop.id.propertyKey=:param1 and prop.value=:param2) AND lower(cust.name)=lower(:param3)"),
        @NamedQuery(name = Customer.NQ_SELECT_ALL_FOR_APNS_RENEWAL, query = "SELECT c FROM Customer c WHERE c.customerId <> 0 AND " +
                "(EXISTS (SELECT pKeystore.id.propertyKey FROM CustomerProperty pKeystore WHERE pKeystore.customer=c AND pKeystore.id.propertyKey='APPLE_PUSHSERVER_PKCS12_KEYSTORE' AND pKeystore.value=:param1) OR " +
                "EXISTS (SELECT pTopic.id.propertyKey FROM CustomerProperty pTopic WHERE pTopic.customer=c AND pTopic.id.propertyKey='APPLE_PUSHSERVER_TOPIC' AND pTopic.value=:param2))"),
        @NamedQuery(name = Customer.NQ_SELECT_CUSTOMER_IDS_BY_PROPERTY_VALUE, query = "select prop.customer.customerId FROM CustomerProperty prop WHERE prop.id.propertyKey=:param1 and prop.value=:param2")
})
@Entity
@Table(name = "customer", uniqueConstraints = {@UniqueConstraint(columnNames = {"name"})})
public class Customer extends Base implements HasId, HasName, HasOwner {

    private static final long serialVersionUID = 7169432977025208655L;
    // The special customer id; isMtaCustomer compares against it, and the "non MTA" queries
    // exclude it through customerId > 0.
    public static final Long MTA_CUSTOMER_ID = 0l;
    // All customers including id 0, sorted by name ascending.
    public static final String NQ_SELECT_ALL = "Customer.selectAllCustomers";
    // Only the ids of all customers, id 0 included, with no ORDER BY, so their order is whatever
    // the database returns.
    public static final String NQ_SELECT_ALL_CUSTOMER_IDS_NO_NAME_SORT = "Customer.selectAllCustomerIdsNoNameSort";
    // Customers whose CLOUD_CUSTOMER_ID property value equals param1 exactly.
    public static final String NQ_FIND_BY_CLOUDID = "Customer.findByCloudId";
    public static final String NQ_SELECT_ALL_WITH_PROPERTIES = "Customer.selectAllWithProperties";
    // Counts every customer row, id 0 included.
    public static final String NQ_COUNT_ALL = "Customer.countAllCustomers";
    // Matches names case-insensitively by applying lower() to both the column and param1, so
    // "Acme" finds "ACME".
    public static final String NQ_SELECT_BY_NAME_EQUALS = "Customer.selectCustomerByNameEquals";
    // All customers with id greater than 0, sorted by name.
    public static final String NQ_SELECT_ALL_NON_MTA = "Customer.selectAllNonMta";
    // Ids of customers above 0 with a non-empty APNS keystore property. The expiry property must
    // be absent, null, or greater than param1 once cast to long: a value of 500 passes with param1
    // 400 and fails with 600. The revoked property must be absent, null, or, lower-cased, one of
    // the BooleanParser 0/false strings.
    public static final String NQ_SELECT_ALL_NON_MTA_IDS_WITH_VALID_APNS_SETTINGS = "Customer.selectAllNonMtaWithValidApnsSettings";
    // Despite the name, this reads the tan column of the customer whose id is param1.
    public static final String NQ_GET_ENTITY_VERSION = "Customer.getEntityVersion";

    // Customers that have a property with key param1 and value exactly param2.
    public static final String NQ_SELECT_ALL_BY_PROPERTY = "Customer.selectAllByProperty";
    // Customers that have any property, whatever its key, whose value equals param1.
    public static final String NQ_SELECT_ALL_BY_PROPERTY_VALUE = "Customer.selectAllByPropertyValue";
    // Counts customers that have a property with key param1 and value param2.
    public static final String NQ_COUNT_ALL_BY_PROPERTY = "Customer.countAllByProperty";

    // Counts customers whose property for key param1 is not ''. A null value also fails the <>
    // comparison in SQL.
    public static final String NQ_COUNT_ALL_BY_PROPERTY_NOT_EMPTY = "Customer.countAllByPropertyNotEmpty";

    // Counts customers whose property for key param1 has value param2, by the same filter as the
    // previous count.
    public static final String NQ_COUNT_ALL_BY_PROPERTY_VALUE = "Customer.countAllByPropertyValue";
    // Ids of customers with a property value equal to param1 under a key starting with
    // 'nac.cert.fingerprint.'. Keys of the v2 form start 'nac.cert.v2.' and so do not match this
    // pattern.
    public static final String NQ_SELECT_BY_LEGACY_NAC_FINGERPRINT_V1 = "Customer.selectByFingerprint";

    // One row per customer above 0: id, name, disabled, validUntil, smcLicenses, device sums for
    // android, ios, windowsphone and macos, the usermanagement mode value, the total device count,
    // then windowsdesktop and chrome sums. Six feature columns follow, each holding its property
    // key when the value is '1' or 'true' and null otherwise. The per-platform SUMs are null for a
    // customer without devices, while the COUNT is 0.
    public static final String NQ_SELECT_ALL_NON_MTA_EXTENDED = "Customer.selectAllNonMtaExtended";
    // Total size of files attached to androidFile apps of the customer given by the named
    // parameter :customerId (not param1). The CASE turns a null sum into 0.
    public static final String NQ_SELECT_APP_UPLOAD_FILE_SIZE_ANDROID = "Customer.selectAppUploadFileSizeAndroid";
    // The same file-size total as the Android query, restricted to iosFile apps.
    public static final String NQ_SELECT_APP_UPLOAD_FILE_SIZE_IOS = "Customer.selectAppUploadFileSizeIos";
    // The same file-size total, restricted to macosPkgFile apps.
    public static final String NQ_SELECT_APP_UPLOAD_FILE_SIZE_MACOS = "Customer.selectAppUploadFileSizeMacOs";
    // Total size of the files linked to the customer's managed documents, 0 when there are none,
    // bound through :customerId.
    public static final String NQ_SELECT_DOCS_UPLOAD_FILE_SIZE = "Customer.selectDocUploadFileSize";

    // Returns the customer side of each property row whose key is param1 and whose value is not
    // '', rather than filtering the Customer table.
    public static final String NQ_SELECT_ALL_BY_PROPERTY_NOT_EMPTY = "Customer.selectAllByPropertyNotEmpty";
    // Key must equal param1, and the value is matched with LIKE against param2, so the caller
    // supplies any % or _ wildcards.
    public static final String NQ_SELECT_BY_PROPKEY_AND_LIKE_PROPVALUE = "Customer.selectByPropKeyAndLikePropValue";

    // Pair with the query on the annotation above: the caller binds param1 as a LIKE pattern on
    // the timetable property value.
    public static final String NQ_SELECT_CUSTOMER_FOR_EVENT_HISTORY_MAIL = "Customer.select_customer_for_event_history_mail";

    // Ids of customers with a property value equal to param1 under a key starting with
    // 'nac.cert.v2.fingerprint.'.
    public static final String NQ_SELECT_BY_NAC_FINGERPRINT_V2 = "Customer.selectByNacFingerprintV2";

    // Customers above 0 that have no row at all for key param1. A row with an empty or null value
    // counts as present here.
    public static final String NQ_SELECT_ALL_WHERE_PROPERTY_KEY_NOT_EXISTS = "Customer.selectAllWherePropertyKeyNotExists";

    // Id-only form of the "key not exists" query, with the same filter.
    public static final String NQ_SELECT_ALL_CUSTOMER_IDS_WHERE_PROPERTY_KEY_NOT_EXISTS = "Customer.selectAllCustomerIdsWherePropertyKeyNotExists";

    // Ids of customers above 0 that have any row for key param1, regardless of its value, with the
    // least recently updated property first.
    public static final String NQ_SELECT_ALL_CUSTOMER_IDS_WHERE_PROPERTY_KEY_EXISTS_ORDER_BY_UPDATE_DATE_ASC = "Customer.selectAllCustomerIdsWherePropertyKeyExistsOrderByUpdateDateAsc";

    // Counts the property rows that the previous id query would return.
    public static final String NQ_COUNT_ALL_CUSTOMER_IDS_WHERE_PROPERTY_KEY_EXISTS = "Customer.countAllCustomerIdsWherePropertyKeyExists";

    // Counts customers above 0 that have no row for key param1.
    public static final String NQ_COUNT_ALL_CUSTOMER_IDS_WHERE_PROPERTY_KEY_NOT_EXISTS = "Customer.countAllCustomerIdsWherePropertyKeyNotExists";

    // Bulk JPQL update keyed by the named parameter :customerId. As with any JPA bulk statement,
    // Customer instances already loaded keep their old disabled value until refreshed.
    public static final String NQ_UPDATE_SET_DISABLED = "Customer.updateSetDisabled";

    // All customers, id 0 included, that have a non-null, non-empty value for key param1.
    public static final String NQ_SELECT_ALL_WHERE_EXISTS_PROPERTY_KEY = "Customer.selectAllWhereExistsPropertyKey";

    // Bulk JPQL delete. JPA bulk deletes do not apply the cascade or orphan-removal settings
    // declared on the collections below.
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "Customer.delete_by_customer_id";

    // Property key/value match as in the by-property query, narrowed to the customer whose name
    // equals param3, compared case-insensitively.
    public static final String NQ_SELECT_ALL_BY_PROPERTY_AND_NAME_EQUALS = "Customer.selectAllByPropertyAndNameEquals";
    // Customers with id other than 0 whose keystore property value equals param1 or whose topic
    // property value equals param2. The keys are written as literal strings, and <> 0 lets
    // negative ids through, unlike the > 0 filters.
    public static final String NQ_SELECT_ALL_FOR_APNS_RENEWAL = "Customer.selectAllForApnsRenewal";
    // Ids only, for customers with a property whose key is param1 and value is param2.
    public static final String NQ_SELECT_CUSTOMER_IDS_BY_PROPERTY_VALUE = "Customer.selectCustomerIdsByPropertyValue";

    // The database assigns the id on insert, so it stays null on a new instance until the insert
    // happens.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "customerid")
    private Long customerId;

    // The column is non-nullable and this class sets no default, so it must be set before
    // persisting.
    @Column(name = "disabled", nullable = false)
    private Boolean disabled;

    // Required, with at most 100 characters at the column level.
    @Column(name = "externalid", nullable = false, length = 100)
    private String externalId;

    // Unique in the table. NQ_SELECT_BY_NAME_EQUALS compares names case-insensitively, while this
    // constraint follows the database's own collation.
    @Column(name = "name", nullable = false, length = 100, unique = true)
    @SmcName
    @Size(max = 100)
    private String name;

    // Non-nullable, but a missing value is filled from the name by the @PrePersist callback before
    // the first insert.
    @Column(name = "displayname", nullable = false, length = 100, unique = false)
    @Size(max = 100)
    private String displayname;

    // The column has no declared length, so the 500-character limit comes only from bean
    // validation.
    @Column(name = "description", nullable = false)
    @Size(max = 500)
    private String description;

    // Keyed by the propertykey column. Cascade ALL with orphanRemoval means that a row removed
    // from this map is deleted on flush. Hibernate fetches these lazy maps for up to 25 customers
    // in one batch.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    @MapKeyColumn(name = "propertykey")
    @BatchSize(size = 25)
    private Map<String, CustomerProperty> customerProperties;

    // Not persisted. It holds properties taken out by deleteProperty so that a later setProperty
    // for the same key can put the same object back.
    @Transient
    private Map<String, CustomerProperty> removedCustomerProperties = new HashMap<String, CustomerProperty>();

    // Orphan removal without cascade: a user dropped from this set is deleted, but new users added
    // here are not persisted through the customer.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    private Set<MdmUser> mdmUsers;

    // Only PERSIST cascades and there is no orphan removal, so taking a group out of this set
    // leaves its row untouched.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, cascade = CascadeType.PERSIST)
    private Set<DeviceGroup> deviceGroups;

    // New users are persisted with the customer and deleted with it; users dropped from the set
    // are deleted as orphans.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true, cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private Set<User> users;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    private Set<UserCertificate> userCertificates;

    // Persisted with the customer, deleted with it, and deleted when removed from the set.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true, cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private Set<ComplianceCriteriaSet> complianceCriteriaSets;

    // The set is loaded in ascending name order.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    @OrderBy("name ASC")
    private Set<InternalUserGroup> internalUserGroups;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    @OrderBy("name ASC")
    private Set<ManagedObject> managedObjects;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    @OrderBy("name ASC")
    private Set<AppReputation> appReputations;

    // The set is loaded newest first by timestamp.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true)
    @OrderBy("timestamp DESC")
    private Set<PrivacyEvent> privacyEvents;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true, cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private Set<SspGroupConfiguration> sspGroupConfigs;

    // Deleted with the customer and when dropped from the set, but new templates are not persisted
    // through it.
    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.REMOVE)
    private Set<SspTextTemplate> sspTextTemplates;

    @OneToMany(mappedBy = "customer", fetch = FetchType.LAZY, orphanRemoval=true, cascade = CascadeType.REMOVE)
    private Set<ThirdPartyEnrollmentConfiguration> thirdPartyEnrollmentConfigurations;

    // Optional timestamp; null means no validUntil date is set.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "validuntil", nullable = true)
    private Date validUntil;

    // Optional; null when no license count is stored.
    @Column(name = "smclicenses", nullable = true)
    private Long smcLicenses;

    /**
     * Falls back to the name if no display name was set.
     */
    @PrePersist
    public void displaynameNullCheck() {

        // @PrePersist runs only before the first insert, so a displayname cleared to null later is
        // not refilled here. Example: name "acme" with no displayname is stored with displayname
        // "acme".
        if (this.displayname == null) {
            displayname = this.name;
        }
    }

    // Returns null in three cases: no map, no entry for the key, or an entry whose value is null.
    // Callers cannot tell these cases apart, and a key that has been deleted also reads as null.
    @Transient
    public String getPropertyValue(String propKey) {
        if (customerProperties == null) {
            return null;
        }

        CustomerProperty prop = customerProperties.get(propKey);
        if (prop == null) {
            return null;
        }

        return prop.getValue();
    }

    // Gives the live CustomerProperty, so changing it changes the persisted row. Returns null when
    // there is no map or no entry.
    @Transient
    public CustomerProperty getProperty(String propKey) {
        if (customerProperties == null) {
            return null;
        }

        CustomerProperty prop = customerProperties.get(propKey);
        if (prop == null) {
            return null;
        }

        return prop;
    }

    // Passes the key and value, with the large-CLOB length limit, to PropertyValidator against
    // CustomerPropertyKeys, then stores the value with type internal. The three-argument overload
    // skips this step.
    @Transient
    public void setProperty(String propKey, String propValue) {
        PropertyValidator.validate(CustomerPropertyKeys.class, propKey, propValue,
                LengthValidationConstants.MAX_DEFAULT_CLOB_LARGE);

        setProperty(propKey, propValue, CustomerPropertyType.internal);
    }

    // Updates the existing entry, revives a deleted one, or creates a new one. The type argument
    // is used only when a new entry is created; existing and revived entries keep their type.
    @Transient
    public void setProperty(String propKey, String propValue, CustomerPropertyType type) {

        // A new customer, or one whose map was never set, starts without a map, so one is created
        // on first write.
        if (customerProperties == null) {
            customerProperties = new HashMap<String, CustomerProperty>();
        }

        CustomerProperty prop = customerProperties.get(propKey);
        // Removed from the deleted-entries map in every case, so a key is never tracked as both
        // live and deleted.
        CustomerProperty removedProp = removedCustomerProperties.remove(propKey);
        if (prop != null) {
            prop.setValue(propValue);
        } else if (removedProp != null) {
            // Putting the earlier object back, instead of creating a second CustomerProperty for
            // the same key, keeps one object per key for this customer. Example: delete "a" then
            // set "a" to "x" puts the old object back with value "x".
            removedProp.setValue(propValue);
            customerProperties.put(propKey, removedProp);
        } else {
            // A brand-new entry must point back to this customer, because the mapping is owned by
            // CustomerProperty.customer (mappedBy).
            prop = new CustomerProperty();
            prop.setCustomer(this);
            prop.setValue(propValue);
            prop.setPropertyKey(propKey);
            prop.setType(type);
            customerProperties.put(propKey, prop);
        }
    }

    @Transient
    public void deleteProperty(String propKey) {

        if (customerProperties != null) {
            // Removing from the map is what makes orphan removal delete the row on flush. An
            // unknown key, or a null map, changes nothing.
            CustomerProperty removed = customerProperties.remove(propKey);
            if (removed != null) {
                // Keyed by the property's own key, which matches propKey for entries created
                // through setProperty.
                this.removedCustomerProperties.put(removed.getPropertyKey(), removed);
            }
        }
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }


    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }


    // Returns the live map. Removing entries from it directly deletes them on flush but does not
    // record them for revival the way deleteProperty does.
    public Map<String, CustomerProperty> getCustomerProperties() {
        return customerProperties;
    }

    // Replacing the map leaves removedCustomerProperties as it was, so earlier deleted entries can
    // still be revived by setProperty.
    public void setCustomerProperties(Map<String, CustomerProperty> customerProperties) {
        this.customerProperties = customerProperties;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(final Date validUntil) {
        this.validUntil = validUntil;
    }

    public Long getSmcLicenses() {
        return smcLicenses;
    }

    public void setSmcLicenses(final Long smcLicenses) {
        this.smcLicenses = smcLicenses;
    }

    public Set<DeviceGroup> getDeviceGroups() {
        return deviceGroups;
    }

    public void setDeviceGroups(Set<DeviceGroup> deviceGroups) {
        this.deviceGroups = deviceGroups;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Can be null on an instance that has not yet been given a value.
    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Set<UserCertificate> getUserCertificates() {
        return userCertificates;
    }

    public void setUserCertificates(Set<UserCertificate> userCertificates) {
        this.userCertificates = userCertificates;
    }

    public Set<ComplianceCriteriaSet> getComplianceCriteriaSets() {
        return complianceCriteriaSets;
    }

    public void setComplianceCriteriaSets(Set<ComplianceCriteriaSet> complianceCriteriaSets) {
        this.complianceCriteriaSets = complianceCriteriaSets;
    }

    public Set<MdmUser> getMdmUsers() {
        return mdmUsers;
    }

    public void setMdmUsers(Set<MdmUser> mdmUsers) {
        this.mdmUsers = mdmUsers;
    }

    public Set<InternalUserGroup> getInternalUserGroups() {
        return internalUserGroups;
    }

    public void setInternalUserGroups(Set<InternalUserGroup> internalUserGroups) {
        this.internalUserGroups = internalUserGroups;
    }

    public Set<User> getUsers() {
        return users;
    }

    public void setUsers(Set<User> users) {
        this.users = users;
    }

    // Compares by equals against 0L, so an unsaved customer whose id is still null yields false.
    @Transient
    public boolean isMtaCustomer() {
        return MTA_CUSTOMER_ID.equals(customerId);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Customer [");
        if (customerId != null) {
            builder.append("customerid=");
            builder.append(customerId);
            builder.append(", ");
        }
        builder.append("disabled=");
        builder.append(disabled);
        builder.append(", ");
        if (externalId != null) {
            builder.append("externalId=");
            builder.append(externalId);
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        builder.append("tan=");
        builder.append(tan);
        builder.append(", ");
        if (updateDate != null) {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }
        if (insertDate != null) {
            builder.append(", insertDate=");
            builder.append(insertDate);
        }
        if (validUntil != null) {
            builder.append(", validUntil=");
            builder.append(validUntil);
        }
        if (smcLicenses != null) {
            builder.append(", smcLicenses=");
            builder.append(smcLicenses);
        }
        builder.append("]");
        return builder.toString();
    }

    public Set<ManagedObject> getManagedObjects() {
        return managedObjects;
    }

    public void setManagedObjects(Set<ManagedObject> managedObjects) {
        this.managedObjects = managedObjects;
    }

    public Set<AppReputation> getAppReputations() {
        return appReputations;
    }

    public void setAppReputations(Set<AppReputation> appReputations) {
        this.appReputations = appReputations;
    }

    public Set<PrivacyEvent> getPrivacyEvents() {
        return privacyEvents;
    }

    public void setPrivacyEvents(Set<PrivacyEvent> privacyEvents) {
        this.privacyEvents = privacyEvents;
    }

    @Override
    public Object getId() {
        return this.getCustomerId();
    }

    @Override
    public Customer getCustomer() {
        return this;
    }

    public Set<SspGroupConfiguration> getSspGroupConfigs() {
        return sspGroupConfigs;
    }

    public void setSspGroupConfigs(Set<SspGroupConfiguration> sspGroupConfigs) {
        this.sspGroupConfigs = sspGroupConfigs;
    }

    public Set<SspTextTemplate> getSspTextTemplates() {
        return sspTextTemplates;
    }

    public void setSspTextTemplates(Set<SspTextTemplate> sspTextTemplates) {
        this.sspTextTemplates = sspTextTemplates;
    }

    public Set<ThirdPartyEnrollmentConfiguration> getThirdPartyEnrollmentConfigurations() {
        return thirdPartyEnrollmentConfigurations;
    }

    public void setThirdPartyEnrollmentConfigurations(Set<ThirdPartyEnrollmentConfiguration> thirdPartyEnrollmentConfigurations) {
        this.thirdPartyEnrollmentConfigurations = thirdPartyEnrollmentConfigurations;
    }
}
