/*
 * Carries the G-Suite options of a third party enrollment configuration as JSON, namely the list
 * of enabled platforms under the key gsuite_platforms. Getter detection is switched off, so
 * Jackson serializes only the annotated field; a null list is left out of the output, and unknown
 * keys in the input are ignored.
 */
package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.chrome.security.GsuiteEnrollmentPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO containing several configuration options for G-Suite {@link ThirdPartyEnrollmentConfiguration}s
 *
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdPartyEnrollmentGSuiteAdditionalDataJson
{

    @JsonProperty("gsuite_platforms")
    protected List<GsuiteEnrollmentPlatform> gsuitePlatforms;

    /**
     * Default constructor, enables all {@link GsuiteEnrollmentPlatform}s
     */
    public ThirdPartyEnrollmentGSuiteAdditionalDataJson()
    {
        // Jackson builds instances through this constructor and sets the field only when the key
        // is present, so JSON without gsuite_platforms deserializes with every platform enabled,
        // while an explicit null clears the list.
        gsuitePlatforms = new ArrayList<>();
        Collections.addAll( gsuitePlatforms, GsuiteEnrollmentPlatform.values() );
    }

    /**
     * Custom constructor
     * 
     * @param gsuitePlatforms
     *            list of {@link GsuiteEnrollmentPlatform}s to be enabled within managed configuration for given gsuite enrollment
     *            configuration
     */
    public ThirdPartyEnrollmentGSuiteAdditionalDataJson( final List<GsuiteEnrollmentPlatform> gsuitePlatforms )
    {
        // The given list is stored as is, not copied, so later changes the caller makes to it show
        // through here.
        this.gsuitePlatforms = gsuitePlatforms;
    }

    public List<GsuiteEnrollmentPlatform> getGsuitePlatforms()
    {
        return gsuitePlatforms;
    }

    public void setGsuitePlatforms( List<GsuiteEnrollmentPlatform> gsuitePlatforms )
    {
        this.gsuitePlatforms = gsuitePlatforms;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append( "ThirdPartyEnrollmentGSuiteAdditionalDataJson [" );
        if( gsuitePlatforms != null )
        {
            builder.append( "gsuitePlatforms=" );
            builder.append( gsuitePlatforms );
        }
        builder.append( "]" );
        return builder.toString();
    }

}
