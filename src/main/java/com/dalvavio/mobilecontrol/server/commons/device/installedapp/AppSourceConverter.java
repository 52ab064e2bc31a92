package com.dalvavio.mobilecontrol.server.commons.device.installedapp;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * This converter is used to automatically get an {@link AppSource} from
 * the String value returned from the database and to write its String
 * representation back to the database.
 */
@Converter(autoApply = true)
public class AppSourceConverter extends AbstractAttributeConverter<AppSource>
        implements AttributeConverter<AppSource, String> {

    /**
     * Supplies the constants that stored strings are matched against when reading from the
     * database.
     */
    @Override
    public AppSource[] getValues() {
        return AppSource.values();
    }

    /**
     * Returned for values the database holds that no constant matches, so reading never fails on
     * unexpected data.
     */
    @Override
    public AppSource getUnknown() {
        return AppSource.UNKNOWN;
    }

    @Override
    public Class<AppSource> getEnumClass() {
        return AppSource.class;
    }
}
