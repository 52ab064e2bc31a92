/*
 * Runs the version-2 import asynchronously. It clears any earlier result property, saves the
 * customer and resolves or creates the user groups named in the export. It then resolves users and
 * runs the shared import in its own new transaction through the bean's business object. The
 * device-group mapping from the result is stored as JSON in the customer property
 * "centralexport.v2.dg.result"; on any failure that property is set to the failed marker instead.
 * The method returns nothing, so callers learn the outcome by reading that property, and the
 * customer key is cleared in the finally block.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportUtils;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportResultV2JSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup.CentralExportSspGroupConfigurationJSON;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.exception.SynchronousRetryHandler;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.usergroup.BasicUserGroupService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupService;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.ejb3.annotation.TransactionTimeout;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class CentralImportServiceV2 extends AbstractCentralImportService {
    private static final Logger LOGGER = Logger.getLogger(CentralImportServiceV2.class);

    @Resource
    private SessionContext sc;

    @Inject
    @BasicUserGroupService
    private UserGroupService userGroupService;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    // Asynchronous, so the caller returns at once; every exception is caught here and recorded
    // only as the failed marker plus a log entry.
    @Asynchronous
    public void doDataImportV2(CentralExportJSON export, Customer customer) {
        Customer customerReloaded = null;
        byte[] key = null;

        try {
            key = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
            // Removed before saving so that a result from an earlier run is not read as the
            // outcome of this one.
            customer.deleteProperty("centralexport.v2.dg.result");
            // Works on the saved copy from here on; the object that was passed in is used again
            // only to mark the result failed when the import fails before the save has returned.
            customerReloaded = customerDAO.save(customer, "Migration");

            CentralExportUtils.logTime(
                    LOGGER,
                    "start resolve groups",
                    customerReloaded.getPropertyValue("cloud.customer.id"));

            // Flattens the group names of all SSP group configurations into one array; duplicate
            // names are passed through unchanged.
            String[] cloudGroupNames = export.getSspGroupConfigurations().stream()
                    .flatMap(
                            (CentralExportSspGroupConfigurationJSON sspGroupConfig) -> sspGroupConfig.getSspGroups().stream()
                    ).collect(Collectors.toList()).toArray(new String[0]);

            Map<String, String> userGroupsNameToId =
                    userGroupService.resolveIdsOrCreateGroupsByName(cloudGroupNames, customerReloaded.getCustomerId());

            CentralExportUtils.logTime(
                    LOGGER,
                    "start resolve users",
                    customerReloaded.getPropertyValue("cloud.customer.id"));

            Map<String, User> resolvedUsers = resolveUsers(customerReloaded, export);

            // Invoke through the business object so that the transaction attributes of saveData apply
            CentralImportServiceV2 selfInvoke = sc.getBusinessObject(CentralImportServiceV2.class);
            // False means the import ran but its result could not be written to the customer,
            // which is then recorded as a failure.
            boolean resultPersisted = selfInvoke.saveData(export, customerReloaded, key, resolvedUsers, userGroupsNameToId);
            if (!resultPersisted) {
                setResultFailed(customerReloaded);
            }
        } catch (Exception e) {
            LOGGER.error("Exception occured while import", e);
            // Falls back to the customer object that was passed in when the failure happened
            // before the save returned a saved copy.
            setResultFailed(customerReloaded != null ? customerReloaded : customer);
        } finally {
            CommonUtilities.clearByteArrays(key);
        }
    }

    // Reloads the customer with its properties inside each attempt of SynchronousRetryHandler,
    // sets the failed marker and saves. Each error is logged with the cloud customer id. The final
    // "Migration failed" log is written whether or not the marker was stored.
    void setResultFailed(Customer customer) {
        // Read once before the retry lambda so the error handler can name the customer without
        // touching the entity again.
        final String cloudId = customer.getPropertyValue("cloud.customer.id");
        SynchronousRetryHandler.processAndRetryGenericVoidCall(
            () -> {
                Customer reloaded =
                    customerDAO.getById(customer.getCustomerId(), Customer_.customerProperties);
                reloaded.setProperty("centralexport.v2.dg.result",
                    "centralexport.v2.dg.result.failed");
                customerDAO.save(reloaded, "Migration");
            },
            LOGGER,
            2,
                e -> {
                    LOGGER.error("Failed to set failed result for customer: " + cloudId, e);
                    return e;
                },
            null
        );
        LOGGER.error("Migration failed for customer: " + customer.getPropertyValue("cloud.customer.id"));
    }

    // Public and REQUIRES_NEW so that it runs in its own transaction when invoked through the
    // business object. The import and the result write share that transaction and its one-hour
    // timeout. Returns the retry handler's boolean, which doDataImportV2 treats as whether the
    // result was persisted.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @TransactionTimeout(value = 1, unit = TimeUnit.HOURS)
    public boolean saveData(CentralExportJSON export,
                            Customer customer,
                            byte[] key,
                            Map<String, User> resolvedUsers,
                            Map<String, String> userGroupNamesToId
    ) throws Exception {
        CentralExportResultJSON result = super.doDataImport(export, customer, key, resolvedUsers, userGroupNamesToId);
        // Only the device-group mapping of the full import result is kept in the stored JSON.
        CentralExportResultV2JSON json = new CentralExportResultV2JSON(result.getDeviceGroupMapping());

        // Serialized once before the retry loop, so every attempt writes the same bytes, decoded
        // as UTF-8 into the property value.
        byte[] resultBytes = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(json);

        return SynchronousRetryHandler.processAndRetryGenericVoidCall(
            () -> {
                // Reloaded inside each attempt so that a retry works on a fresh copy of the
                // customer rather than the one from the failed attempt.
                Customer reloaded = customerDAO.getById(customer.getCustomerId());
                reloaded.setProperty("centralexport.v2.dg.result", new String(resultBytes, StandardCharsets.UTF_8));
                customerDAO.save(reloaded, "Migration");
            },
            LOGGER,
            2,
            e -> false,
            true
        );
    }
}
