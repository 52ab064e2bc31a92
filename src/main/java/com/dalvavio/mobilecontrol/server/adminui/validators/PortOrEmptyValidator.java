/*
 * Accepts a null or empty value, and otherwise requires the value's string form to parse as a
 * decimal integer in the port range 0 to 65535.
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
 * Validator for numeric field which can be empty.
 */
@FacesValidator( value = "portOrEmptyValidator" )
public class PortOrEmptyValidator implements Validator
{

    @Override
    public void validate( final FacesContext context, final UIComponent component, final Object value )
            throws ValidatorException
    {
        if ( value != null )
        {
            final String stringValue = value.toString();
            if ( !stringValue.isEmpty() )
            {
                try
                {
                    // parseInt accepts a sign, so "+80" becomes 80 and passes, while "-1" parses
                    // and is then rejected by the range check.
                    final int parsedValue = Integer.parseInt( stringValue );
                    if ( parsedValue < 0 || parsedValue > 65535 )
                    {
                        // Thrown inside the try, but it is a ValidatorException and so is not
                        // caught by the NumberFormatException handler.
                        throw new ValidatorException( MessageFactory.getMessage(
                                "javax.faces.validator.LongRangeValidator.NOT_IN_RANGE",
                                FacesMessage.SEVERITY_ERROR, new String[] { "0", "65535" } ) );
                    }
                } catch ( final NumberFormatException e )
                {
                    // Non-numeric text, or a number beyond int range such as "99999999999", fails
                    // parsing and gets the type error instead of the range error.
                    throw new ValidatorException( MessageFactory.getMessage(
                            "javax.faces.validator.LongRangeValidator.TYPE", FacesMessage.SEVERITY_ERROR, null ) );
                }
            }
        }
    }
}
