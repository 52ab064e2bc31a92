/*
 * Holds an access token plus two flags, one for accepting terms and one for expiry. The two
 * package-private factories build placeholder results whose token is the TOKEN_INVALID marker, so
 * isValid rejects them. updateAccessToken can later swap in a real token without touching either
 * flag.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep;

import org.apache.commons.lang3.StringUtils;

public class AuthDTO {
	
	/**
	 * Default value for an invalid access token (i.e. {@link AuthDTO#buildInvalidAuthDTO()})
	 */
	static final String TOKEN_INVALID = "invalid";
	
	private String accessToken;
	
	private boolean hasToAcceptTerms;
	
	private boolean expired;
	
	static AuthDTO buildInvalidAuthDTO() {
		return new AuthDTO(TOKEN_INVALID, false, false);
	}
	
	
	static AuthDTO buildExpiredAuthDTO() {
		return new AuthDTO(TOKEN_INVALID, false, true);
	}
	
	
	AuthDTO(String authToken, boolean hasToAcceptTerms, boolean expired) {
		this.accessToken = authToken;
		this.hasToAcceptTerms = hasToAcceptTerms;
		this.expired = expired;
	}


	public boolean isHasToAcceptTerms() {
		return hasToAcceptTerms;
	}


	public String getAcessToken() {
		return accessToken;
	}
	
	
	/**
	 * A null token, a blank token such as "  ", or the literal marker "invalid" all give false.
	 */
	public boolean isValid() {
		return StringUtils.isNotBlank(accessToken) && !TOKEN_INVALID.equals(accessToken);
	}
	
	
	public boolean isExpired() {
		return expired;
	}
	
	
	void updateAccessToken(String newAccessToken) {
		this.accessToken = newAccessToken;
	}
	
}
