/*
 * Brings a device's stored installed certificates, profiles and apps in line with the lists the
 * device just reported, changing the device's own collections in place. Each method works in the
 * same order: it indexes the stored entries by key, collects the set of received keys, walks the
 * received entries to update or add, and then drops stored entries whose key was not received.
 * Removal runs last, so entries that were just added or updated survive it, because their keys are
 * all in the received set. The keys are the certificate fingerprint, the profile uuid and the
 * lower-cased app identifier.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class DeviceSyncTools {

    private DeviceSyncTools() {
    }

    /**
     * certificates are identified by their fingerprint. Does not support update.
     * either add or remove.
     */
    public static void synchronizeInstalledCertificates(final Device device, final Collection<InstalledCertificate> receivedCertificates) {

        // Collectors.toMap throws IllegalStateException if two stored certificates share a
        // fingerprint, so stored fingerprints must already be unique when this is called.
        final Map<String, InstalledCertificate> deviceFingerprints = device.getInstalledCertificates().stream()
                .collect(Collectors.toMap(InstalledCertificate::getFingerprint, Function.identity()));
        final Set<String> receivedFingerprints = receivedCertificates.stream()
                .map(InstalledCertificate::getFingerprint)
                .collect(Collectors.toSet());

        // Holds the fingerprints added during this call, so a fingerprint repeated in the received
        // list is added only once and its first occurrence wins.
        final Set<String> alreadyAdded = new HashSet<>();

        receivedCertificates.stream().forEach(i -> {
            // A fingerprint that is already stored is left untouched, because certificates have no
            // fields to update.
            if (!deviceFingerprints.containsKey(i.getFingerprint())) {
                if (alreadyAdded.contains(i.getFingerprint())) {
                    return;
                }
                // Each new certificate is linked back to the device before it joins the device's
                // collection.
                i.setDevice(device);
                device.getInstalledCertificates().add(i);
                alreadyAdded.add(i.getFingerprint());
            }
        });

        // remove missing
        device.getInstalledCertificates().removeIf(i -> !receivedFingerprints.contains(i.getFingerprint()));

    }

    /**
     * profiles are identified by their uuid.
     * adding, updating and removing is supported.
     */
    public static void synchronizeInstalledProfiles(final Device device, final Collection<InstalledProfile> receivedProfiles) {

        // add and update
        final Map<String, InstalledProfile> deviceProfileByUuids = device.getInstalledProfiles().stream()
                .collect(Collectors.toMap(InstalledProfile::getUuid, Function.identity()));
        // Example: stored uuids {A, B} and received {B, C}. B is updated in place, C is added, and
        // the final removeIf drops A.
        final Set<String> receivedUuids = receivedProfiles.stream().map(InstalledProfile::getUuid).collect(Collectors.toSet());

        receivedProfiles.stream().forEach(i -> {
            if (deviceProfileByUuids.containsKey(i.getUuid())) {
                // update
                final InstalledProfile installedProfile = deviceProfileByUuids.get(i.getUuid());

                // The stored entity is kept and its fields are overwritten from the received one,
                // so its identity is preserved. If the same uuid is received twice, the later
                // values win.
                installedProfile.setName(i.getName());
                installedProfile.setDescription(i.getDescription());
                installedProfile.setIdentifier(i.getIdentifier());
                installedProfile.setUuid(i.getUuid());
                installedProfile.setIsManaged(i.getIsManaged());
                installedProfile.setPayload(i.getPayload());
                installedProfile.setVersion(i.getVersion());
                installedProfile.setContainerProfile(i.getContainerProfile());
            } else {
                // add
                device.getInstalledProfiles().add(i);
            }
        });

        // remove
        device.getInstalledProfiles().removeIf(i -> !receivedUuids.contains(i.getUuid()));

    }

    /**
     * For apps, we have three different scenarios:
     * - The app is still present: We update it.
     * - The app is not present anymore: We remove it.
     * - The app is newly installed: We add it.
     * To differentiate between the cases, the identifiers are compared ignoring case.
     */
    public static void synchronizeInstalledApps(final Device device, final Collection<InstalledApp> receivedApps) {

        // Lower-casing uses the default locale. Two stored apps whose identifiers differ only in
        // case make toMap throw IllegalStateException.
        final Map<String, InstalledApp> deviceAppByIdentifier = device.getInstalledApps().stream()
                .collect(Collectors.toMap(i -> i.getIdentifier().toLowerCase(), Function.identity()));
        final Set<String> receivedIdentifier = receivedApps.stream()
                .map(i -> i.getIdentifier().toLowerCase())
                .collect(Collectors.toSet());

        // add and update
        final Set<String> alreadyAdded = new HashSet<>();

        receivedApps.stream().forEach(i -> {
            final String identifier = i.getIdentifier().toLowerCase();
            // Example: stored "com.Example.App" and received "com.example.app" both become
            // "com.example.app". The stored app is updated and keeps its original spelling,
            // because the identifier is not overwritten.
            if (deviceAppByIdentifier.containsKey(identifier)) {
                // update
                final InstalledApp app = deviceAppByIdentifier.get(identifier);

                app.setName(i.getName());
                app.setVersion(i.getVersion());
                app.setStatus(i.getStatus());
                app.setManagementFlags(i.getManagementFlags());
                app.setAppSize(i.getAppSize());
                app.setDataSize(i.getDataSize());
                app.setUpdateAvailable(i.getUpdateAvailable());
                app.setAppSource(i.getAppSource());
            } else {
                // add
                if (alreadyAdded.contains(identifier)) {
                    // Returning from the lambda skips only this element, like continue in a loop.
                    return;
                }
                i.setDevice(device);
                device.getInstalledApps().add(i);
                alreadyAdded.add(identifier);
            }
        });

        // remove
        device.getInstalledApps().removeIf(i -> !receivedIdentifier.contains(i.getIdentifier().toLowerCase()));
    }
}
