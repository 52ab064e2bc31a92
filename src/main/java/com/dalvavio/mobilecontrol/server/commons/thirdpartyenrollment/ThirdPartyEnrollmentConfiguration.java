/*
 * Persists a customer's third-party enrollment setup: a token stored as bytes, the provider type,
 * device ownership, a target device group, optional JSON extra data and a set of per-platform
 * enrollment packages. The packages form a child collection linked back to this entity. The add
 * methods insert into it or replace a match by platform and profile type, the find methods search
 * it, and removal relies on orphan removal to delete rows. getGSuiteAdditionalData turns the extra
 * data into a typed object for one provider type, and toString never prints the token bytes.
 */
package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jboss.logging.Logger;

/**
 * JPA-Entity, welche mit der Tabelle 'thirdpartyenrollmentconfiguration' innerhalb der Datenbank
 * korrespondiert. Diese Entität beinhaltet einen DeviceManager-Token um ein Gerät zu registrieren.
 */
@Table( name = "thirdpartyenrollmentconfiguration" )
@Entity
@NamedQueries( {
      // The two DELETE queries are bulk JPQL statements, so they skip the entity lifecycle. The
      // cascade and orphanRemoval declared on the packages set do not run for rows removed this
      // way.
      @NamedQuery( name = ThirdPartyEnrollmentConfiguration.NQ_LIST_ALL_FOR_CUSTOMER,
            query = "SELECT this FROM ThirdPartyEnrollmentConfiguration this WHERE this.customer.customerId=:customerId" ),
      @NamedQuery( name = ThirdPartyEnrollmentConfiguration.NQ_COUNT_ALL_BY_TYPE,
            query = "SELECT COUNT(this.thirdPartyEnrollmentConfigurationId) from ThirdPartyEnrollmentConfiguration this WHERE this.thirdPartyType=:type" ),
      @NamedQuery( name = ThirdPartyEnrollmentConfiguration.NQ_DELETE_BY_CUSTOMER_ID, 
            query = "DELETE FROM ThirdPartyEnrollmentConfiguration this WHERE this.customer.customerId=:customerId" ),
      @NamedQuery( name = ThirdPartyEnrollmentConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST,
            query = "DELETE FROM ThirdPartyEnrollmentConfiguration this WHERE this.customer.customerId IN :idList" )
})
public class ThirdPartyEnrollmentConfiguration extends Base implements HasId, HasOwner {
   private static final long serialVersionUID = -6400806189035131804L;

   // Used only by getGSuiteAdditionalData to report parse failures.
   private static final Logger LOGGER = Logger.getLogger( ThirdPartyEnrollmentConfiguration.class );
   
   // The query-name constants are referenced by the @NamedQuery annotations above, so a rename
   // must keep both in step.
   public static final String NQ_LIST_ALL_FOR_CUSTOMER = "ThirdPartyEnrollmentConfiguration.NQ_LIST_ALL_FOR_CUSTOMER";

   public static final String NQ_COUNT_ALL_BY_TYPE = "ThirdPartyEnrollmentConfiguration.NQ_COUNT_ALL_BY_TYPE";

   public static final String NQ_DELETE_BY_CUSTOMER_ID = "ThirdPartyEnrollmentConfiguration.NQ_DELETE_BY_CUSTOMER_ID";
   
   public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "ThirdPartyEnrollmentConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST";
   
   @Id
   @GeneratedValue( strategy = GenerationType.IDENTITY )
   @Column( name = "thirdpartyenrollmentconfigurationid" )
   protected Long thirdPartyEnrollmentConfigurationId;

   // Required and loaded eagerly. Because updatable=false, calling setCustomer on an entity that
   // is already persisted does not change the stored column.
   @ManyToOne( fetch = FetchType.EAGER )
   @JoinColumn( name = "customerid", nullable = false, insertable = true, updatable = false )
   protected Customer customer;

   // Raw token bytes, loaded eagerly with the row. toString prints a placeholder instead of these
   // bytes.
   @Lob
   @Basic( fetch = FetchType.EAGER )
   @Column( name = "token" )
   protected byte[] token;

   @Column( name = "thirdpartytype", nullable = false )
   protected ThirdPartyType thirdPartyType;

   @Column( name = "ownership", nullable = false )
   protected DeviceOwner ownership;

   // Required, but unlike customer it can be changed after insert.
   @ManyToOne( fetch = FetchType.EAGER )
   @JoinColumn( name = "devicegroupid", nullable = false )
   protected DeviceGroup deviceGroup;

   // The package side owns the foreign key (mappedBy), so every package needs its back-reference
   // set, which the add methods do. Cascade ALL saves new packages together with this entity.
   // orphanRemoval deletes a package row once it leaves this set.
   @OneToMany( mappedBy = "thirdPartyEnrollmentConfiguration", fetch = FetchType.EAGER, orphanRemoval = true, cascade = {
         CascadeType.ALL} )
   protected Set<ThirdPartyEnrollmentPackage> thirdPartyEnrollmentPackages;

   // Optional JSON text, read by getGSuiteAdditionalData only when the type is
   // GSUITE_CHROME_SECURITY.
   @Column( name = "additionaldata", nullable = true )
   protected String additionalData;

   /**
    * @see com.dalvavio.mobilecontrol.server.commons.customer.HasOwner#getCustomer()
    */
   @Override
   public Customer getCustomer() {
      return customer;
   }

   /**
    * @see com.dalvavio.mobilecontrol.server.commons.jpa.HasId#getId()
    */
   @Override
   public Object getId() {
      // Returns the boxed Long, which stays null until the first insert assigns the IDENTITY
      // value.
      return thirdPartyEnrollmentConfigurationId;
   }

   public Long getThirdPartyEnrollmentConfigurationId() {
      return thirdPartyEnrollmentConfigurationId;
   }

   public void setThirdPartyEnrollmentConfigurationId( Long thirdPartyEnrollmentConfigurationId ) {
      this.thirdPartyEnrollmentConfigurationId = thirdPartyEnrollmentConfigurationId;
   }

   public byte[] getToken() {
      return token;
   }

   public void setToken( byte[] token ) {
      this.token = token;
   }

   public ThirdPartyType getThirdPartyType() {
      return thirdPartyType;
   }

   public void setThirdPartyType( ThirdPartyType thirdPartyType ) {
      this.thirdPartyType = thirdPartyType;
   }

   public DeviceOwner getOwnership() {
      return ownership;
   }

   public void setOwnership( DeviceOwner ownership ) {
      this.ownership = ownership;
   }

   public DeviceGroup getDeviceGroup() {
      return deviceGroup;
   }

   public void setDeviceGroup( DeviceGroup deviceGroup ) {
      this.deviceGroup = deviceGroup;
   }

   public Set<ThirdPartyEnrollmentPackage> getThirdPartyEnrollmentPackages() {
      return thirdPartyEnrollmentPackages;
   }

   public void setThirdPartyEnrollmentPackages(
         Set<ThirdPartyEnrollmentPackage> thirdPartyEnrollmentPackages ) {
      this.thirdPartyEnrollmentPackages = thirdPartyEnrollmentPackages;
   }

   public void setCustomer( Customer customer ) {
      this.customer = customer;
   }

   public String getAdditionalData() {
      return additionalData;
   }

   public void setAdditionalData( String additionalData ) {
      this.additionalData = additionalData;
   }

   // Does nothing when the set or the argument is null. Finding the element depends on the
   // package's equals and hashCode, and after a flush orphan removal deletes the removed row.
   @Transient
   public void removeThirdPartyEnrollmentPackage(
         ThirdPartyEnrollmentPackage toBeRemoved ) {
      if( thirdPartyEnrollmentPackages == null || toBeRemoved == null ) {
         return;
      }
      thirdPartyEnrollmentPackages.remove( toBeRemoved );
   }

   // Returns the first Android package whose profile has the given type, or null. Android
   // packages that do not hold an AndroidProfile are skipped. A null type throws
   // only when an Android profile package exists.
   @Transient
   public ThirdPartyEnrollmentPackage findThirdPartyEnrollmentPackage( final AndroidProfileType type ) {
      if( thirdPartyEnrollmentPackages == null ) {
         return null;
      }
      return thirdPartyEnrollmentPackages.stream().filter(
            pkg -> OsPlatform.android.equals( pkg.getPlatform() ) )
            .filter( pkg -> pkg.getEnrollmentPackage() instanceof AndroidProfile )
            .filter( pkg -> type.equals( ( (AndroidProfile) pkg.getEnrollmentPackage() ).getAndroidProfileType() ) ).findFirst().orElse( null );
   }

   // Returns the first iOS package whose IosProfile has the given type, or null when the set is
   // null or nothing matches. The enrollment package of every iOS package is cast to IosProfile.
   @Transient
   public ThirdPartyEnrollmentPackage findThirdPartyEnrollmentPackage( final IosProfileType type ) {
      if( thirdPartyEnrollmentPackages == null ) {
         return null;
      }
      return thirdPartyEnrollmentPackages.stream().filter(
            pkg -> OsPlatform.ios.equals( pkg.getPlatform() ) )
            .filter( pkg -> type.equals( ( (IosProfile) pkg.getEnrollmentPackage() ).getIosProfileType() ) ).findFirst().orElse( null );
   }

   // Works like the iOS variant, but for Chrome packages, casting each one's enrollment package to
   // ChromePolicy and comparing the policy type.
   @Transient
   public ThirdPartyEnrollmentPackage findThirdPartyEnrollmentPackage( final ChromePolicyType type ) {
      if( thirdPartyEnrollmentPackages == null ) {
         return null;
      }
      return thirdPartyEnrollmentPackages.stream().filter(
            pkg -> OsPlatform.chrome.equals( pkg.getPlatform() ) )
            .filter( pkg -> type.equals( ( (ChromePolicy) pkg.getEnrollmentPackage() ).getChromePolicyType() ) ).findFirst().orElse( null );
   }

   // Matches on platform alone and accepts any kind of enrollment package. When several packages
   // share a platform, the HashSet iteration order decides which one is returned, not the order
   // they were added.
   @Transient
   public ThirdPartyEnrollmentPackage findThirdPartyEnrollmentPackage( final OsPlatform platform ) {
      if( thirdPartyEnrollmentPackages == null ) {
         return null;
      }
      return thirdPartyEnrollmentPackages.stream().filter( tpep -> platform.equals( tpep.getPlatform() ) ).findFirst().orElse( null );
   }

   // Creates the set on first use, then reuses the Android package whose profile has the same
   // type, or starts a new one. For example, with a type-X package holding profile A, adding
   // profile B of type X replaces A in that same package, while a profile of type Y adds a second
   // package.
   @Transient
   public void addThirdPartyEnrollmentPackage( final AndroidProfile managedObject ) {
      if( thirdPartyEnrollmentPackages == null ) {
         thirdPartyEnrollmentPackages = new HashSet<>();
      }

      ThirdPartyEnrollmentPackage found = thirdPartyEnrollmentPackages.stream()
            .filter( pkg -> managedObject.getOsPlatform().equals( pkg.getPlatform() ) )
            .filter( pkg -> pkg.getEnrollmentPackage() instanceof AndroidProfile )
            .filter( pkg -> managedObject.getAndroidProfileType().equals( ( (AndroidProfile) pkg.getEnrollmentPackage() ).getAndroidProfileType() ) )
            .findFirst().orElse( new ThirdPartyEnrollmentPackage() );

      // The back-reference must be set, because the package side owns the join column.
      found.setThirdPartyEnrollmentConfiguration( this );
      found.setPlatform( managedObject.getOsPlatform() );
      found.setEnrollmentPackage( managedObject );

      // When the package came from the set, this add is a no-op; otherwise it puts the new package
      // into the set.
      thirdPartyEnrollmentPackages.add( found );
   }

   // Same insert-or-replace as the Android overload, keyed on platform and iOS profile type.
   @Transient
   public void addThirdPartyEnrollmentPackage( final IosProfile managedObject ) {
      if( thirdPartyEnrollmentPackages == null ) {
         thirdPartyEnrollmentPackages = new HashSet<>();
      }

      ThirdPartyEnrollmentPackage found = thirdPartyEnrollmentPackages.stream()
            .filter( pkg -> managedObject.getOsPlatform().equals( pkg.getPlatform() ) )
            .filter( pkg -> managedObject.getIosProfileType().equals( ( (IosProfile) pkg.getEnrollmentPackage() ).getIosProfileType() ) )
            .findFirst().orElse( new ThirdPartyEnrollmentPackage() );

      found.setThirdPartyEnrollmentConfiguration( this );
      found.setPlatform( managedObject.getOsPlatform() );
      found.setEnrollmentPackage( managedObject );

      thirdPartyEnrollmentPackages.add( found );
   }

   // Same insert-or-replace as the Android overload, keyed on platform and Chrome policy type.
   @Transient
   public void addThirdPartyEnrollmentPackage( final ChromePolicy managedObject ) {
      if( thirdPartyEnrollmentPackages == null ) {
         thirdPartyEnrollmentPackages = new HashSet<>();
      }

      ThirdPartyEnrollmentPackage found = thirdPartyEnrollmentPackages.stream()
            .filter( pkg -> managedObject.getOsPlatform().equals( pkg.getPlatform() ) )
            .filter( pkg -> managedObject.getChromePolicyType().equals( ( (ChromePolicy) pkg.getEnrollmentPackage() ).getChromePolicyType() ) )
            .findFirst().orElse( new ThirdPartyEnrollmentPackage() );

      found.setThirdPartyEnrollmentConfiguration( this );
      found.setPlatform( managedObject.getOsPlatform() );
      found.setEnrollmentPackage( managedObject );

      thirdPartyEnrollmentPackages.add( found );
   }

   // Matches on platform alone, so a task bundle replaces the enrollment package of any package
   // that shares its platform, including one that holds a profile.
   @Transient
   public void addThirdPartyEnrollmentPackage( final TaskBundle managedObject ) {
      if( thirdPartyEnrollmentPackages == null ) {
         thirdPartyEnrollmentPackages = new HashSet<>();
      }

      ThirdPartyEnrollmentPackage found = thirdPartyEnrollmentPackages.stream()
            .filter( tpep -> managedObject.getPlatform().equals( tpep.getPlatform() ) ).findFirst().orElse( new ThirdPartyEnrollmentPackage() );

      found.setThirdPartyEnrollmentConfiguration( this );
      found.setPlatform( managedObject.getOsPlatform() );

      found.setEnrollmentPackage( managedObject );

      thirdPartyEnrollmentPackages.add( found );
   }

   // Parses the JSON again on every call, so changes to the returned object are not written back
   // to additionalData. A wrong type, missing data and malformed JSON all return null. Malformed
   // JSON also logs its message at error level and the stack trace at debug level.
   @Transient
   public ThirdPartyEnrollmentGSuiteAdditionalDataJson getGSuiteAdditionalData() {
      if( ThirdPartyType.GSUITE_CHROME_SECURITY.equals( thirdPartyType ) && additionalData != null ) {
         try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( additionalData,
                  ThirdPartyEnrollmentGSuiteAdditionalDataJson.class );
         } catch( JsonProcessingException e ) {
            LOGGER.error( String.format( "%s: %s", "Could not parse additional data for GSuite third party config", e.getMessage() ) );
            LOGGER.debug( "Stacktrace of caught error", e );
            return null;
         }
      }
      return null;
   }

   // Writes only the non-null fields, each followed by ", ", except additionalData, which comes
   // last. So a row with only a type prints as "ThirdPartyEnrollmentConfiguration
   // [thirdPartyType=X, ]". Customer, device group and packages print through their own toString.
   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append( "ThirdPartyEnrollmentConfiguration [" );
      if( thirdPartyEnrollmentConfigurationId != null ) {
         builder.append( "thirdPartyEnrollmentConfigurationId=" );
         builder.append( thirdPartyEnrollmentConfigurationId );
         builder.append( ", " );
      }
      if( customer != null ) {
         builder.append( "customer=" );
         builder.append( customer );
         builder.append( ", " );
      }
      if( token != null ) {
         builder.append( "token=<ENCRYPTED>" );
         builder.append( ", " );
      }
      if( thirdPartyType != null ) {
         builder.append( "thirdPartyType=" );
         builder.append( thirdPartyType );
         builder.append( ", " );
      }
      if( ownership != null ) {
         builder.append( "ownership=" );
         builder.append( ownership );
         builder.append( ", " );
      }
      if( deviceGroup != null ) {
         builder.append( "deviceGroup=" );
         builder.append( deviceGroup );
         builder.append( ", " );
      }
      if( thirdPartyEnrollmentPackages != null ) {
         builder.append( "thirdPartyEnrollmentPackages=" );
         builder.append( thirdPartyEnrollmentPackages );
         builder.append( ", " );
      }
      if( additionalData != null ) {
         builder.append( "additionalData=" );
         builder.append( additionalData );
      }
      builder.append( "]" );
      return builder.toString();
   }
}
