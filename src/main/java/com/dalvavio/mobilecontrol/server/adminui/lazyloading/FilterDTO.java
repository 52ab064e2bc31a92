package com.dalvavio.mobilecontrol.server.adminui.lazyloading;

import javax.persistence.criteria.Predicate;

/**
 * A <code>FilterDTO</code> represents rule to filter jpa criteria
 */
public abstract class FilterDTO {

	/**
	 * The predicate must be built against the same root as the query it joins, and its parameters
	 * bound to that query.
	 */
	protected Predicate predicate;
	/**
	 * A global filter is ORed with the global text search, and is not applied on its own.
	 */
	protected boolean global;

	public Predicate getPredicate() {
		return predicate;
	}

	public boolean isGlobal() {
		return global;
	}
}
