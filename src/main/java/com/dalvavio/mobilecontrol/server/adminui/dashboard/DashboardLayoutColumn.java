/*
 * Holds the ordered widget keys of one dashboard column, bound from JSON with unknown properties
 * ignored.
 */
package com.dalvavio.mobilecontrol.server.adminui.dashboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardLayoutColumn
{
    private List<String> widgetKeys;

    public void addWidgetKey(final String widgetKey)
    {
        // The list is created lazily, so getWidgetKeys returns null until a key is added or a list
        // is set.
        if(widgetKeys == null)
        {
            widgetKeys = new ArrayList<>();
        }
        widgetKeys.add(widgetKey);
    }

    public List<String> getWidgetKeys()
    {
        return widgetKeys;
    }

    public void setWidgetKeys(final List<String> widgetKeys)
    {
        // Keeps the caller's list itself, so later addWidgetKey calls append to that list.
        this.widgetKeys = widgetKeys;
    }
}
