/*
 * Application-scoped lock manager for devices. It plugs a fixed key prefix, its own logger and a
 * configured lifespan into the cache-based locking of AbstractDistributedEntityLockManager.
 */
package com.dalvavio.mobilecontrol.server.commons.distributedlocking;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@ApplicationScoped
public class DeviceTransitionDistributedEntityLockManager extends AbstractDistributedEntityLockManager<Device> {
    private static final Logger LOGGER = Logger.getLogger(DeviceTransitionDistributedEntityLockManager.class);
    private static final String NAME = "DeviceTransitionDistributedEntityLockManager";

    @Inject
    private MdmSystemConfiguration config;

    private Long lifespan;

    /**
     * Calls super.init first so the cache is looked up, then reads the lifespan once. tryLock
     * passes that lifespan to putIfAbsent, so a later configuration change only takes effect in a
     * new instance.
     */
    @Override
    @PostConstruct
    void init() {
        super.init();
        lifespan = config.getCoreDistributedLockingDeviceTransitionLifespanMillis();
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    /**
     * The prefix is joined to the device id with no separator, so device 42 locks the cache entry
     * "DeviceTransitionDistributedEntityLockManager42".
     */
    @Override
    String getLockEntryKey() {
        return NAME;
    }

    @Override
    Long getLifespanMillis() {
        return lifespan;
    }
}
