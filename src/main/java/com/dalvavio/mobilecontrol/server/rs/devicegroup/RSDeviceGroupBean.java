/*
 * Implements the device-group operations behind the REST resource. Each public operation first
 * resolves the caller's LoginData from the session token, then passes that login's customer id
 * into every group, criteria-set or customer lookup it makes. Domain DeviceGroup entities are read
 * and written through DeviceGroupDAO, and compliance criteria sets are fetched with the named
 * query ComplianceCriteriaSet.get on the injected EntityManager. Results are mapped to
 * RSDeviceGroupResult or RSDeviceGroupResultDetail. Most failures become WebApplicationException
 * statuses: 400 for bad input, 404 for unknown sets, 409 for database and save conflicts, and 500
 * for unexpected lookup errors. Saves and deletes record the login's user name.
 */
package com.dalvavio.mobilecontrol.server.rs.devicegroup;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.WebApplicationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * With NOT_SUPPORTED, the bean's methods run without a container-managed transaction and suspend
 * any transaction the caller has.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSDeviceGroupBean {
    
    private static final Logger LOGGER = Logger.getLogger(RSDeviceGroupBean.class);
    
    /**
     * Name of the multipart form part that must hold the device group JSON;
     * getDeviceGroupFromMultiPartForm looks the part up under this key.
     */
    public static final String MULTIPART_FORM_DATA_DEVICEGROUP = "devicegroup";
    
    @PersistenceContext
    private EntityManager em;
    
    @Inject
    private DeviceGroupDAO deviceGroupDAO;
    
    @Inject
    private LoginBean login;
    
    @Inject
    private CustomerDAO customerDAO;

    /**
     * Loads all device groups of the login's customer through the DAO and maps each one, in the
     * DAO's order, to the summary RSDeviceGroupResult.
     */
    public List<RSDeviceGroupResult> getList(String authToken) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get list of devicegroups");
        
        List<com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup> tmpList;
        try {
            tmpList = deviceGroupDAO.list(loginData.getCustomerId());
        } catch (PersistenceOperationException e) {
            LOGGER.error("a database error occured while retrieving devicegroup list", e);
            // A database error does not reach the client as an error: it is logged, and the caller
            // gets an empty list that looks the same as a customer with no groups.
            return new ArrayList<RSDeviceGroupResult>();
        }
        
        List<RSDeviceGroupResult> result = new ArrayList<RSDeviceGroupResult>(tmpList.size());
        for (com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup devGrp : tmpList) {
            result.add(new RSDeviceGroupResult(devGrp));
        }
        return result;
    }
    
    public RSDeviceGroupResultDetail getDetailed(String authToken, Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " get devicegroup with id " + id);
  
        com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup devGrp;
        try {
            // load the group together with its devices
            devGrp = deviceGroupDAO.find(id, loginData.getCustomerId(), false, DeviceGroup_.devices);
            RSDeviceGroupResultDetail result = new RSDeviceGroupResultDetail(devGrp);
            return result;
        } catch (ObjectNotFoundException e) {
            // Not-found is passed to the shared ExceptionUtilities helper, which builds the
            // exception thrown here. A PersistenceOperationException during the load becomes 409
            // rather than 500.
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find devicegroup with id " + id + ", and customer id " + loginData.getCustomerId(), LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find devicegroup with id " + id + ", and customer id " + loginData.getCustomerId() + " - database error", e);
            throw new WebApplicationException(409);
        }
    }
    
    /**
     * Order matters here: all input checks run before any query, then both criteria sets are
     * resolved, then the customer record is loaded. Only after that is the entity built and saved,
     * so a failure at any step leaves nothing persisted.
     */
    public RSDeviceGroupResultDetail createDeviceGroup(String authToken, RSDeviceGroup deviceGroup) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " create new devicegroup");
        
        // A null or empty name, a missing corporate set id or a missing employee set id each end
        // the request with 400 before the database is touched.
        if (StringUtils.isEmpty(deviceGroup.getName())) {
            LOGGER.error("given devicegroup has no name");
            throw new WebApplicationException(400);
        }
        
        // check that a corporate compliance criteria set id is given
        if (deviceGroup.getCorporateComplianceCriteriaSetId() == null) {
            LOGGER.error("given devicegroup has no corporateComplianceCriteriaSetId");
            throw new WebApplicationException(400);
        }
        // check that an employee compliance criteria set id is given
        if (deviceGroup.getEmployeeComplianceCriteriaSetId() == null) {
            LOGGER.error("given devicegroup has no employeeComplianceCriteriaSetId");
            throw new WebApplicationException(400);
        }
        
        ComplianceCriteriaSet ccs = null;
        try {
            // The named query takes the set id as param1 and the login's customer id as param2, so
            // an id with no match for this customer yields NoResultException and thus 404. Any
            // other failure, including more than one match from getSingleResult, becomes 500.
            TypedQuery<ComplianceCriteriaSet> tq = em.createNamedQuery("ComplianceCriteriaSet.get", ComplianceCriteriaSet.class);
            tq.setParameter("param1", deviceGroup.getCorporateComplianceCriteriaSetId());
            tq.setParameter("param2", loginData.getCustomerId());
            ccs = tq.getSingleResult();
        } catch (NoResultException e) {
            LOGGER.error("could not find customer with id " + loginData.getCustomerId(), e);
            throw new WebApplicationException(404);
        } catch (Exception e) {
            LOGGER.error("could not find customer with id " + loginData.getCustomerId() + " - database error", e);
            throw new WebApplicationException(500);
        }
        
        ComplianceCriteriaSet ecs;
        // Equal ids reuse the set already loaded and spare a second query. Corporate 7 with
        // employee 7 issues one lookup; corporate 7 with employee 9 issues two and fails with 404
        // if 9 has no match for this customer.
        if (deviceGroup.getCorporateComplianceCriteriaSetId().equals(deviceGroup.getEmployeeComplianceCriteriaSetId())) {
            // corporate and employee use the same compliance criteria set
            ecs = ccs;
        } else {
            try {
                TypedQuery<ComplianceCriteriaSet> tq = em.createNamedQuery("ComplianceCriteriaSet.get", ComplianceCriteriaSet.class);
                tq.setParameter("param1", deviceGroup.getEmployeeComplianceCriteriaSetId());
                tq.setParameter("param2", loginData.getCustomerId());
                ecs = tq.getSingleResult();
            } catch (NoResultException e) {
                LOGGER.error("could not find ComplianceCriteriaSet with id " + deviceGroup.getEmployeeComplianceCriteriaSetId());
                throw new WebApplicationException(404);
            } catch (Exception e) {
                LOGGER.error("could not find ComplianceCriteriaSet with id " + deviceGroup.getEmployeeComplianceCriteriaSetId() + " - database error", e);
                throw new WebApplicationException(500);
            }        
        }

        Customer customer = null;
        try {
            // Without the WebApplicationException clause below, the generic Exception handler
            // would turn such an exception raised by the lookup into 500 and lose its original
            // status.
            customer = customerDAO.getById(loginData.getCustomerId());
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find customer with id " + loginData.getCustomerId(), LOGGER);
        } catch (WebApplicationException e) {
            // rethrow WebApplicationExceptions unchanged
            throw e;
        } catch (Exception e) {
            LOGGER.error("could not find customer with id " + loginData.getCustomerId() + " - database error", e);
            throw new WebApplicationException(500);
        }
        
        com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup devGrp = new com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup();
        devGrp.setName(deviceGroup.getName());
        devGrp.setCustomer(customer);
        devGrp.setCorporateComplianceCriteriaSet(ccs);
        devGrp.setEmployeeComplianceCriteriaSet(ecs);
        // An empty description is not stored, and a missing auto-enrollment flag defaults to
        // false, so the flag set on a new group is never null.
        if (StringUtils.isNotEmpty(deviceGroup.getDescription()))
            devGrp.setDescription(deviceGroup.getDescription());
        if (deviceGroup.getAutoEnrollmentEnabled() == null)
            devGrp.setAutoEnrollmentEnabled(false);
        else
            devGrp.setAutoEnrollmentEnabled(deviceGroup.getAutoEnrollmentEnabled());
        
        try {
            // A concurrency conflict, a duplicate name and any other persistence error all map to
            // 409, so the client cannot tell them apart by status alone. The returned detail is
            // built from the entity after the save.
            deviceGroupDAO.save(devGrp, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not save devicegroup", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not save devicegroup, a devicegroup with this name already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist devicegroup", e);
            throw new WebApplicationException(409);
        }
        
        return new RSDeviceGroupResultDetail(devGrp);
    }
    
    public void deleteDeviceGroup(String authToken, Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " delete devicegroup with id " + id);
        try {
            // The find takes the customer id, and its ObjectNotFoundException is handled before
            // any delete is attempted. An OperationFailedException, logged as the group still
            // having devices, becomes 409 like the database and concurrency failures.
            deviceGroupDAO.delete(deviceGroupDAO.find(id, loginData.getCustomerId(), false), loginData.getUserName());
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find devicegroup with id " + id, LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete devicegroup with id " + id + " - database error", e);
            throw new WebApplicationException(409);
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not delete devicegroup with id " + id + " - concurrency issue", e);
            throw new WebApplicationException(409);
        } catch (OperationFailedException e) {
            LOGGER.error("could not delete devicegroup with id " + id + " - group has devices", e);
            throw new WebApplicationException(409);
        }
    }
    
    /**
     * Loads the existing group for the login's customer first, so an unknown id ends in the
     * not-found handling before any field is touched. A database error during this load becomes
     * 409.
     */
    public void updateDeviceGroup(String authToken, Long id, RSDeviceGroup deviceGroup) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " update devicegroup with id " + id);
        
        com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup devGrp = null;
        try {
            devGrp = deviceGroupDAO.find(id, loginData.getCustomerId(), false);
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not find devicegroup with id " + id + ", and customer id " + loginData.getCustomerId(), LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find devicegroup with id " + id + ", and customer id " + loginData.getCustomerId() + " - database error", e);
            throw new WebApplicationException(409);
        }
        
        // The update is partial. A null or empty name or description keeps the stored value, so
        // neither can be cleared here, and a null auto-enrollment flag leaves the flag unchanged.
        if (StringUtils.isNotEmpty(deviceGroup.getName()))
            devGrp.setName(deviceGroup.getName());
        // set corporate compliance criteria set
        if (deviceGroup.getCorporateComplianceCriteriaSetId() != null) {
            ComplianceCriteriaSet ccs = null;
            try {
                // A given corporate set id is resolved for the login's customer with the same
                // query as in creation: 404 if there is no match, 500 on other errors.
                TypedQuery<ComplianceCriteriaSet> tq = em.createNamedQuery("ComplianceCriteriaSet.get", ComplianceCriteriaSet.class);
                tq.setParameter("param1", deviceGroup.getCorporateComplianceCriteriaSetId());
                tq.setParameter("param2", loginData.getCustomerId());
                ccs = tq.getSingleResult();
            } catch (NoResultException e) {
                LOGGER.error("could not find customer with id " + loginData.getCustomerId());
                throw new WebApplicationException(404);
            } catch (Exception e) {
                LOGGER.error("could not find customer with id " + loginData.getCustomerId() + " - database error", e);
                throw new WebApplicationException(500);
            }
            devGrp.setCorporateComplianceCriteriaSet(ccs);        
        }
        // set employee compliance criteria set
        if (deviceGroup.getEmployeeComplianceCriteriaSetId() != null) {
            // When both ids in the request are equal, the corporate set was just loaded above and
            // is reused. If only the employee id is sent, the comparison with null fails and the
            // set is queried. So ids 5 and 5 give one query, and employee 5 alone also gives one
            // query, for the employee set.
            if (deviceGroup.getEmployeeComplianceCriteriaSetId().equals(deviceGroup.getCorporateComplianceCriteriaSetId())) {
                devGrp.setEmployeeComplianceCriteriaSet(devGrp.getCorporateComplianceCriteriaSet());
            } else {
                ComplianceCriteriaSet ecs;
                try {
                    TypedQuery<ComplianceCriteriaSet> tq = em.createNamedQuery("ComplianceCriteriaSet.get", ComplianceCriteriaSet.class);
                    tq.setParameter("param1", deviceGroup.getEmployeeComplianceCriteriaSetId());
                    tq.setParameter("param2", loginData.getCustomerId());
                    ecs = tq.getSingleResult();
                } catch (NoResultException e) {
                    LOGGER.error("could not find customer with id " + loginData.getCustomerId());
                    throw new WebApplicationException(404);
                } catch (Exception e) {
                    LOGGER.error("could not find customer with id " + loginData.getCustomerId() + " - database error", e);
                    throw new WebApplicationException(500);
                }        
                devGrp.setEmployeeComplianceCriteriaSet(ecs);
            }
        }
        if (StringUtils.isNotEmpty(deviceGroup.getDescription()))
            devGrp.setDescription(deviceGroup.getDescription());
        if (deviceGroup.getAutoEnrollmentEnabled() != null)
            devGrp.setAutoEnrollmentEnabled(deviceGroup.getAutoEnrollmentEnabled());
        
        try {
            // Saving uses the same error mapping as creation. The resource method returns void, so
            // success carries no response body.
            deviceGroupDAO.save(devGrp, loginData.getUserName());
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not save devicegroup", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not save devicegroup, a devicegroup with this name already exists", e);
            throw new WebApplicationException(409);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not persist devicegroup", e);
            throw new WebApplicationException(409);
        }
    }
    
    public RSDeviceGroup getDeviceGroupFromMultiPartForm(MultipartFormDataInput input) {
        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
        List<InputPart> devGrpParts = uploadForm.get(MULTIPART_FORM_DATA_DEVICEGROUP);
        
        // Exactly one devicegroup part is required: a missing part or several parts give 400
        // before any parsing.
        if (devGrpParts == null) {
            LOGGER.error("could not find devicegroup parameter in multipartform data request");
            throw new WebApplicationException(400);            
        }
        if (devGrpParts.size() != 1) {
            LOGGER.error("found " + devGrpParts.size() + " devicegroup parameter, but should be exactly one");
            throw new WebApplicationException(400);            
        }
        
        RSDeviceGroup deviceGroup = null;
        InputStream deviceGroupIn = null;
        
        // read the devicegroup JSON from the form part
        try {
            // The part body is read as a raw stream and parsed as JSON, and any failure there ends
            // in 400. The finally block closes the stream quietly, which is a no-op when it was
            // never obtained.
            deviceGroupIn = devGrpParts.get(0).getBody(InputStream.class, null);

            deviceGroup = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(deviceGroupIn, RSDeviceGroup.class);
        } catch (Exception e) {
            LOGGER.error("could not read devicegroup from request", e);
            throw new WebApplicationException(400);
        } finally {
            IOUtils.closeQuietly(deviceGroupIn);
        }
        
        return deviceGroup;
    }
}
