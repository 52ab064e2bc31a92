/*
 * Pairs each grant type with the string sent as the grant_type form value, as the TeamViewer
 * service does when requesting tokens, and turns such a string back into its constant.
 */
package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum TeamViewerAccessTokenGrantType {

    AUTHORIZATION_CODE("authorization_code"),

    REFRESH_TOKEN("refresh_token");

    private String transferName;

    private static Map<String, TeamViewerAccessTokenGrantType> transferNameToEnum;

    static {
        // Built once when the enum loads; two constants sharing a transfer name would make toMap
        // throw and the class fail to initialise.
        transferNameToEnum =
                Arrays.stream(TeamViewerAccessTokenGrantType.values()).collect(
                        Collectors.toMap(TeamViewerAccessTokenGrantType::getTransferName, Function.identity()));
    }

    TeamViewerAccessTokenGrantType(final String transferName) {
        this.transferName = transferName;
    }

    public String getTransferName() {
        return transferName;
    }

    public static TeamViewerAccessTokenGrantType fromTransferName(final String transferName) {
        // Any unmatched string, including null, yields null rather than an exception.
        return transferNameToEnum.getOrDefault(transferName, null);
    }

}
