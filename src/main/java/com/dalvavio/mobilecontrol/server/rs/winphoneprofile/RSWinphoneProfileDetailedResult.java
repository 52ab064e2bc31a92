/*
 * A detailed REST view of one Windows Phone profile: it adds audit dates and users, the
 * description and the property list to the fields filled by the RSWinphoneProfileResult base. The
 * entity constructor copies everything in one step and converts each ManagedObjectProperty into an
 * RSMoProperty with the same key and value. The no-argument constructor leaves every field null
 * for XML and JSON binding.
 */
package com.dalvavio.mobilecontrol.server.rs.winphoneprofile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.rs.RSMoProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Unknown JSON properties are skipped when this type is deserialized, instead of causing an error.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSWinphoneProfileDetailedResult extends RSWinphoneProfileResult
{
   @XmlElement(required = false,
               nillable = true)
   protected Date updateDate;

   /**
    * insertDate and description are declared required and non-nillable for XML binding, while the
    * update and user fields may be absent or nil.
    */
   @XmlElement(required = true,
               nillable = false)
   protected Date insertDate;

   @XmlElement(required = false,
               nillable = true)
   protected String updatedBy;

   @XmlElement(required = false,
               nillable = true)
   protected String insertedBy;

   @XmlElement(required = true,
               nillable = false)
   protected String description;

   @XmlElement(required = false,
               nillable = true)
   protected List<RSMoProperty> properties;

   /**
    * @param rcsMoWinphoneProfile
    * @param customerId
    */
   public RSWinphoneProfileDetailedResult(WindowsPhoneProfile rcsMoWinphoneProfile, Long customerId)
   {
      // The base constructor fills the shared summary fields from the same entity and customer id
      // before the detail fields are copied.
      super(rcsMoWinphoneProfile, customerId);
      this.updateDate = rcsMoWinphoneProfile.getUpdateDate();
      this.updatedBy = rcsMoWinphoneProfile.getUpdatedBy();
      this.insertDate = rcsMoWinphoneProfile.getInsertDate();
      this.description = rcsMoWinphoneProfile.getDescription();
      this.insertedBy = rcsMoWinphoneProfile.getInsertedBy();

      // This always leaves a non-null list, empty when the map is empty; the entity's property map
      // must not be null, which is why the bean sets an empty map on a new profile without
      // properties.
      this.setProperties(new ArrayList<RSMoProperty>());
      for(ManagedObjectProperty prop : rcsMoWinphoneProfile.getManagedObjectProperties().values())
      {
         RSMoProperty rsProp = new RSMoProperty();
         rsProp.setPropertyKey(prop.getPropertyKey());
         rsProp.setPropertyValue(prop.getValue());
         this.getProperties().add(rsProp);
      }
   }

   /**
    * Used for binding; all detail fields, properties included, stay null until they are set.
    */
   public RSWinphoneProfileDetailedResult()
   {
      super();
   }

   /**
    * @return the updateDate
    */
   public Date getUpdateDate()
   {
      return this.updateDate;
   }

   /**
    * @return the insertDate
    */
   public Date getInsertDate()
   {
      return this.insertDate;
   }

   /**
    * @return the updatedBy
    */
   public String getUpdatedBy()
   {
      return this.updatedBy;
   }

   /**
    * @return the insertedBy
    */
   public String getInsertedBy()
   {
      return this.insertedBy;
   }

   /**
    * @return the description
    */
   public String getDescription()
   {
      return this.description;
   }

   /**
    * @return the properties
    */
   public List<RSMoProperty> getProperties()
   {
      return this.properties;
   }

   /**
    * @param properties
    *           the properties to set
    */
   public void setProperties(List<RSMoProperty> properties)
   {
      this.properties = properties;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder();
      builder.append("RSWinphoneProfileDetailedResult [");
      // Null fields are left out, and description and properties are never printed; with only
      // insertDate set, the output is "RSWinphoneProfileDetailedResult [insertDate=..., ]",
      // keeping the trailing separator.
      if(this.updateDate != null)
      {
         builder.append("updateDate=");
         builder.append(this.updateDate);
         builder.append(", ");
      }
      if(this.insertDate != null)
      {
         builder.append("insertDate=");
         builder.append(this.insertDate);
         builder.append(", ");
      }
      if(this.updatedBy != null)
      {
         builder.append("updatedBy=");
         // User names are passed through AdditionalStringUtils before they are added, rather than
         // being appended as raw strings.
         builder.append(AdditionalStringUtils.obfuscate(this.updatedBy));
         builder.append(", ");
      }
      if(this.insertedBy != null)
      {
         builder.append("insertedBy=");
         builder.append(AdditionalStringUtils.obfuscate(this.insertedBy));
         builder.append(", ");
      }
      builder.append("]");
      return builder.toString();
   }
}
