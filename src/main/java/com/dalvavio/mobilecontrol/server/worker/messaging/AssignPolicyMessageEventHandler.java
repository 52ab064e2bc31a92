/*
 * Handles AssignPolicyMessage events delivered through CDI by resolving the message's platform
 * name and passing the assignment to the install-profile wizard together with that platform's
 * profile type. Android and iOS are supported; any other platform throws IllegalArgumentException
 * to whoever fired the event. A SecurityException from the wizard, which the log reports as a
 * customer id mismatch, is logged and swallowed, so the message counts as consumed.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.messaging.AssignPolicyMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.InstallProfileWizard;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors({DebugMethodCallInterceptor.class})
public class AssignPolicyMessageEventHandler implements Serializable {

    private static final long serialVersionUID = 4445322601404555981L;

    private static final Logger LOGGER = Logger.getLogger(AssignPolicyMessageEventHandler.class);

    @Inject
    private InstallProfileWizard installProfileWizard;

    public void handleAssignPolicyMessageEvent(@Observes AssignPolicyMessage assignPolicyMessage) {
        LOGGER.debug("Handling " + assignPolicyMessage);
        try {
            // The switch is inside the try, but only SecurityException is caught, so every other
            // exception thrown here reaches the event source.
            switch (OsPlatform.getByName(assignPolicyMessage.getPlatform())) {
                case android:
                    // Enum valueOf throws IllegalArgumentException when the type string names no
                    // AndroidProfileType constant, and that exception is not caught here.
                    installProfileWizard.assignAndroidPolicyToDevice(
                            assignPolicyMessage.getDeviceId(),
                            assignPolicyMessage.getManagedObjectId(),
                            assignPolicyMessage.getCustomerId(),
                            assignPolicyMessage.getCreatedBy(),
                            AndroidProfileType.valueOf(assignPolicyMessage.getType()),
                            assignPolicyMessage.isTrigger());
                    break;
                case ios:
                    // Same shape as the Android branch, with the type string resolved against
                    // IosProfileType instead.
                    installProfileWizard.assignIosPolicyToDevice(
                            assignPolicyMessage.getDeviceId(),
                            assignPolicyMessage.getManagedObjectId(),
                            assignPolicyMessage.getCustomerId(),
                            assignPolicyMessage.getCreatedBy(),
                            IosProfileType.valueOf(assignPolicyMessage.getType()),
                            assignPolicyMessage.isTrigger());
                    break;
                default:
                    // Thrown inside the try but not caught by it, so unsupported platforms fail
                    // loudly rather than being consumed quietly.
                    throw new IllegalArgumentException("Platform is not supported for " + assignPolicyMessage);
            }
            LOGGER.debug("AssignPolicy " + assignPolicyMessage.getManagedObjectId()
                    + " to deviceId=" + assignPolicyMessage.getDeviceId());
        } catch (SecurityException e) {
            // Logged at fatal level; the success debug line above is skipped, and nothing is
            // rethrown.
            LOGGER.fatal("CustomerId mismatch for " + assignPolicyMessage
                    + ". No data has changed, discarding message.");
        }
    }
}
