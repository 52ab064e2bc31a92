package com.dalvavio.mobilecontrol.server.adminui.util;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.model.SelectItem;

/**
 * Compares SelectItems which have a time zone as the label. E.g.:
 * (UTC-09:00)Hawaiian Standard Time (Pacific)
 */
class SelectItemTimeZoneComparator implements Comparator<SelectItem> {

  /**
   * Matches labels like "(UTC+01:00)Description".
   * (group1: UTC+/- , group2: hour, group3: minutes, group4: description)
   */
  public static final Pattern PATTERN = Pattern.compile("^\\(UTC(\\+|-)(\\d{2}):(\\d{2})\\)(.*)$");

  /**
   * Compares the two time zones. The time zones are ordered ascending by their UTC offset;
   * time zones with the same offset are ordered by their description.
   *
   * @param o1
   *     The first time zone.
   * @param o2
   *     The second time zone.
   * @return Returns an integer. If the first one is before the other one, the value is negative,
   * if it is after the other one, it is positive. If they are equal or a label does not match
   * the pattern, the result is 0.
   */
  @Override
  public int compare(final SelectItem o1, final SelectItem o2) {
    final String label1 = o1.getLabel();
    final Matcher matcher1 = PATTERN.matcher(label1);

    final String label2 = o2.getLabel();
    final Matcher matcher2 = PATTERN.matcher(label2);

    // Labels not matching the pattern compare as equal to anything, which can make sort order
    // inconsistent with mixed labels.
    if (matcher1.matches() && matcher2.matches()) {

      final String sign1 = matcher1.group(1);
      final String sign2 = matcher2.group(1);

      // Any positive offset sorts after any negative one, e.g. "+00:00" after "-01:00".
      if (sign1.equals("+") && sign2.equals("-")) {
        return 1;
      } else if (sign1.equals("-") && sign2.equals("+")) {
        return -1;
      } else {
        // Both signs are equal here, so only the first sign is needed.
        return compareTimeAndCountry(matcher1, matcher2, sign1);
      }
    } else {
      return 0;
    }
  }

  /**
   * Compares two time zones with the same sign. The time zones are ordered ascending by their
   * UTC offset; time zones with the same offset are ordered by their description.
   *
   * @param matcher1
   *     The matcher for the first time zone.
   * @param matcher2
   *     The matcher for the second time zone.
   * @param sign1
   *     The sign of the first time zone. (Used for following steps)
   * @return Returns an integer. If the first one is before the other one, the value is negative,
   * if it is after the other one, it is positive. If they are equal the result is 0.
   */
  private int compareTimeAndCountry(final Matcher matcher1, final Matcher matcher2, final String sign1) {
    // compare the hours
    boolean switchSign = true;
    final Integer timeHours1 = Integer.parseInt(matcher1.group(2));
    final Integer timeHours2 = Integer.parseInt(matcher2.group(2));
    // Two digit groups always parse, as the pattern allows only digits.
    int result = timeHours1.compareTo(timeHours2);

    if (result == 0) {
      // compare the minutes
      final Integer timeMinutes1 = Integer.parseInt(matcher1.group(3));
      final Integer timeMinutes2 = Integer.parseInt(matcher2.group(3));
      result = timeMinutes1.compareTo(timeMinutes2);

      if (result == 0) {
        // same time --> compare country names
        switchSign = false;
        final String countryName1 = matcher1.group(4);
        final String countryName2 = matcher2.group(4);
        result = countryName1.compareTo(countryName2);
      }
    }

    // For negative offsets a larger number means earlier, e.g. -09:00 sorts before -03:00, hence
    // the inversion.
    if ("-".equals(sign1) && switchSign) {
      result *= -1;
    }
    return result;
  }
}
