/*
 * Rejects any non-empty string that is not exactly 64 lowercase hexadecimal characters, which is
 * the length of a hex-encoded SHA-256 digest. The pattern is compiled once in the constructor and
 * reused by each validate call.
 */
package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang3.StringUtils;

/**
 * Checksum Validator.
 */
@FacesValidator(value = "checksumValidator")
public class ChecksumValidator implements Validator<String> {
    /**
     * Only lowercase a-f is accepted, so an uppercase hex digest fails.
     */
    private String sha256HexPattern = "[a-f0-9]{64}";
    private Pattern regex;

    public ChecksumValidator() {
        regex = Pattern.compile(sha256HexPattern);
    }

    @Override
    public void validate(FacesContext facesContext, UIComponent uiComponent, String value) throws ValidatorException {
        // Null or empty input passes, which keeps the field optional; matches() needs the whole
        // string to fit the pattern, not just part of it.
        if(StringUtils.isNotEmpty(value)
                && !regex.matcher(value).matches()) {
            FacesMessage message = new FacesMessage();
            String errorMessage = Utilities.getLocalizedMessage("appl_software_editPackage_checksum_not_valid");
            message.setSummary(errorMessage);
            message.setDetail(errorMessage);
            message.setSeverity(FacesMessage.SEVERITY_ERROR);
            throw new ValidatorException(message);
        }
    }
}
