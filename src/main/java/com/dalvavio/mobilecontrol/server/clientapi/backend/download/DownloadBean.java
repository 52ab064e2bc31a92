package com.dalvavio.mobilecontrol.server.clientapi.backend.download;

import com.dalvavio.mobilecontrol.server.clientapi.backend.AbstractDownloadBean;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem.FileSystemDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The files behind the download links of the status answers: an app of the device's group, after the
 * check of the download token that the status answer stored on the device, and the app revision of an
 * install_app transition (the installPackage command).
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class DownloadBean extends AbstractDownloadBean {

    private static final Logger LOGGER = Logger.getLogger(DownloadBean.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private FileSystemDAO fileSystemDAO;

    // The link of DownloadLinkBuilder.createLinkForDownloadApp / createLinkManagedRequiredApp: the token
    // must be the device's current "appDownloadSecurtiyToken" and the app one of its group's apps.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getAppFile(Long managedObjectId, Long deviceId, String deviceToken) throws ClientApiOperationException {
        Device device = deviceId == null ? null : em.find(Device.class, deviceId);
        if (device == null || StringUtils.isEmpty(deviceToken) || !deviceToken.equals(device.getPropertyValue("appDownloadSecurtiyToken"))) {
            throw new ClientApiOperationException("invalid app download token for device with id " + deviceId,
                    Response.status(Response.Status.FORBIDDEN).build());
        }
        App app = device.getDeviceGroup().getRecommendedApps().stream()
                .filter(a -> a.getManagedObjectId().equals(managedObjectId)).findFirst()
                .orElseThrow(() -> new ClientApiOperationException("no app with id " + managedObjectId + " for " + device,
                        Response.status(Response.Status.NOT_FOUND).build()));
        return fileResponse(app.getCustomer(), app.getMdmFiles().isEmpty() ? null : app.getMdmFiles().iterator().next());
    }

    // The link of DownloadLinkBuilder.createLinkToDownloadTransitionData: the revision that the active
    // install_app transition of the device names.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getTransitionFile(Long transitionId, Long deviceId) throws ClientApiOperationException {
        List<Transition> transitions;
        try {
            transitions = em.createNamedQuery(Transition.NQ_FIND_ALL_BY_ID_AND_DEVICE_WITH_STATES_AND_TYPE_AND_PLATFORM, Transition.class)
                    .setParameter("transitionId", transitionId)
                    .setParameter("deviceId", deviceId)
                    .setParameter("osPlatform", OsPlatform.android)
                    .setParameter("transitionType", TransitionType.install_app)
                    .setParameter("transitionStates", TransitionState.ACTIVE_TRANSITION_STATES)
                    .getResultList();
        } catch (PersistenceException e) {
            throw new ClientApiOperationException("could not load transition with id " + transitionId, e, Response.serverError().build());
        }
        if (transitions.size() != 1 || transitions.get(0).getManagedObjectRevision() == null) {
            throw new ClientApiOperationException("could not find a distinct transition with id " + transitionId,
                    Response.status(Response.Status.NOT_FOUND).build());
        }
        Transition transition = transitions.get(0);
        AppRevision appRevision = getAppRevisionFromTransition(transition, transition.getManagedObjectRevision().getChecksum());
        return fileResponse(appRevision.getCustomer(), appRevision.getMdmFiles().isEmpty() ? null : appRevision.getMdmFiles().get(0));
    }

    // Serves the file as ResultsBean.getAppFile does; the stream is read by the JAX-RS runtime.
    private Response fileResponse(Customer customer, MdmFile mdmFile) throws ClientApiOperationException {
        if (mdmFile == null) {
            throw new ClientApiOperationException("no file to download", Response.status(Response.Status.NOT_FOUND).build());
        }
        byte[] decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            InputStream in = fileSystemDAO.openInputStream(customer, mdmFile, decryptionKey);
            LOGGER.debug("serving " + mdmFile);
            return Response.ok(in)
                    .cacheControl(CacheControl.valueOf("must-revalidate, post-check=0, pre-check=0"))
                    .header("Pragma", "private")
                    .header("Expires", "0")
                    .header("Content-Disposition", "attachment; filename=\"" + mdmFile.getFileName() + "\";")
                    .header("Content-Transfer-Encoding", "binary")
                    .header("Content-Length", mdmFile.getSize())
                    .type(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                    .build();
        } catch (IOException e) {
            throw new ClientApiOperationException("could not read " + mdmFile, e, Response.serverError().build());
        } finally {
            CommonUtilities.clearByteArrays(new byte[][]{decryptionKey});
        }
    }
}
