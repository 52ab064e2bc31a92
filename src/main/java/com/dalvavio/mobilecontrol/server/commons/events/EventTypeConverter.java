/*
 * JPA converter, applied automatically to every EventType entity attribute, that maps it to a
 * String column; the three overrides give the base class the constants, the UNKNOWN entry and the
 * enum class.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class EventTypeConverter
   extends AbstractAttributeConverter<EventType>
   implements AttributeConverter<EventType, String> {

   @Override
   public EventType[] getValues() {
      return EventType.values();
   }

   @Override
   public EventType getUnknown() {
      return EventType.UNKNOWN;
   }

   @Override
   public Class<EventType> getEnumClass() {
      return EventType.class;
   }
}
