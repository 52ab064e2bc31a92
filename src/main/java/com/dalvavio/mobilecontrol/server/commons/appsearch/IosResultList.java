/*
 * Top-level Jackson binding of an iTunes search or lookup reply: resultCount and results bind by
 * name, and other keys are skipped. resultCount is taken as sent, not counted from the list, and
 * reads 0 when absent because it is a primitive int; results is then null rather than empty.
 */
package com.dalvavio.mobilecontrol.server.commons.appsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the iTunes search and lookup API: the number of results and the results.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IosResultList implements Serializable {

    private static final long serialVersionUID = 3874096542280963513L;

    private int resultCount;

    private List<IosResult> results;

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public List<IosResult> getResults() {
        return results;
    }

    public void setResults(List<IosResult> results) {
        this.results = results;
    }
}
