package com.dalvavio.mobilecontrol.server.commons.exception;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

/**
 * Thrown if assignments of criterion to the criteria set have to be removed due to inconsistencies.
 *
 */
public abstract class InconsistentComplianceSettingException extends Exception {

	/**
	 * Abstract, so concrete subclasses name the particular inconsistency.
	 */
	private static final long serialVersionUID = -9128623848318127934L;

	private final OsPlatform platform;
	/**
	 * The platform is kept as given; it may be null.
	 */
	public InconsistentComplianceSettingException(final String msg, final OsPlatform platform) {
		super(msg);
		this.platform = platform;
	}

	public OsPlatform getPlatform() {
		return platform;
	}
}
