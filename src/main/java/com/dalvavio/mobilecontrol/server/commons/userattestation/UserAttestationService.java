/*
 * Declares the operations on user attestations, reached by MSISDN or by attestation id. Every
 * method reports failure through UserAttestationServiceException, which carries a status code.
 */
package com.dalvavio.mobilecontrol.server.commons.userattestation;

import java.util.List;

public interface UserAttestationService {

    public UserAttestationDTO sendUserAttestation( String msisdn, UserAttestationPayload payload )
            throws UserAttestationServiceException;

    public List<UserAttestationEntity> getActiveUserAttestations( String msisdn )
            throws UserAttestationServiceException;

    public UserAttestationEntity getUserAttestation( String attestationId )
            throws UserAttestationServiceException;

    /**
     * expiresAt is a boxed Long, so callers may pass null; the boolean return reports the outcome.
     */
    public boolean processUserAttestionResult( String msisdn,
            String attestationId,
            Long expiresAt,
            String result )
            throws UserAttestationServiceException;

}
