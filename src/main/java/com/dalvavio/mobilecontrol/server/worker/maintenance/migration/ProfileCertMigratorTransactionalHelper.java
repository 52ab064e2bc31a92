/*
 * Provides the transactional steps for the migrator, each in its own new transaction, while the
 * class default is to run with none. getProfiles loads candidate managed objects with a named
 * query and forces their lazy collections to load before its transaction commits. The caller can
 * then use them after they leave the persistence context. removeMdmSystemFlag deletes the flag
 * entity that the caller previously loaded.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.migration;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class ProfileCertMigratorTransactionalHelper {

    @PersistenceContext
    EntityManager em;

    // The flag was loaded by the caller outside this transaction, so it is detached here. merge
    // yields a managed copy, which remove requires.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void removeMdmSystemFlag(MdmSystem flag) {
        em.remove(em.merge(flag));
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<ManagedObject> getProfiles() {
        // The query name and the "ProfileCertExpiry" parameter select the objects that still need
        // migrating.
        TypedQuery<ManagedObject> tqMo = em.createNamedQuery("ManagedObject.select_managed_objects_by_propertykey_prefix_not_exist", ManagedObject.class);
        tqMo.setParameter("param1", "ProfileCertExpiry");
        List<ManagedObject> managedObjects = tqMo.getResultList();

        // Touch the collections so they are loaded while the transaction is still open.
        for (ManagedObject managedObject : managedObjects) {
            // Only IsProfile objects have a file to preload; the null checks skip objects with no
            // file or no segment collection.
            if (managedObject instanceof IsProfile) {
                IsProfile profile = (IsProfile) managedObject;
                if (profile.getMdmFile() != null && profile.getMdmFile().getFileSegments() != null) {
                    profile.getMdmFile().getFileSegments().size();
                }
            }
            // Properties are preloaded because the migrator later adds expiry entries to this
            // collection outside any transaction.
            if (managedObject.getManagedObjectProperties() != null) {
                managedObject.getManagedObjectProperties().size();
            }
        }
        return managedObjects;
    }
}
