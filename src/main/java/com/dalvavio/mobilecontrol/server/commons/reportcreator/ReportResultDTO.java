package com.dalvavio.mobilecontrol.server.commons.reportcreator;

import java.util.List;

// A report table: the column headers and one Object[] per result row.
public class ReportResultDTO {

    private final List<String> headers;
    private final List<Object[]> results;

    /**
     * Both lists are stored as given, not copied, so later changes by the caller show through the
     * getters.
     */
    public ReportResultDTO(final List<String> headers, final List<Object[]> results) {
        this.headers = headers;
        this.results = results;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<Object[]> getResults() {
        return results;
    }
}
