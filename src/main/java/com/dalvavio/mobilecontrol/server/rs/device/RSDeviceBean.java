/*
 * Serves device operations for the customer of a logged-in user: listing, detail and
 * per-collection views, property edits, partial updates, creation and deletion. Each token-taking
 * operation first resolves the token to cached login data, logs the call and rejects the MTA
 * customer with 404, then hands the customer id and user name to the DAOs. Single-device reads go
 * through loadDevice, which asks DeviceDAO to fetch just the collection that the caller then
 * converts one-to-one into RS transfer objects. Create, update and property edits mutate a Device,
 * call checkSaveAllowed and then save; ObjectNotFoundException goes to the shared webservice
 * helper, bad input becomes 400 and other failures 409.
 */
package com.dalvavio.mobilecontrol.server.rs.device;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceCreator;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceApp;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceAssignedObject;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceCertificate;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceComplianceViolation;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDeviceProfile;
import com.dalvavio.mobilecontrol.server.rs.device.attributes.RSDevicePropertyResult;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;
import com.dalvavio.mobilecontrol.server.rs.transition.RSTransitionResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.WebApplicationException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * Stateless EJB whose methods by default run with any caller transaction suspended and none
 * started (NOT_SUPPORTED); only createDevice overrides this to get a transaction of its own.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSDeviceBean {
    private static final Logger LOGGER = Logger.getLogger(RSDeviceBean.class);

    /**
     * Name of the multipart form field that must carry the JSON device in
     * getDeviceFromMultiPartForm; exactly one part with this name is accepted.
     */
    public static final String MULTIPART_FORM_DATA_DEVICE = "device";


    @PersistenceContext
    private EntityManager em;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private DeviceCreator deviceCreator;

    /**
     * Resolves auth tokens to LoginData. Every operation declares a local variable also called
     * login, so this field is always reached as this.login.
     */
    @Inject
    private LoginBean login;

    /**
     * Used only to resolve the device group named in an RSDevice, checked against the caller's
     * customer id.
     */
    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    /**
     * Verify that the customer id is not the MTA customer id.
     *
     * If the customer id is equal to the mta customer id, send HTTP status 404 (NOT_FOUND),
     * since devices shall not be accessed through the mta.
     *
     * @param customerId the customer id of the currently logged in user
     */
    private void verifyNotMtaCustomer(Long customerId){
        // A match gives 404 rather than 403, so an MTA user gets the same answer as for a resource
        // that does not exist.
        if(Customer.MTA_CUSTOMER_ID.equals(customerId)){
            LOGGER.error("device operations are not accessible through MTA customer (customer id: " + customerId + ")");
            throw new WebApplicationException(404);
        }
    }

    /**
     * List all devices that are assigned to the given customer id.
     *
     * @param authToken  the currently logged in user
     * @return  a list of all devices of the given customer
     */
    public List<RSDeviceResult> getList(String authToken) {
        // Same opening as every token-taking method below: resolve the token, log the call with
        // the login data, then reject the MTA customer before any DAO access.
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of devices");

        verifyNotMtaCustomer(login.getCustomerId());

        List<Device> tmpList;
        // A DAO failure is logged and answered with an empty list, so a failed lookup looks to the
        // caller exactly like a customer with no devices.
        try {
            tmpList = deviceDAO.list(login.getCustomerId());
        } catch (Exception e) {
            LOGGER.error("could not list devices", e);
            return new ArrayList<>();
        }

        // Presized to the entity count because each device becomes exactly one result entry.
        List<RSDeviceResult> result = new ArrayList<RSDeviceResult>(tmpList.size());
        for (Device device : tmpList) {
            // The customer id is passed along with every device, so each result is built in the
            // context of the requesting customer.
            result.add(new RSDeviceResult(device, login.getCustomerId()));
        }

        return result;
    }

    /**
     * Load the device for the given id and customer id, fetching all given collections.
     *
     * @param id         the device id
     * @param customerId the customer id
     * @param collectionsToFetch the collections to fetch
     * @return the device that could be found
     */
    private Device loadDevice(Long id, Long customerId, Object... collectionsToFetch){
        try {
            // The varargs collectionsToFetch, Device_ metamodel attributes, are passed through so
            // the DAO loads the named collections together with the device; each list method
            // passes the one collection it then iterates. The four boolean flags are false in
            // this, the only call.
            return deviceDAO.findDeviceAndLoadCollections(id, customerId, false, false, false, false, collectionsToFetch);
        } catch (com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException e) {
            // The helper builds the exception for the not-found case and returns it, and this line
            // throws it, so the method never falls through without a value.
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,  "could not find device with id " + id + ", and customer id " + customerId, LOGGER);
        } catch (Exception e) {
            LOGGER.error("could not find device with id " + id + ", and customer id " + customerId, e);
            // Any other lookup failure becomes 409 Conflict; a WebApplicationException raised
            // inside the DAO is also caught here and replaced by 409.
            throw new WebApplicationException(409);
        }
    }

    /**
     * Get detailed information about the device with the given id.
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     * @return the detailed device data
     */
    public RSDeviceDetailedResult getDetailed(String authToken, Long id) {
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get device with id " + id);

        verifyNotMtaCustomer(login.getCustomerId());

        // No collections are requested, so the detailed result is built from the device as the DAO
        // returns it without extra fetching.
        Device device = loadDevice(id, login.getCustomerId());
        return new RSDeviceDetailedResult(device, login.getCustomerId());
    }

    /**
     * Get detailed information about the certificates of the device with the given id.
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     * @return the certificates installed on the device
     */
    public List<RSDeviceCertificate> getCertificateList(String authToken, Long id) {
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of devices certificates");

        verifyNotMtaCustomer(login.getCustomerId());

        // Requesting installedCertificates here means the loop below reads a collection the DAO
        // was asked to load; the same pattern repeats in the other list methods with their own
        // attribute.
        Device device = loadDevice(id, login.getCustomerId(), Device_.installedCertificates);
        List<RSDeviceCertificate> result = new ArrayList<RSDeviceCertificate>(device.getInstalledCertificates().size());
        for (InstalledCertificate obj : device.getInstalledCertificates()) {
            result.add(new RSDeviceCertificate(obj));
        }
        return result;
    }

    /**
     * Get detailed information about the applications of the device with the given id.
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     * @return the apps installed on the device
     */
    public List<RSDeviceApp> getAppList(String authToken, Long id) {
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of devices apps");

        verifyNotMtaCustomer(login.getCustomerId());

        // Each InstalledApp becomes one RSDeviceApp; an empty collection yields an empty list
        // rather than an error.
        Device device = loadDevice(id, login.getCustomerId(), Device_.installedApps);
        List<RSDeviceApp> result = new ArrayList<RSDeviceApp>(device.getInstalledApps().size());
        for (InstalledApp obj : device.getInstalledApps()) {
            result.add(new RSDeviceApp(obj));
        }
        return result;
    }

    /**
     * Get detailed information about the profiles of the device with the given id.
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     * @return the profiles installed on the device
     */
    public List<RSDeviceProfile> getProfileList(String authToken, Long id) {
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of devices profiles");

        verifyNotMtaCustomer(login.getCustomerId());

        // Installed profiles are fetched and mapped one-to-one in the collection's iteration
        // order.
        Device device = loadDevice(id, login.getCustomerId(), Device_.installedProfiles);
        List<RSDeviceProfile> result = new ArrayList<RSDeviceProfile>(device.getInstalledProfiles().size());
        for (InstalledProfile obj : device.getInstalledProfiles()) {
            result.add(new RSDeviceProfile(obj));
        }
        return result;
    }

    /**
     * Get detailed information about the compliance violations of the device with the given id.
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     * @return the compliance violations of the device
     */
    public List<RSDeviceComplianceViolation> getComplianceViolationList(String authToken, Long id) {
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of devices compliance violations");

        verifyNotMtaCustomer(login.getCustomerId());

        // Compliance violations are mapped one-to-one; the list is empty when the device has none.
        Device device = loadDevice(id, login.getCustomerId(), Device_.complianceViolations);
        List<RSDeviceComplianceViolation> result = new ArrayList<RSDeviceComplianceViolation>(device.getComplianceViolations().size());
        for (ComplianceViolation obj : device.getComplianceViolations()) {
            result.add(new RSDeviceComplianceViolation(obj));
        }
        return result;
    }

    /**
     * Get detailed information about the assigned objects of the device with the given id.
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     * @return the objects assigned to the device
     */
    public List<RSDeviceAssignedObject> getAssignedObjectList(String authToken, Long id) {
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of device assigned objects");

        verifyNotMtaCustomer(login.getCustomerId());

        // Assigned objects are fetched with the device and wrapped one by one in
        // RSDeviceAssignedObject.
        Device device = loadDevice(id, login.getCustomerId(), Device_.assignedObjects);
        List<RSDeviceAssignedObject> result = new ArrayList<RSDeviceAssignedObject>(device.getAssignedObjects().size());
        for (AssignedObject obj : device.getAssignedObjects()) {
            result.add(new RSDeviceAssignedObject(obj));
        }
        return result;
    }

    /**
     * Get detailed information about the device transitions of the device with the given id.
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     * @return the transitions of the device
     */
    public List<RSTransitionResult> getTransitionList(String authToken, Long id) {
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of device transitions");

        verifyNotMtaCustomer(login.getCustomerId());

        // Transitions reuse the generic RSTransitionResult type rather than a device-specific
        // attribute class.
        Device device = loadDevice(id, login.getCustomerId(), Device_.transitions);
        List<RSTransitionResult> result = new ArrayList<RSTransitionResult>(device.getTransitions().size());
        for (Transition obj : device.getTransitions()) {
            result.add(new RSTransitionResult(obj));
        }
        return result;
    }

    /**
     * Get all properties and property values of the device
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     * @return the properties of the device
     */
    public List<RSDevicePropertyResult> getDevicePropertiesList(String authToken, Long id) {
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of device properties");

        verifyNotMtaCustomer(login.getCustomerId());

        Device device = loadDevice(id, login.getCustomerId(), Device_.deviceProperties);
        List<RSDevicePropertyResult> result = new ArrayList<RSDevicePropertyResult>(device.getDeviceProperties().size());
        // Properties are stored in a map keyed by name; only the values are turned into results,
        // so the order follows the map's iteration order and each result is built from the
        // DeviceProperty value alone.
        for (Map.Entry<String, DeviceProperty> obj : device.getDeviceProperties().entrySet()) {
            result.add(new RSDevicePropertyResult(obj.getValue()));
        }
        return result;
    }

    /**
     * Creates or overwrites one property of a device. Loading and not-found handling happen before
     * the try, so only the save path is wrapped in the 409 fallback below.
     */
    public void setDeviceProperty(String authToken, Long id, String propKey, String propValue){
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " get list of device properties");

        verifyNotMtaCustomer(login.getCustomerId());

        Device device = loadDevice(id, login.getCustomerId(), Device_.deviceProperties);
        // A key the device has no value for is stored as a custom property; an existing key keeps
        // its current type. For example, setting an existing server-typed key rewrites the value
        // but leaves it server-typed, while a new key "cost center" becomes custom.
        DevicePropertyType type = DevicePropertyType.custom;

        // The type lookup runs only when getPropertyValue returns non-null, so the map entry read
        // on the next line is expected to exist for that key.
        if(device.getPropertyValue(propKey) != null) {
            type = device.getDeviceProperties().get(propKey).getType();
        }
        DeviceUtils.setProperty(device, propKey, propValue, type);

        try {
            // The DAO's save-permission check always runs before the save in every write path of
            // this class; either call failing with anything but ObjectNotFoundException ends in
            // 409.
            deviceDAO.checkSaveAllowed(device);
            deviceDAO.save(device, login.getUserName());
        } catch (com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,  "could not find device with id " + id + ", and customer id " + login.getCustomerId(), LOGGER);
        } catch (Exception e) {
            LOGGER.error("could not update device", e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * Delete the device with the given id.
     *
     * @param authToken  the currently logged in user
     * @param id         the device id
     */
    public void deleteDevice(String authToken, Long id) {
        // Deletes a device by id on behalf of the logged-in user name; the three true flags go to
        // the DAO unchanged.
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " delete device with id " + id);

        verifyNotMtaCustomer(login.getCustomerId());

        try {
            deviceDAO.delete(id, login.getUserName(), true, true, true);
        } catch (com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,  "could not find device with id " + id, LOGGER);
        } catch (WebApplicationException e){
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not update device", e);
            throw new WebApplicationException(409);
        }
    }

    /**
     * Partial update: every text field of rsDevice is applied only when not blank, so null, empty
     * or whitespace values leave the stored value unchanged and a field cannot be cleared this
     * way. Enum fields are validated and any invalid value stops the update with 400 before
     * anything is saved.
     */
    public void updateDevice(String authToken,
            Long id,
            RSDevice rsDevice) {

        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " update device with id " + id);

        verifyNotMtaCustomer(login.getCustomerId());

        try {
            // Loaded inside the try, so a WebApplicationException from loadDevice (not found or
            // 409) passes through the rethrow clause below unchanged.
            Device device = loadDevice(id, login.getCustomerId(), Device_.deviceProperties);

            if (StringUtils.isNotBlank(rsDevice.getName())){
                device.setName(rsDevice.getName());
            }
            if (StringUtils.isNotBlank(rsDevice.getDescription())){
                device.setDescription(rsDevice.getDescription());
            }
            if (StringUtils.isNotBlank(rsDevice.getPhonenumber())){
                device.setPhonenumber(rsDevice.getPhonenumber());
            }
            if (StringUtils.isNotBlank(rsDevice.getEmail())){
                device.setEmail(rsDevice.getEmail());
            }
            if (StringUtils.isNotBlank(rsDevice.getDeviceOwner())){
                // The owner must equal an enum constant's toString exactly; comparison is
                // case-sensitive, so if toString returns "corporate", the input "Corporate" falls
                // to the error branch and yields 400.
                if (DeviceOwner.corporate.toString().equals(rsDevice.getDeviceOwner())){
                    device.setDeviceOwner(DeviceOwner.corporate);
                }
                else if (DeviceOwner.employee.toString().equals(rsDevice.getDeviceOwner())){
                    device.setDeviceOwner(DeviceOwner.employee);
                }
                else{
                    String error = "Given device has unknown deviceOwner";
                    LOGGER.error(error);
                    throw new WebApplicationException(error, 400);
                }
            }
            if(StringUtils.isNotBlank(rsDevice.getContainerState())){
                try {
                    // Enum.valueOf needs the exact constant name; blank input was already skipped
                    // above, so only a non-blank unknown name reaches the IllegalArgumentException
                    // branch.
                    device.setContainerState(ContainerState.valueOf(rsDevice.getContainerState()));
                }
                catch(IllegalArgumentException e){
                    String error = "Given container state is invalid";
                    LOGGER.error(error);
                    throw new WebApplicationException(error, 400);
                }
            }
            if(StringUtils.isNotBlank(rsDevice.getEasState())){
                try {
                    // Same validation as the container state: an exact EASState constant name or
                    // 400.
                    device.setEasState(EASState.valueOf(rsDevice.getEasState()));
                }
                catch(IllegalArgumentException e){
                    String error = "Given EAS state is invalid";
                    LOGGER.error(error);
                    throw new WebApplicationException(error, 400);
                }
            }
            if(StringUtils.isNotBlank(rsDevice.getNacState())){
                try {
                    // Same validation for NACState: an exact constant name or 400.
                    device.setNacState(NACState.valueOf(rsDevice.getNacState()));
                }
                catch(IllegalArgumentException e){
                    String error = "Given NAC state is invalid";
                    LOGGER.error(error);
                    throw new WebApplicationException(error, 400);
                }
            }
            // A null group id means "keep the current group"; a non-null id must belong to the
            // caller's customer.
            if (rsDevice.getDeviceGroup()!=null) {
                DeviceGroup deviceGroup = null;
                try {
                    // Any failure of the owner-checked lookup, including a group of another
                    // customer or a missing group, is reported as 400 rather than 404 or 409.
                    deviceGroup = deviceGroupDAO.getByIdWithOwnerCheck(rsDevice.getDeviceGroup(), login.getCustomerId());
                } catch (Exception e) {
                    String error = "Given device has unknown deviceGroup";
                    LOGGER.error(error);
                    throw new WebApplicationException(error, 400);
                }
                device.setDeviceGroup(deviceGroup);
            }

            // All field changes are applied to the loaded entity first; nothing is persisted if an
            // earlier validation has thrown.
            deviceDAO.checkSaveAllowed(device);
            deviceDAO.save(device, login.getUserName());
        } catch (com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,  "could not find device with id " + id, LOGGER);
        } catch (WebApplicationException e){
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not update device", e);
            throw new WebApplicationException(409);
        }

    }

    /**
     * Runs in its own new transaction (REQUIRES_NEW), suspending any caller transaction, so the
     * save is committed or rolled back independently of the caller.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public RSDeviceDetailedResult createDevice(String authToken, RSDevice rsDevice) {
        // Declared outside the try so the saved device is still in scope for building the result
        // after the try.
        Device device = null;
        LoginData login = this.login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(login + " create device");

        verifyNotMtaCustomer(login.getCustomerId());

        // preparations
        // check input first
        // get os platform first
        try {
            OsPlatform osPlatform = null;
            try {
                // The platform is parsed first because the device creator needs it. Enum.valueOf
                // throws NullPointerException for a null name, which is why a missing platform
                // gets its own "requires" message while an unknown one gets "unknown".
                osPlatform = OsPlatform.valueOf(rsDevice.getOsPlatform());
            } catch (IllegalArgumentException e) {
                String error = "Given device has unknown osPlatform";
                LOGGER.error(error);
                throw new WebApplicationException(error, 400);
            } catch (NullPointerException e) {
                String error = "Given device requires an osPlatform";
                LOGGER.error(error);
                throw new WebApplicationException(error, 400);
            }

            // let the device creator construct the device object
            device = deviceCreator.create(osPlatform, login.getCustomerId());

            // check that mandatory fields are filled
            if (StringUtils.isBlank(rsDevice.getName())) {
                // Mandatory checks run after the device object is built but before anything is
                // saved, so a failing check leaves no persisted device.
                String error = "Given device requires a name";
                LOGGER.error(error);
                throw new WebApplicationException(error, 400);
            }
            if (StringUtils.isBlank(rsDevice.getEmail())) {
                String error = "Given device requires an email";
                LOGGER.error(error);
                throw new WebApplicationException(error, 400);
            }
            if (rsDevice.getDeviceGroup()==null) {
                String error = "Given device requires a deviceGroup";
                LOGGER.error(error);
                throw new WebApplicationException(error, 400);
            }
            // A blank owner gets the "requires" message here; a non-blank value that matches
            // neither constant is rejected further down with the "unknown" message.
            if (StringUtils.isBlank(rsDevice.getDeviceOwner())) {
                String error = "Given device requires a deviceOwner";
                LOGGER.error(error);
                throw new WebApplicationException(error, 400);
            }
            // Name and email are set unconditionally because the checks above guarantee both are
            // non-blank.
            device.setName(rsDevice.getName());
            device.setEmail(rsDevice.getEmail());

            // now evaluate optional fields
            if (StringUtils.isNotBlank(rsDevice.getDescription())){
                // Description and phone number are optional and only copied when non-blank,
                // leaving the creator's defaults otherwise.
                device.setDescription(rsDevice.getDescription());
            }
            if (StringUtils.isNotBlank(rsDevice.getPhonenumber())){
                device.setPhonenumber(rsDevice.getPhonenumber());
            }
            // Unlike updateDevice, owner matching is not guarded by a blank check here because the
            // mandatory check above already rejected blank values.
            if (DeviceOwner.corporate.toString().equals(rsDevice.getDeviceOwner())){
                device.setDeviceOwner(DeviceOwner.corporate);
            }
            else if (DeviceOwner.employee.toString().equals(rsDevice.getDeviceOwner())){
                device.setDeviceOwner(DeviceOwner.employee);
            }
            else{
                String error = "Given device has unknown deviceOwner";
                LOGGER.error(error);
                throw new WebApplicationException(error, 400);
            }
            // Optional state fields use the same exact-name parsing as in updateDevice; blank
            // means the creator's default remains.
            if(StringUtils.isNotBlank(rsDevice.getContainerState())){
                try {
                    device.setContainerState(ContainerState.valueOf(rsDevice.getContainerState()));
                }
                catch(IllegalArgumentException e){
                    String error = "Given container state is invalid";
                    LOGGER.error(error);
                    throw new WebApplicationException(error, 400);
                }
            }
            if(StringUtils.isNotBlank(rsDevice.getEasState())){
                try {
                    device.setEasState(EASState.valueOf(rsDevice.getEasState()));
                }
                catch(IllegalArgumentException e){
                    String error = "Given EAS state is invalid";
                    LOGGER.error(error);
                    throw new WebApplicationException(error, 400);
                }
            }
            if(StringUtils.isNotBlank(rsDevice.getNacState())){
                try {
                    device.setNacState(NACState.valueOf(rsDevice.getNacState()));
                }
                catch(IllegalArgumentException e){
                    String error = "Given NAC state is invalid";
                    LOGGER.error(error);
                    throw new WebApplicationException(error, 400);
                }
            }
            // device group must exist for current customer
            DeviceGroup deviceGroup = null;
            // The group id is known to be non-null from the mandatory check; the group must belong
            // to the caller's customer.
            try {
                deviceGroup = deviceGroupDAO.getByIdWithOwnerCheck(rsDevice.getDeviceGroup(), login.getCustomerId());
            } catch (com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException e) {
                // A missing group goes through the shared not-found helper, while every other
                // lookup failure, such as an ownership mismatch, becomes 400.
                throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,  "could not find device group with id " + rsDevice.getDeviceGroup(), LOGGER);
            } catch (Exception e) {
                String error = "Given device has unknown deviceGroup";
                LOGGER.error(error);
                throw new WebApplicationException(error, 400);
            }
            // initialize additional properties with empty values
            device.setProperty("ActiveSync ID", "", DevicePropertyType.custom);
            // Every new device starts with these two keys present with empty values: "ActiveSync
            // ID" typed custom and "serial number" typed server, so later property edits on them
            // keep those types.
            device.setProperty("serial number", "", DevicePropertyType.server);

            // The group is attached only after all validation has passed, just before the save
            // check.
            device.setDeviceGroup(deviceGroup);

            // Save-permission check and save run last; the returned result is built from this same
            // in-memory device object after the save.
            deviceDAO.checkSaveAllowed(device);
            deviceDAO.save(device, login.getUserName());
        } catch (com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,  "could not find device with id " + rsDevice.getDeviceGroup(), LOGGER);
        } catch (WebApplicationException e){
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not update device", e);
            throw new WebApplicationException(409);
        }

        // Reached only after a successful save, since every failure path above throws.
        return new RSDeviceDetailedResult(device, login.getCustomerId());
    }

    /**
     * Reads the single "device" form part as a stream and parses it as JSON into an RSDevice; no
     * token or customer check happens here.
     */
    public RSDevice getDeviceFromMultiPartForm(MultipartFormDataInput input) {
        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
        List<InputPart> deviceParts = uploadForm.get(MULTIPART_FORM_DATA_DEVICE);

        // A missing field gives 400, and so does a field present with zero or with several parts;
        // only a list of exactly one part is read.
        if (deviceParts == null) {
            LOGGER.error("could not find device parameter in multipartform data request");
            throw new WebApplicationException(400);
        } else if (deviceParts.size() != 1) {
            LOGGER.error("found " + deviceParts.size() + " device parameter, but should be exactly one");
            throw new WebApplicationException(400);
        }

        RSDevice rsDevice = null;
        // The null argument is the generic type for getBody; try-with-resources closes the part's
        // stream whether parsing succeeds or fails.
        try(InputStream deviceIn = deviceParts.get(0).getBody(InputStream.class, null)) {
            // Uses the shared unconfigured mapper; any read or mapping error below is reported as
            // 400 rather than 409, since it reflects malformed client input.
            rsDevice = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(deviceIn, RSDevice.class);
        } catch (Exception e) {
            LOGGER.error("could not read customer from request", e);
            throw new WebApplicationException(400);
        }

        return rsDevice;

    }

}
