package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import org.jboss.logging.Logger;

/**
 * This utility class provides methods to work with PLists.
 *
 */
public class PListUtils {

  private static final Logger LOGGER = Logger.getLogger(PListUtils.class);

  private PListUtils() {

  }

  /**
   * Checks if byte data is a valid plist (format) and contains a dictionary on root level.
   * @param data Byte data representing a plist.
   * @return True, if the data contains a plist, otherwise false.
   */
  public static boolean isValidPlist(byte[] data) {
    try {
      byte[] unsignedData = SignatureTools.stripSignature(data);
      final NSObject content = PropertyListParser.parse(unsignedData);
      if (content instanceof NSDictionary) {
        return true;
      } else {
        LOGGER.error("no dictionary on root level");
        return false;
      }
    } catch (Exception e) {
      LOGGER.error("could not read plist format", e);
      return false;
    }
  }

}
