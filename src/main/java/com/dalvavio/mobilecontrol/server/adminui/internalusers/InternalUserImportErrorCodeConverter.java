/*
 * Turns an integer error code from the internal user import into a localized message for display
 * in a JSF view; only the code-to-text direction is implemented. The code is tested against each
 * known constant in turn, and the four field-length codes share one message. The chosen key is
 * then resolved by Utilities.
 */
package com.dalvavio.mobilecontrol.server.adminui.internalusers;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport.InternalUserImportErrorCodes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * This class converts an error code to a localized error message.
 *
 */

@FacesConverter("internalUserImportErrorCodeConverter")
public class InternalUserImportErrorCodeConverter implements Converter<Integer>
{
	/**
	 * The four length-limit codes for login name, last name, first name and email all map to the
	 * same too-long message; the list is wrapped as unmodifiable, so no caller can add to it.
	 */
	public static final List<Integer> VALUE_TOO_LONG_ERROR_CODES = Collections.unmodifiableList(Arrays.asList(InternalUserImportErrorCodes.LOGINNAME_TOO_LONG, InternalUserImportErrorCodes.LASTNAME_TOO_LONG, InternalUserImportErrorCodes.FIRSTNAME_TOO_LONG, InternalUserImportErrorCodes.EMAIL_TOO_LONG));

	@Override
	public Integer getAsObject(FacesContext context, UIComponent component, String value)
	{
		// Turning a message back into a code is not supported, so this always returns null.
		return null; // not needed
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Integer errorCode)
	{
		// Fallback key that stays in effect when no branch below matches the given code.
		String errorMsgKey = "user_mgnt_import_invalidEntry_unknown";

		if ( InternalUserImportErrorCodes.OK == errorCode){
			errorMsgKey = "user_mgnt_import_validEntry";
		} else if ( InternalUserImportErrorCodes.TOKEN_COUNT_INVALID == errorCode){
			errorMsgKey =  "user_mgnt_import_invalidEntry_tokenCount";
		} else if ( InternalUserImportErrorCodes.MANDATORY_VALUE_MISSING == errorCode){
			errorMsgKey =  "user_mgnt_import_invalidEntry_mandatoryMissing";
		} else if ( InternalUserImportErrorCodes.DUPLICATE_NAME_IN_IMPORT == errorCode){
			errorMsgKey =  "user_mgnt_import_invalidEntry_duplicateName";
		} else if ( InternalUserImportErrorCodes.EMAIL_INVALID == errorCode){
			errorMsgKey =  "user_mgnt_import_invalidEntry_email";
		} else if ( VALUE_TOO_LONG_ERROR_CODES.contains(errorCode) ){
			// contains compares by equals, so for example EMAIL_TOO_LONG lands here and gets the
			// shared valueTooLong100 key.
			errorMsgKey =  "user_mgnt_import_invalidEntry_valueTooLong100";
		} else if ( InternalUserImportErrorCodes.LOGIN_ALREADY_EXISTS == errorCode){
			errorMsgKey =  "user_mgnt_import_invalidEntry_loginAlreadyExists";
		} else if ( InternalUserImportErrorCodes.ILLEGAL_CHARACTERS == errorCode){
			errorMsgKey =  "user_mgnt_import_invalidEntry_illegalCharacters";
		}

		// Only a message key is picked above; Utilities looks up the localized text for it.
		return Utilities.getLocalizedMessage(errorMsgKey);
	}
}
