/*
 * Customer view that wraps an existing Customer and adds per-platform device counts, an LDAP type
 * and an advanced-license flag. Each inherited accessor it overrides forwards to the wrapped
 * instance, so reads come from and writes go to that object rather than this one's inherited
 * state. The counts and flags are plain values set by the constructor or later setters; nothing
 * here computes them or keeps them in line with the wrapped customer.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import java.util.Date;
import java.util.Map;

/**
 * A Customer object with extended information like
 * the total number of managed devices for the customer.
 *
 */
public class ExtendedCustomer extends Customer
{
   private static final long serialVersionUID = -5855580309838861161L;

   /**
    * Target of every overridden Customer accessor; it is not null-checked, so a null passed to the
    * constructor fails with NullPointerException on the first delegated call.
    */
   private Customer original;

   /**
    * Snapshot counts passed in by the caller; nothing checks that the per-platform counts add up
    * to totalDevices.
    */
   private long totalDevices;
   private long androidCount;
   private long chromeOsCount;
   private long iosCount;
   private long macOsCount;
   private long winPhoneCount;
   private long winDesktopCount;

   private String ldapType;
   private boolean advanced;

   /**
    * Stores the wrapped customer by reference, so changes made to it directly are visible through
    * this object too.
    */
   public ExtendedCustomer( Customer original, long totalDevices, long androidCount, long chromeOsCount, long iosCount,
                            long macOsCount, long winPhoneCount, long winDesktopCount, String ldapType, boolean advanced )
   {
      this.original = original;
      this.totalDevices = totalDevices;
      this.androidCount = androidCount;
      this.chromeOsCount = chromeOsCount;
      this.iosCount = iosCount;
      this.macOsCount = macOsCount;
      this.winPhoneCount = winPhoneCount;
      this.winDesktopCount = winDesktopCount;
      this.ldapType = ldapType;
      this.advanced = advanced;
   }

   /**
    * Audit dates and names are read from the wrapped customer, not from the fields this object
    * inherits.
    */
   @Override
   public Date getUpdateDate()
   {
      return original.getUpdateDate();
   }

   @Override
   public Date getInsertDate()
   {
      return original.getInsertDate();
   }

   @Override
   public Long getCustomerId()
   {
      return original.getCustomerId();
   }

   @Override
   public Boolean getDisabled()
   {
      return original.getDisabled();
   }

   @Override
   public void setDisabled( Boolean disabled )
   {
      original.setDisabled( disabled );
   }

   /**
    * Inverse of the wrapped disabled flag; getDisabled returns a Boolean, so a null value throws
    * NullPointerException when unboxed for the negation.
    */
   public boolean isActive()
   {
      return !original.getDisabled();
   }

   @Override
   public String getExternalId()
   {
      return original.getExternalId();
   }

   @Override
   public void setExternalId( String externalId )
   {
      original.setExternalId( externalId );
   }

   @Override
   public String getName()
   {
      return original.getName();
   }

   @Override
   public void setName( String name )
   {
      original.setName( name );
   }

   @Override
   public String getDescription()
   {
      return original.getDescription();
   }

   @Override
   public void setDescription( String description )
   {
      original.setDescription( description );
   }

   /**
    * Both getter and setter forward to the wrapped customer, whose setter receives the map passed
    * to setCustomerProperties.
    */
   @Override
   public Map<String, CustomerProperty> getCustomerProperties()
   {
      return original.getCustomerProperties();
   }

   @Override
   public void setCustomerProperties( Map<String, CustomerProperty> customerProperties )
   {
      original.setCustomerProperties( customerProperties );
   }

   @Override
   public Date getValidUntil()
   {
      return original.getValidUntil();
   }

   @Override
   public void setValidUntil( Date validUntil )
   {
      original.setValidUntil( validUntil );
   }

   @Override
   public Long getSmcLicenses()
   {
      return original.getSmcLicenses();
   }

   @Override
   public void setSmcLicenses( Long smcLicenses )
   {
      original.setSmcLicenses( smcLicenses );
   }

   /**
    * Prints only the wrapped customer, so device counts, ldapType and advanced never appear in the
    * output.
    */
   @Override
   public String toString()
   {
      return original.toString();
   }

   /**
    * int overload beside setWinPhoneCount(long); both store the same field, the int value widening
    * to long, and a call with an int argument binds here.
    */
   public void setWinPhoneCount( int winPhoneCount )
   {
      this.winPhoneCount = winPhoneCount;
   }

   /**
    * Gibt an ob das Smcenter-Advanced-Paket lizenziert ist
    * @return true, wenn die lizenz aktiv ist, false wenn nicht
    */
   public boolean isAdvancedLicenseActive()
   {
      // Same result as isAdvanced; both read the advanced flag set at construction or via
      // setAdvanced.
      return isAdvanced();
   }

   public boolean isAdvanced()
   {
      return advanced;
   }

   public void setAdvanced( boolean advanced )
   {
      this.advanced = advanced;
   }

   public String getLdapType()
   {
      return ldapType;
   }

   public void setLdapType( String ldapType )
   {
      this.ldapType = ldapType;
   }

   public long getTotalDevices()
   {
      return totalDevices;
   }

   public void setTotalDevices( long totalDevices )
   {
      this.totalDevices = totalDevices;
   }

   public long getAndroidCount()
   {
      return androidCount;
   }

   public void setAndroidCount( long androidCount )
   {
      this.androidCount = androidCount;
   }

   public long getIosCount()
   {
      return iosCount;
   }

   public void setIosCount( long iosCount )
   {
      this.iosCount = iosCount;
   }

   public long getWinPhoneCount()
   {
      return winPhoneCount;
   }

   public void setWinPhoneCount( long winPhoneCount )
   {
      this.winPhoneCount = winPhoneCount;
   }

   public long getWinDesktopCount()
   {
      return winDesktopCount;
   }

   public void setWinDesktopCount( long winDesktopCount )
   {
      this.winDesktopCount = winDesktopCount;
   }

   public long getMacOsCount()
   {
      return macOsCount;
   }

   public void setMacOsCount( long macOsCount )
   {
      this.macOsCount = macOsCount;
   }

   /**
    * Audit setters also write through to the wrapped customer, so the getters above return what
    * was set here.
    */
   @Override
   public void setUpdateDate( Date updateDate )
   {
      this.original.setUpdateDate( updateDate );
   }

   @Override
   public void setInsertDate( Date insertDate )
   {
      this.original.setInsertDate( insertDate );
   }

   @Override
   public String getInsertedBy()
   {
      return this.original.getInsertedBy();
   }

   @Override
   public void setInsertedBy( String insertedby )
   {
      this.original.setInsertedBy( insertedby );
   }

   @Override
   public String getUpdatedBy()
   {
      return this.original.getUpdatedBy();
   }

   @Override
   public void setUpdatedBy( String updatedby )
   {
      this.original.setUpdatedBy( updatedby );
   }

   public long getChromeOsCount()
   {
      return chromeOsCount;
   }

   public void setChromeOsCount( long chromeOsCount )
   {
      this.chromeOsCount = chromeOsCount;
   }
}
