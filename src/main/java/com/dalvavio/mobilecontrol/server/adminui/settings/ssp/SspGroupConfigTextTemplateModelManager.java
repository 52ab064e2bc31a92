/*
 * Backs the detail page of one SSP text template in create, edit or show mode. init picks the mode
 * from the SessionParams flags and the template id held in SessionInformation, then checks the
 * matching right. It either builds a new template for the current customer, or loads the stored
 * one and decrypts its text into tmpText; on a refusal or failure it shows an error and navigates
 * back to the template list. The page edits the cleartext tmpText, and onSave checks rights and
 * tenant, validates the text, encrypts it with a customer-specific AES key into the template's
 * textdata and persists it. Show mode can switch to edit mode in place, and createNewParam decides
 * whether saving needs the create or the edit right.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.ssp;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.util.SecurityUtilities;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateType;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.LengthValidationConstants;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Manager bean to handle SSP text template model operations.
 * Includes the edit, create and show flows for it.
 */
@Named("sspGroupConfigTextTemplateModelManager")
@ViewScoped
public class SspGroupConfigTextTemplateModelManager implements Serializable, PageTitle {

    private static final long serialVersionUID = 5901275641962677208L;

    private static final Logger LOGGER = Logger.getLogger(SspGroupConfigTextTemplateModelManager.class);

    /** The maximum text length of a SSP notification in characters. */
    protected static final Integer MAX_SSP_TEXT_LENGTH = 30000;

    @Inject protected SessionInformation sessionInformation;
    @Inject protected SessionParams params;
    @Inject protected SspGroupConfigSecurityContext securityContext;
    @Inject protected FacesContextService facesContextService;
    @Inject protected SspTextTemplateDAO dao;
    @Inject protected MdmSystemConfiguration mdmSystemConfig;
    @Inject protected LocaleChanger localeChangerBean;

    /**
     * Holds the decrypted text while the page is open; the template itself carries only the
     * encrypted textdata.
     */
    protected @Size(max = LengthValidationConstants.MAX_SSP_TEXT)
    String tmpText;
    protected SspTextTemplate template;
    /**
     * Set only in init; true means init built a new template instead of loading a stored one.
     */
    protected boolean createNewParam;
    /**
     * True in create and edit mode, false in show mode; checkSave refuses every save while it is
     * false.
     */
    protected boolean editMode;

    /**
     * Stays null if init returns early, because the refusal paths skip calculatePageTitle.
     */
    private String pageTitle;

    /**
     * Preprocessing + mode selector.
     */
    public void init() {
        // Not annotated with PostConstruct, so it must be called before the other handlers, since
        // it alone sets createNewParam and the initial template, tmpText and editMode.
        LOGGER.debug("init()");

        localeChangerBean.changeLocale(localeChangerBean.getCurrentLocale());

        Long templateId = sessionInformation.getSspTextTemplateId();

        // Create takes precedence over a stored template id: when smc_param_createNew is true, the
        // id is ignored.
        if(params.getParamAsBoolean("smc_param_createNew")) {
            createNewParam = true;
            // check permission granted
            if (!securityContext.checkTextTemplateCreate(false)) {
                LOGGER.error("user has insufficient rights. could not start ssp text template creation mode.");
                facesContextService.displayErrorOccuredMessage();
                Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
                return;
            }

            // create a new template object for the current customer and requested type
            // name will need to be set manually still
            template = new SspTextTemplate();
            template.setCustomer(sessionInformation.getCurrentCustomer());
            // Enum.valueOf throws IllegalArgumentException when the parameter doesn't name a
            // SspTextTemplateType constant, and nothing here catches it.
            template.setSspTextTemplateType(SspTextTemplateType.valueOf(params.getAsStringParam("smc_param_sspTextTemplateType")));

            // A new template starts with an empty text, directly in edit mode, with its name left
            // unset.
            tmpText = "";
            editMode = true;
        } else {
            // Without the create flag, a template id must already be stored in SessionInformation,
            // because otherwise the mode can't be determined.
            if (templateId == null) {
                LOGGER.error("could not determine which mode is requested, rejecting access.");
                facesContextService.displayErrorOccuredMessage();
                Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
                return;
            }

            // A false edit flag means show mode, which needs the show right instead of the edit
            // right.
            editMode = params.getParamAsBoolean("smc_param_editMode");

            if (editMode && !securityContext.checkTextTemplateEdit(false)) {
                LOGGER.error("user has insufficient rights. could not start ssp text template edit mode.");
                facesContextService.displayErrorOccuredMessage();
                Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
                return;
            } else if(!editMode && !securityContext.checkTextTemplateShow(false)) {
                LOGGER.error("user has insufficient rights. could not start ssp text template show mode.");
                facesContextService.displayErrorOccuredMessage();
                Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
                return;
            } else {
                // loadTemplate returns null after a database or concurrency error, having already
                // queued navigation back to the list.
                template = loadTemplate(templateId);
                // cleartext is temporarily retrieved, then encrypted upon save
                try {
                    tmpText = CustomerUtils.decryptSspTextTemplateData(mdmSystemConfig, template);
                } catch (DecryptionException dex) {
                    LOGGER.error("could not decrypt ssp text template : " + template.getName(), dex);
                    template = null;
                    // Both fields are cleared so the page holds no partial data; unlike the rights
                    // failures, this path doesn't return, so the page title is still computed.
                    tmpText = null;
                    facesContextService.displayErrorOccuredMessage();
                    Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
                }
            }
        }

        calculatePageTitle();
    }

    /**
     * Called from init and onSwitchToEditMode; only editMode is consulted, so create mode shows
     * the edit caption.
     */
    private void calculatePageTitle() {
        // set page title based on the mode selected
        if (editMode) {
            pageTitle = Utilities.getLocalizedMessage("user_settings_ssp_textTemplates_edit_caption");
        } else {
            pageTitle = Utilities.getLocalizedMessage("user_settings_ssp_textTemplates_show_caption");
        }
    }

    /**
     * Retrieves a ssp text template from the database.
     *
     * @param sspTemplateId the ssp template id
     */
    protected SspTextTemplate loadTemplate(Long sspTemplateId) {
        // Stays null when either exception is caught, so callers receive null instead of an
        // exception.
        SspTextTemplate tmpTemplate = null;
        try {
            tmpTemplate = dao.getByIdWithOwnerCheck(sspTemplateId, sessionInformation.getCurrentCustomerId());
        } catch (PersistenceOperationException pex) {
            LOGGER.error(String.format("%s: %s",
                    "could not load ssp text tanmplate with id " + sspTemplateId + " - database error",
                    pex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", pex);
            facesContextService.displayErrorOccuredMessage();
            Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
        } catch (ConcurrentModificationException cmex) {
            LOGGER.error(String.format("%s: %s",
                    "could not load ssp text template with id " + sspTemplateId + " - concurrency issue",
                    cmex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cmex);
            facesContextService.displayConcurrentModification();
            Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
        }
        return tmpTemplate;
    }

    /**
     * Determines if the current user can write in the given context.
     *
     * @param methodCallByUi true if the operation was triggered by the UI
     * @return true if the current user may edit the text template
     */
    public boolean checkSave(boolean methodCallByUi) {
        // check security context
        boolean status = false;
        // Create mode (editMode and createNewParam) needs the create right, and edit mode of a
        // loaded template needs the edit right. Show mode never passes, and because && stops at
        // the first false, no right is even checked while editMode is false.
        if (editMode && !createNewParam && securityContext.checkTextTemplateEdit(methodCallByUi)) {
            status = true;
        } else if (editMode && createNewParam && securityContext.checkTextTemplateCreate(methodCallByUi)) {
            status = true;
        }
        // check if the template has been loaded and belongs to the current customer
        if (status) {
            // For example, a template whose customer id is 12 keeps status true while the
            // session's current customer is 12, and 13 turns it false. A null template fails
            // before its customer is read.
            status = template != null &&
                    template.getCustomer().getCustomerId()
                            .equals(sessionInformation.getCurrentCustomerId());
        }
        // Only non-UI callers (flag false) trigger rejectRequest; the view just receives false.
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Saves the current text template to the database.
     */
    public String onSave() {
        LOGGER.debug("onSave()");

        // Rights are checked first, so validation messages are added only when the save is
        // permitted.
        if (!checkSave(false) || !validateTextInput()) {
            return "";
        }

        byte[] encryptionKey = null;
        try {
            // textdata must be (re)encrypted before saving
            encryptionKey =
                    mdmSystemConfig.generateCustomerSpecificKey(template.getCustomer().getCustomerId());
            // The cleartext is encoded as UTF-8 before encryption, so the stored textdata is the
            // AES.encrypt output for those bytes.
            template.setTextdata(AES.encrypt(tmpText.getBytes(StandardCharsets.UTF_8), encryptionKey));
        } catch (EncryptionException eex) {
            LOGGER.error("could not encrypt ssp text for ssp text template : " + template.getName(),
                    eex);
            template = null;
            tmpText = null;
            facesContextService.displayErrorOccuredMessage();
            Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
            return "";
        } finally {
            // Runs on success and on failure alike, so the key bytes are cleared before the method
            // continues.
            CommonUtilities.clearByteArrays(encryptionKey);
        }


        try {
            // finally save the encrypted text
            dao.persistOrMerge(template, sessionInformation.getLoggedInUserName());
            facesContextService.displayGeneralModificationsSavedMessage();
            return "/content/settings/ssp/listSspTextPresets.xhtml?faces-redirect=true";
        } catch (NonUniqueException nuex) {
            // A duplicate name is logged at debug level only, and the user stays on the page with
            // the entered text to choose another name.
            LOGGER.debug("could not save ssp text template with name "
                    + template.getName() + " - name not unique" + nuex.getMessage());
            facesContextService.addGlobalMessageToContext(
                    "user_settings_ssp_config_textTemplates_alreadyExists", FacesMessage.SEVERITY_ERROR);
            return "";
        } catch (PersistenceOperationException pex) {
            LOGGER.error(String.format("%s: %s",
                    "could not save ssp text template with name " + template.getName() + " - database error",
                    pex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", pex);
            facesContextService.displayErrorOccuredMessage();
            Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
        } catch (ConcurrentModificationException cmex) {
            LOGGER.error(String.format("%s: %s",
                    "could not save ssp text template with name " + template.getName() + " - concurrency issue",
                    cmex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", cmex);
            facesContextService.displayConcurrentModification();
            // reload the current state from the database
            template = loadTemplate(template.getSspTextTemplateId());
        } catch (ObjectNotFoundException onfex) {
            LOGGER.error(String.format("%s: %s",
                    "could not save ssp text template with name " + template.getName() + " - object deleted",
                    onfex.getMessage()));
            LOGGER.debug("Stacktrace of caught error", onfex);
            facesContextService.displayCouldNotFindMessage();
            Utilities.navigateToPage("/content/settings/ssp/listSspTextPresets.xhtml");
        }
        // Reached after the database, concurrency and not-found branches.
        return "";
    }

    /**
     * Navigate user back to text templates overview.
     */
    public String onCancel() {
        // State is cleared without any check, since nothing is written.
        template = null;
        tmpText = null;
        return "/content/settings/ssp/listSspTextPresets.xhtml?faces-redirect=true";
    }

    /**
     * Checks if the current user can switch to edit mode.
     */
    public boolean checkSwitchToEditMode(boolean methodCallByUi) {
        // Allowed only from show mode, and only with the edit right, a loaded template and a
        // matching tenant all present.
        boolean status = securityContext.checkTextTemplateEdit(methodCallByUi) &&
                !editMode && template != null
                && template.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId());
        if (!status && !methodCallByUi) {
            SecurityUtilities.rejectRequest();
        }
        return status;
    }

    /**
     * Switches from view to edit mode.
     */
    public String onSwitchToEditMode() {
        LOGGER.debug("onSwitchToEditMode()");
        if (!checkSwitchToEditMode(false)) {
            return "";
        }
        // createNewParam stays false, so a later onSave is checked against the edit right.
        editMode = true;
        calculatePageTitle();
        return "";
    }

    /**
     * Validates user input for length and content issues.
     *
     * In case of validation errors this method adds error messages to
     * the given component (rendered below this component).
     *
     * @return true if the input has been validated successfully
     */
    protected boolean validateTextInput() {
        // Length is checked before content, so a text that is too long reports only the length
        // error.
        if(!validateLength(tmpText)) {
            // add error to component
            facesContextService.addErrorToComponent(
                    "sspGroupConfigTextPreset:editorSspMessage", "user_settings_ssp_text_maxlength",
                    new String[]{MAX_SSP_TEXT_LENGTH.toString()});
            return false;
        }
        if (!Utilities.validatePrettyInput(tmpText)) {
            // add error to component
            facesContextService.addErrorToComponent(
                    "sspGroupConfigTextPreset:editorSspMessage", "ssp_settings_messageInvalid");
            return false;
        }
        return true;
    }

    /**
     * Validates maximum length of a text.
     *
     * @param text The text includes line breaks.
     * @return true if the text has a valid length.
     */
    protected boolean validateLength(String text) {
        // Blank text (null, empty or whitespace only) always passes the length check; content
        // rules are left to validatePrettyInput.
        if(StringUtils.isBlank(text)) {
            return true;
        }
        // String.length counts UTF-16 units, so line breaks count, and a character outside the
        // Basic Multilingual Plane counts twice; 30000 units pass and 30001 fail.
        if(text.length() > MAX_SSP_TEXT_LENGTH) {
            return false;
        }
        return true;
    }

    public String getTmpText() {
        return tmpText;
    }

    public void setTmpText(String tmpText) {
        this.tmpText = tmpText;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public SspTextTemplate getTemplate() {
        return template;
    }

    public void setTemplate(SspTextTemplate template) {
        this.template = template;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}
