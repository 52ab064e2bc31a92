package com.dalvavio.mobilecontrol.server.commons.lazyloading;

import javax.persistence.criteria.Predicate;

/**
 * DTO for a predicate without parameter in MCC lazy loading code.
 */
public class PredicateDTO extends FilterDTO {
    /**
     * Creates the new instance
     *
     * @param pred a predicate to construct this filter
     */
    public PredicateDTO(final Predicate pred) {
        // This predicate takes no parameters, so nothing needs binding later.
        this.predicate = pred;
        // Predicate-only filters are never global.
        this.global = false;
    }
}
