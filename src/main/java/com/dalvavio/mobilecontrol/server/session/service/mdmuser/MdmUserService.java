/*
 * Scopes MDM user reads, counts and changes to the session's current customer. It reads the
 * customer id from the injected SessionInformation on every call and passes it to MdmUserDAO.
 * Overloads that take an explicit customer id first require isMtaWorkingInMtaAccount and throw
 * SecurityException otherwise. get, save and delete load or receive a user, then allow a customer
 * mismatch only when the session is an MTA account. Every call passes through
 * DebugMethodCallInterceptor and ServiceExceptionInterceptor.
 */
package com.dalvavio.mobilecontrol.server.session.service.mdmuser;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({ DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class MdmUserService implements Serializable {

  private static final long serialVersionUID = -3909913069104523482L;

  
  @Inject
  private SessionInformation sessionInformation;
  
  @Inject
  private MdmUserDAO mdmUserDAO;
  
  public List<MdmUser> list() {
    return mdmUserDAO.list(sessionInformation.getCurrentCustomerId());
  }
  
  public List<String> listDistinctEmailSuggestions() {
    return mdmUserDAO.listDistinctEmailSuggestions(sessionInformation.getCurrentCustomerId());
  }
  
  
  // The caller picks the customer here, so the MTA check runs before the DAO call and nothing is
  // read when it fails.
  public List<MdmUser> list(long customerId) {
    if(!sessionInformation.isMtaWorkingInMtaAccount()) { 
      throw new SecurityException("cannot list admin users of customer as non MTA");
    }
  
    return mdmUserDAO.list(customerId);
  }
  
  public long countByDistinguishedNameIsNotNullAndNotEmpty() {
    return mdmUserDAO.countByDistinguishedNameIsNotNullAndNotEmpty(sessionInformation.getCurrentCustomerId());
  }
  
  // Same guard as list(long); a non-MTA session gets a SecurityException instead of a count.
  public long countByDistinguishedNameIsNotNullAndNotEmpty(long customerId) {
    if(!sessionInformation.isMtaWorkingInMtaAccount()) { 
      throw new SecurityException("cannot list admin users of customer as non MTA");
    }
    
    return mdmUserDAO.countByDistinguishedNameIsNotNullAndNotEmpty(customerId);
  }
  
  
  
  // The user is loaded first so its customer can be compared by equals, not identity. Example:
  // with current customer 7 and a user of customer 9, a non-MTA session gets a SecurityException
  // while an MTA session gets the user.
  public MdmUser get(Long mdmUserId, Object... collectionsToFetch) {    
    MdmUser tmp = mdmUserDAO.getById(mdmUserId, collectionsToFetch);
    
    if(!tmp.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()) && !sessionInformation.isMtaAccount()) {
      throw new SecurityException("non mta cannot query any user");
    }
    
    return tmp;
  }
  
  public MdmUser getByGuid(String guid) {
    return mdmUserDAO.getByCustomerIdAndGuid(sessionInformation.getCurrentCustomerId(), guid);
  }
  
  // Only isMtaAccount decides here; the user's customer is not compared with the current one.
  public MdmUser getMtaUser(Long mdmUserId, Object... collectionsToFetch) {
    if(sessionInformation.isMtaAccount()) {
      return mdmUserDAO.getById(mdmUserId, collectionsToFetch);
    }
    
    throw new SecurityException("non mta cannot query mta user");
  }
  
  // The new user is not persisted. It is bound to the current customer, so a later save from the
  // same session passes the customer check.
  public MdmUser create() {
    MdmUser mdmUser = new MdmUser();
    
    mdmUser.setCustomer(sessionInformation.getCurrentCustomer());
    
    return mdmUser;
  }
  
  // The rule is the same as in get, and the logged-in user name is passed to the DAO along with
  // the deletion.
  public void delete(MdmUser mdmUser) {
    if(!mdmUser.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()) && !sessionInformation.isMtaAccount()) {
      throw new SecurityException("non mta cannot delete any user");
    }
    
    mdmUserDAO.delete(mdmUser, sessionInformation.getLoggedInUserName());
  }
  
  
  // The check uses the customer already set on the passed entity, so a user from create() passes
  // for its own session. The DAO receives the logged-in user name with the save.
  public MdmUser save(MdmUser mdmUser) {
    if(!mdmUser.getCustomer().getCustomerId().equals(sessionInformation.getCurrentCustomerId()) && !sessionInformation.isMtaAccount()) {
      throw new SecurityException("non mta cannot save any user");
    }
    
    return mdmUserDAO.save(mdmUser, sessionInformation.getLoggedInUserName());
  }

  // No session check is made; the customer is identified by name rather than by the current
  // customer id.
  public boolean isLdapAdmin(final String userName, final String customerName) {
    return mdmUserDAO.isLdapAdmin(userName, customerName);
  }

  // Like isLdapAdmin, this passes straight through without a session check, and the boolean is the
  // DAO's result.
  public boolean sendResetPasswordMailForUserAndCustomerName(final String customerName, final String userName) {
    return mdmUserDAO.sendResetPasswordMailForUserAndCustomerName(customerName, userName);
  }
  
}
