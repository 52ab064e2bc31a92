package com.dalvavio.mobilecontrol.server.commons.os;

import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * NOT_SUPPORTED by default, so reads run outside a transaction unless a method overrides this.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class OsDAO extends AbstractDAO<Os> {
    /**
     * Logger used by this class
     */
    private static final Logger LOGGER = Logger.getLogger(OsDAO.class);


    /**
     * Gets a default OS entity for the given platform
     *
     * @param platform Platform requested
     * @return Default OS of the requested platform
     * @throws PersistenceOperationException
     * @throws ObjectNotFoundException
     * @throws NonUniqueException
     */
    public Os getDefault(final OsPlatform platform) throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException {
        TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_SELECT_DEFAULT_OS, Os.class);
        tq.setParameter("param1", platform);
        // Throws if no '---' row exists for the platform or if more than one does.
        return tq.getSingleResult();
    }

    /**
     * returns the list of all os objects of the given type
     *
     * @param platform OsType to query
     * @return list of OS objects
     * @throws PersistenceOperationException
     */
    public List<Os> list(final OsPlatform platform) throws PersistenceOperationException {
        TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_LIST_FOR_PLATFORM, Os.class);
        tq.setParameter("param1", platform);
        return tq.getResultList();
    }

    /**
     * returns a list of all OS objects that have the given platform and version
     *
     * @param platform
     * @param version
     * @return
     * @throws PersistenceOperationException
     */
    public List<Os> listByPlatformAndVersion(final OsPlatform platform, final String version) throws PersistenceOperationException {
        TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_SELECT_BY_VERSION_AND_PLATFORM, Os.class);
        tq.setParameter("param1", platform);
        tq.setParameter("param2", version);

        return tq.getResultList();
    }

    /**
     * Returns a list of all available os objects.
     *
     * @return list of OS objects
     * @throws PersistenceOperationException
     */
    public List<Os> list() throws PersistenceOperationException {
        TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_SELECT_ALL_OS, Os.class);
        return tq.getResultList();
    }

    /**
     * persist or merges the given OS entity.
     *
     * @param os       to add
     * @param username modifier of the entity
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void save(final Os os, @ObscureToLog final String username) {
        // REQUIRES_NEW commits each save on its own, separate from any caller's transaction.
        persistOrMerge(os, username);
    }

    // Ensures one PCI/HIPAA baseline Os row exists for each of the four platforms, creating only
    // the ones that are missing, so calling it again does nothing. macOS and Chrome are not
    // covered.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createDefaultPciHipaaOss(@ObscureToLog String tan) {
        TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_SELECT_DEFUALT_PCI_HIPAA, Os.class);

        boolean foundAndroid = false;
        boolean foundIos = false;
        boolean foundWinPhone = false;
        boolean foundWinDesktop = false;

        for (Os os : tq.getResultList()) {
            if (OsPlatform.android.equals(os.getPlatform())) {
                foundAndroid = true;
            }

            if (OsPlatform.ios.equals(os.getPlatform())) {
                foundIos = true;
            }

            if (OsPlatform.windowsphone.equals(os.getPlatform())) {
                foundWinPhone = true;
            }

            if (OsPlatform.windowsdesktop.equals(os.getPlatform())) {
                foundWinDesktop = true;
            }

        }

        if (!foundAndroid) {
            createOs(OsPlatform.android, Os.OS_VERSION_PREFIX_ANDROID, Os.HIPAA_PCI_DEFAULT_OS_VERSION_ANDROID, tan);
        }
        if (!foundIos) {
            createOs(OsPlatform.ios, Os.OS_VERSION_PREFIX_IOS, Os.HIPAA_PCI_DEFAULT_OS_VERSION_IOS, tan);
        }
        if (!foundWinPhone) {
            createOs(OsPlatform.windowsphone, Os.OS_VERSION_PREFIX_WINDOWS_PHONE, Os.HIPAA_PCI_DEFAULT_OS_VERSION_WINDOWSPHONE, tan);
        }
        if (!foundWinDesktop) {
            createOs(OsPlatform.windowsdesktop, Os.OS_VERSION_PREFIX_WINDOWS_DESKTOP, Os.HIPAA_PCI_DEFAULT_OS_VERSION_WINDOWSDESKTOP, tan);
        }

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createOsForMigration(OsPlatform os, final String osVersion, @ObscureToLog final String tan) {
        final String osPrefix = Os.OS_NAME_MAPPING.get(os);
        if (osPrefix == null) {
            // Thrown for unknown or any platform with no entry in OS_NAME_MAPPING.
            throw new IllegalStateException("Unresolved platform. Add platform to Os.OS_NAME_MAPPING");
        }
        Os osToCreate = new Os();
        osToCreate.setPlatform(os);
        osToCreate.setVersion(osVersion);
        osToCreate.setName(osPrefix + " " + osVersion);
        save(osToCreate, tan);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void createOs(final OsPlatform osPlatform, final String osPrefix, final String osVersion, @ObscureToLog final String username) {
        Os os = new Os();
        os.setPlatform(osPlatform);
        os.setVersion(osVersion);
        os.setName(osPrefix + " " + osVersion);
        save(os, username);
    }

    @Override
    protected Class<Os> getType() {
        return Os.class;
    }

    /**
     * Returns an optional Os entry for the given combination of os platform and version.
     *
     * @param platform   os platform
     * @param osVersion  os version as string
     * @return an optional with the present or absent os entry.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<Os> getByPlatformAndVersion(final OsPlatform platform, final String osVersion) {
        try {
            TypedQuery<Os> tq = em.createNamedQuery(Os.NQ_SELECT_BY_VERSION_AND_PLATFORM, Os.class);
            tq.setParameter("param1", platform);
            tq.setParameter("param2", osVersion);
            // A duplicate platform/version pair throws NonUniqueResultException, which is not
            // caught here.
            return Optional.of(tq.getSingleResult());
        } catch (NoResultException e) {
            LOGGER.trace("Didn't find os: " + e.getMessage());
            return Optional.empty();
        }
    }
}
