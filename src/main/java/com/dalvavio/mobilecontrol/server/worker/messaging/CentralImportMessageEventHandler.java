/*
 * Receives each ImportMessage fired as a CDI event and hands it unchanged to the injected
 * CentralImportMessageEventService.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.messaging.ImportMessage;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class CentralImportMessageEventHandler implements Serializable {
	
	private static final long serialVersionUID = -7517011138187557374L;

	@Inject
	private CentralImportMessageEventService service;
	
	/**
	 * Exceptions from onMessage are not caught here and propagate back to whoever fired the event.
	 */
	public void handleImportMessage(@Observes ImportMessage message) throws Exception {
		service.onMessage(message);
	}
}
