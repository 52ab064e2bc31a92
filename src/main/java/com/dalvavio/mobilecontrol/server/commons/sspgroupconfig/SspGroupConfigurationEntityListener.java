/*
 * Keeps the summary columns of an SspGroupConfiguration in step with its collections. As a JPA
 * lifecycle callback it runs just before the entity is inserted or updated, recounts the entity's
 * enrollment configurations and user groups, and rebuilds its configured-platforms string.
 * setCountOfConfigsAndPlatforms does the counting and calls appendConfiguredPlatforms. That method
 * maps each enrollment configuration's ownership and platform onto an SspConfiguredPlatform
 * constant, collected in a set so that repeats collapse.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.apache.commons.collections4.CollectionUtils;

public class SspGroupConfigurationEntityListener {


    @PreUpdate
    @PrePersist
    public void setCountOfConfigsAndPlatforms(SspGroupConfiguration groupConfig) {

        // Starts empty, so a configuration without enrollment configurations is stored with
        // whatever convertListToString makes from an empty set.
        final Set<SspConfiguredPlatform> configuredPlatforms = new HashSet<>();

        if (CollectionUtils.isNotEmpty(groupConfig.getSspEnrollmentConfigurations())) {
            groupConfig.setNumberOfConfigurations(groupConfig.getSspEnrollmentConfigurations().size());
            appendConfiguredPlatforms(configuredPlatforms, groupConfig.getSspEnrollmentConfigurations());
        } else {
            // Both a null set and an empty set land here, giving 0.
            groupConfig.setNumberOfConfigurations(0);
        }

        groupConfig.setConfiguredPlatforms(SspConfiguredPlatform.convertListToString(configuredPlatforms));

        // CollectionUtils.size treats a null set as 0, so no null check is needed.
        groupConfig.setNumberOfUserGroups(CollectionUtils.size(groupConfig.getSspGroups()));
    }

    /**
     * Adds at most one constant per enrollment configuration; ownerships other than corporate and
     * employee, and platforms not listed, add nothing. Example: corporate android, employee
     * android and a second corporate android yield {AND_CORP, AND_PER}, while the count set by the
     * caller is 3.
     */
    protected void appendConfiguredPlatforms(final Set<SspConfiguredPlatform> configuredPlatforms,
                                                   Set<SspEnrollmentConfiguration> sspEnrollmentConfigurations) {
        for (SspEnrollmentConfiguration config : sspEnrollmentConfigurations) {

            if (DeviceOwner.corporate.equals(config.getOwnership())) {
                if (OsPlatform.android.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.AND_CORP);
                } else if (OsPlatform.chrome.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.CHR_CORP);
                } else if (OsPlatform.ios.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.IOS_CORP);
                } else if (OsPlatform.macos.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.MACOS_CORP);
                } else if (OsPlatform.windowsphone.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.WM_CORP);
                } else if (OsPlatform.windowsdesktop.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.WIN_CORP);
                }
            } else if (DeviceOwner.employee.equals(config.getOwnership())) {
                if (OsPlatform.android.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.AND_PER);
                } else if (OsPlatform.chrome.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.CHR_PER);
                } else if (OsPlatform.ios.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.IOS_PER);
                }else if (OsPlatform.macos.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.MACOS_PER);
                } else if (OsPlatform.windowsphone.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.WM_PER);
                } else if (OsPlatform.windowsdesktop.equals(config.getPlatform())) {
                    configuredPlatforms.add(SspConfiguredPlatform.WIN_PER);
                }
            }
        }
    }
}
