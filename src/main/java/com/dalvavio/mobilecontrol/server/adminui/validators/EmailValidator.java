package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcEmail;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;
import javax.mail.internet.AddressException;

import org.jboss.logging.Logger;

/**
 * EmailValidator for JSF.
 */
@FacesValidator( value = "emailValidator" )
public class EmailValidator implements Validator
{

    @Override
    public void validate( final FacesContext context, final UIComponent component, final Object value )
    {
        try
        {
            // A null value throws NullPointerException here rather than a validation message.
            SmcEmail.EmailValidator.validate( value.toString() );
        } catch ( final AddressException e )
        {
            String msgText = Utilities.getLocalizedMessage( "org.apache.myfaces.Email.INVALID" );

            FacesMessage msg = new FacesMessage( msgText );
            msg.setSeverity(FacesMessage.SEVERITY_ERROR);
            // The cause is kept on the exception, and summary and detail both carry the same
            // localized text.
            throw new ValidatorException( msg, e );
        }
    }

    /**
     * Add recipients to the given StringBuilder.
     *
     * @param sb         StringBuilder to create a list of the recipients.
     * @param recipients List of mail recipients.
     * @param logger     Logger the log possible errors with
     * @return true if all recipients are valid, false if one is invalid
     */
    public static boolean buildRecipientsAndValidate( final StringBuilder sb, final List<String> recipients , final Logger logger)
    {
        // Every recipient is checked and appended even after one has failed, so all bad addresses
        // get logged.
        boolean recipientsValid = true;

        if ( recipients != null )
        {
            for ( final String recipient : recipients ) {

                // A recipient is also rejected when the strict policy would drop any of its
                // characters, even if the address parses.
                int discarded = Utilities.countStrictPolicyDiscarded( recipient );

                // If STRICT policy discards characters, mark the recipient field as invalid
                if ( discarded > 0 ) {
                    recipientsValid = false;
                }

                try
                {
                    //@formatter:off
                    SmcEmail.EmailValidator.validate( recipient );
                    //@formatter:on
                } catch ( final AddressException e )
                {
                    ExceptionConstants.handleKnownException( logger, e , "Invalid mail address: " + recipient);
                    recipientsValid = false;
                }
                finally
                {
                    // Runs on both outcomes, so sb receives every recipient, valid or not, each
                    // followed by ';', e.g. "a@x;b@y;".
                    if ( sb != null )
                    {
                        sb.append( recipient );
                        sb.append( ';' );
                    }
                }
            }
        }

        // A single global message is added, however many recipients failed; a null or empty list
        // leaves it valid.
        if ( !recipientsValid ) {
            Utilities.addGlobalMessageToContext( "general_email_recipients_invalid", FacesMessage.SEVERITY_ERROR );
        }

        return recipientsValid;
    }

}
