package com.dalvavio.mobilecontrol.server.commons.complianceevent;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceEvent;

import java.io.Serializable;

import javax.enterprise.event.Observes;

/**
 * Each implementation is an application scoped CDI observer of ComplianceEvent; it must be
 * Serializable, so every implementation declares its own serialVersionUID.
 */
public interface ComplianceEventHandler extends Serializable {

    /**
     * This method is executed when a complianceEvent is fired.
     * Note: This method must use the @javax.enterprise.event.Observes annotation.
     *
     * @param event The compliance-check-event.
     */
    void handleComplianceChangeEvent(final @Observes ComplianceEvent event);

}
