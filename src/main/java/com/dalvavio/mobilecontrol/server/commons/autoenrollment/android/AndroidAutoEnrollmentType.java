/*
 * Kinds of Android auto-enrollment stored per settings row, plus UNKNOWN.
 */
package com.dalvavio.mobilecontrol.server.commons.autoenrollment.android;

public enum AndroidAutoEnrollmentType
{
    KNOX_MOBILE_ENROLLMENT, ZERO_TOUCH, QR_CODE, UNKNOWN
}
