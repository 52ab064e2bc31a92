/*
 * Serves Android device lists for the customer tied to an auth token. Each public method first
 * resolves login data from the cache and rejects the MTA customer, then runs a named JPA query
 * bound to that customer and the android platform. Each matching Device is wrapped in an
 * RSDuoDeviceResult. Any exception from building or running the query is logged and turned into an
 * empty list rather than an error response.
 */
package com.dalvavio.mobilecontrol.server.rs.duo;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;

import org.jboss.logging.Logger;

/**
 * DUO Rest interface for devices.
 *
 */
@Stateless
public class RSDuoBean {

    private static final Logger LOGGER = Logger.getLogger(RSDuoBean.class);

    @Inject
    private LoginBean login;

    @PersistenceContext
    private EntityManager em;

    /**
     * Verify the login is not with the MTA customerId.
     * @param customerId
     */
    void verifyNotMtaCustomer(final Long customerId){
        if(Customer.MTA_CUSTOMER_ID.equals(customerId)){
            LOGGER.error("device operations are not accessible through MTA customer (customer id: "+customerId+")");
            // The caller gets HTTP 404, as if the device resource did not exist for that login.
            throw new WebApplicationException(Status.NOT_FOUND);
        }
    }

    /**
     * Get List of all devices of platform android.
     * @param auth_token
     * @return
     */
    public List<RSDuoDeviceResult> getAndroidList(final String auth_token){
        final LoginData loginData = login.retrieveLoginDataFromCache(auth_token);
        LOGGER.info(loginData+" get list of android devices");
        // Runs before any query, so a login under the MTA customer never reaches the database.
        verifyNotMtaCustomer(loginData.getCustomerId());

        List<Device> resultList=null;
        try{
            TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_platform_and_customer", Device.class);
            tq.setParameter("param1",loginData.getCustomerId());
            tq.setParameter("param2",OsPlatform.android);

            resultList = tq.getResultList();
        }catch(Exception ex){
            LOGGER.error("could not list devices",ex);
            // An empty list here looks the same to the caller as a customer with no Android
            // devices.
            return new ArrayList<>();
        }

        // Sized to the query result, since exactly one RSDuoDeviceResult is built per Device.
        final List<RSDuoDeviceResult> result = new ArrayList<>(resultList.size());
        for(Device device : resultList){
            result.add(new RSDuoDeviceResult(device));
        }

        return result;
    }

    /**
     * Get list of android devices where the serial number is the given one.
     * @param auth_token
     * @param serialNumber
     * @return
     */
    public List<RSDuoDeviceResult> getAndroidBySerial(final String auth_token, final String serialNumber){
        final LoginData loginData = login.retrieveLoginDataFromCache(auth_token);
        verifyNotMtaCustomer(loginData.getCustomerId());

        List<Device> resultList=null;
        try{
            TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_platform_by_serial_and_customer", Device.class);
            // Binds the three property names serial_number, build_SERIAL and Android_Id as one
            // list parameter of the named query.
            tq.setParameter("param1", Arrays.asList("serial_number","build_SERIAL","Android_Id"));
            // The serial is uppercased before binding, so "ab12" is sent as "AB12"; a null
            // serialNumber throws inside the try and ends as an empty list.
            tq.setParameter("param2",serialNumber.toUpperCase());
            tq.setParameter("param3",loginData.getCustomerId());
            tq.setParameter("param4",OsPlatform.android);

            resultList = tq.getResultList();
        }catch(Exception ex){
            LOGGER.error("could not list devices",ex);
            return new ArrayList<>();
        }

        final List<RSDuoDeviceResult> result = new ArrayList<>(resultList.size());
        for(Device device : resultList){
            result.add(new RSDuoDeviceResult(device));
        }
        return result;
    }
}
