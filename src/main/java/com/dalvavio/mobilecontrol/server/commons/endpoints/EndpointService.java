package com.dalvavio.mobilecontrol.server.commons.endpoints;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;

/**
 * This interface is used to call an endpoint service API.
 */
public interface EndpointService {

    /**
     * Creates the endpoint at the specific endpoint service.
     *
     * @param device
     *         device
     * @throws ExternalServiceIOException
     *         exception
     * @throws ExternalServicePreconditionException
     *         exception
     */
    void createEndpoint(Device device) throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * Updates the endpoint at the specific endpoint service.
     *
     * @param device
     *         device
     * @throws ExternalServiceIOException
     *         exception
     * @throws ExternalServicePreconditionException
     *         exception
     */
    void updateEndpoint(Device device) throws ExternalServiceIOException, ExternalServicePreconditionException;

    /**
     * Deletes the endpoint at the specific endpoint service.
     *
     * @param device
     *         device
     * @throws ExternalServiceIOException
     *         exception
     * @throws ExternalServicePreconditionException
     *         exception
     */
    void deleteEndpoint(Device device) throws ExternalServiceIOException, ExternalServicePreconditionException;

}
