/*
 * Makes ReportCreatorService injectable through CDI by passing this request-scoped bean's injected
 * repository to a new service.
 */
package com.dalvavio.mobilecontrol.server.commons.reportcreator;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.enterprise.context.Dependent;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@RequestScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class ReportCreatorServiceProducer {
    
    @Inject
    private ReportCreatorRepository repo;

    @Produces
    @Dependent
    public ReportCreatorService produceReportCreatorService() {
        return new ReportCreatorService(repo);
    }
    
}
