/*
 * Abstract base for paged device responses, holding the paging keys cursor, fetched_until and
 * more_to_follow; because moreToFollow is a primitive boolean, a response without that key reads
 * as false.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class LimitedResponse {

	@JsonProperty("cursor")
	private String cursor;

	@JsonProperty("fetched_until")
	private String fetchedUntil;

	@JsonProperty("more_to_follow")
	private boolean moreToFollow;

	public String getCursor() {
		return cursor;
	}

	public String getFetchedUntil() {
		return fetchedUntil;
	}

	public boolean isMoreToFollow() {
		return moreToFollow;
	}


}
