/*
 * Returns the roles of the caller's customer as REST results. The session token picks the cached
 * login data, whose customer id scopes the DAO lookup, and each MdmRole is mapped one to one onto
 * an RSAdminUserRoleResult in the DAO's order.
 */
package com.dalvavio.mobilecontrol.server.rs.adminuserrole;

import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRole;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.role.MdmRoleDAO;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * NOT_SUPPORTED makes the container run these calls outside any transaction, suspending the
 * caller's transaction if there is one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSAdminUserRoleBean {

    private static final Logger LOGGER = Logger.getLogger(RSAdminUserRoleBean.class);

    @Inject
    private MdmRoleDAO mdmRoleDAO;

    @Inject
    private LoginBean login;

    public List<RSAdminUserRoleResult> getList(String authToken) {
        LoginData loginData = login.retrieveLoginDataFromCache(authToken);

        LOGGER.info(loginData + " get list of transitions");

        List<MdmRole> tmpList;
        try {
            tmpList = mdmRoleDAO.list(loginData.getCustomerId());
        } catch (PersistenceOperationException e) {
            LOGGER.error("a database error occured while retrieving adminuser role list", e);
            return new ArrayList<>();
        }

        List<RSAdminUserRoleResult> result = new ArrayList<>(tmpList.size());

        for (MdmRole role : tmpList) {
            result.add(new RSAdminUserRoleResult(role));
        }

        return result;
    }

}
