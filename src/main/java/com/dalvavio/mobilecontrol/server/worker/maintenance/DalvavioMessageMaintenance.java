/*
 * Fetches the message list over HTTP GET and swaps it into the database in one step: doWork reads
 * the configured URL, sends the request with the server name and version headers, parses the JSON
 * array into MessageJson objects, converts them with toEntity and hands the list to
 * replaceMessages. The bean itself runs outside transactions, and replaceMessages is reached
 * through the container's business object so that its REQUIRES_NEW transaction applies, which a
 * plain call on this would bypass. A blank URL or a 204 answer leaves the stored messages as they
 * are.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sophosmessage.DalvavioMessage;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Requests the current Dalvavio messages (the news shown in the admin UI) from the Dalvavio
 * message service and replaces the stored messages with them.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class DalvavioMessageMaintenance {

    private static final Logger LOGGER = Logger.getLogger(DalvavioMessageMaintenance.class);

    /**
     * Supplies the service URL and this server's FQDN; both are read again on each doWork call, so
     * configuration changes apply at the next run.
     */
    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    @PersistenceContext
    private EntityManager em;

    /**
     * Used only to obtain the container proxy for this bean, through which replaceMessages runs in
     * its own transaction.
     */
    @Resource
    private SessionContext sc;

    public void doWork() throws Exception {
        final String url = config.getCoreDalvavioMessageServiceUrl();
        // A null or blank URL switches the job off: nothing is requested and nothing stored
        // changes.
        if (StringUtils.isBlank(url)) {
            LOGGER.debug("no Dalvavio message service configured");
            return;
        }
        LOGGER.debug("requesting Dalvavio messages from \"" + url + "\"");

        InputStream in = null;
        try {
            final HttpURLConnection conn = httpConnectionFactory.openHttpConnection(url, false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-Dalvavio-MC-Server", config.getCoreServerFqdn());
            conn.setRequestProperty("X-Dalvavio-MC-Server-Version", MdmSystemConfiguration.getSmcVersionFromResources());
            conn.setUseCaches(false);

            final int responseCode = conn.getResponseCode();
            // 204 means the service has nothing new, so the stored messages are kept and nothing
            // is read.
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                // no changed messages
                return;
            }
            // Any other status, for example 304 or 500, ends the job with an exception before
            // anything is deleted.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("could not request Dalvavio messages, response code is " + responseCode);
            }
            in = conn.getInputStream();
            // Expects a top-level JSON array. An empty array [] yields an empty list, which
            // replaceMessages turns into deleting every stored message.
            final MessageJson[] received = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, MessageJson[].class);
            conn.disconnect();

            // All entities are built before the transaction starts, so a failure while parsing or
            // converting leaves the old messages in place.
            final List<DalvavioMessage> messages = new ArrayList<>();
            for (MessageJson json : received) {
                messages.add(json.toEntity());
            }
            // through the container, so that the replacement runs in its own transaction
            sc.getBusinessObject(DalvavioMessageMaintenance.class).replaceMessages(messages);
            LOGGER.info("stored " + messages.size() + " Dalvavio message(s)");
        } finally {
            // closeQuietly accepts null, which covers the return and throw paths taken before the
            // stream was opened.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The delete and the inserts share one new transaction: if a persist or the commit fails, the
     * delete is rolled back with it and the previous messages stay.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void replaceMessages(final List<DalvavioMessage> messages) {
        // Bulk JPQL delete that removes every stored message row without loading the entities.
        em.createQuery("DELETE FROM DalvavioMessage").executeUpdate();
        for (DalvavioMessage message : messages) {
            em.persist(message);
        }
    }

    /**
     * A message as the Dalvavio message service sends it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class MessageJson {

        private String header;
        private String body;
        private String minVersion;
        private String maxVersion;
        private Date validFrom;
        private Date validTo;

        /**
         * Copies the six service fields unchanged onto a new entity and marks the entity as
         * inserted by the system, since no user creates it.
         */
        DalvavioMessage toEntity() {
            final DalvavioMessage message = new DalvavioMessage();
            message.setHeader(header);
            message.setBody(body);
            message.setMinVersion(minVersion);
            message.setMaxVersion(maxVersion);
            message.setValidFrom(validFrom);
            message.setValidTo(validTo);
            message.setInsertedBy(Base.UPDATED_BY_SYSTEM);
            return message;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getMinVersion() {
            return minVersion;
        }

        public void setMinVersion(String minVersion) {
            this.minVersion = minVersion;
        }

        public String getMaxVersion() {
            return maxVersion;
        }

        public void setMaxVersion(String maxVersion) {
            this.maxVersion = maxVersion;
        }

        public Date getValidFrom() {
            return validFrom;
        }

        public void setValidFrom(Date validFrom) {
            this.validFrom = validFrom;
        }

        public Date getValidTo() {
            return validTo;
        }

        public void setValidTo(Date validTo) {
            this.validTo = validTo;
        }
    }
}
