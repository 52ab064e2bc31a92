/*
 * Backs the detail page of one Apple DEP device in the admin UI. When the view is created, init
 * checks the licence and the user's rights, reads the serialNumber request parameter and loads the
 * matching device for the current customer. On a rejection, a missing device or a database error,
 * it queues an error message and navigates away instead of throwing. The page then reads the
 * device through getDepDevice and returns to the list through onBackToAppleDepDevices.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices.appledep;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.appledep.AppleDepDeviceService;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Managed bean for detail view for Apple DEP device
 */
@Named("appleDepDeviceModelManager")
@ViewScoped
public class AppleDepDeviceModelManager implements Serializable {

  private static final long serialVersionUID = 8372996933576747132L;

  private static final Logger LOGGER = Logger.getLogger(AppleDepDeviceModelManager.class);

  @Inject
  private SessionInformation sessionInformation;

  @Inject
  protected FacesContextService facesContextService;

  @Inject
  private AppleDepDeviceService appleDepDeviceService;

  @Inject
  private UserBean userBean;

  /**
   * Set only in init, and it stays null when access is refused, no device matches or loading
   * fails.
   */
  private AppleDepDevice depDevice;

  /**
   * Loads the devices details.
   */
  @PostConstruct
  public void init() {
    LOGGER.debug("init()");
    userBean.checkSmcLicense(LOGGER);

    // Access is refused when the session is an MTA working in its own MTA account, or when the
    // user lacks the APPLE_DEP_DEVICE_SHOW right. The early return stops the device lookup from
    // running at all.
    if (sessionInformation.isMtaWorkingInMtaAccount()
        || !SecurityUtilities.hasUserSufficientRights("APPLE_DEP_DEVICE_SHOW", false)) {
      LOGGER.error("user has insufficient rights. rejecting access.");
      facesContextService.displayErrorOccuredMessage();
      facesContextService.navigateToPage("/content/index.xhtml");
      return;
    }

    try {
      String requestSerialNumber = facesContextService.getRequestParameter("serialNumber");

      //load the device
      this.depDevice = appleDepDeviceService.findBySerialNumber(requestSerialNumber, sessionInformation.getCurrentCustomerId());
      if (this.depDevice == null) {
        LOGGER.error("could not find Apple DEP device with serial number " + requestSerialNumber);
        facesContextService.addGlobalMessageToContext("inv_devices_appleDepDevices_deviceNotFound", FacesMessage.SEVERITY_ERROR);
        // No return is needed here because nothing else in init runs after this branch.
        facesContextService.navigateToPage("/content/devices/listAppleDepDevices.xhtml");
      }
    } catch (PersistenceOperationException e) {
      // A database failure gets the generic error message and is sent to the same list page as the
      // not-found case.
      LOGGER.error("could not load apple dep device entity for " + sessionInformation.obfuscateLoggedInUserName() + " - database error", e);
      facesContextService.displayErrorOccuredMessage();
      facesContextService.navigateToPage("/content/devices/listAppleDepDevices.xhtml");
    }
  }

  /**
   * Go back to list view (redirect).
   *
   * @return page to navigate to
   */
  public String onBackToAppleDepDevices() {
    // With faces-redirect=true, JSF sends a browser redirect instead of a forward, so the list
    // page loads under its own URL.
    RequestUrlBuilder rub = new RequestUrlBuilder("/content/devices/listAppleDepDevices.xhtml");
    rub.addParameter("faces-redirect", "true");
    return rub.buildUrl();
  }

  public AppleDepDevice getDepDevice() {
    return depDevice;
  }
}
