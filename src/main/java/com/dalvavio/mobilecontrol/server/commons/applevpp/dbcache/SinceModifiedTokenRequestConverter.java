/*
 * Auto-applied JPA converter mapping SinceModifiedTokenRequest fields to a string column wherever
 * they appear, including the key's kind column. It only hands the enum's values, its class and
 * UNKNOWN to the shared base converter, which does the mapping.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class SinceModifiedTokenRequestConverter extends AbstractAttributeConverter<SinceModifiedTokenRequest>
        implements AttributeConverter<SinceModifiedTokenRequest, String> {

    @Override
    public SinceModifiedTokenRequest[] getValues() {
        return SinceModifiedTokenRequest.values();
    }

    @Override
    public SinceModifiedTokenRequest getUnknown() {
        return SinceModifiedTokenRequest.UNKNOWN;
    }

    @Override
    public Class<SinceModifiedTokenRequest> getEnumClass() {
        return SinceModifiedTokenRequest.class;
    }
}
