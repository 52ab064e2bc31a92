/*
 * Defines three event severity levels plus UNKNOWN. Each carries a lowercase transfer name,
 * returned by toString, and a message string, and a static map parses a transfer name back into
 * its constant. Each constant is also an EventSeverityResolver that returns itself, so an
 * EventType can hold either a fixed level or one of the four shared data-dependent resolvers
 * declared at the end.
 */
package com.dalvavio.mobilecontrol.server.commons.events;

import java.util.HashMap;
import java.util.Map;

public enum EventSeverity implements EventSeverityResolver {
   LOW("low", "event_severity_low"),
   MEDIUM("medium", "event_severity_medium"),
   HIGH("high", "event_severity_high"),
   UNKNOWN("unknown", "general_unknown");

   /**
    * Keyed by toString, i.e. the transfer name, so lookups are case-sensitive: "high" finds HIGH
    * but "HIGH" finds nothing.
    */
   private final static Map<String, EventSeverity> MAP = new HashMap<>();

   static {
      for (EventSeverity evenSeverity : values()) {
         MAP.put(evenSeverity.toString(), evenSeverity);
      }
   }

   private final String transferName;
   private final String message;

   EventSeverity(String s, String e) {
      transferName = s;
      message = e;
   }

   public static boolean isValid(String name) {
      return (name != null) && MAP.containsKey(name);
   }

   /**
    * A null or unmatched string, e.g. "critical", throws IllegalArgumentException; callers can
    * check isValid first to avoid it.
    */
   public static EventSeverity fromString(String str) throws IllegalArgumentException {
      EventSeverity ens = MAP.get(str);
      if (ens != null) {
         return ens;
      }

      throw new IllegalArgumentException("No matching EventSeverity for " + str);
   }

   @Override
   public String toString() {
      return transferName;
   }

   public String getMessage() {
      return message;
   }

   @Override
   public EventSeverity resolve(final Object data) {
      return this;    // since there is no other logic it will just return itself every time this is used
   }

   public static final EventSeverityResolver TIME_DEPENDENT = new TimeDependentResolver();
   public static final EventSeverityResolver THREAT_TYPE_DEPENDENT = new ThreatTypeDependentResolver();
   public static final EventSeverityResolver COMPLIANCE_VIOLATION_DEPENDENT = new ComplianceViolationSeverityDependentResolver();
   public static final EventSeverityResolver WEB_FILTERING_ACTION_DEPENDENT = new WebFilteringActionDependentResolver();
}
