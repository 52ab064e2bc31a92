/*
 * Request-scoped access to MDM roles through MdmRoleDAO. The list is restricted to the session's
 * current customer, while get looks a role up by id alone.
 */
package com.dalvavio.mobilecontrol.server.session.service.mdmuser.role;

import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRole;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRoleDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@RequestScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class MdmRoleService implements Serializable {

    private static final long serialVersionUID = -7970295028501485432L;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private MdmRoleDAO mdmRoleDAO;

    /**
     * The customer id is read from SessionInformation on each call rather than stored.
     */
    public List<MdmRole> list() throws PersistenceOperationException {
        return mdmRoleDAO.list(sessionInformation.getCurrentCustomerId());
    }

    /**
     * No customer comparison is made, unlike list(); the result is whatever find returns for the
     * id.
     */
    public MdmRole get(Long id){
        return mdmRoleDAO.find(id);
    }
}
