/*
 * Holds a mutable id and name for the central export tree element types; subclasses set both
 * through the protected constructor, and either may be null.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.io.Serializable;

/**
 * Data of a selectable element of the central export tree: the id and name of the exported object.
 */
public abstract class AbstractCentralExportTreeModel implements HasId<Long>, Serializable {

    private static final long serialVersionUID = 4217380761651379024L;

    private Long id;
    private String name;

    protected AbstractCentralExportTreeModel(final Long id, final String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name, so each subclass prints under its own name
        // followed by id and name, with a null field printed as "null".
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
