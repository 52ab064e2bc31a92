/*
 * Deletes the revision rows whose ids a named query returns, plus the rows in other tables keyed
 * by the same ids, in batches of 25. cleanUpRevisions reads the ids, then hands each batch to one
 * of two delete methods through the container proxy, so each batch commits or rolls back in its
 * own transaction. The central backend path runs the ordered native SQL list. The other path runs
 * five named queries through performAndLogDeletion, which times and logs each one.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.google.common.collect.Lists;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.util.Arrays;
import java.util.Collections;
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
import javax.persistence.Query;

import org.jboss.logging.Logger;

/**
 * Removes all ManagedObjectRevisions and their child-tables entries, which are
 * no longer in use
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class RevisionCleaner {

    static final String NATQ_DELETE_MANAGEDOBJECTREVISIONPROPERTY = "DELETE FROM managedobjectrevisionproperty WHERE managedobjectrevisionid IN (:idses)";
    static final String NATQ_DELETE_APPREVISIONMDMFILEREL = "DELETE FROM apprevisionmdmfilerel WHERE managedobjectrevisionid IN (:idses)";
    static final String NATQ_DELETE_TASKBUNDLETASKPROPERTYREVISION = "DELETE FROM taskbundletaskpropertyrevision WHERE (SELECT taskbundle1_.managedobjectrevisionid FROM taskbundlerevision taskbundle1_ INNER JOIN managedobjectrevision taskbundle1_1_ ON taskbundle1_.managedobjectrevisionid=taskbundle1_1_.managedobjectrevisionid CROSS JOIN taskbundletaskrevision taskbundle2_ WHERE taskbundletaskpropertyrevision.taskbundletaskid=taskbundle2_.taskbundletaskrevisionid AND taskbundle1_.managedobjectrevisionid=taskbundle2_.taskbundlerevisionid) IN (:idses)";
    static final String NATQ_DELETE_TASKBUNDLETASKREVISION = "DELETE FROM taskbundletaskrevision WHERE taskbundlerevisionid IN (:idses)";

    // Runs in list order inside one transaction per batch, and every statement binds the batch as
    // :idses. The task property statement finds its rows through a subquery that joins
    // taskbundletaskrevision and taskbundlerevision. It must therefore run before the statements
    // that delete those rows, or it would match nothing. The managedobjectrevision rows are
    // deleted last, after every table keyed by the same ids.
    public static final List<String> deleteRevisionQueriesSequence = Collections.unmodifiableList(
            Arrays.asList(NATQ_DELETE_MANAGEDOBJECTREVISIONPROPERTY,
                    NATQ_DELETE_APPREVISIONMDMFILEREL,
                    NATQ_DELETE_TASKBUNDLETASKPROPERTYREVISION,
                    NATQ_DELETE_TASKBUNDLETASKREVISION,
                    "DELETE FROM windesktopprofilerevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM manageddocumentrevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM taskbundlerevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM winphoneprofilerevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM androidprofilerevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM macospolicyrevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM iosprofilerevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM chromepolicyrevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM apprevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM approvedafwapprevision WHERE managedobjectrevisionid IN (:idses)",
                    "DELETE FROM managedobjectrevision WHERE managedobjectrevisionid IN (:idses)"
            )
    );

	private static final Logger LOGGER = Logger.getLogger(RevisionCleaner.class);

	// Ids per transaction; for example, 60 ids become batches of 25, 25 and 10, and no ids means
	// no batches.
	private static final int BATCH_SIZE = 25;

	@PersistenceContext
	EntityManager em;
	@Resource
    SessionContext sc;
	@Inject
	SystemProperties systemProperties;
	
	public void cleanUpRevisions() {
		
		LOGGER.info("RevisionCleaner started");

		// Calls go through the business object rather than this, because a plain self-call
		// bypasses the container and REQUIRES_NEW on the delete methods would not start a new
		// transaction.
		RevisionCleaner self = sc.getBusinessObject(RevisionCleaner.class);
		
		// Runs under the class-level NOT_SUPPORTED attribute, so the whole id list is read without
		// a transaction before any delete starts.
		List<Long> revisionIdsToDelete = em.createNamedQuery("ManagedObjectRevision.delete_unused_revisions",
																	Long.class).getResultList();

		LOGGER.info("Found " + revisionIdsToDelete.size() + " ManagedObjectsRevision(s) to delete");
		
		for (List<Long> idBatch : Lists.partition(revisionIdsToDelete, BATCH_SIZE)) {
			try {
				if (systemProperties.isCentralBackend()) {
						self.deleteBatchWithNativeQueries(idBatch);
				} else {
					self.deleteBatchWithNamedQueries(idBatch);
				}
			} catch (Exception e) {
			    // A failed batch rolls back only its own transaction. Its message is logged and
			    // the loop goes on with the next batch, so batches deleted earlier stay deleted.
			    LOGGER.error(e.getMessage());
			    LOGGER.debug(e);
			}
		}
		
		LOGGER.info("RevisionCleaner completed");
	}

	// Each of the 15 statements logs its deleted row count at debug level, and the whole batch
	// commits together when the method returns.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void deleteBatchWithNativeQueries(List<Long> idBatch) {
		for (String currentQuery : deleteRevisionQueriesSequence) {
			Query query = em.createNativeQuery(currentQuery);
			query.setParameter("idses", idBatch);
			final int executeUpdate = query.executeUpdate();
            LOGGER.debug("Delteted rows: " + executeUpdate);
		}
	}

	// Runs five named queries in a fixed order with the batch bound as param1, ending with the
	// query for the revisions themselves; all five share one new transaction.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void deleteBatchWithNamedQueries(List<Long> idBatch) {
		performAndLogDeletion("ManagedObjectRevisionProperty.delete_managedobjectrevisionproperty_by_revisionids",
								idBatch, "managed object revision properties");

		performAndLogDeletion("ManagedObjectRevision.delete_mdmfilerel_by_revisionids",
								idBatch, "app revision mdm file relations");

		performAndLogDeletion("TaskBundleTaskPropertyRevision.delete_taskbundletaskpropertyrevisions_by_revisionids",
								idBatch, "taskbundle task property revision");

		performAndLogDeletion("TaskBundleTaskRevision.delete_taskbundlerevisions_by_revisionids",
								idBatch, "taskbundle task revisions");

		performAndLogDeletion("ManagedObjectRevision.deleteGivenIds",
								idBatch, "revisions");
	}

	// Times only the executeUpdate call by wall clock, then logs a line such as "Deletion of 12
	// revisions took 40ms". Because deleteBatchWithNamedQueries calls it directly, it runs in that
	// method's transaction.
	public void performAndLogDeletion(String namedQuery, List<Long> idBatch, String nameForLog) {
		final long past = System.currentTimeMillis();
		final int deleted = em.createNamedQuery(namedQuery)
							.setParameter("param1", idBatch)
							.executeUpdate();
		final long duration = System.currentTimeMillis() - past;

		StringBuilder sb = new StringBuilder();
		sb.append("Deletion of ");
		sb.append(deleted);
		sb.append(' ');
		sb.append(nameForLog);
		sb.append(" took ");
		sb.append(duration);
		sb.append("ms");

		LOGGER.info(sb.toString());
	}

}
