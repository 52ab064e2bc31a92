/*
 * Creates and saves a new managed device when an Apple device auto-enrolls, either through a
 * device group's enrollment URL or through a DEP profile, and answers with the enrollment
 * configuration that EnrollmentHandlingService builds for that device. Both entry points first
 * parse the device's plist machine info, then call createDevice. createDevice builds the device
 * with newDevice, copies the serial and UDID, marks it enrolling and passes it to saveDevice for
 * the licence check. newDevice, saveDevice and authenticateUser are public, and
 * AndroidAutoEnrollmentBean reuses them. Every failure is raised as a ClientApiOperationException
 * that carries the HTTP response to send back.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.EnrollmentHandlingService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceCreator;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.tools.login.autoenrollment.AutoEnrollmentLoginService;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.security.auth.login.LoginException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Apple auto-enrollment: the enrollment URL of a device group (Apple Configurator) and the URL of
 * the Apple DEP profiles. The device sends its machine info (a plist, signed by the device) and
 * gets the MDM enrollment profile of a new device, which is flagged so that IOSMDMBean finishes
 * the enrollment after its first MDM session.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class AutoEnrollmentBean {

    private static final Logger LOGGER = Logger.getLogger(AutoEnrollmentBean.class);

    // Used only for the named query that finds the device group by its enrollment uuid.
    @PersistenceContext
    private EntityManager em;

    @Inject
    private DeviceCreator deviceCreator;

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private AppleDepDeviceDAO appleDepDeviceDAO;

    @Inject
    private EnrollmentHandlingService enrollmentHandlingService;

    @Inject
    private AutoEnrollmentLoginService autoEnrollmentLoginService;

    // The group is the one whose auto-enrollment URL (DeviceGroupModelManager) ends with the uuid.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Response processDeviceGroupAutoEnrollment(Long customerId, String uuid, byte[] data) throws ClientApiOperationException {
        // The query gets the customer id and a pattern built from it and the uuid: for customer 42
        // and uuid abc the second parameter is %/42/abc.
        TypedQuery<DeviceGroup> tq = em.createNamedQuery(DeviceGroup.NQ_SELECT_BY_ENROLLMENT_UUID, DeviceGroup.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", "%/" + customerId + "/" + uuid);
        List<DeviceGroup> groups = tq.getResultList();
        // Only the first result is used. Its auto-enrollment flag must be exactly TRUE, so null
        // counts as disabled, and both cases give 404.
        if (groups.isEmpty() || !Boolean.TRUE.equals(groups.get(0).getAutoEnrollmentEnabled())) {
            throw new ClientApiOperationException("no device group with auto enrollment enabled for uuid " + uuid + " of customer " + customerId,
                    Response.status(Response.Status.NOT_FOUND).build());
        }

        // The body is parsed only after the group check, so an unknown uuid gives 404 even when
        // the body is malformed.
        NSDictionary machineInfo = parseMachineInfo(data);
        // A group enrollment always creates an iOS device with no user.
        Device device = createDevice(OsPlatform.ios, groups.get(0), machineInfo, null);
        return enrollmentHandlingService.getMobileConfigForDevice(device, null);
    }

    // The DEP device is the one of the customer that Apple's device service listed with this serial.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Response processDepAutoEnrollment(Long customerId, byte[] data, String authorization) throws ClientApiOperationException {
        // Parsed first because the DEP device is looked up by the SERIAL of the machine info.
        NSDictionary machineInfo = parseMachineInfo(data);
        AppleDepDevice depDevice = appleDepDeviceDAO.findBySerialNumberAndCustomerId(value(machineInfo, "SERIAL"), customerId);
        AppleDepProfile profile = depDevice == null ? null : depDevice.getDepProfile();
        // An unknown serial and a DEP device without a profile both give 404.
        if (profile == null) {
            throw new ClientApiOperationException("no DEP device with a profile for serial " + value(machineInfo, "SERIAL") + " of customer " + customerId,
                    Response.status(Response.Status.NOT_FOUND).build());
        }

        // a profile with user authentication: the device asks its user for the credentials that a 401 demands
        User user = profile.isUserAuthentication() ? authenticateUser(profile.getCustomer(), authorization,
                Response.status(Response.Status.UNAUTHORIZED).header(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"enrollment\"").build()) : null;
        // Falls back to iOS when the profile names no platform. Only iOS devices get the
        // auto-enrolled flag in createDevice.
        OsPlatform platform = profile.getPlatform() != null ? profile.getPlatform() : OsPlatform.ios;
        Device device = createDevice(platform, profile.getDeviceGroup(), machineInfo, user);
        // Flag values are built with BooleanParser.parseStringNumber and stored as server
        // properties rather than device properties.
        device.setProperty("AppleDepEnrollment", BooleanParser.parseStringNumber(true), DevicePropertyType.server);
        device.setProperty("AppleDepEnrollmentInstallSmcClient", BooleanParser.parseStringNumber(profile.isInstallClientAfterEnrollment()), DevicePropertyType.server);
        // read by AppleDepEnrollmentTaskbundleTools once the device is managed
        if (profile.getTaskBundle() != null) {
            device.setProperty("AppleDepEnrollmentInstallTaskBundleId", String.valueOf(profile.getTaskBundle().getManagedObjectId()), DevicePropertyType.server);
        }
        // device is the instance that saveDevice returned through createDevice, so the DEP record
        // is linked to the saved device.
        depDevice.setDevice(device);
        return enrollmentHandlingService.getMobileConfigForDevice(device, null);
    }

    // Has no transaction attribute of its own and runs inside the caller's REQUIRED transaction.
    protected Device createDevice(OsPlatform platform, DeviceGroup deviceGroup, NSDictionary machineInfo, User user) throws ClientApiOperationException {
        // value returns null for a missing key. An empty body therefore gives a device named after
        // its group, with no SerialNumber or UDID property.
        String serial = value(machineInfo, "SERIAL");
        Device device = newDevice(platform, deviceGroup, serial, user);
        if (serial != null) {
            device.setProperty("SerialNumber", serial, DevicePropertyType.device);
        }
        if (value(machineInfo, "UDID") != null) {
            device.setProperty("UDID", value(machineInfo, "UDID"), DevicePropertyType.device);
        }
        // read by IOSMDMBean.handleIosAutoEnrolledDevice after the device information commands
        if (OsPlatform.ios.equals(platform)) {
            device.setProperty("iOS auto enrolled device", BooleanParser.parseStringNumber(true), DevicePropertyType.server);
        }
        // The enrolling state is set before the save, so the licence check and the save both see
        // it.
        device.setManagedState(ManagedState.enrolling);
        // FORBIDDEN is the response used when the licence check refuses the device.
        return saveDevice(device, Response.status(Response.Status.FORBIDDEN).build());
    }

    // A corporate device of the group for the user, named after its serial number, else after the group.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Device newDevice(OsPlatform platform, DeviceGroup deviceGroup, String serial, User user) {
        // deviceGroup and its customer must be non-null, because the customer id is read from
        // them. The device is not saved here.
        Device device = deviceCreator.create(platform, deviceGroup.getCustomer().getCustomerId());
        device.setDeviceGroup(deviceGroup);
        device.setDeviceOwner(DeviceOwner.corporate);
        device.setDescription("");
        device.setUser(user);
        // With no user the email is empty. With a user whose email is null, defaultString also
        // gives an empty string.
        device.setEmail(user != null ? StringUtils.defaultString(user.getEmail()) : "");
        device.setPhonenumber("");
        // A null, empty or whitespace-only serial such as "  " gives the group's name instead.
        device.setName(StringUtils.defaultIfBlank(serial, deviceGroup.getName()));
        return device;
    }

    // The licence check runs before the device is saved: a refused device is not saved (the refusal).
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Device saveDevice(Device device, Response refusal) throws ClientApiOperationException {
        // Read before the try so that both error messages can name the customer. The device must
        // already have a group with a customer.
        Long customerId = device.getDeviceGroup().getCustomer().getCustomerId();
        try {
            // The check runs before save, so a refused device is never written.
            deviceDAO.checkSaveAllowed(device);
            return deviceDAO.save(device, "system");
        } catch (NoMoreDevicesAllowedException e) {
            // Only NoMoreDevicesAllowedException maps to the caller's refusal. It must be caught
            // before the general Exception below.
            throw new ClientApiOperationException("auto enrollment refused for customer " + customerId + ": " + e.getMessage(), refusal);
        } catch (Exception e) {
            // Any other failure of the check or of the save becomes a 500 with the cause attached.
            throw new ClientApiOperationException("could not save auto enrolled device of customer " + customerId, e, Response.serverError().build());
        }
    }

    // The user whom the Basic credentials of the request name (AutoEnrollmentLoginService); else the refusal.
    public User authenticateUser(Customer customer, String authorization, Response refusal) throws ClientApiOperationException {
        // The header must start with "Basic " in any letter case. substring(6) skips that
        // six-character prefix before the Base64 decode as UTF-8. A missing header or another
        // scheme leaves the credentials empty and leads to the refusal.
        String credentials = StringUtils.startsWithIgnoreCase(authorization, "Basic ")
                ? new String(Base64.decodeBase64(authorization.substring(6).trim()), StandardCharsets.UTF_8) : "";
        // Filled by the login service with the users that the credentials match.
        Set<User> users = new HashSet<>();
        try {
            // The split is at the first colon: "user:pa:ss" gives the name "user" and the password
            // "pa:ss". Credentials without a colon are never passed to the login service.
            if (credentials.contains(":") && autoEnrollmentLoginService.authenticateUser(customer, StringUtils.substringBefore(credentials, ":"),
                    StringUtils.substringAfter(credentials, ":").toCharArray(), users) && !users.isEmpty()) {
                // If the set holds several users, the one returned is whichever a HashSet iterator
                // yields first, with no defined order.
                return users.iterator().next();
            }
        } catch (LoginException e) {
            // A LoginException is only logged at debug level and ends in the same refusal. Other
            // exceptions from the login service propagate.
            LOGGER.debug("could not authenticate the user of an auto enrollment of " + customer, e);
        }
        // Reached when there are no credentials, no colon, a failed login or an empty user set.
        throw new ClientApiOperationException("no valid user credentials for the auto enrollment of " + customer, refusal);
    }

    // The machine info comes as a signed plist (DEP, Apple Configurator); a request without a body
    // (the URL opened on the device) has none.
    protected NSDictionary parseMachineInfo(byte[] data) throws ClientApiOperationException {
        if (data == null || data.length == 0) {
            // An empty dictionary makes every value lookup return null, so no serial or UDID is
            // stored.
            return new NSDictionary();
        }
        try {
            // The signature is stripped only when SignatureTools reports the data as signed. A
            // plist whose root is not a dictionary fails the cast and, like any parse error, gives
            // 400.
            return (NSDictionary) PropertyListParser.parse(SignatureTools.isSigned(data) ? SignatureTools.stripSignature(data) : data);
        } catch (Exception e) {
            LOGGER.debug("could not parse machine info", e);
            throw new ClientApiOperationException("could not parse machine info", Response.status(Response.Status.BAD_REQUEST).build());
        }
    }

    // Returns the toString of the plist object stored under key, or null when there is none.
    private static String value(NSDictionary dict, String key) {
        NSObject obj = dict.get(key);
        return obj == null ? null : obj.toString();
    }
}
