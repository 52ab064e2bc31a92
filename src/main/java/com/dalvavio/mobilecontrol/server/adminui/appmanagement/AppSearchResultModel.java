/*
 * Wraps a list of app search results for a PrimeFaces selectable table. Each row is keyed by its
 * app id, and a selected key is mapped back to its result by scanning the wrapped list.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.commons.appsearch.AppSearchResult;

import java.io.Serializable;
import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * JSF datamodel for apps found when searching for apps to add
 * to smc
 */
public class AppSearchResultModel extends ListDataModel<AppSearchResult> implements SelectableDataModel<AppSearchResult>, Serializable {

    private static final long serialVersionUID = 6298434912976585585L;

    public AppSearchResultModel() {
    }

    public AppSearchResultModel(List<AppSearchResult> data) {
        super(data);
    }

    /**
     * Returns the first result whose app id equals rowKey, or null if none matches; the wrapped
     * data must be a List of results for the cast.
     */
    @Override
    public AppSearchResult getRowData(String rowKey) {
        List<AppSearchResult> results = (List<AppSearchResult>) getWrappedData();

        for (AppSearchResult result : results) {
            if (result.getAppId().equals(rowKey)) {
                return result;
            }
        }

        return null;
    }

    /**
     * Because getRowData returns the first match, results with duplicate app ids cannot be told
     * apart when selected.
     */
    @Override
    public Object getRowKey(AppSearchResult result) {
        return result.getAppId();
    }
}
