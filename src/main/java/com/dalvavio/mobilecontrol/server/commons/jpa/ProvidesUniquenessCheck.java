package com.dalvavio.mobilecontrol.server.commons.jpa;

import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;

/**
 * The check is done before persisting, at the business layer, and does not depend on database
 * constraints.
 */
public interface ProvidesUniquenessCheck<T>
{
    /**
     * Checks if persisting the given object would create a unique constraint conflict wrt the business layer.
     *
     * @param obj
     * @throws NonUniqueException
     */
    void validateUniqueness(T obj) throws NonUniqueException;
}
