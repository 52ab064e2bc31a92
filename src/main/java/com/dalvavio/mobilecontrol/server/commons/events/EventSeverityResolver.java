package com.dalvavio.mobilecontrol.server.commons.events;

import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.smsec.WebFilteringAction;

/**
 * Resolver for severity level depending on input data.
 * <p>
 * This resolver may be used to cover all implemented scenarios. Each of which may implement it's own logic to calc
 * severity out of data. Make sure the resolver is used with the correct data and data contains no unexpected value.
 * Usually {@code IllegalStateException} will be thrown in that case for clean and easy debugging.
 * <p>
 * Usage: If you have more than one possible severity for your event have a
 *  resolver ready to consume your incoming data. Contract is to return a severity
 *  out of incoming data and throw an IllegalStateException if data has
 *  wrong format or is out of range.
 *
 */
public interface EventSeverityResolver {
    String NULL_NOT_ALLOWED_MSG = "Null not allowed here";

    /**
     * Resolves a severity entity from input data object.
     *  This may be used to resolve more complex business logic
     *  then simply setting static severity ({@see also EventSeverity}).
     *
     * @param data informational data to be used for severity resolution
     * @return resolved severity
     */
    EventSeverity resolve(Object data);

    /**
     * A time dependent resolver with fixed boundaries in days.
     * Boundaries are hardcoded and have no way of refreshing without recompilation on check changes.
     *  We expect, only time left in days to be passed as argument here.
     */
    public class TimeDependentResolver implements EventSeverityResolver {
        @Override
        public EventSeverity resolve(final Object data) {
            if (data == null) {
                throw new IllegalStateException(NULL_NOT_ALLOWED_MSG);
            } else {
                // Any non-Long value fails here with ClassCastException, not the
                // IllegalStateException of the null branch.
                final Long daysLeft = (Long) data;
                EventSeverity severity = EventSeverity.HIGH;
                // Checks run from loose to strict, so the later one wins: 5 days gives HIGH, 7
                // still HIGH, 8 MEDIUM, 30 MEDIUM, 31 LOW; zero or negative is HIGH.
                if (daysLeft > 7L) {
                    severity = EventSeverity.MEDIUM;
                }
                if (daysLeft > 30L) {
                    severity = EventSeverity.LOW;
                }

                return severity;
            }
        }
    }

    public class ComplianceViolationSeverityDependentResolver implements EventSeverityResolver {
        @Override
        public EventSeverity resolve(final Object data) {
            if (data == null) {
                throw new IllegalStateException(NULL_NOT_ALLOWED_MSG);
            } else {
                final ComplianceViolationSeverity complianceViolationSeverity = (ComplianceViolationSeverity)data;
                switch (complianceViolationSeverity) {
                    case NOT_COMPLIANT_SEVERITY_HIGH:
                        return EventSeverity.HIGH;
                    case NOT_COMPLIANT_SEVERITY_MEDIUM:
                        return EventSeverity.MEDIUM;
                    // Low-severity violations are raised to MEDIUM on purpose by this mapping;
                    // only COMPLIANT maps to LOW.
                    case NOT_COMPLIANT_SEVERITY_LOW:
                        return EventSeverity.MEDIUM;
                    case COMPLIANT:
                        return EventSeverity.LOW;
                    // Reached for any constant added to ComplianceViolationSeverity without a case
                    // here.
                    default:
                        throw new IllegalStateException("Unknown type");
                }
            }
        }
    }

    /**
     * A resolver for severity based on threat types.
     * This is to resolve severity for Threat detection events.
     */
    class ThreatTypeDependentResolver implements EventSeverityResolver {
        @Override
        public EventSeverity resolve(final Object data) {
            if (data == null) {
                throw new IllegalStateException(NULL_NOT_ALLOWED_MSG);
            } else {
                final ThreatType threatType = (ThreatType) data;

                // equals on the constant side keeps the comparison null-tolerant, though null has
                // already been rejected above.
                if(ThreatType.lowrep.equals(threatType)) {
                    return EventSeverity.LOW;
                } else if(ThreatType.pua.equals(threatType)) {
                    return EventSeverity.MEDIUM;
                } else if(ThreatType.suspicious.equals(threatType)) {
                    return EventSeverity.MEDIUM;
                }

                // Every threat type not listed above, known or new, counts as HIGH.
                return EventSeverity.HIGH;
            }
        }
    }

    public class WebFilteringActionDependentResolver implements EventSeverityResolver {
        @Override
        public EventSeverity resolve(final Object data) {
            if (data == null) {
                throw new IllegalStateException(NULL_NOT_ALLOWED_MSG);
            } else {
                // A wrong type here reports the same message as null, so the message alone does
                // not tell the two causes apart.
                if(!(data instanceof WebFilteringAction)) {
                    throw new IllegalStateException(NULL_NOT_ALLOWED_MSG);
                }
                final WebFilteringAction action = (WebFilteringAction)data;
                // The action itself holds the severity, so this mapping lives with
                // WebFilteringAction.
                return action.getSeverity();
            }
        }
    }
}
