package com.dalvavio.mobilecontrol.server.commons.wim.tools;

/**
 * Conversion of Java time to a Windows FILETIME: 100-nanosecond intervals since 1601-01-01 UTC.
 */
public final class WindowsFileTime {

    // milliseconds between 1601-01-01 and 1970-01-01
    private static final long EPOCH_DIFF_MILLIS = 11644473600000L;

    private WindowsFileTime() {
    }

    public static long fromJavaTime(final long javaMillis) {
        // For javaMillis 0 this gives 116444736000000000.
        return (javaMillis + EPOCH_DIFF_MILLIS) * 10000L;
    }
}
