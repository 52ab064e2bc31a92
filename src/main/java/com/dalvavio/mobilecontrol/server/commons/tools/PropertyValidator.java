/*
 * Checks property values against length limits taken from @Size annotations on the fields of six
 * property key classes, with a maximum given by the caller as the fallback. The static initializer
 * reads each annotated field once and stores its annotation under the key class name joined to the
 * field's value. validate builds the same key from its arguments to look the annotation up. A
 * failed check throws ValidationException, and a null class, key or value is never checked.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.user.UserPropertyKeys;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.validation.ValidationException;
import javax.validation.constraints.Size;

import org.jboss.logging.Logger;

public class PropertyValidator {

    private static final Logger LOGGER = Logger.getLogger(PropertyValidator.class);

    /**
     * Keyed by the fully qualified key class name immediately followed by the property key; for
     * example, a DevicePropertyKeys field holding "name" is stored under that class's full name
     * with "name" appended.
     */
    private static final Map<String, Size> sizeMap = new HashMap<>();

    static {
        fillSizeMap(CustomerPropertyKeys.class);
        fillSizeMap(DevicePropertyKeys.class);
        fillSizeMap(TransitionPropertyKeys.class);
        fillSizeMap(ManagedObjectPropertyKeys.class);
        fillSizeMap(MdmUserPropertyKeys.class);
        fillSizeMap(UserPropertyKeys.class);
    }

    private PropertyValidator() {
        // do not use
    }

    /**
     * Reading a field with a null target works only for static fields; an access failure is logged
     * at trace level and that field is left out of the map.
     */
    private static void fillSizeMap(Class<?> keyClass) {
        for (Field field : keyClass.getDeclaredFields()) {
            final Size sizeAnnotation = field.getAnnotation(Size.class);
            if (null != sizeAnnotation) {
                try {
                    // field has to be static, first parameter null
                    sizeMap.put(keyClass.getName() + field.get(null), sizeAnnotation);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // just ignore, should not happen
                    LOGGER.trace(e);
                }
            }
        }
    }

    public static void validate(Class<?> keyClass, String propKey, String propValue) {
        validate(keyClass, propKey, propValue, LengthValidationConstants.MAX_DEFAULT_CLOB);
    }

    /**
     * An annotated key is checked only against its own min and max, never against generalMax; a
     * key without an annotation is checked against 0 to generalMax. For example, with the default
     * of 100_000, a value of 100_001 characters for a key without an annotation throws.
     */
    public static void validate(Class<?> keyClass, String propKey, String propValue, int generalMax) {
        boolean checkedWithSizeAnnotation = false;

        if (null == keyClass || null == propKey) {
            return;
        }

        Size sizeAnnotation = sizeMap.get(keyClass.getName() + propKey);
        if (null != sizeAnnotation) {
            checkSize(propKey, propValue, sizeAnnotation.min(), sizeAnnotation.max());
            checkedWithSizeAnnotation = true;
        }

        // no size info found with annotation, use default value
        if (!checkedWithSizeAnnotation) {
            checkSize(propKey, propValue, 0, generalMax);
        }
    }

    /**
     * Both bounds are inclusive, so a length equal to min or max passes, and a null value passes
     * whatever the bounds are.
     */
    private static void checkSize(String propKey, String value, int min, int max) {
        if (null != value) {
            if (value.length() > max) {
                throw new ValidationException("Property '" + propKey + "' is exceeding maximum length of " + max);
            }
            if (value.length() < min) {
                throw new ValidationException("Property '" + propKey + "' is exceeding minimum length of " + min);
            }
        }
    }
}
