/*
 * Holds the display state of one cluster member for the health view: its name, whether it is
 * running, its reported node information and a CPU usage line chart. The chart is built lazily by
 * the first updateCpuUsageModel call. Each update then refills the chart from the node's idle
 * samples, converted to busy percentages.
 */
package com.dalvavio.mobilecontrol.server.adminui.health;

import com.dalvavio.mobilecontrol.server.commons.cluster.CpuUtilizationList;
import com.dalvavio.mobilecontrol.server.commons.cluster.NodeInformation;

import org.primefaces.model.chart.Axis;
import org.primefaces.model.chart.AxisType;
import org.primefaces.model.chart.LineChartModel;
import org.primefaces.model.chart.LineChartSeries;

public class Node {
    // set when the node list is created
    private String nodeName;
    private boolean running;
    private NodeInformation info;
    /**
     * Null until initCpuModel runs, either directly or through the first updateCpuUsageModel call.
     */
    private LineChartModel cpuUsageModel;

    /**
     * Init chart model.
     */
    public void initCpuModel() {
        cpuUsageModel = new LineChartModel();

        cpuUsageModel.setShowDatatip(false);
        cpuUsageModel.setShowPointLabels(false);
        // Names a client-side chart extender function that the page must provide.
        cpuUsageModel.setExtender("cpuChartCfg");
        cpuUsageModel.setSeriesColors("196CBD");

        Axis yAxis = cpuUsageModel.getAxis(AxisType.Y);
        yAxis.setMin(0);
        // The Y axis is fixed to 0 to 100, matching the percentages written by
        // updateCpuUsageModel.
        yAxis.setMax(100);
        yAxis.setTickCount(5);

        Axis xAxis = cpuUsageModel.getAxis(AxisType.X);
        xAxis.setMin(0);
        // The sample position is plotted on X over a fixed range of 0 to 60, and the empty tick
        // format hides its labels.
        xAxis.setMax(60);
        xAxis.setTickCount(1);
        xAxis.setTickFormat("");

        LineChartSeries series = new LineChartSeries();
        series.setFill(true);
        // Placeholder point, so the chart has data before the first update.
        series.getData().put(0, 0);

        cpuUsageModel.addSeries(series);
    }

    public void updateCpuUsageModel(CpuUtilizationList list) {
        if (cpuUsageModel == null) {
            initCpuModel();
        }
        // Only the single series added by initCpuModel is used.
        LineChartSeries series = (LineChartSeries) cpuUsageModel.getSeries().get(0);
        Long pos = 0L;
        for (Number number : list.getSamplesIdle()) {
            // Idle samples are fractions, and the busy percentage is (1 - idle) * 100; an idle
            // value of 0.25 plots as 75.
            Number val = (1d - number.doubleValue()) * 100d;
            // Points are keyed by position, counting up from 0, so each call writes to the same
            // keys again instead of appending after the previous call's points.
            series.set(pos++, val);
        }
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public LineChartModel getCpuUsageModel() {
        return cpuUsageModel;
    }

    public void setCpuUsageModel(LineChartModel cpuUsageModel) {
        this.cpuUsageModel = cpuUsageModel;
    }

    public NodeInformation getInfo() {
        return info;
    }

    public void setInfo(NodeInformation info) {
        this.info = info;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
