/*
 * JPA entity for one customer's export record, holding a progress state, a migrated flag, app and
 * document binary transfer counts, and per-platform device totals. Each record joins one customer
 * through the non-null customerid foreign key. The named queries, reached through the string
 * constants, select or delete records by customer, select or count them by progress state, count
 * customers that hold the migration property but have no export row, and total every device count.
 * getId exposes the generated key for the HasId contract, and getCustomer serves HasOwner.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Represent an Central Export in the MC5 database
 */
@Entity
@Table(name = "centralexport")
@NamedQueries(
  {
    // Each query binds its argument as param1: a customer id for the select and delete by
    // customer, and a collection of progress states for the two IN filters. The count by status
    // counts customer ids without DISTINCT, so it equals the number of matching rows. The
    // stuck-customer count keeps CustomerProperty rows with key 'centralimport.migrationjwt' whose
    // customer has no export row; for example, three customers holding the property, one of them
    // already with an export row, give 2.
    @NamedQuery(name = CentralExport.NQ_SELECT_BY_CUSTOMER_ID, query = "SELECT ce FROM CentralExport ce WHERE ce.customer.customerId=:param1"),
    @NamedQuery(name = CentralExport.NQ_SELECT_BY_STATES, query = "SELECT ce FROM CentralExport ce WHERE ce.progressState IN " +
      ":param1"),
    @NamedQuery(name = CentralExport.NQ_COUNT_ALL_CUSTOMERS_BY_STATUS, query = "SELECT COUNT(ce.customer.customerId) FROM " +
      "CentralExport ce " +
      "WHERE ce.progressState IN :param1"),
    @NamedQuery(name = CentralExport.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM CentralExport ce WHERE ce.customer.customerId=:param1"),
    @NamedQuery(name = CentralExport.NQ_COUNT_ALL_MIGRATION_STUCK_CUSTOMERS,
      query = "SELECT COUNT(cp.id.customerId) FROM CustomerProperty cp " +
        "WHERE cp.id.propertyKey='centralimport.migrationjwt' " +
        "AND NOT EXISTS (SELECT 1 FROM CentralExport ce WHERE ce.customer.customerId = cp.id.customerId)"),
    @NamedQuery(name = CentralExport.NQ_COUNT_ALL_DEVICES_BEFORE_MIGRATION,
      query = "SELECT COALESCE(SUM(ce.androidDeviceTotalCount + ce.iosDeviceTotalCount + ce.macOsDeviceTotalCount + ce" +
        ".windowsDeviceTotalCount + ce.chromeDeviceTotalCount),0) FROM CentralExport ce"),
  }
)
public class CentralExport extends AbstractCentralImportExport implements HasId, HasOwner {

  private static final long serialVersionUID = -4621588110327511730L;

  // Names under which the queries above are registered; callers pass these constants to the entity
  // manager so the strings stay in one place.
  public static final String NQ_SELECT_BY_CUSTOMER_ID = "CentralExport.select_by_customer_id";
  public static final String NQ_DELETE_BY_CUSTOMER_ID = "CentralExport.delete_by_customer_id";
  public static final String NQ_SELECT_BY_STATES = "CentralExport.select_by_states";
  public static final String NQ_COUNT_ALL_CUSTOMERS_BY_STATUS = "CentralExport.count_all_customers_by_status";
  public static final String NQ_COUNT_ALL_MIGRATION_STUCK_CUSTOMERS = "CentralExport.count_all_stuck_customers";
  public static final String NQ_COUNT_ALL_DEVICES_BEFORE_MIGRATION = "CentralExport.count_all_devices_before_migration";

  // Filled by the database identity column, so it stays null until the row is inserted.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "centralexportid")
  private Long centralExportEntryId;

  // Required owner of the record; getCustomer returns it for the HasOwner contract.
  @NotNull
  @OneToOne
  @JoinColumn(name = "customerid", nullable = false, foreignKey = @ForeignKey(name = "FK_centralexport_customer"))
  private Customer customer;

  // The value that the select-by-states and count-by-status queries compare against their param1
  // collection.
  @NotNull
  @Column(name = "progress_state", nullable = false)
  private CentralExportProgressState progressState;

  // Boxed, yet both bean validation and the not-null column reject null, so it must be set before
  // persisting.
  @NotNull
  @Column(name = "datamigrated", nullable = false)
  private Boolean dataMigrated;


  // Like every counter below, it must hold a value, even 0, before persisting, since null fails
  // validation.
  @NotNull
  @Column(name = "appbinarytransfercount", nullable = false)
  private Long appBinaryTransferCount;

  @NotNull
  @Column(name = "documentbinarytransfercount", nullable = false)
  private Long documentBinaryTransferCount;


  // The five platform totals are added per row and summed over all rows by the
  // devices-before-migration query; COALESCE yields 0 when no export rows exist. For example, one
  // row with 3 Android and 2 iOS devices plus another with 4 Windows devices gives 9.
  @NotNull
  @Column(name = "androiddevicetotalcount", nullable = false)
  private Long androidDeviceTotalCount;

  @NotNull
  @Column(name = "iosdevicetotalcount", nullable = false)
  private Long iosDeviceTotalCount;

  @NotNull
  @Column(name = "macosdevicetotalcount", nullable = false)
  private Long macOsDeviceTotalCount;

  @NotNull
  @Column(name = "windowsdevicetotalcount", nullable = false)
  private Long windowsDeviceTotalCount;

  @NotNull
  @Column(name = "chromedevicetotalcount", nullable = false)
  private Long chromeDeviceTotalCount;

  public void setCentralExportEntryId(Long centralExportEntryId) {
    this.centralExportEntryId = centralExportEntryId;
  }

  public Long getCentralExportEntryId() {
    return centralExportEntryId;
  }

  @Override
  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public CentralExportProgressState getProgressState() {
    return progressState;
  }

  public void setProgressState(CentralExportProgressState progressState) {
    this.progressState = progressState;
  }

  // Returns the generated key as an Object, so it is null before the first insert.
  @Override
  public Object getId() {
    return this.getCentralExportEntryId();
  }

  public Boolean getDataMigrated() {
    return dataMigrated;
  }

  public void setDataMigrated(Boolean dataMigrated) {
    this.dataMigrated = dataMigrated;
  }

  public Long getAppBinaryTransferCount() {
    return appBinaryTransferCount;
  }

  public void setAppBinaryTransferCount(Long appBinaryTransferCount) {
    this.appBinaryTransferCount = appBinaryTransferCount;
  }

  public Long getDocumentBinaryTransferCount() {
    return documentBinaryTransferCount;
  }

  public void setDocumentBinaryTransferCount(Long documentBinaryTransferCount) {
    this.documentBinaryTransferCount = documentBinaryTransferCount;
  }

  public Long getAndroidDeviceTotalCount() {
    return androidDeviceTotalCount;
  }

  public void setAndroidDeviceTotalCount(Long androidDeviceTotalCount) {
    this.androidDeviceTotalCount = androidDeviceTotalCount;
  }

  public Long getIosDeviceTotalCount() {
    return iosDeviceTotalCount;
  }

  public void setIosDeviceTotalCount(Long iosDeviceTotalCount) {
    this.iosDeviceTotalCount = iosDeviceTotalCount;
  }

  public Long getMacOsDeviceTotalCount() {
    return macOsDeviceTotalCount;
  }

  public void setMacOsDeviceTotalCount(Long macOsDeviceTotalCount) {
    this.macOsDeviceTotalCount = macOsDeviceTotalCount;
  }

  public Long getWindowsDeviceTotalCount() {
    return windowsDeviceTotalCount;
  }

  public void setWindowsDeviceTotalCount(Long windowsDeviceTotalCount) {
    this.windowsDeviceTotalCount = windowsDeviceTotalCount;
  }

  public Long getChromeDeviceTotalCount() {
    return chromeDeviceTotalCount;
  }

  public void setChromeDeviceTotalCount(Long chromeDeviceTotalCount) {
    this.chromeDeviceTotalCount = chromeDeviceTotalCount;
  }
}
