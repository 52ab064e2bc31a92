/*
 * Serves a device's managed documents over WebDAV after checking the device's Basic credentials
 * against two device properties. PROPFIND hand-builds a 207 multistatus XML body: one entry for
 * the folder and one per document, or a single entry when a name is given. GET streams the stored
 * file of one document. Both public methods authenticate first and then look up documents of the
 * device's group through named queries. Each call derives a customer-specific key and wipes it in
 * a finally block. The class runs without a transaction, but the public methods each start a new
 * one.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.webdav;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem.FileSystemDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The managed documents of a device's group as a read-only WebDAV folder for the encryption app
 * (its address and credentials are the "SME MCM" values that ProfileTools puts into the profile):
 * PROPFIND lists the folder or one document, GET serves a document.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class WebdavBean {

    private static final Logger LOGGER = Logger.getLogger(WebdavBean.class);

    // Used for the device lookup during authentication and for both named document queries.
    @PersistenceContext
    private EntityManager em;

    @Inject
    private MdmSystemConfiguration config;

    // Opens the stored file content that GET returns, given the customer, the file and the
    // decryption key.
    @Inject
    private FileSystemDAO fileSystemDAO;

    // REQUIRES_NEW overrides the class-level NOT_SUPPORTED, so the lookups below run inside their
    // own transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response propfind(Long deviceId, String authorization, String name, String depth) throws ClientApiOperationException {
        // Authentication comes before any query, so an unknown device or wrong credentials end in
        // 401 without touching documents.
        Device device = authenticate(deviceId, authorization);
        // Hrefs are absolute paths; for device 42 the folder is "/client-api/webdav/42/", and
        // document hrefs append their encoded name to it.
        String folder = "/client-api/webdav/" + deviceId + "/";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
        // A null or empty name addresses the folder itself.
        if (StringUtils.isEmpty(name)) {
            appendResponse(xml, folder, "", "<D:resourcetype><D:collection/></D:resourcetype>");
            // Only Depth "0" limits the answer to the folder entry; a null header, "1" or
            // "infinity" all add every document of the group one level deep.
            if (!"0".equals(depth)) {
                List<ManagedDocument> docs = em.createNamedQuery(ManagedDocument.NQ_SELECT_ALL_FOR_DEVICE_GROUP, ManagedDocument.class)
                        .setParameter("param1", device.getDeviceGroup()).getResultList();
                // Documents that have no file are dropped inside appendDocument, so the listing
                // can be shorter than the query result.
                for (ManagedDocument doc : docs) {
                    appendDocument(xml, folder, doc);
                }
            }
        } else {
            // findDocument throws a 404 exception for an unknown name, so this branch never
            // produces an empty multistatus.
            appendDocument(xml, folder, findDocument(device, name));
        }
        // The closing tag is appended only after all entries are in place; 207 is the WebDAV
        // Multi-Status code.
        return Response.status(207).type("application/xml; charset=utf-8").entity(xml.append("</D:multistatus>").toString()).build();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response get(Long deviceId, String authorization, String name) throws ClientApiOperationException {
        Device device = authenticate(deviceId, authorization);
        ManagedDocument doc = findDocument(device, name);
        // findDocument already rejected documents without a file, so mdmFile is non-null here.
        MdmFile mdmFile = doc.getMdmFile();
        // The key comes from the document's customer, and the file content is opened with it.
        byte[] decryptionKey = config.generateCustomerSpecificKey(doc.getCustomer().getCustomerId());
        try {
            // The stream is passed to the response unread; Content-Length is the stored size and
            // the type falls back to application/octet-stream when no MIME type is stored.
            return Response.ok(fileSystemDAO.openInputStream(doc.getCustomer(), mdmFile, decryptionKey))
                    .type(StringUtils.defaultIfEmpty(mdmFile.getMimeType(), "application/octet-stream"))
                    .header("Content-Length", mdmFile.getSize())
                    .build();
        } catch (IOException e) {
            // An IOException while opening the file becomes a 500 response carried by the thrown
            // exception.
            throw new ClientApiOperationException("could not read " + doc, e, Response.serverError().build());
        } finally {
            // The key bytes are wiped on success and on failure alike.
            CommonUtilities.clearByteArrays(new byte[][]{decryptionKey});
        }
    }

    // Basic auth with the device's "SME MCM user name" and its "SME MCM password" (stored encrypted
    // with the customer's key, as ProfileTools stores it).
    private Device authenticate(Long deviceId, String authorization) throws ClientApiOperationException {
        // A null id or an unknown device leaves user and password null, which skips the check and
        // ends in the 401 below.
        Device device = deviceId == null ? null : em.find(Device.class, deviceId);
        String user = device == null ? null : device.getPropertyValue("SME MCM user name");
        String password = device == null ? null : device.getPropertyValue("SME MCM password");
        // The scheme match ignores case, so "basic ..." is accepted; a missing header fails
        // startsWithIgnoreCase and also ends in 401.
        if (user != null && password != null && StringUtils.startsWithIgnoreCase(authorization, "Basic ")) {
            byte[] key = config.generateCustomerSpecificKey(device.getCustomer().getCustomerId());
            try {
                // substring(6) drops the six characters of "Basic "; invalid Base64 throws
                // IllegalArgumentException, caught below.
                String given = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                // The stored password is decrypted with the customer key and joined as
                // "user:password", e.g. user "dev7" and password "pw" must match "dev7:pw"
                // exactly, case included.
                String expected = user + ":" + new String(AES.decodeAndDecrypt(password, key), StandardCharsets.UTF_8);
                if (expected.equals(given)) {
                    return device;
                }
            } catch (IllegalArgumentException | DecryptionException e) {
                // Decoding and decryption failures are logged only at debug level and fall through
                // to the same 401 as a wrong password.
                LOGGER.debug("could not check the WebDAV credentials of device " + deviceId, e);
            } finally {
                CommonUtilities.clearByteArrays(new byte[][]{key});
            }
        }
        // Every refusal path ends here; the WWW-Authenticate header asks the client to retry with
        // Basic credentials.
        throw new ClientApiOperationException("WebDAV credentials refused for device with id " + deviceId,
                Response.status(Response.Status.UNAUTHORIZED).header("WWW-Authenticate", "Basic realm=\"webdav\"").build());
    }

    private ManagedDocument findDocument(Device device, String name) throws ClientApiOperationException {
        // The name must match exactly within the device's group; when several documents match, the
        // first result is used.
        List<ManagedDocument> docs = em.createNamedQuery(ManagedDocument.NQ_GET_BY_NAME_AND_DEVICE_GROUP, ManagedDocument.class)
                .setParameter("param1", name).setParameter("param2", device.getDeviceGroup()).getResultList();
        // A document without a file is reported as 404, the same as a missing one.
        if (docs.isEmpty() || docs.get(0).getMdmFile() == null) {
            throw new ClientApiOperationException("no document \"" + name + "\" for " + device, Response.status(Response.Status.NOT_FOUND).build());
        }
        return docs.get(0);
    }

    private static void appendDocument(StringBuilder xml, String folder, ManagedDocument doc) {
        MdmFile mdmFile = doc.getMdmFile();
        if (mdmFile == null) {
            return;
        }
        // URLEncoder turns spaces into "+", which becomes "%20" for a path; a literal "+" was
        // already encoded as "%2B", so "Q1 report+v2.pdf" becomes "Q1%20report%2Bv2.pdf".
        String href = folder + URLEncoder.encode(doc.getName(), StandardCharsets.UTF_8).replace("+", "%20");
        // Falls back to the insert date; with neither date set, getlastmodified is left out of the
        // entry.
        java.util.Date modified = doc.getUpdateDate() != null ? doc.getUpdateDate() : doc.getInsertDate();
        // An empty resourcetype marks a plain file rather than a collection; the date is written
        // in RFC 1123 form at UTC.
        appendResponse(xml, href, doc.getName(), "<D:resourcetype/><D:getcontentlength>" + mdmFile.getSize() + "</D:getcontentlength>"
                + "<D:getcontenttype>" + StringEscapeUtils.escapeXml10(StringUtils.defaultIfEmpty(mdmFile.getMimeType(), "application/octet-stream"))
                + "</D:getcontenttype>" + (modified == null ? "" : "<D:getlastmodified>"
                + DateTimeFormatter.RFC_1123_DATE_TIME.format(modified.toInstant().atZone(ZoneOffset.UTC)) + "</D:getlastmodified>"));
    }

    // Href and display name are XML-escaped here, but props is inserted as given, so callers pass
    // ready markup; each entry reports 200 OK in a single propstat.
    private static void appendResponse(StringBuilder xml, String href, String name, String props) {
        xml.append("<D:response><D:href>").append(StringEscapeUtils.escapeXml10(href)).append("</D:href><D:propstat><D:prop><D:displayname>")
                .append(StringEscapeUtils.escapeXml10(name)).append("</D:displayname>").append(props)
                .append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }
}
