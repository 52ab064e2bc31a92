package com.dalvavio.mobilecontrol.server.commons.login;

import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;

import java.util.UUID;

/**
 * Interface to get information from the current Mobile Control context and to initialize a cloud session
 */
public interface CloudSessionService {

    /**
     * This method will return a {@link CloudSessionInformation} object. The CloudSessionInformation object contains information currently required
     * for admin users.
     *
     * @param sessionId session id to initialize the database session for. It will not be used, if the session is already initialized.
     * @return database user if user is set up in the config db for other cloud customers, otherwise null. An empty object is returned, if required
     * information can't not be resolved, but values in the config db should be available.
     */
    CloudSessionInformation getCloudSessionInformation(String sessionId);


    /**
     * This method will check in follow: 1. Check `CloudSessionInformation` If present, is equals the session information object,
     * that's coming in, check that. If it's the initial token sync, check the value of the token claim 2. If user is present,
     * it will call the validate service of Dalvavio Central to validate, if the token is not expired and still valid. If
     * it is a initial sync, it has to check the validity check for users and customers setup as well as the identity service.
     * This call will throw a network exception, when Dalvavio Central can't be reached.
     * If validation finish, this service shall update the modification date of user and customer.
     *
     * @param cloudSessionInformation cloudSessionInformation, present will be checked.
     * @param requestId               the id of the request, only relevant for logging
     * @return CloudSessionInformation, if validated successfully.
     *
     * @throws ExternalServicePreconditionException when there is a customer mismatch or the direct_tenant claim is missing or false
     */
    CloudSessionInformation validateCloudSession(CloudSessionInformation cloudSessionInformation, UUID requestId)
       throws ExternalServicePreconditionException;

}
