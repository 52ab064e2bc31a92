/*
 * Keeps a rolling window of idle-CPU samples for one named node, capped at 60 entries, with the
 * oldest dropped first. Jackson skips unknown JSON properties when it reads this type.
 */
package com.dalvavio.mobilecontrol.server.commons.cluster;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CpuUtilizationList {

  public static final int MAX_SAMPLES = 60;
  private String nodeName;
  private List<Double> samplesIdle;

  public void appendSample(Double idle) {
    if (samplesIdle == null) {
      samplesIdle = new ArrayList<>();
    }
    // When the window is full, index 0 is removed before the add. With 60 samples, the 61st call
    // removes the first one and the size stays at 60.
    if (samplesIdle.size() >= MAX_SAMPLES) {
      samplesIdle.remove(0);
    }
    samplesIdle.add(idle);
  }

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public List<Double> getSamplesIdle() {
    return this.samplesIdle;
  }

  public void setSamplesIdle(List<Double> samplesIdle) {
    this.samplesIdle = samplesIdle;
  }
}
