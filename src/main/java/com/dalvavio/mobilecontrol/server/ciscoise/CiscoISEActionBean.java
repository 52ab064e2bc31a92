/*
 * Handles the remote device actions (send message, PIN lock, decommission and wipe) for a customer
 * found from the session token, and answers with an XML result per device. Each public method
 * authorizes, parses the XML body with SafePersister, then turns the request identifiers into a
 * list of Wi-Fi MAC addresses. The devices matching those MACs get one wizard call each, and a
 * failure on one device is recorded without stopping the rest. Requested MACs that no device
 * claimed are then added as "device not registered", so every requested MAC appears once in the
 * answer.
 */
package com.dalvavio.mobilecontrol.server.ciscoise;

import com.dalvavio.mobilecontrol.server.ciscoise.action.ActionDevice;
import com.dalvavio.mobilecontrol.server.ciscoise.action.ActionRequest;
import com.dalvavio.mobilecontrol.server.ciscoise.action.ActionResponse;
import com.dalvavio.mobilecontrol.server.ciscoise.action.Identifier;
import com.dalvavio.mobilecontrol.server.ciscoise.action.Result;
import com.dalvavio.mobilecontrol.server.ciscoise.action.SendMessageRequest;
import com.dalvavio.mobilecontrol.server.ciscoise.tools.Authorization;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DeviceDecommissionWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DeviceLockWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.DeviceWipeWizard;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.MessageWizard;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.simpleframework.xml.Serializer;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({
        DebugMethodCallInterceptor.class,
        DebugRequestAndResponseInterceptor.class
})
public class CiscoISEActionBean {

    private static final Logger LOGGER = Logger.getLogger(CiscoISEActionBean.class);

    // Name element of lock, decommission and wipe responses; the send message response uses
    // ACTION_SEND_MESSAGE instead.
    private static final String NAME_ACTION = "action";

    // Passed as the created-by argument of every wizard call made here.
    private static final String CREATED_BY_CISCO_ISE = "Cisco ISE";

    // The action keys below are compared with equals in createResponseForAction; any other key
    // produces a 400 answer.
    private static final String ACTION_LOCK_PIN = "lock";

    private static final String ACTION_DECOMISSION = "decommissioning";

    private static final String ACTION_WIPE = "wipe";

    private static final String ACTION_SEND_MESSAGE = "sendmessage";

    @Inject
    private Authorization authorization;

    @PersistenceContext
    private EntityManager em;

    @Inject
    private DeviceLockWizard deviceLockWizard;

    @Inject
    private DeviceDecommissionWizard deviceDecommissionWizard;

    @Inject
    private MessageWizard messageWizard;

    @Inject
    private DeviceWipeWizard deviceWipeWizard;

    @Inject
    private DeviceDAO deviceDAO;

    // Runs in a fresh transaction of its own, since the class default is NOT_SUPPORTED. Answers
    // 401 on a failed session, 400 on an unreadable body or no usable MAC, 500 if the answer
    // cannot be written, and otherwise 200 even when some devices failed.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response actionSendMessage(final String auth, final byte[] data) {

        LOGGER.debug("actionSendMessage()");

        // A null customer means the token was rejected, and nothing else is read or done.
        final Customer customer = this.authorization.authorizeSession(auth);
        if (customer == null) {
            LOGGER.info("could not authorize session");
            final Response response = Response.status(Status.UNAUTHORIZED).build();
            return response;
        }

        Serializer serializer = new SafePersister();
        SendMessageRequest request = null;
        try {
            request = serializer.read(SendMessageRequest.class, new ByteArrayInputStream(data));
        } catch (Exception e1) {
            LOGGER.error("could not read send message request", e1);
            return Response.status(Status.BAD_REQUEST).build();
        }

        ArrayList<String> valueMacList = new ArrayList<>();

        for (Identifier identifier : request.getIdentifiers()) {
            if (StringUtils.isEmpty(identifier.getMacaddress())) {
                LOGGER.info("skipping identifier with username=\""
                        + AdditionalStringUtils.obfuscate(identifier.getUsername()) + "\"");
            } else {
                valueMacList.add(identifier.getMacaddress());
            }
        }

        // Without a single MAC there is nothing to look up, so the request is refused instead of
        // answering with an empty list.
        if (valueMacList.isEmpty()) {
            LOGGER.error("could not query devices, no macaddress is given");
            return Response.status(Status.BAD_REQUEST).build();
        }

        // Only devices of the authorized customer are returned. Unlike the other actions, an empty
        // result is not an error here: every MAC then ends up as "device not registered".
        List<Device> selectedDevices = this.deviceDAO.listDevicesByCustomerAndWifiMacAddresses(customer, valueMacList);

        ActionResponse actionResponse = new ActionResponse();
        actionResponse.setApiVersion("1");
        actionResponse.setName(ACTION_SEND_MESSAGE);
        ArrayList<ActionDevice> deviceList = new ArrayList<>();

        // Header and body are joined with " - ", so header "Notice" and body "Reconnect" give the
        // text "Notice - Reconnect", which is sent the same way to every matched device.
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(request.getMessage().getMessageHeader());
        messageBuilder.append(" - ");
        messageBuilder.append(request.getMessage().getMessageBody());

        String message = messageBuilder.toString();

        for (Device device : selectedDevices) {
            ActionDevice actionDevice = new ActionDevice();
            // Matched devices report their stored Wi-Fi MAC property in denormalized form, not the
            // string the caller sent; unmatched ones further down echo the caller's string.
            actionDevice.setMacAddress(DeviceUtils.denormalizeMacAdress(device.getPropertyValue("Wi-Fi MAC address")));

            Result result = null;
            try {

                // The customer id is taken from the device's own group. A wizard exception is
                // caught per device, so the remaining devices are still handled.
                this.messageWizard.sendMessageToDevice(device.getDeviceId(), message, new Date(), device.getDeviceGroup().getCustomer().getCustomerId(), CREATED_BY_CISCO_ISE, TransitionCreator.system);
                result = new Result();
                result.setMessageStatus(true);
                LOGGER.info("create send message transition for device=\"" + device + "\"");
            } catch (Exception e) {
                LOGGER.error(String.format("%s: %s", "could not create send message transition for " + device, e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
                result = new Result();
                result.setMessageStatus(false);
                result.setFailureReason("could not send message");
            }
            actionDevice.setResult(result);
            deviceList.add(actionDevice);
            // the next loop reports only unmatched MACs
            removeMacsOfDevice(valueMacList, device);
        }

        // Whatever is left after the loop matched no returned device and is answered as not
        // registered.
        for (String macAddress : valueMacList) {
            ActionDevice actionDevice = new ActionDevice();
            actionDevice.setMacAddress(macAddress);

            Result result = new Result();
            result.setMessageStatus(false);
            result.setFailureReason("device not registered");
            actionDevice.setResult(result);
            deviceList.add(actionDevice);
        }

        actionResponse.setDeviceList(deviceList);

        try {
            serializer = new SafePersister();
            ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
            Writer writer = new OutputStreamWriter(plainOut, StandardCharsets.UTF_8);
            serializer.write(actionResponse, writer);
            // Closing the OutputStreamWriter flushes its buffered characters into plainOut;
            // reading the bytes before the close could return an incomplete document.
            writer.close();
            byte[] content = plainOut.toByteArray();

            final Response response = Response.ok(content).build();

            return response;
        } catch (Exception e) {
            LOGGER.error("could not create cisco ise action response message", e);
            return Response.serverError().build();
        }
    }

    // Same checks and status codes as the other actions; the parsed identifiers go to
    // createResponseForAction with the lock key.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response actionPinLock(final String auth, final byte[] data) {
        final Customer customer = this.authorization.authorizeSession(auth);
        if (customer == null) {
            LOGGER.info("could not authorize session");
            final Response response = Response.status(Status.UNAUTHORIZED).build();
            return response;
        }

        Serializer serializer = new SafePersister();
        ActionRequest actionRequest = null;

        try {
            actionRequest = serializer.read(ActionRequest.class, new ByteArrayInputStream(data));
        } catch (Exception e1) {
            LOGGER.error("could not read content", e1);
            return Response.status(Status.BAD_REQUEST).build();
        }
        LOGGER.info("do action for actionType=\"" + "pin_lock");
        // The literal "lock" equals ACTION_LOCK_PIN, so the lock branch is taken.
        Response response = createResponseForAction(customer, actionRequest.getIdentifiers(), "lock");

        return response;
    }

    // Decommissions each matched device through createResponseForAction, after the same
    // authorization and parsing steps.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response actionDecomission(final String auth, final byte[] data) {
        final Customer customer = this.authorization.authorizeSession(auth);
        if (customer == null) {
            LOGGER.info("could not authorize session");
            final Response response = Response.status(Status.UNAUTHORIZED).build();
            return response;
        }

        Serializer serializer = new SafePersister();
        ActionRequest actionRequest = null;

        try {
            actionRequest = serializer.read(ActionRequest.class, new ByteArrayInputStream(data));
        } catch (Exception e1) {
            LOGGER.info("could not read content", e1);
            return Response.status(Status.BAD_REQUEST).build();
        }
        LOGGER.info("do action for actionType=\"" + "corporate_wipe");
        Response response = createResponseForAction(customer, actionRequest.getIdentifiers(),
                CiscoISEActionBean.ACTION_DECOMISSION);

        return response;
    }

    // Wipes each matched device through createResponseForAction. The wizard gets false for both of
    // its trailing flags.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response actionWipe(final String auth, final byte[] data) {
        final Customer customer = this.authorization.authorizeSession(auth);
        if (customer == null) {
            LOGGER.info("could not authorize session");
            final Response response = Response.status(Status.UNAUTHORIZED).build();
            return response;
        }

        Serializer serializer = new SafePersister();
        ActionRequest actionRequest = null;

        try {
            actionRequest = serializer.read(ActionRequest.class, new ByteArrayInputStream(data));
        } catch (Exception e1) {
            LOGGER.info("Could not read content", e1);
            return Response.status(Status.BAD_REQUEST).build();
        }

        LOGGER.info("do action for actionType=\"" + "full_wipe");
        Response response = createResponseForAction(customer, actionRequest.getIdentifiers(),
                CiscoISEActionBean.ACTION_WIPE);

        return response;
    }

    // Shared by lock, decommission and wipe: it collects the MACs, looks up the customer's
    // devices, runs the wizard chosen by actionType on each one and builds the XML answer.
    private Response createResponseForAction(final Customer customer, final ArrayList<Identifier> identifiers,
                                             final String actionType) {
        ArrayList<String> valueMacList = new ArrayList<String>();

        for (Identifier identifier : identifiers) {
            if (StringUtils.isEmpty(identifier.getMacaddress())) {
                LOGGER.info("skipping identifier with username=\""
                        + AdditionalStringUtils.obfuscate(identifier.getUsername()) + "\"");
            } else {
                valueMacList.add(identifier.getMacaddress());
            }
        }

        if (valueMacList.isEmpty()) {
            LOGGER.error("could not query devices, no macaddress is given");
            return Response.status(Status.BAD_REQUEST).build();
        }

        List<Device> selectedDevices = this.deviceDAO.listDevicesByCustomerAndWifiMacAddresses(customer, valueMacList);

        // Unlike send message, no matching device at all answers 404 instead of a list of
        // unregistered MACs.
        if (CollectionUtils.isEmpty(selectedDevices)) {
            LOGGER.info("could not find devices for customer with customerId=\"" + customer.getCustomerId() + "\"");
            return Response.status(Status.NOT_FOUND).build();
        }

        ActionResponse actionResponse = new ActionResponse();
        actionResponse.setApiVersion("1");
        actionResponse.setName(NAME_ACTION);
        ArrayList<ActionDevice> deviceList = new ArrayList<>();

        for (Device device : selectedDevices) {
            ActionDevice actionDevice = new ActionDevice();
            actionDevice.setMacAddress(DeviceUtils.denormalizeMacAdress(device.getPropertyValue("Wi-Fi MAC address")));

            Result result = null;
            try {

                // The action type is checked inside the loop, so an unknown type returns 400 on
                // the first device, before any wizard has run and before anything is written.
                if (ACTION_LOCK_PIN.equals(actionType)) {
                    // The three nulls and the trailing creator are passed through to the lock
                    // wizard unchanged.
                    deviceLockWizard.lockDevice(device.getDeviceId(), new Date(), device.getDeviceGroup().getCustomer()
                            .getCustomerId(), CREATED_BY_CISCO_ISE, null, null, null, TransitionCreator.system);
                } else if (ACTION_DECOMISSION.equals(actionType)) {
                    deviceDecommissionWizard.decommissionDevice(device.getDeviceId(), new Date(), device.getDeviceGroup().getCustomer().getCustomerId(), CREATED_BY_CISCO_ISE, TransitionCreator.system);
                } else if (ACTION_WIPE.equals(actionType)) {
                    deviceWipeWizard.wipeDevice(device.getDeviceId(), new Date(), device.getDeviceGroup().getCustomer()
                            .getCustomerId(), CREATED_BY_CISCO_ISE, TransitionCreator.system, false, false);
                } else {
                    LOGGER.error("could not execute action, no valid action given");

                    return Response.status(Status.BAD_REQUEST).build();
                }

                result = new Result(true, null);
                LOGGER.info("create " + actionType + " transition for device=\"" + device + "\"");
            } catch (Exception e) {
                LOGGER.error("could not " + actionType + " device=\"" + device + "\"");
                result = new Result(false, "could not lock device");
            }
            actionDevice.setResult(result);
            deviceList.add(actionDevice);
            // Same rule as in sendmessage.
            removeMacsOfDevice(valueMacList, device);
        }

        // MACs not claimed by any matched device are reported as not registered, after the matched
        // ones.
        for (String macAddress : valueMacList) {
            ActionDevice actionDevice = new ActionDevice();
            actionDevice.setMacAddress(macAddress);

            Result result = new Result(false, "device not registered");
            actionDevice.setResult(result);
            deviceList.add(actionDevice);
        }

        actionResponse.setDeviceList(deviceList);

        Response response = null;
        try {
            Serializer serializer = new SafePersister();
            ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
            Writer writer = new OutputStreamWriter(plainOut, StandardCharsets.UTF_8);
            serializer.write(actionResponse, writer);
            // Closing flushes the writer, so the byte array holds the complete XML.
            writer.close();
            byte[] content = plainOut.toByteArray();

            response = Response.ok(content).build();
        } catch (Exception e) {
            LOGGER.error("could not create cisco ise action response message", e);
            return Response.serverError().build();
        }
        return response;
    }

    // Removes the MACs sent for this device, in whatever format they were sent.
    private static void removeMacsOfDevice(List<String> valueMacList, Device device) {
        // A requested entry is removed only when every value DeviceUtils.splitMacPropertyValue
        // produces from it is among the device's Wi-Fi MACs; if any part is missing, the entry
        // stays and is later reported as not registered.
        Set<String> deviceMacs = DeviceUtils.getWifiMacAddresses(device);
        valueMacList.removeIf(mac -> deviceMacs.containsAll(DeviceUtils.splitMacPropertyValue(mac)));
    }
}
