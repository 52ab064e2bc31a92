/*
 * Produces the current request's FacesContext as a request-scoped CDI bean for injection, with
 * calls routed through DebugMethodCallInterceptor.
 */
package com.dalvavio.mobilecontrol.server.adminui.facescontext;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Produces;
import javax.faces.context.FacesContext;
import javax.interceptor.Interceptors;

@RequestScoped
@Interceptors( { DebugMethodCallInterceptor.class } )
public class FacesContextBroker
{

	@Produces
	@RequestScoped
	public FacesContext produceFacesContext()
	{
		return FacesContext.getCurrentInstance();
	}

}
