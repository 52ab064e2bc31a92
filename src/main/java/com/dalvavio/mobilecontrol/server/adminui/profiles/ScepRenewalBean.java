/*
 * Keeps the SCEP renewal duration chosen on a profile edit page and writes it back to the profile
 * only while the platform configuration holds a SCEP payload. It also deletes the stored renewal
 * device properties when the profile had a duration at load time but no longer has a SCEP payload.
 * initScepRenewalDuration must run first, because it fills the choice list and sets the load-time
 * flag that the removal methods test. Each platform gets public overloads that pass its own
 * hasScepPayload check as a method reference to one of the generic private helpers.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc.SmcProfileContainer;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;

import java.io.Serializable;
import java.util.List;
import java.util.function.Predicate;

import javax.enterprise.context.Dependent;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Dependent scope gives each injection point its own instance, so the duration and flag belong to
 * the bean that injected it.
 */
@Dependent
public class ScepRenewalBean implements Serializable
{
    private static final long serialVersionUID = 5971343398508673225L;

    /**
     * Bound to the UI through the getter and setter; 0 when the profile had no stored duration.
     */
    private long selectedScepRenewalDuration;
    /**
     * Transient, so it is not serialized and stays null after deserialization until
     * initScepRenewalDuration runs again.
     */
    private transient List<SelectItem> scepRenewalDurations;
    /**
     * Set to true only when initScepRenewalDuration finds a stored duration; nothing in this class
     * sets it back to false.
     */
    private boolean hasRenewalDurationOnInit;

    @Inject
    private DeviceService deviceService;

    /**
     * Reads the "ScepRenewalDuration" property as a number: "30" gives 30 and sets the flag, a
     * missing property gives 0. Non-numeric text makes Long.valueOf throw NumberFormatException.
     */
    public void initScepRenewalDuration (ManagedObject profile)
    {
        scepRenewalDurations = Utilities.generateScepRenewalDurationSelectItems();
        String duration = profile.getPropertyValue("ScepRenewalDuration");

        if (duration != null)
        {
            selectedScepRenewalDuration = Long.valueOf(duration);
            hasRenewalDurationOnInit = true;
        }
        else
        {
            selectedScepRenewalDuration = 0;
        }
    }

    /**
     * Writes the selected duration as text while the config has a SCEP payload and otherwise drops
     * the property. Every shown predicate returns false for a null config, so a null config
     * removes the property.
     */
    private <T> void setScepRenewalDuration (ManagedObject profile, Predicate<T> hasScepPayloadFct, T config)
    {
        if (hasScepPayloadFct.test(config))
        {
            profile.setProperty("ScepRenewalDuration", String.valueOf(selectedScepRenewalDuration));
        }
        else
        {
            profile.removeProperty("ScepRenewalDuration");
        }
    }

    /**
     * Deletes the device property keyed by profile identifier, but only when a duration existed at
     * load and the SCEP payload is now gone; a profile that never had a duration is left
     * untouched.
     */
    private <T> void removeRenewalDevicePropertiesIfNeccessary (String profileIdentifier, Predicate<T> hasScepPayloadFct, T config)
    {

        if (hasRenewalDurationOnInit && !hasScepPayloadFct.test(config))
        {
            deviceService.deleteDevicePropertyByCustomerIdAndPropertyKey(DeviceUtils.getScepRenewalDevicePropertyKey(profileIdentifier));
        }
    }

    /**
     * Same rule as the String variant, but the device property key is built from the managed
     * object id.
     */
    private <T> void removeRenewalDevicePropertiesIfNeccessary (Long managedObjecId, Predicate<T> hasScepPayloadFct, T config)
    {

        if (hasRenewalDurationOnInit && !hasScepPayloadFct.test(config))
        {
            deviceService.deleteDevicePropertyByCustomerIdAndPropertyKey(DeviceUtils.getScepRenewalDevicePropertyKey(managedObjecId));
        }
    }

    public void setScepRenewalDuration (AndroidProfile profile, SmcProfileContainer smcProfileContainer)
    {
        setScepRenewalDuration (profile, this::hasScepPayload, smcProfileContainer);
    }

    /**
     * True when any extended section has type "scep"; the literal is compared first, so a section
     * with a null type does not match.
     */
    public boolean hasScepPayload (SmcProfileContainer smcProfileContainer)
    {
        if (smcProfileContainer != null)
        {
            return smcProfileContainer.getExtendedProfileSections().stream().anyMatch(pse -> "scep".equals(pse.getType()));
        }
        return false;
    }

    /**
     * Android supports both the profile identifier and the managed object id as the key for
     * removal.
     */
    public void removeRenewalDevicePropertiesIfNeccessary (String profileIdentifier, SmcProfileContainer smcProfileContainer)
    {
        removeRenewalDevicePropertiesIfNeccessary(profileIdentifier,  this::hasScepPayload, smcProfileContainer);
    }

    public void removeRenewalDevicePropertiesIfNeccessary (Long managedObjectId, SmcProfileContainer smcProfileContainer)
    {
        removeRenewalDevicePropertiesIfNeccessary(managedObjectId,  this::hasScepPayload, smcProfileContainer);
    }

    public void setScepRenewalDuration (ManagedObject profile, AppConfigurationContainerAllApps<?> appConfigurationContainer)
    {
        setScepRenewalDuration(profile, this::hasScepPayload, appConfigurationContainer);
    }

    /**
     * True only for a non-empty SCEP list; CollectionUtils treats both null and empty as no
     * payload.
     */
    public boolean hasScepPayload (AppConfigurationContainerAllApps<?> appConfigurationContainer)
    {
        if (appConfigurationContainer != null)
        {
            return CollectionUtils.isNotEmpty(appConfigurationContainer.getConfiguration().getScep());
        }

        return false;
    }

    public void removeRenewalDevicePropertiesIfNeccessary (Long managedObjectId, AppConfigurationContainerAllApps<?> appConfigurationContainer)
    {
        removeRenewalDevicePropertiesIfNeccessary(managedObjectId,  this::hasScepPayload, appConfigurationContainer);
    }

    public void setScepRenewalDuration (MacOsPolicy profile, MacOsMobileConfig mobileConfig)
    {
        setScepRenewalDuration(profile, this::hasScepPayload, mobileConfig);
    }

    /**
     * macOS carries a single SCEP payload, so presence is a plain null check.
     */
    public boolean hasScepPayload (MacOsMobileConfig mobileConfig)
    {
        if (mobileConfig != null)
        {
            return mobileConfig.getScep() != null;
        }

        return false;
    }

    public void removeRenewalDevicePropertiesIfNeccessary (Long managedObjectId, MacOsMobileConfig mobileConfig)
    {
        removeRenewalDevicePropertiesIfNeccessary(managedObjectId,  this::hasScepPayload, mobileConfig);
    }

    /**
     * Either a SCEP payload or a Duo SCEP payload counts, so a duration is kept when only one of
     * them exists.
     */
    public boolean hasScepPayload (MobileConfig mobileConfig)
    {
        if (mobileConfig != null)
        {
            return mobileConfig.getScep() != null || mobileConfig.getDuoScep() != null;
        }

        return false;
    }

    public void setScepRenewalDuration (IosProfile profile, MobileConfig mobileConfig)
    {
        setScepRenewalDuration(profile, this::hasScepPayload, mobileConfig);
    }

    /**
     * iOS removal is keyed by profile identifier only.
     */
    public void removeRenewalDevicePropertiesIfNeccessary (String profileIdentifier, MobileConfig mobileConfig)
    {
        removeRenewalDevicePropertiesIfNeccessary(profileIdentifier,  this::hasScepPayload, mobileConfig);
    }

    public void setScepRenewalDuration (WindowsDesktopProfile profile, WindowsDesktopConfig winDesktopConfig)
    {
        setScepRenewalDuration(profile, this::hasScepPayload, winDesktopConfig);
    }

    /**
     * True only for a non-empty SCEP collection; null counts as none.
     */
    public boolean hasScepPayload (WindowsDesktopConfig winDesktopConfig)
    {
        if (winDesktopConfig != null)
        {
            return CollectionUtils.isNotEmpty(winDesktopConfig.getSceps());
        }

        return false;
    }

    public void removeRenewalDevicePropertiesIfNeccessary (Long managedObjectId, WindowsDesktopConfig winDesktopConfig)
    {
        removeRenewalDevicePropertiesIfNeccessary(managedObjectId,  this::hasScepPayload, winDesktopConfig);
    }

    public void setScepRenewalDuration (WindowsPhoneProfile profile, WindowsPhoneConfig winPhoneConfig)
    {
        setScepRenewalDuration(profile, this::hasScepPayload, winPhoneConfig);
    }

    /**
     * Same rule as the desktop check: a null or empty collection means no payload.
     */
    public boolean hasScepPayload (WindowsPhoneConfig winPhoneConfig)
    {
        if (winPhoneConfig != null)
        {
            return CollectionUtils.isNotEmpty(winPhoneConfig.getSceps());
        }

        return false;
    }

    public void removeRenewalDevicePropertiesIfNeccessary (Long managedObjectId, WindowsPhoneConfig winPhoneConfig)
    {
        removeRenewalDevicePropertiesIfNeccessary(managedObjectId,  this::hasScepPayload, winPhoneConfig);
    }

    /**
     * Null until initScepRenewalDuration runs.
     */
    public List<SelectItem> getScepRenewalDurations()
    {
        return scepRenewalDurations;
    }

    public long getSelectedScepRenewalDuration()
    {
        return selectedScepRenewalDuration;
    }

    public void setSelectedScepRenewalDuration (long selectedScepRenewalDuration)
    {
        this.selectedScepRenewalDuration = selectedScepRenewalDuration;
    }
}
