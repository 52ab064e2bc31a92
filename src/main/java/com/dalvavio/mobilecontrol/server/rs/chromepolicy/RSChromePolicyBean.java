/*
 * Serves a customer's Chrome policies: listing, reading, downloading, creating, updating and
 * deleting them. Each method that takes an auth token first resolves it to cached login data and
 * uses its customer id to scope every DAO lookup. Reads go through loadChromePolicy, which finds
 * policies the customer is assigned to, while update, file replacement and delete also look the
 * policy up by owning customer. Create and file replacement share
 * createChromeSmcConfigFromMultipartDataInput, which checks the uploaded JSON and stores it as a
 * file encrypted under a customer-specific key. Before each save the checksum is recomputed and
 * uniqueness validated, and failures are turned into WebApplicationExceptions.
 */
package com.dalvavio.mobilecontrol.server.rs.chromepolicy;

import com.dalvavio.mobilecontrol.server.commons.chrome.AppConfigurationContainerChrome;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * Stateless EJB whose methods the container runs with any caller transaction suspended and no new
 * one started; DebugMethodCallInterceptor wraps each business call.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class RSChromePolicyBean
{
    private final static Logger LOGGER = Logger.getLogger ( RSChromePolicyBean.class );

    /**
     * Media type set on the download response built by getDetailedFile.
     */
    public final static String MIMETYPE_SMCPROFILE = "application/xml";
    /**
     * Names of the two multipart form parts: "profile" carries the policy metadata (name,
     * description, version, properties) read into RSChromePolicy, and "content" carries the Chrome
     * configuration JSON that becomes the stored file; each must appear exactly once in a request.
     */
    public final static String MULTIPART_FORM_DATA_PROFILE = "profile";
    public final static String MULTIPART_FORM_DATA_CONTENT = "content";

    /**
     * Supplies the customer-specific key used to encrypt uploads and decrypt downloads; every
     * method here clears the generated key in a finally block.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private ChromePolicyDAO chromePolicyDAO;

    /**
     * Resolves auth tokens to cached LoginData, whose customer id and user name drive scoping and
     * audit fields.
     */
    @Inject
    private LoginBean login;

    @Inject
    private CustomerDAO customerDAO;

    /**
     * Only its isCentralBackend flag is read, passed on when an uploaded file is stored.
     */
    @Inject
    private SystemProperties systemProperties;


    /**
     * Returns the policy metadata plus its properties; the policy is loaded with
     * managedObjectProperties fetched so the map can be read here, and any customer it is assigned
     * to may read it.
     */
    public RSChromePolicyDetailedResult getDetailed ( String authToken, Long id )
    {
        LoginData loginData = login.retrieveLoginDataFromCache ( authToken );

        LOGGER.info ( loginData + " get chrome policy with id " + id );

        ChromePolicy policy = loadChromePolicy(id, false, loginData.getCustomerId(), ChromePolicy_.managedObjectProperties);

        RSChromePolicyDetailedResult result = new RSChromePolicyDetailedResult(policy, loginData.getCustomerId());

        // When the entity has no property map the result keeps properties null rather than an
        // empty list.
        if(policy.getManagedObjectProperties() != null)
        {
            result.setProperties(new ArrayList<RSMoProperty>());
            for (ManagedObjectProperty prop : policy.getManagedObjectProperties().values()) {
                RSMoProperty rsProp = new RSMoProperty();
                rsProp.setPropertyKey(prop.getPropertyKey());
                rsProp.setPropertyValue(prop.getValue());
                result.getProperties().add(rsProp);
            }
        }

        return result;
    }

    /**
     * Decrypts the stored policy file and returns it whole in the body as an attachment named
     * after the stored file name. The policy is loaded with its file segments, and the key is
     * derived from the policy's owning customer, not the caller, so an assigned customer gets the
     * file decrypted with the owner's key.
     */
    public Response getDetailedFile ( String authToken, Long id )
    {
        LoginData loginData = login.retrieveLoginDataFromCache ( authToken );

        LOGGER.info ( loginData + " get chrome policy file with id " + id );

        InputStream in = null;
        // The key is derived from the policy's owning customer and wiped in the finally block, so
        // it must not be used after this method returns.
        byte[] decryptionKey = null;

        try
        {
            ChromePolicy policy = loadChromePolicy(id, true, loginData.getCustomerId());
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(policy.getCustomer().getCustomerId());
            in = new MdmFileInputStream(policy.getCustomer(), policy.getMdmFile(), decryptionKey);

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Copies the decrypted stream into memory 2048 bytes at a time; read returns -1 at end
            // of stream, ending the loop.
            byte[] buffer = new byte[2048];
            int read = 0;

            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }

            ResponseBuilder builder = Response.ok((out.toByteArray()), MIMETYPE_SMCPROFILE);
            builder.header("Content-Disposition", "attachment; filename=" + policy.getMdmFile().getFileName());

            return builder.build();
        }
        catch(WebApplicationException e)
        {
            // Status errors from loadChromePolicy pass through unchanged; any other failure, such
            // as a decryption or read error, is logged and reported as 404.
            throw e;
        }
        catch(Exception e)
        {
            LOGGER.info ( "could not get policy file with id " + id, e );
            throw new WebApplicationException(404);
        }
        finally
        {
            CommonUtilities.clearByteArrays(decryptionKey);
            // closeQuietly tolerates the null stream left when loading failed before the stream
            // was opened.
            IOUtils.closeQuietly(in);
        }
    }


    /**
     * Wraps each policy the DAO lists for the caller's customer in RSChromePolicyResult. Any
     * exception from the DAO yields an empty list instead of an error, so a failed lookup looks
     * the same as a customer with no policies.
     */
    @SuppressWarnings ( "unchecked" )
    public List<RSChromePolicyResult> getList ( String authToken ) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        List<ChromePolicy> tmpList;

        try {
            tmpList = chromePolicyDAO.listByCustomerId(loginData.getCustomerId());
        } catch (Exception e) {
            LOGGER.error("An error occured while retrieving a managedMacOsPolicyList",e);
            return new ArrayList<>();
        }

        List<RSChromePolicyResult> result = new ArrayList<RSChromePolicyResult>(tmpList.size());
        for (ChromePolicy chromePolicy : tmpList) {
            result.add(new RSChromePolicyResult(chromePolicy, loginData.getCustomerId()));
        }

        return result;
    }


    /**
     * Creates a policy from a two-part multipart upload. Steps run in this order: part checks,
     * metadata parsing, required-field checks, customer lookup, file creation, then checksum,
     * uniqueness check and save; every check failing before the save throws without calling it.
     */
    public RSChromePolicyDetailedResult createChromePolicy (String authToken, MultipartFormDataInput input)
    {
        LoginData loginData = login.retrieveLoginDataFromCache ( authToken );

        LOGGER.info ( loginData + " create new chrome policy" );

        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
        List<InputPart> policyInputParts = uploadForm.get(MULTIPART_FORM_DATA_PROFILE);

        // Exactly one profile part is accepted; a missing or repeated part gives 400.
        if(policyInputParts == null)
        {
            LOGGER.error ( "could not find profile parameter in multipartform data request" );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        else if(policyInputParts.size() != 1)
        {
            LOGGER.error ( "found " + policyInputParts.size() + " policy parameter, but should be exactly one" );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }

        RSChromePolicy policy = null;
        InputStream policyInputStream = null;

        try
        {
            // The null generic type asks RESTEasy for the part body as a plain InputStream.
            policyInputStream = policyInputParts.get(0).getBody(InputStream.class, null);
            policy = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(policyInputStream, RSChromePolicy.class);
        }
        catch(Exception e)
        {
            LOGGER.error ( "could not read chrome policy from request", e );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        finally
        {
            // Closed here whether parsing succeeded or not, since only the parsed object is used
            // afterwards.
            IOUtils.closeQuietly(policyInputStream);
        }

        // Name, description and version are all required; a value that is null, empty or
        // whitespace only gives 400.
        if(StringUtils.isBlank(policy.getName()))
        {
            LOGGER.error ( "given profile has no name" );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        if(StringUtils.isBlank(policy.getDescription()))
        {
            LOGGER.error ( "given profile has no description" );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        if(StringUtils.isBlank(policy.getVersion()))
        {
            LOGGER.error ( "given profile has no version" );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }

        Customer customer = null;
        ChromePolicy newPolicy = new ChromePolicy();

        try
        {
            // A null customer is turned into ObjectNotFoundException so it takes the same handler
            // as a lookup miss below.
            customer = customerDAO.getById(loginData.getCustomerId());
            if(customer == null)
            {
                throw new ObjectNotFoundException("Could not find customer " + loginData.getCustomerId());
            }

            newPolicy.setName ( policy.getName() );
            newPolicy.setVersion ( policy.getVersion() );
            newPolicy.setDescription ( policy.getDescription() );

            // Each supplied property is set by key; a null list is allowed and adds none.
            if(policy.getProperties() != null)
            {
                for(RSMoProperty prop : policy.getProperties())
                {
                    newPolicy.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
                }
            }

            // Built after the metadata so the stored file can take the policy name as its file
            // name; its errors are WebApplicationExceptions and keep their 400 or 500 status
            // through the rethrow below.
            ChromeSmcConfig config = createChromeSmcConfigFromMultipartDataInput(input, loginData, newPolicy.getName());

            newPolicy.setMdmFile(config.getMdmFile());
            newPolicy.setChromePolicyIdentifier(config.getPolicyIdentifier());
            newPolicy.setChromePolicyType(config.getPolicyType());

            // The creating customer is both owner and the only entry in the assigned customers
            // set.
            newPolicy.setCustomer ( customer );
            Set<Customer> assignedCustomers = new HashSet<Customer>();
            assignedCustomers.add(customer);
            newPolicy.setAssignedCustomers( assignedCustomers );

            // Computed after all other fields, file and customer are set; changing a field after
            // this line would leave a checksum computed from older values.
            newPolicy.setChecksum ( ManagedObjectUtils.calculateObjectChecksum ( newPolicy ) );

            if ( newPolicy.getManagedObjectId()==null ) {
                newPolicy.setInsertedBy ( loginData.getUserName() );
            } else {
                newPolicy.setUpdatedBy ( loginData.getUserName() );
            }

            // Uniqueness is checked before saving; a violation or any other failure not handled
            // above becomes 409 CONFLICT.
            chromePolicyDAO.validateUniqueness(newPolicy);
            chromePolicyDAO.save(newPolicy, loginData.getUserName());
        }
        catch(ObjectNotFoundException e)
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
            		"Could not find customer " + loginData.getCustomerId(), LOGGER);
        }
        catch(WebApplicationException e)
        {
            throw e;
        }
        catch ( Exception e ) {
            LOGGER.error ( "could not create chrome policy", e );
            throw new WebApplicationException( Status.CONFLICT );
        }

        // Unlike getDetailed, this result carries no properties list.
        return new RSChromePolicyDetailedResult(newPolicy, loginData.getCustomerId());
    }

    /**
     * Reads the single "content" part, checks that it parses as an AppConfigurationContainerChrome
     * with a configuration and a security configuration, and returns it as an encrypted JSON file
     * named fileName together with a new identifier and the policy type. The key comes from the
     * caller's customer id and is cleared in finally whatever the outcome.
     */
    public ChromeSmcConfig createChromeSmcConfigFromMultipartDataInput (MultipartFormDataInput input, LoginData loginData,
                                                                        String fileName)
    {
        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();

        List<InputPart> contentInputParts = uploadForm.get(MULTIPART_FORM_DATA_CONTENT);

        if(contentInputParts == null)
        {
            LOGGER.error ( "could not find content parameter in multipartform data request" );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        else if(contentInputParts.size() != 1)
        {
            LOGGER.error ( "found " + contentInputParts.size() + " content parameter, but should be exactly one" );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }

        // Generated before the try so the finally block can wipe it; it is used only by the call
        // that builds the stored file.
        byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(loginData.getCustomerId());

        try (InputStream in = contentInputParts.get(0).getBody(InputStream.class, null))
        {
            // Read fully into memory because the bytes are needed twice: once to parse and check,
            // once to build the stored file from a fresh stream.
            byte[] content = IOUtils.toByteArray(in);
            // Only the size of the uploaded JSON is written to the info log.
            LOGGER.info("json: " + content.length + " bytes received");
            AppConfigurationContainerChrome tmp = JSONTools.fromJson(content, AppConfigurationContainerChrome.class);

            // Only presence is checked: a body that parses but lacks the configuration or its
            // security configuration gives 400, which the generic handler below catches and
            // replaces with another 400.
            if(tmp == null || tmp.getConfiguration() == null ||
                    tmp.getConfiguration().getSecurityConfiguration() == null)
            {
                LOGGER.error ( "could not read chrome policy from multpart form data request" );
                throw new WebApplicationException(Status.BAD_REQUEST);
            }

            // A new random identifier on every call, so replacing a file through
            // updateChromePolicyFile also changes the policy identifier.
            String identifier = UUID.randomUUID().toString();

            // The type is always CHROME_SECURITY, which updateChromePolicyFile compares with the
            // stored policy's type.
            return new ChromeSmcConfig(identifier,
                    MdmFileUtilities.getMdmFileFromInputStream(new ByteArrayInputStream(content), fileName,
                            MediaType.APPLICATION_JSON, encryptionKey, systemProperties.isCentralBackend()),
                            ChromePolicyType.CHROME_SECURITY);
        }
        catch(IOException e)
        {
            LOGGER.error ( "could not read chrome policy from multpart form data request", e );
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        catch(EncryptionException e)
        {
            // Encryption failures are the only case reported as 500; read and parse failures give
            // 400.
            LOGGER.error ( "could not encrypt chrome policy file", e );
            throw new WebApplicationException(Status.INTERNAL_SERVER_ERROR);
        }
        catch(Exception e)
        {
            LOGGER.error("could not read chrome policy from data", e);
            throw new WebApplicationException(Status.BAD_REQUEST);
        }
        finally
        {
            CommonUtilities.clearByteArrays(encryptionKey);
        }
    }

    /**
     * Applies a partial metadata update: a blank name, version or description keeps the stored
     * value, and properties are set key by key, so keys absent from the request are left alone by
     * this loop. The policy is loaded with assigned customers and properties fetched, changed in
     * memory, then checked for ownership, checksummed and saved.
     */
    public void updateChromePolicy(String authToken, Long id, RSChromePolicy policy)
    {
        LoginData loginData = login.retrieveLoginDataFromCache ( authToken );

        LOGGER.info ( loginData + " update chrome policy with id " + id );

        ChromePolicy chromePolicy = loadChromePolicy(id, false, loginData.getCustomerId(), ChromePolicy_.assignedCustomers,
                ChromePolicy_.managedObjectProperties);

        if(StringUtils.isNotBlank(policy.getName()))
        {
            chromePolicy.setName(policy.getName());
        }
        if(StringUtils.isNotBlank(policy.getVersion()))
        {
            chromePolicy.setVersion(policy.getVersion());
        }
        if(StringUtils.isNotBlank(policy.getDescription()))
        {
            chromePolicy.setDescription(policy.getDescription());
        }

        if(policy.getProperties() != null)
        {
            for(RSMoProperty prop : policy.getProperties())
            {
                chromePolicy.setProperty(prop.getPropertyKey(), prop.getPropertyValue());
            }
        }

        try
        {
            // only the owning customer may modify the policy
            chromePolicyDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());

            // Recomputed after the edits above so the checksum reflects the updated fields.
            chromePolicy.setChecksum(ManagedObjectUtils.calculateObjectChecksum(chromePolicy));

            if ( chromePolicy.getManagedObjectId()==null ) {
                chromePolicy.setInsertedBy(loginData.getUserName());
            } else {
                chromePolicy.setUpdatedBy(loginData.getUserName());
            }

            chromePolicyDAO.validateUniqueness(chromePolicy);
            chromePolicyDAO.save(chromePolicy, loginData.getUserName());
        }
        catch ( WebApplicationException e )
        {
            throw e;
        }
        catch ( ObjectNotFoundException e )
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
            		"could not update chrome policy with id " + id + ", and customer id " + loginData.getCustomerId(),
            		LOGGER);
        }
        catch ( Exception e )
        {
            // Any other failure, including one from validateUniqueness or save, becomes 409
            // CONFLICT.
            LOGGER.error ( "could not update chrome policy with id " + id + ", and customer id " +
                    loginData.getCustomerId(), e );
            throw new WebApplicationException( Status.CONFLICT );
        }
    }


    /**
     * Replaces the configuration file of a policy the caller's customer owns, keeping its
     * metadata. Ownership is checked before loading, the new file takes the policy name as its
     * file name, and the policy identifier is regenerated.
     */
    public void updateChromePolicyFile ( String authToken, Long id, MultipartFormDataInput input )
    {
        LoginData loginData = login.retrieveLoginDataFromCache ( authToken );

        LOGGER.info ( loginData + " update chrome policy smc chrome config with id " + id );

        try
        {
            // only the owning customer may replace the policy file
            chromePolicyDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());
            // Loaded with file segments, the one other caller besides the download that passes
            // true.
            ChromePolicy policy = loadChromePolicy(id, true, loginData.getCustomerId(), ChromePolicy_.assignedCustomers,
                    ChromePolicy_.managedObjectProperties);
            ChromeSmcConfig config = createChromeSmcConfigFromMultipartDataInput(input, loginData, policy.getName());

            policy.setMdmFile(config.getMdmFile());
            policy.setChromePolicyIdentifier(config.getPolicyIdentifier());
            // The upload's type must equal the stored type; since uploads are always
            // CHROME_SECURITY, a policy of any other type cannot have its file replaced. The
            // in-memory file and identifier are already replaced at this point, but the exception
            // skips the save.
            if(!policy.getChromePolicyType().equals(config.getPolicyType()))
            {
                LOGGER.error("delivered profile payload type does not match original chrome policy type, that " +
                        "would cause inconsistency.");
                throw new WebApplicationException(Status.BAD_REQUEST);
            }

            // Recomputed after the new file and identifier are set.
            policy.setChecksum(ManagedObjectUtils.calculateObjectChecksum(policy));

            if ( policy.getManagedObjectId()==null )
            {
                policy.setInsertedBy(loginData.getUserName());
            }
            else
            {
                policy.setUpdatedBy(loginData.getUserName());
            }

            chromePolicyDAO.validateUniqueness(policy);
            chromePolicyDAO.save(policy, loginData.getUserName());
        }
        catch ( WebApplicationException e )
        {
            throw e;
        }
        catch ( ObjectNotFoundException e )
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
            		"could not update chrome policy with id " + id + ", and customer id " + loginData.getCustomerId(),
            		LOGGER);
        }
        catch ( Exception e )
        {
            LOGGER.error ( "could not update chrome policy with id " + id + ", and customer id " +
                    loginData.getCustomerId(), e );
            throw new WebApplicationException( Status.CONFLICT );
        }
    }

    /**
     * Shared loader for the read and update paths: finds the policy by id among those the customer
     * is assigned to, with file segments only when withMdmFileSegments is true and with the given
     * associations fetched, such as ChromePolicy_.managedObjectProperties. A miss goes through
     * ExceptionUtilities and any other failure becomes 409.
     */
    public ChromePolicy loadChromePolicy(Long id, boolean withMdmFileSegments, Long customerId, Object ... collectionsToFetch)
    {
        ChromePolicy policy = null;

        try
        {
            policy = chromePolicyDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, customerId, false, withMdmFileSegments, collectionsToFetch);
            return policy;
        }
        catch(ObjectNotFoundException e)
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
            		"could not load chrome policy with id " + id + ", and customer id " + customerId, LOGGER);
        }
        catch(Exception e)
        {
            LOGGER.error ( "could not load chrome policy with id " + id + ", and customer id " + customerId, e );
            throw new WebApplicationException( Status.CONFLICT );
        }
    }

    /**
     * Lists the customer's policies matching a property name and value. Only
     * PersistenceOperationException becomes an empty list; unchecked exceptions from the DAO
     * propagate, unlike the single-argument getList.
     */
    public List<RSChromePolicyResult> getList ( String authToken, String propName, String propValue )
    {
        LoginData loginData = login.retrieveLoginDataFromCache ( authToken );

        LOGGER.info ( loginData + " get list of chrome policies" );

        List<ManagedObject> tmpList;

        try
        {
            tmpList = chromePolicyDAO.listByProperty(loginData.getCustomerId(), propName, propValue);
        }
        catch ( PersistenceOperationException e )
        {
            LOGGER.error ( "a database error occured while retrieving managedChromePolicyList", e );
            return new ArrayList<RSChromePolicyResult>();
        }

        List<RSChromePolicyResult> result = new ArrayList<RSChromePolicyResult>(tmpList.size());
        for ( ManagedObject managedObjectProfile : tmpList ) {
            result.add ( new RSChromePolicyResult(managedObjectProfile, loginData.getCustomerId()) );
        }

        return result;
    }

    /**
     * Deletes a policy only when the caller's customer owns it: the owner-scoped lookup must
     * succeed before delete is called with the found id. A miss goes through ExceptionUtilities;
     * every other listed failure, such as the policy being part of a task bundle or assigned to a
     * device, is logged with its own reason and reported as 409.
     */
    public void deleteChromePolicy ( String authToken, Long id )
    {
        final String COULD_NOT_DELETE_POLICY = "could not delete chrome policy with id ";

        LoginData loginData = login.retrieveLoginDataFromCache ( authToken );

        LOGGER.info ( loginData + " delete chrome policy with id " + id );

        try
        {
            ChromePolicy policy = chromePolicyDAO.getByManagedObjectIdAndCustomerId(id, loginData.getCustomerId());
            chromePolicyDAO.delete(policy.getManagedObjectId(), loginData.getUserName());
        }
        catch ( ObjectNotFoundException e )
        {
            throw ExceptionUtilities.handleObjectNotFoundExceptionForWebservices(e,
            		COULD_NOT_DELETE_POLICY + id, LOGGER);
        }
        catch ( PersistenceOperationException e )
        {
            LOGGER.error ( COULD_NOT_DELETE_POLICY + id + " - database error", e );
            throw new WebApplicationException( Status.CONFLICT );
        }
        catch ( ConcurrentModificationException e )
        {
            LOGGER.error ( COULD_NOT_DELETE_POLICY + id + " - concurrency issue", e );
            throw new WebApplicationException( Status.CONFLICT );
        }
        catch ( NonUniqueException e )
        {
            LOGGER.error ( COULD_NOT_DELETE_POLICY + id + " - conflicting multiple results", e );
            throw new WebApplicationException( Status.CONFLICT);
        }
        catch ( ManagedObjectPartOfTaskBundleException e )
        {
            LOGGER.error ( COULD_NOT_DELETE_POLICY + id + " - is part of task bundle", e );
            throw new WebApplicationException( Status.CONFLICT);
        }
        catch ( ManagedObjectHasAssignedObjectsException e )
        {
            LOGGER.error ( COULD_NOT_DELETE_POLICY + id + " - is assigned to a device", e );
            throw new WebApplicationException( Status.CONFLICT);
        }
    }
}
