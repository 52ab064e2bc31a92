/*
 * Serves the client side of a version-two central migration: it accepts the exported business data
 * and reports the device-group result. migrateBusinessData first checks the raw size, then
 * resolves the customer from the session and enforces the session flags and migration state. It
 * then parses the JSON, logs collection sizes, applies the data-limit checks and hands the parsed
 * export and the customer to the import service. pollDeviceGroupIds reads a customer property that
 * holds nothing, a failure marker or a stored result JSON, and turns it into a response. Each
 * outcome is returned as an HTTP status rather than thrown.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUtils;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultV2JSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.compliance.CentralExportComplianceCriteriaJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Stateless EJB; because of NOT_SUPPORTED, its methods run without a container-managed
 * transaction. Each call passes through the debug interceptor.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class CentralExportInterfaceBeanV2 {
    private static final Logger LOGGER = Logger.getLogger(CentralExportInterfaceBeanV2.class);

    private static final String LOG_UNAUTHORIZED = "Rejecting request because user is not authorized";
    private static final String LOG_ERROR = "Error occured";

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private CustomerDAO customerDAO;

    // Supplies the session-flag check and performs the actual import.
    @Inject
    private CentralImportServiceV2 importService;

    // Returns 413 with a JSON error body for a limit breach and 401 when the customer is unknown.
    // Returns 403 when the session flags fail or the migration is finished, 500 on a parse or
    // other error, and 200 once the import call returns.
    public Response migrateBusinessData(CentralExportSession entry, byte[] data) {
        CentralExportUtils.logTime(LOGGER, "migrateBusinessData start", entry.getCustomerUuid());
        Customer customer = null;

        try {
            // Size is checked before the customer lookup, so an oversized body gets 413 without
            // any lookup. If this check throws, the method returns while customer is still null.
            CentralExportDataLimitValidator.validateBusinessDataByteSize(data,
                    mdmSystemConfiguration.getCoreMaxSizeMigrationBusinessData());
            // The customer's properties are read below for the per-customer file size limits.
            customer = customerDAO.getByCloudId(entry.getCustomerUuid(), Customer_.customerProperties);
        } catch (ObjectNotFoundException e) {
            LOGGER.info(LOG_UNAUTHORIZED);
            return Response.status(Response.Status.UNAUTHORIZED).build();
        } catch (CentralExportDataLimitValidator.CentralExportDataLimitExceededException e) {
            LOGGER.error(e.getMessage());
            return Response.status(Response.Status.REQUEST_ENTITY_TOO_LARGE).entity(e.getErrorJson()).build();
        }

        // Runs only after a successful lookup. A session whose flags don't match, or a customer
        // already marked as migrated, gets 403 before any parsing.
        if (!importService.checkUniqueFlags(customer, entry) || CustomerUtils.isMigrationFinished(customer)) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        try {
            CentralExportUtils.logTime(LOGGER, "start parse data", entry.getCustomerUuid());
            // Parses the whole body in memory with the shared unconfigured mapper; a malformed
            // body raises IOException, which is handled below as 500.
            CentralExportJSON exportJson = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                    .readerFor(CentralExportJSON.class)
                    .readValue(data);

            // These counts are for diagnostics only. Nested lists such as revisions, criteria and
            // actions are flattened first so their totals are logged too.
            CentralExportUtils.logCollectionSize(LOGGER, "afw apps", exportJson.getAfwApps(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "android policies", exportJson.getAndroidProfiles(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "android policy revisions", exportJson.getAndroidProfiles().stream().flatMap(p -> p.getRevisions().stream()).collect(Collectors.toList()), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "app groups", exportJson.getAppGroups(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "apps", exportJson.getApps(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "chrome policies", exportJson.getChromePolicies(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "chrome policy revisions", exportJson.getChromePolicies().stream().flatMap(p -> p.getRevisions().stream()).collect(Collectors.toList()), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "compliance criteria sets", exportJson.getComplianceCriterias(), entry.getCustomerUuid());
            // The criteria are collected once so that both the criteria count and the count of
            // their violation actions come from the same list.
            List<CentralExportComplianceCriteriaJSON> criterias = exportJson.getComplianceCriterias().stream().flatMap(ccs -> ccs.getComplianceCriterias().stream()).collect(Collectors.toList());
            CentralExportUtils.logCollectionSize(LOGGER, "compliance criterias", criterias, entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "compliance criteria actions", criterias.stream().flatMap(c -> c.getComplianceViolationActions().stream()).collect(Collectors.toList()), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "device groups", exportJson.getDeviceGroups(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "managed documents", exportJson.getDocuments(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "ios policies", exportJson.getIosProfiles(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "ios policy revisions", exportJson.getIosProfiles().stream().flatMap(p -> p.getRevisions().stream()).collect(Collectors.toList()), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "macOs policies", exportJson.getMacOsPolicies(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "macOs policy revisions", exportJson.getMacOsPolicies().stream().flatMap(p -> p.getRevisions().stream()).collect(Collectors.toList()), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "ssp group configs", exportJson.getSspGroupConfigurations(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "ssp enrollment configs", exportJson.getSspGroupConfigurations().stream().flatMap(c -> c.getSspEnrollmentConfigurations().stream()).collect(Collectors.toList()), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "ssp text templates", exportJson.getSspTextTemplates(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "task bundles", exportJson.getTaskBundles(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "task bundle tasks", exportJson.getTaskBundles().stream().flatMap(t -> t.getTaskBundleTasks().stream()).collect(Collectors.toList()), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "users", exportJson.getUsers(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "windesktop polices", exportJson.getWindesktopProfiles(), entry.getCustomerUuid());
            CentralExportUtils.logCollectionSize(LOGGER, "windesktop policy revisions", exportJson.getWindesktopProfiles().stream().flatMap(p -> p.getRevisions().stream()).collect(Collectors.toList()), entry.getCustomerUuid());

            // The checks run in a fixed order and stop at the first breach: app count, then app
            // size per type for Android, iOS and macOS files, then document count and document
            // size.
            CentralExportUtils.logTime(LOGGER, "start validation", entry.getCustomerUuid());
            CentralExportDataLimitValidator.validateAmountOfAppsWithBinaries(exportJson,
                    mdmSystemConfiguration.getCoreMaxAmountMigrationAppBinary());
            // Each app type has its own customer property override, but all three types share one
            // system-wide fallback limit.
            CentralExportDataLimitValidator.validateAppSize(exportJson, AppType.androidFile,
                    customer.getPropertyValue("config.maxFileSize.androidApk"),
                    mdmSystemConfiguration.getCoreMaxFilesizeMigrationAppBinary());
            CentralExportDataLimitValidator.validateAppSize(exportJson, AppType.iosFile,
                    customer.getPropertyValue("config.maxFileSize.iosIpa"),
                    mdmSystemConfiguration.getCoreMaxFilesizeMigrationAppBinary());
            CentralExportDataLimitValidator.validateAppSize(exportJson, AppType.macosPkgFile,
                    customer.getPropertyValue("config.maxFileSize.macosPkg"),
                    mdmSystemConfiguration.getCoreMaxFilesizeMigrationAppBinary());

            CentralExportDataLimitValidator.validateAmountOfDocuments(exportJson,
                    mdmSystemConfiguration.getCoreMaxAmountMigrationDocuments());
            CentralExportDataLimitValidator.validateDocumentSize(exportJson,
                    customer.getPropertyValue("config.maxFileSize.managedDocument"),
                    mdmSystemConfiguration.getCoreMaxFilesizeMigrationDocBinary());
            // The import starts only after every check has passed, so a breach leaves nothing
            // imported.
            CentralExportUtils.logTime(LOGGER, "start import async", entry.getCustomerUuid());
            importService.doDataImportV2(exportJson, customer);
            CentralExportUtils.logTime(LOGGER, "import started", entry.getCustomerUuid());
        } catch (CentralExportDataLimitValidator.CentralExportDataLimitExceededException e) {
            LOGGER.error(e.getMessage());
            return Response.status(Response.Status.REQUEST_ENTITY_TOO_LARGE).entity(e.getErrorJson()).build();
        } catch (IOException e) {
            ExceptionConstants.handleKnownException(LOGGER, e,
                    "Could not parse json CentralExportJSON");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, LOG_ERROR);
            LOGGER.error(e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        return Response.ok().build();
    }

    // Returns 401 for an unknown customer and 403 for a bad session or a finished migration.
    // Otherwise it returns 200 with a result object; any other exception maps to 500.
    public Response pollDeviceGroupIds(CentralExportSession entry) {
        Customer customer = null;

        try {
            customer = customerDAO.getByCloudId(entry.getCustomerUuid(), Customer_.customerProperties);

            if (!importService.checkUniqueFlags(customer, entry) || CustomerUtils.isMigrationFinished(customer)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            // The property is absent until a result has been written; when present, its value is
            // either the failure marker or a result JSON.
            String value = customer.getPropertyValue("centralexport.v2.dg.result");

            if (value == null) {
                // No result yet, so the response carries a result built from false.
                return Response.ok(new CentralExportResultV2JSON(false)).build();
            }

            // The failure marker is consumed: the property is deleted and the customer saved, so
            // the next poll finds no value and gets the false result.
            if ("centralexport.v2.dg.result.failed".equals(value)) {
                customer.deleteProperty("centralexport.v2.dg.result");
                customerDAO.save(customer, "Migration");
                return Response.ok(new CentralExportResultV2JSON(true)).build();
            }
            // Any other value is parsed as a stored result; a value that isn't valid JSON for this
            // type ends in the 500 branch.
            CentralExportResultV2JSON resultJson = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                    .readerFor(CentralExportResultV2JSON.class)
                    .readValue(value);

            return Response.ok(resultJson).build();
        } catch (ObjectNotFoundException e) {
            LOGGER.info(LOG_UNAUTHORIZED);
            return Response.status(Response.Status.UNAUTHORIZED).build();
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e,
                    "Error occured while unlocking the customer for central migration");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }
}
