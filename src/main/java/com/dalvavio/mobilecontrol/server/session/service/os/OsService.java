/*
 * Exposes read-only operating system data from OsDAO: all entries, entries of one platform, and a
 * platform's default. No session or customer value is used, so every caller gets the same results.
 */
package com.dalvavio.mobilecontrol.server.session.service.os;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsDAO;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class OsService implements Serializable {

    private static final long serialVersionUID = -6316186098360496764L;

    @Inject
    private OsDAO osDAO;

    public List<Os> list() {
        return osDAO.list();
    }

    // The platform is passed unchanged to the DAO, which does the filtering.
    public List<Os> list(OsPlatform platform) {
        return osDAO.list(platform);
    }

    // The choice of which Os counts as the default for the platform is left to OsDAO.getDefault.
    public Os getDefaultOs(OsPlatform platform) {
        return osDAO.getDefault(platform);
    }
}
