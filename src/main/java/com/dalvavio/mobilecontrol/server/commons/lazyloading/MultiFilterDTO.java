package com.dalvavio.mobilecontrol.server.commons.lazyloading;

import java.util.List;

import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;

/**
 * DTO for a multi element filter in MCC lazy loading code.
 */
public class MultiFilterDTO extends FilterDTO {
    /**
     * Each entry pairs a parameter of the predicate with its value; all of them must be bound, or
     * the query has unbound parameters.
     */
    private List<ParamValueDTO> params;

    /**
     * Creates the new instance
     *
     * @param params    parameter list to restrict the filter
     * @param predicate one or more predicates for this filter
     * @param global    flag whether this filter applies globally or only to a specific entry
     */
    public MultiFilterDTO(final List<ParamValueDTO> params, final Predicate predicate, final boolean global) {
        // The list is stored as given, so later changes by the caller show through getParams.
        this.params = params;
        this.predicate = predicate;
        this.global = global;
    }

    /**
     * Retrieves the parameters of this multi filter.
     *
     * @return list of parameters
     */
    public List<ParamValueDTO> getParams() {
        return params;
    }

    /**
     * DTO class for a parameter in a filter in MCC lazy loading code.
     */
    public static class ParamValueDTO {
        /**
         * The value is kept untyped, so its type is checked only when it is bound to the query.
         */
        private ParameterExpression<?> param;
        private Object value;

        /**
         * Creates the new instance
         *
         * @param param parameter for a predicate
         * @param value value for this parameter
         */
        public ParamValueDTO(final ParameterExpression<?> param, final Object value) {
            this.param = param;
            this.value = value;
        }

        /**
         * Retrieves the parameter expression.
         *
         * @return parameter expression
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

}
