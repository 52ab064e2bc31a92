package com.dalvavio.mobilecontrol.server.commons.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

// Every key named by a MSG_* constant of MessageUtils must be in the core message bundle.
class CoreMessagesBundleTest {

    @Test
    void everyMsgConstantHasAnEntry() throws IllegalAccessException {
        ResourceBundle bundle = ResourceBundle.getBundle(MessageUtils.MESSAGE_BUNDLE);
        List<String> missing = new ArrayList<>();
        int checked = 0;
        for (Field field : MessageUtils.class.getDeclaredFields()) {
            if (field.getName().startsWith("MSG_") && Modifier.isStatic(field.getModifiers())
                    && field.getType() == String.class) {
                checked++;
                String key = (String) field.get(null);
                if (!bundle.containsKey(key)) {
                    missing.add(key);
                }
            }
        }
        assertTrue(checked > 0, "no MSG_ constants found");
        assertTrue(missing.isEmpty(), "missing in " + MessageUtils.MESSAGE_BUNDLE + ": " + missing);
    }
}
