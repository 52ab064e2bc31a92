package com.dalvavio.mobilecontrol.server.commons.device.scanresult;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for the threat type of a scan detail.
 */
public enum ThreatType {
    /**
     * Each constant's transfer name must be unique, because the lookup map keeps only the last
     * constant registered for a name.
     */
    threat(ScanDetail.THREAT_TYPE_THREAT),
    suspicious(ScanDetail.THREAT_TYPE_SUSPICIOUS),
    pua(ScanDetail.THREAT_TYPE_PUA),
    lowrep(ScanDetail.THREAT_TYPE_LOWREP),
    /**
     * Used by ThreatTypeConverter as the fallback for unrecognised stored values; fromString also
     * accepts "unknown".
     */
    unknown("unknown");

    private static final Map<String, ThreatType> MAP = new HashMap<>();

    static {
        // Built once when the class loads, keyed by transfer name and not by constant name, so
        // "low_rep" maps to lowrep.
        for (ThreatType policyType : ThreatType.values()) {
            MAP.put(policyType.getTransferName(), policyType);
        }
    }

    private final String transferName;

    private ThreatType(String transferName) {
        this.transferName = transferName;
    }

    /**
     * Checks threat type string for validity.
     *
     * @param transferName threat type string.
     * @return true if string is valid, otherwise false.
     */
    public static boolean isValid(String transferName) {
        // The null check is explicit, so a null argument returns false rather than depending on
        // the map's handling of null keys.
        return transferName != null && MAP.containsKey(transferName);
    }

    /**
     * Takes string and returns matching threat type.
     * Please note: If the given string does not match to an entry of
     * {@link ThreatType}, this method throws a {@link IllegalArgumentException}
     * !
     *
     * @param transferName string to query for a matching threat type.
     * @return the matching threat type
     * @throws IllegalArgumentException if no matching value was found
     */
    public static ThreatType fromString(String transferName)
            throws IllegalArgumentException {
        // Matching is exact and case-sensitive, and a null argument ends in the exception below.
        ThreatType retval = MAP.get(transferName);
        if (retval != null) {
            return retval;
        }
        throw new IllegalArgumentException("No matching ThreatType for "
                + transferName);
    }

    /**
     * Gets the name used for data exchange.
     *
     * @return the transfer name.
     */
    public String getTransferName() {
        return transferName;
    }
}
