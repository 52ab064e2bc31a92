package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.devicemodel.DeviceModel;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.worker.cluster.ClusterNodeController;
import com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper.Mapping;
import com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper.MappingList;
import com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper.ModelMapperException;
import com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper.UnresolvedList;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * Task that checks the core model mapping service for updates.
 */
@Singleton
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn({"MdmSystemConfiguration", "ClusterNodeController"})
@Interceptors({DebugMethodCallInterceptor.class})
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class ModelMappingUpdater implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(ModelMappingUpdater.class);

    /*
     * Log messages
     */
    static final String REPORTING_UNRESOLVED_MODELS
            = "reporting unresolved models";
    static final String DEVICE_MODEL_MAPPING_UPDATER_FINISHED
            = "device model mapping updater finished";
    static final String SKIPPING_BECUSE_NOT_THE_MASTER_NODE
            = "skipping device model mapping update because this is not the master node";
    static final String MODEL_MAPPING_UPDATER_STARTED
            = "ModelMappingUpdater started";

    private static final long serialVersionUID = 4771441382358258631L;

    @Inject
    private MdmSystemConfiguration configuration;

    @PersistenceContext
    private EntityManager em;

    @Inject
    private Event<ErrorEvent> errorEvent;

    @Inject
    private ClusterNodeController clusterNodeController;

    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    @Inject
    private DeviceModelUpdateService deviceModelUpdateService;


    /**
     * Performs the actual update/synchronization of the local device model list.
     *
     * Only runs on the master node. The database updates are delegated to
     * {@link com.dalvavio.mobilecontrol.server.worker.maintenance.DeviceModelUpdateService}.
     */
    public void updateModels() {

        LOGGER.debug(MODEL_MAPPING_UPDATER_STARTED);

        // Every node runs this task, but only the master node talks to the mapping service and
        // writes the results, so the shared device model table has a single writer.
        if (!clusterNodeController.isMasterNode()) {
            LOGGER.debug(SKIPPING_BECUSE_NOT_THE_MASTER_NODE);
            return;
        }

        // get unresolved device models
        List<DeviceModel> unresolvedModels = null;
        try {
            TypedQuery<DeviceModel> tq
                    = em.createNamedQuery("DeviceModel.selectUnresolved",
                    DeviceModel.class);
            unresolvedModels = tq.getResultList();
        } catch (Exception e) {
            final String errid = UUID.randomUUID().toString();
            final String msg = "could not get list of unresolved device models";
            LOGGER.error("[id=" + errid + "] " + msg, e);
            ErrorEvent event = new ErrorEvent(
                    e,
                    new Date(),
                    null,
                    null,
                    null,
                    ErrorEvent.Severity.HIGH,
                    msg,
                    ErrorEvent.ErrorCategory.JPA,
                    errid
            );
            errorEvent.fire(event);
            return;
        }

        UnresolvedList unresolvedList
                = UnresolvedList.fromDeviceModels(unresolvedModels);

        LOGGER.info(REPORTING_UNRESOLVED_MODELS + " \""
                + unresolvedList + "\"");

        MappingList serviceModels = null;
        try {
            // Failures from the service are logged only as a warning and end the run without an
            // error event, since the local table stays unchanged; a later run retries.
            serviceModels = requestMappings(unresolvedList);

        } catch (Exception e) {
            LOGGER.warn("could not request device model mappings", e);
            return;
        }

        // A null result means the service answered 204 No Content, and the local models are left
        // as they are.
        if (serviceModels != null) {

            List<DeviceModel> localModels = null;

            // read locally stored device models
            try {
                TypedQuery<DeviceModel> tq = em.createNamedQuery("DeviceModel.selectAll", DeviceModel.class);
                localModels = tq.getResultList();
            } catch (Exception e) {
                final String errid = UUID.randomUUID().toString();
                final String msg = "could not get list of all device models";
                LOGGER.error("[id=" + errid + "] " + msg, e);
                ErrorEvent event = new ErrorEvent(e, new Date(), null, null, null, ErrorEvent.Severity.HIGH, msg, ErrorEvent.ErrorCategory.JPA, errid);
                errorEvent.fire(event);
                return;
            }

            // compare service device models vs. locally stored device models

            updateLocalModelList(localModels, serviceModels);
        }

        LOGGER.info(DEVICE_MODEL_MAPPING_UPDATER_FINISHED);
    }


    /**
     * Updates the local database list of device models by comparing it against
     * a list obtained from the device model mapping service.
     *
     * @param localModels    database list of device models stored locally.
     * @param serviceModels  list of device models received from the
     *                       device model mapping service.
     */
    @SuppressWarnings({"checkstyle:magicnumber", "PMD.AccessorMethodGeneration"})
    void updateLocalModelList(final List<DeviceModel> localModels,
                              final MappingList serviceModels) {

        // This is the number of mappings handed to each update service call; ListUtils.partition
        // rejects a size of zero or less, so the configured value must be positive.
        final int batchSize = configuration.getCoreModelMapperPartitionSize();

        LOGGER.info("comparing " + serviceModels.size()
                + " device models from service against "
                + localModels.size() + " locally stored models in "
                + "batches of " + batchSize);

        // One tracking id is shared by every batch of this run, so all partial updates can be
        // linked to the same comparison.
        final UUID trackingId = UUID.randomUUID();

        // We want a Map here to make the comparison easier and faster.
        Map<String, Long> localModelMap = localModels.stream()
                .collect(Collectors.toMap(DeviceModel::generateStringIdentifier,
                        DeviceModel::getDeviceModelId));
        List<Mapping> serviceModelsMappings = serviceModels.getMappings();

        // Partition into sub-collections of batchSize objects
        ListUtils.partition(serviceModelsMappings, batchSize)
                .forEach(partition ->
                        deviceModelUpdateService
                                .updateLocalModelList(localModelMap,
                                        partition, trackingId));
    }


    /**
     * Reads a list of device model mappings from the mapping service by sending
     * a list of unresolved device models.
     *
     * Sends a POST request to the device model mapping service, where the POST
     * body holds the list of unresolved models as JSON data. The mapping
     * service responds with a list of mappings as JSON.
     *
     * @param unresolved    list of unresolved device models to send to the
     *                      device model mapping service for resolution.
     * @return              a list of device model mappings delivered by the
     *                      service, or null if no updated mappings are available.
     * @throws ModelMapperException
    */
    public MappingList requestMappings(final UnresolvedList unresolved)
            throws ModelMapperException {

        LOGGER.info("requesting device model mappings from service at"
                + " \"" + configuration.getCoreModelMapperServiceUrl() + "\"");

        final HttpURLConnection conn;
        InputStream in = null;

        try {
            conn = httpConnectionFactory.openHttpConnection(
                    configuration.getCoreModelMapperServiceUrl(),
                    false,
                    "smc.vendor.example (example certificate authority)",
                    "CN=smc.vendor.example");

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "application/json");
            // Accepting gzip requires checking Content-Encoding on the response and unwrapping the
            // stream before parsing.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-Dalvavio-MC-Server",
                    configuration.getCoreServerFqdn());
            conn.setRequestProperty("X-Dalvavio-MC-Server-Version",
                    MdmSystemConfiguration.getSmcVersionFromResources());
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or HttpURLConnection will
            // not send a request body.
            conn.setDoOutput(true);

            // serialize/deserialize based on JSON annotations
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                    .writeValue(conn.getOutputStream(), unresolved);

            // Reading the response code completes the POST, so the JSON body must be fully written
            // before this line.
            final int responseCode = conn.getResponseCode();
            // A 204 is a normal outcome, not an error; callers must treat the null return as
            // "nothing to update".
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                // no updated mappings available
                LOGGER.info("no updated model mappings available, response code is "
                        + responseCode);
                return null;
            }
            else if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new ModelMapperException("could not get model mappings,"
                        + " response code is "
                        + responseCode);
            } else if ("gzip".equals(conn.getContentEncoding())) {
                in = new GZIPInputStream(conn.getInputStream());
            } else {
                in = conn.getInputStream();
            }

            final MappingList mappings
                    = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
                    .readValue(in, MappingList.class);

            conn.disconnect();

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("received model mapping list \""
                        + mappings + "\"");
            }

            return mappings;
        } catch (final ModelMapperException e) {
            throw e;
        } catch (final Exception e) {
            throw new ModelMapperException("could not get model mappings", e);
        } finally {
            // This runs on every exit path, including the 204 return, where in is still null.
            IOUtils.closeQuietly(in);
        }
    }
}
