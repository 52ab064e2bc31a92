package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * The CustomerProperty class serves as additional properties of a customer that
 * are not present in all customers.
 * <br>
 * {@link #value} delivers a default way to store a value in db. If a value is
 * expected to be encrypted then this is expected to be an encrypted string but
 * can be used as required in all other cases.
 */
@Entity
@NamedQueries({
   // All queries bind positional-style names param1, param2, param3; callers must set exactly
   // those names, and the key-pattern queries pass the LIKE pattern through unchanged, so
   // wildcards must already be in the argument.
   @NamedQuery( name = CustomerProperty.NQ_SELECT_VALUE_BY_CUSTOMER_AND_KEY,
      query = "select this.value from CustomerProperty this where this.id.customerId=:param1 and this.id.propertyKey=:param2" ),
   @NamedQuery( name = CustomerProperty.NQ_SELECT_ALL_VALUE_BY_TYPE,
      query = "select this from CustomerProperty this where this.id.customerId=:param1 and this.type=:param2" ),
   @NamedQuery( name = CustomerProperty.NQ_SELECT_ALL_APPLE_VPP_STOKENHASHES,
      query = "SELECT prop.id.customerId, prop.value FROM "
         + "CustomerProperty prop WHERE prop.id.propertyKey='apple.vpp.stoken'" ),
   @NamedQuery( name = CustomerProperty.NQ_DELETE_BY_CUSTOMER_AND_PROPERTYKEY_LIKE,
      query = "delete from CustomerProperty this "
         + "where this.id.customerId=:param1 and this.id.propertyKey like :param2" ),
   @NamedQuery( name = CustomerProperty.NQ_SELECT_BY_CUSTOMER_AND_PROPERTYKEY_LIKE,
      query = "select this from CustomerProperty this "
         + "where this.id.customerId=:param1 and this.id.propertyKey like :param2" ),
   @NamedQuery( name = CustomerProperty.NQ_SELECT_ALL_BY_CUSTOMER_AND_PROPERTYKEYS,
      query = "select this from CustomerProperty this "
         + "where this.id.customerId=:param1 and this.id.propertyKey in :param2" ),
   @NamedQuery( name = CustomerProperty.NQ_SELECT_BY_CUSTOMER_AND_PROPERTYKEY,
      query = "select this from CustomerProperty this "
         + "where this.id.customerId=:param1 and this.id.propertyKey = :param2" ),
   @NamedQuery( name = CustomerProperty.NQ_COUNT_CUSTOMERS_WITH_SPECIFIC_PROPERTYKEY,
      query = "SELECT COUNT(prop.id.customerId) FROM CustomerProperty prop WHERE prop.id.propertyKey=:param1" ),
   @NamedQuery( name = CustomerProperty.NQ_DELETE_BY_CUSTOMER_ID,
      query = "DELETE FROM CustomerProperty cp WHERE cp.customer.customerId=:param1" ),
   @NamedQuery( name = CustomerProperty.NQ_DELETE_BY_CUSTOMER_AND_PROPERTYKEY,
      query = "DELETE FROM CustomerProperty cp WHERE cp.customer.customerId=:param1 AND cp.id.propertyKey=:param2" ),
   @NamedQuery( name = CustomerProperty.NQ_UPDATE_PROPERTY_KEY_FOR_CUSTOMER,
      query = "UPDATE CustomerProperty cp SET cp.id.propertyKey=:param3 WHERE cp.id.customerId=:param1 AND cp.id.propertyKey=:param2" )
})
@Table( name = "customerproperty" )
public class CustomerProperty extends Base implements Serializable, HasId<CustomerPropertyPK>
{
   // Changing this value breaks deserialization of instances serialized with the current one.
   private static final long serialVersionUID = -9117941147750440860L;

   /**
    * Named Query for a selecting right value for customer by key
    * {@code select this.value from CustomerProperty this where this.id.customerId=:param1
    * and this.id.propertyKey=:param2}.
    */
   public static final String NQ_SELECT_VALUE_BY_CUSTOMER_AND_KEY =
      "CustomerProperty.selectValueByCustomerAndKey";

   /**
    * Named Query for a selecting all entries for customer by type
    * {@code select this from CustomerProperty this where this.id.customerId=:param1
    * and this.type=:param2}.
    */
   public static final String NQ_SELECT_ALL_VALUE_BY_TYPE = "CustomerProperty.selectAllByType";

   /**
    * Named Query for a selecting all token hashes
    * {@code SELECT prop.id.customerId, prop.value FROM CustomerProperty prop
    * WHERE prop.id.propertyKey='apple.vpp.stoken'}.
    */
   public static final String NQ_SELECT_ALL_APPLE_VPP_STOKENHASHES =
      "CustomerProperty.select_all_apple_vpp_stokenhashes";

   /**
    * Named Query to remove customer properties by customerId and a propertyKeyPattern
    * {@code delete from CustomerProperty this where this.id.customerId=:param1 and this.id.propertyKey like :param2}.
    */
   public static final String NQ_DELETE_BY_CUSTOMER_AND_PROPERTYKEY_LIKE =
      "CustomerProperty.deleteByCustomerAndPropertyKeyLike";

   /**
    * Named Query for selecting a customerProperty by customerId and a propertyKeyPattern
    * {@code select this from CustomerProperty this where this.id.customerId=:param1 and this.id.propertyKey like :param2}.
    */
   public static final String NQ_SELECT_BY_CUSTOMER_AND_PROPERTYKEY_LIKE =
      "CustomerProperty.selectByCustomerAndPropertyKeyLike";

   /**
    * Named Query for selecting all customerProperty by customerId and propertyKeys (collection)
    * {@code select this from CustomerProperty this where this.id.customerId=:param1 and this.id.propertyKey in :param2}.
    */
   public static final String NQ_SELECT_ALL_BY_CUSTOMER_AND_PROPERTYKEYS =
      "CustomerProperty.selectAllByCustomerAndPropertyKeys";

   /**
    * Named Query for selecting customerProperty by customerId and propertyKey
    * {@code select this from CustomerProperty this where this.id.customerId=:param1 and this.id.propertyKey = :param2}.
    */
   public static final String NQ_SELECT_BY_CUSTOMER_AND_PROPERTYKEY =
      "CustomerProperty.select_by_customer_and_propertykey";

   /**
    * Named Query to count the number of customers with the same specific {@link #getPropertyKey()}
    */
   public static final String NQ_COUNT_CUSTOMERS_WITH_SPECIFIC_PROPERTYKEY =
      "CustomerProperty.count_customers_with_specific_property_key";

   /**
    * Named Query to delete all custom properties for the given customer.
    */
   public static final String NQ_DELETE_BY_CUSTOMER_ID = "CustomerProperty.delete_by_customer_id";

   /**
    * Named query to delete all custom properties with the given property key for the given customer.
    */
   public static final String NQ_DELETE_BY_CUSTOMER_AND_PROPERTYKEY =
      "CustomerProperty.delete_by_customer_and_propertykey";

   /**
    * Named query to update the property key of customer properties for the given customer.
    */
   public static final String NQ_UPDATE_PROPERTY_KEY_FOR_CUSTOMER =
      "CustomerProperty.updatePropertyKeyForCustomer";

   /**
    * Composite Id for {@link CustomerProperty}.
    */
   @EmbeddedId
   private CustomerPropertyPK id;

   /**
    * The value.
    */
   @Column( name = "value", nullable = true, length = 100000 )
   private String value;

   /**
    * The property type, see {@link CustomerPropertyType}.
    */
   @Column( name = "type" )
   private CustomerPropertyType type;

   /**
    * The customer.
    */
   @ManyToOne( fetch = FetchType.EAGER )
   @JoinColumn( name = "customerid", updatable = false )
   @MapsId( "customerId" )
   private Customer customer;

   /**
    * {@inheritDoc}
    */
   @Override
   public CustomerPropertyPK getId()
   {
      // May be null until setId or setPropertyKey has been called.
      return id;
   }

   /**
    * Sets the composite id.
    *
    * @param id the id
    */
   public void setId( CustomerPropertyPK id )
   {
      this.id = id;
   }

   /**
    * Gets the value.
    *
    * @return the value
    */
   public String getValue()
   {
      return value;
   }

   /**
    * Sets the value.
    *
    * @param value the value
    */
   public void setValue( String value )
   {
      this.value = value;
   }

   /**
    * Gets the customer
    * @return the customer
    */
   public Customer getCustomer()
   {
      return customer;
   }

   /**
    * Sets the customer for this property.
    * @param customer the customer
    */
   public void setCustomer( Customer customer )
   {
      this.customer = customer;
   }

   /**
    * Gets the property Key
    * @return the property Key
    */
   public String getPropertyKey()
   {
      // A property with no composite id yet has no key, so null is returned rather than throwing.
      if ( this.id == null )
      {
         return null;
      }

      return this.id.getPropertyKey();
   }

   /**
    * Sets the property Key
    * @param propertyKey the property Key
    */
   public void setPropertyKey( String propertyKey )
   {
      // Creates the composite id on demand so the key can be set before the customer part is
      // known; the customer part is later filled through the MapsId mapping on customer.
      if ( this.id == null )
      {
         this.id = new CustomerPropertyPK();
      }

      this.id.setPropertyKey( propertyKey );
   }


   /**
    * This method is called before {@link javax.persistence.EntityManager#remove(Object)} and
    * {@link javax.persistence.EntityManager#merge(Object)} is executed.
    */
   @PreRemove
   @PreUpdate
   public void preUpdateCustomerProperty()
   {
      // Requires customer to be set; a property without a customer fails here with a
      // NullPointerException on remove or update. The owning customer's last modifier is copied,
      // falling back to its creator when it was never updated.
      if ( this.customer.getUpdatedBy() != null )
      {
         this.updatedBy = this.customer.getUpdatedBy();
      }
      else
      {
         this.updatedBy = this.customer.getInsertedBy();
      }
   }

   /**
    * This method is called before {@link javax.persistence.EntityManager#persist(Object)} is executed.
    */
   @PrePersist
   public void prePersistCustomerProperty()
   {
      // Same rule as the update callback: insertedBy comes from the customer's updatedBy if
      // present, otherwise from its insertedBy, so customer must be non-null at persist time.
      if ( this.customer.getUpdatedBy() != null )
      {
         this.insertedBy = this.customer.getUpdatedBy();
      }
      else
      {
         this.insertedBy = this.customer.getInsertedBy();
      }
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      // Null fields are skipped; the value is printed as stored, which for encrypted properties is
      // the encrypted string.
      StringBuilder builder = new StringBuilder();
      builder.append( "CustomerProperty [" );

      if ( id != null )
      {
         builder.append( "id=" ).append( id );
         builder.append( ", " );
      }

      if ( value != null )
      {
         builder.append( "value=" ).append( this.value );
         builder.append( ", " );
      }

      builder.append( "tan=" ).append( tan );
      builder.append( ", " );

      if ( updateDate != null )
      {
         builder.append( "updateDate=" ).append( updateDate );
         builder.append( ", " );
      }

      if ( insertDate != null )
      {
         // No separator follows insertDate, so a following customerId is appended directly after
         // it.
         builder.append( "insertDate=" ).append( insertDate );
      }

      if ( customer != null )
      {
         builder.append( "customerId=" ).append( customer.getCustomerId() );
      }

      builder.append( "]" );
      return builder.toString();
   }

   public CustomerPropertyType getType()
   {
      return type;
   }

   public void setType( CustomerPropertyType type )
   {
      this.type = type;
   }
}
