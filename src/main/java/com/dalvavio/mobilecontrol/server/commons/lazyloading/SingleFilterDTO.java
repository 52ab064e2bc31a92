package com.dalvavio.mobilecontrol.server.commons.lazyloading;

import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;

/**
 * DTO for a single parameter filter in MCC lazy loading code.
 */
public class SingleFilterDTO extends FilterDTO {
    /**
     * The value is bound to this parameter when the query runs; a value of the wrong type fails
     * only then.
     */
    private ParameterExpression<?> param;

    /**
     * Protected member for the value - this is inherited by the extending classes.
     */
    protected Object value;

    /**
     * Creates the new instance
     *
     * @param value     for the given parameter
     * @param param     the parameter expression for this filter
     * @param predicate a predicate to construct this filter
     * @param global    flag whether this filter applies globally or only to a specific entry
     */
    public SingleFilterDTO(final Object value, final ParameterExpression<?> param, final Predicate predicate, final boolean global) {
        this.value = value;
        this.param = param;
        this.predicate = predicate;
        this.global = global;
    }

    /**
     * Retrieves the parameter expression for this filter.
     *
     * @return the parameter expression
     */
    public ParameterExpression<?> getParam() {
        return param;
    }

    /**
     * Retrieves the value for this parameter.
     *
     * @return the value for this parameter
     */
    public Object getValue() {
        return value;
    }
}
