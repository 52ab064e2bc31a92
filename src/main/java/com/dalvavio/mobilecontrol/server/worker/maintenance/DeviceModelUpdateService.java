/*
 * Merges one batch of device model mappings from a remote service into the local DeviceModel
 * table, all inside one new transaction. Each mapping is looked up in a caller-supplied map from a
 * lowercase platform+manufacturer+model key to a local model id. A hit only refreshes the display
 * and manufacturer names. A miss creates a new model. Both paths run sanitizeDeviceModel before
 * writing. A sanitizing failure skips only that mapping, while any other failure fires an error
 * event and drops the rest of the batch.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.devicemodel.DeviceModel;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.EntitySanitizingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.EntitySanitizer;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper.Mapping;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceModelUpdateService
{
    private static final Logger  LOGGER = Logger.getLogger(DeviceModelUpdateService.class);

    @PersistenceContext
    private EntityManager        em;

    @Inject
    private Event<ErrorEvent>    errorEvent;

    /**
     * Updates the local backend device model list by collecting the display names and linking them to a platform/manufacturer/model
     * combination
     * 
     * @param localModels
     * @param serviceModelBatch
     * @param trackingId
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateLocalModelList(Map<String, Long> localModels, List<Mapping> serviceModelBatch, UUID trackingId)
    {
        LOGGER.info("Processing batch of " + serviceModelBatch.size() + " service device models");
        for (Mapping serviceModel : serviceModelBatch)
        {
            try
            {
                // Key example: platform "iOS", manufacturer "Apple", model "iPhone10,1" gives
                // "iosappleiphone10,1". The keys in localModels must be built the same way for a
                // lookup to hit. A null platform, manufacturer or model throws here and ends up in
                // the generic catch, which aborts the batch.
                String modelKey = serviceModel.getPlatform().toLowerCase()
                                + serviceModel.getManufacturer().toLowerCase()
                                + serviceModel.getModel().toLowerCase();
                Long localModelId = localModels.get(modelKey);
                boolean found = localModelId != null;
                if (found)
                {
                    // check if manufacturerName / displayName needs an update
                    if (serviceModel.getDisplayName() != null && serviceModel.getManufacturerName() != null)
                    {
                        DeviceModel localModel = em.find(DeviceModel.class, localModelId);
                        // An update is written when either stored name is still null or differs
                        // from the service value. Identical names cause no merge at all.
                        if (localModel.getDisplayName() == null
                                || localModel.getManufacturerName() == null
                                || !localModel.getDisplayName().equals(serviceModel.getDisplayName())
                                || !localModel.getManufacturerName().equals(serviceModel.getManufacturerName()))
                        {
                            // update model
                            localModel.setDisplayName(serviceModel.getDisplayName());
                            localModel.setManufacturerName(serviceModel.getManufacturerName());
                            sanitizeDeviceModel(localModel, trackingId);
                            em.merge(localModel);
                        }
                    }
                    // continue, because model is already in the DB
                    continue;
                }
                // create new local model
                DeviceModel newModel = new DeviceModel();
                newModel.setManufacturer(serviceModel.getManufacturer());
                // OsPlatform.valueOf needs the lowercase text to equal a constant name exactly.
                // Any other value throws IllegalArgumentException, which the generic catch treats
                // as a batch-aborting failure.
                newModel.setPlatform(OsPlatform.valueOf(serviceModel.getPlatform().toLowerCase()));
                newModel.setModel(serviceModel.getModel());
                newModel.setDisplayName(serviceModel.getDisplayName());
                newModel.setManufacturerName(serviceModel.getManufacturerName());
                newModel.setInsertedBy("system");
                sanitizeDeviceModel(newModel, trackingId);
                em.persist(newModel);
            }
            catch (EntitySanitizingException e)
            {
                String message = "Could not sanitize device model for mapping " + serviceModel;
                LOGGER.error("[id=" + trackingId.toString() + "] " + message, e);
            }
            catch (Exception e)
            {
                String trackingIdAsString = trackingId.toString();
                String message = "Could not persist/update device model for mapping " + serviceModel
                                + ", aborting current batch";
                LOGGER.error("[id=" + trackingIdAsString + "] " + message, e);
                ErrorEvent event = new ErrorEvent(e,
                                                  new Date(),
                                                  null,
                                                  null,
                                                  null,
                                                  ErrorEvent.Severity.MEDIUM,
                                                  message,
                                                  ErrorEvent.ErrorCategory.JPA,
                                                  trackingIdAsString);
                errorEvent.fire(event);
                // Returning here skips every remaining mapping in the batch, and the "finished"
                // log line is not written.
                return;
            }
        }
        LOGGER.info("Finished processing batch of " + serviceModelBatch.size() + " service device models");
    }

    /**
     * Sanitizes the device model and falls back to the unknown platform if none is set
     * 
     * @param deviceModel
     * @param trackingId
     * @throws EntitySanitizingException
     *             if entity cannot be sanitized
     * 
     */
    protected void sanitizeDeviceModel(DeviceModel deviceModel, UUID trackingId)
        throws EntitySanitizingException
    {
        // The platform check runs after sanitizing, so the fallback applies to the entity as the
        // sanitizer leaves it. Any model that passes this method is therefore written with a
        // platform, at worst OsPlatform.unknown.
        EntitySanitizer.sanitizeEntity(deviceModel, trackingId);
        if (deviceModel.getPlatform() == null)
        {
            LOGGER.warn("[id=" + trackingId.toString() + "] unknown platform for device model " + deviceModel);
            deviceModel.setPlatform(OsPlatform.unknown);
        }
    }
}
