/*
 * Exposes cluster node data and the system version, with every call wrapped by the debug-logging
 * and service-exception interceptors. Node listing is limited to MTA accounts: any other caller
 * gets a logged error and a SecurityException. The version lookup has no such check.
 */
package com.dalvavio.mobilecontrol.server.session.service.cluster;

import com.dalvavio.mobilecontrol.server.commons.cluster.ClusterInformationDAO;
import com.dalvavio.mobilecontrol.server.commons.cluster.NodeInformation;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Dependent
@Interceptors({
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class
})
public class ClusterInformationService implements Serializable {
    private static final Logger LOGGER = Logger.getLogger(ClusterInformationService.class);
    private static final long serialVersionUID = -8816304360188723801L;

    @Inject
    private ClusterInformationDAO clusterInformationDAO;

    @Inject
    private SessionInformation sessionInformation;

    public List<NodeInformation> getActiveNodes() {
        // The check reads the logged-in session, so the same service either returns nodes or
        // throws depending on who calls it.
        if (sessionInformation.isMtaAccount()) {
            return clusterInformationDAO.getActiveNodes();
        }

        LOGGER.error("non mta \""
                + sessionInformation.getLoggedInCustomerName() + ":" + sessionInformation.obfuscateLoggedInUserName()
                + "\" wants to query all active nodes");
        throw new SecurityException("non mta cannot query nodes");
    }

    public String getSmcVersion() {
        // Read from resources through a static call, with no account check and no DAO.
        return MdmSystemConfiguration.getSmcVersionFromResources();
    }
}
