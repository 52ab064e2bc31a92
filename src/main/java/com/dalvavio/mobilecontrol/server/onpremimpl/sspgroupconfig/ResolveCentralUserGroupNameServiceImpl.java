/*
 * Implements ResolveCentralUserGroupNameService as a stateless, application-scoped bean whose two
 * methods ignore their arguments.
 */
package com.dalvavio.mobilecontrol.server.onpremimpl.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.ResolveCentralUserGroupNameService;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;

/**
 * On-premise implementation that resolves and migrates nothing and returns empty results.
 */
@ApplicationScoped
public class ResolveCentralUserGroupNameServiceImpl implements ResolveCentralUserGroupNameService, Serializable {

    private static final long serialVersionUID = -66489835456323532L;

    @Override
    public Map<String, String> resolveCentralGroupName(final Collection<String> centralGroupNames, final Long customerId) {
        // Collections.emptyMap is immutable, so a caller that adds entries to the result gets
        // UnsupportedOperationException. Null group names or ids are accepted.
        return Collections.emptyMap();
    }

    @Override
    public List<SspGroupConfiguration> migrateExistingCentralGroupNames(final Long customerId) {
        // The shared empty list is also immutable, and no SspGroupConfiguration is created or
        // stored for the customer.
        return Collections.emptyList();
    }
}
