/*
 * Builds new Device entities with default states and, for self-service enrollment, either prepares
 * a fresh device or refits an existing one and saves it. create sets platform-dependent NAC,
 * container and EAS states, the platform's default OS and custom properties from JSON templates.
 * createNewDeviceForSsp checks the user's device quota, then calls create and setUniqueDeviceName
 * for new devices. It applies the enrollment settings, attaches a Windows Phone profile through
 * assignObjectToDeviceIfUseful and finishes with saveDevice, with failures surfacing as
 * DeviceCreatorException carrying a DeviceCreatorErrorReason.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsDAO;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Dependent
@Interceptors(DebugMethodCallInterceptor.class)
public class DeviceCreator implements Serializable {

    private static final long serialVersionUID = -1930500108050516769L;
    private static final Logger LOGGER = Logger.getLogger(DeviceCreator.class);

    /**
     * Joins the user's display name and a numeric counter in generated device names, as in
     * <displayName>_3.
     */
    protected final static String SUFFIX_SEPARATOR = "_";
    @Inject
    private OsDAO osGateway;
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;
    @Inject
    private CustomerDAO customerDAO;
    @Inject
    DeviceGroupDAO deviceGroupDAO;
    @Inject
    DeviceDAO deviceDAO;
    @Inject
    WindowsPhoneProfileDAO wpProfileDAO;
    @Inject
    WindowsDesktopProfileDAO wdProfileDAO;
    @Inject
    SystemProperties systemProperties;

    /**
     * Creates a new device object with initialized values
     */
    public Device create(OsPlatform platform, Long customerId) {

        // The device is only built in memory here and nothing is saved, so callers persist it
        // themselves, as createNewDeviceForSsp does through saveDevice.
        Device device = new Device();

        device.setCompliant(false);
        device.setComplianceViolationSeverity(ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW);
        device.setEasState(EASState.DENIED_BY_COMPLIANCE);
        device.setManagedState(ManagedState.notManaged);
        // default NAC state is RED on the central backend, NOT_SUPPORTED for chrome, DENIED otherwise
        if (systemProperties.isCentralBackend()) {
            device.setNacState(NACState.RED_BY_COMPLIANCE);
        } else if (OsPlatform.chrome.equals(platform)) {
            device.setNacState(NACState.NOT_SUPPORTED);
        } else {
            device.setNacState(NACState.DENIED_BY_COMPLIANCE);
        }

        if (OsPlatform.windowsdesktop.equals(platform) || OsPlatform.windowsphone.equals(platform)
            || OsPlatform.macos.equals(platform) || OsPlatform.chrome.equals(platform)) {
            device.setContainerState(ContainerState.NOT_SUPPORTED);
        } else {
            device.setContainerState(ContainerState.DENIED_BY_COMPLIANCE);
        }

        // This check decides the final EAS state, replacing the value set above: macOS and Chrome
        // get NOT_SUPPORTED, and other platforms get DENIED_BY_COMPLIANCE.
        if (OsPlatform.macos.equals(platform) || OsPlatform.chrome.equals(platform)) {
            device.setEasState(EASState.NOT_SUPPORTED);
        } else {
            device.setEasState(EASState.DENIED_BY_COMPLIANCE);
        }

        device.setOs(osGateway.getDefault(platform));
        device.setDeviceProperties(new HashMap<String, DeviceProperty>());
        device.setContainerActive(false);
        device.setManagementType(ManagementType.NOT_MANAGED);

        // Check for project specific additional device properties
        Map<String, DevicePropertyTemplate> deviceProperties = new HashMap<>();
        // Passes the customerProperties metamodel attribute to getById along with the id; the
        // customer's own template is then read from its properties below.
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String configured = null;
        String configuredMta = mdmSystemConfiguration.getGuiDevicePropertyTemplate();
        // MTA customers use only the system-wide template; other customers may add their own, read
        // from the property config.gui.DevicePropertyTemplate.
        if (!customer.isMtaCustomer()) {
            configured = customer.getPropertyValue("config.gui.DevicePropertyTemplate");
        }

        // The system template is parsed first and the customer one second, so a key present in
        // both ends up with the customer's template, because put replaces the earlier entry.
        try {
            if (StringUtils.isNotEmpty(configuredMta)) {
                // Each JSON array element becomes a DevicePropertyTemplate keyed by its property
                // key; a duplicate key inside one array keeps the later element.
                List<DevicePropertyTemplate> tmpList = Arrays.asList(JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(configuredMta, DevicePropertyTemplate[].class));
                for (DevicePropertyTemplate tmpProp : tmpList) {
                    deviceProperties.put(tmpProp.getPropertyKey(), tmpProp);
                }
            }

            if (StringUtils.isNotEmpty(configured)) {
                List<DevicePropertyTemplate> tmpList = Arrays.asList(JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(configured, DevicePropertyTemplate[].class));
                for (DevicePropertyTemplate tmpProp : tmpList) {
                    deviceProperties.put(tmpProp.getPropertyKey(), tmpProp);
                }
            }
        } catch (Exception e) {
            LOGGER.error("could not read device property template from json", e);
            // Any parse failure discards all templates, including ones already read from a valid
            // system template, so the device gets no custom properties at all.
            deviceProperties = null;
        }
        // Each remaining template becomes a custom-typed device property holding the template's
        // value.
        if (MapUtils.isNotEmpty(deviceProperties)) {
            for (Map.Entry<String, DevicePropertyTemplate> entry : deviceProperties.entrySet()) {
                device.setProperty(entry.getValue().getPropertyKey(),
                    entry.getValue().getValue(), DevicePropertyType.custom);
            }
        }

        return device;
    }

    /**
     * Create a device for the SSP or updates the existing one.
     *
     * @param enrollmentConfiguration The SSP custom enrollment configuration
     * @param customer                The customer.
     * @param user                    The user who wants enroll a device.
     * @param device                  If the case only a reconfigure is necessary.
     * @return The Device
     */
    public Device createNewDeviceForSsp(SspEnrollmentConfiguration enrollmentConfiguration, Customer customer, User user, Device device) throws DeviceCreatorException {

        Long customerId = customer.getCustomerId();

        Device newDevice;
        // A given device means reconfiguration: the quota check, naming and description are
        // skipped and the device keeps its name, while owner, SSP state, group, user and email
        // below are overwritten.
        if (device != null) {
            newDevice = device;
            LOGGER.info("reconfiguring " + newDevice);

        } else {
            // check number of devices
            int totalDevicesOfUser = deviceDAO.countDevicesOfUser(customerId, user.getUserId());

            int maxDevices = enrollmentConfiguration.getSspGroupConfiguration().getNumberOfAllowedDevices();
            // A user may enroll only while under the limit. With 3 allowed devices, 2 existing
            // passes and 3 throws MAXIMUM_DEVICE_AMOUNT_EXCEEDED; a limit of 0 rejects every new
            // device.
            if (!(totalDevicesOfUser < maxDevices)) {
                throw new DeviceCreatorException().setErrorReason(DeviceCreatorErrorReason.MAXIMUM_DEVICE_AMOUNT_EXCEEDED);
            }

            LOGGER.info("creating new device for " + AdditionalStringUtils.obfuscate(user.getDisplayName()));
            newDevice = create(enrollmentConfiguration.getPlatform(), customerId);
            // The current device count seeds the name counter, so the name search starts at count
            // + 1.
            setUniqueDeviceName(user, customerId, newDevice, totalDevicesOfUser);
            newDevice.setDescription("");
        }

        newDevice.setDeviceOwner(enrollmentConfiguration.getOwnership());
        newDevice.setSspState(SSPState.SELFPROVISIONING_INPROGRESS);
        newDevice.setDeviceGroup(enrollmentConfiguration.getDeviceGroup());

        // the RCS_MCC href is set to the manual one
        newDevice.setProperty("RCS_MCC", "MANUAL_HREF", DevicePropertyType.server);

        newDevice.setUser(user);
        newDevice.setEmail(user.getEmail());

        // Runs before saving, so a Windows Phone enrollment profile is stored together with the
        // device.
        assignObjectToDeviceIfUseful(newDevice, enrollmentConfiguration);

        return saveDevice(user, newDevice);
    }

    /**
     * Saves the updated or newly created device object in database.
     *
     * @return The saved device
     */
    protected Device saveDevice(User user, Device newDevice) throws DeviceCreatorException {
        // ExternalServiceIOException and ExternalServicePreconditionException map to
        // EXTERNAL_SERVICE_ERROR, and any other exception, checked or runtime, becomes DB_ERROR.
        // The specific catch must stay first, because Java rejects a narrower catch placed after
        // Exception.
        try {
            return deviceDAO.save(newDevice, user.getEmail(), true);
        } catch (ExternalServiceIOException | ExternalServicePreconditionException extExc) {
            throw new DeviceCreatorException(extExc).setErrorReason(DeviceCreatorErrorReason.EXTERNAL_SERVICE_ERROR);
        } catch (Exception dbExc) {
            throw new DeviceCreatorException(dbExc).setErrorReason(DeviceCreatorErrorReason.DB_ERROR);
        }
    }

    /**
     * Sets a unique device name for a user.
     * <p>
     * look for all names of the user and check if user name + suffix is unique, if not increase the counter and try again
     */
    protected void setUniqueDeviceName(User user, Long customerId, Device newDevice, int totalDevicesOfUser) {
        // A user without an id skips the loop, so the name becomes <displayName>_(count + 1)
        // without any uniqueness check.
        boolean uniqueName = user.getUserId() == null; // we dont need to check devices without any user assigned
        long suffixCounter = 1;
        // Tries <displayName>_(count + suffixCounter) against the user's devices with that exact
        // name. For example, with 2 devices it tries _3, then _4 if _3 is taken, and so on until a
        // name is free.
        while (!uniqueName) {
            String deviceName = user.getDisplayName() + SUFFIX_SEPARATOR + String.valueOf(totalDevicesOfUser + suffixCounter);
            List<Device> devices = deviceDAO.listDevicesOfUserAndName(user.getUserId(), customerId, deviceName);

            uniqueName = devices.isEmpty();
            if (!uniqueName) {
                suffixCounter++;
            }
        }

        // Rebuilds the name from the final counter, which the loop left pointing at the first free
        // suffix.
        String suffix = SUFFIX_SEPARATOR + String.valueOf(totalDevicesOfUser + suffixCounter);
        newDevice.setName(user.getDisplayName() + suffix);
    }

    /**
     * Checks if the platform requires specific assigned objects and sets them for the device.
     */
    protected void assignObjectToDeviceIfUseful(Device newDevice, SspEnrollmentConfiguration enrollmentConfiguration) {
        // The assigned object to the device.
        if (OsPlatform.windowsphone.equals(enrollmentConfiguration.getPlatform())) {
            // Only Windows Phone enrollments get an assigned object: a single winphoneProfile
            // entry pointing at the configuration's enrollment package.
            AssignedObject windowsAssignedProfile = new AssignedObject();
            Set<AssignedObject> assignedObjects = newDevice.getAssignedObjects();
            if (assignedObjects == null) {
                assignedObjects = new HashSet<>();
            }

            windowsAssignedProfile.setDevice(newDevice);
            windowsAssignedProfile.setAssigned(enrollmentConfiguration.getEnrollmentPackage());
            windowsAssignedProfile.setManagedObjectType(ManagedObjectType.winphoneProfile);
            // Clears the device's existing set in place, or uses a new set when there was none, so
            // the profile ends up as the only assigned object, including on reconfiguration.
            assignedObjects.clear();
            assignedObjects.add(windowsAssignedProfile);
            newDevice.setAssignedObjects(assignedObjects);
        }
    }
}
