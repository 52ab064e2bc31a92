package com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Enumeration of possible threat classifications of a given threat as defined by Azure.
 */
public enum AzureThreatClassification implements AzureEnum {
    ROOT_ENABLER(1),
    RISKWARE(2),
    ADWARE(3),
    CHARGEWARE(4),
    DATA_LEAK(5),
    TROJAN(6),
    WORM(7),
    VIRUS(8),
    EXPLOIT(9),
    BACKDOOR(10),
    BOT(11),
    APP_DROPPER(12),
    CLICK_FRAUD(13),
    SPAM(14),
    SPYWARE(15),
    SURVEILLANCE_WARE(16),
    /**
     * Deprecated constants stay so their ordinals still deserialize; removing one turns 17, 18 or
     * 20 into UNKNOWN.
     */
    @Deprecated VULNERABILITY(17),
    @Deprecated UNKNOWN_AZURE(18),
    ROOT_JAILBREAK(19),
    @Deprecated CONNECTIVITY(20),
    TOLL_FRAUD(21),
    SIDELOADED_APP(22),
    ACTIVE_MITM(23),
    DANGEROUS_CONFIGURATION(24),
    MALICIOUS_NETWORK(25),
    ABNORMAL_NETWORK(26),
    FAKE_NETWORK(27),
    MALWARE(28),
    BLACKLISTED_APP(29),
    UNKNOWN(-1);

    /**
     * Key used for JSON in both directions; keep each value unique or the static map build fails.
     */
    private int azureOrdinal;

    private static Map<Integer, AzureThreatClassification> ordinalToEnumMap;

    static {
        // A duplicate ordinal makes toMap throw, which fails class initialization and every later
        // use of this enum.
        ordinalToEnumMap = Arrays.stream(AzureThreatClassification.values())
            .collect(Collectors.toMap(AzureThreatClassification::getAzureOrdinal, Function.identity()));
    }

    private AzureThreatClassification(int azureOrdinal) {
        this.azureOrdinal = azureOrdinal;
    }
    
    /**
     * Returns the enum equivalent of the given azure ordinal. If the ordinal
     * can't be matched to any enum value, returns {@link #UNKNOWN}.
     * 
     * @param azureOrdinal the ordinal value to get the matching enum of
     * 
     * @return the equivalent enum value or {@link #UNKNOWN} if there is no
     * matching enum value.
     */
    @JsonCreator
    public static AzureThreatClassification fromAzureOrdinal(final int azureOrdinal) {
        // Any ordinal not listed, such as 30, maps to UNKNOWN; serializing UNKNOWN writes -1.
        return ordinalToEnumMap.getOrDefault(azureOrdinal, AzureThreatClassification.UNKNOWN);
    }

    @Override
    public int getAzureOrdinal() {
        return azureOrdinal;
    }
}
