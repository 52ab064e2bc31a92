/*
 * Session-side service that forwards two calls to an injected ServerInformation bean: a setter for
 * the first-steps wizard flag and a getter for the server version. Every public method passes
 * first through DebugMethodCallInterceptor and then through ServiceExceptionInterceptor, in the
 * order given in the annotation.
 */
package com.dalvavio.mobilecontrol.server.session.service.serverinformation;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.serverinformation.ServerInformation;

import java.io.Serializable;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors( {
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class
})
public class ServerInformationService implements Serializable
{

    private static final long serialVersionUID = -1760033165812673306L;

    @Inject
    private ServerInformation serverInformation;

    // Writes the flag straight through and keeps no copy in this class, so later reads must go to
    // ServerInformation.
    public void setShowFirstStepsWizard(boolean showWizard)
    {
        serverInformation.setShowFirstStepsWizard(showWizard);
    }


    public String getServerVersion()
    {
        return serverInformation.getServerVersion();
    }

}
