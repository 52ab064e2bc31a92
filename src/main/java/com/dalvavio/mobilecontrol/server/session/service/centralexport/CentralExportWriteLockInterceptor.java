/*
 * Blocks an intercepted call while a central export record exists for the session's current
 * customer. In that case it throws CentralExportMigrationLockException naming the target object
 * and method; otherwise it lets the call proceed.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExport;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportMigrationLockException;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.Optional;

import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class CentralExportWriteLockInterceptor implements Serializable {
    private static final long serialVersionUID = -3164673322248647469L;
    @Inject
    private SessionInformation sessionInformation;
    @Inject
    private CentralExportDAO centralExportDAO;

    @AroundInvoke
    protected Object checkMigrationInProgress(final InvocationContext ic) throws Exception {
        final Long customerId = sessionInformation.getCurrentCustomerId();

        final Optional<CentralExport> exportOpt = centralExportDAO.getByCustomerId(customerId);
        // Any stored export for the customer counts as a lock, whatever its contents, and the
        // intercepted method is then never run.
        if (exportOpt.isPresent()) {
            throw new CentralExportMigrationLockException(ic.getTarget(), ic.getMethod());
        }

        // Runs the next interceptor or the target method and returns its result unchanged.
        return ic.proceed();
    }
}
