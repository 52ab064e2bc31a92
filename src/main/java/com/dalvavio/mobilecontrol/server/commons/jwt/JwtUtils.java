/*
 * Static helpers for JWTs: one reads a token's key ID and rejects a blank one, the other rejoins a
 * decoded token's three encoded parts.
 */
package com.dalvavio.mobilecontrol.server.commons.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import org.apache.commons.lang3.StringUtils;

public class JwtUtils {

  private JwtUtils() {
  }

  public static String validateAndExtractKid(String jwtString) {
    // JWT.decode only parses the token; its signature is not verified here.
    String kid = JWT.decode(jwtString).getKeyId();
    if (StringUtils.isBlank(kid)) {
      throw new IllegalArgumentException("JWT must not be blank");
    }
    return kid;
  }

  public static String jwtToString(DecodedJWT trustedJwt) {
    return trustedJwt.getHeader() + "." + trustedJwt.getPayload() + "." + trustedJwt.getSignature();
  }

}
