/*
 * Application-scoped resolver whose resolve step is the inherited
 * createMessagingCertificateIfNecessary, so both the check for a missing messaging certificate and
 * its creation come from AbstractMissingConfigurationResolver.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.maintenance;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.maintenance.MissingConfigurationResolver;
import com.dalvavio.mobilecontrol.server.commons.maintenance.expiryhandling.AbstractMissingConfigurationResolver;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class MissingConfigurationResolverImpl extends AbstractMissingConfigurationResolver
        implements MissingConfigurationResolver, Serializable {

    private static final long serialVersionUID = 3852000697509904150L;

    @Override
    public void resolve() {
        createMessagingCertificateIfNecessary();
    }
}
