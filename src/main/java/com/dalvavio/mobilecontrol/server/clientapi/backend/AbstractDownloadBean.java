package com.dalvavio.mobilecontrol.server.clientapi.backend;

import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevisionService;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Base for download beans that must find the exact app revision a previous sync handed out, so a
 * stale or altered request resolves to nothing instead of another revision.
 */
public abstract class AbstractDownloadBean {

  private static final Logger       LOGGER = Logger.getLogger(AbstractDownloadBean.class);

  @Inject
  private ManagedObjectRevisionService managedObjectRevisionService;

  /**
   * get the app revision that is referenced by the transition.
   * the transition is the result from previous sync request
   *
   * the correct revision is loaded by its managed object id, customer id, revision number and checksum.
   *
   * @return the app revision referenced by the transition
   *
   * @throws ClientApiOperationException if the app revision can not be loaded or does not exist
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public AppRevision getAppRevisionFromTransition(@Nonnull final Transition transition, @Nonnull final String checksum) throws ClientApiOperationException {
    LOGGER.debug("getAppRevisionFromTransition(transition, checksum)");
    final Optional<AppRevision> appRevision;

    try {
      final Long managedObjectId = transition.getManagedObjectRevision().getManagedObjectId();
      final Long revision = transition.getManagedObjectRevision().getRevision();
      final Long customerId = transition.getCustomer().getCustomerId();
      // All four keys must match, including the checksum, so a known revision number with a
      // different checksum yields an empty result and a 404.
      appRevision = managedObjectRevisionService.getManagedObjectRevision(managedObjectId, customerId, revision, checksum, AppRevision.class);
    } catch (final PersistenceOperationException e) {
      // loading failed, answer with a server error
      throw new ClientApiOperationException("could not load app revision from " + transition, e, Response.serverError().build());
    }

    // An empty result is not a server error: it maps to 404, while persistence failures above map
    // to 500.
    if (appRevision.isEmpty()) {
      throw new ClientApiOperationException("could not load app revision from " + transition, Response.status(Response.Status.NOT_FOUND).build());
    }
    return appRevision.get();
  }
}
