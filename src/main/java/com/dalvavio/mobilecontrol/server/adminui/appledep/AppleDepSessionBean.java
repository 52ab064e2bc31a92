package com.dalvavio.mobilecontrol.server.adminui.appledep;

import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.appledep.AuthDTO;
import com.dalvavio.mobilecontrol.server.commons.appledep.exception.AppleDepServiceException;
import com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;

import javax.annotation.PreDestroy;
import javax.enterprise.context.SessionScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * <p>Session scoped bean that stores information about the current session of authentication against
 * the Apple DEP webservice.</p>
 *
 * <p>{@link #getAccessToken()} will authenticate against the web service if no token is stored yet.</p>
 *
 * <p>These methods should be checked too, if a fallback should be used when the ServerToken is not usable:</p>
 * <ul>
 *     <li>isServerTokenNotConfigured()</li>
 *     <li>isServerTokenBroken()</li>
 *     <li>isServerTokenExpired()</li>
 * </ul>
 */
@SessionScoped
@Named("appleDepSessionBean")
@Interceptors({DebugMethodCallInterceptor.class})
public class AppleDepSessionBean implements Serializable {

    private static final long serialVersionUID = -8948922551646626498L;

    private static final Logger LOGGER = Logger.getLogger(AppleDepSessionBean.class);

    @Inject
    private AppleDepAuthenticationService authService;

    @Inject
    private SessionInformation sessionInfo;

    private boolean serverTokenBroken;

    private boolean serverTokenNotConfigured;

    // Not serialized with the session, so after passivation or failover it is null again and
    // getAccessToken() re-authenticates.
    private transient AuthDTO authDTO;

    @PreDestroy
    public synchronized void clearSession() {
        // Drops the cached auth result and the sticky failure flags, so a new session for this
        // bean starts without either.
        invalidateAccessToken();
        clearDepErrorStates();
    }

    /**
     * Clears the stored {@link AuthDTO} object.
     */
    public synchronized void invalidateAccessToken() {
        authDTO = null;
    }

    /**
     * Reset failures for broken {@link com.dalvavio.mobilecontrol.server.commons.appledep.json.entity.ServerToken}
     * and no server token configured.
     */
    public synchronized void clearDepErrorStates() {
        serverTokenBroken = false;
        serverTokenNotConfigured = false;
    }

    /**
     * Will authenticate a user for the current customer of the {@link SessionInformation} bean.
     *
     * <p>
     *     <em>Note: </em> For Multi Tenant Accounts with login in super admin account this method will
     *     throw an {@link IllegalStateException}.
     * </p>
     */
    public synchronized void authenticate() {
        mtaCheck();
        // Once a token is marked not configured or broken, no further lookup happens until
        // clearDepErrorStates() runs, so repeated calls cost no service round trips.
        if (!serverTokenNotConfigured && !serverTokenBroken && authDTO == null) {
            ServerToken token;
            try {
                token = authService.getServerTokenFromCustomer(sessionInfo.getCurrentCustomerId());
                if (token == null) {
                    // A missing token is remembered as a state, not an error; authDTO stays null
                    // and callers see null from getAccessToken().
                    serverTokenNotConfigured = true;
                    return;
                }
            }
            catch (AppleDepServiceException e) {
                LOGGER.debug("Failed extracting server token", e);
                // Extraction failure is sticky as well and is only logged at debug level; callers
                // must check isServerTokenBroken() to tell this apart from a missing token.
                this.serverTokenBroken = true;
                return;
            }

            authDTO = authService.authenticate(token);
            // Must run after authDTO is assigned, because handleEvents() dereferences it.
            handleEvents();
        }
    }

    /**
     * Use this method only to check against an existing ServerToken. This does currently
     * not support serialization of the {@link AuthDTO}.
     * 
     * @param serverToken the serverToken to verify.
     * @throws IllegalArgumentException If ServerToken is null.
     */
    public synchronized void checkAnyToken(final ServerToken serverToken) {
        // Unlike authenticate(), this ignores the broken and not-configured flags and overwrites
        // any stored authDTO with the result for the given token.
        mtaCheck();
        if (serverToken == null) {
            throw new IllegalArgumentException("ServerToken must not be null");
        }

        this.authDTO = authService.authenticate(serverToken);
        handleEvents();
    }

    /**
     * Provides the required {@link AuthDTO} object to communicate with the web service.
     *
     * <p><em>Note:</em> Invalid and/or expired tokens will
     * have to be handled externally by {@link #isServerTokenExpired()} and {@link #isServerTokenInvalid()}.</p>
     *
     * @return Stored auth DTO, <code>null</code> if no server token is configured or it is broken.
     */
    public synchronized AuthDTO getAccessToken() {
        // authenticate lazily if no token is stored yet
        if (authDTO == null) {
            // When a failure flag is set, authenticate() returns without assigning, so this can
            // still return null.
            authenticate();
        }
        return authDTO;
    }

    /**
     * Will signal when the current admin user has to accept the required terms.
     * @return <code>true</code> an admin user has to agree to the
     *         license terms, <code>false</code> if he agreed.
     */
    public synchronized boolean isAcceptTermsRequired() {
        return authDTO != null && authDTO.isHasToAcceptTerms();
    }

    /**
     * Evaluates if the current server token is known to be expired.
     * @return <code>true</code> if the server token has been validated and is expired.
     */
    public synchronized boolean isServerTokenExpired() {
        return authDTO != null && authDTO.isExpired();
    }

    /**
     * Check if a server token is configured but could not be extracted.
     *
     * @return <code>true</code> if the server token is broken
     */
    public synchronized boolean isServerTokenBroken() {
        return serverTokenBroken;
    }

    /**
     * Evaluates if the current server token is known to be invalid.
     *
     * @return <code>true</code> if the server token has been validated and is known for being invalid.
     * <code>false</code> if the token is valid, has not yet been validated, the token is expired or is not existing
     * {@link #isServerTokenExpired()} and {@link #isServerTokenNotConfigured()} should be called prior to this one.
     */
    public synchronized boolean isServerTokenInvalid() {
        return authDTO != null && !authDTO.isValid();
    }

    /**
     * Check if no server token was configured yet.
     *
     * @return <code>true</code> if no server token is available.
     */
    public synchronized boolean isServerTokenNotConfigured() {
        return serverTokenNotConfigured;
    }

    //========================================================================================= internal logic

    /**
     * Handles the reply by {@link #authService} about which required operation is to handle as a response
     * of the following API calls.
     */
    void handleEvents() {
        // Assumes authDTO is non-null; only call after a successful authService.authenticate().
        if (authDTO.isHasToAcceptTerms()) {
            authService.fireEventForAcceptingTermsOfUse(sessionInfo.getCurrentCustomerId());
        }
    }

    void mtaCheck() {
        // Throws instead of returning a flag, so every public entry that calls this fails for a
        // super admin working in the MTA account.
        if (sessionInfo.isMtaWorkingInMtaAccount()) {
            throw new IllegalStateException("Not allowed in super admin customer");
        }
    }
}
