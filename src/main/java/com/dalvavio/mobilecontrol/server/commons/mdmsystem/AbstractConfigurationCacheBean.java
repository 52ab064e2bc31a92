/*
 * Reads configuration parameters stored as key/value rows of the mdm_system table, through one
 * cache per value type, and falls back to the defaults in each parameter's annotation. A subclass
 * first calls buildFieldMap with its class, which maps the key string held in each
 * @ConfigurationParam field to that field, and may then call registerConfigurationsWithCatalog.
 * readConfiguration finds the field's annotation and dispatches on its type and encrypted flag to
 * one of four handlers, each trying its cache, then the database, then the default.
 * removeRefreshableCacheEntries evicts entries marked refresh, and loadMdmSystemOrCreateNew
 * supplies the entity to write.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmsystem;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.configuration.ConfigurationCatalog;
import com.dalvavio.mobilecontrol.server.commons.configuration.ConfigurationParam;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * readConfiguration and removeRefreshableCacheEntries need buildFieldMap to have run first,
 * because fieldByKeystring starts out null.
 */
public class AbstractConfigurationCacheBean {

    private static final Logger LOGGER = Logger.getLogger(AbstractConfigurationCacheBean.class);

    private static final String SET_VALUE_LOG_ENTRY = "setting config \"%s\" to \"%s\"";
    private static final String CONFIGURATION_MISSING_LOG_ENTRY = "required configuration \"%s\" is missing";
    /**
     * Name of the named parameter bound in MdmSystem's getByName query (:param1).
     */
    private static final String PARAM_1 = "param1";

    /**
     * Maps each configuration key, taken from the annotated field's own value, to that Field; null
     * until buildFieldMap runs and replaced as a whole by each call.
     */
    protected Map<String, Field> fieldByKeystring;

    @PersistenceContext
    protected EntityManager em;

    @Inject
    protected CacheContainer mdmSystemCacheContainer;

    @Inject
    private ConfigurationCatalog configurationCatalog;

    /**
     * Returns the row to write for paramKey: an existing entity gets updatedBy set, otherwise a
     * new entity with insertedBy and paramKey is built. Nothing is persisted here and the value is
     * left unset, so the caller must set it and persist or merge the entity.
     */
    protected MdmSystem loadMdmSystemOrCreateNew(String paramKey, String modifier) {
        TypedQuery<MdmSystem> tq = em.createNamedQuery(MdmSystem.NQ_GET_BY_NAME, MdmSystem.class);
        tq.setParameter(PARAM_1, paramKey);
        MdmSystem jpaEntity = null;
        try {
            jpaEntity = tq.getSingleResult();
            jpaEntity.setUpdatedBy(modifier);
        } catch (NoResultException e) {
            LOGGER.trace("Stacktrace of caught error", e);
            // No row for this key yet, so a fresh entity is built instead of failing.
            jpaEntity = new MdmSystem();
            jpaEntity.setInsertedBy(modifier);
            jpaEntity.setParamKey(paramKey);
        }
        return jpaEntity;
    }

    /**
     * Evicts one parameter from the cache that matches its type; the cache key is the field's
     * value, the same string buildFieldMap used as map key. Types other than String, Boolean and
     * Long are ignored, and any failure goes to handleKnownException instead of being thrown.
     */
    protected void invalidateCacheEntry(ConfigurationParam config, Field field) {
        try {
            if (config.type().equals(String.class) && !config.encrypted()) {
                mdmSystemCacheContainer.getCache("mdmSystemConfigStringCache", String.class)
                        .remove(field.get(this));
            } else if (config.type().equals(String.class) && config.encrypted()) {
                mdmSystemCacheContainer.getCache("mdmSystemConfigEncryptedCache", String.class)
                        .remove(field.get(this));
            } else if (config.type().equals(Boolean.class)) {
                mdmSystemCacheContainer.getCache("mdmSystemConfigBooleanCache", Boolean.class)
                        .remove(field.get(this));
            } else if (config.type().equals(Long.class)) {
                mdmSystemCacheContainer.getCache("mdmSystemConfigLongCache", Long.class)
                        .remove(field.get(this));
            }
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed invalidating cache entry for " + field);
        }
    }

    protected <X> X readConfiguration(String key) {
        Field f = fieldByKeystring.get(key);
        if (f == null) {
            return null;
        }
        // read the configuration annotation of the field
        ConfigurationParam config = f.getAnnotation(ConfigurationParam.class);
        // annotation is not defined. This attribute is ignored.
        if (config == null) {
            return null;
        }
        return handleConfigurationClasses(key, f, config);
    }

    /**
     * Chooses the handler by declared type, with String split by the encrypted flag. Unsupported
     * types and any handler exception, e.g. a NumberFormatException from a non-numeric Long value,
     * are logged as fatal and yield null.
     */
    protected <X> X handleConfigurationClasses(String key, Field field, ConfigurationParam config) {
        try {
            if (config.type().equals(String.class) && !config.encrypted()) {
                return (X) handleStringConfiguration(key, config);
            } else if (config.type().equals(String.class) && config.encrypted()) {
                return (X) handleEncryptedStringConfiguration(key, config);
            } else if (config.type().equals(Boolean.class)) {
                return (X) handleBooleanConfiguration(key, config);
            } else if (config.type().equals(Long.class)) {
                return (X) handleLongConfiguration(key, config);
            } else {
                LOGGER.fatal("cannot read config \"" + key + "\" because object type \"" + config.type()
                        + "\" is not supported");
            }
        } catch (Exception e) {
            LOGGER.fatal("cannot set config for field " + " \"" + field + "\"", e);
        }
        return null;
    }

    protected void buildFieldMap(Class<?> clazz) {
        try {
            // mapping configuration key to field
            fieldByKeystring = new ConcurrentHashMap<>();

            Field[] fields = clazz.getDeclaredFields();
            // getDeclaredFields returns fields in no defined order; sorting case-insensitively by
            // name makes the scan, and so the duplicate that gets reported, the same on every run.
            Arrays.sort(fields, new FieldComparator());

            for (Field f : fields) {
                ConfigurationParam config = f.getAnnotation(ConfigurationParam.class);
                if (config != null) {
                    // The key is the field's current value on this instance, so annotated fields
                    // must hold non-null key strings. put returns the previous mapping, so a
                    // non-null result means two fields share a key; the loop stops there, later
                    // fields stay unmapped, and the error is only logged.
                    if (fieldByKeystring.put(f.get(this).toString(), f) != null) {
                        throw new NonUniqueException("Duplicate key for " + f.get(this).toString());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            LOGGER.fatal("cannot access field", e);
        } catch (NonUniqueException e) {
            LOGGER.fatal("duplicate key for mdmsystem entry", e);
        }
    }

    /**
     * Must follow buildFieldMap; hands the catalog an unmodifiable map from key to annotation.
     */
    protected void registerConfigurationsWithCatalog() {
        if (fieldByKeystring == null) {
            throw new IllegalStateException("Configuration parameters not initialized");
        }
        configurationCatalog.registerConfigurationParams(fieldByKeystring.entrySet().stream()
                .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey,
                        entry -> entry.getValue().getAnnotation(ConfigurationParam.class))));
    }

    /**
     * Returns the stored text of the first matching row, or null when there is no row or the query
     * fails; paramkey is unique, so there is at most one row.
     */
    protected String getByParamKey(String paramKey) {
        try {
            TypedQuery<MdmSystem> tq = em.createNamedQuery(MdmSystem.NQ_GET_BY_NAME, MdmSystem.class);
            tq.setParameter(PARAM_1, paramKey);
            List<MdmSystem> list = tq.getResultList();
            if (list.isEmpty()) {
                return null;
            }
            return list.get(0).getValue();
        } catch (Exception e) {
            LOGGER.debug("Stacktrace of caught error", e);
            return null;
        }
    }

    /**
     * Lookup order is cache, then database, then annotation default. A database value is cached
     * only if it is non-empty. With defaultNull, null is returned and nothing is cached, so each
     * later call queries the database again. A required parameter with an empty default is warned
     * about and returned uncached; an optional one caches the empty default.
     */
    protected String handleStringConfiguration(String key,
            ConfigurationParam annotation) {
        Cache<String, String> stringValueCache = mdmSystemCacheContainer.getCache("mdmSystemConfigStringCache",
                String.class);
        String configuredValue = stringValueCache.get(key);

        // Fast exit path
        if (configuredValue != null) {
            return configuredValue;
        }

        configuredValue = getByParamKey(key);
        if (!StringUtils.isEmpty(configuredValue)) {
            logConfig(annotation, key, configuredValue);
            putWithPossibleLifespan(stringValueCache, annotation, key, configuredValue);
            return configuredValue;
        }
        if (annotation.defaultNull()) {
            return null;
        }
        configuredValue = annotation.defaultValue();
        if (StringUtils.isEmpty(configuredValue) && annotation.required()) {
            LOGGER.warn(String.format(CONFIGURATION_MISSING_LOG_ENTRY, key));
        } else {
            logConfig(annotation, key, configuredValue);
            putWithPossibleLifespan(stringValueCache, annotation, key, configuredValue);
        }

        return configuredValue;
    }

    /**
     * Same flow as handleStringConfiguration but with a cache of its own; the value is cached and
     * returned exactly as stored, since this class never decrypts it, and logConfig masks it.
     */
    protected String handleEncryptedStringConfiguration(String key, ConfigurationParam annotation) {
        Cache<String, String> encryptedValueCache = mdmSystemCacheContainer
                .getCache("mdmSystemConfigEncryptedCache", String.class);
        String configuredValue = encryptedValueCache.get(key);

        // Fast exit path
        if (configuredValue != null) {
            return configuredValue;
        }

        configuredValue = getByParamKey(key);
        if (!StringUtils.isEmpty(configuredValue)) {
            logConfig(annotation, key, configuredValue);
            putWithPossibleLifespan(encryptedValueCache, annotation, key, configuredValue);
            return configuredValue;
        }
        if (annotation.defaultNull()) {
            return null;
        }
        configuredValue = annotation.defaultValue();
        if (StringUtils.isEmpty(configuredValue) && annotation.required()) {
            LOGGER.warn(String.format(CONFIGURATION_MISSING_LOG_ENTRY, key));
        } else {
            logConfig(annotation, key, configuredValue);
            putWithPossibleLifespan(encryptedValueCache, annotation, key, configuredValue);
        }

        return configuredValue;
    }

    /**
     * Same lookup order as the String handlers, with the text parsed by Long.valueOf, e.g. stored
     * "300" is cached as 300L. Parse failures propagate to handleConfigurationClasses. A required
     * parameter with no stored value and an empty default yields null.
     */
    protected Long handleLongConfiguration(String key, ConfigurationParam annotation) {
        Cache<String, Long> longValueCache = mdmSystemCacheContainer.getCache("mdmSystemConfigLongCache",
                Long.class);
        Long configuredValue = longValueCache.get(key);

        // Fast exit path
        if (configuredValue != null) {
            return configuredValue;
        }

        String configuredStringValue = getByParamKey(key);
        if (!StringUtils.isEmpty(configuredStringValue)) {
            configuredValue = Long.valueOf(configuredStringValue);
            logConfig(annotation, key, configuredStringValue);
            putWithPossibleLifespan(longValueCache, annotation, key, configuredValue);
            return configuredValue;
        }
        if (annotation.defaultNull()) {
            return null;
        }
        configuredStringValue = annotation.defaultValue();
        if (StringUtils.isEmpty(configuredStringValue) && annotation.required()) {
            LOGGER.warn(String.format(CONFIGURATION_MISSING_LOG_ENTRY, key));
        } else {
            configuredValue = Long.valueOf(configuredStringValue);
            logConfig(annotation, key, configuredStringValue);
            putWithPossibleLifespan(longValueCache, annotation, key, configuredValue);
        }

        return configuredValue;
    }

    /**
     * Same flow with BooleanParser.isValueTrue converting the text; a required parameter with
     * neither stored value nor default yields null, not a Boolean.
     */
    protected Boolean handleBooleanConfiguration(String key, ConfigurationParam annotation) {
        Cache<String, Boolean> booleanValueCache = mdmSystemCacheContainer.getCache("mdmSystemConfigBooleanCache",
                Boolean.class);
        Boolean configuredValue = booleanValueCache.get(key);

        // Fast exit path
        if (configuredValue != null) {
            return configuredValue;
        }

        String configuredStringValue = getByParamKey(key);
        if (!StringUtils.isEmpty(configuredStringValue)) {
            configuredValue = BooleanParser.isValueTrue(configuredStringValue);
            logConfig(annotation, key, configuredStringValue);
            putWithPossibleLifespan(booleanValueCache, annotation, key, configuredValue);
            return configuredValue;
        }
        if (annotation.defaultNull()) {
            return null;
        }
        configuredStringValue = annotation.defaultValue();
        if (StringUtils.isEmpty(configuredStringValue) && annotation.required()) {
            LOGGER.warn(String.format(CONFIGURATION_MISSING_LOG_ENTRY, key));
        } else {
            configuredValue = BooleanParser.isValueTrue(configuredStringValue);
            logConfig(annotation, key, configuredStringValue);
            putWithPossibleLifespan(booleanValueCache, annotation, key, configuredValue);
        }

        return configuredValue;
    }

    /**
     * Logs only when the annotation enables it, and encrypted values appear as asterisks.
     */
    protected void logConfig(ConfigurationParam annotation, String paramKey, String value) {
        if (annotation.logConfig()) {
            if (annotation.encrypted()) {
                LOGGER.info(String.format(SET_VALUE_LOG_ENTRY, paramKey, "********"));
            }
            // long values (e.g. certificates) are shortened to their
            // first 40 and last 10 chars
            else if (value == null || value.length() < 41 + " ... ".length()) {
                LOGGER.info(String.format(SET_VALUE_LOG_ENTRY, paramKey, value));
            } else {
                String tmpValue = value.substring(0, 40) + " ... " + value.substring(value.length() - 10);
                LOGGER.info(String.format(SET_VALUE_LOG_ENTRY, paramKey, tmpValue));
            }
        }
    }

    /**
     * Evicts each parameter marked refresh so its next read goes back to the database; other
     * entries stay until their lifespan, if any, ends.
     */
    protected void removeRefreshableCacheEntries() {
        for (Field f : fieldByKeystring.values()) {
            ConfigurationParam config = f.getAnnotation(ConfigurationParam.class);

            if (config != null && config.refresh()) {
                invalidateCacheEntry(config, f);
            }
        }
    }

    /**
     * Orders fields by name ignoring case, so "alpha" sorts before "Beta" although plain compareTo
     * would put "Beta" first.
     */
    protected static class FieldComparator implements Comparator<Field>, Serializable {
        private static final long serialVersionUID = 2065189400105761422L;

        @Override
        public int compare(Field o1, Field o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    <V, K> V putWithPossibleLifespan(Cache<K, V> cache, ConfigurationParam annotation, K key, V value) {
        // A cacheLifeTime of 0 means no lifespan, so the entry stays until evicted; any other
        // value is passed with its unit to the cache.
        if (annotation.cacheLifeTime() != 0) {
            return cache.put(key, value, annotation.cacheLifeTime(), annotation.cacheLifeTimeUnit());
        } else {
            return cache.put(key, value);
        }
    }

    // encrypts the password with the given key; the cleartext bytes are wiped afterwards
    protected String createEncryptedPasswordConfiguration(char[] value, byte[] key) throws EncryptionException {
        // Declared outside the try so the finally block can wipe it even when encryption throws.
        byte[] clear = null;
        try {
            clear = CommonUtilities.charsToBytes(value, StandardCharsets.UTF_8);
            return AES.encryptAndEncode(clear, key);
        } finally {
            CommonUtilities.clearByteArrays(clear);
        }

    }

}
