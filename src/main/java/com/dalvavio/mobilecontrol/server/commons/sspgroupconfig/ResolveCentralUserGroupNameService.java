package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * it resolves the groups within a group name. corporate group names in smc are optional and can be empty. to resolve
 * the needed full group name path it needs central
 */
public interface ResolveCentralUserGroupNameService {

    /**
     * resolve names of groups in input list with called cnId.
     *
     * @param groupNames groups which should be resolved
     * @param cnId       customer node id in which the group has to be found
     * @return Map with group names as key and full path as value
     * @throws ExternalServiceIOException           will be thrown if central call fails
     * @throws ExternalServicePreconditionException will be thrown if a precondition of the central call fails
     */
    Map<String, String> resolveCentralGroupName(Collection<String> groupNames, Long
            cnId)
            throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * it tries to update all ssp group entries for given customer which has no full qualified path
     *
     * @param cnId customer id
     * @return list of error entries which has no full qualified central path
     * @throws ExternalServiceIOException
     * @throws ExternalServicePreconditionException
     */
    List<SspGroupConfiguration> migrateExistingCentralGroupNames(Long cnId)
            throws ExternalServiceIOException, ExternalServicePreconditionException;

}
