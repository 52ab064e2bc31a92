/*
 * JPA entity listener that runs before a Device is inserted or updated and replaces a blank name.
 * The new name is the OS name, a space and a random UUID.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public class DeviceListener implements Serializable {

    protected Logger LOGGER = Logger.getLogger(DeviceListener.class);

    private static final long serialVersionUID = -3004888385154951185L;


    @PreUpdate
    public void preUpdateEntity(Device device) {
        sanitizeDeviceName(device);
    }

    @PrePersist
    public void prePersistEntity(Device device) {
        sanitizeDeviceName(device);
    }

    private void sanitizeDeviceName(Device device) {
        if (StringUtils.isBlank(device.getName())) {
            LOGGER.warn("Sanitizing blank device name for " + device);
            // The device must have an Os at this point. The random UUID keeps generated names
            // distinct when several unnamed devices share one OS.
            String deviceName = device.getOs().getName() + " " + UUID.randomUUID().toString();
            device.setName(deviceName);
        }
    }
}
