/*
 * Holds one request URI, set at construction; serializable, so it can sit in FacesContextService's
 * session-scoped view history.
 */
package com.dalvavio.mobilecontrol.server.adminui.facescontext;

import java.io.Serializable;

public class ViewInfo implements Serializable {

    private static final long serialVersionUID = -2981781292715822342L;

    private String requestURI;

    public ViewInfo(String requestURI) {
        this.requestURI = requestURI;
    }

    public String getRequestURI() {
        return requestURI;
    }
}
