/*
 * Serves the files behind two kinds of download links: an app of the device's group, guarded by
 * the device's download token, and the app revision named by an active Android install_app
 * transition. Each method runs in its own new transaction, loads and checks the entities, and
 * passes the file list to ResultsBean.getFile, which builds the response. The revision lookup by
 * checksum comes from AbstractDownloadBean.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.download;

import com.dalvavio.mobilecontrol.server.clientapi.backend.AbstractDownloadBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results.ResultsBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.net.URI;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The files behind the download links of the status answers: an app of the device's group, after the
 * check of the download token that the status answer stored on the device, and the app revision of an
 * install_app transition (the installPackage command).
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class DownloadBean extends AbstractDownloadBean {

    @PersistenceContext
    private EntityManager em;

    @Inject
    private ResultsBean resultsBean;

    // The link of DownloadLinkBuilder.createLinkForDownloadApp / createLinkManagedRequiredApp: the token
    // must be the device's current "appDownloadSecurtiyToken" and the app one of its group's apps. A link
    // app (a file URL, no file) sends the device on to its URL.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getAppFile(Long managedObjectId, Long deviceId, String deviceToken) throws ClientApiOperationException {
        // A null id skips the lookup and is treated like an unknown device.
        Device device = deviceId == null ? null : em.find(Device.class, deviceId);
        // An unknown device, an empty token and a token different from the stored property all
        // give the same 403, so the answer does not tell them apart.
        if (device == null || StringUtils.isEmpty(deviceToken) || !deviceToken.equals(device.getPropertyValue(DevicePropertyKeys.APP_DOWNLOAD_SECURITY_TOKEN))) {
            throw new ClientApiOperationException("invalid app download token for device with id " + deviceId,
                    Response.status(Response.Status.FORBIDDEN).build());
        }
        // Only apps among the recommended apps of the device's group qualify. Any other id, and a
        // null id, gives 404 even if such an app exists.
        App app = device.getDeviceGroup().getRecommendedApps().stream()
                .filter(a -> a.getManagedObjectId().equals(managedObjectId)).findFirst()
                .orElseThrow(() -> new ClientApiOperationException("no app with id " + managedObjectId + " for " + device,
                        Response.status(Response.Status.NOT_FOUND).build()));
        // Redirects only when the app has no files and a non-empty file URL. An app that has files
        // is served from them even if a URL is also set.
        if (CollectionUtils.isEmpty(app.getMdmFiles()) && StringUtils.isNotEmpty(app.getFileUrl())) {
            return Response.temporaryRedirect(URI.create(app.getFileUrl())).build();
        }
        // The file is looked up under the app's own customer.
        return resultsBean.getFile(app.getCustomer(), app.getMdmFiles(), app);
    }

    // The link of DownloadLinkBuilder.createLinkToDownloadTransitionData: the revision that the active
    // install_app transition of the device names.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getTransitionFile(Long transitionId, Long deviceId) throws ClientApiOperationException {
        List<Transition> transitions;
        try {
            // Filters by id and device, and fixes the platform to Android, the type to install_app
            // and the states to the active ones, so a finished transition is not found.
            transitions = em.createNamedQuery(Transition.NQ_FIND_ALL_BY_ID_AND_DEVICE_WITH_STATES_AND_TYPE_AND_PLATFORM, Transition.class)
                    .setParameter("transitionId", transitionId)
                    .setParameter("deviceId", deviceId)
                    .setParameter("osPlatform", OsPlatform.android)
                    .setParameter("transitionType", TransitionType.install_app)
                    .setParameter("transitionStates", TransitionState.ACTIVE_TRANSITION_STATES)
                    .getResultList();
        } catch (PersistenceException e) {
            // A database failure gives 500, separate from the 404 for a missing transition.
            throw new ClientApiOperationException("could not load transition with id " + transitionId, e, Response.serverError().build());
        }
        // Exactly one match that has a managed object revision is required. Zero or several
        // matches both give 404.
        if (transitions.size() != 1 || transitions.get(0).getManagedObjectRevision() == null) {
            throw new ClientApiOperationException("could not find a distinct transition with id " + transitionId,
                    Response.status(Response.Status.NOT_FOUND).build());
        }
        Transition transition = transitions.get(0);
        // The revision is resolved from the transition using its managed object revision's
        // checksum.
        AppRevision appRevision = getAppRevisionFromTransition(transition, transition.getManagedObjectRevision().getChecksum());
        return resultsBean.getFile(appRevision.getCustomer(), appRevision.getMdmFiles(), appRevision);
    }
}
