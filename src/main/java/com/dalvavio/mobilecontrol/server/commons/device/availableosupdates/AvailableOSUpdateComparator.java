package com.dalvavio.mobilecontrol.server.commons.device.availableosupdates;

import java.util.Comparator;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * A comparator that can be used to sort {@link AvailableOSUpdate} entries based on their version.
 */
public class AvailableOSUpdateComparator implements Comparator<AvailableOSUpdate>
{
    /**
     * Ordering follows Maven version rules rather than plain string order, so "10.10" ranks above
     * "10.9".
     */
    @Override
    public int compare(AvailableOSUpdate o1, AvailableOSUpdate o2)
    {
        // Spaces are stripped first so "10.3.2 Build 14F89" parses as "10.3.2Build14F89"; a null
        // version throws NullPointerException here.
        DefaultArtifactVersion version1 = new DefaultArtifactVersion(o1.getVersion().replaceAll(" ", ""));
        DefaultArtifactVersion version2 = new DefaultArtifactVersion(o2.getVersion().replaceAll(" ", ""));
        // Arguments are swapped so the newest version sorts first, giving descending order.
        return version2.compareTo(version1);
    }
}
