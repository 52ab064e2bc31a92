/*
 * Keeps the logged-in user's record for one JSF view, loads it lazily and serves its properties,
 * such as the per-platform GUI switches, as strings or booleans. Callers must run init before any
 * getter, because every getter dereferences the loaded user. saveUser applies a change supplied by
 * the caller to the shared user field, saves it through MdmUserService and keeps the instance the
 * service returns. On a concurrent modification it reloads, applies the change again and tries one
 * more time. Outcomes are reported as global faces messages and log entries, not thrown to the
 * caller.
 */
package com.dalvavio.mobilecontrol.server.adminui.user;

import com.dalvavio.mobilecontrol.server.adminui.settings.general.PersonalSettingsBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.util.function.Consumer;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * View scoped, so the loaded user survives postbacks within one view; the class is Serializable
 * because view-scoped state may be stored with the view.
 */
@ViewScoped
public class MdmUserProvider implements Serializable {

  private static final long serialVersionUID = 9115063352646067894L;

  private static final Logger LOGGER = Logger.getLogger(PersonalSettingsBean.class);

  private static final String LOG_COULD_NOT_SAVE_USER = "could not save user";

  private static final String LOG_COULD_NOT_SAVE_USER_DATABASE_ERROR = "could not save user - database error";

  @Inject
  private SessionInformation sessionInformation;

  @Inject
  private MdmUserService mdmUserService;

  /**
   * Cached user, null until init or loadUser succeeds, and replaced by every successful save with
   * the instance the service returns.
   */
  private MdmUser user;

  /**
   * Loads the user object if it is not loaded yet. Initialises the user properties.
   */
  public void init() {
    // The null check keeps repeated init calls in one view cheap, since only the first one reaches
    // the database.
    if (user == null) {
      loadUser();
    }
  }

  /**
   * Loads the user object from the database.
   */
  void loadUser() {
    try {
      // The id comes from the session, so this always loads the user who is currently logged in.
      user = mdmUserService.get(sessionInformation.getLoggedInUserId(), MdmUser_.mdmUserProperties);
    } catch (ObjectNotFoundException ex) {
      LOGGER.error(String.format("%s: %s", "user is deleted " + user, ex.getMessage()));
      LOGGER.debug("Stacktrace of caught error", ex);
      // If the user no longer exists, an error message is queued, the browser is sent to the index
      // page and the session is invalidated, while the user field keeps its previous value.
      Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);

      Utilities.navigateToPage("/content/index.xhtml");
      FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
    }
  }

  /**
   * Method for saving a mdmUser to the database. Includes handling of visual messages or processing errors and if
   * necessary reloads the object and while omitting the changes. To execute the changes a callback function is passed
   * and executed by saveUser.
   *
   * @param userChangeSet
   *     {@link Consumer} to execute the changes to the mdmUser instance.
   */
  public void saveUser(final Consumer<MdmUser> userChangeSet) {
    try {
      // The change is applied to the cached instance before saving, so a save that fails for any
      // reason other than concurrent modification leaves the unsaved change in the cached user.
      userChangeSet.accept(user);
      // The returned instance is kept because later saves must start from the saved state.
      user = mdmUserService.save(user);
      Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
    } catch (final ConcurrentModificationException cme) {
      // exception has occurred, so try to save the mdmUser one more time
      LOGGER.warn(String.format("%s: %s", "could not save user in first attempt \"" + user + "\"", cme.getMessage()));
      // Exceptions thrown during the retry end at the inner catches below; the outer handlers only
      // see failures of the first attempt.
      try {
        // The reload discards the stale copy and the same change set then runs again on fresh
        // data, so the consumer must give the intended result when applied to a newly loaded
        // instance.
        loadUser();
        userChangeSet.accept(user);
        user = mdmUserService.save(user);
        Utilities.addGlobalMessageToContext("general_modifications_saved", FacesMessage.SEVERITY_INFO);
      } catch (final ConcurrentModificationException cme2) {
        // On a second conflict the user is reloaded, so the cached copy matches the database and
        // the pending changes are dropped.
        loadUser();
        LOGGER.warn(String.format("%s: %s", "could not save user in second attempt \"" + user + "\"",
            cme2.getMessage()));
        LOGGER.debug("Stacktrace of caught error", cme2);
        Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
      } catch (final PersistenceOperationException poe) {
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);

        LOGGER.error(LOG_COULD_NOT_SAVE_USER_DATABASE_ERROR, poe);
      } catch (Exception e){
        Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        LOGGER.error(LOG_COULD_NOT_SAVE_USER, e);
      }
    } catch (final PersistenceOperationException poe) {
      // Persistence failures other than a conflict on the first attempt are reported without a
      // retry.
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      LOGGER.error(LOG_COULD_NOT_SAVE_USER_DATABASE_ERROR, poe);
    } catch (Exception e){
      Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
      LOGGER.error(LOG_COULD_NOT_SAVE_USER, e);
    }
  }

  /**
   * init must have loaded the user first; otherwise user is null and this throws
   * NullPointerException.
   */
  public String getPropertyValue(String propKey) {
    return user.getPropertyValue(propKey);
  }

  public boolean getPropertyValueAsBoolean(String propKey) {
    // BooleanParser decides which stored strings count as true.
    return BooleanParser.isValueTrue(user.getPropertyValue(propKey));
  }

  public boolean isPlatformAndroid() {
    // Each platform flag reads one boolean user property under a fixed key.
    return getPropertyValueAsBoolean("gui_platform_enabled_android");
  }

  public boolean isPlatformChrome() {
    return getPropertyValueAsBoolean("gui_platform_enabled_chrome");
  }

  public boolean isPlatformIos() {
    return getPropertyValueAsBoolean("gui_platform_enabled_ios");
  }

  public boolean isPlatformWinPhone() {
    return getPropertyValueAsBoolean("gui_platform_enabled_winphone");
  }

  public boolean isPlatformWinDesktop() {
    return getPropertyValueAsBoolean("gui_platform_enabled_windesktop");
  }

  public boolean isPlatformMacOs() {
    return getPropertyValueAsBoolean("gui_platform_enabled_macos");
  }
}
