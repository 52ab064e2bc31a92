/*
 * Stateless EJB that reads and stores Windows Phone profiles. The generic lookup and list logic
 * lives in AbstractProfileDAO, and the protected overrides at the end supply this entity's class,
 * type and named query names. Its own logic is duplicate, which copies a profile for a customer.
 * It loads the original, builds a new entity with the copied properties, and decrypts the
 * original's mdm file with the owner's key. It then gives the configuration and its payloads fresh
 * UUIDs, re-encrypts the file with the target customer's key, and persists the copy and its first
 * revision. Methods run without a transaction unless they declare one, and every call passes
 * through the debug and exception interceptors.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileInputStream;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Payload;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * Provides methods to access and store windows phone profiles.
 *
 */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors( { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class })
public class WindowsPhoneProfileDAO extends AbstractProfileDAO<WindowsPhoneProfile> implements
                                    ProfileDAO<WindowsPhoneProfile> {

  private static final Logger LOGGER_SUB = Logger.getLogger(WindowsPhoneProfileDAO.class);

  @Inject
  private MdmSystemConfiguration mdmSystemConfiguration;

  @Inject
  private SystemProperties systemProperties;

  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public WindowsPhoneProfile duplicate(Long originalWindowsPhoneProfileId, Long customerId,
                                       @ObscureToLog String modifier) throws IOException,
                                                                     EncryptionException {
    // Finds the original only if it is assigned to customerId, and fetches its managed object
    // properties along with it so the copy loop below can read them.
    WindowsPhoneProfile original = getByManagedObjectIdAndCustomerIdInAssignedCustomers(originalWindowsPhoneProfileId,
                                                                                        customerId, false, false,
                                                                                        ManagedObject_.managedObjectProperties);
    // Obtains a reference to the customer without loading the customer row.
    Customer customer = em.getReference(Customer.class, customerId);

    WindowsPhoneProfile duplicate = new WindowsPhoneProfile();

    // copy the managed object properties
    duplicate.setName("Copy of " + original.getName());
    duplicate.setCustomer(customer);
    duplicate.setDescription(original.getDescription());
    duplicate.setManagedObjectType(original.getManagedObjectType());
    duplicate.setVersion(original.getVersion());
    duplicate.setInsertedBy(modifier);
    duplicate.setInsertDate(new Date());
    duplicate.setInsertedBy(modifier);
    // Checks the new name against the customer's profiles before any file work is done. For
    // example, "Office" becomes "Copy of Office", and copying that copy gives "Copy of Copy of
    // Office".
    validateUniqueness(duplicate, WindowsPhoneProfile.NQ_GET_BY_NAME);

    // The copy is assigned only to the target customer, not to the other customers the original is
    // assigned to.
    Set<Customer> customers = new HashSet<>();
    customers.add(customer);
    duplicate.setAssignedCustomers(customers);

    // A null property map is skipped. Each value is copied by key through setProperty instead of
    // sharing the original's ManagedObjectProperty objects.
    if (original.getManagedObjectProperties() != null) {
      for (Map.Entry<String, ManagedObjectProperty> prop : original.getManagedObjectProperties().entrySet()) {
        duplicate.setProperty(prop.getKey(), prop.getValue().getValue());
      }
    }

    // get the xml object of the original mdm file
    // and create a new mdm file using the xml object
    // for the new profile
    ByteArrayInputStream bis = null;

    // Get customer specific key to read data from
    byte[] decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(original.getCustomer().getCustomerId());
    // Get customer specific key to write data to
    byte[] encryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerId);

    // The file is read with the key of the original's owning customer, which can differ from
    // customerId when the profile is only assigned to that customer. The stream is closed when the
    // block ends.
    try (MdmFileInputStream in = new MdmFileInputStream(original.getCustomer(), original.getMdmFile(),
                                                        decryptionKey);) {
      byte[] data = IOUtils.toByteArray(in);

      // The whole decrypted file is decoded as UTF-8 XML.
      WindowsPhoneConfig config = WindowsPhoneConfig.fromXml(new String(data, StandardCharsets.UTF_8));

      // A fresh top-level UUID keeps the copy from carrying the original's payload identity.
      config.setPayloadUUID(UUID.randomUUID().toString());

      // give every payload reachable through a getter a new UUID
      for (Method method : WindowsPhoneConfig.class.getMethods()) {
        // getMethods also returns inherited public getters such as getClass; those return neither
        // a List nor a Payload, so they are ignored.
        if (!method.getName().startsWith("get")) {
          continue;
        }
        try {
          Object returnType = method.getReturnType();
          // Only an exact List return type is matched. List elements that are not Payload
          // instances are left unchanged.
          if (List.class.equals(returnType)) {
            Object object = method.invoke(config);
            List<Object> payloads = (List<Object>) object;
            if (payloads != null) {
              for (Object payload : payloads) {
                if (payload instanceof Payload) {
                  setNewPayloadUUID((Payload) payload);
                }
              }
            }
          } else if (Payload.class.isAssignableFrom((Class<?>) returnType)) {
            Object object = method.invoke(config);
            if (object != null) {
              setNewPayloadUUID((Payload) object);
            }
          }
        } catch (Exception e) {
          // A failing getter is logged and the loop continues, so payloads behind that getter keep
          // their old UUIDs.
          LOGGER_SUB.error("could not update UUID for:" + method, e);
        }
      }
      byte[] profileData = WindowsPhoneConfig.toXml(config).getBytes(StandardCharsets.UTF_8);

      bis = new ByteArrayInputStream(profileData);

      // The file is named after the copy, for example "Copy of Office.windowsphoneconfig", and is
      // encrypted with the target customer's key.
      MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis,
                                                                   duplicate.getName() + ".windowsphoneconfig",
                                                                   "application/xml", encryptionKey,
                                                                   systemProperties.isCentralBackend());

      mdmFile.setInsertedBy(modifier);

      duplicate.setMdmFile(mdmFile);
      s3ObjectDAO.saveS3ObjectFromManagedObject(duplicate);
    } catch (Exception e) {
      LOGGER_SUB.error("could not duplicate profile: ", e);
      // Every exception in the file step, including runtime ones, is logged and rethrown as an
      // IOException.
      throw new IOException("could not duplicate profile", e);
    } finally {
      // The finally block runs on failure too, so both keys are wiped in every case. closeQuietly
      // tolerates a null stream when the failure happened before one was created.
      IOUtils.closeQuietly(bis);
      CommonUtilities.clearByteArrays(encryptionKey, decryptionKey);
    }

    // The revision is reset before the checksum is computed, so the checksum is taken over the
    // copy's final field values.
    duplicate.setRevision(0L);
    duplicate.setChecksum(ManagedObjectUtils.calculateObjectChecksum(duplicate));

    em.persist(duplicate);
    // The profile is persisted first, and then its first revision record is created.
    managedObjectHandlerBean.createPersistRevision(duplicate, modifier);

    return duplicate;
  }

  private void setNewPayloadUUID(Payload payload) {
    payload.setPayloadUUID(UUID.randomUUID().toString());
  }

  // These overrides tell the abstract DAO which entity, type and named queries to use for Windows
  // Phone profiles.
  @Override
  protected Class<WindowsPhoneProfile> getType() {
    return WindowsPhoneProfile.class;
  }

  @Override
  protected String getSingleObjectQuery() {
    return WindowsPhoneProfile.NQ_GET;
  }

  @Override
  protected String getListQuery() {
    return WindowsPhoneProfile.NQ_SELECT_ALL_FOR_CUSTOMER;
  }

  @Override
  protected ManagedObjectType getManagedObjectType() {
    return ManagedObjectType.winphoneProfile;
  }

  @Override
  protected String getSingleOwnedObjectQuery() {
    return WindowsPhoneProfile.NQ_GET_OWNED;
  }

  @Override
  protected String getQueryForUniquenessValidation() {
    return WindowsPhoneProfile.NQ_GET_BY_NAME;
  }
}
