/*
 * Guards the listing of Apple VPP users per customer. The injected session decides whether the
 * caller may see the requested customer, and only then does the query go to the DAO.
 */
package com.dalvavio.mobilecontrol.server.session.service.applevpp;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser.AppleVppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({ DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class })
public class AppleVppUserService implements Serializable {

  // default serial version UID
  private static final long serialVersionUID = -5731215727489460140L;

  @Inject
  private SessionInformation sessionInformation;

  @Inject
  private AppleVppUserDAO appleVppUserDAO;

  /**
   * See {@link AppleVppUserDAO#list(Long)}
   *
   * @param customerId
   * @return
   */
  public List<AppleVppUser> list(Long customerId) {
    // Access is allowed when the session is an MTA account or the requested id equals the current
    // customer id. A null customerId from a non-MTA session never matches and leads to the
    // SecurityException.
    if( !sessionInformation.isMtaAccount() &&
         !sessionInformation.getCurrentCustomerId().equals(customerId) ){
      throw new SecurityException("non mta tries to list apple vpp user from customer "+customerId);
    }
    return appleVppUserDAO.list(customerId);
  }


}
