package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.SseConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.ios.SseConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.HashSet;
import java.util.Set;

import javax.faces.validator.FacesValidator;

/**
 * Validator for Custom Properties.  The Custom Properties must not contain one of the predefined names.
 */
@FacesValidator( value = "iosSseCustomPropertiesValidator" )
public class IosSseCustomPropertiesValidator extends AbstractCustomPropertiesValidator
{

    @Override
    Set<String> getForbiddenParams(){
        HashSet<String> usedParams = new HashSet<>();

        // 1. collect all parameters of the SseConfigurationIos
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SseConfigurationIos.class) );

        // 2. collect all parameters of the SseConfiguration
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SseConfiguration.class) );

        return usedParams;
    }
}
