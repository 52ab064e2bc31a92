package com.dalvavio.mobilecontrol.server.commons.tools.login.autoenrollment;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * Login service for auto enrollment, server side.
 * Implements methods to check the username and password of a user.
 *
 */
public interface AutoEnrollmentLoginService {

    /**
     * Authenticate a user.
     *
     * @param customer
     *         customer
     * @param username
     *         account name of user
     * @param password
     *         password
     * @param srvUsers
     *         reference users available on the server
     * @return true if the authentication succeeded
     * @throws javax.security.auth.login.LoginException
     *         in case of login errors
     */
    boolean authenticateUser(Customer customer, String username, char[] password, Set<User> srvUsers)
            throws LoginException;

}
