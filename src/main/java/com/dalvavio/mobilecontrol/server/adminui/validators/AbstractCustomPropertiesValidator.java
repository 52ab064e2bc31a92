package com.dalvavio.mobilecontrol.server.adminui.validators;

import java.util.Collections;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.primefaces.util.MessageFactory;

/**
 * Validator for Custom Properties. The Custom Properties must not contain one of the predefined names.
 */
public abstract class AbstractCustomPropertiesValidator implements Validator
{

    private final Set<String> forbiddenParams;

    public AbstractCustomPropertiesValidator()
    {
        // The superclass constructor calls this abstract method before subclass field initializers
        // run, so an override must not read its own instance fields. The returned set is wrapped
        // read-only and fixed for this validator's lifetime.
        forbiddenParams = Collections.unmodifiableSet( getForbiddenParams() );
    }

    @Override
    public void validate( final FacesContext context, final UIComponent component, final Object value )
    {
        // Matching is exact and case-sensitive on the value's string form; a null value always
        // passes.
        if(value != null && forbiddenParams.contains( value.toString() ) )
        {
            throw new ValidatorException( MessageFactory.getMessage("config_general_dalvavioContainer_dalvavioContainerGeneral_sse_advanced_settings_custom_properties_name_reserved",
                    FacesMessage.SEVERITY_ERROR, null));
        }
    }

    /**
     * Return a set of reserved names, which are not allowed to be used for custom property names.
     * @return the reserved names
     */
    abstract Set<String> getForbiddenParams();
}
