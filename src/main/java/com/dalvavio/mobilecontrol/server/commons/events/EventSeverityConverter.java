/*
 * JPA converter, applied automatically to every EventSeverity entity attribute, that maps the enum
 * to a String column; the three overrides hand the base class the constants, the UNKNOWN constant
 * and the enum class.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class EventSeverityConverter
   extends AbstractAttributeConverter<EventSeverity>
   implements AttributeConverter<EventSeverity, String> {

   @Override
   public EventSeverity[] getValues() {
      return EventSeverity.values();
   }

   @Override
   public EventSeverity getUnknown() {
      return EventSeverity.UNKNOWN;
   }

   @Override
   public Class<EventSeverity> getEnumClass() {
      return EventSeverity.class;
   }
}
