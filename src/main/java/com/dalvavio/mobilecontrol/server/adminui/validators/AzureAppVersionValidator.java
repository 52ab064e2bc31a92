package com.dalvavio.mobilecontrol.server.adminui.validators;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.RegexValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.util.MessageFactory;

/**
 * Validates the version of an app (App Restrictions for Azure Manged App Config). The given version is valid if it matches
 * the pattern {@link #VERSION_PATTERN}.
 */
@FacesValidator(value = "azureAppVersionValidator")
public class AzureAppVersionValidator implements Validator {

    private static final Logger LOGGER = Logger.getLogger(AzureAppVersionValidator.class);

    /**
     * Pattern for the allowed app version: two to four numeric sections separated by dots, e.g. aaa.bbb.ccc.ddd<br>
     * the last section may be a star *, e.g. aaa.bbb.[star].
     */
    private static final String VERSION_PATTERN = "^((\\d{1,10})(\\.))((\\d{1,9})(\\.))?((\\d{1,9})(\\.))?((\\*)|(\\d{1,9}))$";

    /**
     * Validates the version of an app (App Restrictions for Azure Manged App Config). The given version is valid if it matches
     * the pattern {@link #VERSION_PATTERN}.
     *
     * @param context    the faces context.
     * @param component  the UI component.
     * @param value      the actual version.
     * @throws ValidatorException if the given value does not match the version pattern {@value #VERSION_PATTERN}.
     */
    @Override
    public void validate(final FacesContext context, final UIComponent component, final Object value) throws ValidatorException
    {
        // Null or empty input passes, so this validator alone does not make the field required.
        if (value != null && !StringUtils.isEmpty(value.toString())) {
            //Validator to check the format of the configured app version
            final RegexValidator regexValidator = new RegexValidator();
            regexValidator.setPattern(VERSION_PATTERN);
            try {
                regexValidator.validate(context, component, value);
            } catch (final ValidatorException e) {
                // The original regex message is only logged at debug level; the user sees the
                // localized format message instead.
                LOGGER.debug(e);
                throw new ValidatorException(MessageFactory.getMessage("microsoft_azure_policy_appVersionWrongFormat",
                        FacesMessage.SEVERITY_ERROR, null));
            }
        }
    }
}
