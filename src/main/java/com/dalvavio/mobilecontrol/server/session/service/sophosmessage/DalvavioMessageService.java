/*
 * Read-only service that returns the DalvavioMessage entries supplied by DalvavioMessageDAO, with
 * each call wrapped by the debug interceptor and then the service-exception interceptor.
 */
package com.dalvavio.mobilecontrol.server.session.service.sophosmessage;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.sophosmessage.DalvavioMessage;
import com.dalvavio.mobilecontrol.server.commons.sophosmessage.DalvavioMessageDAO;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors( {
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class
})
public class DalvavioMessageService implements Serializable
{

    private static final long serialVersionUID = 3308155131437576579L;

    // Despite its name this field holds the DAO, not a list; list() delegates to it on every call,
    // so nothing is cached in this class.
    @Inject
    private DalvavioMessageDAO dalvavioMessageList;

    public List<DalvavioMessage> list()
    {
        return dalvavioMessageList.list();
    }

}
