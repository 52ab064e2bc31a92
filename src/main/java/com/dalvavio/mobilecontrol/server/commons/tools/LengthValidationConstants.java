/*
 * Holds upper bounds on string lengths, compared with String.length() by callers such as
 * PropertyValidator, which falls back to MAX_DEFAULT_CLOB when a property key has no Size
 * annotation.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

/**
 * Contains maximum values for string lengths that should be validated
 */
public class LengthValidationConstants {

    public static final int MAX_DEFAULT_CLOB = 100_000;

    public static final int MAX_DEFAULT_CLOB_LARGE = 500_000;

    public static final int MAX_DEVICEPROPERTY_VALUE = 4000;

    public static final int MAX_DEVICE_SEND_MESSAGE = 500;

    public static final int MAX_CUSTOM_APP_TITLE = 100;

    public static final int MAX_SSP_TEXT = 100_000;

    public static final int MAX_AFW_APP_RESTRICTIONS_LENGTH = 2_000_000;

    private LengthValidationConstants() {}

}
