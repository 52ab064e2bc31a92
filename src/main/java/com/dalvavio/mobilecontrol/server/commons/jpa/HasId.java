/*
 * Exposes an entity's id; AbstractDAO treats a null id as a new entity.
 */
package com.dalvavio.mobilecontrol.server.commons.jpa;

public interface HasId<T>
{
    T getId();
}
