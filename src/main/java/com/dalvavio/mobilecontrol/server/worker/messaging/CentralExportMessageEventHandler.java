/*
 * Receives each ExportMessage fired as a CDI event and hands it unchanged to the injected
 * CentralExportMessageEventService.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.ExportMessage;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class CentralExportMessageEventHandler implements Serializable {

	private static final long serialVersionUID = 3792092115313871740L;

	@Inject
	private CentralExportMessageEventService service;	

	/**
	 * Exceptions from onMessage are not caught here and propagate back to whoever fired the event.
	 */
	public void handleExportMessage(@Observes ExportMessage message) throws Exception {
		service.onMessage(message);		
	}
}
