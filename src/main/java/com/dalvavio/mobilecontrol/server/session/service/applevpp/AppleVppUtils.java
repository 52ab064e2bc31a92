package com.dalvavio.mobilecontrol.server.session.service.applevpp;

import com.dalvavio.mobilecontrol.server.commons.applevpp.OndemandLicenseAssigner;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicense;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.AssetJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;

/**
 * This class provides common methods that interact with the Apple Volume
 * Purchase Program (VPP).
 *
 */
@RequestScoped
public class AppleVppUtils implements Serializable {

  private static final long serialVersionUID = 1500260281731514041L;

  private static final Logger LOGGER = Logger.getLogger(AppleVppUtils.class);

  /** The message when the VPP webservice requires a valid s-token. */
  public static final String VALID_S_TOKEN_REQUIRED_MESSAGE = "The Apple VPP service "
                  + "requires a valid s-token - error code: ";

  @Inject
  AppleVppService appleVppService;

  @Inject
  OndemandLicenseAssigner vppLicenseAssigner;

  @Inject
  private MdmSystemConfiguration config;

  @PersistenceContext
  private EntityManager em;

  /**
   * Retrieves all adam ids in the current customer associated s-token.
   *
   * @return A set of the retrieved adam ids or an empty set, if there are no
   * licenses or if there was an error trying to retrieve them. If
   * there is any further error this error will be caught in this method as well.
   */
  public Set<String> getAppleVppAdamIds() {
    LOGGER.debug("getAdamIds");
    // Errors are caught below, and every failure path falls through to an empty set instead of
    // propagating.
    List<AssetJson> vppAppAssets = null;
    try {
      // can only get licenses if app store is set up
      if (!appleVppService.isVppAvailable()) {
        LOGGER.debug("VPP ist not available");
        return Collections.emptySet();
      }

      // fetch asset licenses via {@code uncached license information} to respect
      // also changes in external applied by web service interface
      vppAppAssets = appleVppService.getAssets(false);
      return vppAppAssets.stream()
                      .map(appAsset -> appAsset.getAdamIdStr())
                      .collect(Collectors.toCollection(HashSet::new));
    } catch (AppleVPPWebserviceInterfaceException e) {
      LOGGER.error("There is an error accessing the Apple VPP web service", e);
    } catch (AppleVPPException e) {
      // Only error codes 9601 and 9622 are logged, both as s-token problems with their code; any
      // other AppleVPPException is swallowed without logging.
      final int errorNumber = e.getErrorCode().getErrorNumber();
      if (errorNumber == ErrorCode.LOGIN_REQUIRED || errorNumber == ErrorCode.INVALID_STOKEN) {
        LOGGER.error(String.format("%s: %s", VALID_S_TOKEN_REQUIRED_MESSAGE + errorNumber, e.getMessage()));
        LOGGER.debug("Stacktrace of caught error", e);
      }
    }

    return Collections.<String> emptySet();
  }

  /**
   * @param app
   *          the app to check, if <code>null</code> or not iOS/MacOS or iOS/MacOS
   *          link this method will return <code>false</code>. If the app has an
   *          apple App Store id as link, which can be found in the retrieved Apple VPP
   *          adam ids, this method will return <code>true</code>.
   * @return true, if the given app is actually a valid app from the iOS/MacOS app store
   *         which can be bought at Apple's Volume Purchase Program (VPP). False, if
   *         any of the conditions could not be fulfilled.
   */
  public boolean isVppApp(App app, OsPlatform platform) {
    // Both lookups run before the argument checks, so the VPP service is queried even when the app
    // is null or not an Apple app.
    boolean hasStoken = appleVppService.hasStoken();
    Set<String> appleVppAdamIds = getAppleVppAdamIds();
    // All four conditions must hold; any failing one yields false rather than an exception.
    if((app != null) && isApplePlatform(platform) && hasStoken && isAppleLinkType(app)) {
      String adamId = MdmUtils.extractAppStoreIdFromLink(app.getFileUrl());
      return appleVppAdamIds.contains(adamId);
    }
    return false;
  }

  /**
   * @return Whether given app is a managed {@link AppType} of an managed app store link.
   */
  protected boolean isAppleLinkType(App app) {
    return AppType.iosLink.equals(app.getAppType()) || AppType.macosLink.equals(app.getAppType());
  }

  /**
   * @return Whether given platform is an Apple platform.
   */
  protected boolean isApplePlatform(OsPlatform platform) {
    return OsPlatform.ios.equals(platform) || OsPlatform.macos.equals(platform);
  }

  /**
   * @param devices
   * @param appRevision the app revision for which we want to get the devices on
   *          which the VPP app is assigned
   * @param customer
   * @return The list of devices to which the given VPP app has been assigned.
   *         The customer is needed in order to retrieve the encrypted setting
   */
  public List<Device> getAssignedDevicesOfVppApp(List<Device> devices, AppRevision appRevision, Customer customer) {
    List<Device> assignedDevices = new ArrayList<Device>();
    // Each device triggers its own s-token decryption and database queries, so the cost grows
    // linearly with the list.
    for (final Device device : devices) {
      if (isVppAppAssignedOnDevice(device, appRevision, customer)) {
        assignedDevices.add(device);
      }
    }
    return assignedDevices;
  }

  /**
   * Check if a VPP app is assigned/available to a device or a user, depending
   * on whether the device supports device assignment.
   * <p>
   * A user belonging to the device will be preferred to a device.
   *
   * @param appRevision the app revision for which we want to get the devices on
   *          which the VPP app is assigned
   * @param customer the {@link Customer} associated with the device. Needed to fetch the
   *          s-token.
   * @return true if the VPP app is assigned/available to a license associated
   *         to the device's user or to the device.
   */
  public boolean isVppAppAssignedOnDevice(Device device, AppRevision appRevision, Customer customer) {

    // String.valueOf turns a null id into the text "null", which is not blank, so this check does
    // not catch a null result.
    String adamId = String.valueOf(IOSMDMTools.extractAppStoreIdFromLink(appRevision.getFileUrl()));
    if (StringUtils.isBlank(adamId)) {
      LOGGER.error("AppRevision does not have a file URL");
      return false;
    }

    String encryptedSToken = customer.getPropertyValue("apple.vpp.stoken");
    if (StringUtils.isBlank(encryptedSToken)) {
      LOGGER.error("SToken is empty or blank");
      return false;
    }

    // decryptSToken returns null on any failure, which the blank check below treats as "not
    // assigned".
    String decryptedSToken = decryptSToken(customer, encryptedSToken);
    if (StringUtils.isBlank(decryptedSToken)) {
      LOGGER.error("SToken decryption returned a blank value.");
      return false;
    }

    // Licenses are stored per s-token hash, so the query must use the same Base64 SHA-256 form
    // that hashSToken produces.
    String sTokenHash = hashSToken(decryptedSToken);
    if (StringUtils.isBlank(sTokenHash)) {
      LOGGER.error("Could not hash SToken");
      return false;
    }

    String clientUserIdStr = null;
    if (device.getUser() != null && device.getUser().getAppleVppUser() != null) {
      clientUserIdStr = device.getUser().getAppleVppUser().getClientUserIdStr();
    }

    // A missing serial number is only logged here; isDeviceAssignmentSupported then returns false,
    // so only the user lookup can match.
    String deviceSerialNumber = device.getPropertyValue("SerialNumber");
    if (StringUtils.isEmpty(deviceSerialNumber)) {
      LOGGER.warn("VPP device assignment will not work, there is no serialNumber for " + device);
    }

    return isLicenseAlreadyAssigned(device, adamId, sTokenHash, clientUserIdStr, deviceSerialNumber);
  }

  /**
   * Queries the database to check if the license is already assigned to either
   * a device or a user, depending on the given parameters.
   *
   * @param device
   * @param adamId
   * @param sTokenHash
   * @param clientUserIdStr
   * @param deviceSerialNumber
   * @return
   */
  protected boolean isLicenseAlreadyAssigned(Device device,
                  String adamId,
                  String sTokenHash,
                  String clientUserIdStr,
                  String deviceSerialNumber) {
    boolean alreadyAssigned = false;
    boolean deviceAssignmentSupported = isDeviceAssignmentSupported(device);
    // The user license is checked first, and the device lookup runs only if no user license was
    // found, so a user assignment takes precedence.
    if (StringUtils.isNotEmpty(clientUserIdStr)) {
      TypedQuery<Boolean> tq = em.createNamedQuery("Device.existsLicenseForAdamidAndUser", Boolean.class);
      tq.setParameter("sTokenHash", sTokenHash);
      tq.setParameter("adamId", adamId);
      tq.setParameter("clientUserIdStr", clientUserIdStr);
      alreadyAssigned = tq.getSingleResult();

      if (alreadyAssigned) {
        LOGGER.info("License for adamId= " + adamId + " already assigned to user of " + device);
      }
    }
    // The device query runs only when the OS version is 9 or higher and a serial number is
    // present, so it never binds an empty serial number.
    if (!alreadyAssigned && deviceAssignmentSupported) {
      TypedQuery<Boolean> tq = em.createNamedQuery("Device.existsLicenseForAdamidAndDevice", Boolean.class);
      tq.setParameter("sTokenHash", sTokenHash);
      tq.setParameter("adamId", adamId);
      tq.setParameter("serialNumber", deviceSerialNumber);
      alreadyAssigned = tq.getSingleResult();

      if (alreadyAssigned) {
        LOGGER.info("License for adamId= " + adamId + " already assigned to " + device);
      }
    }
    return alreadyAssigned;
  }

  /**
   * @param device
   * @return whether the given device provides an os version that supports VPP device assignment
   *         and a serial number
   */
  protected boolean isDeviceAssignmentSupported(Device device) {
    boolean returnValue = false;
    // Spaces are removed before parsing, so a version like "10. 3" compares as "10.3"; a null OS
    // or version throws here.
    DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOs().getVersion()
                    .replaceAll(" ", ""));
    // Version comparison follows Maven artifact ordering, so "9", "9.0" and "10.3.1" all pass
    // while "8.4" fails.
    DefaultArtifactVersion minVersion = new DefaultArtifactVersion("9");

    if (actualVersion.compareTo(minVersion) >= 0) {
      returnValue = true;
      returnValue &= StringUtils.isNotEmpty(device.getPropertyValue("SerialNumber"));
    } else {
      LOGGER.warn("Unsupported OS version for VPP of " + device);
    }
    return returnValue;
  }

  /**
   * @param  customer key for decrypting s-token
   * @param  encryptedSToken the s-token to be decrypted
   * @return the decrypted s-token or <code>null<code> in case
   *         of errors
   */
  protected String decryptSToken(Customer customer, String encryptedSToken) {
    // Starts as an empty array so the finally block always has something to clear, even if key
    // generation throws.
    byte[] aesKey = new byte[0];
    try {
      aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
      return new String(AES.decodeAndDecrypt(encryptedSToken, aesKey), StandardCharsets.UTF_8);
    } catch (Exception e) {
      LOGGER.error("Could not decrypt stoken", e);
    } finally {
      // The customer key is wiped on both success and failure so it does not stay in memory after
      // decryption.
      CommonUtilities.clearByteArrays(aesKey);
    }
    return null;
  }

  /**
   * @param decryptedSToken the s-token to be hashed
   * @return the Base64 encoded SHA-256 hash
   */
  protected String hashSToken(String decryptedSToken) {
    // DigestUtils hashes the UTF-8 bytes of the token, and the 32-byte digest becomes a
    // 44-character Base64 string.
    return Base64.encodeBase64String(DigestUtils.sha256(decryptedSToken));
  }

  /**
   * Retrieves the licenses with a non empty device serial number which belong
   * to the given adamId.
   *
   * @param adamId
   * @return a possibly empty list of licenses
   */
  public List<VppLicense> listVppLicensesWithAdamId(String adamId) {
    return appleVppService.getLicensesOfAppWithDeviceSerialNumberNotEmpty(adamId);
  }

}
