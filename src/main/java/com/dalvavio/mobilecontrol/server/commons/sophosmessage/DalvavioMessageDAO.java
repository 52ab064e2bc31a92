/*
 * Loads the messages whose validity dates cover the current moment through a named JPA query, then
 * drops those whose minimum or maximum version excludes the running server version. `list` runs
 * the query and passes its result list to `removeUnusedVersions`, which edits that list in place.
 * The bean runs outside any transaction, and its business methods pass through the debug and DAO
 * exception interceptors.
 */
package com.dalvavio.mobilecontrol.server.commons.sophosmessage;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;

/**
 * <b>DalvavioMessageDAO</b><br>
 * Dieses DAO verwaltet die Entitäten vom Typ DalvavioMessage
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class DalvavioMessageDAO {
    private static final Logger LOGGER = Logger.getLogger(DalvavioMessageDAO.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * Liest die DalvavioMessage Einträge anhand der validTo und validFrom Daten
     * und filtert sie nach der Serverversion.
     *
     * @return Liste der gültigen Nachrichten
     */
    public List<DalvavioMessage> list() {
        final TypedQuery<DalvavioMessage> tq = em.createNamedQuery("DalvavioMessage.NQ_SELECT_ALL_WITH_VALIDFROM_AND_VALIDTO",
                DalvavioMessage.class);
        // One `Date` instance is bound to both query parameters, so both validity bounds are
        // checked against the same instant.
        Date date = new Date();
        tq.setParameter("param1", date);
        tq.setParameter("param2", date);

        final List<DalvavioMessage> result = tq.getResultList();
        // `getServerVersion` is called twice here, once for the null check and once for the
        // filtering; a null result leaves the query result unfiltered.
        if (getServerVersion() != null) {
            removeUnusedVersions(result, getServerVersion());
        }

        return result;
    }

    // Both bounds are inclusive, and an empty or null bound means no limit on that side. For
    // example, a message with min 5.1 and max 6.0 stays for server versions 5.1 and 6.0 and is
    // dropped for 5.0 and 6.1. `messages` must be modifiable.
    protected void removeUnusedVersions(List<DalvavioMessage> messages, String serverVersion) {
        // Matches are gathered first and removed after the loop, because removing during the
        // for-each would throw `ConcurrentModificationException`.
        final List<DalvavioMessage> toRemove = new ArrayList<>();
        final DefaultArtifactVersion shortServerVersion = new DefaultArtifactVersion(serverVersion);
        for (DalvavioMessage message : messages) {
            if (StringUtils.isNotEmpty(message.getMinVersion())) {
                final DefaultArtifactVersion minVersion = new DefaultArtifactVersion(message.getMinVersion());
                if (shortServerVersion.compareTo(minVersion) < 0) {
                    toRemove.add(message);
                    // `continue` skips the max check so that a message already marked for removal
                    // is not added a second time.
                    continue;
                }
            }
            if (StringUtils.isNotEmpty(message.getMaxVersion())) {
                final DefaultArtifactVersion maxVersion = new DefaultArtifactVersion(message.getMaxVersion());
                if (shortServerVersion.compareTo(maxVersion) > 0) {
                    toRemove.add(message);
                }
            }
        }
        messages.removeAll(toRemove);
    }

    protected String getServerVersion() {
        try {
            return MdmSystemConfiguration.getSmcVersionWithoutRevision();
        } catch (Exception e) {
            // Any failure is logged and turned into an empty string rather than null, so `list`
            // still goes on to filter by version.
            LOGGER.error("could not load smc server version", e);
            return "";
        }
    }

}
