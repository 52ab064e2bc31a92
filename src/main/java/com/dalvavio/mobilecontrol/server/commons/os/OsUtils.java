package com.dalvavio.mobilecontrol.server.commons.os;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class OsUtils {

    /**
     * Has to match Os.DEFAULT_VERSION.
     */
    private static final String DEFAULT_VERSION = "---";

    private OsUtils() {
    }

    /**
     * Checks if at least one os of the given Set has the platform.
     *
     * @param platform platform to look for
     * @param oss list of OS version to check for the platform
     * @return true if there is at least one inside the list
     */
    public static boolean isOsPlatformSupported(final OsPlatform platform, final Set<Os> oss) {
        // Null or empty gives false. A null platform throws only when the set is not empty.
        if (CollectionUtils.isEmpty(oss)) {
            return false;
        }
        for (Os os : oss) {
            if (platform.equals(os.getPlatform())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts a list of Os Objects with respect to the version.
     * The returned sorted list is an asc ordered collection. Default versions are ordered to top position.
     * @param oss
     * @return
     */
    public static List<Os> sort(final Collection<Os> oss) {
        // Sorts a copy, so the caller's collection is left unchanged.
        final List<Os> osCopy = new ArrayList<>(oss);
        Collections.sort(osCopy, (final Os os1, final Os os2) -> {
            if (DEFAULT_VERSION.equals(os1.getVersion()) && DEFAULT_VERSION.equals(os2.getVersion())) {
                return 0;
            }
            if (DEFAULT_VERSION.equals(os1.getVersion())) {
                return -1;
            }
            if (DEFAULT_VERSION.equals(os2.getVersion())) {
                return 1;
            }
            return compareVersion(os1,os2);
        });
        return osCopy;
    }

    /**
     * Sorts a list of Os Objects with respect to the version.
     * The returned sorted list is an desc ordered collection. Default versions are ordered to top position.
     * @param oss
     * @return Sorted list of Os objects
     */
    public static List<Os> sortDesc(final Collection<Os> oss) {
        final List<Os> osCopy = new ArrayList<>(oss);
        Collections.sort(osCopy, (final Os os1, final Os os2) -> {
            if (DEFAULT_VERSION.equals(os1.getVersion()) && DEFAULT_VERSION.equals(os2.getVersion())) {
                return 0;
            }
            if (DEFAULT_VERSION.equals(os1.getVersion())) {
                // Default entries stay first in descending order too; only the non-default entries
                // are reversed.
                return -1;
            }
            if (DEFAULT_VERSION.equals(os2.getVersion())) {
                return 1;
            }
            return compareVersion(os2,os1);
        });
        return osCopy;
    }

    /**
     * Compares the version of 2 Os objects using the maven version schema.
     * @param os1 OS to compare
     * @param os2 OS to compare
     * @return negative: os1 < os2, 0: os1 = os2, positive: os1 > os2
     */
    public static int compareVersion(final Os os1, final Os os2) {
        return compareVersion(os1.getVersion(),os2.getVersion());
    }

    /**
     * Compares the strings using the maven version scheme.
     * @param version1 String representation of a version
     * @param version2 String representation of a version
     * @return negative: version1 < version2, 0: version1 = version2, positive: version1 > version2
     */
    public static int compareVersion(String version1, String version2) {
        // Maven ordering compares numerically, so "10.0" is greater than "5.0", and "5" equals
        // "5.0". A null version throws.
        final DefaultArtifactVersion v1 = new DefaultArtifactVersion(version1);
        final DefaultArtifactVersion v2 = new DefaultArtifactVersion(version2);
        return v1.compareTo(v2);
    }

}
