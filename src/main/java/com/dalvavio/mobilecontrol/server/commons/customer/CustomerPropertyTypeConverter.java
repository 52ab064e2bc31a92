/*
 * Auto-applied JPA converter between CustomerPropertyType and its database string; it implements
 * AttributeConverter without defining the conversion methods, so they come from
 * AbstractAttributeConverter, and this class only supplies the enum's constants, its class and the
 * fallback constant.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Converts the {@link CustomerPropertyType} to JPA string representation for DB.
 */
@Converter( autoApply = true )
public class CustomerPropertyTypeConverter
      extends AbstractAttributeConverter<CustomerPropertyType>
      implements AttributeConverter<CustomerPropertyType, String>
{

   /* (non-Javadoc)
    * @see com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter#getValues()
    */
   @Override
   public CustomerPropertyType[] getValues()
   {
      // values() returns every constant, so a new enum constant is picked up without changing this
      // method.
      return CustomerPropertyType.values();
   }

   /* (non-Javadoc)
    * @see com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter#getUnknown()
    */
   @Override
   public CustomerPropertyType getUnknown()
   {
      return CustomerPropertyType.unknown;
   }

   /* (non-Javadoc)
    * @see com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter#getEnumClass()
    */
   @Override
   public Class<CustomerPropertyType> getEnumClass()
   {
      return CustomerPropertyType.class;
   }

}
