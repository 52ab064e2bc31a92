/*
 * Serves iOS app installs tied to an active install_app transition in two steps: getIpaManifest
 * returns an XML plist pointing at an https download URL on the customer's server host, and
 * getIpaFile streams the app revision's first stored file, opened with a customer-specific key.
 * Both entry points first resolve exactly one matching transition for the device through
 * findTransition, then the app revision through an inherited lookup that takes the checksum, each
 * in its own new transaction. Lookup and read failures surface as ClientApiOperationException
 * carrying a 404 or 500 response.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.dalvavio.mobilecontrol.server.clientapi.backend.AbstractDownloadBean;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem.FileSystemDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.IOSIPATools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.annotation.Nonnull;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(javax.ejb.TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class IPAFileProviderBean extends AbstractDownloadBean {

    private static final Logger LOGGER = Logger.getLogger(IPAFileProviderBean.class);

    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    FileSystemDAO fileSystemDAO;

    // The URL path is built from the transition's device id, transition id and revision checksum
    // in that order; for example device 7, transition 42 and checksum abc give the path
    // /client-api/ios-mdm/ipa-file/7/42/abc on the https scheme.
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRES_NEW)
    public Response getIpaManifest(@Nonnull final Long transitionId, @Nonnull final Long deviceId,
                                   @Nonnull final String checksum) throws ClientApiOperationException {
        Transition transition = findTransition(transitionId, deviceId);
        AppRevision appRevision = getAppRevisionFromTransition(transition, checksum);

        IOSIPATools ipaTools = new IOSIPATools();

        Customer customer = transition.getCustomer();
        // The host is the customer's core.ServerFqdn property passed through the system
        // configuration, so each customer's manifest names that customer's own host.
        String customerFqdn = this.config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));
        String url = UriBuilder.fromPath("/client-api/ios-mdm/ipa-file/{arg1}/{arg2}/{arg3}")
                .scheme("https")
                .host(customerFqdn)
                .build(
                        transition.getDevice().getDeviceId(),
                        transition.getTransitionId(),
                        appRevision.getChecksum()
                ).toString();

        // The plist carries the download URL plus the revision's identifier, name and version, and
        // is returned as application/xml.
        byte[] manifest = ipaTools.createDownloadPlist(url, appRevision.getIdentifier(), appRevision.getName(), appRevision.getVersion());
        return Response.ok(manifest, MediaType.APPLICATION_XML_TYPE).build();
    }

    // The key is generated for the customer that owns the app revision, and the finally block
    // zeroes it whether the response is built or an exception is thrown.
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRES_NEW)
    public Response getIpaFile(@Nonnull final Long transitionId, @Nonnull final Long deviceId,
                               @Nonnull final String checksum) throws ClientApiOperationException {

        Transition transition = findTransition(transitionId, deviceId);
        AppRevision appRevision = getAppRevisionFromTransition(transition, checksum);

        byte[] decryptionKey = this.config.generateCustomerSpecificKey(appRevision.getCustomer().getCustomerId());

        try {
            List<MdmFile> mdmFiles = appRevision.getMdmFiles();

            // A null or empty file list is turned into an IOException so it shares the 500 path of
            // the catch below; only the first file in the list is served.
            if (CollectionUtils.isEmpty(mdmFiles)) {
                throw new IOException("could not find mdm file for app revison " + appRevision);
            }

            // The stream is handed to the response unclosed; the JAX-RS runtime writes it out and
            // closes it after this method returns.
            InputStream in = this.fileSystemDAO.openInputStream(appRevision.getCustomer(), mdmFiles.get(0), decryptionKey);

            // These headers tell clients not to cache the download and to save it under the stored
            // file name, with Content-Length taken from the stored file size.
            CacheControl cacheControl = CacheControl.valueOf("must-revalidate, post-check=0, pre-check=0");
            MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
            headers.add("Pragma", "private");
            headers.add("Expires", "0");
            headers.add("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
            headers.add("Content-Disposition", "attachment; filename=\"" + mdmFiles.get(0).getFileName() + "\";");
            headers.add("Content-Transfer-Encoding", "binary");
            headers.add("Content-Length", mdmFiles.get(0).getSize());

            return Response
                    .ok(in)
                    .cacheControl(cacheControl)
                    .replaceAll(headers)
                    .type(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                    .build();
        } catch (IOException e) {
            throw new ClientApiOperationException("could not read ipa file data from " + transition, e,
                    Response.serverError().build());
        } finally {
            CommonUtilities.clearByteArrays(new byte[][]{decryptionKey});
        }
    }

    // Looks up the transition by id, limited to the given device, the iOS platform, the
    // install_app type and active states. Any result count other than exactly one, whether zero or
    // several, yields 404, while a PersistenceException from the query yields 500.
    protected Transition findTransition(@Nonnull final Long transitionId, @Nonnull final Long deviceId)
            throws ClientApiOperationException {
        LOGGER.debug("findTransition()");
        try {
            TypedQuery<Transition> tq = em.createNamedQuery(
                                    "Transition.find_all_for_device_with_states_and_type_and_platform",
                                    Transition.class
                            );

            tq.setParameter("transitionId", transitionId);
            tq.setParameter("deviceId", deviceId);
            tq.setParameter("osPlatform", OsPlatform.ios);
            tq.setParameter("transitionType", TransitionType.install_app);
            tq.setParameter("transitionStates", TransitionState.ACTIVE_TRANSITION_STATES);

            List<Transition> resultList = tq.getResultList();
            if (CollectionUtils.size(resultList) != 1) {
                throw new ClientApiOperationException("could not find a distinct transition with id " + transitionId,
                        Response.status(Response.Status.NOT_FOUND).build());
            }

            return resultList.get(0);
        } catch (PersistenceException e) {
            throw new ClientApiOperationException("could not load transition with id " + transitionId, e,
                    Response.serverError().build());
        }
    }
}
