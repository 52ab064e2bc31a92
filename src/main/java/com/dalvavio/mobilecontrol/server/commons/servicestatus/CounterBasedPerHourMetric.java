package com.dalvavio.mobilecontrol.server.commons.servicestatus;

import java.util.LongSummaryStatistics;
import java.util.concurrent.atomic.AtomicLong;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

/**
 * class to provide usual functionality for last-hours metrics current per hour, average per hour and maximum during an hour
 */
public class CounterBasedPerHourMetric {

    static final String KPI_LABEL_TOTAL = "Total";
    static final String KPI_LABEL_PER_HOUR_CURRENT = "PerHour";
    static final String KPI_LABEL_PER_HOUR_AVG = "PerHourAvg";
    static final String KPI_LABEL_PER_HOUR_MAX = "PerHourMax";

    private String name;
    private AtomicLong counter;
    private long lastVal;
    private LongSummaryStatistics summary;
    
    public CounterBasedPerHourMetric(String name) {
        this.name = name;
        this.counter = new AtomicLong();
        this.summary = new LongSummaryStatistics();
    }
    
    public void increment() {
        counter.incrementAndGet();
    }

    /**
     * add current count of counter to summary and reset counter
     * designed to be used every hour
     */
    public void update() {
        // getAndSet reads and resets in one step, so increments racing with update are counted in
        // either this hour or the next, never lost.
        lastVal = counter.getAndSet(0);
        // summary is not thread-safe; update is expected to be called from a single hourly timer.
        summary.accept(lastVal);
    }
    
    public long getMax() {
        // With no samples yet, getMax of LongSummaryStatistics is Long.MIN_VALUE; clamping to 0
        // keeps the JSON sensible.
        return Math.max(summary.getMax(), 0L);
    }

    public double getAvg() {
        // Rounds to two decimals, e.g. 12.3456 becomes 1234.56 rounded to 1235, then 12.35; with
        // no samples the average is 0.
        return Math.round(summary.getAverage() * 100) / (double) 100;
    }

    public long getSum() {
        return summary.getSum();
    }
    
    public JsonObjectBuilder getAsJson() {
        // Keys are the metric name plus a suffix, e.g. "login" gives loginTotal, loginPerHour,
        // loginPerHourAvg and loginPerHourMax.
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add(name + KPI_LABEL_TOTAL, summary.getSum())
                .add(name + KPI_LABEL_PER_HOUR_CURRENT, lastVal)
                .add(name + KPI_LABEL_PER_HOUR_AVG, getAvg())
                .add(name + KPI_LABEL_PER_HOUR_MAX, getMax());
        return builder;        
    }

}
