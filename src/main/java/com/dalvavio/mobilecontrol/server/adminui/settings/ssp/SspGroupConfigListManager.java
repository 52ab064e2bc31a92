/*
 * Backs the admin page that lists a customer's SSP group configurations and changes their
 * priorities. init loads the list for the current customer, creates a default configuration when
 * none exist and the legacy SSP property is blank, and, when cloud users are available, checks
 * whether any configuration still needs a group migration. Deleting takes two requests: onDelete
 * stores the chosen entry in tmpConfig and opens the dialog, and onDeleteConfirm checks it again
 * before removing it. Priority moves change the priorities of list entries, merge them with the
 * DAO and reload the list, so the indexes the page sends match the current order. The migration
 * flow runs onMigrate, then onMigrateStart, then onMigrateStartRemote, and the page reads the
 * resulting flags.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.ssp;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.ResolveCentralUserGroupNameService;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationUtils;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * SSP configuration list (list configurations ordered by priority), which also contains a manager for priority
 * operations like reordering or deleting.
 */
@Named("sspGroupConfigListManager")
@ViewScoped
public class SspGroupConfigListManager implements Serializable {

    private static final long serialVersionUID = -312572302755421386L;

    private static final Logger LOGGER = Logger.getLogger(SspGroupConfigListManager.class);

    @Inject
    protected UserBean userBean;

    @Inject
    protected SessionInformation sessionInformation;

    @Inject
    protected SessionParams params;

    @Inject
    protected SspGroupConfigSecurityContext securityContext;

    @Inject
    protected SspGroupConfigurationDAO dao;

    @Inject
    protected FacesContextService facesContextService;

    @Inject
    protected ResolveCentralUserGroupNameService resolveUserGroupsService;

    /**
     * Configurations of the current customer as returned by dao.list; the priority moves take page
     * indexes into this list and assume index 0 holds the highest priority.
     */
    protected List<SspGroupConfiguration> configs;
    /**
     * Configuration chosen for deletion; onDelete sets it, checkDelete validates it, and
     * onDeleteCancel clears it, while a successful delete leaves it set.
     */
    protected SspGroupConfiguration tmpConfig;
    protected boolean showDeleteDialog;
    protected boolean migrationNeeded;
    protected boolean showMigrationNeededDialog;
    protected boolean migrationInProgress;
    protected boolean migrationFinished;
    /**
     * Maps each configuration name returned by the migration service to the external DN of its
     * first group; it stays null until onMigrateStartRemote succeeds, and getNotMigratedConfigs
     * needs it to be set.
     */
    protected Map<String, String> notMigratedConfigs;
    /**
     * True when init found no configurations and did not create a default one because the legacy
     * SSP property holds a value.
     */
    protected boolean initalMigrationNotDone;

    @PostConstruct
    public void init() {
        this.configs = this.dao.list(this.sessionInformation.getCurrentCustomerId());

        // An empty list means no configuration exists yet, which init treats as a migration that
        // has not been done.
        if (configs.isEmpty()) {
            initalMigrationNotDone = true;
        }

        // No configs yet and no legacy SSP property set for the customer:
        // create a default SSP group config.
        if (initalMigrationNotDone && StringUtils.isBlank(sessionInformation
                .getCurrentCustomerWithProperties()
                .getPropertyValue(CustomerPropertyKeys.SSP_LEGACY_PROPERTY))
        ) {
            // The default is saved under the user name "system" and the list is then reloaded, so
            // configs contains the new entry and the flag can be cleared again.
            SspGroupConfiguration newConf = SspGroupConfigurationUtils
                .createDefaultSspGroupConfiguration(sessionInformation.getCurrentCustomer());
            this.dao.persistOrMerge(newConf, "system");
            this.configs = this.dao.list(this.sessionInformation.getCurrentCustomerId());
            initalMigrationNotDone = false;
        }

        // for cloud users, a migration is needed if any config still contains
        // a group with an external group dn
        if (userBean.isCloudUserAvailable()) {
            // migrationNeeded is overwritten on each pass, and the break at the first true result
            // keeps it true; it ends true only if some group in some configuration has a non-blank
            // external DN.
            for (SspGroupConfiguration config : configs) {
                migrationNeeded = config.getSspGroups().stream().anyMatch(g -> StringUtils.isNotBlank(g.getExternalUserGroupDn()));
                if (migrationNeeded)
                    break;
            }
        }

    }

    /**
     * Only sets the flag so the page can show progress; the service call itself happens in
     * onMigrateStartRemote.
     */
    public void onMigrateStart() {
        this.migrationInProgress = true;
    }
    public void onMigrateStartRemote() {
        try {
            // The returned configurations are recorded as not migrated; an empty or null result
            // means nothing is left to migrate.
            List<SspGroupConfiguration> tmpConfigs =
                this.resolveUserGroupsService.migrateExistingCentralGroupNames(
                    this.sessionInformation.getCurrentCustomerId()
                );
            this.notMigratedConfigs = new HashMap<>();

            if ( CollectionUtils.isNotEmpty( tmpConfigs ) ) {
                String tmpConfigName;
                String tmpGroupName;

                for (SspGroupConfiguration config : tmpConfigs) {
                    tmpConfigName = config.getName();

                    // Only the first group of each configuration is recorded, and a configuration
                    // without groups gets an empty DN; a repeated configuration name replaces the
                    // earlier map entry.
                    Optional<SspGroup> opt = config.getSspGroups().stream().findFirst();

                    tmpGroupName = "";
                    if ( opt.isPresent() )
                        tmpGroupName = opt.get().getExternalUserGroupDn();

                    this.notMigratedConfigs.put(tmpConfigName, tmpGroupName);
                }
            } else {
                // no config has left for migration, we are done here
                onMigrateCancel();
            }
            // These flags are set after both branches, so after an empty result onMigrateCancel
            // closes the dialog, yet migrationFinished still ends up true.
            this.migrationInProgress = false;
            this.migrationFinished = true;
            this.migrationNeeded = false;

            // Reloads the list so the page shows the migrated groups.
            this.configs = this.dao.list(this.sessionInformation.getCurrentCustomerId());
            facesContextService.displayGeneralModificationsSavedMessage();
        }
        catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
            LOGGER.error(
                String.format("could not migrate cloud SSP groups for customer with id %s: %s",
                    this.sessionInformation.getCurrentCustomerId(),
                    e.getMessage()
                )
            );
            LOGGER.debug("Stacktrace of caught error", e);
            // Restores the state from before the attempt so the migration can be started again;
            // the dialog flag is left as it was.
            this.migrationInProgress = false;
            this.migrationFinished = false;
            this.migrationNeeded = true;
            this.facesContextService.displayErrorOccuredMessage();
        }
    }

    public void onMigrate() {
        // Opens the migration dialog and clears any progress or finished state left by an earlier
        // attempt.
        this.showMigrationNeededDialog = true;
        this.migrationInProgress = false;
        this.migrationFinished = false;
    }

    public void onMigrateCancel() {
        this.showMigrationNeededDialog = false;
        this.migrationInProgress = false;
        this.migrationFinished = false;
    }

    public String onShow() {
        LOGGER.debug("onShow()");
        // Copies the request parameters into the session parameters so the detail page can read
        // the chosen mode after the redirect.
        this.params.copyRequestParameters(
                FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
        );
        // createNew is checked before editMode, so a request that sets both is checked only for
        // the create permission; a refused check returns an empty outcome and the view stays the
        // same.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            if (!securityContext.checkGroupConfigSettingsCreate(false)) {
                return "";
            }
        } else if (params.getParamAsBoolean("smc_param_editMode")) {
            if (!securityContext.checkGroupConfigSettingsEdit(false)) {
                return "";
            }
        } else {
            if (!securityContext.checkGroupConfigSettingsShow(false)) {
                return "";
            }
        }
        return "/content/settings/ssp/showSspGroupConfig.xhtml?faces-redirect=true";
    }

    public String onShowTextTemplates() {
        LOGGER.debug("onShowTextTemplates()");
        if (!securityContext.checkTextTemplateBrowse(false)) {
            return "";
        }
        return "/content/settings/ssp/listSspTextPresets.xhtml?faces-redirect=true";
    }

    public boolean checkDelete(boolean methodCallByUi) {
        // Passes only with delete permission and a tmpConfig owned by the current customer; the
        // null check comes first, so getCustomer is never called on a missing config.
        boolean status = securityContext.checkGroupConfigSettingsDelete(methodCallByUi)
                && tmpConfig != null
                && tmpConfig.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());
        // A failed check from a direct call (methodCallByUi false) is rejected outright, while a
        // check from the UI only returns false.
        if (!status && !methodCallByUi) {
            // reject direct calls that fail the check
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    public String onDelete(SspGroupConfiguration config) {
        LOGGER.debug("onDelete()");
        // tmpConfig must be set before the check, because checkDelete reads it.
        tmpConfig = config;
        if (!checkDelete(false)) {
            return "";
        }
        showDeleteDialog = true;
        return "";
    }

    public String onDeleteConfirm() {
        LOGGER.debug("onDeleteConfirm()");
        // Checks again on confirm, since tmpConfig can be changed through its setter between
        // opening the dialog and confirming it.
        if (!checkDelete(false)) {
            return "";
        }
        try {
            dao.deleteSspGroupConfiguration(tmpConfig, sessionInformation.getLoggedInUserName());
            facesContextService.displayObjectDeletedMessage();
            // The dialog is closed only on success; after either failure it stays open with
            // tmpConfig still set.
            showDeleteDialog = false;
            configs = dao.list(sessionInformation.getCurrentCustomerId());
            return "";
        } catch (PersistenceOperationException e) {
            LOGGER.error("could not delete ssp group config with name " + tmpConfig.getName() + " - database error"
                    + ": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (ConcurrentModificationException e) {
            LOGGER.error("could not delete ssp group config with name " + tmpConfig.getName() + " - concurrency issue"
                    + ": " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            facesContextService.addGlobalMessageToContext("could_not_delete", FacesMessage.SEVERITY_ERROR);
            return "";
        }
    }

    public void onDeleteCancel() {
        LOGGER.debug("onDeleteCancel()");
        tmpConfig = null;
        showDeleteDialog = false;
    }

    public boolean isPlatformConfigured(String configuredPlatforms, String sspPlatformConfigration) {
        if ((StringUtils.isNotBlank(configuredPlatforms)) && (StringUtils.isNotBlank(sspPlatformConfigration))) {
            // A plain substring test, so "IOS;ANDROID" with "IOS" gives true; a blank value on
            // either side gives false.
            return configuredPlatforms.contains(sspPlatformConfigration);
        }
        return false;
    }

    public boolean renderPrioSwitchButtonColumn(boolean methodCallByUi) {
        // The move buttons are shown only with edit permission, more than two configurations, and
        // no pending migration.
        return securityContext.checkGroupConfigSettingsEdit(methodCallByUi)
                && configs.size() > 2 && !migrationNeeded;
    }

    /**
     * Swaps two neighbours by raising prioUp by one and lowering prioDown by one, which works
     * because their priorities differ by one: up 3 and down 4 become 4 and 3. When prioUp has
     * priority 0 nothing is saved and no message is shown.
     */
    protected void switchPrio(SspGroupConfiguration prioUp, SspGroupConfiguration prioDown) {
        // a config with priority 0 keeps its priority
        if (prioUp.getPriority() == 0) {
            return;
        }
        prioUp.setPriority(prioUp.getPriority() + 1);
        prioDown.setPriority(prioDown.getPriority() - 1);

        this.dao.merge(Arrays.asList(prioDown, prioUp), this.sessionInformation.getLoggedInUserName());
        this.configs = this.dao.list(this.sessionInformation.getCurrentCustomerId());
        this.facesContextService.displayGeneralModificationsSavedMessage();
    }

    public void onPrioMoveOneUp(Integer index) {
        LOGGER.debug("onPrioMoveOneUp()");
        // Moves the entry at index above the entry before it, so index must be at least 1.
        SspGroupConfiguration prioUp  = this.configs.get(index);
        SspGroupConfiguration prioDown = this.configs.get(index - 1);
        switchPrio(prioUp, prioDown);
    }

    public void onPrioMoveOneDown(Integer index) {
        LOGGER.debug("onPrioMoveOneDown()");
        SspGroupConfiguration prioDown  = this.configs.get(index);
        // Moves the entry at index below the entry after it, so index + 1 must exist in the list.
        SspGroupConfiguration prioUp = this.configs.get(index + 1);
        switchPrio(prioUp, prioDown);
    }

    public void onPrioMoveToTop(Integer index) {
        LOGGER.debug("onPrioMoveToTop()");

        List<SspGroupConfiguration> changedGroups = new ArrayList<>();
        // the first entry of the configs is also the one with highest prio
        Integer highestPrio = configs.get(0).getPriority();

        SspGroupConfiguration itemToMove = configs.get(index);

        // a config with priority 0 keeps its priority
        if (itemToMove.getPriority() == 0) {
            return;
        }
        // The moved entry takes the top priority, and each entry above it drops by one. With
        // priorities [5,4,3,2] and index 2 the result is [4,3,5,2], and the reloaded list is
        // 5,4,3,2 with the moved entry first.
        itemToMove.setPriority(highestPrio);

        changedGroups.add(itemToMove);

        for (int i = 0; i < index; i++) {
            SspGroupConfiguration tmp = configs.get(i);
            tmp.setPriority(tmp.getPriority() - 1);
            changedGroups.add(tmp);
        }

        this.dao.merge(changedGroups, this.sessionInformation.getLoggedInUserName());
        this.configs = this.dao.list(this.sessionInformation.getCurrentCustomerId());
        this.facesContextService.displayGeneralModificationsSavedMessage();
    }

    public void onPrioMoveToBottom(Integer index) {
        LOGGER.debug("onPrioMoveToBottom()");

        List<SspGroupConfiguration> changedGroups = new ArrayList<>();

        // The moved entry gets priority 1, and the entries after it, up to but not including the
        // last one, each rise by one. With [4,3,2,1,0] and index 1 the result is [4,1,3,2,0], so
        // the moved entry lands just above the last entry.
        Integer lowestPrio = 1;

        SspGroupConfiguration itemToMove = configs.get(index);
        itemToMove.setPriority(lowestPrio);

        changedGroups.add(itemToMove);

        int indexToStart = index + 1;
        for (int i = indexToStart; i < configs.size() - 1; i++) {
            SspGroupConfiguration tmp = configs.get(i);
            tmp.setPriority(tmp.getPriority() + 1);
            changedGroups.add(tmp);
        }

        this.dao.merge(changedGroups, this.sessionInformation.getLoggedInUserName());
        this.configs = this.dao.list(this.sessionInformation.getCurrentCustomerId());
        this.facesContextService.displayGeneralModificationsSavedMessage();
    }

    /**
     * Returns an alphabetically sorted string representation of the names (internal user groups) or
     * external group DNs of the given {@link SspGroup}s.
     *
     * @param userGroups the set of {@link SspGroup}s
     * @return a sorted string representation to be used as selection criterion of the related {@link SspGroupConfiguration}
     */
    public String onGetSortedGroups(Set<SspGroup> userGroups) {

        // The user sources are tested in order (internal, then external or Azure, then cloud), and
        // the first one available decides the format.
        if (userBean.isInternalUserAvailable()) {

            // no custom user group selected - "all users"
            if (userGroups.isEmpty())
                return "*";

            // Groups without an internal group are dropped, so a non-empty set can still give an
            // empty string. Names are sorted without regard to case: {"Sales","admins"} gives
            // "admins; Sales".
            List<String> toReturn = userGroups.stream().filter(
                    group -> (group.getInternalUserGroup() != null))
                    .map(group -> (group.getInternalUserGroup().getName())).collect(Collectors.toList());
            toReturn.sort(String::compareToIgnoreCase);

            return String.join("; ", toReturn);
        } else if (userBean.isExternalUserAvailable() || userBean.isAzureUserAvailable()) {

            // no custom user group selected - "all users"
            if (userGroups.isEmpty())
                return "*";

            // Only groups with a non-blank external DN are kept, then sorted and joined in the
            // same way as internal names.
            List<String> toReturn = userGroups.stream().filter(
                    group -> (StringUtils.isNotBlank(group.getExternalUserGroupDn())))
                    .map(group -> (group.getExternalUserGroupDn())).collect(Collectors.toList());
            toReturn.sort(String::compareToIgnoreCase);

            return String.join("; ", toReturn);
        } else if (userBean.isCloudUserAvailable()) {
            // only the number of groups is shown
            return userGroups.isEmpty() ? "*" : Integer.toString(userGroups.size());
        } else {
            // No user source is available, so there is no selection to show.
            return "";
        }
    }

    public List<SspGroupConfiguration> getConfigs() {
        return this.configs;
    }

    public void setConfigs(List<SspGroupConfiguration> configs) {
        this.configs = configs;
    }

    public SspGroupConfiguration getTmpConfig() {
        return tmpConfig;
    }

    public void setTmpConfig(SspGroupConfiguration tmpConfig) {
        this.tmpConfig = tmpConfig;
    }

    public boolean isShowDeleteDialog() {
        return showDeleteDialog;
    }

    public void setShowDeleteDialog(boolean showDeleteDialog) {
        this.showDeleteDialog = showDeleteDialog;
    }

    public boolean isMigrationNeeded() {
        return this.migrationNeeded;
    }

    public void setMigrationNeeded(boolean migrationNeeded) {
        this.migrationNeeded = migrationNeeded;
    }

    public boolean isShowMigrationNeededDialog() {
        return this.showMigrationNeededDialog;
    }

    public void setShowMigrationNeededDialog(boolean showMigrationNeededDialog) {
        this.showMigrationNeededDialog = showMigrationNeededDialog;
    }

    public boolean isMigrationInProgress() {
        return this.migrationInProgress;
    }

    public void setMigrationInProgress(boolean migrationInProgress) {
        this.migrationInProgress = migrationInProgress;
    }

    public boolean isMigrationFinished() {
        return this.migrationFinished;
    }

    public void setMigrationFinished(boolean migrationFinished) { this.migrationFinished = migrationFinished; }

    public List<Map.Entry<String, String>> getNotMigratedConfigs() {
        // Returns a new list of the map entries, so the page can iterate over it by index.
        return new ArrayList<>(this.notMigratedConfigs.entrySet());
    }

    public boolean isInitalMigrationNotDone() {
        return this.initalMigrationNotDone;
    }

    public void setInitalMigrationNotDone(boolean initalMigrationNotDone) {
        this.initalMigrationNotDone = initalMigrationNotDone;
    }
}
