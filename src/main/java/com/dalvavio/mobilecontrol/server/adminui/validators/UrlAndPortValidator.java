/*
 * Fails validation when the proxy server URL input, found through an attribute of the validated
 * component, is blank; the passed value is ignored.
 */
package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang3.StringUtils;

/**
 * This validator checks if the submitted proxy server url is filled.
 *
 */
@FacesValidator("urlAndPortValidator")
public class UrlAndPortValidator implements Validator {
	@Override
	public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		boolean valid = false;

		// The component must carry a "pProxyServerUrl" attribute holding a UIInput.
		UIInput proxyServerComponent = (UIInput) component.getAttributes()
				.get("pProxyServerUrl");

		// Reads the raw submitted string, not a converted value.
		String url = (String) proxyServerComponent.getSubmittedValue();

		valid = checkProxyInputs(url);

		if (!valid) {
			FacesMessage message = new FacesMessage();
			// Reuses JSF's standard required-field message key.
			String errorMessage = Utilities.getLocalizedMessage("javax.faces.component.UIInput.REQUIRED");
			message.setSummary(errorMessage);
			message.setDetail(errorMessage);
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ValidatorException(message);
		}
	}

	/**
	 * Null, empty and whitespace-only strings such as "  " fail; any other text, even a malformed
	 * URL, passes.
	 */
	protected boolean checkProxyInputs(String url) {
		return StringUtils.isNotBlank(url);
	}
}
