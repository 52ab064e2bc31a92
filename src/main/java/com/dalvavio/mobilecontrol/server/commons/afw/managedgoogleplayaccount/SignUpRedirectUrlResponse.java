/*
 * Result of the "/signUp" call. requestSignUpUrl returns the redirect URL to its caller and stores
 * the completion token on the customer for the later completeSignUp request.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SignUpRedirectUrlResponse extends JsonResponse{

    @JsonProperty("signUpRedirectUrl")
    private String signUpRedirectUrl;

    @JsonProperty("completionToken")
    private String completionToken;

    public String getCompletionToken() {
        return completionToken;
    }

    public void setCompletionToken(String completionToken) {
        this.completionToken = completionToken;
    }

    public String getSignUpRedirectUrl() {
        return signUpRedirectUrl;
    }

    public void setSignUpRedirectUrl(String signUpRedirectUrl) {
        this.signUpRedirectUrl = signUpRedirectUrl;
    }
}
