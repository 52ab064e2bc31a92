/*
 * Forwards password changes for internal users and MDM users to the injected PasswordBean. Calls
 * are routed through the debug and service-exception interceptors. PasswordTooWeakException is
 * declared so callers must handle the bean rejecting a password.
 */
package com.dalvavio.mobilecontrol.server.session.service.password;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.PasswordTooWeakException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.session.password.PasswordBean;

import java.io.Serializable;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class PasswordBeanService implements Serializable {

  private static final long serialVersionUID = 4438803442752080602L;
  
  @Inject
  private PasswordBean passwordBean;

  // The password, internal User and Customer are handed over unchanged, and any strength rejection
  // comes from PasswordBean.
  public void changePasswordForInternalUser(String password, User user, Customer customer) throws PasswordTooWeakException {
    passwordBean.changePasswordForInternalUser(password, user, customer);
  }
  
  // This counterpart is for MdmUser entities and passes the same three arguments unchanged to the
  // MDM-user method.
  public void changePasswordForMdmUser(String password, MdmUser user, Customer customer) throws PasswordTooWeakException {
    passwordBean.changePasswordForMdmUser(password, user, customer);
  }
  
}
