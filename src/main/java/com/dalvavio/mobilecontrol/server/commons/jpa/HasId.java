package com.dalvavio.mobilecontrol.server.commons.jpa;

public interface HasId
{
    /**
     * null means not yet persisted; AbstractDAO.persistOrMerge relies on this.
     */
    Object getId();
}
