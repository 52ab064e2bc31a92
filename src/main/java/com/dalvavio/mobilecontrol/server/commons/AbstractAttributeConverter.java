package com.dalvavio.mobilecontrol.server.commons;

import java.util.Arrays;

import javax.persistence.AttributeConverter;

import org.jboss.logging.Logger;

/**
 * The AbstractAttributeConverter is a jpa converter class used to store enums in the database as strings.
 *
 * Child classes have to implement the abstract methods getValues, getUnknown and getEnumClass.
 *
 * @param <E> the enum type to convert
 */
public abstract class AbstractAttributeConverter<E extends Enum<E>> implements AttributeConverter<E, String> {

    /**
     * @return the enum's name
     */
    @Override
    public String convertToDatabaseColumn(final E attribute) {
        // A null attribute is stored as a null column rather than a string, so null round-trips
        // through convertToEntityAttribute unchanged.
        return (attribute != null) ? attribute.name() : null;
    }

    /**
     * @return the enum value with that name, or the unknown enum value if no enum with that name is found
     */
    @Override
    public E convertToEntityAttribute(final String dbData) {
        if (dbData == null) {
            return null;
        }

        final Class<E> clazz = getEnumClass();
        final E unknown = getUnknown();
        // Matching is exact and case-sensitive on the enum name; any stored value that matches no
        // constant falls back to the unknown value instead of throwing.
        final E result = Arrays.stream(getValues()).filter(enumVal -> enumVal.name().equals(dbData)).findFirst().orElse(unknown);

        // A stored value that is literally the unknown constant's name also lands here and is
        // logged, since it cannot be told apart from a real miss.
        if (unknown.equals(result)) {
            Logger.getLogger(clazz).warn("found unknown/not mappable enum value: '" + dbData + "'");
        }

        return result;
    }

    /**
     * @return the implemented enum's values
     */
    public abstract E[] getValues();

    /**
     * @return the unknown enum value used if no value is found in conversion
     */
    public abstract E getUnknown();

    /**
     * @return the implemented enum's class
     */
    public abstract Class<E> getEnumClass();
}
