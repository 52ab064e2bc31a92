package com.dalvavio.mobilecontrol.server.commons.lazyloading;

/**
 * DTO for sorting columns in MCC lazy loading code.
 */
public class SortMetaDTO {
	private String sortField;
	private SmcSortOrder sortOrder;

	/**
	 * Creates the new instance
	 *
	 * @param sortField database field name in javax criteria builder, which is used to sort the target for the database.
	 * @param sortOrder sort order, which can be ascending, descending or unsorted
	 */
	public SortMetaDTO(final String sortField, final SmcSortOrder sortOrder) {
		this.sortField = sortField;
		this.sortOrder = sortOrder;
	}

	/**
	 * Used as the attribute name of the entity root when ordering.
	 */
	public String getSortField() {
		return sortField;
	}

	public SmcSortOrder getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sort order for a sorting column.
	 */
	public enum SmcSortOrder {
		/**
		 * UNSORTED lets a column take part without adding an ordering.
		 */
		ASCENDING, DESCENDING, UNSORTED
	}
}
