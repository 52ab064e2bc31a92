/*
 * Provides the user-group lookups of UserGroupService as a stateless bean carrying the
 * BasicUserGroupService qualifier, and each call passes through DebugMethodCallInterceptor. All
 * six methods ignore their arguments and return null. No lookup, name resolution or group creation
 * takes place, and none of the declared exceptions is ever thrown.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl;

import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.usergroup.BasicUserGroupService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupDTO;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupService;

import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/*
This service is not implemented for on-prem
 */
@Stateless
@BasicUserGroupService
@Interceptors(DebugMethodCallInterceptor.class)
public class UserGroupServiceImpl implements UserGroupService {

    /**
     * Returns null rather than an empty list, so a caller that iterates the result must check for
     * null first.
     */
    @Override
    public List<UserGroupDTO> getUserGroupsAssignedByUser(final String smcCustomerId, final String smcUserId) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }

    @Override
    public UserGroupDTO getUserGroupByCloudGroupId(final String cloudCustomerId, final String cloudGroupId) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }

    @Override
    public List<UserGroupDTO> listByName(final String userGroupName, final Long customerId) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }

    /**
     * Returns null instead of a map, so a caller that reads an entry for any id gets a
     * NullPointerException unless it checks the result first.
     */
    @Override
    public Map<String, String> resolveNamesByIds(final String[] cloudGroupIds, final Long customerId) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }

    @Override
    public Map<String, String> resolveIdsByName(final String[] cloudGroupNames, final Long customerId) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }

    /**
     * Despite the name, this returns null and creates no group, so a caller gets no id back for
     * any name.
     */
    @Override
    public Map<String, String> resolveIdsOrCreateGroupsByName(final String[] cloudGroupNames, final Long customerId) throws ExternalServiceIOException, ExternalServicePreconditionException {
        return null;
    }
}
