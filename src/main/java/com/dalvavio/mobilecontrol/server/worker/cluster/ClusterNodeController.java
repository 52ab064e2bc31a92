/*
 * Keeps this server's cluster membership and master-node election in the database and caches the
 * current master name in masterNode. At startup, and then every minute at second 20, it claims or
 * refreshes the master row, writes this node's host and runtime details and, on the master,
 * deletes inactive nodes. Every minute at second 40 it reads the master row back into masterNode.
 * On a central backend, startup also claims a post-deployment work flag row, which callers later
 * mark done or reset. The scheduled methods and finishCentralPostDeploymentWork take the write
 * lock; the rest share the class-level read lock.
 */
package com.dalvavio.mobilecontrol.server.worker.cluster;

import com.dalvavio.mobilecontrol.server.commons.cluster.ClusterInformationDAO;
import com.dalvavio.mobilecontrol.server.commons.cluster.NodeInformation;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This singleton bean is responsible for managing this cluster node
 *
 */
@Startup
@Singleton
@DependsOn("MdmSystemConfiguration")
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@Lock(LockType.READ)
public class ClusterNodeController implements Serializable {

    private static final long serialVersionUID = -3248077685258758292L;

    private static final Logger LOGGER = Logger.getLogger(ClusterNodeController.class);

    /** query to update master node */
    protected static final String UPDATE_MASTER_NODE_QUERY =
            "UPDATE MdmSystem SET value=:param1, updateDate=:param2 where paramKey=:param3 and (updateDate < :param4 or value=:param5 or updateDate is null)";

    /** query to select current master node */
    protected static final String SELECT_MASTER_NODE_QUERY =
            "SELECT this.value FROM MdmSystem this where this.paramKey=:param1";

    /** mdm parameter key for master node */
    protected static final String CORE_MASTER_NODE = "core.masterNode";

    public static final String PARAM_CLUSTER_MASTER_NODE = "clusterMasterNode";

    protected static final String CORE_CENTRAL_POST_DEPLOYMENT_WORK = "core.central.postDeploymentWork";

    /**
     * Claims the work when the flag is unset, or when it is not 'done' and was last updated before
     * the cutoff, so a 'pending' claim left unfinished too long can be taken over.
     */
    protected static final String CENTRAL_POST_DEPLOYMENT_START_WORK_QUERY =
            "UPDATE MdmSystem SET value='pending', updateDate=now(), updatedBy='system' WHERE paramKey=:param1 AND (value is null OR (value <> 'done' AND updateDate < :param2))";

    protected static final String CENTRAL_POST_DEPLOYMENT_FINISHED_WORK_QUERY =
            "UPDATE MdmSystem SET value='done', updateDate=now(), updatedby='system' WHERE paramKey=:param1";

    /**
     * Resets the flag to null, so the next central startup claims the work again.
     */
    protected static final String REMOVE_CENTRAL_POST_DEPLOYMENT_WORK_FLAG_QUERY =
            "UPDATE MdmSystem SET value=null, updateDate=now(), updatedby='system' WHERE paramKey=:param1";

    /** post deployment work (central only) required? */
    protected boolean postDeploymentWorkRequired;

    @PersistenceContext
    protected EntityManager em;

    /** node name of master node */
    protected String masterNode;

    @Inject
    private MdmSystemConfiguration mdmConfig;

    @Inject
    private ClusterInformationDAO clusterInformationDAO;

    @Inject
    private SystemProperties systemProperties;

    @PostConstruct
    protected void startup() {
        LOGGER.info("starting cluster node controller");

        // Only central backends claim the flag; elsewhere postDeploymentWorkRequired stays false.
        if (systemProperties.isCentralBackend()) {
            startCentralPostDeploymentWork();
        }

        // Order matters: the master row is claimed, then read back, so masterNode is set before
        // isMasterNode is used below. These are plain self-calls, so their own
        // @TransactionAttribute and @Lock settings do not apply here.
        updateNodeInformation();

        reloadNodeInformation();

        LOGGER.info("master node after start up is " + masterNode);

        if (isMasterNode()) {
            // master node initialisation actions
            mdmConfig.getCoreMessagingKeyStore();
        }
    }

    /**
     * reload node participants in cluster from database
     */
    @Schedule(minute = "*/1", second = "40", hour = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Lock(LockType.WRITE)
    public void reloadNodeInformation() {
        TypedQuery<String> masterQuery = em.createQuery(SELECT_MASTER_NODE_QUERY, String.class);
        masterQuery.setParameter("param1", CORE_MASTER_NODE);

        // getSingleResult throws when the core.masterNode row is missing or duplicated, so that
        // row must exist exactly once; its value may still be null.
        final String masterNodeDB = masterQuery.getSingleResult();

        // StringUtils.equals is null-safe; the first load after startup logs a change from null.
        if (!StringUtils.equals(masterNode, masterNodeDB)) {
            LOGGER.info("master node changed from \"" + masterNode + "\" to \"" + masterNodeDB + "\"");
        }

        masterNode = masterNodeDB;
    }

    protected void startCentralPostDeploymentWork() {
        // Cutoff one hour back: a flag stuck at 'pending' for over an hour is claimed again.
        Date lastUpdate = new Date(System.currentTimeMillis() - (60 * 60 * 1000));
        Query updatePostDeploymentWorkQuery = em.createQuery(CENTRAL_POST_DEPLOYMENT_START_WORK_QUERY);
        updatePostDeploymentWorkQuery.setParameter("param1", CORE_CENTRAL_POST_DEPLOYMENT_WORK);
        updatePostDeploymentWorkQuery.setParameter("param2", lastUpdate);

        // executeUpdate returns the number of rows changed. A positive count means this node won
        // the claim; zero means the work is done or another node claimed it within the hour.
        int resultCount = updatePostDeploymentWorkQuery.executeUpdate();
        if (resultCount > 0) {
            postDeploymentWorkRequired = true;
            LOGGER.info("central post deployment work started");
        } else {
            LOGGER.info("central post deployment work already done");
        }
    }

    @Lock(LockType.WRITE)
    public void finishCentralPostDeploymentWork() {
        Query updatePostDeploymentWorkQuery = em.createQuery(CENTRAL_POST_DEPLOYMENT_FINISHED_WORK_QUERY);
        updatePostDeploymentWorkQuery.setParameter("param1", CORE_CENTRAL_POST_DEPLOYMENT_WORK);

        // The flag field is cleared only when the row exists and was updated.
        int resultCount = updatePostDeploymentWorkQuery.executeUpdate();
        if (resultCount > 0) {
            postDeploymentWorkRequired = false;
            LOGGER.info("central post deployment work done");
        }
    }

    public void removeCentralPostDeploymentWorkFlag() {
        Query removePostDeploymentWorkFlagQuery = em.createQuery(REMOVE_CENTRAL_POST_DEPLOYMENT_WORK_FLAG_QUERY);
        removePostDeploymentWorkFlagQuery.setParameter("param1", CORE_CENTRAL_POST_DEPLOYMENT_WORK);
        removePostDeploymentWorkFlagQuery.executeUpdate();
    }

    /**
     * update master node
     */
    protected void updateMasterNode() {
        final Date now = new Date();
        // Cutoff 110 s back. With every node running once a minute, a live master's stamp is about
        // 60 s old and cannot be taken. If the master misses its next refresh, the stamp is about
        // 120 s old at the following run, which is past 110 s, so another node takes over.
        final Date lastUpdate = new Date(System.currentTimeMillis() - (110 * 1000));

        Query updateMasterQuery = em.createQuery(UPDATE_MASTER_NODE_QUERY);
        // param1 and param5 are both this node's name: the row is set to this node and also
        // matches when this node already holds it.
        updateMasterQuery.setParameter("param1", mdmConfig.getJbossNodeName());
        updateMasterQuery.setParameter("param2", now);
        updateMasterQuery.setParameter("param3", CORE_MASTER_NODE);
        updateMasterQuery.setParameter("param4", lastUpdate);
        updateMasterQuery.setParameter("param5", mdmConfig.getJbossNodeName());

        int resultCount = updateMasterQuery.executeUpdate();
        if (resultCount > 0) {
            // isMasterNode reads the cached masterNode, which may still name the previous holder
            // or be null, so this logs when the cache has not caught up with a fresh claim.
            boolean isMasterNode = isMasterNode();

            if (!isMasterNode) {
                LOGGER.info("master node entry updated");
            }
        }
    }

    /**
     * inactive nodes cleanup
     */
    protected void removeInactiveNodes() {
        // Decided by the cached masterNode from the last reload; only that node deletes rows.
        final boolean isMasterNode = isMasterNode();

        if (isMasterNode) {
            List<NodeInformation> inactiveNodes = clusterInformationDAO.getInactiveNodes();
            for (NodeInformation inactiveNode : inactiveNodes) {
                LOGGER.info("remove inactive node \"" + inactiveNode.getNodeName() + "\"");
                em.remove(inactiveNode);
            }
        }
    }

    /**
     * Update this node and master node information, clean up inactive nodes
     */
    @Schedule(minute = "*/1", second = "20", hour = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Lock(LockType.WRITE)
    public void updateNodeInformation() {
        // Claim master first, then stamp this node, then clean up. The cleanup uses masterNode
        // from the last reload, not the claim just made.
        updateMasterNode();

        updateThisNodeInformation();

        removeInactiveNodes();
    }

    protected void updateThisNodeInformation() {
        // Node rows are keyed by the JBoss node name. The first run creates the row; later runs
        // change the managed entity returned by find, which the transaction writes without an
        // explicit merge.
        NodeInformation nodeInfo = em.find(NodeInformation.class, mdmConfig.getJbossNodeName());

        boolean persist = false;

        if (nodeInfo == null) {
            nodeInfo = new NodeInformation();
            persist = true;

            nodeInfo.setNodeName(mdmConfig.getJbossNodeName());
        }

        try {
            nodeInfo.setHostName(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            nodeInfo.setHostName("unknown host");
        }
        nodeInfo.setLastConnect(new Date());
        nodeInfo.setJavaVersion(SystemProperties.JAVA_VERSION);

        nodeInfo.setJavaVendor(SystemProperties.JAVA_VENDOR);

        final long jvmMaxMem = Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes and is converted to MiB, e.g. 2147483648 / 1024 / 1024 = 2048.
        if (jvmMaxMem > 0) {
            nodeInfo.setProcessMaxMemoryMbyte(jvmMaxMem / 1024 / 1024);
        }

        nodeInfo.setOsDescription(SystemProperties.OS_NAME);
        nodeInfo.setOsArch(SystemProperties.OS_ARCH);
        nodeInfo.setOsPatchLevel(SystemProperties.OS_VERSION);

        try {
            // A null version keeps the stored value, while an exception overwrites it with an
            // empty string.
            final String smcVersion = getSmcVersion();

            if (smcVersion != null) {
                nodeInfo.setVersion(smcVersion);
            }
        } catch (Exception e) {
            nodeInfo.setVersion("");
        }

        if (persist) {
            em.persist(nodeInfo);
        }
    }

    /**
     * reads the smc version
     *
     * @return the smc version
     */
    public String getSmcVersion() {
        return MdmSystemConfiguration.getSmcVersionFromResources();
    }

    /**
     * checks if the node is master node
     *
     * @return true if master node
     */
    public boolean isMasterNode() {
        // Returns false while masterNode is null, before the first reload or when the row is
        // unclaimed. The node name itself must not be null.
        return mdmConfig.getJbossNodeName().equals(masterNode);
    }

    /**
     * get random active node name for load balancing
     *
     * @return node name
     */
    public String getRandomActiveNodeName() {
        return clusterInformationDAO.getRandomActiveNode();
    }

    /**
     * retrieve all active and in cluster participating nodes
     * 
     * @return list of active nodes
     */
    public List<NodeInformation> getAllActiveNodes() {
        return clusterInformationDAO.getActiveNodes();
    }

    /**
     * Reflects only this node's own startup claim and finish call; it is not re-read from the
     * database.
     */
    public boolean isPostDeploymentWorkRequired() {
        return postDeploymentWorkRequired;
    }
}
