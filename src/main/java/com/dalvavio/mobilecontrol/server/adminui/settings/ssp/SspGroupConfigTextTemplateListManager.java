/*
 * Drives the list page of SSP text templates for the current tenant. It loads the list once when
 * the view bean is built, gates navigation to the detail page by the create, edit or show right,
 * and runs a two-step delete. onDelete loads the chosen template with its usages, checks rights
 * and tenant ownership, and opens either a confirmation dialog or a dialog listing the group
 * configurations that still use the template. onDeleteConfirm then deletes the template held in
 * tmpTemplate and reloads the list, while onDeleteCancel clears that state. Because the bean is
 * view scoped, tmpTemplate and templatesUsedInConfigs carry over between these requests.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.ssp;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate_;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

/**
 * Manager bean that handles SSP text template list operations.
 * Includes CRUD operations.
 */
@Named("sspGroupConfigTextTemplateListManager")
@ViewScoped
public class SspGroupConfigTextTemplateListManager implements Serializable {

    private static final long serialVersionUID = -5225149977048493571L;

    private static final Logger LOGGER = Logger.getLogger(SspGroupConfigTextTemplateListManager.class);

    @Inject protected UserBean userBean;
    @Inject protected SessionInformation sessionInformation;
    @Inject protected SessionParams params;
    @Inject protected SspGroupConfigSecurityContext securityContext;
    @Inject protected SspTextTemplateDAO dao;
    @Inject protected FacesContextService facesContextService;
    @Inject protected PrimeFaces primeFaces;

    // bean state
    protected List<SspTextTemplate> templates;
    /**
     * Set by onDelete and read by checkDelete and onDeleteConfirm in a later request; null means
     * no template is selected, which makes checkDelete fail.
     */
    protected SspTextTemplate tmpTemplate;
    /**
     * Filled only when the template is still referenced, for the not-deletable dialog; it appends
     * the post-install usages and then the terms-of-use usages, so a configuration that uses the
     * template both ways appears twice.
     */
    protected List<SspEnrollmentConfiguration> templatesUsedInConfigs;

    /**
     * Runs once per view instance, so the list stays as loaded until onDeleteConfirm queries it
     * again after a delete.
     */
    @PostConstruct
    public void init() {
        // load all SSP text templates of the current tenant
        templates = dao.list(sessionInformation.getCurrentCustomerId());
    }

    /**
     * Show the page to start creating or editing of text templates.
     *
     * Distinguishes between view, edit or create mode based on incoming request params,
     * and additionally does/allows operations only if the corresponding rights have been assigned.
     */
    public String onShow() {
        LOGGER.debug("onShow()");

        // take over the request parameters
        Map<String, String> commandParameterMap = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestParameterMap();
        // The parameters are copied into SessionParams, where
        // SspGroupConfigTextTemplateModelManager.init reads the same smc_param_createNew and
        // smc_param_editMode flags.
        params.copyRequestParameters(commandParameterMap);
        // Create takes precedence over edit: with both flags true only the create right is
        // checked, and with neither flag the show right is required. For example, createNew false
        // and editMode true needs only the edit right.
        if (params.getParamAsBoolean("smc_param_createNew")) {
            // for creating a new template, check permission granted
            if (!securityContext.checkTextTemplateCreate(false)) {
                // Each refusal returns an empty outcome instead of the page path, so no redirect
                // to the detail page happens.
                return "";
            }
        } else if (params.getParamAsBoolean("smc_param_editMode")) {
            // for editing existing template, check permissions granted
            if (!securityContext.checkTextTemplateEdit(false)) {
                return "";
            }
        } else if (!securityContext.checkTextTemplateShow(false)) {
            return "";
        }
        // faces-redirect makes the browser request the detail page anew instead of rendering it in
        // this response.
        return "/content/settings/ssp/showSspTextPreset.xhtml?faces-redirect=true";
    }

    /**
     * Method that checks if the user can delete.
     * Does a security check.
     */
    public boolean checkDelete(boolean methodCallByUi) {
        LOGGER.debug("checkDelete()");
        // The conditions are evaluated left to right and stop at the first false, so the null test
        // guards the tenant comparison, while the rights check runs even when nothing is selected.
        // For example, a template of customer 5 while the session is on customer 6 yields false.
        boolean status = securityContext.checkTextTemplateDelete(methodCallByUi) &&
                tmpTemplate != null &&
                tmpTemplate.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());
        // Only server-side callers (flag false) are rejected; calls from the view just get false.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Handles delete operation of the selected SSP text preset.
     */
    public void onDelete(final Long textTemplateId) {
        LOGGER.debug("onDelete()");
        try {
            // Passes the tenant id and the two usage attributes of the SspTextTemplate_ metamodel,
            // because both usage collections are read further down.
            tmpTemplate = dao.getByIdWithOwnerCheck(textTemplateId,
                    sessionInformation.getCurrentCustomerId(), SspTextTemplate_.postInstallTextUsage,
                    SspTextTemplate_.termsOfUseUsage);
        } catch (ObjectNotFoundException notFoundEx) {
            LOGGER.error(String.format("%s: %s",
                    "could not find ssp text template with id " + textTemplateId, notFoundEx.getMessage()));
            LOGGER.debug("Stacktrace of caught error", notFoundEx);
            facesContextService.addGlobalMessageToContext(
                    "could_not_find", FacesMessage.SEVERITY_ERROR);
            // Both failures add a global error message and return without opening any dialog.
            return;
        } catch (PersistenceOperationException persistenceEx) {
            LOGGER.error(String.format("%s: %s",
                    "could not find ssp text template with id " + textTemplateId + " - database error",
                    persistenceEx.getMessage()));
            LOGGER.debug("Stacktrace of caught error", persistenceEx);
            facesContextService.addGlobalMessageToContext(
                    "error_occurred", FacesMessage.SEVERITY_ERROR);
            return;
        }
        // check if deletion is allowed
        if (!checkDelete(false)) {
            return;
        }

        // decide which dialog to open - delete confirmation or warning
        // that template is used in group config(s)
        if (!tmpTemplate.getPostInstallTextUsage().isEmpty() ||
                !tmpTemplate.getTermsOfUseUsage().isEmpty()) {
            templatesUsedInConfigs = new ArrayList<>();
            templatesUsedInConfigs.addAll(tmpTemplate.getPostInstallTextUsage());
            templatesUsedInConfigs.addAll(tmpTemplate.getTermsOfUseUsage());
            primeFaces.executeScript("PF('sspTextPresetNotDeletableDialogWidget').show();");
            // The dialog is re-rendered so that it shows the freshly filled
            // templatesUsedInConfigs.
            primeFaces.ajax().update("sspGroupConfigTextPresetList:sspTextPresetNotDeletableDialog");
            primeFaces.focus("sspGroupConfigTextPresetList:sspTextPresetNotDeletableDialogCloseBtn");
        } else {
            // open confirmation dialog to proceed with deletion
            primeFaces.executeScript("PF('deleteDialogWidgetVar').show();");
            primeFaces.ajax().update("sspGroupConfigTextPresetList:sspTextPresetDeleteDialog");
            primeFaces.focus("sspGroupConfigTextPresetList:sspTextPresetDeleteDialogConfirmSingleActionBtn");
        }
    }

    /**
     * Delete confirmation for one of the templates.
     */
    public String onDeleteConfirm() {
        LOGGER.debug("onDeleteConfirm()");

        // check if deletion is allowed
        if (!checkDelete(false)) {
            return "";
        }

        try {
            // delete template
            dao.delete(tmpTemplate, sessionInformation.getLoggedInUserName());

            facesContextService.displayObjectDeletedMessage();
            // The dialog is hidden only on success; on either failure it stays open and the error
            // message is shown.
            primeFaces.executeScript("PF('deleteDialogWidgetVar').hide();");

            // rerun query for updated list
            templates = dao.list(sessionInformation.getCurrentCustomerId());

        } catch (PersistenceOperationException pex) {
            LOGGER.error(String.format("%s: %s",
                    "could not delete ssp text template with name " + tmpTemplate.getName() + " - database error",
                    pex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", pex);
            facesContextService.addGlobalMessageToContext(
                    "could_not_delete", FacesMessage.SEVERITY_ERROR);
        } catch (ConcurrentModificationException cmex) {
            LOGGER.error(String.format("%s: %s",
                    "could not delete ssp text template with name " + tmpTemplate.getName() + " - concurrency issue",
                    cmex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cmex);
            facesContextService.addGlobalMessageToContext(
                    "could_not_delete", FacesMessage.SEVERITY_ERROR);
        }

        return "";
    }

    /**
     * Delete cancellation for one of the templates.
     *
     * Resets the state for the temporary variables and closes dialog.
     */
    public void onDeleteCancel() {
        LOGGER.debug("onDeleteCancel()");
        // Both dialogs are hidden because either one may be open, depending on whether onDelete
        // found usages.
        templatesUsedInConfigs = null;
        tmpTemplate = null;
        primeFaces.executeScript("PF('deleteDialogWidgetVar').hide();");
        primeFaces.executeScript("PF('sspTextPresetNotDeletableDialogWidget').hide();");
    }

    /**
     * Navigates to the SSP group settings list.
     */
    public String onShowGroupSettings() {
        LOGGER.debug("onShowGroupSettings()");
        // The browse right on group configurations, not on text templates, guards this navigation.
        if(!securityContext.checkGroupConfigSettingsBrowse(false)) {
            return "";
        }
        return "/content/settings/ssp/listSspGroupConfigs.xhtml?faces-redirect=true";
    }

    public List<SspTextTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<SspTextTemplate> templates) {
        this.templates = templates;
    }

    public SspTextTemplate getTmpTemplate() {
        return tmpTemplate;
    }

    public void setTmpTemplate(SspTextTemplate tmpTemplate) {
        this.tmpTemplate = tmpTemplate;
    }

    public List<SspEnrollmentConfiguration> getTemplatesUsedInConfigs() {
        return templatesUsedInConfigs;
    }

    public void setTemplatesUsedInConfigs(List<SspEnrollmentConfiguration> templatesUsedInConfigs) {
        this.templatesUsedInConfigs = templatesUsedInConfigs;
    }
}
