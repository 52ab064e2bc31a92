package com.dalvavio.mobilecontrol.server.adminui.validators;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.SswConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.ios.SswConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.HashSet;
import java.util.Set;

import javax.faces.validator.FacesValidator;

/**
 * Validator for Custom Properties.  The Custom Properties must not contain one of the predefined names.
 */
@FacesValidator( value = "iosSswCustomPropertiesValidator" )
public class IosSswCustomPropertiesValidator extends AbstractCustomPropertiesValidator
{

    @Override
    Set<String> getForbiddenParams()
    {
        HashSet<String> usedParams = new HashSet<>();

        // 1. collect all parameters of the SSWConfigurationIos
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields( SswConfigurationIos.class ) );

        // 2. collect all parameters of the SSWConfiguration
        usedParams.addAll( JSONTools.getAnnotatedPropertyFields( SswConfiguration.class ) );

        return usedParams;
    }
}
