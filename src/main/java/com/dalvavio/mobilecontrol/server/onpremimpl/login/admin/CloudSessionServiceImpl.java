/*
 * Supplies the application-scoped CloudSessionService under the BasicCloudSessionInformation
 * qualifier; both methods return null for every input, so callers get no session information back.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.login.admin;

import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.login.BasicCloudSessionInformation;
import com.dalvavio.mobilecontrol.server.commons.login.CloudSessionInformation;
import com.dalvavio.mobilecontrol.server.commons.login.CloudSessionService;

import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
@BasicCloudSessionInformation
public class CloudSessionServiceImpl implements CloudSessionService {
  @Override
  public CloudSessionInformation getCloudSessionInformation(String hammerToken) {
    return null;
  }

  /**
   * The session and trackingId arguments are ignored, and the declared exception is never thrown
   * here.
   */
  @Override
  public CloudSessionInformation validateCloudSession(CloudSessionInformation cloudSessionInformation, UUID trackingId) throws ExternalServicePreconditionException {
    return null;
  }
}
