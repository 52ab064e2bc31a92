/*
 * Simple XML mapping of the Toast element of an MPNS notification: Text1 is bound to title, Text2
 * to subtitle and Param to parameter, each under the prefix taken from MPNSNotification.
 */
package com.dalvavio.mobilecontrol.server.worker.windowsappnotify.mpns;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The toast part of a MPNS notification: title, subtitle and the parameter the app is started with.
 */
@Root(name = "Toast", strict = false)
public class MPNSToastNotification {

    /**
     * Every element is optional, so a missing one leaves its field null, and strict = false lets
     * unknown child elements pass instead of failing the read.
     */
    @Element(name = MPNSNotification.PREFIX + ":Text1", required = false)
    private String title;

    @Element(name = MPNSNotification.PREFIX + ":Text2", required = false)
    private String subtitle;

    @Element(name = MPNSNotification.PREFIX + ":Param", required = false)
    private String parameter;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
