package com.dalvavio.mobilecontrol.server.commons.distributedlocking;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * This class manages distributed locking of entities using a cache.
 */
public abstract class AbstractDistributedEntityLockManager<T extends HasId> {
    /**
     * Host name plus a random UUID, so two JVMs on the same host still get different owner values.
     */
    private static final String HOST_NAME_ID;
    static {
        String host;

        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // Without a host name the UUID alone keeps the identifier unique.
            host = "UNKNOWN_HOST";
        }

        HOST_NAME_ID = host + UUID.randomUUID().toString();
    }

    @Inject
    private CacheContainer cache;
    private Cache<String, String> distributedCache;

    /**
     * Must run before tryLock or release; until then the cache field is null.
     */
    void init() {
        distributedCache = cache.getCache("mdmSystemConfigStringCache", String.class);
    }

    abstract Logger getLogger();

    abstract String getLockEntryKey();

    abstract Long getLifespanMillis();

    /**
     * Throws IllegalArgumentException for a null entity or an entity without an id, because the
     * lock key is built from the id.
     */
    void validateId(HasId entity) {
        if (entity == null || entity.getId() == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The owner value also includes the thread name, so a lock can only be released by the same
     * thread on the same JVM.
     */
    String getHostThreadSpecificVal() {
        return HOST_NAME_ID + Thread.currentThread().getName();
    }

    /**
     * This method tries once to take the lock for the submitted entity for the current host and thread. This succeeds only if
     * no lock entry for the entity is present in the cache. The entry expires after the lifespan of the manager.
     *
     * @param entity Entity for which a lock will be taken
     * @return true on success, false if already locked
     */
    public boolean tryLock(T entity) {
        validateId(entity);

        // Key example: prefix "DeviceTransitionDistributedEntityLockManager" and id 42 give
        // "DeviceTransitionDistributedEntityLockManager42".
        String keyVal = getLockEntryKey() + entity.getId();

        String hostThreadVal = getHostThreadSpecificVal();

        // putIfAbsent makes taking the lock one atomic step, and the lifespan makes sure a lock
        // that is never released still expires.
        if (distributedCache.putIfAbsent(keyVal, hostThreadVal, getLifespanMillis(), TimeUnit.MILLISECONDS)) {
            getLogger().debug("Retrieved lock: " + keyVal);

            return true;
        }

        getLogger().debug("Already locked: " + keyVal);

        return false;
    }

    /**
     * This method frees a lock for the submitted entity, but only if it is held by the current host and thread. It does NOT
     * error/exception when the lock has already expired and does not exist anymore.
     *
     * @param entity Entity
     */
    public void release(T entity) {
        validateId(entity);

        String keyVal = getLockEntryKey() + entity.getId();
        String hostThreadVal = getHostThreadSpecificVal();

        // Reading and then removing are separate steps, so the lock could expire and be taken by
        // another owner between them.
        String val = distributedCache.get(keyVal);

        if (hostThreadVal.equals(val)) {
            getLogger().debug("Releasing lock: " + keyVal);

            distributedCache.remove(keyVal);
        } else if (val == null) {
            getLogger().debug("Lock not in cache, might already be expired, treat as OK");
        } else {
            getLogger().debug("Can't release, lock is held by " + val);
        }
    }
}
