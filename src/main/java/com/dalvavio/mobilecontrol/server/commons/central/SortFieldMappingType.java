/*
 * Names the sort fields that SortFieldMapping can attach to a field.
 */
package com.dalvavio.mobilecontrol.server.commons.central;

public enum SortFieldMappingType {
  CLOUD_ID,
  NAME,
  EMAIL,
  EXCHANGE_LOGIN,
  FROM_EXTERNAL_DIRECTORY,
  UPDATED_AT,
  LOGIN_NAME,
  FIRST_NAME,
  LAST_NAME,
  PERMISSION
}
