/*
 * Triggers a dump of all customer data through the injected DiagnosticLogger, but only when the
 * session reports an MTA user working in the MTA account.
 */
package com.dalvavio.mobilecontrol.server.session.service.maintenance;

import com.dalvavio.mobilecontrol.server.commons.diagnostic.DiagnosticLogger;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class DiagnosticLoggerService implements Serializable {

    private static final long serialVersionUID = 2275632237549071136L;

    @Inject
    private DiagnosticLogger diagnosticLogger;

    @Inject
    private SessionInformation sessionInfo;

    public void logAllCustomerData() {
        // A failed check returns silently with nothing logged and no exception, so callers cannot
        // tell from the call whether anything was written.
        if (this.sessionInfo.isMtaWorkingInMtaAccount()) {
            this.diagnosticLogger.logAllCustomerData();
        }
    }

}
