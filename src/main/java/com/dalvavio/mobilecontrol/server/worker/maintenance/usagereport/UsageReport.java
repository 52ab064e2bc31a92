/*
 * Collects the report figures and turns them into JSON in one call: the caller passes the server
 * name and id to the constructor, adds modules and sets the device counts, then calls
 * toJsonString, which has Jackson serialize the object through its getters. Nothing is checked or
 * computed here.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance.usagereport;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * The usage report of this server that is posted as JSON: server name and id, the number of
 * devices per management type and the figures of each product module.
 */
public class UsageReport {

    /**
     * Server name and id are final and set only by the constructor, so they cannot change once the
     * report exists.
     */
    private final String serverFqdn;
    private final String uniqueId;
    /**
     * Null until setManagementTypeDevices is called.
     */
    private Map<String, Long> managementTypeDevices;
    /**
     * Final and created empty, so addModule never meets null; modules appear in the JSON in the
     * order they were added.
     */
    private final List<UsageReportModule> modules = new ArrayList<>();

    public UsageReport(final String serverFqdn, final String uniqueId) {
        this.serverFqdn = serverFqdn;
        this.uniqueId = uniqueId;
    }

    public void addModule(final UsageReportModule module) {
        modules.add(module);
    }

    public String getServerFqdn() {
        return serverFqdn;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Map<String, Long> getManagementTypeDevices() {
        return managementTypeDevices;
    }

    public void setManagementTypeDevices(Map<String, Long> managementTypeDevices) {
        this.managementTypeDevices = managementTypeDevices;
    }

    public List<UsageReportModule> getModules() {
        return modules;
    }

    /**
     * Wraps Jackson's JsonProcessingException so that callers only have to handle
     * UsageReportException.
     */
    public String toJsonString() throws UsageReportException {
        try {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new UsageReportException("could not write usage report as JSON", e);
        }
    }
}
