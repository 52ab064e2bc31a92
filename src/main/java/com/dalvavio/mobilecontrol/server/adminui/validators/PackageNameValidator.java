/*
 * Accepts an app identifier only if it contains at least one dot, has no spaces anywhere, and
 * neither starts nor ends with a dot.
 */
package com.dalvavio.mobilecontrol.server.adminui.validators;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.primefaces.util.MessageFactory;

@FacesValidator(value = "packageNameValidator" )
public class PackageNameValidator implements Validator
{

    @Override
    public void validate( final FacesContext context, final UIComponent component, final Object value ) throws ValidatorException
    {
        final String packageName = ( String ) value;
        // Example: "com.example.app" passes, while "app", ".com.app", "com.app." and "com. app"
        // all get the same error; "a..b" still passes because dots are not counted.
        if( packageName.contains( "." ) && !packageName.contains( " " ) && !packageName.endsWith( "." ) && !packageName.startsWith( "." ) && !packageName.endsWith(" ") && !packageName.startsWith( " " ))
        {
            return;
        }
        else
        {

            throw new ValidatorException( MessageFactory.getMessage( "general_validation_appIdentifier_notValid",
                    FacesMessage.SEVERITY_ERROR, null ) );
        }
    }

}
