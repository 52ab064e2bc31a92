/*
 * Passes the submitted string to a shared utility check and, when the utility returns hints,
 * rejects the input with one error message per hint.
 */
package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import java.util.List;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

/**
 * Pretty HTML input validator.
 */
@FacesValidator("prettyHtmlValidator")
public class PrettyHtmlValidator implements Validator {

    @Override
    public void validate(FacesContext context, UIComponent component, Object object) throws ValidatorException  {

        String str = (String) object;

        List<String> hints = Utilities.validatePrettyInputWithHints(str);

        // A null hint list means the input is accepted; each hint becomes the summary of its own
        // FacesMessage, and all of them are thrown together in one ValidatorException.
        if (hints != null) {
            List<FacesMessage> messages = hints.stream()
                    .map(h-> new FacesMessage(h))
                    .collect(Collectors.toList());
            throw new ValidatorException(messages);
        }
    }
}
