/*
 * Builds the two network access control listings from the database for the caller's customer.
 * getMacList queries devices that have MAC address properties and emits one entry per MAC, sorted
 * into allowed and denied by the device NAC state. getUserList takes the customer's denied
 * external users and attaches to each their devices that are denied by admin or by compliance.
 * Both first resolve the caller from the session token through LoginBean and turn any exception
 * into HTTP 409.
 */
package com.dalvavio.mobilecontrol.server.rs.nac;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUserDAO;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.WebApplicationException;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSNetworkAccessControlBean {

   private static final Logger LOGGER = Logger.getLogger(RSNetworkAccessControlBean.class);

   /**
    * Reason texts are copied into the responses; getMacList uses DENIED_DUE_VIOLATION for every
    * non-allowed state other than admin denial.
    */
   private static final String DENIED_BY_ADMIN = "denied by admin";

   private static final String DENIED_DUE_VIOLATION = "denied by compliance violation";

   @Inject
   private LoginBean login;

   @PersistenceContext
   private EntityManager em;

   @Inject
   private ExternalUserDAO externalUserDAO;

   /**
    * Overrides the class default of NOT_SUPPORTED, so this method's queries run inside a new
    * transaction of their own.
    */
   @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
   public RSMacResponse getMacList(String authToken) {

      try {
         LoginData loginData = login.retrieveLoginDataFromCache(authToken);
         LOGGER.info(loginData + " get list of mac addresses");

         TypedQuery<Device> tqDevices;

         // A customer whose id equals Customer.MTA_CUSTOMER_ID sees the devices of every customer;
         // any other customer sees only its own devices.
         if (Customer.MTA_CUSTOMER_ID.equals(loginData.getCustomerId())) {
            tqDevices = em.createNamedQuery("Device.selectAllByPropertyKeyLike", Device.class);

            tqDevices.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
         }
         else {
            tqDevices = em.createNamedQuery("Device.selectAllByPropertyKeyLikeAndCustomerId",
                    Device.class);
            tqDevices.setParameter("param1", DeviceUtils.MAC_ADDRESS_KEYS);
            tqDevices.setParameter("param2", loginData.getCustomerId());
         }

         List<Device> devices = tqDevices.getResultList();

         RSMacResponse response = new RSMacResponse();
         List<RSMacEntry> allowed = new ArrayList<RSMacEntry>();
         List<RSMacEntry> denied = new ArrayList<RSMacEntry>();

         for (Device device : devices) {
            // A device with several MAC addresses yields one entry per address, all with the same
            // device id and state; for example, two MACs on an allowed device add two entries to
            // allowed.
            List<String> macList = DeviceUtils.getMacAddresses(device);
            for (String mac : macList) {
               RSMacEntry entry = new RSMacEntry();
               entry.setDeviceId(device.getDeviceId());
               entry.setMac(mac);

               // Only the two ALLOWED states count as allowed; any other state, including null,
               // goes to denied.
               if (NACState.ALLOWED_BY_ADMIN.equals(device.getNacState())
                       || NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState())) {
                  allowed.add(entry);
               }
               else {
                  if (NACState.DENIED_BY_ADMIN.equals(device.getNacState())) {
                     entry.setDeniedReason(DENIED_BY_ADMIN);
                  }
                  else {
                     entry.setDeniedReason(DENIED_DUE_VIOLATION);
                  }

                  denied.add(entry);
               }
            }
         }

         response.setAllowed(allowed);
         response.setDenied(denied);

         return response;
      }
      catch (Exception e) {
         // Any failure, including one thrown by the login lookup inside this try block, is logged
         // and reported as HTTP 409 Conflict.
         LOGGER.error("could not get list of mac addresses -  database error", e);
         throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
      }

   }

   /**
    * Has no transaction attribute of its own, so it inherits NOT_SUPPORTED from the class and its
    * queries run without a container transaction.
    */
   public List<RSDeniedNacUserResponse> getUserList(String authToken) {
      try {
         LoginData loginData = login.retrieveLoginDataFromCache(authToken);
         LOGGER.info(loginData + " get list of denied users");

         List<ExternalUser> deniedUser = externalUserDAO.listDeniedNacUsers(loginData.getCustomerId());

         // Keyed by user name, so several ExternalUser rows with the same name merge into one
         // response whose device list collects all of their devices.
         Map<String, RSDeniedNacUserResponse> tmpResponseMap = new HashMap<String, RSDeniedNacUserResponse>();

         RSDeniedNacUserResponse tmp;

         for (ExternalUser user : deniedUser) {
            tmp = tmpResponseMap.get(user.getUserName());

            if (tmp == null) {
               tmp = new RSDeniedNacUserResponse();

               tmp.setUserIdentifier(user.getUserName());

               tmpResponseMap.put(user.getUserName(), tmp);
            }

            // read here the related devices
            TypedQuery<Device> tqDevices = em.createNamedQuery("device.selectByUserAndCustomerId",
                    Device.class);
            // Devices are looked up per user with that user's own customer id rather than the
            // caller's, which costs one extra query for each denied user.
            tqDevices.setParameter("userId", user.getUserId());
            tqDevices.setParameter("customerId", user.getCustomer().getCustomerId());

            for (Device device : tqDevices.getResultList()) {
               RSDeniedDevice deniedDevice = new RSDeniedDevice();
               deniedDevice.setDeviceId(device.getDeviceId());

               if (NACState.DENIED_BY_ADMIN.equals(device.getNacState())) {
                  deniedDevice.setDeniedReason(DENIED_BY_ADMIN);

               }
               else {
                  if (NACState.DENIED_BY_COMPLIANCE.equals(device.getNacState())) {
                     deniedDevice.setDeniedReason(DENIED_DUE_VIOLATION);
                  }
                  else {
                     // Devices in neither denied state are skipped, so a user can appear in the
                     // result with an empty device list.
                     continue;
                  }
               }

               tmp.getDeniedDevices().add(deniedDevice);

            }

         }

         // The result order follows HashMap iteration and is not sorted.
         return new ArrayList<RSDeniedNacUserResponse>(tmpResponseMap.values());
      }
      catch (Exception e) {
         // Errors are mapped to HTTP 409 in the same way as in getMacList.
         LOGGER.error("could not get list of mac addresses -  database error", e);
         throw new WebApplicationException(HttpURLConnection.HTTP_CONFLICT);
      }
   }

}
