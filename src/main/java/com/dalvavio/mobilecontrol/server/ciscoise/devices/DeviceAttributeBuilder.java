/*
 * Turns an internal device record into the attribute block of a lookup response, filling only the
 * attributes named in a filter list fixed at construction. The public entry point creates an empty
 * attribute object and runs one add step per attribute group. Each step checks the filter, then
 * reads the device's OS, properties or state and sets its field, and it can leave the field null
 * when a platform has no mapping. The filter list is the caller's array or, when that is null, a
 * default set that depends on the API version. Compliance is derived from the device's NAC state
 * and its violations, with English text from message resources.
 */
package com.dalvavio.mobilecontrol.server.ciscoise.devices;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetTools;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DeviceAttributeBuilder {

  /**
   * Names are matched exactly and case-sensitively by contains; an entry that no step checks is
   * simply never looked up.
   */
  List<String> attributeFilterList;

  public DeviceAttributeBuilder(String[] attributeFilters, String apiVersion) {
    List<String> tmpAttributeFilterList;
    // An empty array gives an empty filter, so every attribute stays null; only null selects the
    // defaults. Arrays.asList keeps the caller's array as the backing store.
    if (attributeFilters != null) {
      tmpAttributeFilterList = Arrays.asList(attributeFilters);
    } else {
      tmpAttributeFilterList = generateDefaultAttributeFilterList(apiVersion);
    }
    this.attributeFilterList = tmpAttributeFilterList;
  }

  public Attributes getAttributesForDevice(Device device) {
    Attributes attributes = new Attributes();

    // Each step writes a distinct field, so their order does not change the result.
    addComplianceAttribute(attributes, device);

    addDiskEncryptionAttribute(attributes, device);

    addImeiAttribute(attributes, device);

    addMeidAttribute(attributes, device);

    addJailBrokenAttribute(attributes, device);

    addManufacturerAttribute(attributes, device);

    addDeviceSpecificAttribute(attributes, device);

    addPinLockAttribute(attributes, device);

    addRegisterStatusAttribute(attributes, device);

    addSerialNumberAttributes(attributes, device);

    addUdidAttributes(attributes, device);

    return attributes;
  }

  protected void addComplianceAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("compliance")) {
      attributes.setCompliance(getComplianceForDevice(device));
    }
  }

  protected void addDiskEncryptionAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("disk_encryption_on")) {
      // Windows desktop shares the phone branch; other platforms leave the field null.
      if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {
        addDiskEncryptionForAppleDevice(attributes, device);
      } else if (device.getOs().isAndroidPlatform()) {
        addDiskEncryptionForAndroidDevice(attributes, device);
      } else if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {
        addDiskEncryptionForWinPhoneDevice(attributes, device);
      }
    }
  }

  /**
   * A missing property or one of the three encryption strings gives true, and any other value
   * gives false.
   */
  protected void addDiskEncryptionForAppleDevice(Attributes attributes, Device device) {
    final String HARDWARE_ENCRYPTION_CAPS_KEY = "HardwareEncryptionCaps";
    String encryptionStatus = device.getPropertyValue(HARDWARE_ENCRYPTION_CAPS_KEY);
    // The equals check is case-sensitive, so a value that differs only in case gives false.
    attributes.setDiskEncryptionOn(encryptionStatus == null || encryptionStatus.equals("File-level encryption")
        || encryptionStatus.equals("Block-level encryption")
        || encryptionStatus.equals("Block-level and file-level encryption"));
  }

  protected void addDiskEncryptionForAndroidDevice(Attributes attributes, Device device) {
    final String DEVICE_ADMIN_ENCRYPTION_STATUS_KEY = "Device admin encryption status";
    String encryptionStatus = device.getPropertyValue(DEVICE_ADMIN_ENCRYPTION_STATUS_KEY);
    // An absent property counts as encrypted; otherwise only the exact text Active counts.
    attributes.setDiskEncryptionOn(encryptionStatus == null || encryptionStatus.equals("Active"));
  }

  protected void addDiskEncryptionForWinPhoneDevice(Attributes attributes, Device device) {
    final String DEVICE_ENCRYPTION_STATUS_KEY = "Device encryption status";
    String encryptionStatus = device.getPropertyValue(DEVICE_ENCRYPTION_STATUS_KEY);
    // As on the other platforms, a missing property yields true; present values are judged by the
    // shared boolean parser.
    attributes.setDiskEncryptionOn(encryptionStatus == null || BooleanParser.isValueTrue(encryptionStatus));
  }

  protected void addImeiAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("imei")) {
      String imei = null;
      if (device.getOs().isAndroidPlatform()) {
        // Android keeps one combined property, so imei and meid get the same value there.
        imei = device.getPropertyValue("IMEI/MEID");
      } else {
        imei = device.getPropertyValue("IMEI");
      }
      // Missing values become an empty string, so once requested the field is never null.
      if (imei == null) {
        imei = "";
      }
      attributes.setImei(imei);
    }
  }

  protected void addMeidAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("meid")) {
      String meid = null;
      if (device.getOs().isAndroidPlatform()) {
        meid = device.getPropertyValue("IMEI/MEID");
      } else {
        meid = device.getPropertyValue("MEID");
      }
      if (meid == null) {
        meid = "";
      }
      attributes.setMeid(meid);
    }
  }

  protected void addJailBrokenAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("jail_broken")) {
      if (device.getOs().isWinPhonePlatform()) {
        // Explicitly null for Windows phones; Windows desktop falls through to the root status
        // property.
        attributes.setJailBroken(null);
      } else {
        final String ROOT_STATUS_KEY = "Root status";
        String rootStatus = device.getPropertyValue(ROOT_STATUS_KEY);
        // An absent root status means not jail broken. Any value other than the two rooted
        // strings, for example unknown, leaves the field unset.
        if (rootStatus == null) {
          attributes.setJailBroken(false);
        } else if (rootStatus.equals("rooted") || rootStatus.equals("maybe rooted")) {
          attributes.setJailBroken(true);
        }
      }
    }
  }

  protected void addManufacturerAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("manufacturer")) {
      // Other platforms leave the manufacturer null, and the Android and Windows values can also
      // be null when the property is absent.
      if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {
        attributes.setManufacturer("Apple");
      } else if (device.getOs().isAndroidPlatform()) {
        attributes.setManufacturer(device.getPropertyValue("build_manufacturer"));
      } else if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {
        attributes.setManufacturer(device.getPropertyValue("OEM"));
      }
    }
  }

  protected void addDeviceSpecificAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("model")) {
      attributes.setModel(device.getModelName());
    }
    if (attributeFilterList.contains("os_version")) {
      attributes.setOsVersion(device.getOs().getName());
    }
    if (attributeFilterList.contains("phone_number")) {
      String phoneNumber = device.getPhonenumber();
      // Null, empty and whitespace-only numbers all become an empty string.
      if (StringUtils.isNotBlank(phoneNumber)) {
        attributes.setPhoneNumber(phoneNumber);
      } else {
        attributes.setPhoneNumber("");
      }
    }
  }

  protected void addPinLockAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("pin_lock_on")) {
      // Android devices get no pin lock value, so the field stays null even when requested.
      if (!device.getOs().isAndroidPlatform()) {
        String codePresent = null;
        final String PASSCODE_PRESENT_KEY = "PasscodePresent";
        codePresent = device.getPropertyValue(PASSCODE_PRESENT_KEY);
        // Both an absent value and one not parsed as true give false.
        if (codePresent == null) {
          attributes.setPinLockOn(false);
        } else if (BooleanParser.isValueTrue(codePresent)) {
          attributes.setPinLockOn(true);
        } else {
          attributes.setPinLockOn(false);
        }
      }
    }
  }

  protected void addRegisterStatusAttribute(Attributes attributes, Device device) {
    if (attributeFilterList.contains("register_status")) {
      ManagedState managed = device.getManagedState();
      // Any other state, including null, gives false.
      attributes.setRegisterStatus(managed == ManagedState.managed);
    }
  }

  protected void addSerialNumberAttributes(Attributes attributes, Device device) {
    if (attributeFilterList.contains("serial_number")) {
      final String SERIAL_NUMBER_KEY = "serial_number";
      // Each platform family uses a different property key for the serial; unlike imei, a missing
      // one is left null.
      if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {
        attributes.setSerialNumber(device.getPropertyValue("SerialNumber"));
      } else if (device.getOs().isAndroidPlatform()) {
        attributes.setSerialNumber(device.getPropertyValue(SERIAL_NUMBER_KEY));
      } else if (device.getOs().isWinPhonePlatform() || device.getOs().isWinDesktopPlatform()) {
        attributes.setSerialNumber(device.getPropertyValue("serial number"));
      }
    }
  }

  protected void addUdidAttributes(Attributes attributes, Device device) {
    if (attributeFilterList.contains("udid")) {
      // Only iOS and macOS devices get a udid.
      if (device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform()) {
        final String UDID_KEY = "UDID";
        attributes.setUdid(device.getPropertyValue(UDID_KEY));
      }
    }
  }

  protected Compliance getComplianceForDevice(Device device) {
    Compliance compliance = new Compliance();
    // Messages are always resolved in English, whatever the caller's locale.
    MessageUtils msgUtils = new MessageUtils(Locale.ENGLISH.toLanguageTag());
    // Calling equals on the constant lets a null NAC state fall into the else branch without an
    // exception.
    if (NACState.ALLOWED_BY_ADMIN.equals(device.getNacState()) || NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState())) {
      compliance.setStatus(true);
      compliance.setFailureReason(null);
      compliance.setRemediation(null);
    } else {
      if (NACState.DENIED_BY_COMPLIANCE.equals(device.getNacState())) {
        compliance.setStatus(false);
        compliance.setRemediation(msgUtils.getLocalizedMessage("ciscoise_remediation_denied_by_compliance"));
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Builds a comma-separated list of display names for violations whose disallow-NAC action
        // equals the red or yellow health constant. For example, qualifying violations of two
        // types give Name1, Name2; if none qualify, the reason is an empty string, not null.
        for (ComplianceViolation violation : device.getComplianceViolations()) {
          // Violations with no disallow-NAC action are skipped before the comparison.
          if (violation.getActionDisallowNac() != null) {
            if (ComplianceCriteriaSetTools.REPORT_HEALTH_RED_INT == violation.getActionDisallowNac()
                || ComplianceCriteriaSetTools.REPORT_HEALTH_YELLOW_INT == violation.getActionDisallowNac()) {
              // The first flag keeps a separator from leading the list.
              if (!first) {
                sb.append(", ");
              }
              sb.append(msgUtils.mapCriteriaKeyToDisplayName(violation.getType()));
              first = false;
            }
          }
        }
        compliance.setFailureReason(sb.toString());
      } else {
        // DENIED_BY_ADMIN comes to here
        compliance.setStatus(false);
        compliance.setFailureReason(msgUtils.getLocalizedMessage("ciscoise_failure_reason_denied_by_admin"));
        compliance.setRemediation(msgUtils.getLocalizedMessage("ciscoise_remediation_denied_by_admin"));
      }
    }
    return compliance;
  }

  /**
   * The default list always has eleven names, and version 2 adds meid and udid for thirteen. Any
   * other value, including null, gets eleven, since equals is called on the literal.
   */
  private List<String> generateDefaultAttributeFilterList(String apiVersion) {
    List<String> defaultAttributeFilterList = new ArrayList<String>();
    defaultAttributeFilterList.add("register_status");
    defaultAttributeFilterList.add("compliance");
    defaultAttributeFilterList.add("disk_encryption_on");
    defaultAttributeFilterList.add("pin_lock_on");
    defaultAttributeFilterList.add("jail_broken");
    defaultAttributeFilterList.add("manufacturer");
    defaultAttributeFilterList.add("model");
    defaultAttributeFilterList.add("imei");
    defaultAttributeFilterList.add("serial_number");
    defaultAttributeFilterList.add("os_version");
    defaultAttributeFilterList.add("phone_number");
    if ("2".equals(apiVersion)) {
      defaultAttributeFilterList.add("meid");
      defaultAttributeFilterList.add("udid");
    }

    return defaultAttributeFilterList;
  }

}
