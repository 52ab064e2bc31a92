package com.dalvavio.mobilecontrol.server.commons.appledep.json.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the paged device requests (fetch and sync): page size and the cursor of the previous
 * page; a null cursor is left out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LimitableRequest {

	/**
	 * Integer rather than int, so an unset limit is null and left out of the body; an int would
	 * always be written, 0 included.
	 */
	@JsonProperty("limit")
	private Integer limit;

	@JsonProperty("cursor")
	private String cursor;

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(final Integer limit) {
		this.limit = limit;
	}

	public String getCursor() {
		return cursor;
	}

	/**
	 * Leave null for the first page.
	 */
	public void setCursor(final String cursor) {
		this.cursor = cursor;
	}
}
