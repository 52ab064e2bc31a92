package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.android.SswConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.HashSet;
import java.util.Set;

import javax.faces.validator.FacesValidator;

/**
 * Validator for Custom Properties. The Custom Properties must not contain one of the predefined names.
 */
@FacesValidator( value = "androidSswCustomPropertiesValidator" )
public class AndroidSswCustomPropertiesValidator extends AbstractCustomPropertiesValidator
{

    @Override
    Set<String> getForbiddenParams(){
        // Union of the platform-specific and shared annotated field names; a name present in both
        // is kept once.
        HashSet<String> usedParams = new HashSet<>();

        // 1. collect all parameters of the SSWConfigurationAndroid
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SswConfigurationAndroid.class) );

        // 2. collect all parameters of the SSWConfiguration
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SswConfiguration.class) );

        // Any of these names typed as a custom property name is rejected by the base validator.
        return usedParams;
    }
}
