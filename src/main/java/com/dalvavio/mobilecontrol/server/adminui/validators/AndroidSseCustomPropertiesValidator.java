package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.android.SseConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.HashSet;
import java.util.Set;

import javax.faces.validator.FacesValidator;

/**
 * Validator for Custom Properties. The Custom Properties must not contain one of the predefined names.
 */
@FacesValidator( value = "androidSseCustomPropertiesValidator" )
public class AndroidSseCustomPropertiesValidator extends AbstractCustomPropertiesValidator
{

    @Override
    Set<String> getForbiddenParams(){
        // Union of the platform-specific and shared annotated field names; a name present in both
        // is kept once.
        HashSet<String> usedParams = new HashSet<>();

        // 1. collect all parameters of the SseConfigurationAndroid
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SseConfigurationAndroid.class) );

        // 2. collect all parameters of the SseConfiguration
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SseConfiguration.class) );

        // Any of these names typed as a custom property name is rejected by the base validator.
        return usedParams;
    }

}
