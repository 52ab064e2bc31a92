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

/**
 * Properly install your bean by annotating it with "@ApplicationScoped"
 * and implementing the interface {@link KeyPerformanceIndicatorProvider}.
 */
@Startup
@Singleton
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class KeyPerformanceLogger implements Serializable {

	private static final long serialVersionUID = -3913925316600203952L;

	private static final Logger LOGGER = Logger.getLogger(KeyPerformanceLogger.class);

	/**
	 * The injected collection contains all implementers, filtering
	 * happens in postConstruct
	 */
	@Inject
	private Instance<KeyPerformanceIndicatorProvider> kpiProviders;

	/**
	 * List of ApplicationScoped providers
	 */
	private transient List<KeyPerformanceIndicatorProvider> cachedProviders;

	/**
	 * Initialize the list of beans for which this logger will log info. Only
	 * ApplicationScoped providers are kept.
	 */
	@PostConstruct
	void init() {
		// The list is transient and rebuilt here; any path that skips init leaves it null and
		// logStatus would fail.
		this.cachedProviders = new ArrayList<>();
		for (KeyPerformanceIndicatorProvider provider : kpiProviders) {
			// Checks the runtime class for the annotation; a provider whose runtime class lacks it
			// is skipped.
			if(provider.getClass().isAnnotationPresent(ApplicationScoped.class)) {
				cachedProviders.add(provider);
			} else {
				// Skipped providers are never logged, only reported here once at startup.
				LOGGER.warn("Not ApplicationScoped, won't handle " + provider.getContextName());
			}
		}
		LOGGER.info("Started with " + getAmountOfProviders() + " providers");
	}

	/**
	 * runs every hour at minute 30, half an hour after
	 * {@link PerformanceBeanTimer} fires the hourly update.
	 */
	@Schedule(hour = "*/1", minute = "30", persistent = false)
	void logStatus() {
		// Debug level logs the full JSON of every enabled provider, ignoring isLoggable; otherwise
		// only loggable, enabled providers emit their log text.
		if (LOGGER.isDebugEnabled()) {
			cachedProviders.stream()
					.filter(KeyPerformanceIndicatorProvider::isEnabled)
					.forEach(v -> LOGGER.debug(v.getKeyPerformanceIndicators(null).toString()));
		} else {
			cachedProviders.stream()
					.filter(KeyPerformanceIndicatorProvider::isLoggable)
					.filter(KeyPerformanceIndicatorProvider::isEnabled)
					.forEach(v -> LOGGER.info(v.getLogText()));
		}
	}

	int getAmountOfProviders() {
		return this.cachedProviders.size();
	}
}
