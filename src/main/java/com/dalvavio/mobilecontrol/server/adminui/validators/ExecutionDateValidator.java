/*
 * Checks an execution time that is split across two input-mask components, which are passed to the
 * validated component as attributes, instead of using the value handed to validate. Hour and
 * minute must both be non-blank and lie within 0-23 and 0-59. Any failure marks the hour component
 * invalid and throws a localized error built by throwException.
 */
package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang3.StringUtils;
import org.primefaces.component.inputmask.InputMask;

@FacesValidator( value = "executionDateValidator" )
public class ExecutionDateValidator implements Validator
{

    @Override
    public void validate( FacesContext facesContext, UIComponent uiComponent, Object o )
    {
        // The attributes pExecHour and pExecMinute must be set on the validated component, and the
        // casts require both to be InputMask instances.
        final InputMask execHourComponent = ( InputMask ) uiComponent.getAttributes().get( "pExecHour" );
        final InputMask execMinuteComponent = ( InputMask ) uiComponent.getAttributes().get( "pExecMinute" );

        final String execHour = ( String ) execHourComponent.getValue();
        // The hour is read as its converted value and the minute as its raw submitted value, so
        // the two may come from different processing stages.
        final String execMinute = ( String ) execMinuteComponent.getSubmittedValue();

        // both fields are required
        if ( StringUtils.isBlank( execHour ) || StringUtils.isBlank( execMinute ) )
        {
            execHourComponent.setValid( false );
            throwException( "javax.faces.component.UIInput.REQUIRED" );
        }

        // only 24h format is allowed for the execution hour and execution minute
        if ( !checkValid( execHour, 0, 23 ) || !checkValid( execMinute, 0, 59 ) )
        {
            execHourComponent.setValid( false );
            throwException( "general_set_execution_time_notInRange" );
        }
    }

    /**
     * Example: "08" parses to 8, which lies within 0-23; "60" parses to 60, which lies outside
     * 0-59 and is rejected by the caller.
     */
    private boolean checkValid(String val, int min, int max){
        Integer value = null;
        value = Integer.parseInt( val );


        return value >= min && value <= max;
    }

    private void throwException( final String messageKey )
    {
        final String messageValue = Utilities.getLocalizedMessage( messageKey );

        final FacesMessage message = new FacesMessage();
        message.setSummary( messageValue );
        message.setDetail( messageValue );
        message.setSeverity( FacesMessage.SEVERITY_ERROR );

        throw new ValidatorException( message );
    }
}
