/*
 * Intercepts user-deletion methods: before the intercepted method runs, the user taken from its
 * parameters is removed as an EMM managed user through the AFW connection manager, and only then
 * does the call proceed.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

import com.dalvavio.mobilecontrol.server.commons.user.AbstractUserDeleteInterceptor;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import java.util.Optional;

import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class AFWUserDeleteInterceptor extends AbstractUserDeleteInterceptor {

    @Inject
    private AndroidForWorkConnectionManager afwConnectionManager;

    @Override
    @AroundInvoke
    public Object wrapDelete(InvocationContext ic) throws Exception {
        final Optional<User> userOptional = extractUserParameter(ic);

        if (userOptional.isPresent()) {
            final User user = userOptional.get();

            // This runs before proceed(), so if the removal throws, the intercepted delete never
            // runs.
            afwConnectionManager.deleteEmmManagedUser(user.getUserId(), user.getCustomer().getCustomerId());

            return ic.proceed();
        } else {
            throw new IllegalArgumentException("AFWUserDeleteInterceptor should only be used for methods, that are working with users to delete.");
        }
    }
}
