package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.TeamViewerServiceException;

/**
 *
 * This service could be implemented by multiple entities. A reference to any
 * above service must be {@link BasicTeamViewerService} annotated.
 */
public interface TeamViewerService {

    /**
     * Validates an authorization code and retrieves access tokens from
     * TeamViewer
     * <p>
     * Another method <b>will instantly</b> link this customer and a script token with the
     * freshly retrieved token set, if that wasn't successful, an exception is
     * thrown
     * </p>
     * <p>
     * <b>Note: Every call to this method might create new tokens, the old token sets might
     * get invalidated. Use with care!</b>
     *
     * @param customer    The customer to authenticate with
     * @param code        Authorization code from TeamViewer
     * @param redirectUri redirect URI that was used for retrieving authorization code
     * @return Customer with a token from TeamViewer
     * @throws TeamViewerServiceException if any exception occurs during authentication.
     */
    Customer authorizeCustomer(final Customer customer, final char[] code, final String redirectUri)
            throws TeamViewerServiceException;

    /**
     * Revokes a customers access permissions
     *
     * @param customer The customer to get revoked
     * @return The freshly revoked customer
     * @throws TeamViewerServiceException if customer could not be revoked
     */
    Customer revokeCustomer(final Customer customer) throws TeamViewerServiceException;

    /**
     * <p>
     * Creates a new session for a customer. If the access token turns out to be
     * expired (TOKEN_EXPIRED), it is refreshed and the request is retried.
     * </p>
     * <p>
     * Note: currently handles only "access token expired" error case
     * </p>
     *
     * @param customer        Customer for which the session should be created
     * @param groupName       groupname in TeamViewer account
     * @param waitingMessage  message to display in TeamViewer
     * @param endCustomerName name of end customer
     * @param endCustomerMail mail of end customer
     * @return TeamViewerSessionResponse DTO
     * @throws TeamViewerServiceException exception that indicates an error
     */
    TeamViewerSessionResponse createSession(final Customer customer, final String groupName, final String waitingMessage,
            final String endCustomerName, final String endCustomerMail)
            throws TeamViewerServiceException;
}
