/*
 * Checks how TaskViewLoaderHelper reads a PrimeFaces filter map: a key absent from the map gives
 * an empty value and counts as inactive, and a key present with a value counts as active.
 */
package com.dalvavio.mobilecontrol.server.adminui.taskview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.primefaces.model.FilterMeta;

class TaskViewLoaderHelperTest {

    @Test
    void filterMissingFromTheActiveFiltersIsInactive() {
        TaskViewLoaderHelper helper = new TaskViewLoaderHelper();
        Map<String, FilterMeta> filters = new HashMap<>();
        filters.put("status", new FilterMeta("status", "[100]"));

        // The global filter is not in the map, so the value comes back as an empty string and not
        // null.
        assertEquals("", helper.getFilterValue(filters, "globalFilter"));
        assertFalse(helper.isFilterActive(filters, "transitionType"));
        assertTrue(helper.isFilterActive(filters, "status"));
    }
}
