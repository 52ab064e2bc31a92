/*
 * Serializable wrapper that holds the list of mappings the service's JSON answer is read into.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.modelmapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of device model mappings that the model mapping service answers with.
 */
public class MappingList implements Serializable {

    private static final long serialVersionUID = 3263187016950981254L;

    private List<Mapping> mappings = new ArrayList<>();

    public List<Mapping> getMappings() {
        return mappings;
    }

    public void setMappings(List<Mapping> mappings) {
        this.mappings = mappings;
    }

    /**
     * Null-safe count: after setMappings(null) it returns 0 instead of throwing.
     */
    public int size() {
        return mappings == null ? 0 : mappings.size();
    }

    @Override
    public String toString() {
        return "MappingList " + mappings;
    }
}
