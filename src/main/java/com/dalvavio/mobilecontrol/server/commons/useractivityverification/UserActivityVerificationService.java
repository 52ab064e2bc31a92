/*
 * Declares five operations on user activity verifications, all throwing the checked
 * UserActivityVerificationServiceException: sending one for a user guid, listing a user's active
 * ones, fetching one by id, recording a result for an id and user, and resetting a user's rate
 * limit.
 */
package com.dalvavio.mobilecontrol.server.commons.useractivityverification;

import java.util.List;

public interface UserActivityVerificationService {
    
    UserActivityVerificationDTO sendUserActivityVerification(String userGuid, UserActivityVerificationPayload payload) throws UserActivityVerificationServiceException;
    
    List<UserActivityVerificationEntity> getActiveUserActivityVerifications(String userGuid) throws UserActivityVerificationServiceException;
    
    UserActivityVerificationEntity getUserActivityVerification(String id) throws UserActivityVerificationServiceException;
    
    /**
     * Returns a boolean outcome rather than the updated entity.
     */
    boolean processUserActivityVerificationResult(String id, String result, Long smcUserId, String additionalInfo) throws UserActivityVerificationServiceException;

    void resetUserRateLimit(String userGuid) throws UserActivityVerificationServiceException;

}
