package com.dalvavio.mobilecontrol.server.commons.xml;

import java.util.Collections;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.filter.Filter;
import org.simpleframework.xml.filter.MapFilter;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.stream.Format;

/**
 * Persister that uses a {@link MapFilter} backed by an empty map and a
 * {@link TreeStrategy}.
 *
 * @see Persister
 */
public class SafePersister extends Persister {

    /**
     * Creates a SafePersister with an empty {@link MapFilter} and a default
     * {@link Format}.
     */
    public SafePersister() {
        // An empty map means template variables find no values, so they are not replaced from
        // system properties or the environment.
        this(new MapFilter(Collections.EMPTY_MAP), new Format());
    }

    /**
     * Creates a SafePersister with an empty {@link MapFilter} and the given
     * {@link Format}.
     *
     * @param format used output style
     */
    public SafePersister(Format format) {
        this(new MapFilter(Collections.EMPTY_MAP), format);
    }

    /**
     * Calls the {@link Persister} constructor with a {@link TreeStrategy}.
     *
     * @param filter filter used to resolve template variables
     * @param format used output style
     */
    private SafePersister(Filter filter, Format format) {
        // TreeStrategy writes no class or reference attributes, so the XML holds only the mapped
        // elements and input types are taken from the annotations.
        super(new TreeStrategy(), filter, format);
    }
}
