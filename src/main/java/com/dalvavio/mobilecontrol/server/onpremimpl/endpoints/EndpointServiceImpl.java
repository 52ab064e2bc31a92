/*
 * Implements EndpointService as a stateless EJB. Each of the create, update and delete operations
 * receives a Device and returns without doing anything, so none of the declared external-service
 * exceptions is ever thrown.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.endpoints;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.endpoints.BasicEndpointService;
import com.dalvavio.mobilecontrol.server.commons.endpoints.EndpointService;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@BasicEndpointService
@Interceptors({ DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class })
public class EndpointServiceImpl implements EndpointService {

    // The exceptions stay in the signature, so callers written against EndpointService handle this
    // implementation the same way as any other.
    public void createEndpoint(Device device) throws ExternalServiceIOException, ExternalServicePreconditionException {
    }

    public void updateEndpoint(Device device) throws ExternalServiceIOException, ExternalServicePreconditionException {
    }

    public void deleteEndpoint(Device device) throws ExternalServiceIOException, ExternalServicePreconditionException {
    }

}
