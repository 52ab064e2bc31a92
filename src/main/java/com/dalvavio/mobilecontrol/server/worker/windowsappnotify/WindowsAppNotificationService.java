package com.dalvavio.mobilecontrol.server.worker.windowsappnotify;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.mpns.MPNSConnectionManager;
import com.dalvavio.mobilecontrol.server.worker.windowsappnotify.wns.AppWNSConnectionManager;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This bean sends push notification to windows app clients.
 * It is the interface for other SMC modules or services.
 */
@ApplicationScoped
@Interceptors({DebugMethodCallInterceptor.class})
public class WindowsAppNotificationService implements Serializable {

    // SVUIDs
    private static final long serialVersionUID = 2721546907285192592L;

    // logging
	private static final Logger LOGGER = Logger.getLogger(WindowsAppNotificationService.class);

	@Inject
    protected MPNSConnectionManager mpnsConnectionManager;

    @Inject
    protected AppWNSConnectionManager appWNSConnectionManager;

    /**
     * Send a notification to inform the app about a changed compliance status.
     * Devices with an app push channel URI get a WNS sync trigger instead.
     * @param device The device to send the push message to.
     * @return Result indicating success or reason for failure.
     */
    public WindowsAppNotificationResult sendToastNotificationCompliance(Device device) {
        LOGGER.trace("sendToastNotificationCompliance()");

        // A non-blank app push channel URI selects WNS for every request, so a WNS-capable device
        // never gets the compliance toast, only a raw sync trigger. Blank or missing falls through
        // to MPNS.
        if (StringUtils.isNotBlank(device.getPropertyValue("App Push channel URI"))) {
            return appWNSConnectionManager.sendWnsRawNotificationSyncTrigger(device);
        }
        else {
            // Without a channel URI the MPNS path is used; it returns NO_CONNECTION_DATA itself
            // when the device also lacks an MPNS URI.
            return mpnsConnectionManager.sendMPNSToastNotificationCompliance(device);
        }
    }

    /**
     * This sends a sync trigger notification to the app, via WNS if the device has an
     * app push channel URI, otherwise as MPNS toast notification.
     * @param device the device to send the message to
     * @return result of the job
     */
    public WindowsAppNotificationResult sendNotificationSyncTrigger(Device device) {
        LOGGER.trace("sendNotificationSyncTrigger()");

        // Same routing rule as the compliance method; both must test the same property so a device
        // is never sent to both services.
        if (StringUtils.isNotBlank(device.getPropertyValue("App Push channel URI"))) {
            return appWNSConnectionManager.sendWnsRawNotificationSyncTrigger(device);
        }
        else {
            // MPNS fallback sends a toast carrying the sync trigger parameter instead of a raw
            // message.
            return mpnsConnectionManager.sendMPNSToastNotificationSyncTrigger(device);
        }
    }
}
