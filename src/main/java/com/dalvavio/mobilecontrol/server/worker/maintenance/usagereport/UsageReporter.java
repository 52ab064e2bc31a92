/*
 * Builds a usage report about this server and posts it as JSON over HTTP, at most once per
 * configured interval and only on the cluster master node. reportUsage checks the elapsed time
 * against a last-call timestamp kept in the system configuration. If the interval has passed,
 * createReport gathers counts from DAOs, named JPA queries and the database metadata into one
 * management-type map and four modules, and postReport sends the result. Only after a successful
 * post is the timestamp stored and the per-user sync flag properties deleted. Any failure is
 * logged, and the timestamp is left as it was, so the next invocation tries again.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.usagereport;

import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceState;
import com.dalvavio.mobilecontrol.server.commons.cluster.NodeInformation;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.database.DatabaseDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerType;
import com.dalvavio.mobilecontrol.server.commons.license.LicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsDAO;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

/**
 * Container-managed singleton that runs without a transaction by default; DependsOn makes the
 * configuration and cluster controller singletons start before this one.
 */
@Singleton
@TransactionAttribute( TransactionAttributeType.NOT_SUPPORTED )
@DependsOn( { "MdmSystemConfiguration", "ClusterNodeController" } )
@Interceptors( DebugMethodCallInterceptor.class )
@ConcurrencyManagement( ConcurrencyManagementType.CONTAINER )
public class UsageReporter implements Serializable {
  private static final long serialVersionUID = 8530167348999832380L;

  private static final Logger LOGGER = Logger.getLogger( UsageReporter.class );

  // Logged when a database size query returns an empty list; the schema size is then left unset
  // rather than set to zero.
  private static final String SIZE_QUERY_PERMISSION_ERROR = "size query did not return any result. "
    + "The minimum permissions that are required are CREATE DATABASE, ALTER ANY DATABASE, or VIEW ANY DEFINITION on master scheme.";

  /**
   * connect timeout in milliseconds for posting the usage report
   */
  private static final int CONNECT_TIMEOUT_MS = 5000;

  // Matched as substrings of the lowercased product name plus version from the JDBC metadata, so
  // any capitalisation of the vendor name selects the matching size query.
  private static final String MSSQL = "microsoft";
  private static final String MYSQL = "mysql";

  @Inject
  private DeviceDAO deviceDAO;

  @Inject
  private CustomerDAO customerDAO;

  @Inject
  private UserDAO userDAO;

  @Inject
  private OsDAO osDAO;

  @PersistenceContext
  private EntityManager em;

  @Inject
  private MdmSystemConfiguration configuration;

  // Despite its name this is the license DAO, used only for the trial flag and the used-license
  // count.
  @Inject
  private LicenseDAO licenseList;

  @Inject
  private ClusterNodeController clusterNodeController;

  // Supplies the vendor-specific schema size queries, which take the connection catalog as the
  // schema name.
  @Inject
  private DatabaseDAO databaseGateway;

  @Inject
  private CentralExportDAO centralExportDAO;

  @Inject
  private CentralExportDeviceMappingDAO centralDeviceMappingDAO;

  @Inject
  private HttpConnectionFactory httpConnectionFactory;

  // Decides whether the central migration counts are gathered; on a central backend they are
  // skipped.
  @Inject
  private SystemProperties systemProperties;

  // Entry point, run in its own new transaction. Nothing is returned and no exception escapes; the
  // outcome shows only in the log and in whether the last-call timestamp changes.
  @TransactionAttribute( TransactionAttributeType.REQUIRES_NEW )

  public void reportUsage() {
    // Non-master nodes return without reading or writing the last-call timestamp, so in a cluster
    // only the master reports.
    if (!clusterNodeController.isMasterNode()) {
      LOGGER.debug( "skipping usage report update because this is not the master node" );
      return;
    }

    // Epoch milliseconds of the last successful post. With a 24-hour interval the threshold is 23
    // × 3,600,000 = 82,800,000 ms. With a 1-hour interval it is 0, so every call reports, and with
    // 0 it is negative, so every call also reports.
    long lastCall = configuration.getCoreUsageReportLastCall();
    // report only when the configured interval, shortened by one hour, has passed since the last call
    if (System.currentTimeMillis() - lastCall < (60 * 60 * 1000L * (configuration.getCoreUsageReportIntervalHours() - 1L))) {
      // Nothing is posted in this branch and the stored timestamp stays unchanged.
      LOGGER.info( "last usage report was " + new Date( lastCall ) + ", checking again in 24 hours" );
    }
    else {

      LOGGER.info( "last usage report was " + new Date( lastCall ) + ", reporting now" );
      try {
        // The order matters: build, post, store the timestamp, clean up. If building or posting
        // throws, the rest is skipped, so the timestamp is not advanced and the sync flags survive
        // to be counted again on the retry.
        UsageReport report = createReport();
        LOGGER.info( "reporting usage \"" + report.toJsonString() + "\"" );
        postReport( report );
        configuration.setConfiguration( "config.core.usageReport.lastCall", String.valueOf( System.currentTimeMillis() ), "system" );

        cleanup();
      }
      catch (Exception e) {
        // Catches failures from building, posting, storing and cleanup alike, so the method always
        // reaches the final log line.
        LOGGER.error( "could not report usage", e );
      }

    }
    LOGGER.info( "UsageReporter finished" );
  }

  /**
   * Deletes the SGN sync flag properties of the users after they have been reported.
   */
  private void cleanup() {
    // Runs only after a successful post, because the sgnKeyringUsers count in the SMC module is
    // read from these same properties.
    userDAO.deleteSgnSyncFlagProperties();
  }

  private UsageReport createReport() {
    // The report is identified by the configured server FQDN and unique id; the four modules are
    // added in order SMC, SME, SMSec, SSE.
    UsageReport report = new UsageReport( configuration.getCoreServerFqdn(), configuration.getCoreUniqueId() );

    createManagementTypeReport( report );

    // fill module array
    report.addModule( createSMCModule() );
    report.addModule( createSMEModule() );
    report.addModule( createSMSecModule() );
    report.addModule( createSSEModule() );

    return report;
  }

  private void createManagementTypeReport( UsageReport report ) {
    // Every ManagementType constant appears as a key, using its enum name, with the device count
    // the DAO returns for it.
    Map<String, Long> managementTypeDevices = new HashMap<>();
    for (ManagementType managementType : ManagementType.values()) {
      managementTypeDevices.put( managementType.name(), deviceDAO.countDevicesByManagementType( managementType ) );
    }
    report.setManagementTypeDevices( managementTypeDevices );
  }

  @TransactionAttribute( TransactionAttributeType.REQUIRED )
  private UsageReportModule createSMCModule() {
    // A failed version lookup is only logged; the null that remains is reported as "unknown"
    // further down.
    String smcVersion = null;
    try {
      smcVersion = clusterNodeController.getSmcVersion();
    }
    catch (Exception e) {
      LOGGER.warn( "could not get SMC version", e );
    }

    Collection<NodeInformation> nodes = clusterNodeController.getAllActiveNodes();

    // The module's headline count is the total number of devices.
    UsageReportModule smcModule = new UsageReportModule( "SMC", deviceDAO.countDevices() );

    // the server OS name is taken from the first active node
    smcModule.setServerOsName( nodes.iterator().next().getOsDescription() );
    // Reports how many cluster nodes are currently active.
    smcModule.setServerNodes( nodes.size() );

    smcModule.setVersion( smcVersion != null ? smcVersion : "unknown" );
    smcModule.setTrial( licenseList.isTrial() );
    smcModule.setUsedLicenses( licenseList.countUsedLicenses() );

    // Count queries are typed as Number and converted with longValue, so whichever numeric type
    // the provider returns for COUNT fits the long setters.
    TypedQuery<Number> tq = this.em.createNamedQuery( "Customer.countAllCustomers", Number.class );
    smcModule.setCustomers( tq.getSingleResult().longValue() );

    // One query object is reused; rebinding param1 and calling getSingleResult again runs the
    // count for each customer property key in turn.
    tq = this.em.createNamedQuery( "Customer.countAllByPropertyNotEmpty", Number.class );
    tq.setParameter( "param1", "apple.vpp.stoken" );
    smcModule.setVppCustomers( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", "apple.dep.serverToken" );
    smcModule.setDepCustomers( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", "sgn.serverUrl" );
    smcModule.setSgnCustomers( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", "android.afw.enterpriseId" );
    smcModule.setAfwCustomers( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", "samsung.knox.licenseKey" );
    smcModule.setKnoxPremiumCustomers( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", "microsoft.azure.tenantid" );
    smcModule.setAzureMamCustomers( tq.getSingleResult().longValue() );

    // Counts auto-enrollment settings per enrollment type, rebinding the same parameter for the
    // second type.
    tq = this.em.createNamedQuery( "AndroidAutoEnrollmentSettings.countByType", Number.class );
    tq.setParameter( "param1", AndroidAutoEnrollmentType.KNOX_MOBILE_ENROLLMENT );
    smcModule.setKmeCustomers( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", AndroidAutoEnrollmentType.ZERO_TOUCH );
    smcModule.setZeroTouchCustomers( tq.getSingleResult().longValue() );

    tq = this.em.createNamedQuery( "ThirdPartyEnrollmentConfiguration.NQ_COUNT_ALL_BY_TYPE", Number.class );
    tq.setParameter( "type", ThirdPartyType.GENERIC_SMSEC );
    smcModule.setThirdPartySmsecEnrollmentCustomers( tq.getSingleResult().longValue() );

    // A fresh query is created for each property key here, counting customers that have a property
    // with that key.
    tq = this.em.createNamedQuery( "CustomerProperty.count_customers_with_specific_property_key", Number.class );
    tq.setParameter( "param1", "microsoft.azuremtd.tenantid" );
    smcModule.setAzureMtdCustomers( tq.getSingleResult().longValue() );

    tq = this.em.createNamedQuery( "CustomerProperty.count_customers_with_specific_property_key", Number.class );
    tq.setParameter( "param1", "teamViewer.accessTokenJson" );
    smcModule.setTeamViewerCustomers( tq.getSingleResult().longValue() );

    // Counts customers whose property value equals the literal text "true", unlike the not-empty
    // checks above.
    smcModule.setBaiduPushCustomers( customerDAO.countByCustomerPropertyValue( "android.baiduPushEnabled", "true" ) );

    smcModule.setSupervisedDevices( deviceDAO.countDevicesWithPropertyValue( "IsSupervised", "true" ).longValue() );
    smcModule.setKnoxCapableDevices( deviceDAO.countDevicesWithPropertyValue( "knox_available", "true" ).longValue() );
    smcModule.setKnoxActivatedDevices( deviceDAO.countDevicesWithPropertyValue( "knox_container_state", "CONTAINER_ACTIVE" ).longValue() );
    // parseStringText(true) supplies the stored text form of true. The SME, SMSec and SSE modules
    // repeat these three counts as their own totals.
    smcModule.setSswDevices( deviceDAO.countDevicesWithPropertyValue( "ssw_app.enrolled", BooleanParser.parseStringText( true ) ).longValue() );
    smcModule.setSmsecDevices( deviceDAO.countDevicesWithPropertyValue( "smsec_app.enrolled", BooleanParser.parseStringText( true ) ).longValue() );
    smcModule.setSseDevices( deviceDAO.countDevicesWithPropertyValue( "sse_app.enrolled", BooleanParser.parseStringText( true ) ).longValue() );

    // Must be read before cleanup deletes the flag properties after the post.
    smcModule.setSgnKeyringUsers( userDAO.countUsersWithSgnSyncFlagProperty() );

    tq = this.em.createNamedQuery( "DeviceProperty.countByPropertyNotEmpty", Number.class );
    tq.setParameter( "param1", "afw_android_id" );
    smcModule.setAfwDevices( tq.getSingleResult().longValue() );

    tq = this.em.createNamedQuery( "device.countAllSspDevices", Number.class );
    smcModule.setSspDevices( (tq.getSingleResult().longValue()) );


    // Counts only IOS_USER_ENROLLED devices, a value also included in the management-type map.
    tq = this.em.createNamedQuery( "Device.countByManagementType", Number.class );
    tq.setParameter( "managementType", ManagementType.IOS_USER_ENROLLED );
    smcModule.setIosUserEnrolledDevices( tq.getSingleResult().longValue() );

    // Per-platform device totals, rebinding param1 for each platform on one query.
    tq = this.em.createNamedQuery( "Device.countAllByPlatform", Number.class );
    tq.setParameter( "param1", OsPlatform.android );
    smcModule.setAndroidDevices( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", OsPlatform.ios );
    smcModule.setIosDevices( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", OsPlatform.windowsphone );
    smcModule.setWpDevices( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", OsPlatform.windowsdesktop );
    smcModule.setWdDevices( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", OsPlatform.macos );
    smcModule.setMacOsDevices( tq.getSingleResult().longValue() );

    tq.setParameter( "param1", OsPlatform.chrome );
    smcModule.setChromeDevices( tq.getSingleResult().longValue() );

    // For each known OS entry of the platform, devices are counted by OS id and keyed by version
    // string. TreeMap sorts the keys as strings, so "10" comes before "9". Two entries with the
    // same version keep only the later count, and a platform with no OS entries yields an empty
    // map.
    List<Os> oss = osDAO.list( OsPlatform.android );
    SortedMap<String, Long> androidOs = new TreeMap<>();
    for (Os os : oss) {
      tq = this.em.createNamedQuery( "Device.countAllByOs", Number.class );
      tq.setParameter( "param1", os.getOsId() );
      androidOs.put( os.getVersion(), tq.getSingleResult().longValue() );
    }
    smcModule.setAndroidOs( androidOs );

    // Same per-version counting as for Android, applied to iOS.
    oss = osDAO.list( OsPlatform.ios );
    SortedMap<String, Long> iosOs = new TreeMap<>();
    for (Os os : oss) {
      tq = this.em.createNamedQuery( "Device.countAllByOs", Number.class );
      tq.setParameter( "param1", os.getOsId() );
      iosOs.put( os.getVersion(), tq.getSingleResult().longValue() );
    }
    smcModule.setIosOs( iosOs );

    // Same per-version counting for Windows Phone OS entries.
    oss = osDAO.list( OsPlatform.windowsphone );
    SortedMap<String, Long> winPhoneOs = new TreeMap<>();
    for (Os os : oss) {
      tq = this.em.createNamedQuery( "Device.countAllByOs", Number.class );
      tq.setParameter( "param1", os.getOsId() );
      winPhoneOs.put( os.getVersion(), tq.getSingleResult().longValue() );
    }
    smcModule.setWinPhoneOs( winPhoneOs );

    // Same per-version counting for Windows desktop OS entries.
    oss = osDAO.list( OsPlatform.windowsdesktop );
    SortedMap<String, Long> winDesktopOs = new TreeMap<>();
    for (Os os : oss) {
      tq = this.em.createNamedQuery( "Device.countAllByOs", Number.class );
      tq.setParameter( "param1", os.getOsId() );
      winDesktopOs.put( os.getVersion(), tq.getSingleResult().longValue() );
    }
    smcModule.setWinDesktopOs( winDesktopOs );

    // Same per-version counting for macOS entries.
    oss = osDAO.list( OsPlatform.macos );
    SortedMap<String, Long> macOsOs = new TreeMap<>();
    for (Os os : oss) {
      tq = this.em.createNamedQuery( "Device.countAllByOs", Number.class );
      tq.setParameter( "param1", os.getOsId() );
      macOsOs.put( os.getVersion(), tq.getSingleResult().longValue() );
    }
    smcModule.setMacOsOs( macOsOs );

    // Same per-version counting for Chrome OS entries.
    oss = osDAO.list( OsPlatform.chrome );
    SortedMap<String, Long> chromeOsOs = new TreeMap<>();
    for (Os os : oss) {
      tq = this.em.createNamedQuery( "Device.countAllByOs", Number.class );
      tq.setParameter( "param1", os.getOsId() );
      chromeOsOs.put( os.getVersion(), tq.getSingleResult().longValue() );
    }
    smcModule.setChromeOsOs( chromeOsOs );

    // One map holds counts per user-management mode and per LDAP server type; both kinds of key go
    // into the same map, so a type whose toString equals a mode name replaces that mode's count.
    Map<String, Long> directoryTypeCustomers = new HashMap<>();
    String[] managementModes = {"none", "internal", "cloud", "azure"};
    for (String mode : managementModes) {
      tq = this.em.createNamedQuery( "Customer.countAllByProperty", Number.class );
      tq.setParameter( "param1", "general.usermanagement.mode" );
      tq.setParameter( "param2", mode );
      directoryTypeCustomers.put( mode, tq.getSingleResult().longValue() );
    }
    // Each LdapServerType is matched against the ldap.Type customer property by its toString
    // value.
    for (LdapServerType ldapType : LdapServerType.values()) {
      tq = this.em.createNamedQuery( "Customer.countAllByProperty", Number.class );
      tq.setParameter( "param1", "ldap.Type" );
      tq.setParameter( "param2", ldapType.toString() );
      directoryTypeCustomers.put( ldapType.toString(), tq.getSingleResult().longValue() );
    }
    smcModule.setDirectoryTypeCustomers( directoryTypeCustomers );

    try {
      // The datasource is looked up by its configured JNDI name; its connection is used only for
      // the catalog and metadata.
      InitialContext ctx = new InitialContext();
      DataSource ds = (DataSource) ctx.lookup( configuration.getCoreDatasourceJndiName() );
      Connection connection = ds.getConnection();
      // The catalog name is passed as the schema name to the size queries below.
      String schemaName = connection.getCatalog();
      String productName = connection.getMetaData().getDatabaseProductName();
      // The product name gets the version appended, and the vendor match below runs on this
      // combined string.
      productName = productName + " " + connection.getMetaData().getDatabaseProductVersion();
      connection.close();
      smcModule.setDatabaseProductName( productName );

      if (productName.toLowerCase().contains( MSSQL )) {
        List<Number> resultList = databaseGateway.getMSsqlUsedSpace( schemaName );
        // An empty result leaves the schema size unset and logs the permissions hint.
        if (resultList.isEmpty()) {
          LOGGER.warn( SIZE_QUERY_PERMISSION_ERROR );
        }
        else {
          smcModule.setDatabaseSchemaSize( resultList.get( 0 ).doubleValue() );
        }
      }
      else if (productName.toLowerCase().contains( MYSQL )) {
        List<Number> resultList = databaseGateway.getMYsqlUsedSpace( schemaName );
        if (resultList.isEmpty()) {
          LOGGER.warn( SIZE_QUERY_PERMISSION_ERROR );
        }
        else {
          smcModule.setDatabaseSchemaSize( resultList.get( 0 ).doubleValue() );
        }
      }
      else {
        // PsSQL and other database will not reported
        smcModule.setDatabaseSchemaSize( 0.0 );
      }
      
    }
    catch (NamingException | SQLException e) {
      // Lookup or JDBC failures report an empty product name and a size of zero instead of failing
      // the whole report.
      LOGGER.error( "could not retrieve database and schema name from the DataSource - name will be empty in the usage report", e );
      smcModule.setDatabaseProductName( "" );
      smcModule.setDatabaseSchemaSize( 0.0 );
    }
    catch (Exception e) {
      // Here the product name keeps whatever was set before the failure; only the size is forced
      // to zero.
      LOGGER.error( "unexpected exception happened", e );
      // fallback on an unexpected error
      smcModule.setDatabaseSchemaSize( 0.0 );
    }

    smcModule.setAuditLog( configuration.isAuditLogEnabled() );

    // On a central backend these migration fields are not set at all.
    if (!systemProperties.isCentralBackend()) {
      smcModule.setCentralMigrationStuckCustomers( centralExportDAO.countStuckCustomer() );

      smcModule.setCentralMigrationInitialDevices( centralExportDAO.countAllDevicesBeforeMigration() );

      // Counts mapped devices whose last-seen date lies between one month ago and now.
      smcModule.setCentralMigrationRedirectedDevicesLastMonth( centralDeviceMappingDAO
          .countAllByLastSeenDateUntilNow( ZonedDateTime.now().minusMonths( 1 ) ).longValue() );

      smcModule.setCentralMigrationMigratingCustomers( centralExportDAO.countMigratingCustomers() );

      smcModule.setCentralMigrationFinishedCustomers( centralExportDAO.countMigrationFinishedCustomers() );

      // Counts devices in state MIGRATED across all platforms.
      smcModule.setCentralMigrationMigratedDevices( centralDeviceMappingDAO
          .countAllByPlatformsAndDeviceState( OsPlatform.ALL_PLATFORMS, CentralExportDeviceState.MIGRATED ) );

      smcModule.setCentralMigrationFailedCustomers( centralExportDAO.countMigrationFailedCustomers() );
    }

    return smcModule;
  }

  // Module total equals the sswDevices count in the SMC module, since it runs the same property
  // query.
  private UsageReportModule createSMEModule() {
    Number numberOfDevicesSME = deviceDAO.countDevicesWithPropertyValue( "ssw_app.enrolled", BooleanParser.parseStringText( true ) );
    return new UsageReportModule( "SME", numberOfDevicesSME );
  }

  // Same query as the SMC module's smsecDevices count.
  private UsageReportModule createSMSecModule() {
    Number numberOfDevicesSMSec = deviceDAO.countDevicesWithPropertyValue( "smsec_app.enrolled", BooleanParser.parseStringText( true ) );
    return new UsageReportModule( "SMSec", numberOfDevicesSMSec );
  }

  // Same query as the SMC module's sseDevices count.
  private UsageReportModule createSSEModule() {
    Number numberOfDevicesSSE = deviceDAO.countDevicesWithPropertyValue( "sse_app.enrolled", BooleanParser.parseStringText( true ) );
    return new UsageReportModule( "SSE", numberOfDevicesSSE );
  }

  // Package-private; any failure, including a non-200 status, reaches the caller as a
  // UsageReportException.
  void postReport( UsageReport report ) throws UsageReportException {
    HttpURLConnection connection = null;
    OutputStream out = null;

    try {

      String reportUrl = configuration.getCoreUsageReportUrl();
      // The connection comes from the shared factory, using the configured report URL and the
      // fixed arguments shown.
      connection = httpConnectionFactory.openHttpConnection(
          reportUrl,
          false,
          "usage.vendor.example (dialogs certificate authority)",
          "CN=usage.vendor.example"
      );
      // Only the connect timeout is set here, at 5000 ms.
      connection.setConnectTimeout( CONNECT_TIMEOUT_MS );
      connection.setUseCaches( false );
      connection.setDefaultUseCaches( false );
      // Required before getOutputStream so the POST can carry the JSON body.
      connection.setDoOutput( true );
      connection.setRequestProperty( "Content-Type", "application/json" );
      // Headers identify the sending server by FQDN and by the version read from resources.
      connection.setRequestProperty( "X-Dalvavio-MC-Server", configuration.getCoreServerFqdn() );
      connection.setRequestProperty( "X-Dalvavio-MC-Server-Version", MdmSystemConfiguration.getSmcVersionFromResources() );
      connection.setRequestMethod( "POST" );

      connection.connect();

      // send data
      out = connection.getOutputStream();
      // Sends the same JSON that reportUsage logged, encoded as UTF-8.
      out.write( report.toJsonString().getBytes( StandardCharsets.UTF_8 ) );

      // Reading the status completes the request. Only exactly 200 counts as success, so 201 or
      // 204 also fail.
      int httpStatusCode = connection.getResponseCode();

      if (httpStatusCode != HttpURLConnection.HTTP_OK) {
        // This exception is caught by the catch below and wrapped again, so the caller sees it as
        // the cause.
        throw new UsageReportException( "could not report usage, status code is " + httpStatusCode );
      }
    }
    catch (Exception e) {
      throw new UsageReportException( "could not report usage", e );
    }

    finally {
      // Disconnects on both success and failure; connection is still null if opening it threw.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

}
