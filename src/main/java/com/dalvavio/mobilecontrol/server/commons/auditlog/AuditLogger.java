package com.dalvavio.mobilecontrol.server.commons.auditlog;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Startup singleton that holds the in-memory queue of audit entries. It depends on
 * MdmSystemConfiguration because init reads config from it.
 */
@Startup
@Singleton(name = "AuditLogger")
@DependsOn("MdmSystemConfiguration")
@Interceptors({DebugMethodCallInterceptor.class})
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class AuditLogger implements Serializable {

	private static final long serialVersionUID = 2924825234104798698L;
	private static final Logger LOGGER = Logger.getLogger(AuditLogger.class);

	@Inject
	private MdmSystemConfiguration config;

	private BlockingQueue<AuditLog> entryQueue;

	// Read once from config at startup and kept in memory of the singleton.
	private volatile boolean auditLogEnabled;

	@PostConstruct
	public void init() {
		// The queue is unbounded, so put never waits for space; entries pile up in memory until a
		// consumer drains them.
		this.entryQueue = new LinkedBlockingQueue<>();
		// The enabled flag is read once at startup, so changing the config takes effect only after
		// a restart.
		auditLogEnabled = config.isAuditLogEnabled();
		AuditLogHibernateInterceptor.createWhiteListEntries();
	}


	/**
	 * Adds an entry to the internal log queue. If audit log is not enabled, then this method stops
	 * silently. Do not add <code>null</code> objects here since they will not be accepted.
	 *
	 * @param entry - {@link AuditLog} entry to be enqueued.
	 */
	public void addToQueue(final AuditLog entry) {
		if (auditLogEnabled) {
			try {
				// LinkedBlockingQueue rejects null, so a null entry throws NullPointerException
				// here.
				entryQueue.put(entry);
			} catch (InterruptedException e) {
				LOGGER.error("Could not enqueue audit log entry", e);
			}
		}
	}

	/**
	 * Returns the {@link #entryQueue}.
	 *
	 * @return {@link #entryQueue}.
	 */
	public BlockingQueue<AuditLog> getEntryQueue() {
		return entryQueue;
	}

	/**
	 * Returns the {@link #auditLogEnabled}.
	 *
	 * @return {@link #auditLogEnabled}
	 */
	public boolean isAuditLogEnabled() {
		return auditLogEnabled;
	}
}
