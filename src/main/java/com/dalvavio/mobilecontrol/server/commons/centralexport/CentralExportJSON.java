/*
 * Root object of a central export. It gathers per-kind lists of exported objects, optional system
 * settings, users, a feature code list, customer CA and RA keystore strings with their passwords,
 * and a map of resolved group names. Converter classes receive this object while building their
 * own entries, so what it already holds at conversion time affects their output. Jackson skips
 * unknown properties when reading it, so an export carrying extra fields still loads.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.device.CentralExportUserJSON;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportJSON
{
   /**
    * Has no initializer, so it is null until set; the same holds for featureCodes and
    * systemSettings, while the lists and the map below start empty.
    */
   private String                                    uniqueFlag;

   private List<String>                              featureCodes;

   /**
    * Starts as an empty LinkedList, so entries can be appended at once, and a missing array in
    * imported JSON leaves an empty list rather than null; calling the setter with null undoes
    * this.
    */
   private List<CentralExportDeviceGroupJSON>        deviceGroups           = new LinkedList<>();

   /**
    * One list per platform profile or policy kind, each with its own element type; Android and
    * Windows each also have a separate IoT policy list besides their profile list.
    */
   private List<CentralExportAndroidProfileJSON>     androidProfiles        = new LinkedList<>();
   private List<CentralExportAndroidIotPolicyJSON>   androidIotPolicies     = new LinkedList<>();
   private List<CentralExportIosProfileJSON>         iosProfiles            = new LinkedList<>();
   private List<CentralExportMacOsPolicyJSON>        macOsPolicies          = new LinkedList<>();
   private List<CentralExportWindesktopProfileJSON>  windesktopProfiles     = new LinkedList<>();
   private List<CentralExportWindowsPhoneProfileJSON> winphoneProfiles      = new LinkedList<>();
   private List<CentralExportWindowsIotPolicyJSON>   windowsIotPolicies     = new LinkedList<>();

   /**
    * Task bundles, apps, documents, compliance criteria sets and app groups are not split by
    * platform here; each kind sits in one mixed list.
    */
   private List<CentralExportTaskbundleJSON>         taskBundles            = new LinkedList<>();
   private List<CentralExportAppJSON>                apps                   = new LinkedList<>();
   private List<CentralExportManagedDocumentJSON>    documents              = new LinkedList<>();
   private List<CentralExportComplianceCriteriaSetJSON> complianceCriterias = new LinkedList<>();
   private List<CentralExportAppGroupJSON>           appGroups              = new LinkedList<>();
   /**
    * The only single object among the exported items; it stays null unless set.
    */
   private CentralExportSystemSettingsJSON           systemSettings;
   private List<CentralExportSspTextTemplateJSON>    sspTextTemplates       = new LinkedList<>();
   private List<CentralExportSspGroupConfigurationJSON> sspGroupConfigurations = new LinkedList<>();

   /**
    * Declared without an initializer but given an empty LinkedList by the constructor, which
    * leaves it in the same non-null starting state as the other lists.
    */
   private List<CentralExportUserJSON>               users; 

   // Customer CA importieren
   private String                                    customerCaPw;
   /**
    * The keystore and password values are held as plain strings; since each has a public getter
    * and setter, Jackson's default bean mapping reads and writes them along with the other
    * properties.
    */
   private String                                    customerCaKeystore;
   private String                                    customerRaPw;
   private String                                    customerRaKeystore;

   /**
    * Starts as an empty HashMap, so gets and puts through getResolvedGroupNames need no null check
    * unless a setter call has replaced it with null.
    */
   private Map<String, String>                       resolvedGroupNames     = new HashMap<>();

   /**
    * This no-argument constructor is also what Jackson uses to create the object before filling
    * its properties.
    */
   public CentralExportJSON()
   {
      this.users = new LinkedList<>();
   }

   public String getUniqueFlag()
   {
      return uniqueFlag;
   }

   public void setUniqueFlag( String uniqueFlag )
   {
      this.uniqueFlag = uniqueFlag;
   }

   /**
    * Getters here return the stored list itself, so add calls on the result change this export.
    */
   public List<CentralExportAndroidProfileJSON> getAndroidProfiles()
   {
      return androidProfiles;
   }

   /**
    * Setters replace the list reference outright; after passing null the getter returns null, and
    * any caller iterating the list must allow for that.
    */
   public void setAndroidProfiles( List<CentralExportAndroidProfileJSON> androidProfiles )
   {
      this.androidProfiles = androidProfiles;
   }

   public List<CentralExportAndroidIotPolicyJSON> getAndroidIotPolicies()
   {
      return androidIotPolicies;
   }

   public void setAndroidIotPolicies( List<CentralExportAndroidIotPolicyJSON> androidIotPolicies )
   {
      this.androidIotPolicies = androidIotPolicies;
   }

   public List<CentralExportIosProfileJSON> getIosProfiles()
   {
      return iosProfiles;
   }

   public void setIosProfiles( List<CentralExportIosProfileJSON> iosProfiles )
   {
      this.iosProfiles = iosProfiles;
   }

   public List<CentralExportMacOsPolicyJSON> getMacOsPolicies()
   {
      return macOsPolicies;
   }

   public void setMacOsPolicies( List<CentralExportMacOsPolicyJSON> macOsPolicies )
   {
      this.macOsPolicies = macOsPolicies;
   }

   public List<CentralExportWindesktopProfileJSON> getWindesktopProfiles()
   {
      return windesktopProfiles;
   }

   public void setWindesktopProfiles( List<CentralExportWindesktopProfileJSON> windesktopProfiles )
   {
      this.windesktopProfiles = windesktopProfiles;
   }

   public List<CentralExportWindowsPhoneProfileJSON> getWinphoneProfiles()
   {
      return winphoneProfiles;
   }

   public void setWinphoneProfiles( List<CentralExportWindowsPhoneProfileJSON> winphoneProfiles )
   {
      this.winphoneProfiles = winphoneProfiles;
   }

   public List<CentralExportWindowsIotPolicyJSON> getWindowsIotPolicies()
   {
      return windowsIotPolicies;
   }

   public void setWindowsIotPolicies( List<CentralExportWindowsIotPolicyJSON> windowsIotPolicies )
   {
      this.windowsIotPolicies = windowsIotPolicies;
   }

   public List<CentralExportAppGroupJSON> getAppGroups()
   {
      return appGroups;
   }

   public void setAppGroups( List<CentralExportAppGroupJSON> appGroups )
   {
      this.appGroups = appGroups;
   }

   public CentralExportSystemSettingsJSON getSystemSettings()
   {
      return systemSettings;
   }

   public void setSystemSettings( CentralExportSystemSettingsJSON systemSettings )
   {
      this.systemSettings = systemSettings;
   }

   public List<CentralExportTaskbundleJSON> getTaskBundles()
   {
      return taskBundles;
   }

   public void setTaskBundles( List<CentralExportTaskbundleJSON> taskBundles )
   {
      this.taskBundles = taskBundles;
   }

   public List<CentralExportComplianceCriteriaSetJSON> getComplianceCriterias()
   {
      return complianceCriterias;
   }

   public void setComplianceCriterias( List<CentralExportComplianceCriteriaSetJSON> complianceCriterias )
   {
      this.complianceCriterias = complianceCriterias;
   }

   /**
    * CentralExportManagedDocumentJSON.fromEntity streams this list to find the entry whose
    * sourceId matches a document's device group id and takes its UUID, so device groups must be in
    * this list before documents are converted or their assignments are dropped.
    */
   public List<CentralExportDeviceGroupJSON> getDeviceGroups()
   {
      return deviceGroups;
   }

   public void setDeviceGroups( List<CentralExportDeviceGroupJSON> deviceGroups )
   {
      this.deviceGroups = deviceGroups;
   }

   public List<CentralExportAppJSON> getApps()
   {
      return apps;
   }

   public void setApps( List<CentralExportAppJSON> apps )
   {
      this.apps = apps;
   }

   public List<CentralExportManagedDocumentJSON> getDocuments()
   {
      return documents;
   }

   public void setDocuments( List<CentralExportManagedDocumentJSON> documents )
   {
      this.documents = documents;
   }

   public List<CentralExportSspTextTemplateJSON> getSspTextTemplates()
   {
      return sspTextTemplates;
   }

   public void setSspTextTemplates( List<CentralExportSspTextTemplateJSON> sspTextTemplates )
   {
      this.sspTextTemplates = sspTextTemplates;
   }


   public List<CentralExportSspGroupConfigurationJSON> getSspGroupConfigurations()
   {
      return sspGroupConfigurations;
   }

   public void setSspGroupConfigurations( List<CentralExportSspGroupConfigurationJSON> sspGroupConfigurations )
   {
      this.sspGroupConfigurations = sspGroupConfigurations;
   }
   
   public Map<String,String> getResolvedGroupNames()
   {
      return resolvedGroupNames;
   }

   /**
    * Replaces the whole map; entries in the previous map are not carried over.
    */
   public void setResolvedGroupNames( Map<String,String> resolvedSspGroupNames )
   {
      this.resolvedGroupNames = resolvedSspGroupNames;
   }

   public List<String> getFeatureCodes()
   {
      return featureCodes;
   }

   public void setFeatureCodes( List<String> featureCodes )
   {
      this.featureCodes = featureCodes;
   }

   public List<CentralExportUserJSON> getUsers()
   {
      return users;
   }

   public void setUsers( List<CentralExportUserJSON> users )
   {
      this.users = users;
   }

   public String getCustomerCaPw()
   {
      return customerCaPw;
   }

   public void setCustomerCaPw( String customerCaPw )
   {
      this.customerCaPw = customerCaPw;
   }

   public String getCustomerCaKeystore()
   {
      return customerCaKeystore;
   }

   public void setCustomerCaKeystore( String customerCaKeystore )
   {
      this.customerCaKeystore = customerCaKeystore;
   }

   public String getCustomerRaPw()
   {
      return customerRaPw;
   }

   public void setCustomerRaPw( String customerRaPw )
   {
      this.customerRaPw = customerRaPw;
   }

   public String getCustomerRaKeystore()
   {
      return customerRaKeystore;
   }

   public void setCustomerRaKeystore( String customerRaKeystore )
   {
      this.customerRaKeystore = customerRaKeystore;
   }
}
