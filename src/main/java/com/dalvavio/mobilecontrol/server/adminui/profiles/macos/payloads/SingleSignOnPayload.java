/*
 * Backs the dialog that builds or edits one macOS single sign-on payload. A working
 * MacOsSingleSignOn is edited through two string lists, one of app identifiers and one of URL
 * prefixes, and onSave writes them back into it before adding it to, or replacing it in, the
 * MacOsMobileConfig. init or prepareEdit must run first, since they create those lists. Each
 * onShow* handler reads the request parameter smc_param_objectId to choose add mode (absent) or
 * modify mode (present, remembered as the old value). The matching onAdd* handler then validates,
 * lowercases, inserts and sorts the entry, while the show flags open and close the sub-dialogs.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsSingleSignOn;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

public class SingleSignOnPayload {
  private static Logger LOGGER = Logger.getLogger(SingleSignOnPayload.class);

  protected MacOsMobileConfig         mobileConfig;
  /**
   * The working payload being edited; in modify mode its PayloadUUID decides which entry of the
   * config list onSave replaces.
   */
  protected MacOsSingleSignOn         tmpSingleSignOn;
  protected SessionParams             params;

  /**
   * "0" makes onAddSingleSignOnAppIdentifier take the identifier from selectedApp; "1" keeps the
   * typed singleSignOnAppIdentifier and is set when an existing identifier is modified.
   */
  protected String                    singleSignOnType;
  protected String                    singleSignOnAppIdentifier;
  protected String                    singleSignOnUrlPrefix;
  protected boolean                   showSingleSignOnUrl;
  protected boolean                   modifyExistingUrlPrefix;
  /**
   * The value before editing: onAddSingleSignOnUrlPrefix removes it from the list and skips the
   * duplicate check when the new value equals it, then sets it to an empty string after a modify.
   */
  protected String                    oldSingleSignOnUrlPrefix;
  protected boolean                   modifyExistingSingleSignOnAppIdentifier;
  protected boolean                   showSingleSignOnIdentifier;
  protected String                    oldSingleSignOnAppIdentifier;
  protected String                    selectedApp;

  /**
   * Working lists that onSave copies into the payload; each add inserts the entry lowercased and
   * then sorts the list again.
   */
  protected List<String>              singleSignOnAppIdentifiers;
  protected List<String>              singleSignOnUrlPrefixMatches;

  protected List<SelectItem>          selectableSingleSignOnTypes;

  public SingleSignOnPayload(MacOsMobileConfig mobileConfig, MacOsSingleSignOn singleSignOn, SessionParams params) {
    this.mobileConfig = mobileConfig;
    this.tmpSingleSignOn = singleSignOn;
    this.params = params;
  }

  /**
   * Creates the empty working lists and sets the type to "0" (pick from selectedApp), but only
   * when a payload was given; with a null payload the lists are not created.
   */
  public void init() {
    selectableSingleSignOnTypes = MacOsPolicyUtils.getSelectableSingleSignOnTypes();

    if (tmpSingleSignOn != null) {
      singleSignOnType = "0";
      singleSignOnAppIdentifier = null;
      singleSignOnAppIdentifiers = new ArrayList<String>();
      singleSignOnUrlPrefix = null;
      singleSignOnUrlPrefixMatches = new ArrayList<String>();
    }
  }

  /**
   * Used instead of init for an existing payload: it copies the payload's URL prefix and app
   * identifier arrays into fresh lists, so edits touch only the lists until onSave. A null array
   * leaves its list empty, while the payload itself must be non-null.
   */
  public void prepareEdit() {
    singleSignOnAppIdentifiers = new ArrayList<String>();
    singleSignOnUrlPrefixMatches = new ArrayList<String>();

    if (tmpSingleSignOn.getUrlPrefixMatches() != null) {
      for (String urlPrefix : tmpSingleSignOn.getUrlPrefixMatches()) {
        singleSignOnUrlPrefixMatches.add(urlPrefix);
      }
    }

    if (tmpSingleSignOn.getAppIdentifierMatches() != null) {
      for (String appIdentifier : tmpSingleSignOn.getAppIdentifierMatches()) {
        singleSignOnAppIdentifiers.add(appIdentifier);
      }
    }
  }

  public void onSave(boolean modifyPayload) {
    LOGGER.debug("onSave()");

    // The lists are written back as arrays first, so the payload that is added or replaced already
    // carries the edits.
    tmpSingleSignOn.setAppIdentifierMatches(singleSignOnAppIdentifiers.toArray(new String[0]));
    tmpSingleSignOn.setUrlPrefixMatches(singleSignOnUrlPrefixMatches.toArray(new String[0]));

    if (modifyPayload) { // If we are in edit-mode, we replace the original SSO-config with the new one
      List<MacOsSingleSignOn> ssoList = mobileConfig.getSingleSignOns();
      // Only the first entry with the same PayloadUUID is replaced; if none matches, the config
      // list is left unchanged.
      for (int i=0; i<ssoList.size(); i++) {
        if (ssoList.get(i).getPayloadUUID().equals(tmpSingleSignOn.getPayloadUUID())) {
          ssoList.set(i, tmpSingleSignOn);
          break;
        }
      }
    } else {
      mobileConfig.addSingleSignOn(tmpSingleSignOn);

    }

    // Ensure that the description of the SSO-object is correct and up-to-date
    MacOsPolicyUtils.setDescriptionForSingleSignOnConfig(tmpSingleSignOn);

    // Reloads the config's payloads after the list change and the description update.
    mobileConfig.loadPayloads();
  }

  public void onShowUrlPrefixMatchesForSingleSignOn() {
    LOGGER.debug("onShowUrlPrefixMatchesForSingleSignOn()");

    // Copies the current request parameters so that the clicked row's value can be read as
    // smc_param_objectId.
    params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
    singleSignOnUrlPrefix = params.getAsStringParam("smc_param_objectId");

    showSingleSignOnUrl = true;

    if (singleSignOnUrlPrefix == null) { // Add case
      modifyExistingUrlPrefix = false;
      return;
    } else { // Modify  case
      modifyExistingUrlPrefix = true;
      oldSingleSignOnUrlPrefix = singleSignOnUrlPrefix;
    }
  }

  public void onDeleteUrlPrefixMatchesForSingleSignOn() {
    LOGGER.debug("onDeleteUrlPrefixMatchesForSingleSignOn");

    params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
    singleSignOnUrlPrefix = params.getAsStringParam("smc_param_objectId");

    if (singleSignOnUrlPrefix == null) {
      return;
    } else { // Delete case
      // Removes the first equal entry; a value that is not in the list leaves the list unchanged.
      singleSignOnUrlPrefixMatches.remove(singleSignOnUrlPrefix);
    }
  }

  public void onShowAppIdentifierForSingleSignOn() {
    LOGGER.debug("onShowAppIdentifierForSingleSignOn()");

    params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
    showSingleSignOnIdentifier = true;

    singleSignOnAppIdentifier = params.getAsStringParam("smc_param_objectId");
    if (singleSignOnAppIdentifier == null) { // Add case
      singleSignOnType = "0";
      modifyExistingSingleSignOnAppIdentifier = false;
    } else { // Modify  case
      singleSignOnType = "1";
      modifyExistingSingleSignOnAppIdentifier = true;
      oldSingleSignOnAppIdentifier = singleSignOnAppIdentifier;
    }
  }

  public void onDeleteUrlAppIdentifierForSingleSignOn() {
    LOGGER.debug("onDeleteUrlAppIdentifierForSingleSignOn()");

    params.copyRequestParameters(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap());
    singleSignOnAppIdentifier = params.getAsStringParam("smc_param_objectId");

    if (singleSignOnAppIdentifier == null) {
      return;
    } else { // Delete case
      singleSignOnAppIdentifiers.remove(singleSignOnAppIdentifier);
    }
  }

  public void onCancelSingleSignOnUrlPrefix() {
    LOGGER.debug("onCancelSingleSignOnUrlPrefix()");

    showSingleSignOnUrl = false;
  }

  public void onAddSingleSignOnUrlPrefix() {
    LOGGER.debug("onAddSingleSignOnUrlPrefix");

    if (singleSignOnUrlPrefix != null) {
      if (!(singleSignOnUrlPrefix.startsWith("https://") || singleSignOnUrlPrefix.startsWith("http://"))) {
        Utilities.addGlobalMessageToContext("url_prefix_invalid_start", FacesMessage.SEVERITY_ERROR);
        return;
      }

      if (oldSingleSignOnUrlPrefix != null) {
        if (!oldSingleSignOnUrlPrefix.equals(singleSignOnUrlPrefix) && singleSignOnUrlPrefixMatches.contains(singleSignOnUrlPrefix)) {
          Utilities.addGlobalMessageToContext("url_prefix_already_exists", FacesMessage.SEVERITY_ERROR);
          return;
        }
      }

      // Modify mode replaces the old entry: it removes the old value, adds the new one lowercased,
      // and sorts the list.
      if (modifyExistingUrlPrefix) {
        singleSignOnUrlPrefixMatches.remove(oldSingleSignOnUrlPrefix);
        singleSignOnUrlPrefixMatches.add(singleSignOnUrlPrefix.toLowerCase());
        Collections.sort(singleSignOnUrlPrefixMatches);
        oldSingleSignOnUrlPrefix = "";
      } else {
        // Add mode rejects a prefix that is already in the list.
        if (singleSignOnUrlPrefixMatches.contains(singleSignOnUrlPrefix)) {
          Utilities.addGlobalMessageToContext("url_prefix_already_exists", FacesMessage.SEVERITY_ERROR);
          return;
        }

        singleSignOnUrlPrefixMatches.add(singleSignOnUrlPrefix.toLowerCase());
        Collections.sort(singleSignOnUrlPrefixMatches);
      }

      showSingleSignOnUrl = false;
    }
  }

  public void onCancelSingleSignOnAppIdentifier() {
    LOGGER.debug("onCancelSingleSignOnAppIdentifier()");

    showSingleSignOnIdentifier = false;
  }

  public void onAddSingleSignOnAppIdentifier() {
    LOGGER.debug("onAddSingleSignOnAppIdentifier()");

    // In pick mode the identifier comes from selectedApp and overwrites anything typed.
    if ("0".equals(singleSignOnType)) {
      singleSignOnAppIdentifier = selectedApp;
    }

    if (singleSignOnAppIdentifier != null) {
      if (oldSingleSignOnAppIdentifier != null) {
        if (!oldSingleSignOnAppIdentifier.equals(singleSignOnAppIdentifier)
            && singleSignOnAppIdentifiers.contains(singleSignOnAppIdentifier)) {
          Utilities.addGlobalMessageToContext("app_identifier_already_exists", FacesMessage.SEVERITY_ERROR);
          return;
        }
      }

      // A wildcard is only accepted as a single trailing ".*"
      if (singleSignOnAppIdentifier.contains("*")) {
        // split drops trailing empty strings, so "com.example.*" gives one part, ends with ".*"
        // and is accepted, while "com.*.app" gives two parts and is rejected.
        if (singleSignOnAppIdentifier.split("\\*").length != 1 || !singleSignOnAppIdentifier.endsWith(".*")) {
          Utilities.addGlobalMessageToContext("app_identifier_invalid_wildcard", FacesMessage.SEVERITY_ERROR);
          return;
        }
      }

      // Same replace-or-insert steps as for URL prefixes: modify removes the old value first,
      // while add rejects an identifier that is already listed.
      if (modifyExistingSingleSignOnAppIdentifier) {
        singleSignOnAppIdentifiers.remove(oldSingleSignOnAppIdentifier);
        singleSignOnAppIdentifiers.add(singleSignOnAppIdentifier.toLowerCase());
        Collections.sort(singleSignOnAppIdentifiers);
        oldSingleSignOnAppIdentifier = "";
      } else {
        if (singleSignOnAppIdentifiers.contains(singleSignOnAppIdentifier)) {
          Utilities.addGlobalMessageToContext("app_identifier_already_exists", FacesMessage.SEVERITY_ERROR);
          return;
        }

        singleSignOnAppIdentifiers.add(singleSignOnAppIdentifier.toLowerCase());
        Collections.sort(singleSignOnAppIdentifiers);
      }
    }

    // Also reached with a null identifier, for example when no app was selected, so the dialog
    // closes without adding anything; every error path returns before this line and keeps the
    // dialog open.
    showSingleSignOnIdentifier = false;
  }

  /**
   * Finds the index of the first payload with the given UUID and removes the payload at that
   * index. If no UUID matches, the index ends at the list size and get throws
   * IndexOutOfBoundsException.
   */
  public static void removeSingleSignOn(MacOsMobileConfig mobileConfig, String payloadUuid) {
    int singleSignOnToRemove = 0;
    for (MacOsSingleSignOn singleSignOn : mobileConfig.getSingleSignOns()) {
      if (singleSignOn.getPayloadUUID().equals(payloadUuid)) {
        break;
      }
      singleSignOnToRemove++;
    }

    mobileConfig.removeSingleSignOn(mobileConfig.getSingleSignOns().get(singleSignOnToRemove));
  }

  /* Und jetzt noch die ganzen Getter/Setter der temporaeren Variablen */
  public MacOsSingleSignOn getTmpSingleSignOn() {
    return tmpSingleSignOn;
  }

  public void setTmpSingleSignOn(MacOsSingleSignOn tmpSingleSignOn) {
    this.tmpSingleSignOn = tmpSingleSignOn;
  }

  public String getSingleSignOnType() {
    return singleSignOnType;
  }

  public void setSingleSignOnType(String singleSignOnType) {
    this.singleSignOnType = singleSignOnType;
  }

  public String getSingleSignOnAppIdentifier() {
    return singleSignOnAppIdentifier;
  }

  public void setSingleSignOnAppIdentifier(String singleSignOnAppIdentifier) {
    this.singleSignOnAppIdentifier = singleSignOnAppIdentifier;
  }

  /**
   * Returns the field itself, so changes the page makes through it reach onSave.
   */
  public List<String> getSingleSignOnAppIdentifiers() {
    return singleSignOnAppIdentifiers;
  }

  public void setSingleSignOnAppIdentifiers(List<String> singleSignOnAppIdentifiers) {
    this.singleSignOnAppIdentifiers = singleSignOnAppIdentifiers;
  }

  public String getSingleSignOnUrlPrefix() {
    return singleSignOnUrlPrefix;
  }

  public void setSingleSignOnUrlPrefix(String singleSignOnUrlPrefix) {
    this.singleSignOnUrlPrefix = singleSignOnUrlPrefix;
  }

  public List<String> getSingleSignOnUrlPrefixMatches() {
    return singleSignOnUrlPrefixMatches;
  }

  public void setSingleSignOnUrlPrefixMatches(List<String> singleSignOnUrlPrefixMatches) {
    this.singleSignOnUrlPrefixMatches = singleSignOnUrlPrefixMatches;
  }

  public List<SelectItem> getSelectableSingleSignOnTypes() {
    return selectableSingleSignOnTypes;
  }

  public void setSelectableSingleSignOnTypes(List<SelectItem> selectableSingleSignOnTypes) {
    this.selectableSingleSignOnTypes = selectableSingleSignOnTypes;
  }

  public boolean isShowSingleSignOnUrl() {
    return showSingleSignOnUrl;
  }

  public void setShowSingleSignOnUrl(boolean showSingleSignOnUrl) {
    this.showSingleSignOnUrl = showSingleSignOnUrl;
  }

  public boolean isModifyExistingUrlPrefix() {
    return modifyExistingUrlPrefix;
  }

  public void setModifyExistingUrlPrefix(boolean modifyExistingUrlPrefix) {
    this.modifyExistingUrlPrefix = modifyExistingUrlPrefix;
  }

  public String getOldSingleSignOnUrlPrefix() {
    return oldSingleSignOnUrlPrefix;
  }

  public void setOldSingleSignOnUrlPrefix(String oldSingleSignOnUrlPrefix) {
    this.oldSingleSignOnUrlPrefix = oldSingleSignOnUrlPrefix;
  }

  public boolean isModifyExistingSingleSignOnAppIdentifier() {
    return modifyExistingSingleSignOnAppIdentifier;
  }

  public void setModifyExistingSingleSignOnAppIdentifier(boolean modifyExistingSingleSignOnAppIdentifier) {
    this.modifyExistingSingleSignOnAppIdentifier = modifyExistingSingleSignOnAppIdentifier;
  }

  public boolean isShowSingleSignOnIdentifier() {
    return showSingleSignOnIdentifier;
  }

  public void setShowSingleSignOnIdentifier(boolean showSingleSignOnIdentifier) {
    this.showSingleSignOnIdentifier = showSingleSignOnIdentifier;
  }

  public String getOldSingleSignOnAppIdentifier() {
    return oldSingleSignOnAppIdentifier;
  }

  public void setOldSingleSignOnAppIdentifier(String oldSingleSignOnAppIdentifier) {
    this.oldSingleSignOnAppIdentifier = oldSingleSignOnAppIdentifier;
  }

  public String getSelectedApp() {
    return selectedApp;
  }

  public void setSelectedApp(String selectedApp) {
    this.selectedApp = selectedApp;
  }

}
