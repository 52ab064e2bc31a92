/*
 * Base for KPI providers. A subclass calls enable to turn itself on, calls
 * updateLastUpdateTimestamp when it refreshes its values, and passes its JSON builder through
 * addCommonFields to add node name, deployment and that timestamp.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus;

import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javax.inject.Inject;
import javax.json.JsonObjectBuilder;

public abstract class AbstractPerformanceBean implements KeyPerformanceIndicatorProvider {

	@Inject
	protected SystemProperties systemProperties;

	/**
	 * Volatile because the scheduled timer and logger threads read these fields while the provider
	 * writes them.
	 */
	private volatile boolean enabled;

	private volatile long lastUpdate;

	protected void enable() {
		if (!enabled) {
			enabled = true;
		}
	}

	protected void updateLastUpdateTimestamp() {
		lastUpdate = System.currentTimeMillis();
	}

	protected JsonObjectBuilder addCommonFields(JsonObjectBuilder builder) {
		builder.add("nodeName", SystemProperties.JBOSS_NODE_NAME != null ? SystemProperties.JBOSS_NODE_NAME : "unknown");
		builder.add("deployment", this.systemProperties.getDeploymentName());
		// Formatted in UTC; if updateLastUpdateTimestamp was never called, lastUpdate is 0 and
		// this yields the epoch start.
		builder.add("createdAt", ZonedDateTime.ofInstant(Instant.ofEpochMilli(lastUpdate), ZoneId.of("UTC").normalized()).toString());
		return builder;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

}
