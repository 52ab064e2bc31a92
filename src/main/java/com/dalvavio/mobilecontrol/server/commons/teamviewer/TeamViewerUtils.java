/*
 * Sorts error causes into two groups through shared predicates, so callers can tell a retryable
 * failure from one that needs a code or permission change.
 */
package com.dalvavio.mobilecontrol.server.commons.teamviewer;

import java.util.function.Predicate;

/**
 * Each check is written as constant.equals(cause), so a null cause returns false from both
 * predicates. A cause that is not listed in either group also returns false from both.
 */
public class TeamViewerUtils {
   /**
    * Kategorie von temporären Fehlercodes (Betriebsfehler oder offensichtliche Fehler)
    */
   public static final Predicate<TeamViewerErrorCause> TEMPORARY_ERROR =
         errorCause -> TeamViewerErrorCause.TOKEN_EXPIRED.equals( errorCause )
         || TeamViewerErrorCause.BLOCKED.equals( errorCause )
         || TeamViewerErrorCause.INTERNAL_ERROR.equals( errorCause )
         || TeamViewerErrorCause.RATE_LIMIT_REACHED.equals( errorCause );

   /**
    * Kategorie von fatalen Fehlercodes (Programmfehler oder fehlende Berechtigungen o.ä.)
    */
   public static final Predicate<TeamViewerErrorCause> FATAL_ERROR =
         errorCause -> TeamViewerErrorCause.UNKNOWN_CLIENT_ID.equals( errorCause )
         || TeamViewerErrorCause.UNKNOWN.equals( errorCause )
         || TeamViewerErrorCause.RESPONSE_NOT_PARSEABLE.equals( errorCause )
         || TeamViewerErrorCause.TOKEN_REVOKED.equals( errorCause );
}
