package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

/**
 * Represents one phase of a {@link StoreLayoutState}; each phase knows the phase that follows it.
 */
public enum StoreLayoutStatePhase
{
    /**
     * Declared in reverse order because an enum constant can only refer to constants declared
     * before it. Run order is SEND_MANAGED_SETTINGS, REMOVE_MANAGED_SETTINGS,
     * CREATE_STORE_QUICK_LINKS, CREATE_STORE_CLUSTERS, then null.
     */
    CREATE_STORE_CLUSTERS(null),
    CREATE_STORE_QUICK_LINKS(CREATE_STORE_CLUSTERS),
    REMOVE_MANAGED_SETTINGS(CREATE_STORE_QUICK_LINKS),
    SEND_MANAGED_SETTINGS(REMOVE_MANAGED_SETTINGS);

    private final StoreLayoutStatePhase next;

    StoreLayoutStatePhase(StoreLayoutStatePhase next)
    {
        this.next = next;
    }

    public StoreLayoutStatePhase getNext()
    {
        return next;
    }
}
