/*
 * Updates a Device's operating-system link and display model name from reported data. OS updates
 * reuse or create an Os row for the device's current platform and the new version. Model updates
 * normalize the build properties and store them as server properties. They then look up a
 * DeviceModel by platform, manufacturer and model, and either set the model name from it or
 * persist a new DeviceModel for the unknown combination. The Apple variants derive the model
 * through IOSMDMTools and fall back to simpler naming when no mapped name is found. All changes
 * are made on the passed Device, and no merge of the device is done here.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.devicemodel.DeviceModel;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * MANDATORY means every public method must join a transaction the caller already has open; calling
 * without one fails in the EJB container instead of starting a new transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceInformationUpdateDAO {
    private static final Logger LOGGER = Logger.getLogger(DeviceInformationUpdateDAO.class);

    /**
     * Rows persisted through this context join the caller's transaction, so they are written or
     * rolled back together with the caller's other work.
     */
    @PersistenceContext
    private EntityManager em;

    public DeviceInformationUpdateDAO() {
    }

    public void updateDeviceOs(Device device, String version, String osPrefix) {
        LOGGER.debug("updateDeviceOs()");

        // The device must already have an Os, since its platform is reused. A blank version, or
        // one equal to the current version, leaves the device unchanged and runs no query.
        if (StringUtils.isBlank(version) || device.getOs().getVersion().equals(version)) {
            return;
        }

        TypedQuery<Os> tq = this.em.createNamedQuery("Os.selectByVersionAndPlatform", Os.class);
        tq.setParameter("param1", device.getOs().getPlatform());
        tq.setParameter("param2", version);
        List<Os> resultList = tq.getResultList();
        Os os;
        // If several Os rows match platform and version, the first one returned is used.
        if (CollectionUtils.isNotEmpty(resultList)) {
            os = resultList.get(0);
        } else {
            os = new Os();
            os.setPlatform(device.getOs().getPlatform());
            os.setVersion(version);
            // The name is the prefix, a space and the version, e.g. prefix "Android" and version
            // "13" give "Android 13".
            os.setName(osPrefix + " " + os.getVersion());
            LOGGER.info("create new os " + os);
            // The new Os is persisted before it is attached, so the device points at a managed
            // entity within the same transaction.
            this.em.persist(os);
        }

        device.setOs(os);
    }

    public void updateDeviceModel(Device device) {
        String modelName = device.getPropertyValue("build_model");
        String deviceName = device.getPropertyValue("build_device");
        String manufacturer = device.getPropertyValue("build_manufacturer");
        // All three properties must be non-blank; if any is missing, neither the mapper properties
        // nor the model name are touched.
        if (StringUtils.isNoneBlank(modelName, deviceName, manufacturer)) {

            // For example, build_device "flame" and build_model "Pixel 4" give "flame/pixel 4".
            // Lower-casing uses the default locale.
            String modelNormalized = deviceName.toLowerCase() + "/" + modelName.toLowerCase();
            String manufacturerNormalized = manufacturer.toLowerCase();

            device.setProperty("ModelMapperModel", modelNormalized, DevicePropertyType.server);
            device.setProperty("ModelMapperManufacturer", manufacturerNormalized,
                    DevicePropertyType.server);

            // The lookup uses the same normalized values just stored in the properties, so the
            // stored keys and the lookup key match.
            updateModelName(device, manufacturerNormalized, modelNormalized);
        }
    }

    /**
     * Returns true only when a mapping is found and both its manufacturer name and display name
     * are non-empty. A mapping with an empty name returns false and changes nothing. With no
     * mapping, a new DeviceModel is persisted on every such call.
     */
    public boolean updateModelName(Device device, String manufacturer, String modelName) {
        LOGGER.debug("updateModelName()");
        boolean modelNameUpdated = false;
        Optional<DeviceModel> result = searchForDeviceModel(modelName, device.getOs().getPlatform(), manufacturer);
        if (result.isPresent()) {
            String manufacturerName =  result.get().getManufacturerName();
            String displayName = result.get().getDisplayName();
            if (StringUtils.isNotEmpty(manufacturerName) && StringUtils.isNotEmpty(displayName)) {
                // For example, manufacturer name "Google" and display name "Pixel 4" give the
                // model name "Google Pixel 4".
                device.setModelName(manufacturerName + " " + displayName);
                LOGGER.debug("Model name updated for " + device);
                modelNameUpdated = true;
            }
        } else {
            // unknown model: record it so it can be mapped later
            DeviceModel deviceModel = new DeviceModel();
            deviceModel.setManufacturer(manufacturer);
            deviceModel.setPlatform(device.getOs().getPlatform());
            deviceModel.setModel(modelName);
            deviceModel.setInsertedBy("system");
            deviceModel.setInsertDate(new Date());
            this.em.persist(deviceModel);
            LOGGER.info("Recognized new deviceModel " + deviceModel);
        }
        return modelNameUpdated;
    }

    public void updateIosModelName(Device device, String modelName) {
        LOGGER.debug("updateIosModelName()");
        String model = IOSMDMTools.getModelFromModelName(modelName);
        device.setProperty("ModelMapperModel", model, DevicePropertyType.server);
        device.setProperty("ModelMapperManufacturer", "apple".toLowerCase(), DevicePropertyType.server);
        // The lower-case "apple" passed here matches the ModelMapperManufacturer value stored just
        // above.
        boolean modelNameUpdated = updateModelName(device, "apple", model);
        // The simpler naming runs only when no usable mapped name was found. A placeholder
        // DeviceModel may already have been persisted by updateModelName at this point.
        if (!modelNameUpdated) {
            setIosSimpleModelName(device);
        }
    }

    /**
     * This is the same flow as the iOS variant, except that the fallback builds the name from the
     * ModelName property instead of a second lookup.
     */
    public void updateMacOsModelName(Device device, String modelName) {
        LOGGER.debug("updateMacOsModelName()");
        String model = IOSMDMTools.getModelFromModelName(modelName);
        device.setProperty("ModelMapperModel", model, DevicePropertyType.server);
        device.setProperty("ModelMapperManufacturer", "apple".toLowerCase(), DevicePropertyType.server);
        boolean modelNameUpdated = updateModelName(device, "apple", model);
        if (!modelNameUpdated) {
            setMacOsSimpleModelName(device);
        }
    }

    /**
     * Makes a second lookup with the ProductName property as the model key. When nothing usable is
     * found, it persists no placeholder and leaves the model name unchanged.
     */
    protected void setIosSimpleModelName(Device device) {
        String productName = device.getPropertyValue("ProductName");
        if (StringUtils.isNotBlank(productName)) {
            Optional<DeviceModel> result = searchForDeviceModel(productName, device.getOs().getPlatform(), "apple");
            if (result.isPresent()) {
                String manufacturerName =  result.get().getManufacturerName();
                String displayName = result.get().getDisplayName();
                if (StringUtils.isNotEmpty(manufacturerName) && StringUtils.isNotEmpty(displayName)) {
                    device.setModelName(manufacturerName + " " + displayName);
                    LOGGER.debug("Simple iOS model name updated for " + device);
                }
            }
        }
    }

    protected void setMacOsSimpleModelName(Device device) {
        String modelName = device.getPropertyValue("ModelName");
        if (StringUtils.isNotBlank(modelName)) {
            // For example, ModelName "MacBook Pro" becomes "Apple MacBook Pro". A blank ModelName
            // leaves the current name unchanged.
            device.setModelName("Apple " + modelName);
        }
    }

    /**
     * The parameters are matched exactly as given, so callers normalize them first. Returns the
     * first match, or an empty Optional when none exists.
     */
    protected Optional<DeviceModel> searchForDeviceModel(String model, OsPlatform osPlatform, String manufacturer) {
        TypedQuery<DeviceModel> tq = em.createNamedQuery("DeviceModel.selectByPlatformManufacturerModel", DeviceModel.class);

        tq.setParameter("paramPlat", osPlatform);
        tq.setParameter("paramManu", manufacturer);
        tq.setParameter("paramModel", model);
        List<DeviceModel> result = tq.getResultList();
        DeviceModel value = null;
        if (CollectionUtils.isNotEmpty(result)) {
            value = result.get(0);
        }
        return Optional.ofNullable(value);
    }
}
