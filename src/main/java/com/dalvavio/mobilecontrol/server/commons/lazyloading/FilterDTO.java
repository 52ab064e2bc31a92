package com.dalvavio.mobilecontrol.server.commons.lazyloading;

import javax.persistence.criteria.Predicate;

/**
 * Gives an interface to filter data for queries. See AbstractLazyLoadingDAO.load(...).
 *
 */
public abstract class FilterDTO {

    /**
     * Subclasses set the predicate and the global flag; global ones are ORed into the global
     * search, others are ANDed.
     */
    protected Predicate predicate;
    protected boolean global;

    /**
     * @return the predicate
     */
    public Predicate getPredicate() {
        return predicate;
    }

    public boolean isGlobal() {
        return global;
    }

}
