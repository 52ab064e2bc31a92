/*
 * Carries the outcome of an import preview as plain data: lists of names grouped by kind of object
 * and, for most kinds, by platform, plus one string-to-string map, one string and one device
 * count. It has no logic of its own. Whoever builds the preview fills it through the setters, and
 * a reader gets the values back through the getters. Each setter stores the reference it is given
 * and each getter returns that same reference, so a list the caller changes after setting it is
 * changed here too.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import java.util.List;
import java.util.Map;

public class CentralExportImportPreviewResultJSON
{
   /**
    * Like every list and the map in this class, this field has no initializer, so it reads as null
    * until its setter is called; a reader has to allow for null as well as for an empty list.
    */
   private List<String>             deviceGroupNames;

   /**
    * Policy names are split into five per-platform lists: Android, iOS, macOS, Windows Phone and
    * Windows desktop.
    */
   private List<String>             androidPolicyNames;
   private List<String>             iosPolicyNames;
   private List<String>             macOsPolicyNames;
   private List<String>             winPhonePolicyNames;
   private List<String>             winDesktopPolicyNames;

   /**
    * Task bundle names come in four lists, with no Windows Phone list, unlike the five-way split
    * used for policies, apps and app groups.
    */
   private List<String>             androidTaskbundleNames;
   private List<String>             iosTaskbundleNames;
   private List<String>             macOsTaskbundleNames;
   private List<String>             winDesktopTaskbundleNames;

   /**
    * App names follow the same five-platform split as the policy names, so a new platform needs a
    * field plus a getter and setter in each of these groups.
    */
   private List<String>             androidAppNames;
   private List<String>             iosAppNames;
   private List<String>             macOsAppNames;
   private List<String>             winPhoneAppNames;
   private List<String>             winDesktopAppNames;

   /**
    * Managed document names and compliance policy names are each held in a single list with no
    * platform split.
    */
   private List<String>             managedDocumentNames;

   private List<String>             compliancePolicyNames;

   /**
    * App group names use the five-platform split again.
    */
   private List<String>             androidAppGroupNames;
   private List<String>             iosAppGroupNames;
   private List<String>             macOsAppGroupNames;
   private List<String>             winPhoneAppGroupNames;
   private List<String>             winDesktopAppGroupNames;

   /**
    * These two text template lists are separated by kind of template, not by platform.
    */
   private List<String>             sspTextTemplatePostInstallNames;
   private List<String>             sspTextTemplateTermsOfUseNames;
   /**
    * Unlike the other collections this is a map from string to string; nothing in this class
    * constrains its keys or values, and it stays null until set.
    */
   private Map<String,String>       resolvedSspGroupNames;

   /**
    * A single string value, null until set.
    */
   private String                   apnsPushTopic;
   /**
    * A primitive int, so an unset count reads as 0 rather than null; a preview built without
    * calling the setter cannot be told apart from one that found zero devices.
    */
   private int                      managedDeviceCount;

   public List<String> getDeviceGroupNames()
   {
      return deviceGroupNames;
   }

   /**
    * Stores the caller's list itself without copying, so later edits by the caller show up in
    * getDeviceGroupNames.
    */
   public void setDeviceGroupNames( List<String> deviceGroupsNames )
   {
      this.deviceGroupNames = deviceGroupsNames;
   }

   public List<String> getAndroidPolicyNames()
   {
      return androidPolicyNames;
   }

   public void setAndroidPolicyNames( List<String> androidPolicyNames )
   {
      this.androidPolicyNames = androidPolicyNames;
   }

   public List<String> getIosPolicyNames()
   {
      return iosPolicyNames;
   }

   public void setIosPolicyNames( List<String> iosPolicyNames )
   {
      this.iosPolicyNames = iosPolicyNames;
   }

   public List<String> getMacOsPolicyNames()
   {
      return macOsPolicyNames;
   }

   public void setMacOsPolicyNames( List<String> macOsPolicyNames )
   {
      this.macOsPolicyNames = macOsPolicyNames;
   }

   public List<String> getWinPhonePolicyNames()
   {
      return winPhonePolicyNames;
   }

   public void setWinPhonePolicyNames( List<String> winPhonePolicyNames )
   {
      this.winPhonePolicyNames = winPhonePolicyNames;
   }

   public List<String> getWinDesktopPolicyNames()
   {
      return winDesktopPolicyNames;
   }

   public void setWinDesktopPolicyNames( List<String> winDesktopPolicyNames )
   {
      this.winDesktopPolicyNames = winDesktopPolicyNames;
   }

   public List<String> getAndroidTaskbundleNames()
   {
      return androidTaskbundleNames;
   }

   public void setAndroidTaskbundleNames( List<String> androidTaskbundleNames )
   {
      this.androidTaskbundleNames = androidTaskbundleNames;
   }

   public List<String> getIosTaskbundleNames()
   {
      return iosTaskbundleNames;
   }

   public void setIosTaskbundleNames( List<String> iosTaskbundleNames )
   {
      this.iosTaskbundleNames = iosTaskbundleNames;
   }

   public List<String> getMacOsTaskbundleNames()
   {
      return macOsTaskbundleNames;
   }

   public void setMacOsTaskbundleNames( List<String> macOsTaskbundleNames )
   {
      this.macOsTaskbundleNames = macOsTaskbundleNames;
   }

   public List<String> getWinDesktopTaskbundleNames()
   {
      return winDesktopTaskbundleNames;
   }

   public void setWinDesktopTaskbundleNames( List<String> winDesktopTaskbundleNames )
   {
      this.winDesktopTaskbundleNames = winDesktopTaskbundleNames;
   }

   public List<String> getAndroidAppNames()
   {
      return androidAppNames;
   }

   public void setAndroidAppNames( List<String> androidAppNames )
   {
      this.androidAppNames = androidAppNames;
   }

   public List<String> getIosAppNames()
   {
      return iosAppNames;
   }

   public void setIosAppNames( List<String> iosAppNames )
   {
      this.iosAppNames = iosAppNames;
   }

   public List<String> getMacOsAppNames()
   {
      return macOsAppNames;
   }

   public void setMacOsAppNames( List<String> macOsAppNames )
   {
      this.macOsAppNames = macOsAppNames;
   }

   public List<String> getWinPhoneAppNames()
   {
      return winPhoneAppNames;
   }

   public void setWinPhoneAppNames( List<String> winPhoneAppNames )
   {
      this.winPhoneAppNames = winPhoneAppNames;
   }

   public List<String> getWinDesktopAppNames()
   {
      return winDesktopAppNames;
   }

   public void setWinDesktopAppNames( List<String> winDesktopAppNames )
   {
      this.winDesktopAppNames = winDesktopAppNames;
   }

   public List<String> getManagedDocumentNames()
   {
      return managedDocumentNames;
   }

   public void setManagedDocumentNames( List<String> managedDocumentsNames )
   {
      this.managedDocumentNames = managedDocumentsNames;
   }

   public List<String> getCompliancePolicyNames()
   {
      return compliancePolicyNames;
   }

   public void setCompliancePolicyNames( List<String> compliancePolicyNames )
   {
      this.compliancePolicyNames = compliancePolicyNames;
   }

   public List<String> getAndroidAppGroupNames()
   {
      return androidAppGroupNames;
   }

   public void setAndroidAppGroupNames( List<String> androidAppGroupNames )
   {
      this.androidAppGroupNames = androidAppGroupNames;
   }

   public List<String> getIosAppGroupNames()
   {
      return iosAppGroupNames;
   }

   public void setIosAppGroupNames( List<String> iosAppGroupNames )
   {
      this.iosAppGroupNames = iosAppGroupNames;
   }

   public List<String> getMacOsAppGroupNames()
   {
      return macOsAppGroupNames;
   }

   public void setMacOsAppGroupNames( List<String> macOsAppGroupNames )
   {
      this.macOsAppGroupNames = macOsAppGroupNames;
   }

   public List<String> getWinPhoneAppGroupNames()
   {
      return winPhoneAppGroupNames;
   }

   public void setWinPhoneAppGroupNames( List<String> winPhoneAppGroupsNames )
   {
      this.winPhoneAppGroupNames = winPhoneAppGroupsNames;
   }

   public List<String> getWinDesktopAppGroupNames()
   {
      return winDesktopAppGroupNames;
   }

   public void setWinDesktopAppGroupNames( List<String> winDesktopAppGroupNames )
   {
      this.winDesktopAppGroupNames = winDesktopAppGroupNames;
   }

   public List<String> getSspTextTemplatePostInstallNames()
   {
      return sspTextTemplatePostInstallNames;
   }

   public void setSspTextTemplatePostInstallNames( List<String> sspTextTemplatePostInstallNames )
   {
      this.sspTextTemplatePostInstallNames = sspTextTemplatePostInstallNames;
   }

   public List<String> getSspTextTemplateTermsOfUseNames()
   {
      return sspTextTemplateTermsOfUseNames;
   }

   public void setSspTextTemplateTermsOfUseNames( List<String> sspTextTemplateTermsOfUseNames )
   {
      this.sspTextTemplateTermsOfUseNames = sspTextTemplateTermsOfUseNames;
   }

   /**
    * Returns the live map, so entries put through this getter change the preview's own state.
    */
   public Map<String,String> getResolvedSspGroupNames()
   {
      return resolvedSspGroupNames;
   }

   public void setResolvedSspGroupNames( Map<String,String> resolvedSspGroupNames )
   {
      this.resolvedSspGroupNames = resolvedSspGroupNames;
   }

   /**
    * Returns null until setApnsPushTopic is called with a value.
    */
   public String getApnsPushTopic()
   {
      return apnsPushTopic;
   }

   public void setApnsPushTopic( String apnsPushTopic )
   {
      this.apnsPushTopic = apnsPushTopic;
   }

   public int getManagedDeviceCount()
   {
      return managedDeviceCount;
   }

   /**
    * Accepts any int value, negatives included; no range check is made here.
    */
   public void setManagedDeviceCount( int managedDeviceCount )
   {
      this.managedDeviceCount = managedDeviceCount;
   }

}
