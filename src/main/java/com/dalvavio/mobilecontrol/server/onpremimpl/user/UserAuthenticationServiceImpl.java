/*
 * Supplies a stateless EJB UserAuthenticationService whose calls pass through
 * DebugMethodCallInterceptor.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.user;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.UserAuthenticationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserAuthenticationService;

import java.util.UUID;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class UserAuthenticationServiceImpl implements UserAuthenticationService {
    @Override
    public User authenticate(String username, char[] password, Customer customer, UUID trackingId) throws UserAuthenticationException {
        // No argument is read and nothing is thrown, so any username, password, customer or
        // tracking id yields null, which callers must handle.
        return null;
    }
}
