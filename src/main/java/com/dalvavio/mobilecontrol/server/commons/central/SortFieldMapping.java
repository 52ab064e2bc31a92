/*
 * Marks a field with a SortFieldMappingType; runtime retention lets reflection read the mark while
 * the program runs.
 */
package com.dalvavio.mobilecontrol.server.commons.central;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SortFieldMapping {
  /**
   * maps the mc5 value to the transfer
   */
  SortFieldMappingType value();
}
