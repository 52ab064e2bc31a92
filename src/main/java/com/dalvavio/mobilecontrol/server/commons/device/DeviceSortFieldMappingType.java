/*
 * These are the sort fields that DeviceSortFieldMapping can assign to an annotated field.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

public enum DeviceSortFieldMappingType {
    NAME,
    LAST_SEEN,
    COMPLIANT
}
