/*
 * Checked exception for a failed user authentication that carries a reason from a fixed set and a
 * random UUID, created in every constructor, so one occurrence can be tracked. Each reason maps to
 * a transfer-name string, and the static lookups find a reason again from that string. Both
 * setters return this, so a reason or a different tracking id can be chained onto construction,
 * e.g. new UserAuthenticationException(msg).setErrorReason(OTHER_REASON).
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import java.util.Arrays;
import java.util.UUID;

/**
 * This will be returned by the user authentication if something goes wrong. This can be a wrong user / password
 * combination or any other reason.
 */
public class UserAuthenticationException extends Exception {
    private static final long serialVersionUID = -804202492317305461L;

    /**
     * The error reason for the authentication error.
     */
    public enum UserAuthenticationErrorReason {
        WRONG_CREDENTIALS("user.authentication.wrongCredentials"),
        USER_NOT_CONFIGURED_TO_AUTHENTICATE_VIA_PEC("user.authentication.userNotConfiguredForAuthentication"),
        DIRECTORY_REJECTED_AUTHENTICATION_WITHOUT_FURTHER_INFORMATION("user.authentication.authRejectedNoFurtherInfo"),
        OTHER_REASON("user.authentication.otherReason");

        /**
         * Lookups match on this string, so two constants sharing a value would make
         * getByTransferName return whichever is declared first.
         */
        private String transferName;

        UserAuthenticationErrorReason(String transferName) {
            this.transferName = transferName;
        }

        public String transferName() {
            return transferName;
        }

        /**
         * The comparison is exact and case-sensitive; a null argument yields false, because every
         * constant holds a non-null literal.
         */
        public static boolean isValidTransfername(String transferName) {
            return Arrays.stream(values()).anyMatch(errorReason -> errorReason.transferName().equals(transferName));
        }

        /**
         * An unknown or null name throws an IllegalArgumentException with no message; call
         * isValidTransfername first to test without catching.
         */
        public static UserAuthenticationErrorReason getByTransferName(String transferName) {
            return Arrays.stream(values())
                    .filter(errorReason -> errorReason.transferName().equals(transferName))
                    .findFirst()
                    .orElseThrow(IllegalArgumentException::new);
        }
    }

    /**
     * Random UUID identifying this error occurrence, so it can be found later.
     */
    private UUID trackingId;

    /**
     * No constructor sets this, so it stays null until setErrorReason is called.
     */
    private UserAuthenticationErrorReason errorReason;

    public UserAuthenticationException() {
        super();
        this.trackingId = UUID.randomUUID();
    }

    public UserAuthenticationException(String message, Throwable cause) {
        super(message, cause);
        this.trackingId = UUID.randomUUID();
    }

    public UserAuthenticationException(String message) {
        super(message);
        this.trackingId = UUID.randomUUID();
    }

    public UserAuthenticationException(Throwable cause) {
        super(cause);
        this.trackingId = UUID.randomUUID();
    }

    public UUID getTrackingId() {
        return trackingId;
    }

    /**
     * Replaces the UUID generated in the constructor; a null argument is stored as given.
     */
    public UserAuthenticationException setTrackingId(UUID trackingId) {
        this.trackingId = trackingId;
        return this;
    }


    public UserAuthenticationErrorReason getErrorReason() {
        return errorReason;
    }

    public UserAuthenticationException setErrorReason(
            UserAuthenticationErrorReason errorReason) {
        this.errorReason = errorReason;
        return this;
    }
}
