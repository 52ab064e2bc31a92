/*
 * Provides an application-scoped UserActivityVerificationService that keeps no state, so its calls
 * are independent and may come in any order. Sending a verification and fetching one by
 * attestation id both return null. The active list is always empty, processing a result reports
 * false, and resetting the rate limit does nothing.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.useractivityverification;

import com.dalvavio.mobilecontrol.server.commons.useractivityverification.UserActivityVerificationDTO;
import com.dalvavio.mobilecontrol.server.commons.useractivityverification.UserActivityVerificationEntity;
import com.dalvavio.mobilecontrol.server.commons.useractivityverification.UserActivityVerificationPayload;
import com.dalvavio.mobilecontrol.server.commons.useractivityverification.UserActivityVerificationService;
import com.dalvavio.mobilecontrol.server.commons.useractivityverification.UserActivityVerificationServiceException;

import java.util.Collections;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class UserActivityVerificationServiceImpl implements UserActivityVerificationService {
    @Override
    public UserActivityVerificationDTO sendUserActivityVerification(String cloudUserId, UserActivityVerificationPayload payload) {
        return null;
    }

    /**
     * Collections.emptyList() is immutable, so a caller that adds to the result gets
     * UnsupportedOperationException.
     */
    @Override
    public List<UserActivityVerificationEntity> getActiveUserActivityVerifications(String cloudUserId) throws UserActivityVerificationServiceException {
        return Collections.emptyList();
    }

    @Override
    public UserActivityVerificationEntity getUserActivityVerification(String attestationId) throws UserActivityVerificationServiceException {
        return null;
    }

    /**
     * Returns false for every combination of ids, device and result, including a null deviceId.
     */
    @Override
    public boolean processUserActivityVerificationResult(String smcUserId, String userMobileAttestationId, Long deviceId, String result) throws UserActivityVerificationServiceException {
        return false;
    }

    @Override
    public void resetUserRateLimit(String cloudUserId) throws UserActivityVerificationServiceException {
    }
}
