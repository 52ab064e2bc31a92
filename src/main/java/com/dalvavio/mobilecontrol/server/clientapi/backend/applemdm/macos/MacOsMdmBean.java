/*
 * Receives a signed macOS MDM check-in for a device and routes it. Redirect and migration checks
 * come first and can answer the request before its plist body is parsed. Otherwise the Status
 * field is required, and the presence of UserID decides between the device daemon handler and the
 * per-user agent handler. Each path resets its own sync-trigger property before delegating.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.AbstractAppleMdmBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.AppleDepEnrollmentTaskbundleTools;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectPaths;
import com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport.CentralExportRedirectService;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationNoRollbackException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.Optional;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Runs without a transaction except for handleMdmRequest, which opens a new one around the handler
 * calls, as the agent handler's MANDATORY attribute requires.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@LocalBean
public class MacOsMdmBean extends AbstractAppleMdmBean {
    private static final Logger LOGGER = Logger.getLogger(MacOsMdmBean.class);

    @Inject
    protected MacOsMdmDaemonSyncHandler mdmDaemonSyncHandler;
    @Inject
    protected MacOsMdmAgentSyncHandler mdmAgentSyncHandler;
    @Inject
    private CentralExportRedirectService centralExportRedirectService;
    @Inject
    protected AppleDepEnrollmentTaskbundleTools depEnrollmentTaskbundleTools;

    /**
     * The redirect check runs before the device is loaded, so a redirected device is answered
     * before signature verification here. If a migrate transition is created, a plain 200 OK is
     * returned and the payload is not parsed.
     */
    @TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
    public Response handleMdmRequest(final Long deviceId,
                                     final String signature,
                                     final byte[] data)
            throws ClientApiOperationException,
                   ClientApiOperationNoRollbackException {
        final Optional<Response> redirectResponse = this.centralExportRedirectService.checkDeviceRedirect(
                deviceId,
                CentralExportRedirectPaths.MAC_OS);
        if (redirectResponse.isPresent()) {
            return redirectResponse.get();
        }

        final Device device = this.loadDeviceAndVerifyRequestData(deviceId, signature, data);
        this.getLogger().debug("process macOS mdm request for " + device);

        if (this.centralExportRedirectService.checkAndCreateMigrateTransition(device)) {
            return Response.ok().build();
        }

        final NSDictionary dict = this.parseRequestData(data);

        final NSString status = this.getElementFromNsDict(dict, "Status", NSString.class);
        if (status == null) {
            throw new ClientApiOperationException("could not find status in macOS mdm request from " + device,
                                                  Response.status(Response.Status.BAD_REQUEST).build());
        }
        final NSString userId = this.getElementFromNsDict(dict, "UserID", NSString.class);

        final MacOsMdmResponse response;
        // requests without a user id come from the device daemon, all others from a user's mdm agent
        if (userId == null) {
            // The daemon's trigger property is reset to 0 on each daemon request. Only a final
            // daemon response leads on to the DEP enrollment task bundle check.
            device.setProperty("Last Sync Trigger",
                               "0",
                               DevicePropertyType.server);

            response = this.mdmDaemonSyncHandler.handleMdmDaemonRequest(device, dict, status);
            if (response.isFinalResponse()) {
                this.depEnrollmentTaskbundleTools.checkAndCreateDepEnrollmentTaskbundleTransition(device);
            }
        } else {
            // The agent path resets its own trigger property and records which user last synced,
            // then delegates with the user id as a plain string.
            device.setProperty("Last MDM agent sync trigger",
                               "0",
                               DevicePropertyType.server);
            device.setProperty("Last MDM agent user id",
                               userId.toString(),
                               DevicePropertyType.server);

            response = this.mdmAgentSyncHandler.handleMdmAgentRequest(device,
                                                                      dict,
                                                                      status,
                                                                      userId.toString());
        }

        // Only the wrapped JAX-RS response is returned. The final-response flag is used here only
        // on the daemon path.
        return response.getResponse();
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
