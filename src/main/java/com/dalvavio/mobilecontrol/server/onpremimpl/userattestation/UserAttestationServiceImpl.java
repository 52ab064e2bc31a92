/*
 * Supplies the user attestation service to CDI injection points, but answers every call with a
 * fixed empty value: nothing is sent, stored, looked up or processed, and no argument is read.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.userattestation;

import com.dalvavio.mobilecontrol.server.commons.userattestation.UserAttestationDTO;
import com.dalvavio.mobilecontrol.server.commons.userattestation.UserAttestationEntity;
import com.dalvavio.mobilecontrol.server.commons.userattestation.UserAttestationPayload;
import com.dalvavio.mobilecontrol.server.commons.userattestation.UserAttestationService;
import com.dalvavio.mobilecontrol.server.commons.userattestation.UserAttestationServiceException;

import java.util.Collections;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;

/**
 * A single shared instance serves the whole application; it holds no state, so concurrent callers
 * all get identical results.
 */
@ApplicationScoped
public class UserAttestationServiceImpl implements UserAttestationService {

    /**
     * Returns null rather than a DTO, so callers must check for null before reading the result.
     */
    @Override
    public UserAttestationDTO sendUserAttestation(final String cloudUserId, final UserAttestationPayload payload) {
        // on-premise stub
        return null;
    }

    /**
     * Returns the immutable empty list, so a loop over it runs zero times and any add throws
     * UnsupportedOperationException.
     */
    @Override
    public List<UserAttestationEntity> getActiveUserAttestations(final String cloudUserId)
    throws UserAttestationServiceException {
        // on-premise stub
        return Collections.emptyList();
    }

    @Override
    public UserAttestationEntity getUserAttestation(final String attestationId) throws UserAttestationServiceException {
        // on-premise stub
        return null;
    }

    /**
     * Returns false whatever ids or result string are passed.
     */
    @Override
    public boolean processUserAttestionResult(final String cloudUserId,
                                              final String attestationId,
                                              final Long smcDeviceId,
                                              final String result) throws UserAttestationServiceException {
        // on-premise stub
        return false;
    }

}
