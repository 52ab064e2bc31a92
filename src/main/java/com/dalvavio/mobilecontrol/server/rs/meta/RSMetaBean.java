/*
 * Answers the version request by looking up the caller's login data from the session token,
 * logging the request with that data, and wrapping ServerInformation's version string in a new
 * RSVersion. It runs outside any container transaction.
 */
package com.dalvavio.mobilecontrol.server.rs.meta;

import com.dalvavio.mobilecontrol.server.commons.serverinformation.ServerInformation;
import com.dalvavio.mobilecontrol.server.rs.login.LoginBean;
import com.dalvavio.mobilecontrol.server.rs.login.LoginData;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class RSMetaBean {

   private static final Logger LOGGER = Logger.getLogger(RSMetaBean.class);

   @Inject
   private LoginBean login;

   @Inject
   ServerInformation serverInformation;

   /**
    * get the server version
    */
   public RSVersion getVersion(String authToken) {
      // The login data is only used for the log line; what happens with an unknown token is
      // decided by LoginBean.
      LoginData loginData = login.retrieveLoginDataFromCache(authToken);
      LOGGER.info(loginData + " get server version");
      RSVersion version = new RSVersion();
      version.setVersion(serverInformation.getServerVersion());
      return version;
   }

}
