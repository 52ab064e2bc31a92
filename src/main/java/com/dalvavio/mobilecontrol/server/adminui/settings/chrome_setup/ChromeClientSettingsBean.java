package com.dalvavio.mobilecontrol.server.adminui.settings.chrome_setup;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.settings.AbstractSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;

import java.io.Serializable;
import java.util.List;

import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@Named("chromeClientSettingsBean")
@ViewScoped
public class ChromeClientSettingsBean extends AbstractSettingsBean implements Serializable {

  private static final long serialVersionUID = 2067423001150540314L;

  private static final Logger LOGGER = Logger.getLogger(ChromeClientSettingsBean.class);

  @Inject
  protected LocaleChanger localeChanger;

  protected String clientSyncInterval;

  protected List<SelectItem> clientSyncIntervalItems;

  @Override
  public void init() {
    LOGGER.debug("init()");
    super.init();

    // Init language
    localeChanger.changeLocale(localeChanger.getCurrentLocale());

    // Must run after super.init(), which supplies the customer and user state read here.
    refreshClientSettings();

    clientSyncIntervalItems = Utilities.generateClientChromeSyncIntervalSelectItems();
  }

  /**
   * Read client settings from customer info
   */
  public void refreshClientSettings() {
    LOGGER.debug("refreshClientSettings()");

    if (this.checkShowAppSyncIntervalPanel()) {
      // Falls back to "1440" when the customer has no stored interval; the field stays untouched
      // when the panel is hidden.
      clientSyncInterval = CustomerUtils.getPropertyValueOrDefault(customerProvider.get(),
                                                                   "chrome.ClientSyncInterval", "1440");
    }
  }

  /**
   * Called on Save-Button click
   */
  public void onSaveClientSettings() {
    LOGGER.debug("onSaveClientSettings()");

    // Passes false because this runs as a save action rather than a UI visibility check; no rights
    // or tab means nothing is written.
    if (!checkUpdateClientTab(false)) {
      return;
    }

    // MTA-in-MTA users and central backends never persist client settings, even with sufficient
    // rights.
    if (this.isMtaOrCentralBackend()) {
      return;
    }

    // Save to db
    customerProvider.save(customer -> {

      // Chrome client sync interval
      if (this.checkShowAppSyncIntervalPanel()) {
        customer.setProperty("chrome.ClientSyncInterval", clientSyncInterval);
      }
    });

    // Reload customer object so it gets refreshed
    customerProvider.reloadCustomer();

    // Reload current bean properties
    this.refreshClientSettings();

    // Propagate changes
    userBean.refresh();
  }

  protected boolean isMtaOrCentralBackend() {
    // True for any central backend, whatever the MTA flag, so the first clause only adds MTA users
    // in an MTA customer on a non-central backend.
    return (userBean.isMtaInMtaCustomer() && !systemProperties.isCentralBackend()) || systemProperties.isCentralBackend();
  }

  /**
   * Is user and environment ok for updating the client tab 
   * @param methodCallByUi True if call from ui or false if method call is from event handler
   */
  public boolean checkUpdateClientTab(boolean methodCallByUi) {
    return this.checkShowClientTab()
      && SecurityUtilities.hasUserSufficientRights("UPDATE_CHROME_CLIENT_CONFIG", methodCallByUi);
  }
  
  /**
   * Should the app sync interval panel be displayed
   */
  public boolean checkShowAppSyncIntervalPanel() {
    return userBean.isSmSecAvailable() && !userBean.isMtaInMtaCustomer();
  }

  /**
   * Should the chrome client panel be displayed
   */
  public boolean checkShowClientTab() {
    return userBean.isSmSecAvailable() && isPlatformChromeAvailable() && isPlatformChrome() && !userBean.isMtaInMtaCustomer();
  }

  public String getClientSyncInterval() {
    return clientSyncInterval;
  }

  public void setClientSyncInterval(String clientSyncInterval) {
    this.clientSyncInterval = clientSyncInterval;
  }

  public List<SelectItem> getClientSyncIntervalItems() {
    return clientSyncIntervalItems;
  }

  public void setClientSyncIntervalItems(List<SelectItem> clientSyncIntervalItems) {
    this.clientSyncIntervalItems = clientSyncIntervalItems;
  }
}
