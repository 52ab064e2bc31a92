/*
 * Accepts a null or empty value, and otherwise requires the value's string form to have at least
 * four characters.
 */
package com.dalvavio.mobilecontrol.server.adminui.validators;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.primefaces.util.MessageFactory;

/**
 * Validator for an empty field, or the field has to have at least 4 chars.
 *
 */
@FacesValidator(value = "emptyOrMinLength4Validator")
public class EmptyOrMinLength4Validator implements Validator
{

    @Override
    public void validate(final FacesContext context, final UIComponent component,
                         final Object value) throws ValidatorException
    {
        if (value != null)
        {
            final String stringValue = value.toString();
            // Example: "abc" has length 3 and fails, while "" and "abcd" pass; length counts
            // UTF-16 chars.
            if (!stringValue.isEmpty() && stringValue.length() < 4)
            {
                // The standard minimum-length message key gets "4" as its parameter, so the
                // message shows the same minimum the check uses.
                throw new ValidatorException(MessageFactory.getMessage("javax.faces.validator.LengthValidator.MINIMUM",
                        FacesMessage.SEVERITY_ERROR, new String[]{"4"}));
            }
        }
    }
}
