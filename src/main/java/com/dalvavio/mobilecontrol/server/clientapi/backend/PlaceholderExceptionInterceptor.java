/*
 * Intercepts a call and lets it run. When the call fails because a placeholder value is missing or
 * malformed, it fires a placeholder-missing event built from the exception and then rethrows that
 * exception. Normal results and all other exceptions pass through unchanged.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderFormatException;

import java.io.Serializable;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.apache.commons.lang3.StringUtils;

public class PlaceholderExceptionInterceptor implements Serializable {

    private static final long serialVersionUID = 3868257265528616262L;

    /**
     * Events are fired with both the OnPremEvent and the CentralEvent qualifiers.
     */
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * The getters used on the caught exception come from their common superclass
     * PlaceholderReplacementException, so both caught types must stay subclasses of it.
     */
    @AroundInvoke
    protected Object handleExceptions(final InvocationContext ic) throws Exception {
        Object returner = null;
        try {
            returner = ic.proceed();
            return returner;
        } catch (MissingPlaceholderValueException | PlaceholderFormatException e) {
            // The event is fired before the rethrow, so the caller still receives the original
            // exception and its own error handling is unchanged.
            fireEvent(e.getPlaceholder(),
                    e.getDevice(),
                    e.getManagedObjectId());
            throw e;
        } catch (final Exception e) {
            // Any other exception is rethrown as is, with no event.
            throw e;
        }
    }

    protected void fireEvent(final String placeholder, final Device device, final Long managedObjectId) {
        // No event is fired when the placeholder is null, empty or only whitespace, or when the
        // device is null. A null managed object id is passed on as it is.
        if (StringUtils.isNotBlank(placeholder) && device != null) {
            eventDataEvents.fire(EventGenerator.generatePlaceholderMissingEventData(device, placeholder, managedObjectId));
        }
    }
}
