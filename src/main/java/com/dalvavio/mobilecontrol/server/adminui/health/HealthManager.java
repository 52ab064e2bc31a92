/*
 * Builds the data for a cluster and database health view. At view creation it creates one Node
 * entry per configured cluster member and marks the members found among the active cluster nodes
 * as running. It also reads the database product name, the schema name and the used size in
 * megabytes. The size is flagged as displayable only for MSSQL or MySQL, and the flag is also
 * cleared when reading the size fails. onUpdateModels can be called again later to rebuild the
 * node list from scratch.
 */
package com.dalvavio.mobilecontrol.server.adminui.health;

import com.dalvavio.mobilecontrol.server.commons.cluster.NodeInformation;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.service.cluster.ClusterInformationService;
import com.dalvavio.mobilecontrol.server.session.service.database.DatabaseService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * Health manager bean.
 *
 */
@Named("healthManager")
@ViewScoped
public class HealthManager implements Serializable {

    /**
     * Serial Version id.
     */
    private static final long serialVersionUID = -5707367752392401569L;

    private static final Logger LOGGER = Logger.getLogger(HealthManager.class);

    @Inject
    private MdmSystemConfiguration mdmConfig;

    @Inject
    private DatabaseService databaseService;

    @Inject
    private ClusterInformationService clusterInformationService;

    /**
     * Holds one entry per configured cluster member, in configuration order, and is replaced
     * rather than updated on each onUpdateModels call.
     */
    private List<Node> nodeList;

    private String databaseProductName;
    private String databaseSchemaName;
    private double databaseSize;
    /**
     * Tells the view whether databaseSize holds a usable value; databaseSize stays 0 when the
     * query for it fails.
     */
    private boolean supportsSize;

    /**
     * Called by the container.
     */
    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        onUpdateModels();

        databaseProductName = databaseService.getProductName();
        databaseSchemaName = databaseService.getSchemaName();

        // True only for MSSQL or MySQL; the size is still queried for other databases, but the
        // flag stays false there.
        supportsSize = databaseService.isMSSQL() || databaseService.isMYSQL();
        try {
            databaseSize = this.databaseService.getUsedSpaceInMb();
        } catch (OperationFailedException e) {
            LOGGER.debug("could not get database size", e);
            // A failed size query hides the size even on a supported database.
            supportsSize = false;
        }
    }

    public void onUpdateModels() {
        // A fresh list is built on each call, so members removed from the configuration disappear
        // and running flags from an earlier call do not linger.
        nodeList = new ArrayList<>();

        String[] clusterMembers = mdmConfig.getClusterMembers();

        // Members are matched by exact name. Active nodes whose name is not configured get no
        // entry, and a name configured twice yields two entries.
        for (String configuredMember : clusterMembers) {
            Node ni = new Node();
            ni.setNodeName(configuredMember);
            nodeList.add(ni);

            // getActiveNodes is called once per configured member, so with 3 members it is queried
            // 3 times. If several active nodes share the name, the info of the last match is kept.
            for (NodeInformation nodeInfo : clusterInformationService.getActiveNodes()) {
                if (nodeInfo.getNodeName().equals(configuredMember)) {
                    ni.setRunning(true);
                    ni.setInfo(nodeInfo);
                }
            }
        }
    }


    public List<Node> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<Node> nodeList) {
        this.nodeList = nodeList;
    }

    public String getDatabaseProductName() {
        return databaseProductName;
    }

    public void setDatabaseProductName(String databaseProductName) {
        this.databaseProductName = databaseProductName;
    }

    public String getDatabaseSchemaName() {
        return databaseSchemaName;
    }

    public void setDatabaseSchemaName(String databaseSchemaName) {
        this.databaseSchemaName = databaseSchemaName;
    }

    public double getDatabaseSize() {
        return databaseSize;
    }

    public void setDatabaseSize(double databaseSize) {
        this.databaseSize = databaseSize;
    }

    public boolean isSupportsSize() {
        return supportsSize;
    }

    public void setSupportsSize(boolean supportsSize) {
        this.supportsSize = supportsSize;
    }

}
