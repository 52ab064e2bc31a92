/*
 * Exposes a JSON GET endpoint at /meta/version that returns the server version. It passes the
 * session header value unchanged to RSMetaBean, and every call runs through the two debug
 * interceptors listed on the class.
 */
package com.dalvavio.mobilecontrol.server.rs.meta;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@RequestScoped
@Path("/meta")
@Interceptors({
   DebugMethodCallInterceptor.class,
   DebugRequestAndResponseInterceptor.class
})
public class Meta {

   @Inject
   private RSMetaBean metaBean;

   @GET
   @Path("/version")
   @Produces(MediaType.APPLICATION_JSON)
   public RSVersion getVersion(@HeaderParam("X-SMCRS-Auth-Session") String authToken) {
      // No token check happens here; RSMetaBean resolves the token through the login cache.
      return metaBean.getVersion(authToken);
   }

}
