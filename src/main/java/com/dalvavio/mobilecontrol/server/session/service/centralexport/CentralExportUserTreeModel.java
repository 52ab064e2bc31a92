package com.dalvavio.mobilecontrol.server.session.service.centralexport;

import java.io.Serializable;

/**
 * Tree element for a user problem of a central export: the message key shown and a tooltip that
 * lists the affected users (already sanitized HTML).
 */
public class CentralExportUserTreeModel implements Serializable {

    private static final long serialVersionUID = -1836640229718861735L;

    private String name;
    private String tooltip;

    /**
     * The tooltip is kept as given and nothing here escapes it, so callers must pass HTML that is
     * already sanitized.
     */
    public CentralExportUserTreeModel(final String name, final String tooltip) {
        this.name = name;
        this.tooltip = tooltip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
}
