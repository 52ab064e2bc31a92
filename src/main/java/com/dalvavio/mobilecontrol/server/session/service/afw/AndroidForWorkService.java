package com.dalvavio.mobilecontrol.server.session.service.afw;

import com.google.api.services.directory.model.User;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.AndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Android for Work user operations for the current customer.
 */
@RequestScoped
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AndroidForWorkService {
    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkService.class);

    @Inject
    protected AndroidForWorkConnectionManager afwManager;

    @Inject
    protected SessionInformation sessionInfo;

    /**
     * Creates an afw user
     *
     * @param firstName    first name:  person
     * @param lastName     last name: person
     * @param mailAddress  address:     person
     * @param userPassword password
     * @return User Object describing the user
     * @throws AFWOperationFailedException in case of I/O errors while creating the afw user
     */
    public com.google.api.services.directory.model.User createAfwUser(final String firstName, final String lastName,
                                                                      final String mailAddress,
                                                                      final byte[] userPassword)
            throws AFWOperationFailedException {

        // Only the method name is logged; the password bytes and names stay out of the log.
        LOGGER.debug("createAfwUser()");

        try {
            // Every call is scoped to the session's current customer; callers cannot pick another
            // customer.
            return afwManager.createAfwUser(sessionInfo.getCurrentCustomerId(), firstName, lastName, mailAddress, userPassword);
        } catch (IOException e) {
            // IOException is wrapped so callers see one AFW failure type carrying the cause.
            throw new AFWOperationFailedException("could not create AFW user", e);
        }
    }

    /**
     * Gets the user with the given email address.
     *
     * @param eMail email to query
     * @return user object, if existing
     * @throws com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException in case of I/O errors while querying for the afw user
     */
    public com.google.api.services.directory.model.User queryAfwUserByEmail(String eMail)
            throws AFWOperationFailedException {
        LOGGER.debug("queryAfwUserByEmail()");

        try {
            return afwManager.queryAfwUserByEmail(sessionInfo.getCurrentCustomerId(), eMail);
        } catch (IOException e) {
            // The email is quoted in the message so empty or padded values show up in logs.
            throw new AFWOperationFailedException("could not get afw user with email \"" + eMail + "\"", e);
        }
    }

    /**
     * pushes the product set for an afw user
     *
     * @param googleUserId
     * @param userName
     * @param userEmailAddress
     */
    public void pushProductSetForAfwUser(String googleUserId, String userName, String userEmailAddress) {
        LOGGER.debug("pushProductSetForAfwUser()");

        // No IOException handling here, unlike the other two methods; failures pass through as
        // thrown.
        afwManager.pushProductSetForAfwUser(sessionInfo.getCurrentCustomerId(), googleUserId, userName, userEmailAddress);
    }
}
