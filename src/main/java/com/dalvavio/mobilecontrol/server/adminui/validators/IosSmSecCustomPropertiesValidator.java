package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.SmSecConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.ios.SmSecConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.HashSet;
import java.util.Set;

import javax.faces.validator.FacesValidator;

/**
 * Validator for Custom Properties.  The Custom Properties must not contain one of the predefined names.
 */
@FacesValidator( value = "iosSmSecCustomPropertiesValidator" )
public class IosSmSecCustomPropertiesValidator extends AbstractCustomPropertiesValidator
{

    @Override
    Set<String> getForbiddenParams(){
        HashSet<String> usedParams = new HashSet<>();

        // 1. collect all parameters of the SMSecConfigurationIos
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SmSecConfigurationIos.class) );

        // 2. collect all parameters of the SMSecConfiguration
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields(SmSecConfiguration.class) );

        return usedParams;
    }
}
