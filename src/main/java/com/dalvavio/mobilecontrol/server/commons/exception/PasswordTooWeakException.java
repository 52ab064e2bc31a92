/*
 * Reports which password rules a candidate failed, as a map keyed by the integer codes declared
 * here; the map's values are whatever the thrower stores per rule, since this class never reads
 * them.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import java.util.Collections;
import java.util.Map;

public class PasswordTooWeakException extends Exception {

    private static final long serialVersionUID = 1081982938789624940L;

    public static final Integer MIN_LENGTH = 0;
    public static final Integer MIN_LOWERCASE = 1;
    public static final Integer MIN_UPPERCASE = 2;
    public static final Integer MIN_DIGITS = 3;
    public static final Integer MIN_SYMBOLS = 4;
    public static final Integer HISTORY = 5;
    public static final Integer MIN_LETTERS = 6;

    /**
     * Wrapped read-only on construction, so callers can't change it through the getter. The
     * wrapper is a view, so later changes to the caller's map still show through, and a null map
     * fails in the constructor.
     */
    private final Map<Integer, Integer> violatedRestrictions;

    public PasswordTooWeakException(Map<Integer, Integer> violatedRestrictions) {
        this.violatedRestrictions = Collections.unmodifiableMap(violatedRestrictions);
    }

    public PasswordTooWeakException(String message, Throwable cause, Map<Integer, Integer> violatedRestrictions) {
        super(message, cause);
        this.violatedRestrictions = Collections.unmodifiableMap(violatedRestrictions);
    }

    public PasswordTooWeakException(String message, Map<Integer, Integer> violatedRestrictions) {
        super(message);
        this.violatedRestrictions = Collections.unmodifiableMap(violatedRestrictions);
    }

    public PasswordTooWeakException(Throwable cause, Map<Integer, Integer> violatedRestrictions) {
        super(cause);
        this.violatedRestrictions = Collections.unmodifiableMap(violatedRestrictions);
    }

    public Map<Integer, Integer> getViolatedRestrictions() {
        return violatedRestrictions;
    }
}
