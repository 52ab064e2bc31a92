package com.dalvavio.mobilecontrol.server.commons.locale;

import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator;
import org.hibernate.validator.resourceloading.PlatformResourceBundleLocator;

/**
 * Uses the {@link PlatformResourceBundleLocator} from Hibernate to resolve a correct locale for Validator messages in
 * the context of bean validation.
 * <p>
 * Moves the default "messages.properties" to "core_messages.properties" for mobile control.
 */
public class SmcMessageInterpolator extends ResourceBundleMessageInterpolator {

    /**
     * The base name is passed to the platform locator, so lookups resolve under
     * messages/core_messages with the usual locale suffixes.
     */
    public SmcMessageInterpolator() {
        super(new PlatformResourceBundleLocator("messages/core_messages"));
    }
}
