package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.android.SmSecConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.HashSet;
import java.util.Set;

import javax.faces.validator.FacesValidator;

/**
 * Validator for Custom Properties.  The Custom Properties must not contain one of the predefined names.
 */
@FacesValidator( value = "androidSmSecCustomPropertiesValidator" )
public class AndroidSmSecCustomPropertiesValidator extends AbstractCustomPropertiesValidator
{

    @Override
    Set<String> getForbiddenParams(){
        // Union of the platform-specific and shared annotated field names; a name present in both
        // is kept once.
        HashSet<String> usedParams = new HashSet<>();

        // 1. collect all parameters of the SMSecConfigurationAndroid
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SmSecConfigurationAndroid.class) );

        // 2. collect all parameters of the SMSecConfiguration
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SmSecConfiguration.class) );

        // Any of these names typed as a custom property name is rejected by the base validator.
        return usedParams;
    }
}
