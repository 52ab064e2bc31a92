/*
 * Exposes license usage counts as an intercepted, dependent-scoped service that forwards each
 * request straight to the injected LicenseDAO.
 */
package com.dalvavio.mobilecontrol.server.session.service.license;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.license.LicenseDAO;

import java.io.Serializable;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class LicenseService implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 9174524621165918145L;

    /**
     * license dao
     */
    @Inject
    private LicenseDAO licenseList;

    // Takes the customer id from the caller rather than from the session.
    public int countUsedLicenses(Long customerId) {
        return this.licenseList.countUsedLicenses(customerId);
    }

    // Calls the DAO overload with no customer id; any scoping is left to the DAO.
    public int countUsedLicenses() {
        return this.licenseList.countUsedLicenses();
    }
}
