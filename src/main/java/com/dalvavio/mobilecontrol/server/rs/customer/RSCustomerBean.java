/*
 * Serves the customer administration calls of the REST layer: listing, detail, property read and
 * write, create, update and delete, plus reading a customer from a multipart form. Each call
 * except the multipart reader first turns the auth token into LoginData through LoginBean. It then
 * passes that caller's customer id to verifyMtaCustomer, so only the MTA customer gets further.
 * The Customer entity is read and written through CustomerDAO, with loadCustomer turning a missing
 * entity into a web error. Persistence failures are turned into WebApplicationException statuses,
 * mostly 409. getCustomerFromMultiPartForm builds an RSCustomer, the same type that createCustomer
 * and updateCustomer read their input from.
 */
package com.dalvavio.mobilecontrol.server.rs.customer;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetTools;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDeletionService;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerProperty;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.customer.ExtendedCustomer;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsDAO;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.user.UserDeregistrationService;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.ws.rs.WebApplicationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * With NOT_SUPPORTED, these methods run outside any container transaction, so no single container
 * transaction spans the several DAO and service calls made by one method, such as deregistering
 * users and then deleting the customer.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSCustomerBean {
	
	private final static Logger LOGGER = Logger.getLogger( RSCustomerBean.class );
	
	/**
	 * Name of the multipart part that getCustomerFromMultiPartForm requires exactly once.
	 */
	public static final String MULTIPART_FORM_DATA_CUSTOMER = "customer";
	public static final String MULTIPART_FORM_DATA_ADMINUSER = "adminuser";
	private static final String COULD_NOT_FIND_CUSTOMER_WITH_ID = "could not find customer with id ";
	/**
	 * Used as both the name and the description of the single device group that createCustomer
	 * builds on its non-cloning path.
	 */
	private static final String VALUE_DEFAULT = "Default";
	
	@Inject
	private CustomerDAO customerDAO;
	
	@Inject
	private DeviceDAO deviceDAO;
	
	@Inject
	private LoginBean login;

	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;

	@Inject
	private SystemProperties systemProperties;

	@Inject
	private OsDAO osDAO;

	@Inject
    private CustomerDeletionService customerDeletionService;
    
    @Inject
    private UserDeregistrationService userDeregistrationService;


	/**
	 * Gate called by every token-based operation. Any caller whose customer id differs from
	 * Customer.MTA_CUSTOMER_ID gets a 404. The constant is the receiver of equals, so a null
	 * customerId fails the check instead of throwing.
	 */
	private void verifyMtaCustomer(Long customerId) {
		if (!Customer.MTA_CUSTOMER_ID.equals(customerId)) {
			LOGGER.error(
					"Customer operations are accessible for MTA users only (customer id: "
							+ customerId + ")");
			throw new WebApplicationException(404);
		}
	}

	public List<RSCustomerResult> getList(String authToken) {
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " get list of customers");

		verifyMtaCustomer(loginData.getCustomerId());
		List<ExtendedCustomer> tmpList;
		try {
			// A database error here returns an empty list instead of an error status, so the
			// caller sees the same result as when no customers exist.
			tmpList = customerDAO.listExtendendCustomer();
		} catch (PersistenceOperationException e) {
			LOGGER.error("a database error occured while retrieving customerList",
					e);
			return new ArrayList<RSCustomerResult>();
		}

		List<RSCustomerResult> result = new ArrayList<RSCustomerResult>(
				tmpList.size());
		for (ExtendedCustomer customer : tmpList) {
			result.add(new RSCustomerResult(customer));
		}
		return result;
	}
    
    /**
     * retrieve customer entity from database and throw a WebApplicationException indicating customer could not be found if no entity can be found
     *
     * @param customerId   customer id of entity to load
     * @param collectionsToFetch possible collections (not set by default) to fetch
     * @return found entity
     */
    protected Customer loadCustomer(Long customerId, Object... collectionsToFetch) {
        try {
            // collectionsToFetch is handed to the DAO unchanged; callers pass
            // Customer_.customerProperties so that the properties map is loaded with the entity.
            return customerDAO.getById(customerId, collectionsToFetch);
        } catch (ObjectNotFoundException e) {
            // The helper returns the exception to throw and the code throws it; the message
            // carries the requested id.
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, COULD_NOT_FIND_CUSTOMER_WITH_ID + customerId, LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not find customer with id " + customerId + " - database error", e);
            // Database failures on lookup map to 409, the same status the write operations use for
            // persistence errors.
            throw new WebApplicationException(409);
        }

    }

	@SuppressWarnings("deprecation")
	public RSCustomerDetailedResult getDetailed(String authToken, Long customerId) {
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " get customer with id " + customerId);

		verifyMtaCustomer(loginData.getCustomerId());
		Customer customer = this.loadCustomer(customerId, Customer_.customerProperties);

		// The seven counters are passed as zero and the extra argument as null, so the detailed
		// view carries no counts. The advanced flag is recomputed from the loaded entity's
		// features.
		ExtendedCustomer extendedCustomer = new ExtendedCustomer(customer,
				0L, 0L, 0L, 0L, 0L, 0L, 0L, null, CustomerUtils.hasAdvancedFeatures(customer));

		return new RSCustomerDetailedResult(extendedCustomer);
	}

	public List<RSCustomerProperty> getCustomerPropertiesList(String authToken, Long id) {
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " get list of customer properties");
		verifyMtaCustomer(loginData.getCustomerId());
		// This goes to the DAO directly rather than through loadCustomer, so lookup exceptions are
		// not turned into web statuses here.
		Customer customer = customerDAO.getById(id, Customer_.customerProperties);
		// The list follows the iteration order of the properties map; an empty map gives an empty
		// list.
		List<RSCustomerProperty> result = new ArrayList<RSCustomerProperty>(customer.getCustomerProperties().size());
		for (Map.Entry<String, CustomerProperty> obj : customer.getCustomerProperties()
				.entrySet()) {
			result.add(new RSCustomerProperty(obj.getValue()));
		}
		return result;
	}

	public void setCustomerProperty(String authToken, Long id, String propKey, String propValue) { 
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " set customer property");
		verifyMtaCustomer(loginData.getCustomerId());
		// The entity is loaded with its properties so that setProperty adds to or overwrites the
		// existing map before the whole customer is saved.
		Customer customer = customerDAO.getById(id, Customer_.customerProperties);
		customer.setProperty(propKey, propValue);
		try {
			customerDAO.save(customer, loginData.getUserName());
		} catch (ObjectNotFoundException e) {
			// Only failures of the save are translated here: a vanished customer goes through the
			// shared helper, and concurrency, uniqueness and database errors all become 409.
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, COULD_NOT_FIND_CUSTOMER_WITH_ID+id, LOGGER);
		} catch (ConcurrentModificationException e) {
			LOGGER.error("could not update customer", e);
			throw new WebApplicationException(409);
		} catch (NonUniqueException e) {
			LOGGER.error("could not update customer, a customer with the given identifier "+id+" already exists", e);
			throw new WebApplicationException(409);
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not update customer", e);
			throw new WebApplicationException(409);
		}
	}
    

    @SuppressWarnings("deprecation")
	public void deleteCustomer(String authToken, Long id) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " delete customer with id " + id);
        verifyMtaCustomer(loginData.getCustomerId());

        //the working account is indicated by the customer_id on the working account. so let's check it here
        if (loginData.getCustomerId().equals(id) ) {
            LOGGER.info("could not delete customer with id " + id + " - is working account");
            throw new WebApplicationException(409);
        }
        
        try {
            // The entity is loaded only to confirm that it exists (a missing id becomes a web
            // error) and to take its id for the later calls.
            Customer customerToRemove = this.loadCustomer(id); // reload customer, it is not saved back
            
            // check if the customer has associated devices, if yes the api call mustn't be performed
			long totaldevices = deviceDAO.countDevices(id);

			// Any non-zero device count blocks deletion, for example 3 devices gives a 409. The
			// WebApplicationException is not one of the caught types, so it leaves the method
			// unchanged.
			if (totaldevices != 0) {
				LOGGER.info("could not delete customer with id " + id
						+ " - customer has " + totaldevices
						+ " devices assigned");
				throw new WebApplicationException(409);
            }

			// deregister all the users of the customer
			userDeregistrationService.deregisterUsers(customerToRemove.getCustomerId());
			
            customerDeletionService.delete(customerToRemove.getCustomerId(), loginData.getUserName());
            
        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not delete customer with id " + id, LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete customer with id " + id + " - database error", e);
            throw new WebApplicationException(409);
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not delete customer with id " + id + " - concurrency issue", e);
            throw new WebApplicationException(409);
        }

    }
    
    @SuppressWarnings("deprecation")
	public void updateCustomer(String authToken, Long id, RSCustomer rsCustomer) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);
        LOGGER.info(loginData + " update customer with id " + id);
        verifyMtaCustomer(loginData.getCustomerId());
        
        try {
            // Partial update: only fields present in rsCustomer overwrite the entity. Empty
            // strings and nulls leave the stored name, description, disabled flag, validUntil and
            // license count as they are.
            Customer customer = this.loadCustomer(id, Customer_.customerProperties);

        	if (StringUtils.isNotEmpty(rsCustomer.getName())) {
        		// The name is assigned before the character check. When the check fails, the 400
        		// is thrown before save, so the changed entity is never persisted by this method.
        		customer.setName(rsCustomer.getName());
        		String invalidCharacter = CommonUtilities.containsInvalidCharacters(rsCustomer.getName()); 
        		if (invalidCharacter != null) {
        			LOGGER.warn("could not save customer, invalid character found in name: "+invalidCharacter);
        			throw new WebApplicationException(400);
        		}
        	}

        	if (StringUtils.isNotEmpty(rsCustomer.getDescription())) {
				customer.setDescription(rsCustomer.getDescription());
			}
            if (rsCustomer.getDisabled() != null) {
                customer.setDisabled(rsCustomer.getDisabled());
            }
        	if (rsCustomer.getValidUntil() != null) {
        		customer.setValidUntil(rsCustomer.getValidUntil());
        	}
        	if (rsCustomer.getSmcLicenses() != null) {
        		customer.setSmcLicenses(rsCustomer.getSmcLicenses());
        	}

        	// The advanced flag is always applied, unlike the other fields. A null or false value
        	// removes advanced features, so an update body carrying only a new name also drops the
        	// advanced license.
        	if (BooleanUtils.isTrue(rsCustomer.getAdvancedLicense())) {
				CustomerUtils.addAdvancedFeatures(customer);
			} else {
				CustomerUtils.removeAdvancedFeatures(customer);
			}

			customerDAO.save(customer, loginData.getUserName());

        } catch (ObjectNotFoundException e) {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not update customer with id " + id, LOGGER);
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not update customer with id " + id + " - database error", e);
            throw new WebApplicationException(409);
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not update customer with id " + id + " - concurrency issue", e);
            throw new WebApplicationException(409);
        } catch (NonUniqueException e) {
            LOGGER.error("could not update customer with id " + id + " - conflicting multiple results", e);
            throw new WebApplicationException(409);
        }
    }

	@SuppressWarnings("deprecation")
	public RSCustomerDetailedResult createCustomer(String authToken, RSCustomer rsCustomer) {
		LoginData loginData = login.retrieveLoginDataFromCache(authToken);
		LOGGER.info(loginData + " update customer");
		verifyMtaCustomer(loginData.getCustomerId());
		Customer customer = null;
		try {
			// The MTA customer is loaded because the new customer inherits its external id and its
			// feature choices (SM-sec only, advanced).
			Customer mtaCustomer = this.loadCustomer(loginData
					.getCustomerId(), Customer_.customerProperties);
			// Defaults are set first and the request is validated afterwards, so a rejected
			// request only discards this unsaved object.
			customer = new Customer();

			// default values. applied regardless of how the customer was created
			customer.setDisabled(false);
			customer.setExternalId(mtaCustomer.getExternalId());
			customer.setCustomerProperties(new HashMap<String, CustomerProperty>());
			customer.setProperty("pwdpolicy.minLength", "8");
			customer.setProperty("pwdpolicy.maxFailedLogins", "10");
			// All features are cleared, and then exactly one base feature is added, chosen by
			// whether the MTA customer is SM-sec only.
			CustomerUtils.removeAllFeatures(customer);
			if (CustomerUtils.isSmSecOnly(mtaCustomer)) {
				CustomerUtils.addSMSecFeature(customer);
			} else {
				CustomerUtils.addSmcFeature(customer);
			}
			customer.setSmcLicenses(0L);
			customer.setDisplayname("");
			customer.setDescription("");
        	// Every listed platform starts enabled, stored in the string form that BooleanParser
        	// produces.
        	customer.setProperty("PLATFORM_ANDROID_ENABLED", BooleanParser.parseStringNumber(true));
        	customer.setProperty("PLATFORM_IOS_ENABLED", BooleanParser.parseStringNumber(true));
        	customer.setProperty("PLATFORM_MACOS_ENABLED", BooleanParser.parseStringNumber(true));
        	customer.setProperty("PLATFORM_WINDOWSPHONE_ENABLED", BooleanParser.parseStringNumber(true));
        	customer.setProperty("PLATFORM_WINDOWSDESKTOP_ENABLED", BooleanParser.parseStringNumber(true));
        	customer.setSspGroupConfigs(new HashSet<>());
			// The default SSP group configuration is created from the new customer, so the
			// customer's set must exist before it is added.
			customer.getSspGroupConfigs().add(SspGroupConfigurationUtils.createDefaultSspGroupConfiguration(customer));

			// check given customer data after setting default values
			
			if (StringUtils.isEmpty(rsCustomer.getName())) {
				String error = "Given customer requires a name";
				LOGGER.error(error);
				throw new WebApplicationException(error, 400);
			}
			String invalidCharacter = CommonUtilities.containsInvalidCharacters(rsCustomer.getName()); 
			if (invalidCharacter != null) {
				LOGGER.warn("could not save customer, invalid character found in name: "+invalidCharacter);
				throw new WebApplicationException(400);
			}
			// Unlike updateCustomer, creation requires an explicit disabled state; the default
			// false set above is overwritten by it.
			if (rsCustomer.getDisabled() == null) {
				String error = "Given customer requires a disabled state";
				LOGGER.error(error);
				throw new WebApplicationException(error, 400);
			}
			
			customer.setName(rsCustomer.getName());
			customer.setDisabled(rsCustomer.getDisabled());
			
			if (StringUtils.isNotEmpty(rsCustomer.getDescription())) {
				customer.setDescription(rsCustomer.getDescription());
			}
        	if (rsCustomer.getValidUntil() != null) {
        		customer.setValidUntil(rsCustomer.getValidUntil());
        	}
        	if (rsCustomer.getSmcLicenses() != null) {
        		customer.setSmcLicenses(rsCustomer.getSmcLicenses());
        	}

            // only users with advanced features can create other advanced customers
        	if (BooleanUtils.isTrue(rsCustomer.getAdvancedLicense()) && CustomerUtils.hasAdvancedFeatures(mtaCustomer)) {
				CustomerUtils.addAdvancedFeatures(customer);
			}

			// The trust store is created before the branch, so both the cloning and the default
			// save paths get it.
			CustomerUtils.createNewCustomerSSLTrustStore(customer, mdmSystemConfiguration);
			if (rsCustomer.getCloneMtaSettings()) {
				// The cloning path persists through saveAndCloneMtaSettings and skips the
				// compliance sets and device group built in the else branch.
				customerDAO.saveAndCloneMtaSettings(customer, loginData.getUserName());
			} else {
				// Three compliance criteria sets are built: a general default, HIPAA and PCI. The
				// default PCI and HIPAA operating systems are created in between.
				ComplianceCriteriaSet defaultComplianceCriteriaSet = ComplianceCriteriaSetTools.createDefault(customer, systemProperties.isCentralUI());

				//create default PCI and HIPAA compliance OSs
				osDAO.createDefaultPciHipaaOss(loginData.getUserName());

				//create HIPAA compliance criteria set for this customer
				ComplianceCriteriaSet defaultHipaa = ComplianceCriteriaSetTools.createDefaultHipaa(customer, systemProperties.isCentralUI());

				//create PCI compliance criteria set for this customer
				ComplianceCriteriaSet defaultPci = ComplianceCriteriaSetTools.createDefaultPci(customer, systemProperties.isCentralUI());

				// Only the general default set gets insertedBy here, and that set is the one the
				// default device group uses.
				defaultComplianceCriteriaSet.setInsertedBy(loginData.getUserName());
				Set<ComplianceCriteriaSet> complianceCriteriaSets = new HashSet<ComplianceCriteriaSet>();
				complianceCriteriaSets.add(defaultComplianceCriteriaSet);
				// add the PCI and HIPAA compliance criteria sets
				complianceCriteriaSets.add(defaultHipaa);
				complianceCriteriaSets.add(defaultPci);
				customer.setComplianceCriteriaSets(complianceCriteriaSets);

				Set<DeviceGroup> deviceGroups = new HashSet<>();
				DeviceGroup group;
				group = new DeviceGroup();
				group.setCustomer(customer);
				group.setName(VALUE_DEFAULT);
				group.setDescription(VALUE_DEFAULT);
				group.setInsertedBy(loginData.getUserName());
				group.setCorporateComplianceCriteriaSet(defaultComplianceCriteriaSet);
				// The single default group uses the general default set for both its corporate and
				// employee compliance.
				group.setEmployeeComplianceCriteriaSet(defaultComplianceCriteriaSet);
				deviceGroups.add(group);
				customer.setDeviceGroups(deviceGroups);

				customerDAO.save(customer, loginData.getUserName());
			}

		} catch (ObjectNotFoundException e) {
			throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e, "could not create customer", LOGGER);
		} catch (PersistenceOperationException e) {
			LOGGER.error("could not create customer - database error", e);
			throw new WebApplicationException(409);
		} catch (ConcurrentModificationException e) {
			LOGGER.error("could not create customer - concurrency issue", e);
			throw new WebApplicationException(409);
		} catch (NonUniqueException e) {
			LOGGER.error("could not create customer - conflicting multiple results", e);
			throw new WebApplicationException(409);
		} catch (SecurityException e) {
			LOGGER.error("Customer operations are accessible for MTA users only (customer id: " + loginData.getCustomerId() + ")");
			LOGGER.trace(e.getMessage());
			throw new WebApplicationException(404);
		} catch (WebApplicationException e) {
            throw e;
		} catch (Exception e) {
			LOGGER.error("could not create customer - error occurred", e);
			throw new WebApplicationException(409);
		}

		// The result is built from the in-memory customer after saving, with zero counters and a
		// null extra value, as in getDetailed.
		return new RSCustomerDetailedResult(new ExtendedCustomer(customer,
				0L, 0L, 0L, 0L, 0L, 0L, 0L, null,
				CustomerUtils.hasAdvancedFeatures(customer)));

	}

    public RSCustomer getCustomerFromMultiPartForm(MultipartFormDataInput input) {
		Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
		// The request must contain exactly one "customer" part. A missing part or, for example,
		// two parts gives a 400 before anything is read.
		List<InputPart> customerParts = uploadForm.get(MULTIPART_FORM_DATA_CUSTOMER);
		if (customerParts == null) {
			LOGGER.error("could not find "
					+ MULTIPART_FORM_DATA_CUSTOMER
					+ " parameter in multipartform data request");
			throw new WebApplicationException(400);
		}
		if (customerParts.size() != 1) {
			LOGGER.error("found "
					+ customerParts.size()
					+ " "
					+ MULTIPART_FORM_DATA_CUSTOMER
					+ " parameter, but should be exactly one");
			throw new WebApplicationException(400);
		}
		RSCustomer rsCustomer = null;
		InputStream customerIn = null;
		try {
			customerIn = customerParts.get(0).getBody(InputStream.class,
					null);
			// The unconfigured shared mapper parses the part body. Any read or mapping failure
			// becomes a 400.
			rsCustomer = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(
					customerIn, RSCustomer.class);
		} catch (Exception e) {
			LOGGER.error("could not read customer from request",e);
			throw new WebApplicationException(400);
		}
		finally{
			// Runs on every path; closeQuietly tolerates a null stream when getBody failed before
			// assignment.
			IOUtils.closeQuietly(customerIn);
		}
		return rsCustomer;
	}
}
