/*
 * Startup singleton that drives the hourly refresh of all KPI providers. At startup it keeps only
 * those providers whose runtime class carries ApplicationScoped, and at the top of every hour it
 * calls updateHourly on each kept provider that reports itself enabled.
 */
package com.dalvavio.mobilecontrol.server.commons.servicestatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@Startup
@Singleton
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class PerformanceBeanTimer implements Serializable {

	private static final long serialVersionUID = -1453663415203838008L;

	private static final Logger LOGGER = Logger.getLogger(PerformanceBeanTimer.class);

	@Inject
	private Instance<KeyPerformanceIndicatorProvider> kpiProviders;

	/**
	 * Transient and filled only in init, so it holds the provider list fixed at startup.
	 */
	private transient List<KeyPerformanceIndicatorProvider> cachedProviders;

	@PostConstruct
	void init() {
		this.cachedProviders = new ArrayList<>();
		for (KeyPerformanceIndicatorProvider provider : kpiProviders) {
			// A provider without the annotation is logged and skipped, and it is then never
			// updated by this timer.
			if(provider.getClass().isAnnotationPresent(ApplicationScoped.class)) {
				cachedProviders.add(provider);
			} else {
				LOGGER.warn("Not ApplicationScoped, won't handle " + provider.getContextName());
			}
		}
		LOGGER.info("Started with " + getAmountOfProviders() + " providers");
	}

	/**
	 * Minute defaults to 0, so this fires on the hour; being non-persistent, the timer is not kept
	 * across a server restart.
	 */
	@Schedule(hour = "*/1", persistent = false)
	void updateHourly() {
		LOGGER.debug("Updating hourly KPI");
		// isEnabled is checked on every run, so a provider that enables itself later is included
		// from the next hour on.
		cachedProviders.stream()
		.filter(KeyPerformanceIndicatorProvider::isEnabled)
		.forEach(KeyPerformanceIndicatorProvider::updateHourly);
	}

	int getAmountOfProviders() {
		return this.cachedProviders.size();
	}
}
