/*
 * Checks an app version against a pattern of only digits, dots and hyphens by handing it to the
 * standard JSF RegexValidator. Its failure message is replaced by an app-specific localized error.
 */
package com.dalvavio.mobilecontrol.server.adminui.validators;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.RegexValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.jboss.logging.Logger;
import org.primefaces.util.MessageFactory;

/**
 * Validates version of the app. The given version is valid if it matches the pattern {@link #VERSION_REGEX}.
 */
@FacesValidator(value = "versionValidator")
public class VersionValidator implements Validator
{

    private static final Logger LOGGER = Logger.getLogger( VersionValidator.class );
    /**
     * The pattern does not fix the order of characters, so "1.2-3" and "..--" both pass while
     * "1.0beta" fails.
     */
    private static final String VERSION_REGEX = "[0-9.-]*";

    @Override
    public void validate( final FacesContext context, final UIComponent component, final Object value ) throws ValidatorException
    {
        //Validator to check the format of the configured app version
        final RegexValidator regexValidator = new RegexValidator();
        regexValidator.setPattern( VERSION_REGEX );
        try
        {
            // A new RegexValidator is built on each call; its own message is dropped and the
            // caught exception is only logged.
            regexValidator.validate( context, component, value );
        } catch ( final ValidatorException e )
        {
            LOGGER.error( e );
            throw new ValidatorException( MessageFactory.getMessage( "general_validation_appVersion_notValid",
                        FacesMessage.SEVERITY_ERROR, null ) );
        }
    }
}
