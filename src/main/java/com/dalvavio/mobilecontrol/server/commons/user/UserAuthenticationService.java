package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.UserAuthenticationException;

import java.util.UUID;

/**
 * This interface provides the basic methods needed to authenticate a user.
 *
 */
public interface UserAuthenticationService {

    /**
     * Analyze the user asscociated with a Customer and check if the password of the user and the
     * UID are valid.
     * @param userName user name / login name of the user
     * @param password plaintext password of the user
     * @param customer the Customer object reffering to the server/customer to do the authentication on
     * @param uid the unique ID of the server/customer
     * @throws UserAuthenticationException Authentication has not been successful
     * @return if successful; the User object of the newly logeed in user
     */
    public User authenticate(String userName, final char[] password, Customer customer, UUID uid)
            throws UserAuthenticationException;
}
