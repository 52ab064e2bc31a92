/*
 * Finds which cluster nodes have reported in recently and hands out their names in turn. Active
 * nodes come from a named query on NodeInformation that selects rows whose lastConnect is later
 * than two minutes before the call. That list sits in a static Guava cache for one minute under
 * one fixed key, so every instance, getActiveNodes and getRandomActiveNode share it and the
 * database is queried about once a minute. Inactive nodes use the opposite comparison and are
 * queried fresh on each call, without the cache.
 */
package com.dalvavio.mobilecontrol.server.commons.cluster;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * DAO operations for cluster state view
 */
@Singleton
@Interceptors(DebugMethodCallInterceptor.class)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class ClusterInformationDAO {
  private static final Logger LOGGER = Logger.getLogger(ClusterInformationDAO.class);

  /**
   * Shared by all callers. Each call to getRandomActiveNode takes the next value, and that value
   * modulo the list size chooses the node.
   */
  private static final AtomicInteger ROUND_ROBIN_COUNTER = new AtomicInteger();

  // setup node cache
  private static final Cache<String, List<NodeInformation>> NODE_CACHE = CacheBuilder.newBuilder()
          .expireAfterWrite(Duration.ofMinutes(1))
          .build();
  /**
   * The whole node list is cached as one entry under this key. Any expiry drops the entire list at
   * once.
   */
  private static final String NODE_CACHE_KEY = "activenodes";
  @PersistenceContext
  protected EntityManager em;

  /**
   * Get all active nodes
   *
   * @return the active NodeInformation objects
   */


  public List<NodeInformation> getActiveNodes() {
    try {
      // On a miss, or once the entry is a minute old, queryNodes runs and its list is stored.
      // Guava lets only one load run for a key while other callers for that key wait for it.
      return NODE_CACHE.get(NODE_CACHE_KEY, this::queryNodes);
    } catch (ExecutionException e) {
      LOGGER.error("Stacktrace of caught error", e);
      // If the cached load fails, the database is queried directly and the result is not cached.
      return queryNodes();
    }
  }

  List<NodeInformation> queryNodes() {
    //active nodes have connected within the last two minutes
    Date lastConnectParam = new Date(System.currentTimeMillis() - 120000);

    // The cutoff is 120000 ms, which is two minutes. The comparison is strict, so a node whose
    // lastConnect equals the cutoff is not counted as active.
    TypedQuery<NodeInformation> tq = this.em.createNamedQuery(NodeInformation.NQ_SELECT_ALL_LAST_CONNECT_GREATER_THAN, NodeInformation.class);
    tq.setParameter("param1", lastConnectParam);

    return tq.getResultList();
  }

  public String getRandomActiveNode() {
    try {
      List<NodeInformation> nodeInformations = NODE_CACHE.get(NODE_CACHE_KEY, this::queryNodes);

      // No active nodes gives an empty string rather than null.
      if (nodeInformations.isEmpty()) {
        return "";
      }

      //round robin for node selection - not perfect because it might skip one node from time to time
      int counter = Math.abs(ROUND_ROBIN_COUNTER.getAndIncrement()) % nodeInformations.size();

      // With three nodes, counter values 0, 1, 2 and 3 give indices 0, 1, 2 and 0. The order
      // follows the list as the query returned it.
      return nodeInformations.get(counter).getNodeName();
    } catch (ExecutionException e) {
      // A failed cache load also gives an empty string.
      return "";
    }
  }

  /**
   * Get all node that are not beeing active anymore.
   *
   * @return list of inactive nodes
   */
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public List<NodeInformation> getInactiveNodes() {

    // This uses the same two-minute cutoff with a strict "<". SUPPORTS joins the caller's
    // transaction when there is one.
    Date lastConnectParam = new Date(System.currentTimeMillis() - 120000);

    TypedQuery<NodeInformation> tq = this.em.createNamedQuery(NodeInformation.NQ_SELECT_ALL_LAST_CONNECT_LOWER_THAN, NodeInformation.class);
    tq.setParameter("param1", lastConnectParam);

    return tq.getResultList();
  }
}
